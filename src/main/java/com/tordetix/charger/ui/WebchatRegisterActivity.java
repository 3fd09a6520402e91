/*
 * Lets a user arriving with a third-party profile either register a new account (phone, password,
 * SMS code) or bind that profile to an existing account (phone, SMS code). The "hadAccount" extra
 * picks the mode in initData, which sets the submit button's label, and onClick reads that label
 * to choose which request to send. Requesting a code starts a Timer whose ticks post the shared
 * seconds value to handler, which redraws the code button until the count reaches 0. Each request
 * first fills ApiUtil's parameters and signs them, and on success stores the returned tokens,
 * posts EventBus events and finishes.
 */
package com.tordetix.charger.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.widget.CustomAppCompatEditText;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.FinishEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.widget.ClearEditText;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements TextWatcher so one listener, added to all three editors, re-evaluates the submit
 * button after any edit.
 */
public class WebchatRegisterActivity extends BaseActivity implements TextWatcher {
    private AppCompatImageView webchatImg;
    private AppCompatTextView webchatHintText;
    private AppCompatTextView webchatTitleText;
    private ClearEditText phone_editor;
    private CustomAppCompatEditText password_editor;
    private AppCompatEditText verify_editor;
    private AppCompatButton get_verify_btn;
    private AppCompatTextView webchat_register_text;
    /**
     * Profile map from the "result" extra; the keys read are name, iconurl and openid. initData
     * dereferences it and its "name" entry directly, so both must be present.
     */
    private Map<String, String> result;
    /**
     * True selects bind mode (password hidden, only phone and code needed); false selects register
     * mode.
     */
    private boolean hadAccount;
    private View passwordLayout;
    private Timer timer;
    /**
     * Countdown value shared by the timer thread and handler; it is 120 whenever no countdown is
     * running, which the failure paths test before re-enabling the code button.
     */
    private int seconds = 120;
    // Verify-code countdown: shows remaining seconds, resets the button at 0
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message.what carries the seconds value posted by the timer, so 0 marks the end of
            // the countdown.
            if (msg.what == 0) {
                phone_editor.setEnabled(true);
                get_verify_btn.setEnabled(true);
                get_verify_btn.setText(R.string.get_verify_code);
                get_verify_btn.setTextColor(getResources().getColor(R.color.gray_text_99));
                // Stopping the timer and restoring 120 lets a later code request start a fresh
                // Timer from the full count and makes the seconds == 120 checks pass again.
                timer.cancel();
                seconds = 120;
                get_verify_btn.setBackgroundDrawable(ContextCompat.getDrawable(WebchatRegisterActivity.this, R.drawable.selector_common_corners_button));
                get_verify_btn.setTextColor(ContextCompat.getColor(WebchatRegisterActivity.this,android.R.color.white));
            } else {
                get_verify_btn.setBackgroundDrawable(null);
                get_verify_btn.setTextColor(ContextCompat.getColor(WebchatRegisterActivity.this, R.color.colorAccent));
                // A tick with what 87 shows "87s" on the button.
                get_verify_btn.setText(msg.what + "s");
                get_verify_btn.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webchat_register;
    }

    @Override
    public void initView() {
        webchatImg = findView(R.id.webchat_img);
        webchatHintText = findView(R.id.webchat_hint_text);
        webchatTitleText = findView(R.id.webchat_title_text);
        phone_editor = findView(R.id.phone_editor);
        get_verify_btn = findView(R.id.get_verify_btn);
        webchat_register_text = findView(R.id.webchat_register_text);
        password_editor = findView(R.id.password_editor);
        verify_editor = findView(R.id.verify_editor);
        passwordLayout = findView(R.id.password_layout);

        get_verify_btn.setOnClickListener(this);
        webchat_register_text.setOnClickListener(this);
        phone_editor.addTextChangedListener(this);
        password_editor.addTextChangedListener(this);
        verify_editor.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        // Defaults to false, so a missing extra gives register mode.
        hadAccount = getIntent().getBooleanExtra("hadAccount",false);
        result = (Map<String, String>) getIntent().getSerializableExtra("result");
        // Only the heading is shortened: a 10-character name shows its first 8 characters plus
        // "...", while the register request still sends the full name.
        String str = result.get("name");
        if (result.get("name").length() > 8) {
            str = result.get("name").substring(0,8) + "...";
        }
        ImageLoaderUtil.getInstance().loadCircleImage(result.get("iconurl"), R.mipmap.ic_avatar0, webchatImg);
        // The bind label set below is the text onClick compares against, so changing it here
        // requires changing that comparison too.
        if (hadAccount) {
            mTitleBar.setTitle("绑定微信账号");
            passwordLayout.setVisibility(View.GONE);
            webchatTitleText.setText("登录小易出行账号，完成绑定。");
            webchatHintText.setText("完成绑定后可以使用小易出行所有服务");
            webchat_register_text.setText("绑定");
        } else {
            mTitleBar.setTitle("注册小易账号");
            webchatTitleText.setText(str + "，请完善小易出行资料");
        }
        // Runs once at start so the submit button begins disabled while the fields are empty.
        checkInputInfo();
    }

    @Override
    protected void onDestroy() {
        // timer stays null until a code request has succeeded.
        if (timer != null) {
            timer.cancel();
        }
        // Drops queued countdown messages so handler does not update views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.get_verify_btn) {
            // 获取验证码
            handGetVerifyCode();

        } else if (id == R.id.webchat_register_text) {
            // The mode is chosen from the button text rather than from hadAccount; both are tied
            // together only by initData.
            if (webchat_register_text.getText().toString().equals("绑定")) {
                bindAccountWithWebchat();
            } else {
                registerAccountWithWebchat();
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-checks after every edit in any of the three editors.
        checkInputInfo();
    }

    /**
     * Only tests for non-empty fields to toggle the submit button's background and enabled state;
     * format checks happen later in the request methods. Bind mode skips the password because its
     * layout is hidden.
     */
    private void checkInputInfo() {
        boolean canUse;
        if (hadAccount) {
            canUse = !TextUtils.isEmpty(phone_editor.getText().toString()) && !TextUtils.isEmpty(verify_editor.getText().toString());
        } else {
            canUse = !TextUtils.isEmpty(phone_editor.getText().toString()) && !TextUtils.isEmpty(password_editor.getText().toString()) && !TextUtils.isEmpty(verify_editor.getText().toString());
        }

        if (canUse) {
            webchat_register_text.setBackgroundResource(R.drawable.shape_common_corners_button);
            webchat_register_text.setEnabled(true);
        } else {
            webchat_register_text.setBackgroundResource(R.drawable.shape_common_corners_button_enable);
            webchat_register_text.setEnabled(false);
        }
    }
    /**
     * Validates the phone (non-empty, then CommonUtils.isMobile), disables the button to block
     * repeat taps, then requests an SMS code; the countdown starts only after the server reports
     * success.
     */
    private void handGetVerifyCode() {
        if (TextUtils.isEmpty(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.please_input_phone));
            return;
        }
        if (!CommonUtils.isMobile(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.error_mobile));
            return;
        }

        // Disabled before the request so a second tap cannot send a duplicate while the call is
        // pending.
        get_verify_btn.setEnabled(false);

        final String phoneNum = phone_editor.getText().toString().trim();
        // The same codeType value goes into the signed parameters and the request arguments.
        String codeType = "1";
        // Parameters are placed in ApiUtil before signChargeHttpParams is called, because that
        // call produces the signature sent with the request.
        ApiUtil.setParam("gladEyeKey","GLAD_EYE_KEY_PLACEHOLDER");
        ApiUtil.setParam("username", phoneNum);
        ApiUtil.setParam("codeType", codeType);
        String sign = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance()
                .getVerifyCode(phoneNum, codeType, ApiUtil.getTimeStamp(), sign)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response info) {
                        if (info.isSuccess()) {
                            get_verify_btn.setEnabled(false);
                            timer = new Timer();
                            // Delay 0 and period 1000 make the first tick immediate: seconds--
                            // posts 120 and leaves 119, then 119, and so on; the tick posting 0
                            // makes handler cancel the timer, about two minutes after the start.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(seconds--);
                                }
                            },0,1000);
                        } else {
                            // Failure re-enables the button at once, showing the server message if
                            // it is non-empty and the generic send error otherwise.
                            get_verify_btn.setEnabled(true);
                            if (!TextUtils.isEmpty(info.message.toString())) {
                                ToastUtil.show(WebchatRegisterActivity.this, info.message.toString());
                            } else {
                                ToastUtil.show(WebchatRegisterActivity.this, R.string.error_send);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Transport or parsing errors also re-enable the button and show the text
                        // passed in.
                        get_verify_btn.setEnabled(true);
                        ToastUtil.show(WebchatRegisterActivity.this, msg);
                    }
                });

    }

    /**
     * Validates in order: phone present and valid, password present, trimmed length 6 to 20,
     * letters and digits only, code present. The first failure focuses that field, sets its error
     * and returns before any request is sent.
     */
    private void registerAccountWithWebchat() {
        if (TextUtils.isEmpty(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.please_input_phone));
            return;
        }
        if (!CommonUtils.isMobile(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.error_mobile));
            return;
        }
        if (TextUtils.isEmpty(password_editor.getText().toString().trim())) {
            password_editor.requestFocus();
            password_editor.setError(getString(R.string.please_input_password));
            return;
        }
        // Example: "  abc12  " trims to 5 characters and is rejected here.
        if (password_editor.getText().toString().trim().length() < 6 ||
                password_editor.getText().toString().trim().length() > 20) {
            password_editor.requestFocus();
            password_editor.setError(getString(R.string.please_input_six_pwd));
            return;
        }
        // This check uses the untrimmed text, so surrounding spaces that passed the length check
        // are judged here.
        if (!CommonUtils.isLetterDigit(password_editor.getText().toString())) {
            password_editor.requestFocus();
            password_editor.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (TextUtils.isEmpty(verify_editor.getText().toString().trim())) {
            verify_editor.requestFocus();
            verify_editor.setError("请输入验证码");
            return;
        }

        // Held disabled during the request; the failure paths restore it only when no countdown is
        // running.
        get_verify_btn.setEnabled(false);

        final String phoneNum = phone_editor.getText().toString().trim();
        // The push registration ID and IMEI go both into the signed parameters and into the
        // request arguments.
        final String jigId = JPushInterface.getRegistrationID(this);
        final String eqNum = CommonUtils.getIMEI(this);
        ApiUtil.setParam("username", phoneNum);
        ApiUtil.setParam("password", CommonUtils.getMD5Text(password_editor.getText().toString()));
        ApiUtil.setParam("code", verify_editor.getText().toString());
        ApiUtil.setParam("eqNum", eqNum);
        ApiUtil.setParam("spitzname", result.get("name"));
        ApiUtil.setParam("registerId", jigId);
        ApiUtil.setParam("gladEyeKey","GLAD_EYE_KEY_PLACEHOLDER");
        // The user mark is signed as "1" and also passed below as the literal "1".
        ApiUtil.setParam("userMark", "1");
        String sign = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance()
                .registerAccountWithWebchat(phoneNum,password_editor.getText().toString(),
                        verify_editor.getText().toString(),
                        result.get("openid"),result.get("iconurl"), eqNum,
                        result.get("name"), "1", jigId,
                        ApiUtil.getTimeStamp(), sign)
                .compose(new RxHelper<Response<TokenEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<TokenEntity>>(this) {
                    @Override
                    public void _onNext(Response<TokenEntity> info) {
                        if (info.isSuccess()) {
                            get_verify_btn.setEnabled(false);
                            ToastUtil.show(WebchatRegisterActivity.this, "注册成功");
                            UserInfo userInfo = new UserInfo();
                            // On success the returned car token and token are stored through
                            // AppApplication; UserInfoEvent(1) is then posted, and a FinishEvent
                            // naming BindWechatActivity lets that screen close, before this one
                            // finishes.
                            userInfo.carToken = info.data.carToken;
                            userInfo.token = info.data.token;
                            AppApplication.getInstance().saveLoginUserInfo(userInfo);
                            EventBus.getDefault().post(new UserInfoEvent(1));
                            EventBus.getDefault().post(new FinishEvent(BindWechatActivity.class.getName()));
                            finish();
                        } else {
                            // Re-enabled only if no countdown is active: a failure while the
                            // button shows "85s" leaves it disabled until handler resets it at 0.
                            get_verify_btn.setEnabled(seconds == 120);
                            if (!TextUtils.isEmpty(info.message.toString())) {
                                ToastUtil.show(WebchatRegisterActivity.this, info.message.toString());
                            } else {
                                ToastUtil.show(WebchatRegisterActivity.this, R.string.error_send);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        get_verify_btn.setEnabled(seconds == 120);
                        // Any error here shows a fixed network-failure message instead of the text
                        // passed in.
                        ToastUtil.show(WebchatRegisterActivity.this, "注册失败，请您检查手机网络");
                    }
                });

    }

    /**
     * Bind mode needs only a valid phone and a code; the profile's openid identifies the account
     * being bound.
     */
    private void bindAccountWithWebchat() {
        if (TextUtils.isEmpty(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.please_input_phone));
            return;
        }
        if (!CommonUtils.isMobile(phone_editor.getText().toString().trim())) {
            phone_editor.requestFocus();
            phone_editor.setError(getString(R.string.error_mobile));
            return;
        }
        if (TextUtils.isEmpty(verify_editor.getText().toString().trim())) {
            verify_editor.requestFocus();
            verify_editor.setError("请输入验证码");
            return;
        }

        // Same guard as registration: restored on failure only when seconds is back at 120.
        get_verify_btn.setEnabled(false);

        final String phoneNum = phone_editor.getText().toString().trim();
        ApiUtil.setParam("username", phoneNum);
        ApiUtil.setParam("openId",result.get("openid"));
        ApiUtil.setParam("code", verify_editor.getText().toString());
        ApiUtil.setParam("gladEyeKey","GLAD_EYE_KEY_PLACEHOLDER");
        ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance()
                .bindAccountWithWebchat(phoneNum,verify_editor.getText().toString(),result.get("openid"))
                .compose(new RxHelper<Response<TokenEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<TokenEntity>>(this) {
                    @Override
                    public void _onNext(Response<TokenEntity> info) {
                        if (info.isSuccess()) {
                            get_verify_btn.setEnabled(false);
                            ToastUtil.show(WebchatRegisterActivity.this, "登录成功");
                            // Besides the shared success steps, bind also posts a FinishEvent
                            // naming LoginActivity, so both earlier screens receive a close event.
                            EventBus.getDefault().post(new FinishEvent(BindWechatActivity.class.getName()));
                            UserInfo userInfo = new UserInfo();
                            userInfo.carToken = info.data.carToken;
                            userInfo.token = info.data.token;
                            AppApplication.getInstance().saveLoginUserInfo(userInfo);
                            EventBus.getDefault().post(new UserInfoEvent(1));
                            EventBus.getDefault().post(new FinishEvent(LoginActivity.class.getName()));
                            finish();
                        } else {
                            // Same rule as registration: stays disabled while a countdown is still
                            // running.
                            get_verify_btn.setEnabled(seconds == 120);
                            if (!TextUtils.isEmpty(info.message.toString())) {
                                ToastUtil.show(WebchatRegisterActivity.this, info.message.toString());
                            } else {
                                ToastUtil.show(WebchatRegisterActivity.this, R.string.error_send);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        get_verify_btn.setEnabled(seconds == 120);
                        // Network or parse errors show a fixed bind-failure message; the passed
                        // text is not shown.
                        ToastUtil.show(WebchatRegisterActivity.this, "绑定失败，请您检查手机网络");
                    }
                });

    }
}
