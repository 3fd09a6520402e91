/*
 * A popup window holding one TextView that ignores touches. Callers set its text and colour, then
 * show(anchor) places it centred just above the anchor. A rise-and-fade animation then plays on
 * the text, and the popup is dismissed when it ends. The text is measured on each show, so the
 * offsets follow the current text size.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Floating "+1"/"-1" over a view that rises and fades out (likes of comments).
 */
public class PraiseView extends PopupWindow {

    private static final long DURATION = 800;

    private final TextView textView;

    public PraiseView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches pass through to the views beneath the popup.
        setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Shows the text just above the anchor, then lets it float away. */
    public void show(View anchor) {
        // The content is not laid out before showing, so it is measured here; UNSPECIFIED used as
        // a spec gives the text its natural size.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // showAsDropDown offsets from the anchor's bottom-left corner, so moving up by the
        // anchor's height plus the text's height puts the text just above it. An anchor of 40x20
        // and a text of 20x30 give x = 10, y = -50.
        int y = -anchor.getHeight() - textView.getMeasuredHeight();
        showAsDropDown(anchor, x, y);

        AnimationSet set = new AnimationSet(true);
        // Rises by twice its own height while fading to transparent.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -textView.getMeasuredHeight() * 2));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers dismiss until the animation callback has returned, so the window
                // is not removed while its view is still being drawn.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
