/*
 * First step of adding a charging card. It checks the card number, phone number and ID-card
 * number, verifying the format of the last two with CommonUtils. It then bundles them into a
 * TempChargerCardEntity for AddChargerCardStep2Activity, under the same extra key the charger flow
 * uses. It finishes itself when an AddSuccessEvent is received.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.TempChargerCardEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.middleware.util.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddChargerCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText mCardNoEt;
    private EditText mPhoneNoEt;
    private EditText mIDCardNoEt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger_card;
    }

    @Override
    public void initView() {
        mCardNoEt = (EditText) findView(R.id.mCardNoEt);
        mPhoneNoEt = (EditText) findView(R.id.mPhoneNoEt);
        mIDCardNoEt = (EditText) findView(R.id.mIDCardNoEt);

        findView(R.id.mChargeBtn).setOnClickListener(this);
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
        // Validation stops at the first failure in this order: card empty, phone empty, phone
        // format, ID empty, ID format. The failing field gets focus and a string-resource error,
        // and nothing is passed on.
        if (i == R.id.mChargeBtn) {
            String cardNo = mCardNoEt.getText().toString();
            String IDCardNo = mIDCardNoEt.getText().toString();
            String phoneNo = mPhoneNoEt.getText().toString();
            if (TextUtils.isEmpty(cardNo)) {
                mCardNoEt.requestFocus();
                mCardNoEt.setError(getString(R.string.label_input_card));
                return;
            }

            if (TextUtils.isEmpty(phoneNo)) {
                mPhoneNoEt.requestFocus();
                mPhoneNoEt.setError(getString(R.string.please_input_phone));
                return;
            }

            // The emptiness check comes first so that an empty field shows the "please input"
            // message rather than the format error.
            if (!CommonUtils.isMobile(phoneNo)) {
                mPhoneNoEt.requestFocus();
                mPhoneNoEt.setError(getString(R.string.error_mobile));
                return;
            }

            if (TextUtils.isEmpty(IDCardNo)) {
                mIDCardNoEt.requestFocus();
                mIDCardNoEt.setError(getString(R.string.label_input_id_card));
                return;
            }
            // The format check runs only once the ID field is non-empty.
            if (!CommonUtils.isIdCard(IDCardNo)) {
                mIDCardNoEt.requestFocus();
                mIDCardNoEt.setError(getString(R.string.error_id_card));
                return;
            }


            TempChargerCardEntity entity = new TempChargerCardEntity();
            entity.phoneNo = phoneNo;
            entity.cardNo = cardNo;
            // The field is named IdCardNo here, unlike the local IDCardNo; the step-2 screen reads
            // this entity.
            entity.IdCardNo = IDCardNo;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra2_add_charger_card", entity);
            gotoActivity(AddChargerCardStep2Activity.class, false, bundle);
        }
    }

    /**
     * When the card is added successfully downstream, this closes the screen, delivered on the
     * main thread.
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
