// Stand-in for the AlertView library (com.bigkoo.alertview), which no registry serves here.
// Written from the app's callers only: an action sheet on an android.app.Dialog at the bottom of
// the screen, with a title, an optional message, the items and a cancel button.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertView {
    public enum Style {
        ActionSheet
    }

    /** Position reported for the cancel button. */
    private static final int CANCEL_POSITION = -1;

    private final Dialog dialog;
    private final OnItemClickListener onItemClickListener;

    /**
     * destructive items are shown first, in red, then the other items. Positions reported to the
     * listener follow that order; the cancel button reports -1. A tap outside the sheet or Back
     * dismisses without reporting.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            root.addView(text(context, title, 15, Color.GRAY));
        }
        if (!TextUtils.isEmpty(msg)) {
            root.addView(text(context, msg, 14, Color.GRAY));
        }
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            Collections.addAll(items, destructive);
        }
        int destructiveCount = items.size();
        if (others != null) {
            Collections.addAll(items, others);
        }
        for (int i = 0; i < items.size(); i++) {
            TextView item = text(context, items.get(i), 17, i < destructiveCount ? Color.RED : 0xFF007AFF);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
            root.addView(divider(context));
            root.addView(item);
        }
        if (!TextUtils.isEmpty(cancel)) {
            View gap = new View(context);
            gap.setBackgroundColor(0xFFEEEEEE);
            root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 8)));
            TextView cancelView = text(context, cancel, 17, 0xFF007AFF);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(CANCEL_POSITION);
                }
            });
            root.addView(cancelView);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void choose(int position) {
        dialog.dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    public void show() {
        dialog.show();
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private static TextView text(Context context, String s, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(context, 48));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }
}
