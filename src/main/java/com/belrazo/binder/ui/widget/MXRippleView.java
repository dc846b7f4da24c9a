/*
 * Draws RING_COUNT rings that grow and fade while an animator runs. startRipple starts an endless
 * linear animator whose updates store mProgress and redraw. onDraw spreads the rings evenly over
 * one cycle. stopRipple, also run on detach, cancels and drops the animator. A null animator makes
 * onDraw draw nothing.
 */
package com.belrazo.binder.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow from the centre and fade out, repeating while the ripple runs, e.g. around an
 * avatar while a call rings.
 */
public class MXRippleView extends View {

    private static final int RING_COUNT = 3;
    private static final long CYCLE_DURATION = 2400L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Default ring color as opaque ARGB. setColor replaces it, and onDraw applies each ring's
     * alpha on top.
     */
    private int mColor = 0xFF2196F3;
    private ValueAnimator mAnimator;
    /**
     * Progress of the cycle from 0 to 1; ring i is ahead by i / RING_COUNT.
     */
    private float mProgress;

    public MXRippleView(Context context) {
        super(context);
    }

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void startRipple() {
        // A running animator is kept, so repeated calls neither stack animators nor restart the
        // cycle.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(CYCLE_DURATION);
        // Repeats without end until stopRipple cancels it.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Set to null so onDraw stops drawing and the next startRipple builds a fresh
            // animator.
            mAnimator = null;
        }
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so the endless animator stops invalidating a view that is no longer
        // shown.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest ring just reaches the nearer edge of the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            // Example: at mProgress 0.8, the three rings sit at 0.8, 0.13 (1.13 mod 1) and 0.47 of
            // the maximum radius.
            float fraction = (mProgress + (float) i / RING_COUNT) % 1f;
            mPaint.setColor(mColor);
            // Alpha falls linearly from 102 (40% of 255) at radius 0 to 0 at the edge, so a ring
            // has vanished when it wraps back to the centre. At fraction 0.5 it is 255 × 0.5 × 0.4
            // = 51.
            mPaint.setAlpha((int) (255 * (1f - fraction) * 0.4f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
        }
    }
}
