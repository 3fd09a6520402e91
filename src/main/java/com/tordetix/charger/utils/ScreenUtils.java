/*
 * Reads default-display pixel sizes and converts dp values to pixels using the resources' display
 * metrics.
 */
package com.tordetix.charger.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 获取屏幕宽度px
     *
     * @param c
     * @return
     */
    public static int getWidth(Context c) {
        // The -1 is always overwritten. getMetrics can leave out system decorations such as the
        // navigation bar, so the value may be smaller than the physical panel.
        int result = -1;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        result = outMetrics.widthPixels;
        return result;
    }

    /**
     * 获取屏幕高度px
     *
     * @param c
     * @return
     */
    public static int getHeight(Context c) {
        int result = -1;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        result = outMetrics.heightPixels;
        return result;
    }

    /**
     * 根据dip值转为px
     *
     * @param dip
     * @return
     */
    public static int dp2px(Context context, int dip) {
        // The dp value is multiplied by the display density and the int cast truncates: 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
