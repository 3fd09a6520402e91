/*
 * Draws a filled circle, a ring arc and a centred label, and shrinks the arc with a 3-second
 * CountDownTimer. start() cancels any running timer, resets progress to full, calls onStartCount,
 * then ticks every 50 ms and redraws. onFinish sets progress to zero and calls onFinishCount.
 * stop() and detaching from the window cancel the timer without calling the listener. progress,
 * from 1 down to 0, is the only state the timer and onDraw share.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * "Skip" button of the splash advert: a ring that empties over the countdown (3 s), then tells
 * the listener the count is over.
 */
public class CountDownView extends View {

    private static final long DURATION = 3000;
    private static final String TEXT = "跳过";

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Fraction of the ring drawn: 1 is a full ring, 0 none.
     */
    private float progress = 1f;
    private CountDownTimer timer;
    private CountDownTimerListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        circlePaint.setColor(Color.parseColor("#80000000"));
        ringPaint.setColor(Color.parseColor("#FF5A5A"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /** (Re)starts the countdown from the full time. */
    public void start() {
        // Cancelling first keeps an earlier timer from finishing and calling onFinishCount during
        // the new run.
        stop();
        progress = 1f;
        if (listener != null) {
            listener.onStartCount();
        }
        timer = new CountDownTimer(DURATION, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 1500 ms left gives 0.5, a 180 degree arc.
                progress = millisUntilFinished / (float) DURATION;
                invalidate();
            }

            @Override
            public void onFinish() {
                progress = 0f;
                invalidate();
                // Cleared so a later stop() has nothing to cancel.
                timer = null;
                if (listener != null) {
                    listener.onFinishCount();
                }
            }
        };
        timer.start();
    }

    /** Stops the countdown without telling the listener. */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float inset = ringPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - inset, circlePaint);
        // A centred square with side min(width, height), inset by the stroke width. A 100x80 view
        // with a 4 px stroke gives size 80 and the rect (14, 4, 86, 76), whose radius of 36
        // matches the circle's.
        ringRect.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise by 360 times progress.
        canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down until the glyphs sit centred vertically.
        canvas.drawText(TEXT, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }
}
