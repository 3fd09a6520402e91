/*
 * A lazily created single instance writes error and debug lines to logcat under one fixed tag.
 * gLog is synchronized, so concurrent first calls still create only one instance.
 */
package com.tordetix.common.util;

import android.util.Log;

/**
 * Debug log of the app, under one tag.
 */
public class Logger {

    private static final String TAG = "charger";
    private static Logger sLogger;

    private Logger() {
    }

    public static synchronized Logger gLog() {
        if (sLogger == null) {
            sLogger = new Logger();
        }
        return sLogger;
    }

    public void e(Object msg) {
        // A Throwable is also passed as the third argument so that its stack trace is logged.
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
