/*
 * Runs two password flows on one screen, chosen by the int extra "type". Mode 0 recovers a
 * forgotten password using a phone number, an SMS code and a new password typed twice. Mode 1
 * changes the logged-in user's password from an old one and a new one. In mode 0 a code request
 * starts a one-second Timer that posts the remaining seconds to a main-thread Handler, which
 * relabels the code button; "next" has the server check the code and then swaps the recovery
 * layout for the reset layout. Each submission runs through RxHelper with a loading text, and on
 * success stores auto-login and opens LoginActivity with phone and password.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.widget.CustomAppCompatEditText;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.widget.ClearEditText;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 重置密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown length in seconds for the SMS code button. It is static, so every instance of this
     * screen shares it, and it is reset to 120 when a countdown reaches 0 or the screen is destroyed.
     */
    private static int seconds = 120;
    /**
     * Mode read from the launching intent in initView: 0 is recovery and 1 is change. Any other
     * value leaves titles and layouts as inflated, and the reset button then does nothing.
     */
    private int type = 0;
    /**
     * Created on each successful code request. It is cancelled when the countdown reaches 0 and in
     * onDestroy.
     */
    private Timer timer;

    /**
     * retrievePwdLayout holds the phone and code entry, and resetPwdLayout holds the two password
     * fields. Mode 1 and a passed code check each show the reset layout and hide the recovery one.
     */
    View retrievePwdLayout;
    View resetPwdLayout;
    ClearEditText phoneEditor;
    AppCompatEditText verifyEditor;
    /**
     * In mode 1 newPwd holds the old password and confirmNewPwd the new one, as the hints set in
     * initView show, so the two handlers read these fields with different meanings.
     */
    CustomAppCompatEditText confirmNewPwd;
    CustomAppCompatEditText newPwd;
    /**
     * clear1 empties newPwd and clear2 empties confirmNewPwd. Each is shown only while its field
     * has text.
     */
    AppCompatImageView clear1;
    AppCompatImageView clear2;
    AppCompatButton nextBtn;
    AppCompatButton getVerifyCodeBtn;
    AppCompatButton resetPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void initView() {

        nextBtn = (AppCompatButton) findView(R.id.next);
        getVerifyCodeBtn = (AppCompatButton) findView(R.id.get_verify_code);
        resetPwd = (AppCompatButton) findView(R.id.reset_pwd);
        retrievePwdLayout = findView(R.id.retrieve_pwd_layout);
        resetPwdLayout = findView(R.id.reset_pwd_layout);

        phoneEditor = (ClearEditText) findView(R.id.phone_editor);
        verifyEditor = (AppCompatEditText) findView(R.id.verify_editor);
        confirmNewPwd = (CustomAppCompatEditText) findView(R.id.confirm_new_pwd);
        newPwd = (CustomAppCompatEditText) findView(R.id.new_pwd);
        clear1 = (AppCompatImageView) findView(R.id.clear1);
        clear2 = (AppCompatImageView) findView(R.id.clear2);

        nextBtn.setOnClickListener(this);
        resetPwd.setOnClickListener(this);
        getVerifyCodeBtn.setOnClickListener(this);
        clear1.setOnClickListener(this);
        clear2.setOnClickListener(this);
        // A missing extra gives 0, so the screen opens in recovery mode by default.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setCustomTitle(R.string.retrieve_pwd);
            resetPwd.setText(R.string.reset_pwd);
            newPwd.setHint(R.string.input_new_pwd);
            confirmNewPwd.setHint(R.string.confirm_new_pwd);
        } else if (type == 1) {
            setCustomTitle(R.string.title_change_pwd);
            retrievePwdLayout.setVisibility(View.GONE);
            resetPwdLayout.setVisibility(View.VISIBLE);
            resetPwd.setText(R.string.title_change_pwd);
            newPwd.setHint(R.string.input_old_pwd);
            confirmNewPwd.setHint(R.string.input_new_pwd);
        }

        // Only afterTextChanged acts, showing or hiding the clear icon from the field's current
        // length; an empty field hides it.
        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clear1.setVisibility(View.VISIBLE);
                } else {
                    clear1.setVisibility(View.GONE);
                }
            }
        });
        confirmNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clear2.setVisibility(View.VISIBLE);
                } else {
                    clear2.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next:
                // Checks run in order: phone not empty, phone passes isMobile, code not empty. The
                // first failure focuses its field, shows the error and stops, so no request is
                // sent.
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
                if (TextUtils.isEmpty(verifyEditor.getText().toString().trim())) {
                    verifyEditor.requestFocus();
                    verifyEditor.setError(getString(R.string.please_empty_verify));
                    return;
                }
                //网络请求校验验证码
                final String phone = phoneEditor.getText().toString().trim();
                final String code = verifyEditor.getText().toString().trim();
                // checkCode only verifies the code. handResetPwd later reads verifyEditor again
                // and sends the code with the new password, so that field keeps its value while
                // its layout is hidden.
                APIWrapper.getAPIService().checkCode(phone, code)
                        .compose(new RxHelper<Response>(getString(R.string.loading))
                                .io_main(this))
                        .subscribe(new RxSubscriber<Response>(this) {
                            @Override
                            public void _onNext(Response response) {
                                if (response.isSuccess()) {
                                    // The reset layout appears only on a successful check. A
                                    // failed response or error leaves the recovery layout and
                                    // shows the message as a toast.
                                    resetPwdLayout.setVisibility(View.VISIBLE);
                                    retrievePwdLayout.setVisibility(View.GONE);
                                } else {
                                    ToastUtil.show(ForgetPwdActivity.this, response.message);
                                }
                            }

                            @Override
                            public void _onError(String msg) {
                                ToastUtil.show(ForgetPwdActivity.this, msg);
                            }
                        });
                break;
            case R.id.reset_pwd:
                // In mode 0 this button sits in the reset layout, which is shown only after
                // checkCode succeeds.
                if (type == 0) {
                    handResetPwd();
                } else if (type == 1) {
                    handUpdatePwd();
                }
                break;
            case R.id.get_verify_code:
                handGetVerifyCode();
                break;
            case R.id.clear1:
                newPwd.setText("");
                break;
            case R.id.clear2:
                confirmNewPwd.setText("");
                break;
        }
    }

    /**
     * Validates the phone the same way as "next", without the code check, then requests an SMS
     * code for it.
     */
    private void handGetVerifyCode() {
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
        //发短信
        final String username = phoneEditor.getText().toString().trim();
        // Parameters are staged in ApiUtil before signChargeHttpParams, which builds the signature
        // from them. Each setParam call must therefore come before the signing call, and the same
        // username and code type "4" are passed again to getVerifyCode.
        ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
        ApiUtil.setParam("username", username);
        ApiUtil.setParam("codeType", "4");
        String signC = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().getVerifyCode(username,
                "4",
                ApiUtil.getTimeStamp(),
                signC)
                .compose(new RxHelper<Response>(getString(R.string.loading))
                        .io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            // The phone field and the button stay disabled during the countdown,
                            // so the number cannot change and no second request can start. Both
                            // are re-enabled when the handler receives 0.
                            phoneEditor.setEnabled(false);
                            getVerifyCodeBtn.setEnabled(false);
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    // Posts the current value, then decrements. The first tick
                                    // runs at once and shows "120s". Later ticks send 119, 118 and
                                    // so on down to 0, which arrives about 120 seconds later and
                                    // triggers the reset branch.
                                    handler.sendEmptyMessage(seconds--);
                                }
                            }, 0L, 1000L);

                        } else {
                            ToastUtil.show(ForgetPwdActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ForgetPwdActivity.this, msg);
                    }
                });
    }

    /**
     * The first field, the old password here, is checked only for being non-empty and 6 to 20
     * characters. The new password must also pass isLetterDigit. No equality check is made,
     * because the two fields hold different passwords.
     */
    private void handUpdatePwd() {
        hideKeyboard(confirmNewPwd);
        hideKeyboard(newPwd);
        String password = newPwd.getText().toString().trim();
        String confirmpassword = confirmNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            newPwd.requestFocus();
            newPwd.setError(getString(R.string.please_input_old_pwd));
            return;
        }
        if (TextUtils.isEmpty(confirmpassword)) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.please_input_new_pwd));
            return;
        }
        if (password.length() > 20 || password.length() < 6) {
            newPwd.requestFocus();
            newPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (confirmNewPwd.length() > 20 || confirmNewPwd.length() < 6) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (!CommonUtils.isLetterDigit(confirmpassword)) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }

        // The request is authorised with the stored user.token property and sends the old password
        // followed by the new one.
        APIWrapper.getInstance().updatePwd(AppApplication.getInstance().getProperty("user.token"),
                password,
                confirmpassword)
                .compose(new RxHelper<Response>(getString(R.string.loading))
                        .io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            AppApplication.getInstance().setProperty("user.autoLogin", String.valueOf(true));
                            Bundle bundle = new Bundle();
                            // In this mode no phone is typed, so the login screen gets the stored
                            // user.user_id property instead, along with the new password.
                            bundle.putString("phone", AppApplication.getInstance().getProperty("user.user_id"));
                            bundle.putString("password", confirmpassword);
                            gotoActivity(LoginActivity.class, true, bundle);
                        } else {
                            ToastUtil.show(ForgetPwdActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ForgetPwdActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the background ticks. seconds is static, so resetting it to 120 lets
        // the next instance of the screen start a full countdown.
        if (timer != null) timer.cancel();
        timer = null;
        seconds = 120;
        handler = null;
    }

    /**
     * Checks run in order: both fields non-empty, each 6 to 20 characters after trimming, each
     * passing isLetterDigit, then the two equal. The first failure focuses its field, shows an
     * error and returns.
     */
    private void handResetPwd() {
        hideKeyboard(confirmNewPwd);
        hideKeyboard(newPwd);
        final String phone = phoneEditor.getText().toString().trim();
        String password = newPwd.getText().toString().trim();
        String confirmpassword = confirmNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            newPwd.requestFocus();
            newPwd.setError(getString(R.string.please_input_new_pwd));
            return;
        }
        if (TextUtils.isEmpty(confirmpassword)) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.please_input_confirm_pwd));
            return;
        }
        if (password.length() > 20 || password.length() < 6) {
            newPwd.requestFocus();
            newPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (confirmpassword.length() > 20 || confirmpassword.length() < 6) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (!CommonUtils.isLetterDigit(password)) {
            newPwd.requestFocus();
            newPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (!CommonUtils.isLetterDigit(confirmpassword)) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (!confirmpassword.equals(password)) {
            confirmNewPwd.requestFocus();
            confirmNewPwd.setError(getString(R.string.error_not_same_pwd));
            return;
        }

        // confirmpassword equals password by this point. The code comes from verifyEditor, filled
        // before "next" revealed this layout.
        APIWrapper.getInstance().resetPwd(phone, confirmpassword, verifyEditor.getText().toString().trim())
                .compose(new RxHelper<Response>(getString(R.string.loading))
                        .io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            AppApplication.getInstance().setProperty("user.autoLogin", String.valueOf(true));
                            Bundle bundle = new Bundle();
                            // phone was captured before the request, so the login screen gets the
                            // number that was validated and sent with the reset.
                            bundle.putString("phone", phone);
                            bundle.putString("password", confirmpassword);
                            gotoActivity(LoginActivity.class, true, bundle);
                        } else {
                            ToastUtil.show(ForgetPwdActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ForgetPwdActivity.this, msg);
                    }
                });
    }

    /**
     * Built in a field initialiser on the main thread, so this Handler uses the main looper, and
     * handleMessage updates views there even though the Timer posts from its own thread. msg.what
     * carries the seconds left.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 ends the countdown. It unlocks the phone and the button, restores the label and
            // style, stops the timer and resets seconds for the next request.
            if (msg.what == 0) {
                phoneEditor.setEnabled(true);
                getVerifyCodeBtn.setEnabled(true);
                getVerifyCodeBtn.setText(R.string.get_verify_code);
                timer.cancel();
                seconds = 120;
                getVerifyCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_common_corners_button));
                getVerifyCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                // Any non-zero value shows the outlined style with accent text and a label such as
                // "57s". Setting the style on every tick is harmless because the values never
                // change.
                getVerifyCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_common_stroke_button));
                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.colorAccent));
                getVerifyCodeBtn.setText(msg.what + "s");
            }
        }
    };
}
