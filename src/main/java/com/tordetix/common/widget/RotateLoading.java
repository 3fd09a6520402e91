/*
 * A loading spinner that draws two 120 degree arcs, 180 degrees apart, with round caps, and turns
 * them 10 degrees per frame while started. Each onDraw advances both angles and requests the next
 * frame, so the animation lasts only as long as frames keep drawing. stop() clears the flag, and
 * the next draw returns early, ending the loop.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Loading spinner: two arcs turning around the centre while started.
 */
public class RotateLoading extends View {

    private static final int ARC_COLOR = Color.parseColor("#3F9BFF");
    private static final int SPEED_DEGREES = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float topDegree = 10;
    private float bottomDegree = 190;
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ARC_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the stroke stays inside the view on all sides.
        arcRect.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        canvas.drawArc(arcRect, topDegree, 120, false, paint);
        canvas.drawArc(arcRect, bottomDegree, 120, false, paint);
        // The modulo keeps both angles within 0 to 359, and they stay 180 apart (10 and 190 at the
        // start).
        topDegree = (topDegree + SPEED_DEGREES) % 360;
        bottomDegree = (bottomDegree + SPEED_DEGREES) % 360;
        // Schedules the next frame on the display's timing. Once stop() clears the flag, this line
        // is no longer reached.
        postInvalidateOnAnimation();
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }
}
