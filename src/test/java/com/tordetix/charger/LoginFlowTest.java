/*
 * Runs login, registration, WeChat sign-in and password flows through the activities, each test
 * starting from reset backend data and ending with ScreenSupport.closeAll. Screens are opened with
 * open, driven with type and click, and the screen a tap starts is taken with follow once started
 * confirms it. SMS codes are read back from TestBackend.smsCode, so requestCode ties a button tap
 * to the code sent for one phone. Login state is read from AppApplication's instance, and the
 * payment-password helpers chain a code-validation screen into InputPaymentPwdActivity and press
 * the PasswordView keys digit by digit.
 */
package com.tordetix.charger;

import static com.tordetix.charger.ScreenSupport.click;
import static com.tordetix.charger.ScreenSupport.follow;
import static com.tordetix.charger.ScreenSupport.lastToast;
import static com.tordetix.charger.ScreenSupport.open;
import static com.tordetix.charger.ScreenSupport.started;
import static com.tordetix.charger.ScreenSupport.type;
import static com.tordetix.charger.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tordetix.charger.ui.BindWechatActivity;
import com.tordetix.charger.ui.ChangePhoneStep1Activity;
import com.tordetix.charger.ui.CodeValidateActivity;
import com.tordetix.charger.ui.ForgetPwdActivity;
import com.tordetix.charger.ui.InputPaymentPwdActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.MainActivity;
import com.tordetix.charger.ui.RegisterActivity;
import com.tordetix.charger.ui.RegisterStep2Activity;
import com.tordetix.charger.ui.SetPasswordActivity;
import com.tordetix.charger.ui.SettingsActivity;
import com.tordetix.charger.ui.WebchatRegisterActivity;
import com.tordetix.charger.widget.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Login, registration and passwords, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Seeded phone whose login password is 123456, as the password-login test shows.
     */
    private static final String SEED = "13800138000";
    /** Seed user without a payment password. */
    private static final String SECOND = "13900139000";

    @Before
    public void setUp() {
        // The reset runs before every test, so registrations and password changes made in one test
        // do not reach the next.
        TestBackend.start();
        TestBackend.reset();
    }

    @After
    public void tearDown() {
        // Closes every screen opened through ScreenSupport after each test.
        ScreenSupport.closeAll();
    }

    /**
     * The instruction checkbox is ticked on each login screen opened this way, so login attempts
     * run with it checked.
     */
    private LoginActivity openLogin() {
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.instruction)).setChecked(true);
        return login;
    }

    private void passwordLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.account_editor, phone);
        type(login, R.id.psw_editor, password);
        click(login, R.id.login);
    }

    /**
     * Taps the given code button, waits until the backend holds a code for that phone, and returns
     * that code for the verify field.
     */
    private String requestCode(Activity a, int button, String phone) {
        click(a, button);
        waitFor("SMS code for " + phone, () -> TestBackend.smsCode(phone) != null);
        return TestBackend.smsCode(phone);
    }

    @Test
    public void registerNewPhoneThenLandLoggedIn() {
        LoginActivity login = openLogin();
        click(login, R.id.register);
        RegisterActivity step1 = follow(login, RegisterActivity.class);
        type(step1, R.id.phone_editor, "13700137000");
        type(step1, R.id.nickname_editor, "小新");
        type(step1, R.id.password_editor, "abc123");
        click(step1, R.id.next);
        waitFor("step 2", () -> started(step1, RegisterStep2Activity.class));

        RegisterStep2Activity step2 = follow(step1, RegisterStep2Activity.class);
        type(step2, R.id.verify_editor, requestCode(step2, R.id.get_verify_btn, "13700137000"));
        click(step2, R.id.next);
        waitFor("main screen", () -> started(step2, MainActivity.class));

        assertTrue(AppApplication.getInstance().isLogin());
        assertEquals("13700137000", AppApplication.getInstance().getUserInfo().phone);
        assertTrue("step 1 closes on FinishEvent", step1.isFinishing());
    }

    @Test
    public void registerStep1RefusesRegisteredPhoneAndShortPassword() {
        RegisterActivity step1 = open(RegisterActivity.class);
        type(step1, R.id.phone_editor, SEED);
        type(step1, R.id.nickname_editor, "重复");
        type(step1, R.id.password_editor, "abc");
        // A three-char password is refused on the form with an error on password_editor.
        click(step1, R.id.next);
        assertNotNull(((EditText) step1.findViewById(R.id.password_editor)).getError());

        type(step1, R.id.password_editor, "abc123");
        // With a six-char password the registered SEED phone gets a refusal toast and no next
        // screen starts.
        click(step1, R.id.next);
        waitFor("refusal", () -> lastToast() != null);
        assertNull(ScreenSupport.nextStarted(step1));
    }

    @Test
    public void passwordLoginStoresTokenAndUser() {
        LoginActivity login = openLogin();
        passwordLogin(login, SEED, "123456");
        waitFor("login", login::isFinishing);
        assertTrue(AppApplication.getInstance().isLogin());
        assertEquals(SEED, AppApplication.getInstance().getUserInfo().phone);
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.mPhoneLayout)).setChecked(true);
        // Ticking mPhoneLayout switches to the code-login layout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.phone_login_layout).getVisibility());
        type(login, R.id.phone_editor, SEED);
        type(login, R.id.verify_editor, requestCode(login, R.id.get_verify_btn, SEED));
        click(login, R.id.login_by_code);
        waitFor("login", login::isFinishing);
        assertTrue(AppApplication.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = openLogin();
        passwordLogin(login, SEED, "999999");
        // A wrong password keeps the screen open and the app logged out.
        waitFor("message", () -> lastToast() != null);
        assertFalse(login.isFinishing());
        assertFalse(AppApplication.getInstance().isLogin());
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedBeforeAnyCall() {
        LoginActivity login = openLogin();
        passwordLogin(login, "", "123456");
        // An empty phone sets the please_input_phone error on account_editor.
        assertEquals(login.getString(R.string.please_input_phone),
                String.valueOf(((EditText) login.findViewById(R.id.account_editor)).getError()));

        passwordLogin(login, "12345", "123456");
        // A five-digit phone shows the error_mobile toast; the final checks run after
        // ScreenSupport.idle.
        assertEquals(login.getString(R.string.error_mobile), lastToast());
        ScreenSupport.idle();
        assertFalse(login.isFinishing());
        assertFalse(AppApplication.getInstance().isLogin());
    }

    @Test
    public void unknownPhoneOpensRegistration() {
        LoginActivity login = openLogin();
        passwordLogin(login, "13600136000", "123456");
        // An unregistered phone starts RegisterActivity and logs nobody in.
        waitFor("registration", () -> started(login, RegisterActivity.class));
        assertFalse(AppApplication.getInstance().isLogin());
    }

    private LoginActivity wechatSignIn(String openid) throws Exception {
        // The WeChat identity is set up before the login screen opens and its WeChat button is
        // tapped; callers clear it with noWechat in a finally block.
        ScreenSupport.wechat(openid, "微信小易");
        LoginActivity login = openLogin();
        click(login, R.id.webchat_layout);
        return login;
    }

    @Test
    public void wechatSignInBindsAnUnboundIdentityThenLogsItIn() throws Exception {
        try {
            // The first sign-in with an unbound openid opens BindWechatActivity with the WeChat
            // nickname; binding SEED by code logs in and finishes both screens.
            LoginActivity login = wechatSignIn("openid-login");
            waitFor("bind screen", () -> started(login, BindWechatActivity.class));
            BindWechatActivity bind = follow(login, BindWechatActivity.class);
            assertEquals("微信小易", ScreenSupport.text(bind, R.id.webchat_name));
            click(bind, R.id.bind_had_webchat_text);
            WebchatRegisterActivity register = follow(bind, WebchatRegisterActivity.class);
            type(register, R.id.phone_editor, SEED);
            type(register, R.id.verify_editor, requestCode(register, R.id.get_verify_btn, SEED));
            click(register, R.id.webchat_register_text);
            waitFor("bound and logged in", register::isFinishing);
            assertTrue(AppApplication.getInstance().isLogin());
            assertTrue("closed by FinishEvent", bind.isFinishing());

            // After logout the same openid logs in directly, without the bind screen.
            AppApplication.getInstance().logout();
            LoginActivity again = wechatSignIn("openid-login");
            waitFor("bound identity logs in", again::isFinishing);
            assertTrue(AppApplication.getInstance().isLogin());
            assertFalse(started(again, BindWechatActivity.class));
        } finally {
            ScreenSupport.noWechat();
        }
    }

    @Test
    @Config(shadows = RunningServicesShadow.class)
    public void wechatSignInThenChangePhoneSendsTheCodeToTheStoredPhone() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The Me tab is opened before signing in, so the nickname shown later proves the main
        // screen caught up with the login.
        click(main, R.id.tab_me_layout);
        try {
            LoginActivity login = wechatSignIn("wx-openid-13800138000");
            waitFor("signed in", login::isFinishing);
        } finally {
            ScreenSupport.noWechat();
        }
        waitFor("profile", () -> "测试用户".equals(ScreenSupport.text(main, R.id.nickname)));
        ChangePhoneStep1Activity step1 = open(ChangePhoneStep1Activity.class);
        // The change-phone screen shows the stored phone masked as 138****8000, and the code goes
        // to SEED.
        assertEquals("138****8000", ScreenSupport.text(step1, R.id.mPhoneLabel));
        requestCode(step1, R.id.get_verify_code, SEED);
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        LoginActivity login = openLogin();
        click(login, R.id.forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.phone_editor, SEED);
        type(forget, R.id.verify_editor, requestCode(forget, R.id.get_verify_code, SEED));
        click(forget, R.id.next);
        // An accepted code reveals reset_pwd_layout on the same screen.
        waitFor("new password step", () -> forget.findViewById(R.id.reset_pwd_layout).getVisibility() == View.VISIBLE);
        type(forget, R.id.new_pwd, "abc12345");
        type(forget, R.id.confirm_new_pwd, "abc12345");
        click(forget, R.id.reset_pwd);
        // The reset ends by starting LoginActivity, where the new password must log in.
        waitFor("back to login", () -> started(forget, LoginActivity.class));

        LoginActivity again = follow(forget, LoginActivity.class);
        ((CheckBox) again.findViewById(R.id.instruction)).setChecked(true);
        passwordLogin(again, SEED, "abc12345");
        waitFor("login with new password", again::isFinishing);
        assertTrue(AppApplication.getInstance().isLogin());
    }

    @Test
    public void changeLoginPasswordFromSettings() {
        TestBackend.login(SEED);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.change_pwd);
        ForgetPwdActivity change = follow(settings, ForgetPwdActivity.class);
        // Opened from settings, ForgetPwdActivity starts on the reset layout.
        assertEquals(View.VISIBLE, change.findViewById(R.id.reset_pwd_layout).getVisibility());
        // The two fields differ; afterwards 123456 is refused and xyz789 logs in, so the confirm
        // field's value is the one saved.
        type(change, R.id.new_pwd, "123456");
        type(change, R.id.confirm_new_pwd, "xyz789");
        click(change, R.id.reset_pwd);
        waitFor("login screen", () -> started(change, LoginActivity.class));

        AppApplication.getInstance().logout();
        LoginActivity login = openLogin();
        passwordLogin(login, SEED, "123456");
        waitFor("old password refused", () -> lastToast() != null);
        assertFalse(AppApplication.getInstance().isLogin());
        passwordLogin(login, SEED, "xyz789");
        waitFor("login with new password", login::isFinishing);
    }

    private static void enterPayPwd(Activity a, String digits) {
        PasswordView pad = a.findViewById(R.id.mPasswordView);
        for (char c : digits.toCharArray()) {
            // Each digit taps the key tagged "key" plus that digit, so 135790 taps key1, key3,
            // key5 and so on; idle runs once after all of them.
            pad.findViewWithTag("key" + c).performClick();
        }
        ScreenSupport.idle();
    }

    private InputPaymentPwdActivity payPwdAfterCode(Activity from, int action) {
        // Validates SECOND with an SMS code, follows to the password pad and checks that its
        // action extra matches the caller's.
        CodeValidateActivity validate = follow(from, CodeValidateActivity.class);
        type(validate, R.id.phone_editor, SECOND);
        type(validate, R.id.verify_editor, requestCode(validate, R.id.get_verify_code, SECOND));
        click(validate, R.id.next);
        waitFor("password pad", () -> started(validate, InputPaymentPwdActivity.class));
        InputPaymentPwdActivity pad = follow(validate, InputPaymentPwdActivity.class);
        ScreenSupport.cover(validate);
        assertEquals(action, pad.getIntent().getIntExtra("extra2_paymentpwd_action", 0));
        return pad;
    }

    private void confirmPayPwd(InputPaymentPwdActivity pad, String pwd) {
        // The same digits are entered twice, after which the complete button must be enabled.
        enterPayPwd(pad, pwd);
        enterPayPwd(pad, pwd);
        assertTrue(pad.findViewById(R.id.mCompleteBtn).isEnabled());
        click(pad, R.id.mCompleteBtn);
        waitFor("saved", pad::isFinishing);
    }

    @Test
    public void setChangeAndRecoverPaymentPassword() {
        TestBackend.login(SECOND);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.mSetPaymentPwd);
        // Action 201 sets the first payment password; settings then labels the entry
        // labelModifyPaymentPwd.
        confirmPayPwd(payPwdAfterCode(settings, 201), "135790");
        assertEquals(settings.getString(R.string.labelModifyPaymentPwd),
                ScreenSupport.text(open(SettingsActivity.class), R.id.mSetPaymentPwd));

        // Action 202 changes the password: a wrong old one shows errorPwdError, the right one
        // switches the title to labelNewPayPwd, then the new one is entered twice.
        android.content.Intent modify = new android.content.Intent(settings, InputPaymentPwdActivity.class)
                .putExtra("extra2_paymentpwd_action", 202);
        InputPaymentPwdActivity change = open(InputPaymentPwdActivity.class, modify);
        enterPayPwd(change, "000000");
        waitFor("wrong old password", () -> change.getString(R.string.errorPwdError).equals(lastToast()));
        enterPayPwd(change, "135790");
        waitFor("old password accepted", () -> ScreenSupport.text(change, R.id.mTitleText)
                .equals(change.getString(R.string.labelNewPayPwd)));
        enterPayPwd(change, "246802");
        enterPayPwd(change, "246802");
        click(change, R.id.mCompleteBtn);
        waitFor("changed", change::isFinishing);

        InputPaymentPwdActivity forgot = open(InputPaymentPwdActivity.class, modify);
        // mForgotPayPwd leads through code validation with action 203, setting 112233 without the
        // old password.
        click(forgot, R.id.mForgotPayPwd);
        confirmPayPwd(payPwdAfterCode(forgot, 203), "112233");

        // Action 200 asks for the password to pay; 112233 finishing the pad shows the recovered
        // password took effect.
        InputPaymentPwdActivity pay = open(InputPaymentPwdActivity.class, new android.content.Intent(settings,
                InputPaymentPwdActivity.class).putExtra("extra2_paymentpwd_action", 200));
        enterPayPwd(pay, "112233");
        waitFor("recovered password pays", pay::isFinishing);
    }

    @Test
    public void loginWithoutLoginPasswordOpensSetPassword() {
        String phone = "13300133000";
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.mPhoneLayout)).setChecked(true);
        type(login, R.id.phone_editor, phone);
        type(login, R.id.verify_editor, requestCode(login, R.id.get_verify_btn, phone));
        click(login, R.id.login_by_code);
        // An unseen phone logging in by code opens SetPasswordActivity, and the password set there
        // then works for password login.
        waitFor("set password screen", () -> started(login, SetPasswordActivity.class));

        SetPasswordActivity set = follow(login, SetPasswordActivity.class);
        type(set, R.id.password_editor, "pass1234");
        click(set, R.id.next);
        waitFor("password set", set::isFinishing);
        AppApplication.getInstance().logout();
        LoginActivity again = openLogin();
        passwordLogin(again, phone, "pass1234");
        waitFor("password login", again::isFinishing);
    }
}
