/*
 * Builds a state-based background that is white when focused, selected or pressed and dark
 * otherwise.
 */
package com.tordetix.charger.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tordetix.charger.R;

public class PasswordViewUtils {
    public static StateListDrawable getStateListDrawable(Context c) {
        StateListDrawable selector = new StateListDrawable();

        Drawable drawable = c.getResources().getDrawable(R.drawable.dark_color);
        Drawable drawable0 = c.getResources().getDrawable(R.drawable.white_color);
        Drawable drawable1 = c.getResources().getDrawable(R.drawable.white_color);
        // StateListDrawable uses the first state set the view matches, so order matters. The empty
        // set last catches everything else; placed first, it would make the background always
        // dark. drawable0 and drawable1 load the same resource, so all listed states look alike.
        selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawable1);
        selector.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, drawable0);
        selector.addState(new int[]{android.R.attr.state_focused}, drawable1);
        selector.addState(new int[]{android.R.attr.state_pressed}, drawable0);
        selector.addState(new int[]{}, drawable);
        return selector;
    }
}
