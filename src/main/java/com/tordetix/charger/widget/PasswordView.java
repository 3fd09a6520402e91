/*
 * Builds its whole UI in code: a centred row of six square cells, then four keypad rows of three
 * buttons each. Every key press goes through onClick. onClick edits the StringBuilder that holds
 * the digits, redraws the cells from it with showCells, and notifies the listener when a digit
 * completes six. getStrPassword reads the digits and reset clears them.
 */
package com.tordetix.charger.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.charger.utils.PasswordViewUtils;
import com.tordetix.charger.utils.ScreenUtils;

/**
 * Six-digit payment password pad: a row of six cells that show a dot per digit typed, above a
 * number keypad (1-9, 0, delete). The sixth digit calls OnPasswordInputFinish.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {

    private static final int LENGTH = 6;
    private static final String DELETE = "\u232b";

    public interface OnPasswordInputFinish {
        void inputFinish();
    }

    private final TextView[] mCells = new TextView[LENGTH];
    private final StringBuilder mPassword = new StringBuilder();
    private OnPasswordInputFinish mListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Cells are 44 dp with 2 dp margins on each side, so the row needs 6 × 48 = 288 dp of
        // width.
        int cellSize = ScreenUtils.dp2px(context, 44);

        LinearLayout cells = new LinearLayout(context);
        cells.setOrientation(HORIZONTAL);
        cells.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // The selected state that showCells sets on each cell marks it as filled.
            cell.setBackgroundDrawable(PasswordViewUtils.getStateListDrawable(context));
            LayoutParams lp = new LayoutParams(cellSize, cellSize);
            lp.setMargins(ScreenUtils.dp2px(context, 2), 0, ScreenUtils.dp2px(context, 2), 0);
            cells.addView(cell, lp);
            mCells[i] = cell;
        }
        addView(cells, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Twelve keys fill a 3×4 grid. The empty string becomes a disabled blank that keeps 0 in
        // the middle column.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key opens a new row, so row is already set when key 0 is added. Only the
            // first row gets the 24 dp gap below the cells.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 52));
                rowLp.topMargin = i == 0 ? ScreenUtils.dp2px(context, 24) : 0;
                addView(row, rowLp);
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            // The tags (key1 … key0, keyDel) are set here, but onClick goes by the button text.
            key.setTag(DELETE.equals(keys[i]) ? "keyDel" : "key" + keys[i]);
            key.setEnabled(keys[i].length() > 0);
            key.setOnClickListener(this);
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // The button label doubles as the digit that gets appended.
        String key = ((Button) v).getText().toString();
        if (DELETE.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < LENGTH) {
            mPassword.append(key);
        } else {
            return;
        }
        showCells();
        // The callback fires only when a digit brings the length to six, never on delete. Deleting
        // a digit and typing it again fires it again.
        if (mPassword.length() == LENGTH && !DELETE.equals(key) && mListener != null) {
            mListener.inputFinish();
        }
    }

    private void showCells() {
        for (int i = 0; i < LENGTH; i++) {
            // A filled cell shows a dot, never the digit itself.
            mCells[i].setText(i < mPassword.length() ? "\u25cf" : "");
            mCells[i].setSelected(i < mPassword.length());
        }
    }

    public String getStrPassword() {
        return mPassword.toString();
    }

    public void reset() {
        // Clearing here redraws the cells but does not notify the listener.
        mPassword.setLength(0);
        showCells();
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        mListener = listener;
    }
}
