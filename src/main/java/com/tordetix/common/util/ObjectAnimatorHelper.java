package com.tordetix.common.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ObjectAnimatorHelper {

    private ObjectAnimatorHelper() {
    }

    /**
     * Slides the view vertically: in from above its own height to toY when slideIn, else from
     * toY up out of sight.
     */
    public static ObjectAnimator translationYAnim(View target, Interpolator interpolator, long duration,
                                                  boolean slideIn, float toY) {
        float hidden = -Math.max(target.getHeight(), target.getMeasuredHeight());
        ObjectAnimator animator = slideIn
                ? ObjectAnimator.ofFloat(target, "translationY", hidden, toY)
                : ObjectAnimator.ofFloat(target, "translationY", toY, hidden);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
