// Stand-in for JPush/JCore (cn.jpush.android.api.JPushInterface), a push service that can't be
// had here. Written from the app's callers only. Nothing is sent or received: init() registers
// the device locally and getRegistrationID() answers that registration id.
//
// Setting (Java system property):
//   stub.jpush.regid   the registration id to answer; when unset, a random 19-character id is
//                      made at the first init/getRegistrationID and kept in the app's preferences.
// While JCollectionAuth.setAuth(context, false) is in force, no id is made and "" is answered.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

public class JPushInterface {
    static final String PREFS = "jpush_stand_in";
    static final String KEY_REG_ID = "registration_id";
    static final String KEY_AUTH = "collection_auth";
    private static final String SETTING_REG_ID = "stub.jpush.regid";

    private JPushInterface() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this device (see the file comment). */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean(KEY_AUTH, true)) {
            return "";
        }
        String configured = System.getProperty(SETTING_REG_ID);
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        String id = prefs.getString(KEY_REG_ID, null);
        if (TextUtils.isEmpty(id)) {
            StringBuilder sb = new StringBuilder();
            SecureRandom random = new SecureRandom();
            String digits = "0123456789abcdef";
            for (int i = 0; i < 19; i++) {
                sb.append(digits.charAt(random.nextInt(digits.length())));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_REG_ID, id).apply();
        }
        return id;
    }
}
