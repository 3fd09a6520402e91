/*
 * Second step of binding a charging card: it shows the card's phone number masked, asks the server
 * to text a verification code to that number, and submits the code with the card details to bind
 * the card. initData reads the card entity from the intent and requests a code straight away. A
 * successful request starts a Timer whose task posts the remaining seconds to the handler once per
 * second, and the handler drives the countdown look of the resend button. The shared seconds field
 * is decremented on the timer thread and reset on the main thread when the count reaches zero.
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
import com.tordetix.charger.entity.TempChargerCardEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AddChargerCardStep2Activity extends BaseActivity implements View.OnClickListener {

  private AppCompatEditText verifyEditor;
  private AppCompatButton getVerifyCode;
  private AppCompatButton next;
  private Timer timer;
  private TextView mInfo;
  /**
   * Countdown length in seconds. The timer task posts the current value and then decrements it, so
   * messages run 120, 119 … 0, and the handler puts it back to 120 at zero.
   */
  private int seconds = 120;
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A what of 0 ends the countdown: the button is re-enabled, the timer is stopped and the
      // idle style is restored. Any other value is shown as the remaining seconds on the outlined
      // style, e.g. 37 becomes "37s".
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
  private TempChargerCardEntity mEntty;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_charger_card_step2;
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
        // Next is enabled only while the code field holds at least one character. Spaces alone
        // still enable it, so onClick trims the text and checks it again.
        if (s != null) {
          next.setEnabled(!TextUtils.isEmpty(s.toString()));
        }
      }
    });

    next.setOnClickListener(this);
    getVerifyCode.setOnClickListener(this);
  }

  @Override
  public void initData() {
    // The card entity from the first step. handGetVerifyCode, called below, reads its phoneNo, so
    // the entity must be present.
    mEntty = (TempChargerCardEntity) getIntent()
        .getSerializableExtra("extra2_add_charger_card");
    if (mEntty != null) {
      // The prefix length works out to 3, so the mask keeps the first three characters and
      // everything from index 7: "12345678901" becomes "123****8901". A number shorter than 7
      // characters makes substring throw.
      String phoneNo = mEntty.phoneNo.substring(0, (mEntty.phoneNo.length() - mEntty.phoneNo
          .substring(3).length())) + "****" + mEntty.phoneNo.substring(7);
      mInfo.setText(getString(R.string.formatChargerCardPhone, phoneNo));
    }
    handGetVerifyCode();
  }

  /**
   * 让手机接受验证码
   */
  private void handGetVerifyCode() {
    hideKeyboard(verifyEditor);
    // The key, the phone number and code type 3 are set in ApiUtil before signChargeHttpParams is
    // called. Its result is then sent as the signature, together with the same phone, the same
    // type and the timestamp.
    ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
    ApiUtil.setParam("username", mEntty.phoneNo);
    ApiUtil.setParam("codeType", "3");//获取绑定充电卡
    String signHttp = ApiUtil.signChargeHttpParams();
    APIWrapper.getInstance().getVerifyCode(mEntty.phoneNo, "3",
        ApiUtil.getTimeStamp(), signHttp).compose(new RxHelper<Response>(getString(R.string.loading)).io_main
        (this)).subscribe(new RxSubscriber<Response>(this) {
      @Override
      public void _onNext(Response response) {
        if (response.isSuccess()) {
          // Disabling the button stops a second request, and a second Timer, from starting while
          // the countdown runs. The task fires at once and then every 1000 ms.
          getVerifyCode.setEnabled(false);
          timer = new Timer();
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              handler.sendEmptyMessage(seconds--);
            }
          }, 0, 1000);
        } else {
          // A refused request shows a fixed send-error text rather than the server's message, and
          // the button stays enabled.
          ToastUtil.show(AddChargerCardStep2Activity.this, getString(R.string.error_send));
        }
      }

      @Override
      public void _onError(String msg) {
        ToastUtil.show(AddChargerCardStep2Activity.this, msg);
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
        // The code is trimmed before the empty check, so input of only spaces is rejected here
        // with an inline error.
        String verifyCode = verifyEditor.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
          verifyEditor.requestFocus();
          verifyEditor.setError(getString(R.string.please_empty_verify));
          return;
        }
        // Binding sends the user's token, the card number, phone and ID number from the first
        // step, and the typed code. Success moves on to the card success screen.
        APIWrapper.getAPIService().bindChargerCard(AppApplication.getInstance().getToken(),
            mEntty.cardNo,
            mEntty.phoneNo, mEntty.IdCardNo, verifyCode).compose(new RxHelper<Response>("...")
            .io_main(this, true)).subscribe(new RxSubscriber<Response>(this) {
          @Override
          public void _onNext(Response response) {
            if (response.isSuccess()) {
              gotoActivity(AddChargerCardSuccessActivity.class, true);
            } else {
              ToastUtil.show(AddChargerCardStep2Activity.this, response.message);
            }
          }

          @Override
          public void _onError(String msg) {
            ToastUtil.show(AddChargerCardStep2Activity.this, msg);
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
    // Cancelling the timer stops further countdown messages once the screen is gone.
    if (timer != null) {
      timer.cancel();
    }
    timer = null;
    handler = null;
  }
}
