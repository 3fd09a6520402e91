/*
 * Checks three inputs in a fixed order and stops at the first failure, setting an error on that
 * field and moving focus to it. When all pass, it places parameters in ApiUtil, signs the request
 * and asks the server whether the phone can register. On success it passes the inputs to step two
 * without finishing itself. A refusal shows the server message, or a fixed already-registered text
 * when the message is empty.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.widget.CustomAppCompatEditText;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.widget.ClearEditText;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

/**
 * Registration step 1: phone, nickname and password. The phone is checked with the server
 * (registerStep1, refused when already registered), then RegisterStep2Activity asks for the SMS
 * code with extras nickname, phone and pwd. Closed by the FinishEvent step 2 posts
 * (BaseActivity finishes on it).
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    ClearEditText phoneEditor;
    AppCompatEditText nicknameEditor;
    CustomAppCompatEditText passwordEditor;
    AppCompatButton nextBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        setCustomTitle(R.string.register);
        phoneEditor = (ClearEditText) findView(R.id.phone_editor);
        nicknameEditor = (AppCompatEditText) findView(R.id.nickname_editor);
        passwordEditor = (CustomAppCompatEditText) findView(R.id.password_editor);
        nextBtn = (AppCompatButton) findView(R.id.next);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            next();
        }
    }

    private void next() {
        final String phone = phoneEditor.getText().toString().trim();
        final String nickname = nicknameEditor.getText().toString().trim();
        // Not trimmed, unlike phone and nickname, so leading or trailing spaces stay part of the
        // password.
        final String pwd = passwordEditor.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEditor.setError(getString(R.string.please_input_phone));
            phoneEditor.requestFocus();
            return;
        }
        // A non-empty phone must also pass CommonUtils.isMobile before the nickname is checked.
        if (!CommonUtils.isMobile(phone)) {
            phoneEditor.setError(getString(R.string.error_mobile));
            phoneEditor.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            nicknameEditor.setError(getString(R.string.user_nickname_empty));
            nicknameEditor.requestFocus();
            return;
        }
        // An empty password gets its own message, separate from the length and content rule below.
        if (pwd.length() == 0) {
            passwordEditor.setError(getString(R.string.please_input_password));
            passwordEditor.requestFocus();
            return;
        }
        // Allowed length is 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, 21 fail. The
        // password must also pass isLetterDigit.
        if (pwd.length() < 6 || pwd.length() > 20 || !CommonUtils.isLetterDigit(pwd)) {
            passwordEditor.setError(getString(R.string.input_maxlength_password));
            passwordEditor.requestFocus();
            return;
        }
        // Reached only after every check passed.
        hideKeyboard(passwordEditor);

        // Both parameters are placed in ApiUtil before the signature is computed, while the
        // request itself carries only phone, timestamp and sign.
        ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
        ApiUtil.setParam("username", phone);
        String sign = ApiUtil.signChargeHttpParams();
        APIWrapper.getAPIService().registerStep1(phone, ApiUtil.getTimeStamp(), sign)
                .compose(new RxHelper<Response<TokenEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<TokenEntity>>(this) {
                    @Override
                    public void _onNext(Response<TokenEntity> response) {
                        if (response.isSuccess()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("nickname", nickname);
                            bundle.putString("phone", phone);
                            bundle.putString("pwd", pwd);
                            // false is passed to gotoActivity and this screen stays open; the
                            // inputs travel as extras, the password included.
                            gotoActivity(RegisterStep2Activity.class, false, bundle);
                        } else if (response.message != null && !TextUtils.isEmpty(response.message.toString())) {
                            ToastUtil.show(RegisterActivity.this, response.message.toString());
                        } else {
                            // Fallback for a refusal that carries no message.
                            ToastUtil.show(RegisterActivity.this, R.string.toastPhoneSameRegister);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(RegisterActivity.this, message);
                    }
                });
    }
}
