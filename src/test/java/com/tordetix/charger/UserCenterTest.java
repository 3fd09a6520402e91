/*
 * Drives the user-centre screens against the test backend and checks both what the screens show
 * and what the app stores afterwards in AppApplication, preferences, Glide's cache and started
 * intents. Before each test the backend is started, brought back to its seed data and the seed
 * user is logged in, so every test begins from the same account state; after each test
 * ScreenSupport.closeAll runs. Most steps open a screen, act on views, then poll with waitFor
 * until a backend reply has changed the screen. Follow-up screens are started with follow from the
 * intent the previous screen asked for, so a test walks a flow one activity at a time. The push
 * tests instead send the notification-opened broadcast and read the intent the app then started.
 */
package com.tordetix.charger;

import static com.tordetix.charger.ScreenSupport.click;
import static com.tordetix.charger.ScreenSupport.follow;
import static com.tordetix.charger.ScreenSupport.lastToast;
import static com.tordetix.charger.ScreenSupport.open;
import static com.tordetix.charger.ScreenSupport.root;
import static com.tordetix.charger.ScreenSupport.showsText;
import static com.tordetix.charger.ScreenSupport.started;
import static com.tordetix.charger.ScreenSupport.text;
import static com.tordetix.charger.ScreenSupport.type;
import static com.tordetix.charger.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Switch;

import com.bumptech.glide.Glide;
import com.tordetix.charger.ui.AccountDelActivity;
import com.tordetix.charger.ui.AccountManagerActivity;
import com.tordetix.charger.ui.AvatarSetActivity;
import com.tordetix.charger.ui.BindVinActivity;
import com.tordetix.charger.ui.ChangePhoneStep1Activity;
import com.tordetix.charger.ui.ChangePhoneStep2Activity;
import com.tordetix.charger.ui.ChangePhoneSuccessActivity;
import com.tordetix.charger.ui.CodeValidateActivity;
import com.tordetix.charger.ui.FeedbackActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.MainActivity;
import com.tordetix.charger.ui.MessageListActivity;
import com.tordetix.charger.ui.SettingsActivity;
import com.tordetix.charger.ui.UserInfoActivity;
import com.tordetix.charger.ui.WelcomeActivity;
import com.tordetix.middleware.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** User centre, profile, settings, account, messages, feedback and push. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningServicesShadow.class)
public class UserCenterTest {

    /**
     * The seed phone; TestBackend.login(String) knows its password, and the login-screen steps
     * below type the same "123456".
     */
    private static final String SEED = "13800138000";

    /**
     * The order matters: reset must come before login, so the token is issued against fresh seed
     * data and no account change from an earlier test (new phone, deleted account, unbound WeChat)
     * leaks in.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login(SEED);
    }

    @After
    public void tearDown() {
        ScreenSupport.closeAll();
    }

    /**
     * Opens MainActivity and switches to the "me" tab, where the nickname and the unread badge
     * live.
     */
    private MainActivity openMeTab() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_me_layout);
        return main;
    }

    @Test
    public void userCentreShowsNicknameAndUnreadBadge() {
        MainActivity main = openMeTab();
        String nickname = "测试用户";
        // The seed profile's nickname; it appears only after the user-info reply, hence the wait
        // rather than a direct assert.
        waitFor("nickname", () -> nickname.equals(text(main, R.id.nickname)));
        // The badge turns visible only if the seed data holds unread messages for this user.
        waitFor("unread badge", () -> main.findViewById(R.id.just_new_feature).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changeNicknameAndGenderFromTheHeaderKeepsPhoneAndPaymentPassword() {
        MainActivity me = openMeTab();
        waitFor("profile", () -> "测试用户".equals(text(me, R.id.nickname)));
        click(me, R.id.avatar_layout);
        UserInfoActivity info = follow(me, UserInfoActivity.class);
        // For this user the car-owner block is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.mCarOwnerLayout).getVisibility());
        // A 25-letter name (a to y), to check a long name survives the save and the fetch back.
        String nickname = "abcdefghijklmnopqrstuvwxy";
        type(info, R.id.mNickNameLabel, nickname);
        click(info, R.id.mGenderLayout);
        // Picking the gender opens a dialog; ticking its female button is expected to update the
        // gender label on the screen at once, before any save.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.female_rbtn)).setChecked(true);
        assertEquals(info.getString(R.string.user_info_female), text(info, R.id.mGenderLabel));
        // The right-hand title button saves; the screen finishes only after the backend accepted
        // the change.
        info.onRightClick();
        waitFor("saved", info::isFinishing);
        SettingsActivity settings = open(SettingsActivity.class);
        // The payment-password row still reads "modify", so the profile save did not clear the
        // payment password.
        assertEquals(settings.getString(R.string.labelModifyPaymentPwd), text(settings, R.id.mSetPaymentPwd));
        // Action 203 sends a code to the entered phone; a code arriving for SEED shows the phone
        // number was kept.
        CodeValidateActivity validate = open(CodeValidateActivity.class, new Intent(settings, CodeValidateActivity.class)
                .putExtra("extra2_paymentpwd_action", 203));
        type(validate, R.id.phone_editor, SEED);
        click(validate, R.id.get_verify_code);
        waitFor("code to the own phone", () -> TestBackend.smsCode(SEED) != null);

        MainActivity main = openMeTab();
        waitFor("fetched nickname", () -> nickname.equals(text(main, R.id.nickname)));
        // Female is expected to be stored as gender 0 in the profile fetched back from the
        // backend.
        assertEquals(Integer.valueOf(0), AppApplication.getInstance().getUserInfo().gender);
    }

    @Test
    public void aNicknameAtTheLimitCanBeReplacedWhole() {
        UserInfoActivity info = open(UserInfoActivity.class);
        android.widget.EditText name = info.findViewById(R.id.mNickNameLabel);
        // Starts from a 30-character name, then replaces all of it in one edit with a 26-character
        // one; the field must keep the replacement unchanged.
        name.setText("abcdefghijklmnopqrstuvwxyz1234");
        name.getText().replace(0, name.length(), "充电用户ABCDEFGHIJKLMNOPQRSTUV");
        assertEquals("充电用户ABCDEFGHIJKLMNOPQRSTUV", text(info, R.id.mNickNameLabel));
    }

    @Test
    public void pickAnAvatar() {
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.mAvatarLayout);
        AvatarSetActivity avatars = follow(info, AvatarSetActivity.class);
        ((android.view.ViewGroup) avatars.findViewById(R.id.avatar_grid)).getChildAt(3).performClick();
        waitFor("saved", avatars::isFinishing);
        assertEquals("3", AppApplication.getInstance().getAvatarId());
    }

    @Test
    public void settingsTurnsPushOffAndOnAndClearsTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Glide is a JVM-wide singleton: replace the one an earlier test built on its own app's cache dir
        Glide.tearDown();
        Glide.get(app);
        // 4096 bytes in the photo cache; 4096 / 1024 gives the "4.00KB" the settings screen must
        // show.
        File cached = new File(Glide.getPhotoCacheDir(app), "img.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("4.00KB", text(settings, R.id.cacheSize));

        Switch push = settings.findViewById(R.id.mPushSwitch);
        // Switching push off must write both the app preference and the separate push preferences
        // file.
        push.setChecked(false);
        assertFalse(PreferencesUtils.getBoolean(app, "preferences_push", true));
        assertFalse(app.getSharedPreferences("jpush_stand_in", 0).getBoolean("push_on", true));
        // A fresh settings screen reads the stored state, so its switch must start unchecked.
        SettingsActivity reopened = open(SettingsActivity.class);
        assertFalse(((Switch) reopened.findViewById(R.id.mPushSwitch)).isChecked());
        ((Switch) reopened.findViewById(R.id.mPushSwitch)).setChecked(true);
        assertTrue(PreferencesUtils.getBoolean(app, "preferences_push", false));
        assertTrue(app.getSharedPreferences("jpush_stand_in", 0).getBoolean("push_on", false));

        click(settings, R.id.clear);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The size is recomputed after clearing, so this waits until it reads "0B" and then checks
        // that the file is gone.
        waitFor("cache cleared", () -> "0B".equals(text(settings, R.id.cacheSize)));
        assertFalse(cached.exists());
    }

    @Test
    public void changePhoneNumberThenLogInWithTheNewOne() {
        String newPhone = "13500135000";
        AccountManagerActivity account = open(AccountManagerActivity.class);
        click(account, R.id.mPhoneLabel);
        ChangePhoneStep1Activity step1 = follow(account, ChangePhoneStep1Activity.class);
        // Step 1 sends the code to the current (seed) phone without any phone being typed.
        click(step1, R.id.get_verify_code);
        waitFor("old phone code", () -> TestBackend.smsCode(SEED) != null);
        type(step1, R.id.verify_editor, TestBackend.smsCode(SEED));
        click(step1, R.id.next);
        waitFor("step 2", () -> started(step1, ChangePhoneStep2Activity.class));

        ChangePhoneStep2Activity step2 = follow(step1, ChangePhoneStep2Activity.class);
        type(step2, R.id.mPhoneLabel, newPhone);
        click(step2, R.id.get_verify_code);
        waitFor("new phone code", () -> TestBackend.smsCode(newPhone) != null);
        type(step2, R.id.verify_editor, TestBackend.smsCode(newPhone));
        click(step2, R.id.next);
        waitFor("success screen", () -> started(step2, ChangePhoneSuccessActivity.class));

        ChangePhoneSuccessActivity done = follow(step2, ChangePhoneSuccessActivity.class);
        // Moves the main looper seven seconds ahead so the success screen's delayed work runs; the
        // test then expects a logout and a login screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        waitFor("logged out", () -> !AppApplication.getInstance().isLogin());
        LoginActivity login = follow(done, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.instruction)).setChecked(true);
        type(login, R.id.account_editor, newPhone);
        // The password is unchanged by the phone change; only the account name is new.
        type(login, R.id.psw_editor, "123456");
        click(login, R.id.login);
        waitFor("login with the new phone", login::isFinishing);
    }

    @Test
    public void unbindThenBindWechatInAccountManagement() throws Exception {
        AccountManagerActivity account = open(AccountManagerActivity.class);
        // The seed phone with its middle four digits masked.
        waitFor("account info", () -> "138****8000".equals(text(account, R.id.mPhoneNoLabel)));
        assertEquals(account.getString(R.string.label_bind_), text(account, R.id.mWechatBindStatusLabel));
        click(account, R.id.mWeChatLabel);
        com.tordetix.charger.ui.UnBindWebchatActivity unbind = follow(account, com.tordetix.charger.ui.UnBindWebchatActivity.class);
        waitFor("WeChat profile", () -> !text(unbind, R.id.webchat_name).isEmpty());
        click(unbind, R.id.create_account_text);
        // In this dialog the cancel_text button is the one that goes on with the unbind; the
        // screen finishes once the backend answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
        waitFor("unbound", unbind::isFinishing);

        // Prepares a WeChat identity (openid and nickname) for the bind step; the finally block
        // undoes it so later tests start without it, even when an assertion fails.
        ScreenSupport.wechat("openid-account", "微信小易");
        try {
            AccountManagerActivity again = open(AccountManagerActivity.class);
            waitFor("unbound label", () -> again.getString(R.string.label_unbind).equals(text(again, R.id.mWechatBindStatusLabel)));
            click(again, R.id.mWeChatLabel);
            // Tapping the WeChat row while unbound binds at once, without another screen being
            // started.
            waitFor("bound", () -> again.getString(R.string.label_bind_).equals(text(again, R.id.mWechatBindStatusLabel)));
        } finally {
            ScreenSupport.noWechat();
        }
    }

    @Test
    public void deleteAccountLogsOut() {
        AccountDelActivity del = open(AccountDelActivity.class);
        click(del, R.id.mDelAccountBtn);
        // Without the notice ticked, pressing delete must show no confirmation dialog.
        assertFalse("notice not ticked", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((CheckBox) del.findViewById(R.id.instruction)).setChecked(true);
        click(del, R.id.mDelAccountBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        waitFor("login screen", () -> started(del, LoginActivity.class));
        assertFalse(AppApplication.getInstance().isLogin());

        LoginActivity login = follow(del, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.instruction)).setChecked(true);
        type(login, R.id.account_editor, SEED);
        type(login, R.id.psw_editor, "123456");
        click(login, R.id.login);
        // After the deletion the backend no longer knows the seed phone, so login is expected to
        // lead to registration.
        waitFor("deleted phone is unknown", () -> started(login, com.tordetix.charger.ui.RegisterActivity.class));
    }

    @Test
    public void logoutFromSettings() {
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.logout_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("logged out", () -> !AppApplication.getInstance().isLogin());
    }

    @Test
    public void readMessages() {
        MessageListActivity messages = open(MessageListActivity.class);
        String title = "充电优惠";
        // A seed message's title and its body must both be shown in the list.
        waitFor("message rows", () -> showsText(root(messages), title));
        assertTrue(showsText(root(messages), "新用户充电可领取优惠券，详见我的优惠券。"));
    }

    @Test
    public void sendFeedbackAndRefuseShortOnes() {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The form lives in the first fragment of the feedback screen, so its views are looked up
        // there.
        View page = feedback.getSupportFragmentManager().getFragments().get(0).getView();
        android.widget.EditText content = page.findViewById(R.id.content);
        assertEquals(View.GONE, feedback.findViewById(R.id.lease_btn).getVisibility());
        View send = page.findViewById(R.id.send);
        // Send stays disabled while the content is empty.
        assertFalse(send.isEnabled());
        // Two characters: the send is refused locally with the "at least five" hint and nothing
        // goes to the backend.
        content.setText("太慢");
        send.performClick();
        assertEquals(feedback.getString(R.string.hint_least_five), lastToast());

        content.setText("充电桩扫码后很久才启动");
        send.performClick();
        waitFor("sent", () -> feedback.getString(R.string.tip_feedback_success).equals(lastToast()));
        // After a successful send the content field is emptied.
        assertEquals("", content.getText().toString());
    }

    @Test
    public void openedPushOfNoteType2LeadsToOrderDetails() {
        MainActivity main = openMeTab();
        // The notification-opened broadcast with a JSON extra; noteType 2 carries the order number
        // to open.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(main.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"noteType\":2,\"orderNo\":\"O20260001\"}");
        main.sendBroadcast(push);
        ScreenSupport.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tordetix.charger.ui.OrderDetailsActivity", opened.getComponent().getClassName());
        assertEquals("O20260001", opened.getStringExtra("order_no"));
        // Opening the push also leaves the unread badge shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.just_new_feature).getVisibility());
    }

    /**
     * Builds the same broadcast as above, but with a fixed package name.
     */
    private static Intent push(String extra) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage("com.tordetix.trip")
                .putExtra("cn.jpush.android.EXTRA", extra);
    }

    @Test
    public void openedPushesOfEachNoteTypeAndPlainTextEndWithoutFault() {
        Application app = RuntimeEnvironment.getApplication();
        // Note types 1, 3 and 101 and a non-JSON text each go through the receiver; the test only
        // needs none of them to throw.
        for (String extra : new String[]{"{\"noteType\":1,\"orderNo\":\"R1\"}", "{\"noteType\":3}", "{\"noteType\":101}", "你好"}) {
            app.sendBroadcast(push(extra));
            ScreenSupport.idle();
        }
        // Drops whatever those broadcasts started, so the next read sees only the noteType 4
        // result.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(push("{\"noteType\":4}"));
        ScreenSupport.idle();
        // While the app's process is listed as running, noteType 4 opens the message list
        // directly.
        assertEquals(MessageListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the app's process is not running: the launcher is told to open the message list
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new java.util.ArrayList<>());
        app.sendBroadcast(push("{\"noteType\":4}"));
        ScreenSupport.idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // The message-list class name travels in the launch_activity bundle under "activity".
        assertEquals(MessageListActivity.class.getName(), launcher.getBundleExtra("launch_activity").getString("activity"));
    }

    @Test
    public void bindAVin() {
        BindVinActivity vin = open(BindVinActivity.class);
        String[] labels = vin.getResources().getStringArray(R.array.vin_status);
        waitFor("status", () -> labels[0].equals(text(vin, R.id.mVinStatusLabel)));
        // A 9-character VIN is refused on the screen with a field error, before any request.
        type(vin, R.id.mVinEditor, "LSVAB1234");
        click(vin, R.id.mBindVinBtn);
        assertTrue(((android.widget.EditText) vin.findViewById(R.id.mVinEditor)).getError() != null);

        // A 17-character VIN is sent; labels[1] is the pending-review status.
        type(vin, R.id.mVinEditor, "LSVAB4BR0EN123456");
        click(vin, R.id.mBindVinBtn);
        waitFor("pending review", () -> labels[1].equals(text(vin, R.id.mVinStatusLabel)));

        BindVinActivity again = open(BindVinActivity.class);
        // A new screen fetches the bound VIN and fills the editor with it.
        waitFor("bound VIN fetched", () -> "LSVAB4BR0EN123456".equals(text(again, R.id.mVinEditor)));
    }
}
