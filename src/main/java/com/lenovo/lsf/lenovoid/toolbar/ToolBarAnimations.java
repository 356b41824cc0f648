/*
 * Builds 200 ms horizontal slides for the popup; only the two out-slides also refresh the bar when
 * they finish.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The popup slides out of the bar's side and back into it. */
class ToolBarAnimations {
    private static final long DURATION = 200L;

    /**
     * RELATIVE_TO_SELF fractions are of the popup's own width: -1 is one full width to the left, 1
     * one to the right, and y stays 0.
     */
    private static Animation slide(float from, float to) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    static Animation leftInAnimation() {
        return slide(-1f, 0f);
    }

    static Animation rightInAnimation() {
        return slide(1f, 0f);
    }

    static Animation leftOutAnimation(FloatWindowCtrl toolBar) {
        return refreshAtEnd(slide(0f, -1f), toolBar);
    }

    static Animation rightOutAnimation(FloatWindowCtrl toolBar) {
        return refreshAtEnd(slide(0f, 1f), toolBar);
    }

    /** Once the popup is out, the bar's icon is brought up to date. */
    private static Animation refreshAtEnd(Animation animation, final FloatWindowCtrl toolBar) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                toolBar.refresh();
            }
        });
        return animation;
    }
}
