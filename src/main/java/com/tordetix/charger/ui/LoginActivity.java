/*
 * Runs the login screen, which offers password login, SMS code login and WeChat login, and
 * switches between the first two with a pair of checkboxes used as tabs. Password and code logins
 * each pass through a check method that returns true to stop, then through login_new, which
 * requests a token, stores it through AppApplication and chains a user-info request before
 * finishing the screen. Code login first needs handGetVerifyCode, whose success starts a Timer
 * that feeds a main-thread Handler a countdown shown on the code button. WeChat login goes from
 * the click handler through UMShareAPI authorization to umAuthListener, then to the wechatLogin
 * overload that takes the returned map. The Timer, the countdown counter and the Handler are
 * shared by these calls and are torn down in onDestroy.
 */
package com.tordetix.charger.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.BuildConfig;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.api.util.RetrofitUtil;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.event.PhoneLoginEvent;
import com.tordetix.charger.utils.DigestUtils;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.util.Logger;
import com.tordetix.common.util.NetUtil;
import com.tordetix.common.util.UIHelper;
import com.tordetix.common.widget.ClearEditText;
import com.tordetix.middleware.dialog.AlertDialogHelper;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

/**
 * The activity is its own click listener for every button, its own TextWatcher for the account
 * field, and its own editor-action listener for the password field.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener,View.OnClickListener{
    AppCompatButton loginBtn;
    ClearEditText accountText;
    ClearEditText passwordText;
    AppCompatTextView register;
    AppCompatTextView forgetPwd;
    View bottomLayout;
    ClearEditText phone_editor;
    EditText verify_editor;

    /**
     * Stays disabled from the tap that requests a code until the request fails or the countdown
     * reaches zero.
     */
    AppCompatButton get_verify_btn;//验证码按钮
    private View bottom_layout, user_login_layout;
    /**
     * Every login path checks this box first, so nothing is sent until the terms and privacy text
     * has been accepted.
     */
    private CheckBox instruction;//同意使用条款和隐私政策
    private View login_by_code;
    private View phone_login_layout;
    /**
     * phoneLayout and accountLayout act as two radio-style tabs: checking one unchecks the other
     * and swaps which layouts are visible.
     */
    private CheckBox phoneLayout;
    private CheckBox accountLayout;
    View webchatLoginLayout;
    /**
     * These hold the last submitted credentials, taken from whichever tab submitted. In code
     * login, mPassword holds the SMS code rather than a password.
     */
    private String mUserName = "";
    private String mPassword = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Receives the result of the WeChat authorization started by wechatLogin(). Only onComplete
     * continues the login, by passing the platform's user map on; error and cancel each show their
     * own toast and leave the screen open.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.gLog().e("UMAuthListener-onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Logger.gLog().e("UMAuthListener-onComplete");
            wechatLogin(map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Logger.gLog().e("UMAuthListener-onError");
            Toast.makeText(getApplicationContext(), R.string.label_auth_cancel, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Logger.gLog().e("UMAuthListener-onCancel");
            Toast.makeText(getApplicationContext(), R.string.label_auth_cancel1, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void initView() {
        forgetPwd = (AppCompatTextView) findView(R.id.forget_pwd);
        loginBtn = (AppCompatButton) findView(R.id.login);
        get_verify_btn = (AppCompatButton) findView(R.id.get_verify_btn);
        bottomLayout = (View) findView(R.id.bottom_layout);
        phone_editor = (ClearEditText) findView(R.id.phone_editor);
        verify_editor = (EditText) findView(R.id.verify_editor);
        register = (AppCompatTextView) findView(R.id.register);
        accountText = (ClearEditText) findView(R.id.account_editor);
        passwordText = (ClearEditText) findView(R.id.psw_editor);
        bottom_layout = (View) findView(R.id.bottom_layout);
        user_login_layout = (View) findView(R.id.user_login_layout);
        phone_login_layout = (View) findView(R.id.phone_login_layout);
        login_by_code = (View) findView(R.id.login_by_code);

        phoneLayout = (CheckBox) findView(R.id.mPhoneLayout);
        accountLayout = (CheckBox) findView(R.id.mAccountLayout);

        //微信登陆
        webchatLoginLayout = findView(R.id.webchat_layout);

        //使用条例
        instruction = (CheckBox) findView(R.id.instruction);
        // setText requires both privacy key strings to occur inside the privacy_login text. If
        // either is missing, indexOf returns -1 and setSpan gets a negative start.
        setText(instruction);
        loginBtn.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        get_verify_btn.setOnClickListener(this);
        login_by_code.setOnClickListener(this);
        webchatLoginLayout.setOnClickListener(this);//微信登陆

        // Shows the title bar's left button, which the base class provides through mTitleBar.
        mTitleBar.getLeftButton().setVisibility(View.VISIBLE);
        forgetPwd.getPaint().setAntiAlias(true);
        // Only the account field is watched. afterTextChanged moves focus to the password once 11
        // characters are typed.
        accountText.addTextChangedListener(this);
        // Lets the keyboard's Done action on the password field submit the password login.
        passwordText.setOnEditorActionListener(this);
        phoneLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checked event acts. Unchecking does nothing, so the other box's
                // listener, which unchecks this one, does not loop back. Any typed account is
                // copied into the phone field so the user need not retype it. At 11 or more
                // characters the number is taken as complete and focus jumps to the code field;
                // otherwise the cursor goes to the end of the number.
                if (b) {
                    accountLayout.setChecked(false);
                    String username = accountText.getText().toString();
                    if (!TextUtils.isEmpty(username)) {
                        phone_editor.setText(username);
                    }
                    if (username.length() >= 11) {
                        verify_editor.requestFocus();
                    } else {
                        phone_editor.requestFocus();
                        phone_editor.setSelection(username.length());
                    }
                    bottom_layout.setVisibility(View.GONE);
                    user_login_layout.setVisibility(View.GONE);
                    loginBtn.setVisibility(View.GONE);
                    phone_login_layout.setVisibility(View.VISIBLE);
                    login_by_code.setVisibility(View.VISIBLE);
                }
            }
        });
        accountLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Mirror of the phone tab. A phone number from the code tab is copied into the
                // account field, and at 11 or more characters focus goes straight to the password.
                if (b) {
                    phoneLayout.setChecked(false);
                    String phone = phone_editor.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        accountText.setText(phone);
                    }
                    if (phone.length() >= 11) {
                        passwordText.requestFocus();
                    } else {
                        accountText.requestFocus();
                        accountText.setSelection(phone.length());
                    }
                    // bottomLayout and bottom_layout are bound to the same view id, so both fields
                    // refer to one view.
                    bottom_layout.setVisibility(View.VISIBLE);
                    loginBtn.setVisibility(View.VISIBLE);
                    user_login_layout.setVisibility(View.VISIBLE);
                    phone_login_layout.setVisibility(View.GONE);
                    login_by_code.setVisibility(View.GONE);
                }
            }
        });
        // Checking the account tab here runs its listener once, so the screen always opens on
        // password login with the code layouts hidden.
        accountLayout.setChecked(true);
        // The share config is set up front so that later getPlatformInfo calls from the WeChat
        // button use isNeedAuthOnGetUserInfo(true).
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);

    }

    @Override
    public void initData() {
        UserInfo userInfo = AppApplication.getInstance().getUserInfo();
        // A saved user_id prefills both tabs and puts focus on the password field, so a returning
        // user only types the password.
        if (!TextUtils.isEmpty(userInfo.user_id)) {
            accountText.setText(userInfo.user_id);
            phone_editor.setText(userInfo.user_id);
            passwordText.requestFocus();
        }
        // READ_PHONE_STATE is requested only when the SDK level is at least M and below Q (API 23
        // to 28), and only when the BuildConfig.IS_VIVO_CHANNEL flag is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&  !BuildConfig.IS_VIVO_CHANNEL)
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_CODE);
            }
    }

    private static final int PERMISSION_PHONE_CODE = 100;

    /**
     * Turns the two key phrases inside the privacy text into green 14dp tappable links. The first
     * link opens the usage terms and the second opens the privacy policy, each in LocalWebActivity
     * with a title and url extra.
     */
    private void setText(TextView tv_privacy_tips) {
        String content = getResources().getString(R.string.privacy_login);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        int start1 = content.indexOf(key1);
        int start2 = content.indexOf(key2);
        final SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coupon_bg_text_green)),
                start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coupon_bg_text_green)),
                start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 14 a dp size, so the link text scales with screen density.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true),
                start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true),
                start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, LocalWebActivity.class);
                intent.putExtra("title", getString(R.string.title_instruction));
                intent.putExtra("url", Constants.URL_PROTOCOL);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link color set by the ForegroundColorSpan but removes the default
                // underline.
                ds.setUnderlineText(false);    //去掉下划线
            }
        }, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, LocalWebActivity.class);
                intent.putExtra("title", getString(R.string.opt_privacy));
                intent.putExtra("url", Constants.URL_PRI);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);    //去掉下划线
            }
        }, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Highlight color 0 is fully transparent, so tapping a link leaves no colored box behind.
        tv_privacy_tips.setHighlightColor(0);
        // ClickableSpan receives taps only when the TextView has a LinkMovementMethod. Without
        // this line the links would not respond.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);
    }

    /**
     * Any RESULT_OK, whatever the request code, is taken to carry "phone" and "password" extras.
     * These are filled into the password tab and a login starts at once, running the usual checks
     * first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            accountText.setText(data.getStringExtra("phone"));
            passwordText.setText(data.getStringExtra("password"));
            handleLogin();
        }
    }

    /**
     * Receives the PhoneLoginEvent that login_new posts when the server answers with infoCode 2,
     * and switches the screen to the code-login tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void phoneLogin(PhoneLoginEvent event) {
        phoneLayout.setChecked(true);
    }

    /**
     * Dispatches by view id. Only the WeChat branch checks terms, network and app support here;
     * the login branches run their checks inside their own handlers.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.forget_pwd) {
            gotoActivity(ForgetPwdActivity.class);
        } else if (viewId == R.id.login) {
            handleLogin();
        } else if (viewId == R.id.register) {
            gotoActivity(RegisterActivity.class);
        } else if (viewId == R.id.login_by_code) {
            handleLoginByCode();
        } else if (viewId == R.id.get_verify_btn) {
            handGetVerifyCode();
        } else if (viewId == R.id.webchat_layout) {
            if (!instruction.isChecked()) {
                ToastUtil.show(this, R.string.privacy_login_toast);
                return;
            }
            if (!NetUtil.isNetConnected(this)) {
                ToastUtil.show(this, getString(R.string.label_check_net));
                return;
            }
            // The WeChat authorization starts only when ApiUtil reports the app as installed and
            // supported; otherwise a toast explains why nothing happens.
            if (ApiUtil.isWXAppInstalledAndSupported(this)) {
                wechatLogin();
            } else {
                ToastUtil.show(this, getString(R.string.label_no_install_w));
            }
        }
    }

    /**
     * 微信登陆
     */
    private void wechatLogin() {
        // Starts the asynchronous authorization. The result arrives in umAuthListener, not as a
        // return value.
        UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private void handleLogin() {
        // prepareForLogin returns true when a check fails and a message is already shown, so true
        // means stop here.
        if (prepareForLogin()) {
            return;
        }
        hideKeyboard(accountText);
        hideKeyboard(passwordText);
        mUserName = accountText.getText().toString();
        mPassword = passwordText.getText().toString();
        // The device id from CommonUtils.getIMEI is sent as eqNum along with the credentials.
        login(mUserName, mPassword, CommonUtils.getIMEI(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_PHONE_CODE && grantResults != null && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Offers two choices, and both close this screen: OK opens the app settings and then finishes,
     * while cancel only finishes.
     */
    private void showRequestPermissionDialog() {
        AlertDialogHelper.getInstance().showDialog(this, getString(R.string.label_goset), getString(R.string.label_cancel), getString(R.string.label_request_press), getString(R.string.label_req_details),
                new AlertDialogHelper.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        UIHelper.showAppSetting(LoginActivity.this);
                        finish();
                    }
                }, new AlertDialogHelper.OnCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
    }

    //验证码登录
    private void handleLoginByCode() {
        // prepareForLoginByCode returns true to stop after it has shown an error, just as
        // prepareForLogin does.
        if (prepareForLoginByCode()) {
            return;
        }
        hideKeyboard(phone_editor);
        hideKeyboard(verify_editor);
        mUserName = phone_editor.getText().toString();
        mPassword = verify_editor.getText().toString();
        loginByCode(mUserName, mPassword, CommonUtils.getIMEI(this));
    }

    /**
     * Shared by both logins. type 1 sends a password login, and any other value sends a code login
     * with password holding the SMS code. Both first get a token response, which is then
     * flatMapped into a user-info request, so one subscriber and one progress dialog cover the
     * whole chain.
     */
    private void login_new(final int type, final String phone, final String password, final String eqNum) {
        Flowable<Response<TokenEntity>> flowable = null;
        if (type == 1) {
            String registrationID = JPushInterface.getRegistrationID(this);
            flowable = APIWrapper.getInstance().login(phone, password, eqNum, registrationID);
        } else {
            // The code-login request is signed. The parameters are loaded into ApiUtil first, and
            // signChargeHttpParams then builds the sign from them, so they must be set before the
            // sign is computed.
            String registrationID = JPushInterface.getRegistrationID(this);
            ApiUtil.setParam("gladEyeKey", "YOUR_GLAD_EYE_KEY");
            ApiUtil.setParam("username", phone);
            ApiUtil.setParam("code", password);
            ApiUtil.setParam("eqNum", eqNum);
            ApiUtil.setParam("userMark", "1");
            ApiUtil.setParam("registerId", registrationID);
            String sign = ApiUtil.signChargeHttpParams();
            flowable = APIWrapper.getAPIService().loginByCode(phone, password, 1, eqNum, registrationID, "1", ApiUtil.getTimeStamp(), sign);
        }
        flowable
                .flatMap(new Function<Response<TokenEntity>, Publisher<Response<UserInfo>>>() {
                    @Override
                    public Publisher<Response<UserInfo>> apply(Response<TokenEntity> response) throws Exception {
                        // On success the token is stored and UserInfoEvent(0) is posted before the
                        // profile is fetched. When pwStatus is 0, the dialog is closed and
                        // SetPasswordActivity is opened, and the profile request still goes ahead.
                        if (response.isSuccess()) {
                            TokenEntity tokenEntity = response.data;
                            if (tokenEntity != null) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.user_id = phone;
                                userInfo.password = password;
                                userInfo.token = tokenEntity.token;
                                userInfo.carToken = tokenEntity.carToken;
                                MobclickAgent.onProfileSignIn(DigestUtils.encrypt(phone));
                                AppApplication.getInstance().saveLoginUserInfo(userInfo);
                                // The "preferences_login_merge" flag is set to true on every
                                // successful token login.
                                PreferencesUtils.putBoolean(LoginActivity.this, "preferences_login_merge", true);
                                EventBus.getDefault().post(new UserInfoEvent(0));

                                if (tokenEntity.pwStatus == 0) {
                                    DialogHelper.getInstance().dismissDialog();
                                    gotoActivity(SetPasswordActivity.class, true);
                                }
                            }
                            // The token for the profile request is read back through
                            // getProperty("user.token") rather than taken from tokenEntity.
                            return APIWrapper.getInstance().getUserInfo(AppApplication.getInstance().getProperty("user.token"));
                        } else if (response.infoCode == 2) {
                            EventBus.getDefault().post(new PhoneLoginEvent());
                            return Flowable.error(new ApiException(response.message));
                        } else if (response.infoCode == 10) {
                            gotoActivity(RegisterActivity.class);
                            return Flowable.error(new ApiException(response.message));
                        }
                        return Flowable.error(new ApiException(response.message));
                    }
                })
                .compose(new RxHelper<Response<UserInfo>>(getString(R.string.wait_to_login_tip)).io_main(this)).subscribe(new RxSubscriber<Response<UserInfo>>(this) {
            // Runs after the profile request. Only a successful response clears the charging
            // entity, stores the profile when it is present, posts UserInfoEvent(1) and closes the
            // screen. An unsuccessful profile response leaves the screen open and shows nothing.
            @Override
            public void _onNext(Response<UserInfo> userInfoResponse) {
                if (userInfoResponse.isSuccess()) {
                    AppApplication.setChargingEntity(null);
                    UserInfo userInfo = userInfoResponse.data;
                    Logger.gLog().e("set charger user info");
                    if (userInfo != null) {
                        AppApplication.getInstance().saveUserInfo(userInfo);
                    }
                    Logger.gLog().e("set rent user info");
                    EventBus.getDefault().post(new UserInfoEvent(1));
                    finish();
                }
            }

            @Override
            public void _onError(String message) {
                ToastUtil.show(LoginActivity.this, message);
            }
        });
    }

    //密码登录
    private void login(final String phone, final String password, final String eqNum) {
        login_new(1, phone, password, eqNum);
    }

    //验证码登录
    private void loginByCode(final String phone, final String password, final String eqNum) {
        login_new(2, phone, password, eqNum);
    }

    //验证码登录检查条件
    private boolean prepareForLoginByCode() {
        // The checks stop at the first failure, in this order: terms, network, empty number,
        // mobile format, empty code. Field problems set an error on the field and focus it, while
        // the format problem shows a toast.
        if (!instruction.isChecked()) {
            ToastUtil.show(this, R.string.privacy_login_toast);
            return true;
        }
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.show(this, R.string.unavailable_network);
            return true;
        }
        if (phone_editor.getText().length() == 0) {
            phone_editor.setError(getString(R.string.please_input_phone));
            phone_editor.requestFocus();
            return true;
        }
        if (!CommonUtils.isMobile(phone_editor.getText().toString().trim())) {
            ToastUtil.show(LoginActivity.this, getString(R.string.error_mobile));
            return true;
        }
        if (verify_editor.getText().length() == 0) {
            verify_editor.setError(getString(R.string.please_empty_verify));
            verify_editor.requestFocus();
            return true;
        }
        return false;
    }

    private Timer timer;
    /**
     * Countdown value shared by the Timer thread and the Handler. It starts at 120 and is put back
     * to 120 when the countdown ends.
     */
    private int seconds = 120;
    /**
     * 处理短信验证码
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is created while the activity is
        // constructed. msg.what carries the remaining seconds. Any nonzero value draws the
        // outlined button as "Ns", and 0 ends the countdown: it cancels the timer, resets seconds
        // and restores the enabled button. For example, messages run 120, 119, …, 1, 0, which is
        // 121 ticks.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                phone_editor.setEnabled(true);
                get_verify_btn.setEnabled(true);
                get_verify_btn.setText(R.string.get_verify_code);
                get_verify_btn.setTextColor(getResources().getColor(R.color.gray_text_99));
                timer.cancel();
                seconds = 120;
                get_verify_btn.setBackgroundDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.selector_common_corners_button));
                get_verify_btn.setTextColor(ContextCompat.getColor(LoginActivity.this, android.R.color.white));
            } else {
                get_verify_btn.setBackgroundDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.shape_common_stroke_button));
                get_verify_btn.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                get_verify_btn.setText((msg.what) + "s");
                get_verify_btn.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
    };

    /**
     * Asks the server to text a code to the number in the phone field. The number is checked for
     * emptiness and for mobile format before any request is made.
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
        // Disabled before the request so repeated taps cannot send more than one request. Failure
        // and error paths enable it again.
        get_verify_btn.setEnabled(false);
        String phoneNum = phone_editor.getText().toString().trim();
        // codeType "1" is signed together with the other parameters, and the same "1" is passed to
        // getVerifyCode, so the two must agree.
        ApiUtil.setParam("gladEyeKey", "YOUR_GLAD_EYE_KEY");
        ApiUtil.setParam("username", phoneNum);
        ApiUtil.setParam("codeType", "1");
        String sign = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().getVerifyCode(phoneNum, "1", ApiUtil.getTimeStamp(), sign)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            get_verify_btn.setEnabled(false);
                            timer = new Timer();
                            // The first tick fires at once and then every 1000 ms. Each tick posts
                            // the current value and then decrements it, because of the
                            // post-decrement.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(seconds--);
                                }
                            }, 0, 1000);
                        } else {
                            // A failed send re-enables the button. It shows the server message
                            // when there is one and the generic send error otherwise.
                            get_verify_btn.setEnabled(true);
                            if (response.message != null && !TextUtils.isEmpty(response.message.toString())) {
                                ToastUtil.show(LoginActivity.this, response.message.toString());
                            } else {
                                ToastUtil.show(LoginActivity.this, R.string.error_send);
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        get_verify_btn.setEnabled(true);
                        ToastUtil.show(LoginActivity.this, message);
                    }
                });
    }

    //密码登录检查条件
    private boolean prepareForLogin() {
        // Checks in order: terms, network, empty account, mobile format, empty password, then a
        // password of at least 6 characters. A 5-character password stops here with the
        // short-password error on the field.
        if (!instruction.isChecked()) {
            ToastUtil.show(this, R.string.privacy_login_toast);
            return true;
        }
        if (!NetUtil.isNetConnected(this)) {
            ToastUtil.show(this, R.string.unavailable_network);
            return true;
        }
        if (accountText.getText().length() == 0) {
            accountText.setError(getString(R.string.please_input_phone));
            accountText.requestFocus();
            return true;
        }
        if (!CommonUtils.isMobile(accountText.getText().toString().trim())) {
            ToastUtil.show(LoginActivity.this, getString(R.string.error_mobile));
            return true;
        }
        if (passwordText.getText().length() == 0) {
            passwordText.setError(getString(R.string.please_input_password));
            passwordText.requestFocus();
            return true;
        }
        if (passwordText.getText().toString().length() < 6) {
            passwordText.setError(getString(R.string.error_short_pwd));
            passwordText.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Only IME_ACTION_DONE is handled, and the event is consumed. Other actions return false and
     * keep the keyboard's default behavior.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handleLogin();
            return true;
        }
        return false;
    }

    /**
     * Sends the WeChat identity to the server: the device id twice, openid, unionid, the current
     * app token, and the avatar url and name from the map. status 0 means the account is not yet
     * bound, so the map is passed on to BindWechatActivity; status 1 means a login, so the tokens
     * and profile are saved.
     */
    private void wechatLogin(final Map<String, String> result) {
        Logger.gLog().e("wechatLogin");
        Logger.gLog().e(result.keySet().toString());

        RetrofitUtil.getAPIService().wechatLogin(CommonUtils.getIMEI(this), CommonUtils.getIMEI(this),
                result.get("openid"), result.get("unionid"), AppApplication.getInstance().getToken(), result.get("iconurl"),result.get("name"))
                .compose(new RxHelper<Response<TokenEntity>>().<Response<TokenEntity>>io_main(LoginActivity.this))
                .subscribe(new RxSubscriber<Response<TokenEntity>>(LoginActivity.this) {
                    @Override
                    public void _onNext(Response<TokenEntity> tokenEntityResponse) {
                        if (tokenEntityResponse.isSuccess()) {
                            Logger.gLog().e("wechatLogin _onNext" + tokenEntityResponse.data.status);
                            if (tokenEntityResponse.data.status == 0) {
                                Logger.gLog().e("wechatLogin success");
                                Bundle bundle = new Bundle();
                                // The map goes into the Bundle through a Serializable cast, so the
                                // map object the library returns must itself be serializable.
                                bundle.putSerializable("result", (Serializable) result);
                                Intent intent = new Intent(LoginActivity.this, BindWechatActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else if (tokenEntityResponse.data.status == 1) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.carToken = tokenEntityResponse.data.carToken;
                                userInfo.token = tokenEntityResponse.data.token;
                                userInfo.nickname = result.get("name");
                                userInfo.avatarId = result.get("iconurl");
                                // The WeChat login saves the tokens, nickname and avatar but,
                                // unlike login_new, fetches no profile and sets no user_id before
                                // posting UserInfoEvent(1).
                                AppApplication.getInstance().saveLoginUserInfo(userInfo);
                                EventBus.getDefault().post(new UserInfoEvent(1));
                                finish();
                            } else {
                                ToastUtil.show(LoginActivity.this, getString(R.string.label_login_error));
                            }
                        } else if (TextUtils.isEmpty(tokenEntityResponse.message)) {
                            ToastUtil.show(LoginActivity.this, getString(R.string.label_login_error));
                        } else {
                            ToastUtil.show(LoginActivity.this, tokenEntityResponse.message);
                        }
                    }

                    // A network error here closes the login screen as well as showing the message,
                    // unlike the password and code logins, which stay open.
                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(LoginActivity.this, message);
                        finish();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onDestroy() {
        // The Timer may be null if no code was ever requested. Cancelling it and clearing the
        // Handler's queue stops countdown ticks from touching views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 11 characters is taken as a complete mobile number, and focus then moves to the password
        // field. Each further edit at that length requests the focus again.
        if (s.toString().length() >= 11) {
            passwordText.requestFocus();
        }
    }
}
