/*
 * A vertical scroll container that never takes a touch away from its children, yet still scrolls
 * by handing events to its own onTouchEvent after normal dispatch. dispatchTouchEvent runs the
 * platform dispatch first. When that reports the event consumed and shouldHandleTouch agrees, it
 * passes the same event to onTouchEvent directly. shouldHandleTouch combines an optional
 * OnVScrollListener veto, a pinch detector and a tap detector, and it is called from
 * onInterceptTouchEvent as well, so the detectors can receive an event from both paths. Every
 * constructor calls initScaleGestureDetector, so the detectors exist before the first touch.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.util.Log;

public class VScroller extends ScrollView {
    private final static String logTag = VScroller.class.getSimpleName();
    /**
     * Null means no veto: shouldHandleTouch skips the canScroll check.
     */
    private OnVScrollListener scrollListener;
    private ScaleGestureDetector scaleGestureDetector;
    protected GestureDetector mGestureDetector;


    /**
     * Returns the child at index 0 cast to ViewGroup, or null when empty; a non-ViewGroup first
     * child throws ClassCastException.
     */
    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0) {
            return null;
        }

        ViewGroup scaleView = (ViewGroup) getChildAt(0);
        return scaleView;
    }

    /**
     * Accepts every pinch so that isInProgress is true while a pinch runs, which is the signal
     * shouldHandleTouch checks.
     */
    public class ScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    protected void initScaleGestureDetector(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureListener());

        mGestureDetector = new GestureDetector(
                context,
                new GestureListener(),
                null,
                true /* ignoreMultitouch */);
    }

    public VScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * The extra onTouchEvent call happens only when dispatch returned true, and the method's own
     * result is always the superclass dispatch result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bRet = super.dispatchTouchEvent(ev);
        Log.d(logTag, "MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        if (bRet) {
            if (shouldHandleTouch(ev)) {
                onTouchEvent(ev);
            }
        }

        return bRet;
    }

    /**
     * Calls shouldHandleTouch only so the detectors see the event, and calls the superclass so
     * ScrollView keeps its drag state; returning false every time leaves each event with the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        shouldHandleTouch(ev);
        boolean bRet = super.onInterceptTouchEvent(ev);
        Log.d(logTag, "MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resizes the first child to exactly w by h at the origin, for example 0,0 to 720,1280 after a
     * rotation to 720x1280.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(logTag, "VScrollView", "onSizeChanged width=" + getWidth()
                + " height=" + getHeight());
        Log.d(logTag, "VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);

        // Stretch the first child to the new bounds
        ViewGroup firstChild = getFirstChid();
        if (firstChild != null) {
            firstChild.layout(0, 0, w, h);
        }
    }

    /**
     * An IllegalArgumentException from ScrollView is swallowed, leaving bRet false, so such an
     * event counts as unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;

        try {
            bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }

        Log.d(logTag, "MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);

        return bRet;
    }

    /**
     * Set the listener which decides whether this view may scroll
     *
     * @param listener The scroll listener
     */
    public void setOnVScrollListener(OnVScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnVScrollListener {
        public boolean canScroll(VScroller scroller);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(logTag, "", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(logTag, "", "VScrollView onSingleTapUp");
            return true;
        }
    }

    /**
     * Returns true only when no listener vetoes, no pinch is in progress and neither tap override
     * fired; the veto is checked first, so a vetoed event never reaches the detectors.
     */
    private boolean shouldHandleTouch(MotionEvent ev) {
        if (scrollListener != null && !scrollListener.canScroll(this)) {
            return false;
        }

        // First: let scaleGestureDetector and mGestureDetector do their work
        if (scaleGestureDetector.onTouchEvent(ev) && scaleGestureDetector.isInProgress()) {
            // If scale is in progress, don't handle the touch here
            return false;
        }

        if (mGestureDetector.onTouchEvent(ev)) {
            // If a tap occurred, don't handle the touch here
            return false;
        }

        return true;
    }
}
