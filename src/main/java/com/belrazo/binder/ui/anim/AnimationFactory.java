/*
 * Builds one-off view animations with the framework's view animation classes; the only one fades a
 * view in and out once and leaves it invisible.
 */
package com.belrazo.binder.ui.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Ready-made view animations.
 */
public class AnimationFactory {

    private static final long FADE_DURATION = 150;

    /**
     * Shows the view with a fade in, then fades it out again, starting after the delay (ms).
     */
    public static void fadeInThenOut(final View view, long delay) {
        if (view == null) {
            return;
        }
        // true makes the child animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        // The fade-out waits for the fade-in to finish; with a delay of 500, the view fades in
        // from 500 to 650 ms and out from 650 to 800 ms.
        fadeOut.setStartOffset(FADE_DURATION);
        fadeOut.setDuration(FADE_DURATION);
        set.addAnimation(fadeIn);
        set.addAnimation(fadeOut);
        set.setStartOffset(delay);
        view.setVisibility(View.VISIBLE);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }
}
