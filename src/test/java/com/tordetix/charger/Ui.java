package com.tordetix.charger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Small helpers of the flow tests: wait for replies, start screens, find texts. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper (network replies arrive there) until the condition holds, up to 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for: " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies arrive for the given time (for checks that something does NOT happen). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Starts the activity the given one asked for last, asserting its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, nextIntent(from, cls));
    }

    public static Intent nextIntent(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    /** Text of the latest toast, custom-layout toasts included. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(R.id.toast_message);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown TextView under root whose text contains the given part, or null. */
    public static TextView findText(View root, String part) {
        if (root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String part) {
        return findText(activity.getWindow().getDecorView(), part);
    }

    /** The first RecyclerView child (row) that shows the given text, or null. */
    public static View row(RecyclerView list, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), part) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A public charge of the given minutes on the free DC pile 10010001, started and stopped
     * through the app's API (the stand-in's clock moves on in between); returns the order number.
     */
    public static String stoppedOrder(String token, int minutes) {
        String orderNo = com.tordetix.charger.api.APIWrapper.getAPIService()
                .startCharge(token, 1001, "", "10010001", 1, 0, null, 1, 1, null).blockingFirst().data.orderNo;
        TestBackend.advance(minutes * 60 * 1000L);
        com.tordetix.charger.api.APIWrapper.getAPIService().stopCharge(token, "10010001", orderNo, 0).blockingFirst();
        return orderNo;
    }

    /** The list row (RecyclerView child) that holds the view. */
    public static View itemOf(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
