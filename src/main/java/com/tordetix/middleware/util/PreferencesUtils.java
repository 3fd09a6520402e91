package com.tordetix.middleware.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.google.gson.Gson;

/**
 * The app's settings in one SharedPreferences file; objects are kept as JSON.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "charger_preferences";
    private static final Gson GSON = new Gson();

    private PreferencesUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    /** null when the key is not set. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    /** false when the key is not set. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * Stores several values at once; each value is stored by its type (String, Boolean, Integer,
     * Long, Float), anything else as JSON.
     */
    @SafeVarargs
    public static boolean put(Context context, Pair<String, Object>... pairs) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Pair<String, Object> pair : pairs) {
            putValue(editor, pair.first, pair.second);
        }
        return editor.commit();
    }

    /** Stores an object as JSON (null removes the key). */
    public static boolean put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object));
        }
        return editor.commit();
    }

    /** The object stored as JSON under key, or null when the key is not set. */
    public static <T> T get(Context context, String key, Class<T> clazz) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
    }
}
