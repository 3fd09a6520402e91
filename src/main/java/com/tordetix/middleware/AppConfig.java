package com.tordetix.middleware;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app (e.g. the last known "latitude" and "longitude").
 */
public class AppConfig {

    private static final String CONFIG_NAME = "app_config";
    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static AppConfig getAppConfig(Context context) {
        return new AppConfig(context);
    }

    /** null when not set. */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
