/*
 * Static helpers for view animations. The first is a cross-fade between two views built from an
 * AnimatorSet. The others slide a view horizontally or vertically through its ViewPropertyAnimator
 * and tie each slide to a visibility change. When hiding with a nonzero offset, the slides run for
 * DURATION and set GONE from an end listener. When showing, they make the view visible at once and
 * clear that listener. The private constructor keeps the class static-only.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class AnimationHelper {
    /**
     * Slide length in milliseconds for translateX and translateY. fadeOutAndIn uses its own 300
     * ms.
     */
    public static final int DURATION = 400;

    private AnimationHelper(){
        // prevent instance
    }

    /**
     * Starts the set and returns it so callers can cancel it. With startDelay 0 the fade-out runs
     * from 0 to 300 ms and the fade-in from 150 to 450 ms, so both views are partly visible
     * between 150 and 300 ms. The listener receives the whole set's callbacks.
     */
    public static Animator fadeOutAndIn(View toFadeOut, View toFadeIn, long startDelay,Animator.AnimatorListener listener){
        Interpolator interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 0.1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(toFadeOut, "alpha",  1f, 0f);
        fadeOut.setDuration (300);
        fadeOut.setInterpolator(interpolator);
        fadeOut.setStartDelay(0L);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toFadeIn, "alpha",  0f, 1f);
        fadeIn.setDuration (300);
        fadeIn.setInterpolator(interpolator);
        fadeIn.setStartDelay(150L);
        AnimatorSet animatorSet = new AnimatorSet();
        // The set delay comes before each child's own delay. With startDelay 100 the fade-in
        // begins at 250 ms.
        animatorSet.setStartDelay(startDelay);
        animatorSet.addListener(listener);
        // Fade in and out at the same time.
        animatorSet.playTogether(fadeOut, fadeIn);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * An offset of 0 only applies the visibility, with no animation. GONE slides the view to the
     * offset and hides it when the slide ends. Any other visibility, including INVISIBLE, slides
     * the view back to 0 and makes it VISIBLE.
     */
    public static void translateX(final View view, int offset, int visibility) {
        if (view == null) {
            return;
        }
        if (offset != 0) {
            if (visibility == View.GONE) {
                view.animate().translationX(offset).setDuration(DURATION);
                // The listener stays on the view's ViewPropertyAnimator until it is replaced. That
                // is why the show branch clears it: otherwise a later show slide would end by
                // setting GONE.
                view.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                });
            } else {
                view.animate().translationX(0).setDuration(DURATION);
                view.animate().setListener(null);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    /**
     * This overload supplies a listener that sets the view GONE when the slide ends, then
     * delegates.
     */
    public static void translateY(final View view, int offset, int visibility) {
        Animator.AnimatorListener listener=new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        };
        translateY(view,offset,visibility,listener);
    }

    /**
     * Unlike translateX, the show branch animates to the given offset rather than back to 0. For
     * example, offset 100 with VISIBLE shows the view at once and slides it to translationY 100.
     * On the hide path with a nonzero offset, the view becomes GONE only if the supplied listener
     * does that.
     */
    public static void translateY(final View view, int offset, int visibility, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        if (visibility == View.GONE) {
            if (offset == 0) {
                // Hiding with no offset skips the animation and leaves any earlier listener
                // attached.
                view.setVisibility(View.GONE);
            } else {
                view.animate().translationY(offset).setDuration(DURATION);
                view.animate().setListener(listener);
            }
        } else {
            view.animate().translationY(offset).setDuration(DURATION);
            view.animate().setListener(null);
            view.setVisibility(View.VISIBLE);
        }
    }
}
