/*
 * Lets a logged-in user who has no password choose one. The screen opens straight after
 * registration when the login response says no password is set. The input must be 6 to 20
 * characters and pass CommonUtils.isLetterDigit. It is MD5-hashed with DigestUtils before being
 * sent with the current token, and the screen closes on a successful response.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.utils.DigestUtils;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

/**
 * SetPasswordActivity
 */
public class SetPasswordActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    //View
    AppCompatEditText passwordEditor;
    /**
     * Both the button and the keyboard Done action lead to preRegister.
     */
    AppCompatButton nextBtn;

    @Override
    public void initView() {
        this.passwordEditor = (AppCompatEditText) findView(R.id.password_editor);
        this.nextBtn = (AppCompatButton) findView(R.id.next);
        this.nextBtn.setOnClickListener(this);
        this.passwordEditor.setOnEditorActionListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                handRegister();
                break;
        }
    }

    private void handRegister() {
        preRegister();
    }

    /**
     * Checks run in order — empty, length, then character rule — and the first failure shows an
     * inline error and stops before any network call. The length and character checks share one
     * error message.
     */
    private void preRegister() {
        hideKeyboard(passwordEditor);

        String password = this.passwordEditor.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            passwordEditor.requestFocus();
            passwordEditor.setError(getString(R.string.please_input_password));
            return;
        }
        // Accepts lengths 6 through 20 inclusive after trimming; for example a 5-character input
        // is rejected.
        if (password.length() > 20 || password.length() < 6) {
            passwordEditor.requestFocus();
            passwordEditor.setError(getString(R.string.input_maxlength_password));
            return;
        }
        if (!CommonUtils.isLetterDigit(password)) {
            passwordEditor.requestFocus();
            passwordEditor.setError(getString(R.string.input_maxlength_password));
            return;
        }

        // The token comes from the application's stored login, which the registration flow saves
        // before opening this screen.
        APIWrapper.getAPIService().setPassword(AppApplication.getInstance().getToken(), DigestUtils.md5Encrypt(password))
                .compose(new RxHelper<Response>("...").io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {

                    @Override
                    public void _onNext(Response response) {
                        // A response that is not a success neither closes the screen nor shows a
                        // message; only transport errors reach _onError.
                        if (response.isSuccess()) {
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(SetPasswordActivity.this, msg);
                    }
                });
    }

    /**
     * Done on the keyboard submits like the button and is consumed; other actions pass through.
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
}
