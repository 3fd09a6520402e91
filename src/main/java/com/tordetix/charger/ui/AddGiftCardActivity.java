/*
 * Lets the user redeem a gift card by typing its code. A non-empty code is sent with the user's
 * token; success opens the gift card success screen, while a refusal or an error is shown as a
 * toast.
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
import com.tordetix.middleware.util.ToastUtil;

public class AddGiftCardActivity extends BaseActivity implements View.OnClickListener {

  private EditText mGiftCardEt;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_gift_card;
  }

  @Override
  public void initView() {
    mGiftCardEt = (EditText) findView(R.id.mGiftCardEt);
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
    switch (v.getId()) {
      case R.id.mChargeBtn:
        // The code is not trimmed, so only a truly empty field is stopped. The inline error is set
        // without moving focus to the field.
        String giftCode = mGiftCardEt.getText().toString();
        if (TextUtils.isEmpty(giftCode)) {
          mGiftCardEt.setError("兑换码不能为空");
          return;
        }
        APIWrapper.getAPIService().bindGiftCard(
            AppApplication.getInstance().getToken(), giftCode)
            .compose(new RxHelper<Response>("...").io_main(this, true))
            .subscribe(new RxSubscriber<Response>(this) {
              @Override
              public void _onNext(Response response) {
                if (response.isSuccess()) {
                  // Success leaves for the success screen. On a refusal the user stays here and
                  // sees the server's message.
                  gotoActivity(AddGiftCardSuccessActivity.class, true);
                } else {
                  ToastUtil.show(AddGiftCardActivity.this, response.message);
                }

              }

              @Override
              public void _onError(String msg) {
                ToastUtil.show(AddGiftCardActivity.this, msg);
              }

            });
        break;

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
