/*
 * Swaps presence text between two stacked MXPresenceDotTextView children so that status changes
 * cross-fade instead of jumping. setStatus puts the new status on whichever child is hidden and
 * fades from the visible child to it. While this view is not on screen, it resets to the first
 * child with no animation. The last status is kept in status, so an update between two
 * offline-with-notification states is applied in place to the visible child. animator holds the
 * latest fade so the next change can finish it first.
 */
package com.belrazo.mepsdk.widget;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.util.AnimationHelper;

public class MXPresenceDotTextAnimatorView extends FrameLayout {

    private MXPresenceDotTextView firstView, secondView;
    private PresenceInteractor.PresenceData status;
    private Animator animator;

    public MXPresenceDotTextAnimatorView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXPresenceDotTextAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXPresenceDotTextAnimatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle){
        // Both children get the same attributes and style, so they look alike and differ only in
        // visibility and alpha.
        firstView = new MXPresenceDotTextView(context, attrs, defStyle);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstView.setLayoutParams(layoutParams);
        firstView.setId(0);
        firstView.setEllipsize(TextUtils.TruncateAt.END);
        firstView.setMaxLines(1);
        firstView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        firstView.setVisibility(View.VISIBLE);

        secondView = new MXPresenceDotTextView(context, attrs, defStyle);
        secondView.setLayoutParams(layoutParams);
        secondView.setId(0);
        secondView.setEllipsize(TextUtils.TruncateAt.END);
        secondView.setMaxLines(1);
        secondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // Starts hidden, so only the first child shows until the first animated change.
        secondView.setVisibility(View.GONE);

        this.addView(firstView);
        this.addView(secondView);
    }

    public void setStatus(PresenceInteractor.PresenceData status) {
        // isShown is false when this view or any ancestor is not visible. In that case the change
        // skips animation and gives both children the status, so either one is ready to show.
        if (!isShown()) {
            firstView.setVisibility(View.VISIBLE);
            firstView.setAlpha(1f);
            secondView.setVisibility(View.GONE);
            secondView.setAlpha(0f);
            firstView.setStatus(status);
            secondView.setStatus(status);
        } else {
            // Between two offline-with-notification statuses, only the visible child is updated in
            // place, with no fade.
            if (this.status != null && this.status.isOfflineWithNtf() && status.isOfflineWithNtf()){
                if (firstView.isShown()) {
                    firstView.setStatus(status);
                } else if (secondView.isShown()) {
                    secondView.setStatus(status);
                }
            }
            else if (firstView.isShown()) {
                // end() jumps a running fade to its final state and fires onAnimationEnd, so the
                // previous swap's visibility and alpha settle before the next swap starts.
                if (this.animator != null && this.animator.isRunning()) {
                    this.animator.end();
                }
                secondView.setStatus(status);
                crossFade(firstView, secondView, 0);
            } else if (secondView.isShown()) {
                if (this.animator != null && this.animator.isRunning()) {
                    this.animator.end();
                }
                firstView.setStatus(status);
                crossFade(secondView, firstView, 0);
            }
        }

        // Stored after the update so the next call compares against this status.
        this.status = status;

    }

    /**
     * The listener makes fadeIn visible at alpha 0 on start. On end it sets fadeIn to alpha 1 and
     * hides fadeOut, which leaves fadeIn as the visible child for the next setStatus.
     */
    private void crossFade(final View fadeOut, final View fadeIn, long duration) {
        animator  =  AnimationHelper.fadeOutAndIn(fadeOut, fadeIn, duration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeIn.setAlpha(0f);
                fadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn.setAlpha(1f);
                fadeOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
