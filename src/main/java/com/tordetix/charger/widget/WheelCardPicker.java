/*
 * Shows a vertical list of strings centred on the index mSelected, shifted by the drag distance
 * mOffset. Touch events add to mOffset and clamp it so that no drag can move past the first or
 * last item. On release the offset is rounded to whole rows to pick the new index, and then it is
 * reset to zero. onDraw reads only these two fields, so each setter and touch step just updates
 * them and invalidates. The height is measured as the row height times the visible count.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordetix.charger.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings (payment sources, plate numbers): the selected item sits in the middle,
 * drawn larger in the selected colour, with its neighbours above and below. Dragging turns the
 * wheel; on release it settles on the nearest item and tells the OnItemSelectedListener.
 */
public class WheelCardPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelCardPicker picker, int position);
    }

    private final List<String> mData = new ArrayList<>();
    private int mSelected = 0;
    private int mVisibleItemCount = 5;
    private boolean mCurtain;
    private boolean mCurved;
    private int mItemTextSize;
    private int mTextColor = 0xff999999;
    private int mSelectedTextColor = 0xff333333;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurtainPaint = new Paint();
    private OnItemSelectedListener mListener;
    private float mLastY;
    private float mOffset;

    public WheelCardPicker(Context context) {
        this(context, null);
    }

    public WheelCardPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelCardPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemTextSize = ScreenUtils.dp2px(context, 16);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mCurtainPaint.setColor(0x11000000);
    }

    public void initData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Clamps the old selection into the new list, for example 7 becomes 2 for three items; for
        // an empty list, min gives -1 and max lifts it to 0.
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mSelected;
    }

    public void setSelectedItemPosition(int position) {
        // With no data yet, any non-negative position is kept as given, so a selection set before
        // initData survives and is clamped there.
        mSelected = mData.isEmpty() ? Math.max(0, position) : Math.max(0, Math.min(position, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public void setCurtain(boolean curtain) {
        mCurtain = curtain;
        invalidate();
    }

    public void setCurved(boolean curved) {
        mCurved = curved;
        invalidate();
    }

    public void setItemTextSize(int px) {
        mItemTextSize = px;
        requestLayout();
        invalidate();
    }

    /** The colour of the selected item, given as a colour resource id (a plain colour also works). */
    public void setSelectedItemTextColor(int colorRes) {
        // A value that is not a colour resource makes getColor throw NotFoundException, and the
        // value is then used as the colour itself.
        try {
            mSelectedTextColor = getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            mSelectedTextColor = colorRes;
        }
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        // Keeps at least one row, so the measured height never drops to the padding alone.
        mVisibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int itemHeight() {
        // Row height is 2.4 times the text size: 16dp at density 2 is 32px, and 32 times 2.4 gives
        // 76.8, truncated to 76.
        return (int) (mItemTextSize * 2.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows of 76px ask for 380px plus padding, and resolveSize still honours the parent's
        // limits.
        int height = itemHeight() * mVisibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (mCurtain) {
            // The curtain is a band exactly one row tall behind the centre row.
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mCurtainPaint);
        }
        // Draws one row beyond the visible half on each side, so rows sliding in during a drag are
        // already painted; with 5 visible rows, half is 3 and indices sel-3 to sel+3 are tried.
        int half = mVisibleItemCount / 2 + 1;
        for (int i = mSelected - half; i <= mSelected + half; i++) {
            if (i < 0 || i >= mData.size()) continue;
            float y = centerY + (i - mSelected) * itemHeight + mOffset;
            // Distance from the centre, measured in rows.
            float distance = Math.abs(y - centerY) / itemHeight;
            // The selected style holds only while the drag stays under half a row; past that, no
            // row gets it until release.
            boolean selected = i == mSelected && Math.abs(mOffset) < itemHeight / 2f;
            float size = mItemTextSize * (selected ? 1f : 0.9f);
            if (mCurved) {
                // Each row away from the centre shrinks the text by 15 percent, down to half size:
                // a distance of 2 gives 0.7.
                size *= Math.max(0.5f, 1 - distance * 0.15f);
            }
            mPaint.setTextSize(size);
            mPaint.setColor(selected ? mSelectedTextColor : mTextColor);
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically on y.
            float baseline = y - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mData.get(i), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to select, touches are not taken and no drag starts.
        if (mData.isEmpty()) return super.onTouchEvent(event);
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from stealing the vertical drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // keep the wheel within its items
                float max = mSelected * itemHeight;
                // Bounds the offset so that index 0 or the last index can at most reach the
                // centre: with 5 items, selection 1 and 76px rows, max is 76 and min is -228.
                float min = -(mData.size() - 1 - mSelected) * itemHeight;
                mOffset = Math.max(min, Math.min(max, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A negative offset means the rows moved up, so later items come in; for example
                // -100 over 76 rounds 1.32 to one step forward.
                int steps = Math.round(-mOffset / itemHeight);
                int position = Math.max(0, Math.min(mData.size() - 1, mSelected + steps));
                mOffset = 0;
                boolean changed = position != mSelected;
                mSelected = position;
                invalidate();
                // Fires only on a touch-driven change; the setters never call the listener.
                if (changed && mListener != null) {
                    mListener.onItemSelected(this, mSelected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
