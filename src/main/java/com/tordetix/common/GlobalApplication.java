package com.tordetix.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base application of the app modules. Holds the instance and the tokens the shared library
 * reads (signing in ApiUtil, plugin fragments in ClassUtil, push links in JPushReceiver).
 */
public class GlobalApplication extends Application {

    private static final String PREFS_NAME = "global_user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_RENT_TOKEN = "rent_token";

    private static GlobalApplication instance;

    public GlobalApplication() {
        instance = this;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Token of the logged-in user, or null for a guest. */
    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /** Stores (or, with null, clears) the token of the logged-in user. */
    protected void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /** Token of the rent (lease) module user, used as user id when signing requests. */
    public String getRentToken() {
        return prefs().getString(KEY_RENT_TOKEN, null);
    }

    protected void setRentToken(String rentToken) {
        prefs().edit().putString(KEY_RENT_TOKEN, rentToken).apply();
    }

    /** Loader of the lease plugin's fragments: this app loads no plugin. */
    public ClassLoader getRentClassLoader() {
        return null;
    }
}
