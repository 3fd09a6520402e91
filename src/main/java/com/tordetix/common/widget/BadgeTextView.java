/*
 * Badge text view with a red oval background and white centred text, set up in the constructor.
 * setHighLightMode turns it into a small dot with no text.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Red badge (e.g. unread messages) beside another view.
 */
public class BadgeTextView extends AppCompatTextView {

    public BadgeTextView(Context context) {
        // Chains to the two-argument constructor so badges created in code get the same styling as
        // inflated ones.
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /** Shows the badge as a small red dot without text. */
    public void setHighLightMode() {
        setText("");
        // 8dp converted to pixels for the screen density; for example, a density of 2.0 gives 16
        // px, truncated to int.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = getLayoutParams();
        // Changing existing layout params resizes a view already placed in a layout; without
        // params, setWidth and setHeight fix the text view's own size.
        if (params != null) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        } else {
            setWidth(size);
            setHeight(size);
        }
    }
}
