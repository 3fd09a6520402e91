/*
 * Draws a progress ring inside the padded bounds: a full grey circle, and over it an arc from
 * mStartAngle sweeping mPercent × 3.6 degrees with a vertical colour gradient. onSizeChanged
 * rebuilds the oval and gradient, so both follow the current size. setPercent and setStartAngle
 * only store a value and redraw. The indeterminate animation turns the start angle through its
 * property setter, and detaching from the window stops it.
 */
package com.tordetix.charger.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that shows a percentage: a grey background circle and a foreground arc with a colour
 * gradient. animateIndeterminate() keeps the arc turning while the real value is unknown.
 */
public class ColorfulRingProgressView extends View {

    private float mPercent = 0;
    /**
     * drawArc measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
     */
    private float mStartAngle = -90;
    private float mStrokeWidth;
    private int mBgColor = 0xffe1e1e1;
    private int mFgColorStart = 0xff3ec88a;
    private int mFgColorEnd = 0xff1fa5e3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private LinearGradient mShader;
    private ObjectAnimator mAnimator;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 8 dp converted to pixels. It is set before the first size change, which
        // insets the oval by half of it.
        mStrokeWidth = 8 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A stroke is centred on its path, so insetting by half the width keeps the whole ring
        // inside the padding.
        float half = mStrokeWidth / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                w - getPaddingRight() - half, h - getPaddingBottom() - half);
        // The gradient runs from the top to the bottom of the oval, so the arc's colour depends on
        // height, not on angle.
        mShader = new LinearGradient(mOval.left, mOval.top, mOval.left, mOval.bottom,
                mFgColorStart, mFgColorEnd, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(mStrokeWidth);
        // The shared paint is reset every frame: no shader for the grey circle, then the gradient
        // shader for the arc.
        mPaint.setShader(null);
        mPaint.setColor(mBgColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        // With a shader set, the paint colour contributes only its alpha, and opaque white leaves
        // the gradient fully opaque.
        mPaint.setColor(Color.WHITE);
        mPaint.setShader(mShader);
        // Example: mPercent 25 sweeps 90 degrees, from 12 to 3 o'clock at the default start angle.
        canvas.drawArc(mOval, mStartAngle, mPercent * 3.6f, false, mPaint);
    }

    /** Percentage 0..100 of the ring that is filled. */
    public void setPercent(float percent) {
        // Values outside 0..100 are clamped, so 150 draws a full ring and -5 draws no arc.
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /** Used by the animator of animateIndeterminate(). */
    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    /** Turns the arc round and round (the charge level is not known yet). */
    public void animateIndeterminate() {
        // Cancelling the previous animator keeps two animators from fighting over the angle.
        if (mAnimator != null) mAnimator.cancel();
        // ObjectAnimator finds setStartAngle by reflection from the name "startAngle", so renaming
        // the setter breaks the animation. Each 1500 ms pass turns one full circle from the
        // current angle. Because +360 looks the same as the start, the restart shows no jump.
        mAnimator = ObjectAnimator.ofFloat(this, "startAngle", mStartAngle, mStartAngle + 360);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator is cancelled and dropped when the view is detached. Nothing
        // restarts it on reattach; the caller must call animateIndeterminate again.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
