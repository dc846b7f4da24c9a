/*
 * A horizontal scroll container that decides, before the platform scroller does, whether to claim
 * a touch from its children. Every constructor calls initScaleGestureDetector, so both detectors
 * exist before any touch arrives. onInterceptTouchEvent checks the optional OnHScrollListener
 * first, then feeds the event to the pinch detector and then to the tap detector. It declines
 * interception while a pinch is under way or when the tap listener handles the event, and
 * otherwise defers to HorizontalScrollView. onSizeChanged lays the first child out to the new
 * bounds, and onTouchEvent turns an IllegalArgumentException from the superclass into a false
 * result.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.util.Log;

public class HScroller extends HorizontalScrollView {
    private final static String logTag = HScroller.class.getSimpleName();
    /**
     * Null means no veto: the canScroll check in onInterceptTouchEvent is skipped entirely.
     */
    private OnHScrollListener scrollListener;
    private ScaleGestureDetector scaleGestureDetector;
    protected GestureDetector mGestureDetector;


    /**
     * Returns the child at index 0 cast to ViewGroup, or null when there are no children; a first
     * child that is not a ViewGroup makes the cast throw ClassCastException.
     */
    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0) {
            return null;
        }

        ViewGroup scaleView = (ViewGroup) getChildAt(0);
        return scaleView;
    }

    /**
     * Accepts every pinch in onScaleBegin, so isInProgress reports true for as long as the pinch
     * lasts; onInterceptTouchEvent relies on that flag.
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

        // Both detectors are built here, from the constructors, so the null checks that
        // onInterceptTouchEvent never makes are not needed.
        mGestureDetector = new GestureDetector(
                context,
                new GestureListener(),
                null,
                true /* ignoreMultitouch */);
    }

    public HScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The action is captured before the superclass sees the event, so the log line can show it
        // next to the action read afterwards.
        int oldAction = ev.getAction();

        /* Can this view scroll? */
        if (scrollListener != null && !scrollListener.canScroll(this))
            return false;

        // The scale detector must see each event to keep its pinch state; it runs first so that a
        // running pinch ends handling before the tap detector is consulted.
        if (scaleGestureDetector.onTouchEvent(ev)) {
            // If scale is in progress, don't pass touches to HScrollView.
            if (scaleGestureDetector.isInProgress()) {
                return false;
            }
        }

        // The result is true when a GestureListener override returns true, that is on a single tap
        // up or a double tap; the touch then stays with the child.
        if (mGestureDetector.onTouchEvent(ev)) {
            // If a scroll, tap, or long press occurred, do not intercept.
            return false;
        }

        boolean bRet = false;
        try {
            // An IllegalArgumentException thrown by the superclass is swallowed, and bRet stays
            // false, so the event is not intercepted.
            bRet = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }

        Log.d(logTag, "MXHScrollView", "ScrollView onInterceptTouchEvent bRet="
                + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
        return bRet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(logTag, "HScrollView", "onSizeChanged width=" + getWidth()
                + " height=" + getHeight());
        int scaleViewWidth = 0, scaleViewHeight = 0;
        if (getChildCount() > 0) {
            ViewGroup scaleView = (ViewGroup) getChildAt(0);
            scaleViewWidth = scaleView.getWidth();
            scaleViewHeight = scaleView.getHeight();
        }

        // Stretch the first child to the new bounds
        ViewGroup firstChild = getFirstChid();
        if (firstChild != null) {
            firstChild.layout(0, 0, w, h);
        }
    }

    /**
     * Passes the event to HorizontalScrollView and, if that throws IllegalArgumentException, logs
     * the message and reports the event as unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;

        try {
            int oldAction = ev.getAction();
            bRet = super.onTouchEvent(ev);
            Log.d(logTag, "MXHScrollView", "ScrollView onTouchEvent bRet="
                    + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
            return bRet;
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "MXHScrollView", "e=" + e.getMessage());
            return false;
        }
    }

    /**
     * Set the listener which decides whether this view may scroll
     *
     * @param listener The scroll listener
     */
    public void setOnHScrollListener(OnHScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Consulted on every intercept; returning false keeps this view from taking the touch away
     * from its children.
     */
    public interface OnHScrollListener {
        public boolean canScroll(HScroller scroller);
    }

    /**
     * Both overrides return true, which is what makes mGestureDetector.onTouchEvent report the
     * event as handled.
     */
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
}
