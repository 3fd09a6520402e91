/*
 * Builds an indefinite Snackbar and dresses it with an inflated layout that holds a title and a
 * message. The caller must call show() and later dismiss it. Both texts are set by one-shot global
 * layout listeners that run after the first layout pass and then remove themselves.
 */
package com.tordetix.charger.utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tordetix.charger.R;

public class TopSnackbarFactory {

    public static Snackbar create(AppCompatActivity activity, String title, String message) {

        // LENGTH_INDEFINITE keeps the bar up until code dismisses it; the content view only serves
        // as the starting point for finding a parent.
        Snackbar snackbar = Snackbar.make((ViewGroup) activity.findViewById(android.R.id.content),
                "Replace with your own action", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // A transparent background and zero padding let the inflated layout supply the whole
        // visible look.
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT);
        snackbarLayout.setPadding(0, 0, 0, 0);

        // Inflating with a root attaches the layout and returns that root, so customView is
        // snackbarLayout itself. The lookups and params below therefore act on the snackbar view.
        final View customView = LayoutInflater.from(activity).inflate(R.layout.customer_snackbar_top, snackbarLayout);
        final AppCompatTextView tv = (AppCompatTextView) customView.findViewById(R.id.tv_snack_title);
        // When the root-view's width is available. setText.
        tv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tv.setText(title);
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });

        final AppCompatTextView tvMessage = (AppCompatTextView) customView.findViewById(R.id.tv_snack_message);
        // When the root-view's width is available. setText.
        tvMessage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tvMessage.setText(message);
                        tvMessage.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });

        // The params object is changed in place, so no setLayoutParams call is needed; the new
        // width and gravity apply at the next layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        return snackbar;
    }
}
