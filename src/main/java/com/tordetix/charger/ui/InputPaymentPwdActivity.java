/*
 * Runs one screen through four payment-password flows, picked by the integer action extra: confirm
 * a payment (200), set a first password (201), change it (202), or reset a forgotten one (203).
 * Each time the PasswordView reports a finished entry, the listener moves a per-flow step counter
 * forward, stores the digits, and updates the title and the Complete button. Only a matching
 * second entry enables the button. The click handler then sends the stored passwords, after
 * DigestUtils.md5Encrypt, to the API. Back navigation steps the same counter down, and EventBus
 * events can close the screen, switch it into the change flow, or supply the phone and code.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.event.CodeVerifyEvent;
import com.tordetix.charger.event.SetPayPwdEvent;
import com.tordetix.charger.utils.DigestUtils;
import com.tordetix.charger.widget.PasswordView;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.PaymentActionEvent;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class InputPaymentPwdActivity extends BaseActivity implements View.OnClickListener {

    private PasswordView           mPasswordView;
    private TextView               mForgotPayPwd, mTitleText;
    private AppCompatButton        mCompleteBtn;
    /**
     * Step within the current flow, starting at 1. In flow 202, step 1 checks the old password,
     * step 2 takes the new one and step 3 repeats it. Flows 201 and 203 use only steps 1 and 2.
     * Flow 200 never changes it.
     */
    private int                    mInputIndex = 1;
    /**
     * Flow selector read from the intent in onCreate. A CodeVerifyEvent of type 304 can later
     * switch it to 202.
     */
    private int                    mActionType;
    /**
     * mOldPayPwd is filled only by flow 202. mPayPwd holds the first entry of the new password so
     * the repeated entry can be compared with it. mCode and mPhone come from the intent or from a
     * CodeVerifyEvent and are sent only by flows 201 and 203.
     */
    private String mOldPayPwd, mPayPwd, mCode, mPhone;

    @Override
    public void initView() {
        mPasswordView = (PasswordView) findView(R.id.mPasswordView);
        mForgotPayPwd = (TextView) findView(R.id.mForgotPayPwd);
        mTitleText = (TextView) findView(R.id.mTitleText);
        mCompleteBtn = (AppCompatButton) findView(R.id.mCompleteBtn);

        mForgotPayPwd.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);
        // Called once the view reports a finished entry. What a finished entry means, such as a
        // digit count, is decided inside PasswordView.
        mPasswordView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {

                switch (mActionType) {
                    case 202:                            //支付密码更改
                        // The old password is read before the view is reset. The counter does not
                        // advance until the server accepts the old password, so a wrong entry
                        // leaves the user on step 1.
                        if (mInputIndex == 1) {
                            mOldPayPwd = mPasswordView.getStrPassword();
                            mPasswordView.reset();

                            // Validation sends the result of md5Encrypt, not the raw digits. The
                            // same call is used for flow 200.
                            APIWrapper.getAPIService()
                                    .validatePayPwd(AppApplication.getInstance().getToken(), DigestUtils.md5Encrypt(mOldPayPwd))
                                    .compose(new RxHelper<Response>("").io_main(InputPaymentPwdActivity.this))
                                    .subscribe(new RxSubscriber<Response>(InputPaymentPwdActivity.this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if (response.isSuccess()) {
                                                // Only a successful check moves the flow from step 1
                                                // to step 2. At that point the "forgot" link is
                                                // hidden, because the old password is already known.
                                                mInputIndex++;
                                                mTitleText.setText(R.string.labelNewPayPwd);
                                                mForgotPayPwd.setVisibility(View.GONE);
                                            } else {
                                                ToastUtil.show(InputPaymentPwdActivity.this, R.string.errorPwdError);
                                                mPasswordView.reset();
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(InputPaymentPwdActivity.this, msg);
                                            mPasswordView.reset();
                                        }
                                    });

                        } else if (mInputIndex == 2) {

                            // Example: the user enters 123456 at step 2. It is kept in mPayPwd,
                            // the view is cleared, and the title asks for it again. The counter
                            // then becomes 3.
                            mTitleText.setText(R.string.labelNewPayPwdAgain);
                            mPayPwd = mPasswordView.getStrPassword();
                            mPasswordView.reset();
                            mCompleteBtn.setVisibility(View.VISIBLE);
                            // The button is shown but stays disabled until step 3 produces a
                            // matching entry.
                            mCompleteBtn.setEnabled(false);
                            mInputIndex++;
                        } else if (mInputIndex == 3) {
                            String password = mPasswordView.getStrPassword();
                            // The repeated entry is compared with the stored one using
                            // String.equals. A mismatch keeps the counter at step 3, so another
                            // attempt is compared with the same mPayPwd.
                            if (password.equals(mPayPwd)) {       //验证成功
                                mCompleteBtn.setEnabled(true);
                            } else {
                                mCompleteBtn.setEnabled(false);
                                mInputIndex = 3;
                                ToastUtil.show(InputPaymentPwdActivity.this, R.string.toastPaymentNewNotSame);
                            }
                        }
                        break;
                    case 203:                            //忘记支付密码设置
                        if (mInputIndex == 1) {
                            // In the forgot flow there is no old password to check, so the first
                            // entry is already the new password.
                            mPayPwd = mPasswordView.getStrPassword();
                            mPasswordView.reset();
                            mTitleText.setText(R.string.labelNewPayPwdAgain);
                            mInputIndex++;
                            mCompleteBtn.setVisibility(View.VISIBLE);
                            mCompleteBtn.setEnabled(false);
                        } else if (mInputIndex == 2) {
                            String password = mPasswordView.getStrPassword();
                            // A match enables Complete, and the request is sent only when that
                            // button is clicked. A mismatch keeps step 2 and shows a toast.
                            if (password.equals(mPayPwd)) {       //验证成功
                                mCompleteBtn.setEnabled(true);
                            } else {
                                mCompleteBtn.setEnabled(false);
                                ToastUtil.show(InputPaymentPwdActivity.this, R.string.toastPaymentNewNotSame);
                                mInputIndex = 2;
                            }
                        }
                        break;
                    case 201:                               //设置支付密码
                        if (mInputIndex == 1) {
                            // Same two-step scheme as the forgot flow. It differs only in the
                            // title text shown for the second entry.
                            mPayPwd = mPasswordView.getStrPassword();
                            mPasswordView.reset();
                            mTitleText.setText(R.string.labelInputPayPwdAgain);
                            mInputIndex++;
                            mCompleteBtn.setVisibility(View.VISIBLE);
                            mCompleteBtn.setEnabled(false);
                        } else if (mInputIndex == 2) {
                            String password = mPasswordView.getStrPassword();
                            if (password.equals(mPayPwd)) {       //验证成功
                                mCompleteBtn.setEnabled(true);
                            } else {
                                mCompleteBtn.setEnabled(false);
                                mInputIndex = 2;
                                ToastUtil.show(InputPaymentPwdActivity.this, R.string.toastPaymentNewNotSame);
                            }
                        }
                        break;
                    case 200:                          //确认支付
                        // Confirm-payment has a single step. The entered password is validated
                        // directly, without touching mInputIndex.
                        APIWrapper.getAPIService()
                                .validatePayPwd(AppApplication.getInstance().getToken(), DigestUtils.md5Encrypt(mPasswordView.getStrPassword()))
                                .compose(new RxHelper<Response>("").io_main(InputPaymentPwdActivity.this))
                                .subscribe(new RxSubscriber<Response>(InputPaymentPwdActivity.this) {
                                    @Override
                                    public void _onNext(Response response) {
                                        if (response.isSuccess()) {
                                            // On success the action type is broadcast as a
                                            // PaymentActionEvent before the screen closes, so a
                                            // subscriber can continue the payment. On failure the
                                            // view is cleared for another try.
                                            EventBus.getDefault().post(new PaymentActionEvent(mActionType));
                                            finish();
                                        } else {
                                            ToastUtil.show(InputPaymentPwdActivity.this, R.string.errorPwdError);
                                            mPasswordView.reset();
                                        }
                                    }

                                    @Override
                                    public void _onError(String msg) {
                                        ToastUtil.show(InputPaymentPwdActivity.this, msg);
                                        mPasswordView.reset();
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout that supplies the four views looked up in initView.
        return R.layout.activity_input_payment_pwd;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must already have run by the end of super.onCreate, because the switch below
        // calls methods on mForgotPayPwd and mTitleText.
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.titleSetPayPwd);
        if (getIntent() != null) {
            // A missing extra gives 0. That matches no case here or in the listener, so entries
            // then do nothing.
            mActionType = getIntent().getIntExtra("extra2_paymentpwd_action", 0);
            switch (mActionType) {
                case 202:                  //支付密码更改
                    initActionModify();
                    break;
                case 203:                  //忘记支付密码
                    // Already in the forgot flow, so the link that starts it again is hidden. The
                    // first prompt asks directly for the new password.
                    mForgotPayPwd.setVisibility(View.GONE);
                    mTitleText.setText(R.string.labelNewPayPwd);
                    setCustomTitle(R.string.titleForgotPayPwd);
                    break;
                case 201:                     //设置支付密码
                    // The code and phone from the intent are used later only in setPayPassword.
                    mCode = getIntent().getStringExtra("code");
                    mPhone = getIntent().getStringExtra("phone");
                    mForgotPayPwd.setVisibility(View.GONE);
                    break;
                case 200:                //确认支付
                    mForgotPayPwd.setVisibility(View.GONE);
                    setCustomTitle(R.string.titleStatement);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 初始化支付密码更改UI
     */
    private void initActionModify() {
        // Shared by onCreate, by the type-304 event and by back() from step 2. It restores the
        // step-1 appearance of flow 202 with the link visible.
        setCustomTitle(R.string.titleModifyPayPwd);
        mTitleText.setText(R.string.labelForgetPayPwd);
        mForgotPayPwd.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void response(CodeVerifyEvent event) {


        // Checks on mType are independent ifs, not else-ifs, so the code and phone fields below
        // are still copied for any type.
        if (event.mType == 301) {
            finish();
        }
        if (event.mType == 304) {
            // Switches the screen into the change flow. mInputIndex is not reset here.
            initActionModify();
            mActionType = 202;
        }
        // Empty or null values are ignored, so an event without a code keeps the earlier one.
        if (!TextUtils.isEmpty(event.code)) {
            mCode = event.code;
        }
        if (!TextUtils.isEmpty(event.mPhone)) {
            mPhone = event.mPhone;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mForgotPayPwd:
                Bundle bundle = new Bundle();
                bundle.putInt("extra2_paymentpwd_action",
                        203);
                gotoActivity(CodeValidateActivity.class, false, bundle);
                break;
            case R.id.mCompleteBtn:
                // The button checks only the current entry's length, fewer than 6 characters. It
                // does not compare the entry again.
                if (mPasswordView.getStrPassword().length() < 6) {
                    ToastUtil.show(this, R.string.toastPaymentNewNotSame);
                } else {
                    switch (mActionType) {
                        case 202:          //支付密码更改
                            // Both passwords are digested before sending. This relies on steps 1
                            // and 2 of flow 202 having filled mOldPayPwd and mPayPwd.
                            String old_ = DigestUtils.md5Encrypt(mOldPayPwd);
                            String new_ = DigestUtils.md5Encrypt(mPayPwd);
                            APIWrapper.getAPIService().updatePayPwd(
                                    AppApplication.getInstance().getToken(), old_, new_)
                                    .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                                    .subscribe(new RxSubscriber<Response>(this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if (response.isSuccess()) {
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                                finish();
                                            } else {
                                                // When the server rejects the change, the whole flow
                                                // restarts at step 1, including the old-password
                                                // check, and the server message is shown.
                                                mTitleText.setText(R.string.labelForgetPayPwd);
                                                mForgotPayPwd.setVisibility(View.VISIBLE);
                                                mCompleteBtn.setVisibility(View.GONE);
                                                mPasswordView.reset();
                                                mInputIndex = 1;
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(InputPaymentPwdActivity.this, msg);
                                        }
                                    });
                            break;
                        case 203:          //忘记支付密码
                            // This reuses the new_ local declared in the 202 case, since one
                            // switch body shares one scope. It is assigned here before use.
                            new_ = DigestUtils.md5Encrypt(mPayPwd);
                            APIWrapper.getAPIService().forgetPayPassword(
                                    AppApplication.getInstance().getToken(), new_,mPhone, mCode)
                                    .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                                    .subscribe(new RxSubscriber<Response>(this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if (response.isSuccess()) {
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                                EventBus.getDefault().post(new SetPayPwdEvent());
                                                finish();
                                            } else {
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(InputPaymentPwdActivity.this, msg);
                                        }
                                    });
                            break;
                        case 201:             //设置支付密码
                            new_ = DigestUtils.md5Encrypt(mPayPwd);

                            APIWrapper.getAPIService().setPayPassword(
                                    AppApplication.getInstance().getToken(), new_, mPhone, mCode)
                                    .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                                    .subscribe(new RxSubscriber<Response>(this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if (response.isSuccess()) {
                                                // Records locally that a pay password now exists
                                                // before notifying and closing.
                                                AppApplication.getInstance().setProperty("user.pwStatus", "1");
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                                // This activity also receives its own SetPayPwdEvent
                                                // through onPayPwdSetSuccess, which calls finish()
                                                // again.
                                                EventBus.getDefault().post(new SetPayPwdEvent());
                                                finish();
                                            } else {
                                                ToastUtil.show(InputPaymentPwdActivity.this, response.message);
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(InputPaymentPwdActivity.this, msg);
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen whenever any SetPayPwdEvent is posted on the main thread, including one
     * posted by another screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayPwdSetSuccess(SetPayPwdEvent event) {
        finish();
    }

    @Override
    public void onLeftClick() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 窗口后退处理
     */
    private void back() {
        // finish() does not return from back(). The UI reset below still runs, and the counter
        // stays at 1.
        if (mInputIndex == 1) {
            finish();
        }
        switch (mActionType) {
            case 202:
                // Example: going back from step 3 restores the step-2 title and hides Complete.
                // The counter then drops to 2. From step 2 the step-1 appearance returns, and the
                // counter drops to 1.
                if (mInputIndex == 3) {
                    mTitleText.setText(R.string.labelNewPayPwd);
                    mCompleteBtn.setVisibility(View.GONE);
                } else if (mInputIndex == 2) {
                    initActionModify();
                }
                break;
            case 203:
                // Flows 201 and 203 have only two steps, so any back press restores the
                // first-entry appearance.
                mForgotPayPwd.setVisibility(View.GONE);
                mTitleText.setText(R.string.labelNewPayPwd);
                mCompleteBtn.setVisibility(View.GONE);
                break;
            case 201:
                mTitleText.setText(R.string.labelInputPwd);
                mForgotPayPwd.setVisibility(View.GONE);
                mCompleteBtn.setVisibility(View.GONE);
                break;
            case 200:
                break;
            default:
                break;
        }
        // The typed digits are always cleared. The counter drops by one but never below 1.
        mPasswordView.reset();
        if (mInputIndex > 1) {
            mInputIndex--;
        }
    }
}
