/*
 * Robolectric tests that drive WelcomeActivity through its launch paths. On a first start a
 * privacy dialog appears: its exit button finishes the screen without storing consent, and its
 * enter button stores the SP_PRIVACY flag and moves on to GuideActivity. Once consent is stored
 * and "first_open" is false, no dialog is created and MainActivity starts about three seconds
 * later, but only while the screen stays in front. The dialog text carries two links that open
 * LocalWebActivity with a URL extra. The last two tests check that the package resolves
 * WXEntryActivity and which WeChat response codes close it.
 */
package com.tordetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tordetix.charger.ui.GuideActivity;
import com.tordetix.charger.ui.MainActivity;
import com.tordetix.charger.ui.WelcomeActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.trip.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher: privacy consent, then the guide on a first run, else the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    /**
     * setup() runs create, start and resume. idle() then runs the main-looper tasks that are
     * already due, so a dialog posted during start-up is showing on return. The clock is not
     * advanced, so the delayed jump to the next screen does not fire here.
     */
    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing key reads as false, so a fresh install counts as no consent.
     */
    private boolean consent() {
        return PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), WelcomeActivity.SP_PRIVACY, false);
    }

    @Test
    public void firstStartShowsPrivacyAndExitStoresNoConsent() {
        WelcomeActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(consent());
        // getNextStartedActivity gives null when nothing was started, so leaving through exit must
        // open neither the guide nor the main screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enterStoresConsentAndOpensGuide() {
        WelcomeActivity activity = start();
        // "first_open" is never written in this test, and the expected target is the guide, so an
        // unset flag must be treated as a first run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertTrue(consent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheWaitOpensNothingUntilTheUserComesBack() {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), WelcomeActivity.SP_PRIVACY, true);
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "first_open", false);
        org.robolectric.android.controller.ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is paused and stopped before any looper time passes, so the three-second wait
        // is still pending when the user leaves.
        welcome.pause().stop();
        // Four seconds is longer than the normal delay, so a null here shows the jump does not
        // fire while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        welcome.restart().resume();
        // After coming back, 3.1 s is enough for MainActivity to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartSkipsDialogAndGoesOnAfterThreeSeconds() {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), WelcomeActivity.SP_PRIVACY, true);
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "first_open", false);
        WelcomeActivity activity = start();
        // A null latest dialog means no dialog was created at all during this start.
        assertNull(ShadowDialog.getLatestDialog());
        // 2900 ms and then another 200 ms bracket the delay: nothing has started at 2.9 s, and
        // MainActivity has started by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyLinksOpenProtocolAndPrivacyPages() {
        WelcomeActivity activity = start();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The test expects exactly two clickable spans. The first must open URL_PROTOCOL and the
        // second URL_PRI.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {Constants.URL_PROTOCOL, Constants.URL_PRI};
        for (int i = 0; i < 2; i++) {
            // The span is clicked with the TextView as its widget, as a real tap would pass it.
            links[i].onClick(tips);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent its own click started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
    }

    @Test
    public void appPackageIsTripWhereWeChatFindsItsEntry() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.tordetix.trip", app.getPackageName());
        Intent wx = new Intent().setClassName("com.tordetix.trip", "com.tordetix.trip.wxapi.WXEntryActivity");
        // The WeChat SDK returns to <package>.wxapi.WXEntryActivity. The explicit component must
        // therefore resolve under the app's own package, which requires the manifest to declare
        // the activity there.
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(wx, 0).activityInfo.name);
    }

    @Test
    public void weChatEntryClosesOnlyWhenDeniedOrCancelled() {
        // Each pair is {errCode, 1 if the screen should finish}. In the WeChat SDK, 0 is ERR_OK,
        // -2 is ERR_USER_CANCEL and -4 is ERR_AUTH_DENIED. A successful response must leave the
        // screen open.
        int[][] cases = {{0, 0}, {-2, 1}, {-4, 1}};
        for (int[] c : cases) {
            // A fresh activity is built for every case, because one that is already finishing
            // cannot show whether the next response would close it.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = c[0];
            entry.onResp(resp);
            assertEquals(c[1] == 1, entry.isFinishing());
        }
    }
}
