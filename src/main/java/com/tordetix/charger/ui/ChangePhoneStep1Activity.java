/*
 * Shows the signed-in user's phone number masked and checks ownership with an SMS code before the
 * new-number step. The code button signs a request with ApiUtil. On success it starts a Timer that
 * sends one message per second to the main-thread handler, which draws a countdown on the button
 * and re-enables it at zero. The next button sends the token, the current user id and the entered
 * code, and opens ChangePhoneStep2Activity only on success.
 */
package com.tordetix.charger.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneStep1Activity extends BaseActivity implements View.OnClickListener {
    private AppCompatTextView       mPhoneLabel;
    private AppCompatEditText       verifyEditor;
    private AppCompatButton         next, getVerifyCode;
    /**
     * Seconds left on the code button. The timer task posts the current value and then decrements
     * it, and the handler puts it back to 120 when it receives 0.
     */
    private int seconds = 120;
    private Timer timer;
    /**
     * Created during field initialisation, so it runs on the main thread's looper and applies the
     * timer thread's ticks to the UI; msg.what carries the seconds left.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // At 0 the countdown ends: the button is re-enabled, the timer stops, and seconds
            // resets so the next request counts from 120 again. Any other value, for example 57,
            // shows "57s" in the outlined style.
            if (msg.what == 0) {
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText(R.string.get_verify_code);
                timer.cancel();
                seconds = 120;
                getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_common_corners_button));
                getVerifyCode.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_common_stroke_button));
                getVerifyCode.setTextColor(getResources().getColor(R.color.colorAccent));
                getVerifyCode.setText(msg.what + "s");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_step1;
    }

    @Override
    public void initView() {
        mPhoneLabel = (AppCompatTextView) findViewById(R.id.mPhoneLabel);
        verifyEditor = (AppCompatEditText) findViewById(R.id.verify_editor);
        getVerifyCode = (AppCompatButton) findViewById(R.id.get_verify_code);
        next = (AppCompatButton) findViewById(R.id.next);
        next.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String phone = AppApplication.getInstance().getUserId_2();
        if (!TextUtils.isEmpty(phone)) {
            // temp2 is the first three characters and temp3 everything from index 7, so
            // "13812345678" shows as "138****5678". substring(7) needs at least seven characters.
            String temp = phone.substring(3);
            String temp2 = phone.substring(0, phone.length() - temp.length());
            String temp3 = phone.substring(7);
            String phoneTemp = temp2 + "****" + temp3;
            mPhoneLabel.setText(phoneTemp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            String verify = verifyEditor.getText().toString().trim();
            if (TextUtils.isEmpty(verify)) {
                verifyEditor.requestFocus();
                verifyEditor.setError(getString(R.string.please_empty_verify));
                return;
            }
            // Only a successful response moves on to step 2; otherwise the server's message is
            // shown.
            APIWrapper.getAPIService().changePhoneStep1(AppApplication.getInstance().getToken(), AppApplication.getInstance().getUserId_2(), verify)
                    .compose(new RxHelper<>("...").io_main(this, true))
                    .subscribe(new RxSubscriber<Response>(this) {
                @Override
                public void _onNext(Response response) {
                    if (response.isSuccess()) {
                        gotoActivity(ChangePhoneStep2Activity.class);
                    } else {
                        ToastUtil.show(ChangePhoneStep1Activity.this, response.message);
                    }
                }

                @Override
                public void _onError(String msg) {
                    ToastUtil.show(ChangePhoneStep1Activity.this, msg);
                }
            });
        } else if (v.getId() == R.id.get_verify_code) {
            handGetVerifyCode();
        }
    }

    private void handGetVerifyCode() {
        hideKeyboard(verifyEditor);
        String username = AppApplication.getInstance().getUserId_2();
        // These params must be set before signChargeHttpParams runs, because the signature is
        // built from them. The same username and code type "6" are then sent as plain arguments,
        // along with the timestamp.
        ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
        ApiUtil.setParam("username", username);
        ApiUtil.setParam("codeType", "6");
        String signNum    = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().getVerifyCode(username, "6", ApiUtil.getTimeStamp(), signNum)
                .compose(new RxHelper<>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
            @Override
            public void _onNext(Response response) {
                if (response.isSuccess()) {
                    // The button is disabled only after the server confirms the send, so a failed
                    // request leaves it clickable. The task runs at once and then every 1000 ms,
                    // posting 120 down to 0, about two minutes in all.
                    getVerifyCode.setEnabled(false);
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(seconds--);
                        }
                    }, 0, 1000);
                } else {
                    ToastUtil.show(ChangePhoneStep1Activity.this, getString(R.string.error_send));
                }
            }

            @Override
            public void _onError(String msg) {
                ToastUtil.show(ChangePhoneStep1Activity.this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no further tick posts to the handler before both
        // references are dropped.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        handler = null;
    }
}
