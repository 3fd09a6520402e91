/*
 * Runs the second step of registration: it requests an SMS verification code for the phone number
 * passed in by the previous screen, then registers, logs in and loads the user profile in one
 * chained request. Nickname, phone and password arrive as intent extras in initData, and the code
 * typed by the user is added in preRegister. After a successful code request, a Timer ticks once
 * per second on a background thread and posts the remaining seconds to a Handler, which redraws
 * the resend button on the main thread. Once the profile loads, the screen goes either to
 * SetPasswordActivity or to MainActivity, depending on a flag set during login.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.utils.DigestUtils;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.FinishEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

public class RegisterStep2Activity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {


    /**
     * View references bound by findView in initView; they stay null until initView has run.
     */
    AppCompatEditText verifyEditor;
    AppCompatButton nextBtn;
    AppCompatButton getVerifyBtn;
    TextView instruction;

    /**
     * Registration details copied from the launching intent in initData; any of them is null if
     * the extra was not supplied.
     */
    private String mNickName;
    private String mPhone;
    private String mPwd;
    /**
     * Written inside the second flatMap of the request chain and read later in the subscriber's
     * _onNext, so the value crosses from the chain's worker step to the main-thread callback.
     */
    private volatile boolean mNeedSetPassword;


    @Override
    public void initView() {
        setCustomTitle(R.string.register);
        verifyEditor = (AppCompatEditText) findView(R.id.verify_editor);
        nextBtn = (AppCompatButton) findView(R.id.next);
        getVerifyBtn = (AppCompatButton) findView(R.id.get_verify_btn);
        instruction = (TextView) findView(R.id.instruction);
        this.nextBtn.setOnClickListener(this);
        this.getVerifyBtn.setOnClickListener(this);
        this.verifyEditor.setOnEditorActionListener(this);

        String instructionText = getString(R.string.instruction);
        SpannableString spannable = new SpannableString(instructionText);
        // Makes the last eight characters of the instruction text clickable, leaving out the final
        // character; for a 30-character string the span covers indices 21 to 28, and a string
        // shorter than nine characters would give a negative start index.
        spannable.setSpan(clickableSpan, instructionText.length() - 9, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        instruction.setText(spannable);
        // LinkMovementMethod is required for a ClickableSpan to receive touches; without it the
        // text only shows the span's styling.
        instruction.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {
        // Extras written by the previous registration screen under these keys.
        mNickName = getIntent().getStringExtra("nickname");
        mPhone = getIntent().getStringExtra("phone");
        mPwd = getIntent().getStringExtra("pwd");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                handRegister();
                break;
            case R.id.get_verify_btn:
                handGetVerifyCode(view);
                break;
        }
    }

    /**
     * Disables the button at once so repeated taps cannot start overlapping requests, and signs
     * the request from the parameters placed in ApiUtil. Codetype "2" is passed both in the signed
     * parameters and as a call argument, and the two must match for the signature to fit the
     * request.
     */
    private void handGetVerifyCode(final View view) {
        getVerifyBtn.setEnabled(false);
        final String phone = mPhone;

        // A fixed key value included among the signed parameters alongside the username and code
        // type.
        String gladKey = "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx";
        ApiUtil.setParam("gladEyeKey", gladKey);
        ApiUtil.setParam("username", phone);
        ApiUtil.setParam("codeType", "2");
        // The signature is computed from every parameter set on ApiUtil so far, so each setParam
        // call has to come before this line.
        String signString = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().getVerifyCode(phone, "2", ApiUtil.getTimeStamp(), signString)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(RegisterStep2Activity.this))
                .subscribe(new RxSubscriber<Response>(RegisterStep2Activity.this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            getVerifyBtn.setEnabled(false);
                            // A new Timer is made on each successful send, and the one-second
                            // ticks start immediately (delay 0).
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Post-decrement sends the current value and then lowers it:
                                    // the first message carries 120, then 119, down to 0, which
                                    // the handler treats as the end of the countdown.
                                    handler.sendEmptyMessage(seconds--);//这里发送消息
                                }
                            }, 0, 1000);//0表示定时器执行的时间，这里表示立即执行。1000表示定时器的时间间隔
                        } else {
                            getVerifyBtn.setEnabled(true);
                            // A failed response re-enables the button so the user can retry, and
                            // shows the server message or, when it is empty, a generic send-error
                            // string.
                            if (!TextUtils.isEmpty(response.message.toString())) {
                                ToastUtil.show(RegisterStep2Activity.this, response.message.toString());
                            } else {
                                ToastUtil.show(RegisterStep2Activity.this, R.string.error_send);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        getVerifyBtn.setEnabled(true);
                        ToastUtil.show(RegisterStep2Activity.this, msg);
                    }
                });

    }

    private int seconds = 120;
    private Timer timer;

    /**
     * Runs on the main thread and turns each tick value in msg.what into the button's look: any
     * non-zero value shows "Ns" in the accent stroke style, while 0 restores the clickable label
     * and style, cancels the timer and resets the counter to 120 for the next request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                RegisterStep2Activity.this.getVerifyBtn.setEnabled(true);
                RegisterStep2Activity.this.getVerifyBtn.setText(R.string.get_verify_code);
                RegisterStep2Activity.this.getVerifyBtn.setTextColor(
                        getResources().getColor(R.color.gray_text_99));
                RegisterStep2Activity.this.timer.cancel();
                // Resetting here lets the next successful request count down from 120 again.
                seconds = 120;
                getVerifyBtn.setBackgroundDrawable(ContextCompat.getDrawable(RegisterStep2Activity.this,
                        R.drawable.selector_common_corners_button));
                getVerifyBtn.setTextColor(ContextCompat.getColor(RegisterStep2Activity.this, android.R.color.white));
            } else {
                // While counting down, the button stays disabled from handGetVerifyCode and only
                // its style and label change.
                getVerifyBtn.setBackgroundDrawable(ContextCompat.getDrawable(RegisterStep2Activity.this,
                        R.drawable.shape_common_stroke_button));
                getVerifyBtn.setTextColor(ContextCompat.getColor(RegisterStep2Activity.this, R.color.colorAccent));
                RegisterStep2Activity.this.getVerifyBtn.setText(msg.what + "s");
                RegisterStep2Activity.this.getVerifyBtn.setTextColor(
                        getResources().getColor(R.color.colorAccent));
            }
        }
    };

    /**
     * Cancels any running countdown so its Timer thread stops posting ticks after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        handler = null;
    }

    private void handRegister() {
        preRegister();
    }

    /**
     * Validates the code locally, then runs one chain: register, then log in with the same phone
     * and password, then fetch the user profile with the token saved during login. A failure at
     * any step turns into an ApiException and reaches _onError as a toast.
     */
    private void preRegister() {
        hideKeyboard(verifyEditor);

        final String verify = verifyEditor.getText().toString().trim();

        // An empty code stops here with an inline error and no network call.
        if (TextUtils.isEmpty(verify)) {
            verifyEditor.requestFocus();
            verifyEditor.setError(getString(R.string.please_empty_verify));
            return;
        }

        final String regId = JPushInterface.getRegistrationID(this);
        final String imei = CommonUtils.getIMEI(this);

        // Same parameter-and-sign order as the code request: every field must be set on ApiUtil
        // before signChargeHttpParams runs. The password is signed as an MD5 text, while the raw
        // value is what goes to register.
        ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
        ApiUtil.setParam("username", mPhone);
        ApiUtil.setParam("password", CommonUtils.getMD5Text(mPwd));
        ApiUtil.setParam("code", verify);
        ApiUtil.setParam("eqNum", imei);
        ApiUtil.setParam("userMark", "1");
        ApiUtil.setParam("registerId", regId);
        ApiUtil.setParam("spitzname", mNickName);
        String signString = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().register(mPhone, mPwd, verify, imei, mNickName, "1", regId, ApiUtil.getTimeStamp(), signString)
                .flatMap(new Function<Response<TokenEntity>, Publisher<Response<TokenEntity>>>() {
                    @Override
                    public Publisher<Response<TokenEntity>> apply(Response<TokenEntity> responseResponse) throws Exception {
                        // Login is attempted only after a successful registration response;
                        // otherwise the server message ends the chain as an error.
                        if (responseResponse.isSuccess()) {
                            return APIWrapper.getInstance().login(mPhone, mPwd, CommonUtils.getIMEI(RegisterStep2Activity.this),
                                    JPushInterface.getRegistrationID(RegisterStep2Activity.this));
                        } else {
                            return Flowable.error(new ApiException(responseResponse.message));
                        }
                    }
                })
                .flatMap(new Function<Response<TokenEntity>, Publisher<Response<UserInfo>>>() {
                    @Override
                    public Publisher<Response<UserInfo>> apply(Response<TokenEntity> response) throws Exception {
                        // Saves the login token, car token and credentials, marks the account as
                        // logged in, and posts UserInfoEvent before the profile request, because
                        // that request reads "user.token" from the application.
                        if (response.isSuccess()) {
                            mNeedSetPassword = false;
                            TokenEntity entity = response.data;
                            if (entity != null) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.user_id = mPhone;
                                userInfo.password = mPwd;
                                userInfo.token = entity.token;
                                userInfo.carToken = entity.carToken;
                                MobclickAgent.onProfileSignIn(DigestUtils.encrypt(mPhone));
                                AppApplication.getInstance().saveLoginUserInfo(userInfo);
                                PreferencesUtils.putBoolean(RegisterStep2Activity.this, "preferences_login_merge", true);
                                EventBus.getDefault().post(new UserInfoEvent(1));

                                // A pwStatus of 0 means the account has no password set yet, so
                                // the success handler opens SetPasswordActivity instead of the
                                // main screen. The flag is reset to false first so a null token
                                // entity leaves it false.
                                mNeedSetPassword = entity.pwStatus == 0;
                            }
                            // Relies on saveLoginUserInfo above having stored the token under
                            // "user.token"; if the entity was null, this reads whatever token was
                            // stored before.
                            return APIWrapper.getInstance().getUserInfo(AppApplication.getInstance().getProperty("user.token"));
                        } else {
                            return Flowable.error(new ApiException(response.message));
                        }
                    }
                })
                .compose(new RxHelper<Response<UserInfo>>(getString(R.string.wait_to_login_tip)).io_main(this))
                .subscribe(
                        new RxSubscriber<Response<UserInfo>>(this) {
                            @Override
                            public void _onNext(Response<UserInfo> response) {
                                // Clears any cached charging entity for the newly logged-in user,
                                // and saves the profile whenever data is present, even if the
                                // response reports failure.
                                AppApplication.setChargingEntity(null);
                                UserInfo userInfo = response.data;
                                Logger.gLog().e("set charger user info");
                                if (userInfo != null) {
                                    AppApplication.getInstance().saveUserInfo(userInfo);
                                }

                                if (response.isSuccess()) {
                                    // Tells the first registration screen to close itself through
                                    // the event bus.
                                    EventBus.getDefault().post(new FinishEvent(RegisterActivity.class.getName()));
                                    // Dismisses the loading dialog explicitly before switching to
                                    // the password screen, then returns so the main screen is not
                                    // started.
                                    if (mNeedSetPassword) {
                                        DialogHelper.getInstance().dismissDialog();
                                        gotoActivity(SetPasswordActivity.class, true);
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    // MainActivity is started by class name; a failed profile
                                    // response ends the flow here with no navigation and no
                                    // message.
                                    intent.setClassName(RegisterStep2Activity.this, "com.tordetix.charger.ui.MainActivity");
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void _onError(String msg) {
                                ToastUtil.show(RegisterStep2Activity.this, msg);
                            }
                        }
                );
    }

    /**
     * Pressing Done on the keyboard submits the same way as the Next button; returning true for
     * that action consumes it, and other actions pass through.
     */
    @Override
    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        boolean check = false;
        if (i == EditorInfo.IME_ACTION_DONE) {
            check = true;
            preRegister();
        }
        return check;
    }

    /**
     * Opens the agreement page in LocalWebActivity, passing its title and URL in a bundle.
     */
    private ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.title_instruction));
            bundle.putString("url", Constants.URL_PROTOCOL);
            gotoActivity(LocalWebActivity.class, false, bundle);
        }

        // Draws the clickable part in the accent colour with no underline and no shadow, instead
        // of the default link style.
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.colorAccent));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

    };
}
