/*
 * Wraps Robolectric for the screen tests. open builds and sets up an activity through an
 * ActivityController, records the controller in a weak map and drains the main looper, so cover
 * and closeAll can later drive that activity's lifecycle. follow, nextStarted and started read the
 * intents an activity launched, and follow opens the next screen with its intent. type, click,
 * text and showsText act on views by id or by exact text. wechat and noWechat set and clear system
 * properties and register a package for the WeChat SDK.
 */
package com.tordetix.charger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Small helpers shared by the main-screen, login and user-centre tests. */
final class ScreenSupport {

    /**
     * Holds static helpers only; it is never instantiated.
     */
    private ScreenSupport() {
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        Ui.waitUntil(what, condition);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so posted UI work lands before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * The map is keyed weakly by activity, so an entry can drop out once nothing else references
     * the activity, even before closeAll runs.
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // recorded.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(c.get(), c);
        idle();
        return c.get();
    }

    /** Destroys the activities a test opened, so their pending requests (bound to the lifecycle) end with it. */
    static void closeAll() {
        // The loop walks a copy, because a weak map can lose entries while it is iterated. Each
        // lifecycle step has its own try, so a step that throws, for example on an activity that
        // is already stopped, does not skip the remaining steps or activities.
        for (ActivityController<?> c : new java.util.ArrayList<>(CONTROLLERS.values())) {
            try {
                c.pause();
            } catch (RuntimeException ignored) {
            }
            try {
                c.stop();
            } catch (RuntimeException ignored) {
            }
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        CONTROLLERS.clear();
    }

    /** The activity goes to the background, as when the next screen covers it (onPause, onStop). */
    static void cover(Activity a) {
        // Only activities opened through open are in the map; any other activity gets null here
        // and throws.
        CONTROLLERS.get(a).pause().stop();
        idle();
    }

    /** Opens the activity the given one started last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without a component are consumed and dropped. The first intent with a component
        // must name cls, otherwise the test fails and the message shows the intent.
        while (next != null && next.getComponent() == null) { // permission requests
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return open(cls, next);
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static boolean started(Activity from, Class<?> cls) {
        // peek leaves the intent queued, unlike nextStarted and follow, so started can be polled
        // and follow can still consume the intent afterwards.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // idle runs the work the click posted before the caller checks anything.
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return Ui.lastToast();
    }

    /** Whether a TextView under root shows exactly this text (list rows, dialogs). */
    static boolean showsText(View root, String text) {
        // Only an exact match of the full text counts. A match counts when the view is shown, or
        // when it is merely VISIBLE itself, which also covers views not attached to a shown
        // window. Only ViewGroups are searched further.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown() || root.getVisibility() == View.VISIBLE;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (showsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** "Installs" WeChat (the SDK checks its package and signing certificate) and sets the stand-in identity. */
    static void wechat(String openid, String name) throws Exception {
        // This reads the SDK's expected signature by reflection and registers a package under the
        // SDK's package name with that signature in the shadow package manager, so the SDK's
        // package and certificate check sees it as installed. The openid and name go into system
        // properties that noWechat clears.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        System.setProperty("stub.wechat.openid", openid);
        System.setProperty("stub.wechat.name", name);
    }

    static void noWechat() {
        System.clearProperty("stub.wechat.openid");
        System.clearProperty("stub.wechat.name");
    }
}
