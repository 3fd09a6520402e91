/*
 * Takes a charger code typed by the user and starts charging from it, unless the app already
 * tracks a charging order. With a tracked order of status 90 it opens `ChargeStartActivity`; with
 * status 91 it reopens `ChargeStatementActivity` by order number. Only when no order is tracked is
 * the code passed to `ChargeHelper.getInfoByCode`. A second link opens `ChargerCodeDialog`.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.engine.ChargeHelper;
import com.tordetix.charger.ui.dialog.ChargerCodeDialog;
import com.tordetix.common.base.BaseActivity;

/**
 * 输入充电桩编码页面
 */
public class ChargerCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText mCHargerCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charger_code;
    }

    @Override
    public void initView() {
        mCHargerCode = findView(R.id.mChargerCodeEt);
        findView(R.id.mChargeBtn).setOnClickListener(this);
        findView(R.id.mFindChargerCodeLabel).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mChargeBtn) {
            String chargerCode = mCHargerCode.getText().toString();
            // An empty code is rejected on the field itself and nothing else runs.
            if (TextUtils.isEmpty(chargerCode)) {
                mCHargerCode.setError("请输入充电桩编码");
                return;
            }

            // A tracked order takes priority over the typed code; with any status other than 90 or
            // 91 the tap does nothing.
            if (AppApplication.getChargingEntity() != null) {
                if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra2_charger_start_bool", true);
                    gotoActivity(ChargeStartActivity.class, true, bundle);
                } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                    Intent intent = new Intent(this, ChargeStatementActivity.class);
                    intent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                    startActivity(intent);
                    finish();
                }
            } else {
                // Without a tracked order, the code is resolved through ChargeHelper with this
                // activity as context.
                ChargeHelper helper = new ChargeHelper();
                helper.getInfoByCode(null, chargerCode, this);
            }
        } else if (view.getId() == R.id.mFindChargerCodeLabel) {
            ChargerCodeDialog chargerCodeDialog = new ChargerCodeDialog(ChargerCodeActivity.this);
            chargerCodeDialog.show();
        }
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
