// Stand-in for JCore (cn.jiguang.api.utils.JCollectionAuth), part of a push service that can't
// be had here. Written from the app's callers only: it keeps the user's consent to the push
// SDK's data collection (app preferences, file "jpush_stand_in", key "collection_auth",
// default granted). Without consent JPushInterface answers no registration id.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("collection_auth", auth).apply();
    }
}
