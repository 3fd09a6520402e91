package com.tordetix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * Search field of the wish map: a one-line ClearEditText whose keyboard shows a search key.
 */
public class SearchWishEditText extends ClearEditText {

    public SearchWishEditText(Context context) {
        this(context, null);
    }

    public SearchWishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
