/*
 * Cross-fades two drawables read from XML attributes, inside a square centred in the view.
 * setIconAlpha stores a fraction clamped to 0..1 and redraws. onDraw gives the selected icon that
 * share of full opacity and the normal icon the rest, and draws the selected one on top. An icon
 * absent from the attributes is skipped.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tordetix.charger.R;

/**
 * Tab icon of the bottom bar: draws its normal and its selected icon on top of each other and
 * fades between them by alpha (0 = normal look, 1 = selected look).
 */
public class GradientIconView extends View {

    private Drawable mNormalIcon;
    private Drawable mSelectedIcon;
    private float mAlpha;

    public GradientIconView(Context context) {
        this(context, null);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientIconView);
        mNormalIcon = a.getDrawable(R.styleable.GradientIconView_gradientNormalIcon);
        mSelectedIcon = a.getDrawable(R.styleable.GradientIconView_gradientSelectedIcon);
        a.recycle();
    }

    public void setIconAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square's side is the smaller inner dimension. Centring uses the full width and
        // height, so unequal paddings on opposite sides do not move the icon off centre.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        // ceil makes any non-zero fraction visible. Example: 0.5 gives 128 to the selected icon
        // and 127 to the normal one; the two always add up to 255.
        int alpha = (int) Math.ceil(255 * mAlpha);
        if (mNormalIcon != null) {
            mNormalIcon.setBounds(left, top, left + size, top + size);
            mNormalIcon.setAlpha(255 - alpha);
            mNormalIcon.draw(canvas);
        }
        if (mSelectedIcon != null) {
            mSelectedIcon.setBounds(left, top, left + size, top + size);
            mSelectedIcon.setAlpha(alpha);
            mSelectedIcon.draw(canvas);
        }
    }
}
