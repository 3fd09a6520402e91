// Stand-in for JPush (cn.jpush.android.ups.JPushUPSManager), a push service that can't be had
// here. Written from the app's callers only: it keeps the push on/off state it is given (in the
// app's preferences, file "jpush_stand_in", key "push_on", default on) and reports success.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    static final String PREFS = "jpush_stand_in";
    static final String KEY_PUSH_ON = "push_on";

    /** Told the result of a turn on/off; the app passes null. */
    public interface Callback {
        void onResult(boolean pushOn);
    }

    private JPushUPSManager() {
    }

    public static void turnOnPush(Context context, Callback callback) {
        setPush(context, true, callback);
    }

    public static void turnOffPush(Context context, Callback callback) {
        setPush(context, false, callback);
    }

    private static void setPush(Context context, boolean on, Callback callback) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PUSH_ON, on).apply();
        if (callback != null) {
            callback.onResult(on);
        }
    }
}
