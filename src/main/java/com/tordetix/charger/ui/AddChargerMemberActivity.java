/*
 * Collects a member nickname and phone number, validates them, and asks the server to add that
 * member to the terminal whose code came in the intent. On success it opens the success screen;
 * otherwise it shows the server's message or the error as a toast.
 */
package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

public class AddChargerMemberActivity extends BaseActivity implements View.OnClickListener {

  private EditText mChargerMemberNameEt;
  private EditText mPhoneNoEt;
  private String mTerminalCode;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_charger_member;
  }

  @Override
  public void initView() {
    mChargerMemberNameEt = (EditText) findView(R.id.mChargerMemberNameEt);
    mPhoneNoEt = (EditText) findView(R.id.mPhoneNoEt);
    findView(R.id.mChargeBtn).setOnClickListener(this);
    // getStringExtra returns null when the extra is absent, and that null is then sent as the
    // terminal code.
    mTerminalCode = getIntent().getStringExtra("extra2_member_add");
  }

  @Override
  public void initData() {

  }

  @Override
  public void onRightClick() {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mChargeBtn:
        // Neither field is trimmed, so a value made only of spaces passes the empty checks.
        String chargeName = mChargerMemberNameEt.getText().toString();
        String phone = mPhoneNoEt.getText().toString();
        // Checks run in this order: name present, phone present, phone format. The first failure
        // focuses its field, sets an inline error and returns before any request is made.
        if (TextUtils.isEmpty(chargeName)) {
          mChargerMemberNameEt.requestFocus();
          mChargerMemberNameEt.setError("请输入用户昵称");
          return;
        }

        if (TextUtils.isEmpty(phone)) {
          mPhoneNoEt.requestFocus();
          mPhoneNoEt.setError(getString(R.string.please_input_phone));
          return;
        }

        // CommonUtils.isMobile judges the phone format, and only numbers it accepts reach the
        // request.
        if (!CommonUtils.isMobile(phone)) {
          mPhoneNoEt.requestFocus();
          mPhoneNoEt.setError(getString(R.string.error_mobile));
          return;
        }
        APIWrapper.getAPIService().addChargerMember(
            AppApplication.getInstance().getToken(), phone, chargeName, mTerminalCode)
            .compose(new RxHelper<Response>("...")
                .io_main(this, true)).subscribe(
            new RxSubscriber<Response>(this) {
              @Override
              public void _onNext(Response response) {
                if (response.isSuccess()) {
                  // Success moves to the member success screen. A refusal keeps this form open and
                  // shows the server's message.
                  gotoActivity(AddChargerMemberSuccessActivity.class, true);
                } else {
                  ToastUtil.show(AddChargerMemberActivity.this, response.message);
                }

              }

              @Override
              public void _onError(String msg) {
                ToastUtil.show(AddChargerMemberActivity.this, msg);
              }

            }
        );
        break;

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
