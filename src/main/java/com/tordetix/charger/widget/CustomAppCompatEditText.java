/*
 * Switches an input field between masked and plain display through its transformation method, with
 * the right compound drawable showing the current state. setShown is the one place the state
 * changes: it stores the flag, swaps the transformation and the icon, and moves the cursor to the
 * end. The constructor starts in the hidden state, and each release in the icon zone flips it.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tordetix.charger.R;

/**
 * Password input with a show/hide button at its right end: tapping it switches between hidden
 * and readable text and keeps the cursor at the end.
 */
public class CustomAppCompatEditText extends AppCompatEditText {

    private Drawable mHiddenDrawable;
    private Drawable mShownDrawable;
    private boolean mShown;

    public CustomAppCompatEditText(Context context) {
        this(context, null);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHiddenDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pwd_hidden);
        mShownDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pwd_shown);
        // setCompoundDrawables needs explicit bounds. onTouchEvent sizes its hit zone from the
        // hidden icon's bounds in both states.
        mHiddenDrawable.setBounds(0, 0, mHiddenDrawable.getIntrinsicWidth(), mHiddenDrawable.getIntrinsicHeight());
        mShownDrawable.setBounds(0, 0, mShownDrawable.getIntrinsicWidth(), mShownDrawable.getIntrinsicHeight());
        setShown(false);
    }

    private void setShown(boolean shown) {
        mShown = shown;
        setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], shown ? mShownDrawable : mHiddenDrawable, d[3]);
        // The cursor is put back at the end after the transformation changes, so typing continues
        // after the last character.
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is caught, so the press still reaches the superclass. The zone covers
        // the icon's width left of the right padding, measured from the left edge. Unlike the
        // clear field, it reacts even when the text is empty.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mHiddenDrawable.getBounds().width()) {
            setShown(!mShown);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
