/*
 * Builds its rounded background and text colours in code, as a StateListDrawable and a
 * ColorStateList, so it needs no drawable resources.
 */
package com.tordetix.charger.widget.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The chat's send button: a rounded button whose colour tells its state apart (normal, pressed,
 * disabled).
 */
public class StateButton extends AppCompatButton {

    private static final int COLOR_NORMAL = Color.parseColor("#1AAD19");
    private static final int COLOR_PRESSED = Color.parseColor("#129611");
    private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp corner in pixels: at density 3 this is 12.
        float radius = 4 * getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so disabled is checked before
        // pressed, and the empty catch-all set must come last.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(COLOR_DISABLED, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(COLOR_PRESSED, radius));
        background.addState(new int[]{}, shape(COLOR_NORMAL, radius));
        setBackgroundDrawable(background);
        // Text uses the first colour while disabled and white otherwise.
        setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{Color.parseColor("#EEEEEE"), Color.WHITE}));
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
