package com.tordetix.charger.utils.chat;

import android.content.Context;

/**
 * Small helpers shared by the chat and map screens.
 */
public class Utils {

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
