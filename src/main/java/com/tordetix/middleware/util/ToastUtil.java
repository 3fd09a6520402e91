/*
 * Static toast helpers whose overloads all end in showToast. Resource ids are resolved to strings
 * first, and string overloads with a duration are passed through String.format with their
 * arguments. showToast cancels the toast kept from the previous call. An Activity context gets a
 * custom-layout toast placed from the top of the screen, and any other context gets a standard
 * toast.
 */
package com.tordetix.middleware.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetix.middleware.R;

public class ToastUtil {

    private static Toast toast;

    /**
     * Throwing here blocks instances even when the constructor is called through reflection.
     */
    private ToastUtil() {
        throw new AssertionError();
    }

    public static void show(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Here message is a string resource id, and args fill its format specifiers.
     */
    public static void show(Context context, int message, Object... args) {
        show(context, message, Toast.LENGTH_SHORT, args);
    }

    public static void show(Context context, int message, int duration, Object... args) {
        show(context, context.getResources().getString(message), duration, args);
    }

    /**
     * The text is always formatted, even with no args, so a literal percent sign must be written
     * as %%.
     */
    public static void show(Context context, String message, int duration, Object... args) {
        showToast(context, String.format(message, args), duration);
    }

    private static void showToast(Context context, CharSequence message, int duration) {
        if (context == null) {
            return;
        }
        // Only the custom toast is kept in the field; standard toasts from the other branch are
        // never stored, so later calls cannot cancel them.
        if (toast != null) {
            toast.cancel();
        }
        // Activity 上下文使用自定义布局的Toast
        if (context instanceof Activity) {
            int screenH = DisplayUtil.getScreenHeight(context);

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_custom_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.toast_message);
            text.setText(message);
            toast = new Toast(context.getApplicationContext());
            toast.setDuration(duration);
            // With TOP gravity, the y offset of half the screen height puts the toast's top edge
            // at mid-screen; for a 1920 px screen it starts 960 px down.
            toast.setGravity(Gravity.TOP, 0, screenH / 2);
            toast.setView(layout);
            toast.show();
        } else {
            Toast.makeText(context, message, duration).show();
        }
    }
}
