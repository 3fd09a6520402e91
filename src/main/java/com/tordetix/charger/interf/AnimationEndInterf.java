/*
 * Declares a single no-argument callback for code that needs to react when an animation has ended.
 */
package com.tordetix.charger.interf;

public interface AnimationEndInterf {

    public void onAnimationEnd();
}
