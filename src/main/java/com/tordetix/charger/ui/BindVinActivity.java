/*
 * Loads the stored VIN and its status on start, shows a status label, and locks editing once the
 * VIN is approved. Binding checks the format locally, sends the VIN with the last known status,
 * and on success calls initData again so the label shows the server's new status.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.VINEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Locale;

/**
 * Shows the VIN bound to the user's car and its review status (getVIN) and binds a new one
 * (bindVIN). A VIN has 17 letters and digits without I, O and Q; an approved VIN (status 2) can
 * no longer be changed.
 */
public class BindVinActivity extends BaseActivity {

    private AppCompatEditText mVinEditor;
    private TextView mStatusLabel;
    private AppCompatButton mBindBtn;
    /**
     * Starts at "0" and is replaced on each load; its current value is sent with bindVIN.
     */
    private String mVinStatus = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_vin;
    }

    @Override
    public void initView() {
        setCustomTitle(R.string.title_bind_vin);
        mVinEditor = findView(R.id.mVinEditor);
        mStatusLabel = findView(R.id.mVinStatusLabel);
        mBindBtn = findView(R.id.mBindVinBtn);
        mBindBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        APIWrapper.getAPIService().getVIN(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<VINEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<VINEntity>>(this) {
                    @Override
                    public void _onNext(Response<VINEntity> response) {
                        if (response.isSuccess() && response.data != null) {
                            showVin(response.data.vin, response.data.vinStatus);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(BindVinActivity.this, message);
                    }
                });
    }

    private void showVin(String vin, String status) {
        // An empty or missing status is treated as "0", which selects the default label and leaves
        // the field editable.
        mVinStatus = TextUtils.isEmpty(status) ? "0" : status;
        // An empty VIN from the server leaves whatever the user has already typed.
        if (!TextUtils.isEmpty(vin)) {
            mVinEditor.setText(vin);
        }
        String[] labels = getResources().getStringArray(R.array.vin_status);
        // Maps "1" to label 1, "2" to label 2 and "-1" to label 3, and any other status, such as
        // "3", to label 0, so vin_status needs at least four entries.
        switch (mVinStatus) {
            case "1":
                mStatusLabel.setText(labels[1]);
                break;
            case "2":
                mStatusLabel.setText(labels[2]);
                break;
            case "-1":
                mStatusLabel.setText(labels[3]);
                break;
            default:
                mStatusLabel.setText(labels[0]);
                break;
        }
        // Only status "2" locks the field and hides the button; every other status keeps binding
        // possible.
        boolean editable = !"2".equals(mVinStatus);
        mVinEditor.setEnabled(editable);
        mBindBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.mBindVinBtn) {
            bind();
        }
    }

    private void bind() {
        // Locale.US keeps the upper-casing the same on every device locale, so a typed "1hgcm"
        // becomes "1HGCM" and never picks up a locale-specific letter.
        final String vin = mVinEditor.getText().toString().trim().toUpperCase(Locale.US);
        // The character class A-H, J-N, P, R-Z leaves out I, O and Q, so a 17-character entry with
        // an O, or any 16-character entry, is rejected here before any request is sent.
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            mVinEditor.setError(getString(R.string.error_vin));
            mVinEditor.requestFocus();
            return;
        }
        hideKeyboard(mVinEditor);
        // Sends the status from the last load along with the new VIN.
        APIWrapper.getAPIService().bindVIN(AppApplication.getInstance().getToken(), vin, mVinStatus)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            ToastUtil.show(BindVinActivity.this, R.string.success);
                            // Reloads to show the status after binding; this may lock the field if
                            // the server already reports "2".
                            initData();
                        } else if (response.message != null) {
                            ToastUtil.show(BindVinActivity.this, response.message.toString());
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(BindVinActivity.this, message);
                    }
                });
    }
}
