package com.tordetix.charger.utils.chat;

import android.content.Context;

import com.tordetix.middleware.util.DisplayUtil;

/**
 * Small helpers shared by the chat and map screens.
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
