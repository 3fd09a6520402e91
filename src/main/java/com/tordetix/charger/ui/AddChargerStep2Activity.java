/*
 * Second step of binding a charger to the signed-in user: it masks the user's id as a phone
 * number, requests a verification code for it, and submits the code with the charger number and
 * nickname from the first step. The flow matches the card-binding step but differs in three ways:
 * where the phone comes from, the code type sent (5), and the fields sent when binding. A
 * successful code request starts a one-second Timer that feeds the remaining seconds to the
 * handler, which drives the resend button's countdown. The seconds field is decremented on the
 * timer thread and reset on the main thread.
 */
package com.tordetix.charger.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TempChargerEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AddChargerStep2Activity extends BaseActivity implements View.OnClickListener {

  private AppCompatEditText verifyEditor;
  private AppCompatButton getVerifyCode;
  private AppCompatButton next;
  private Timer timer;
  private TextView mInfo;
  /**
   * Messages carry 120 down to 0, because the task sends the value before decrementing it. The
   * zero message resets it to 120.
   */
  private int seconds = 120;
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A what of 0 restores the clickable, filled button and cancels the timer. Any positive
      // value, say 5, is shown as "5s" on the outlined style.
      if (msg.what == 0) {
        getVerifyCode.setEnabled(true);
        getVerifyCode.setText(R.string.get_verify_code);
        timer.cancel();
        seconds = 120;
        getVerifyCode.setBackgroundDrawable(getResources()
            .getDrawable(R.drawable.selector_common_corners_button));
        getVerifyCode.setTextColor(getResources().getColor(android.R.color.white));
      } else {
        getVerifyCode.setBackgroundDrawable(getResources()
            .getDrawable(R.drawable.shape_common_stroke_button));
        getVerifyCode.setTextColor(getResources().getColor(R.color.colorAccent));
        getVerifyCode.setText(msg.what + "s");
      }
    }
  };
  private TempChargerEntity mEntty;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_charger_step2;
  }

  @Override
  public void initView() {
    mInfo = (TextView) findViewById(R.id.mInfo);
    verifyEditor = (AppCompatEditText) findViewById(R.id.verify_editor);
    getVerifyCode = (AppCompatButton) findViewById(R.id.get_verify_code);
    next = (AppCompatButton) findViewById(R.id.next);
    verifyEditor.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s != null) {
          // Next follows the field: it is enabled when the field has any character and disabled
          // when the field is cleared.
          next.setEnabled(!TextUtils.isEmpty(s));
        }
      }
    });

    next.setOnClickListener(this);
    getVerifyCode.setOnClickListener(this);
  }

  @Override
  public void initData() {
    // The charger entity is read under the same extra key the card flow uses. If it is missing, no
    // number is shown and no code is requested.
    mEntty = (TempChargerEntity) getIntent()
        .getSerializableExtra("extra2_add_charger_card");
    if (mEntty != null) {
      // The phone to mask is the user_id of the stored user info. When it is empty, the screen
      // shows no number and sends no request.
      String phoneNo = AppApplication.getInstance().getUserInfo().user_id;
      if (!TextUtils.isEmpty(phoneNo)) {
        // The mask is the same as in the card step: the first three characters, four asterisks,
        // then everything from index 7, e.g. "12345678901" gives "123****8901". Fewer than 7
        // characters makes substring throw.
        phoneNo = phoneNo.substring(0, (phoneNo.length() - phoneNo
            .substring(3).length())) + "****" + phoneNo.substring(7);
        mInfo.setText(getString(R.string.formatChargerCardPhone, phoneNo));
        handGetVerifyCode();
      }

    }

  }

  /**
   * 让手机接受验证码
   */
  private void handGetVerifyCode() {
    hideKeyboard(verifyEditor);
    ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
    // user_id and code type 5 are set in ApiUtil before signChargeHttpParams is called, and its
    // result is sent as the signature alongside the same values.
    ApiUtil.setParam("username", AppApplication.getInstance().getUserInfo().user_id);
    ApiUtil.setParam("codeType", "5");
    String signHttp = ApiUtil.signChargeHttpParams();
    APIWrapper.getInstance().getVerifyCode(AppApplication.getInstance()
        .getUserInfo().user_id, "5",
        ApiUtil.getTimeStamp(), signHttp).compose(new RxHelper<Response>(getString(R.string.loading)).io_main
        (this)).subscribe(new RxSubscriber<Response>(this) {
      @Override
      public void _onNext(Response response) {
        if (response.isSuccess()) {
          // The disabled button blocks repeat requests until the handler's zero message re-enables
          // it. The first tick comes at once, then one every 1000 ms.
          getVerifyCode.setEnabled(false);
          timer = new Timer();
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              handler.sendEmptyMessage(seconds--);
            }
          }, 0, 1000);
        } else {
          // Here a refusal shows the server's own message.
          ToastUtil.show(AddChargerStep2Activity.this, response.message);
        }
      }

      @Override
      public void _onError(String msg) {
        ToastUtil.show(AddChargerStep2Activity.this, msg);
      }
    });
  }

  @Override
  public void onRightClick() {

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.next:
        String verifyCode = verifyEditor.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
          verifyEditor.requestFocus();
          verifyEditor.setError(getString(R.string.please_empty_verify));
          return;
        }
        // The bind call sends the user's phone field, not the user_id used for the code request,
        // together with the charger number, the nickname and the trimmed code.
        APIWrapper.getAPIService().bindCharger(AppApplication.getInstance().getToken(),
            mEntty.chargerNo,
            AppApplication.getInstance().getUserInfo().phone, mEntty.chargerNick,
            verifyCode).compose(new RxHelper<Response>("...")
            .io_main(this, true)).subscribe(new RxSubscriber<Response>(this) {
          @Override
          public void _onNext(Response response) {
            if (response.isSuccess()) {
              gotoActivity(AddChargerSuccessActivity.class, true);
            } else {
              ToastUtil.show(AddChargerStep2Activity.this, response.message);
            }
          }

          @Override
          public void _onError(String msg) {
            ToastUtil.show(AddChargerStep2Activity.this, msg);
          }
        });
        break;

      case R.id.get_verify_code:
        handGetVerifyCode();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stopping the timer ends the ticks, and the handler reference is dropped along with it.
    if (timer != null) {
      timer.cancel();
    }
    timer = null;
    handler = null;
  }
}
