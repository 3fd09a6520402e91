/*
 * Collects a new phone number and the SMS code sent to it, which completes the change started in
 * ChangePhoneStep1Activity. Both the code request and the submit check the number first: it must
 * be non-empty and pass CommonUtils.isMobile, and errors are shown on the phone field. A code
 * request is signed with ApiUtil and, on success, drives the same Timer-to-handler countdown on
 * the code button. A successful submit stores the new number in AppApplication and opens
 * ChangePhoneSuccessActivity.
 */
package com.tordetix.charger.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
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
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneStep2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * phoneEditor is bound to the mPhoneLabel id, which in this layout is an editable field for
     * the new number.
     */
    private AppCompatEditText phoneEditor, verifyEditor;
    private AppCompatButton   next, getVerifyCode;
    /**
     * Countdown value shared by the timer task, which posts and then decrements it, and the
     * handler, which resets it to 120 at 0.
     */
    private int seconds = 120;
    private Timer timer;
    /**
     * Bound to the main thread, so UI changes from the timer thread happen here. When msg.what
     * reaches 0 the button is re-enabled and the timer is stopped; otherwise, for example at 45,
     * it shows "45s".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
        return R.layout.activity_change_phone_step2;
    }

    @Override
    public void initView() {
        phoneEditor = (AppCompatEditText) findViewById(R.id.mPhoneLabel);
        verifyEditor = (AppCompatEditText) findViewById(R.id.verify_editor);
        getVerifyCode = (AppCompatButton) findViewById(R.id.get_verify_code);
        next = (AppCompatButton) findViewById(R.id.next);
        next.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            String verify = verifyEditor.getText().toString().trim();
            // Declared final because the success callback stores this exact number.
            final String phoneNo = phoneEditor.getText().toString().trim();
            // The checks run in order (empty number, bad format, empty code), and the first
            // failure returns before any request is sent.
            if (TextUtils.isEmpty(phoneNo)) {
                phoneEditor.requestFocus();
                phoneEditor.setError(getString(R.string.label_not_phone));
                return;
            }
            if (!CommonUtils.isMobile(phoneNo)) {
                phoneEditor.requestFocus();
                phoneEditor.setError(getString(R.string.error_mobile));
                return;
            }
            if (TextUtils.isEmpty(verify)) {
                verifyEditor.requestFocus();
                verifyEditor.setError(getString(R.string.please_empty_verify));
                return;
            }
            // Unlike step 1, the request carries the new number typed here rather than the stored
            // user id.
            APIWrapper.getAPIService().changePhoneStep2(AppApplication.getInstance().getToken(), phoneNo, verify)
                    .compose(new RxHelper<>("...").io_main(this, true))
                    .subscribe(new RxSubscriber<Response>(this) {
                @Override
                public void _onNext(Response response) {
                    if (response.isSuccess()) {
                        // The local phone is updated only after the server accepts the change, so
                        // the stored value follows the server.
                        AppApplication.getInstance().updatePhone(phoneNo);
                        gotoActivity(ChangePhoneSuccessActivity.class, true);
                    } else {
                        ToastUtil.show(ChangePhoneStep2Activity.this, response.message);
                    }
                }

                @Override
                public void _onError(String msg) {
                    ToastUtil.show(ChangePhoneStep2Activity.this, msg);
                }
            });
        } else if (v.getId() == R.id.get_verify_code) {
            handGetVerifyCode();
        }
    }

    private void handGetVerifyCode() {
        // The code is sent to the number typed in this screen, which is why it is validated the
        // same way as on submit.
        final String username = phoneEditor.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            phoneEditor.requestFocus();
            phoneEditor.setError(getString(R.string.please_input_phone));
            return;
        }
        if (!CommonUtils.isMobile(username)) {
            phoneEditor.requestFocus();
            phoneEditor.setError(getString(R.string.error_mobile));
            return;
        }
        hideKeyboard(phoneEditor);
        hideKeyboard(verifyEditor);
        // The params must be set before signing, since signChargeHttpParams works from them;
        // username and code type "6" are then passed again with the timestamp.
        ApiUtil.setParam("gladEyeKey", "rO0ABXQAEVsXwrZ9w5lkR8KTS0kwPMOx");
        ApiUtil.setParam("username", username);
        ApiUtil.setParam("codeType", "6");
        String signNum = ApiUtil.signChargeHttpParams();
        APIWrapper.getInstance().getVerifyCode(username, "6", ApiUtil.getTimeStamp(), signNum)
                .compose(new RxHelper<>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
            @Override
            public void _onNext(Response response) {
                if (response.isSuccess()) {
                    // The task starts immediately and repeats every second, posting 120, 119 and
                    // so on down to 0, where the handler ends the countdown.
                    getVerifyCode.setEnabled(false);
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(seconds--);
                        }
                    }, 0, 1000);
                } else {
                    ToastUtil.show(ChangePhoneStep2Activity.this, getString(R.string.error_send));
                }
            }

            @Override
            public void _onError(String msg) {
                ToastUtil.show(ChangePhoneStep2Activity.this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so that no tick reaches the handler after the screen is
        // destroyed; then both references are cleared.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        handler = null;
    }
}
