/*
 * Turns taps on an emoji grid into edits of a single EditText. getInstance lazily creates one
 * process-wide instance and does not use its Context argument. attachToEditText sets the target.
 * Every listener from getOnItemClickListener reads that field at tap time, so attaching another
 * EditText redirects listeners already handed out. Taps do nothing until an EditText is attached.
 */
package com.tordetix.charger.utils.chat;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Routes taps on the emoji grid into the chat's EditText: an emoji is inserted at the cursor, the
 * grid's delete key removes the character before it.
 */
public class GlobalOnItemClickManagerUtils {

    /**
     * Text of the grid's delete key.
     */
    public static final String DELETE_KEY = "\u232B";

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;

    private GlobalOnItemClickManagerUtils() {
    }

    public static synchronized GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText == null) {
                    return;
                }
                // The adapter's items must be Strings. The delete key is recognised only by its
                // text.
                String item = (String) parent.getAdapter().getItem(position);
                if (DELETE_KEY.equals(item)) {
                    // A down and up pair of KEYCODE_DEL goes through the field's normal key
                    // handling, which removes the selection or the character before the cursor.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else {
                    // Selection ends are -1 when the field has no selection, so they are clamped
                    // at 0. min and max order a backwards selection, so the emoji replaces any
                    // selected text.
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    int end = Math.max(mEditText.getSelectionEnd(), 0);
                    mEditText.getText().replace(Math.min(start, end), Math.max(start, end), item);
                }
            }
        };
    }
}
