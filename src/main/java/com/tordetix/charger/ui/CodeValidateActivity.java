/*
 * Verifies that the user owns the phone number of the logged-in account before the payment
 * password screen opens. The get-code button runs three phone checks and asks the server for an
 * SMS code. On success it starts a Timer whose once-a-second ticks go through handler to count the
 * button down from 120 and re-enable it at 0. The next button repeats those checks, adds a
 * non-empty code check, asks the server to check the code and then opens InputPaymentPwdActivity.
 * mVerifyType, mPhone and mCode record the outcome and are posted as a CodeVerifyEvent each time
 * the screen stops, and a SetPayPwdEvent closes the screen.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.event.CodeVerifyEvent;
import com.tordetix.charger.event.SetPayPwdEvent;
import com.tordetix.charger.widget.ClearGrayAppCompatEditText;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class CodeValidateActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton next, getVerifyCode;
    private AppCompatEditText verifyEditor;
    private ClearGrayAppCompatEditText phoneEditor;
    /**
     * Action read from the intent extra; the code tests only for 201 and 203.
     */
    private int mActionType;
    /**
     * Static, so the countdown value is shared by every instance of this screen. It goes back to
     * 120 when the handler receives message 0 and when a new countdown starts.
     */
    private static int seconds = 120;

    /**
     * Set only after the server accepts a code, and null until then.
     */
    public String mPhone, mCode;
    /**
     * Verification type sent with CodeVerifyEvent: 301 by default, 304 when opened with action
     * 203, and 302 once the server accepts a code.
     */
    private int mVerifyType = 301;
    // Updates the countdown button; message 0 resets it
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the remaining seconds; 0 is the last tick, so the timer is
            // cancelled and the phone field and button return to their idle look.
            if (msg.what == 0) {
                phoneEditor.setEnabled(true);
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText(R.string.get_verify_code);
                timer.cancel();
                seconds = 120;
                getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_common_corners_button));
                getVerifyCode.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                // Any other value is a running count, e.g. 87 shows "87s" on the disabled,
                // outlined button.
                getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_common_stroke_button));
                getVerifyCode.setTextColor(getResources().getColor(R.color.colorAccent));
                getVerifyCode.setText(msg.what + "s");
            }
        }
    };
    /**
     * Created on each successful code request and cancelled either by the zero tick or in
     * onDestroy.
     */
    private Timer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_validate;
    }

    @Override
    public void initView() {
        phoneEditor = (ClearGrayAppCompatEditText) findViewById(R.id.phone_editor);
        verifyEditor = (AppCompatEditText) findViewById(R.id.verify_editor);
        getVerifyCode = (AppCompatButton) findViewById(R.id.get_verify_code);
        next = (AppCompatButton) findViewById(R.id.next);
        next.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action 203 is the forgot-password path; any other value, including the default 0, keeps
        // the default title and type 301.
        mActionType = getIntent().getIntExtra("extra2_paymentpwd_action", 0);
        if (mActionType == 203) {
            setCustomTitle(R.string.titleForgotPwd);
            mVerifyType = 304;
        }
    }

    @Override
    public void initData() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            hideKeyboard(phoneEditor);
            hideKeyboard(verifyEditor);
            // Checks run in order and stop at the first failure: empty phone, invalid mobile
            // format, phone differing from the logged-in username, then empty code; each puts its
            // error on the field at fault.
            if (TextUtils.isEmpty(phoneEditor.getText().toString().trim())) {
                phoneEditor.requestFocus();
                phoneEditor.setError(getString(R.string.please_input_phone));
                return;
            }
            if (!CommonUtils.isMobile(phoneEditor.getText().toString().trim())) {
                phoneEditor.requestFocus();
                phoneEditor.setError(getString(R.string.error_mobile));
                return;
            }
            if (!AppApplication.getInstance().getUserInfo().username.equals(phoneEditor.getText().toString().trim())) {
                phoneEditor.requestFocus();
                phoneEditor.setError(getString(R.string.toastPhoneSameRegister));
                return;
            }
            if (TextUtils.isEmpty(verifyEditor.getText().toString().trim())) {
                verifyEditor.requestFocus();
                verifyEditor.setError(getString(R.string.please_empty_verify));
                return;
            }
            String phone = phoneEditor.getText().toString().trim();
            String code = verifyEditor.getText().toString().trim();
            // The request sends the trimmed values, while the success handler re-reads both fields
            // instead of reusing these locals.
            APIWrapper.getAPIService().checkCode(phone, code)
                    .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                    .subscribe(new RxSubscriber<Response>(this) {

                        @Override
                        public void _onNext(Response response) {
                            if (response.isSuccess()) {
                                // Marks the code as checked and keeps phone and code so that the
                                // CodeVerifyEvent posted in onStop carries them.
                                mVerifyType = 302;
                                mCode = verifyEditor.getText().toString().trim();
                                mPhone = phoneEditor.getText().toString().trim();
                                // Action 201 forwards phone and code to the next screen; every
                                // other action, including 0, opens it as action 203 with neither
                                // value. The code field is cleared in both cases.
                                if (mActionType == 201) {
                                    verifyEditor.setText("");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("extra2_paymentpwd_action", 201);
                                    bundle.putString("code", mCode);
                                    bundle.putString("phone", mPhone);
                                    gotoActivity(InputPaymentPwdActivity.class, false, bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    verifyEditor.setText("");
                                    bundle.putInt("extra2_paymentpwd_action", 203);
                                    gotoActivity(InputPaymentPwdActivity.class, false, bundle);
                                }
                            } else {
                                ToastUtil.show(CodeValidateActivity.this, response.message);
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            ToastUtil.show(CodeValidateActivity.this, msg);
                        }
                    });
        } else if (id == R.id.get_verify_code) {
            handGetVerifyCode();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only after a successful check, so listeners can receive type 301
        // or 304 with null phone and code.
        EventBus.getDefault().post(new CodeVerifyEvent(mVerifyType, mPhone, mCode));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticking thread so no further countdown messages are sent once the screen is
        // destroyed.
        if (timer != null)
            timer.cancel();
        timer = null;
        handler = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayPwdSetSuccess(SetPayPwdEvent event){
        finish();
    }

    /**
     * 获取验证码
     */
    @Deprecated
    private void handGetVerifyCode() {
        // Applies the same three phone checks as the next button before any code is requested.
        hideKeyboard(phoneEditor);
        hideKeyboard(verifyEditor);
        if (TextUtils.isEmpty(phoneEditor.getText().toString().trim())) {
            phoneEditor.requestFocus();
            phoneEditor.setError(getString(R.string.please_input_phone));
            return;
        }
        if (!CommonUtils.isMobile(phoneEditor.getText().toString().trim())) {
            phoneEditor.requestFocus();
            phoneEditor.setError(getString(R.string.error_mobile));
            return;
        }
        if (!AppApplication.getInstance().getUserInfo().username.equals(phoneEditor.getText().toString().trim())) {
            phoneEditor.requestFocus();
            phoneEditor.setError(getString(R.string.toastPhoneSameRegister));
            return;
        }

        String phone = phoneEditor.getText().toString().trim();
        String type = "2";
        // The parameters are stored before signChargeHttpParams is called, so they are in place
        // when the signature is built; codeType matches the type value sent in the request.
        ApiUtil.setParam("gladEyeKey", "YOUR_GLAD_EYE_KEY");
        ApiUtil.setParam("username", phone);
        ApiUtil.setParam("codeType", "2");
        String sign = ApiUtil.signChargeHttpParams();

        APIWrapper.getInstance().getVerifyCode(phone, type, ApiUtil.getTimeStamp(), sign)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {

                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            phoneEditor.setEnabled(false);
                            getVerifyCode.setEnabled(false);
                            // Resets the shared count, which a previous countdown may have left
                            // part-way.
                            seconds = 120;
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Post-decrement sends the current value and then lowers it.
                                    // With no delay and a 1000 ms period the button shows 120s at
                                    // once and 119s a second later, and message 0 arrives after
                                    // 120 seconds, 121 messages in all.
                                    handler.sendEmptyMessage(seconds--);
                                }
                            }, 0, 1000);
                        } else {
                            // A non-success response shows a generic send error rather than the
                            // server's message.
                            ToastUtil.show(CodeValidateActivity.this, getString(R.string.error_send));
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(CodeValidateActivity.this, msg);
                    }
                });
    }

}
