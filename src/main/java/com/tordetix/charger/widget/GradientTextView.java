/*
 * Colours the text by blending two XML colours channel by channel. The constructor starts at the
 * normal colour. setTextViewAlpha clamps the fraction to 0..1 and blends alpha, red, green and
 * blue separately. The colours default to grey and black when the attributes are absent.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tordetix.charger.R;

/**
 * Tab label of the bottom bar: its colour fades from the normal to the selected colour by alpha
 * (0 = normal colour, 1 = selected colour).
 */
public class GradientTextView extends AppCompatTextView {

    private int mNormalColor;
    private int mSelectedColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        mNormalColor = a.getColor(R.styleable.GradientTextView_gradientNormalColor, Color.GRAY);
        mSelectedColor = a.getColor(R.styleable.GradientTextView_gradientSelectedColor, Color.BLACK);
        a.recycle();
        setTextColor(mNormalColor);
    }

    public void setTextViewAlpha(float alpha) {
        // Example: normal 0xFF888888 and selected 0xFF000000 at f = 0.25. Each colour channel
        // becomes round(136 - 34) = 102, which gives 0xFF666666.
        float f = Math.max(0f, Math.min(1f, alpha));
        int a = mix(Color.alpha(mNormalColor), Color.alpha(mSelectedColor), f);
        int r = mix(Color.red(mNormalColor), Color.red(mSelectedColor), f);
        int g = mix(Color.green(mNormalColor), Color.green(mSelectedColor), f);
        int b = mix(Color.blue(mNormalColor), Color.blue(mSelectedColor), f);
        setTextColor(Color.argb(a, r, g, b));
    }

    /**
     * Rounded linear blend: from 0 to 255 at f = 0.5 gives round(127.5) = 128.
     */
    private static int mix(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
