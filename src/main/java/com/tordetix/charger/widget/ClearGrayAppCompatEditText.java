/*
 * Keeps a clear icon in the right compound-drawable slot only while the field is enabled and not
 * empty. A touch release over that slot empties the field. The view is its own TextWatcher, so
 * every text change and every setEnabled call recomputes the icon. The left, top and bottom
 * drawables are kept each time.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tordetix.charger.R;

/**
 * Grey single-line input with a clear button at its right end, shown while it holds text and is
 * enabled. Tapping the button empties the field.
 */
public class ClearGrayAppCompatEditText extends AppCompatEditText implements TextWatcher {

    private Drawable mClearDrawable;

    public ClearGrayAppCompatEditText(Context context) {
        this(context, null);
    }

    public ClearGrayAppCompatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearGrayAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clear_gray);
        // setCompoundDrawables draws a drawable with its own bounds, so the bounds are set to the
        // intrinsic size first.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearButton();
    }

    private void updateClearButton() {
        // Guards against a call that comes before the constructor has loaded the drawable.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        boolean show = isEnabled() && getText() != null && getText().length() > 0;
        setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is caught, so ACTION_DOWN still reaches the superclass. The hit zone
        // starts the icon's width left of the right padding, measured from the view's left edge.
        // The [2] check limits it to when the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }
}
