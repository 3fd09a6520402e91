/*
 * Swipes by scrolling the whole view sideways. At scroll 0 the content fills the width and the
 * menu children sit just outside it. scrollX between 0 and the menu width, negative for the
 * right-swipe side, sets how much menu shows. onMeasure sums the menu width and onLayout places
 * the menu. The touch methods drag scrollX within that range and snap it fully open or closed on
 * release. Any non-zero scrollX counts as open. The setters return this for chaining, and
 * disabling swipe closes the row at once.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row that swipes sideways to reveal its menu (the delete button). The first child is
 * the content and takes the full width; the other children form the menu, laid out beside it
 * (to the right with left swipe, to the left otherwise). In iOS mode an open row blocks touches
 * on its content until it is closed.
 */
public class SwipeMenuView extends ViewGroup {

    private boolean mIos = true;
    private boolean mLeftSwipe = true;
    private boolean mSwipeEnable = true;
    /**
     * Sum of the visible menu children's widths, recomputed on every measure. It is the scroll
     * limit in either direction.
     */
    private int mMenuWidth;
    /**
     * mDownX is the press position, used for the slop test. mLastX is the previous position, used
     * to scroll step by step.
     */
    private float mDownX, mLastX;
    /**
     * Set once a move passes the touch slop. On release it tells a drag from a tap.
     */
    private boolean mDragging;
    private final int mTouchSlop;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A clickable view returns true from the default onTouchEvent on ACTION_DOWN, so the row
        // keeps receiving moves even when no child takes the touch.
        setClickable(true);
    }

    public SwipeMenuView setIos(boolean ios) {
        mIos = ios;
        return this;
    }

    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        mLeftSwipe = leftSwipe;
        return this;
    }

    public SwipeMenuView setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable) {
            scrollTo(0, 0);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        mMenuWidth = 0;
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            // The content is forced to the exact row width, and its height becomes the row height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Menu children take their natural width and exactly the content's height. Example:
            // buttons 80 and 100 px wide give mMenuWidth 180.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mMenuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int right = width;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (i == 0) {
                child.layout(0, 0, width, child.getMeasuredHeight());
            } else if (mLeftSwipe) {
                // With left swipe the menu children follow each other outward from the right edge.
                // Otherwise they stack leftward from x 0 at negative coordinates, and the first
                // one sits next to the content.
                child.layout(right, 0, right + child.getMeasuredWidth(), child.getMeasuredHeight());
                right += child.getMeasuredWidth();
            } else {
                child.layout(left - child.getMeasuredWidth(), 0, left, child.getMeasuredHeight());
                left -= child.getMeasuredWidth();
            }
        }
    }

    /** True while the menu is (partly) shown. */
    private boolean isMenuOpen() {
        return getScrollX() != 0;
    }

    /**
     * Closing and opening both jump straight to the end position through scrollTo, with no
     * animation.
     */
    private void quickClose() {
        scrollTo(0, 0);
    }

    private void open() {
        // Left swipe opens at +menu width, which brings the right-hand menu into view. The other
        // side opens at the negative value.
        scrollTo(mLeftSwipe ? mMenuWidth : -mMenuWidth, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swipe off, the standard ViewGroup handling applies and the row stays at whatever
        // scroll setSwipeEnable left it, 0.
        if (!mSwipeEnable) return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // In iOS mode a press on the content part of an open row is taken from the
                // children, and the release in onTouchEvent closes the row. Example: width 1000
                // with scrollX 180 and left swipe. x below 820 is content and is intercepted. x
                // from 820 up is on the menu and reaches its buttons.
                if (mIos && isMenuOpen() && (mLeftSwipe
                        ? ev.getX() < getWidth() - Math.abs(getScrollX())
                        : ev.getX() > Math.abs(getScrollX()))) {
                    // iOS style: a tap on the content of an open row only closes it
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the slop takes the gesture from the children, who then
                // get ACTION_CANCEL. Vertical distance is not checked here.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is the finger's movement since the last event, with its sign flipped, because
                // moving the finger left scrolls toward positive x.
                float dx = mLastX - ev.getX();
                mLastX = ev.getX();
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) mDragging = true;
                int x = (int) (getScrollX() + dx);
                if (mLeftSwipe) {
                    // Example: menu 180 at scrollX 150, and the finger moves 50 px left. 150 + 50
                    // = 200, which is clamped to 180.
                    x = Math.max(0, Math.min(mMenuWidth, x));
                } else {
                    x = Math.min(0, Math.max(-mMenuWidth, x));
                }
                scrollTo(x, 0);
                // Stops parents such as a list from intercepting for the rest of the gesture, so
                // vertical scrolling cannot take over mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without a drag on an open row closes it. Otherwise the row opens past half
                // the menu width and closes at or below it. Example: menu 180, so release at 100
                // opens and release at 90 closes.
                if (!mDragging && isMenuOpen()) {
                    quickClose();
                } else if (Math.abs(getScrollX()) > mMenuWidth / 2) {
                    open();
                } else {
                    quickClose();
                }
                mDragging = false;
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
