/*
 * Gives subclasses empty defaults for all three animation callbacks, so an anonymous subclass
 * overrides just the one it needs.
 */
package com.lordavia.musictracker.view;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing until overridden.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
