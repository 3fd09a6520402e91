package com.tordetix.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tordetix.common.interf.PopupWindowListener;

/**
 * Shows one popup at a time over a parent view; the listener hears when it closes.
 */
public class PopupWindowHelper {

    private PopupWindow popupWindow;
    private PopupWindowListener popupWindowListener;

    /** The popup needs no context of its own: it takes the one of its views. */
    public PopupWindowHelper(Context context) {
    }

    public void setPopupWindowListener(PopupWindowListener listener) {
        this.popupWindowListener = listener;
    }

    /**
     * Shows contentView at gravity (x, y offsets) in the window of parent, replacing a popup that
     * is still open without reporting it as closed. A focusable popup also closes on a touch
     * outside it.
     */
    public void showPopupWindow(View contentView, View parent, int x, int y, int gravity, boolean focusable) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(focusable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindowListener != null) {
                    popupWindowListener.close();
                }
            }
        });
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
