/*
 * Draws DOT_COUNT dots in equal cells across the padded width and lights one at a time.
 * startAnimator runs an endless linear animator from 0 to DOT_COUNT whose updates store mPhase and
 * redraw. onDraw picks the lit dot from mPhase. stopAnimator, also run on detach, cancels and
 * drops the animator.
 */
package com.belrazo.binder.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Three dots in the branding color that light up one after the other while an action is being
 * processed.
 */
public class ProcessingView extends View {

    private static final int DOT_COUNT = 3;
    private static final long CYCLE_DURATION = 900L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Runs from 0 to DOT_COUNT over one cycle; the dot at the integer part is the lit one.
     */
    private float mPhase;

    public ProcessingView(Context context) {
        super(context);
    }

    public ProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimator() {
        // A running animator is kept, so repeated calls do not stack animators or restart the
        // cycle.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // One cycle covers all three dots in 900 ms, so each dot is lit for 300 ms.
        mAnimator = ValueAnimator.ofFloat(0f, DOT_COUNT);
        mAnimator.setDuration(CYCLE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropped so the next startAnimator builds a new animator. mPhase keeps its last
            // value, so the dot lit at that moment stays highlighted.
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so the endless animator stops invalidating a view that is no longer
        // shown.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each dot gets an equal cell; the radius leaves a gap between neighbours.
        float cell = (float) width / DOT_COUNT;
        // Example: content width 90 and height 20 give cell 30 and radius min(7.5, 10) = 7.5. Dot
        // centres then fall at 15, 45 and 75 past the left padding.
        float radius = Math.min(cell / 4f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        // The cast comes before the modulo, so (int) 2.7 = 2 lights the third dot. The modulo maps
        // the end value 3.0 back to the first dot.
        int lit = (int) mPhase % DOT_COUNT;
        mPaint.setColor(OrgBranding.getInstance().getBrandingColor());
        for (int i = 0; i < DOT_COUNT; i++) {
            // The alpha is set after setColor because setColor replaces the alpha with the color's
            // own.
            mPaint.setAlpha(i == lit ? 255 : 80);
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
