/*
 * First step of adding a charger. It requires a charger number and a nickname, packs them into a
 * TempChargerEntity, and passes it to AddChargerStep2Activity in a bundle. The screen closes
 * itself when an AddSuccessEvent arrives, so the whole add flow can be dismissed from a later
 * step.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.TempChargerEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.ui.dialog.ChargerCodeDialog;
import com.tordetix.common.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddChargerActivity extends BaseActivity implements View.OnClickListener {

    private EditText mChargerNoEt;
    private EditText mChargerNickEt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger;
    }

    @Override
    public void initView() {
        mChargerNoEt = (EditText) findView(R.id.mChargerNoEt);
        mChargerNickEt = (EditText) findView(R.id.mChargerNickEt);

        findView(R.id.mChargeBtn).setOnClickListener(this);
        findView(R.id.mFindChargerCodeLabel).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onRightClick() {

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Fields are checked in order, and only the first empty one gets focus and an error, so
        // the user fixes one field at a time.
        if (i == R.id.mChargeBtn) {
            String chargerNo = mChargerNoEt.getText().toString();
            String chargerNick = mChargerNickEt.getText().toString();
            if (TextUtils.isEmpty(chargerNo)) {
                mChargerNoEt.requestFocus();
                mChargerNoEt.setError("请输桩编号");
                return;
            }
            if (TextUtils.isEmpty(chargerNick)) {
                mChargerNickEt.requestFocus();
                mChargerNickEt.setError("请输入桩昵称");
                return;
            }
            TempChargerEntity entity = new TempChargerEntity();
            entity.chargerNo = chargerNo;
            entity.chargerNick = chargerNick;
            Bundle bundle = new Bundle();
            // This is the same bundle key the charger-card flow uses; the step-2 screen must read
            // it under this name.
            bundle.putSerializable("extra2_add_charger_card", entity);
            gotoActivity(AddChargerStep2Activity.class, false, bundle);
        } else if (i == R.id.mFindChargerCodeLabel) {
            // Shows a dialog explaining where to find the charger code; this screen stays open.
            ChargerCodeDialog codeDialog = new ChargerCodeDialog(this);
            codeDialog.show();
        }
    }

    /**
     * When the add succeeds in a later step, this closes the screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLoad(AddSuccessEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
