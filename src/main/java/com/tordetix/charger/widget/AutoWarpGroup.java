/*
 * Lays out children in rows that wrap. onMeasure and onLayout run the same line-breaking rule and
 * must stay in step: a child joins the current line unless that line already holds a child and the
 * spacing plus the child's width would pass the inner width. The same 8 dp spacing separates
 * children within a line and separates lines. GONE children take no space.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.charger.utils.ScreenUtils;

/**
 * A flow layout: children are laid out left to right and wrap to a new line when the
 * next child does not fit in the remaining width (used for the comment tags).
 */
public class AutoWarpGroup extends ViewGroup {

    private int mSpacing;

    public AutoWarpGroup(Context context) {
        this(context, null);
    }

    public AutoWarpGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWarpGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = ScreenUtils.dp2px(context, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child ends up on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // lineWidth > 0 keeps the first child of a line from wrapping, so a child wider than
            // the line still gets a line of its own. Example: maxWidth 300 and spacing 24 with
            // three 120-wide children. The second gives 120+24+120 = 264 and stays. The third
            // would give 408 and wraps.
            if (lineWidth > 0 && lineWidth + mSpacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                // Each finished line adds its tallest child plus one spacing. The last line, added
                // after the loop, gets no trailing spacing.
                height += lineHeight + mSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        // resolveSize keeps the wanted size within an AT_MOST limit and takes the given size for
        // EXACTLY.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same test as in onMeasure, because x already holds the previous child's
            // trailing spacing. x + w > maxRight works out to lineWidth + spacing + w > inner
            // width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
