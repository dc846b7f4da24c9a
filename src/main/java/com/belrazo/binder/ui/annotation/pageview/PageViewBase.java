/*
 * Subclasses must call both entry points for each touch: handleTouchEvent for pinch and turn,
 * detectGeneralGesture for taps and scrolls. The first consuming layer ends each search, so the
 * order in which subclasses add to mLayers sets layer priority. Turns reach layers in whole-degree
 * steps. A pinch's step factor becomes an absolute zoom by multiplying the background layer's
 * current scale.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A page view made of layers. It turns touches into gestures (pinch, rotate, scroll, tap, double
 * tap) and hands each gesture to the visible layers of mLayers in order until one consumes it;
 * scale begin and end go to every visible layer. Subclasses add the layers and feed the touches through handleTouchEvent and
 * detectGeneralGesture.
 */
public abstract class PageViewBase extends FrameLayout {
    /**
     * Earlier layers get each gesture first. A layer that is not a View always counts as visible.
     */
    protected final List<ILayer> mLayers = new ArrayList<>();
    /**
     * True while the user annotates: touches then go to the drawing tools first.
     */
    protected boolean mEditMode = false;

    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector mRotationDetector;
    private GestureDetector mGestureDetector;
    /**
     * Whole degrees already passed to layers in the current two-finger turn; the detector's angle
     * minus this is still owed.
     */
    private float mLastAngle;

    public PageViewBase(Context context) {
        super(context);
        initGestures();
    }

    public PageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGestures();
    }

    private void initGestures() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotationDetector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                // The cast truncates toward zero, so only whole degrees move on and the fraction
                // waits. Angle 2.7 with mLastAngle 0 sends 2; then angle 3.4 sends 1 and
                // mLastAngle becomes 3.
                int delta = (int) (rotationDetector.getAngle() - mLastAngle);
                if (delta != 0) {
                    mLastAngle += delta;
                    for (ILayer layer : visibleLayers()) {
                        if (layer.rotate(delta)) {
                            break;
                        }
                    }
                }
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GeneralGestureListener());
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Feeds the pinch and rotation detectors.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // The detector restarts its angle at 0 when a second finger goes down. The running
            // total restarts with it, or the next delta would undo the earlier turn.
            mLastAngle = 0;
        }
        mScaleDetector.onTouchEvent(event);
        mRotationDetector.onTouchEvent(event);
        // Always true, whether or not a detector recognised anything.
        return true;
    }

    /**
     * Taps, double taps and scrolls; none while a pinch is in progress.
     */
    protected void detectGeneralGesture(MotionEvent event) {
        // Keeps pinch finger movement from also scrolling or tapping.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * A hidden layer (a GONE drawing layer, say) takes no gestures.
     */
    private List<ILayer> visibleLayers() {
        // Built anew on each call, so a visibility change applies from the next gesture.
        List<ILayer> layers = new ArrayList<>(mLayers.size());
        for (ILayer layer : mLayers) {
            if (!(layer instanceof View) || ((View) layer).getVisibility() == View.VISIBLE) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /**
     * The page's current zoom, as the background layer holds it (1 before any zoom).
     */
    private float getPageScale() {
        for (ILayer layer : visibleLayers()) {
            // A zero or unset scale is skipped, falling back to 1 unless another background layer
            // has one.
            if (layer instanceof BackgroundLayer && ((BackgroundLayer) layer).mScale > 0) {
                return ((BackgroundLayer) layer).mScale;
            }
        }
        return 1f;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            for (ILayer layer : visibleLayers()) {
                layer.onScaleBegin();
            }
            // Returning true lets the detector go on to onScale; false would drop the pinch.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // The factor is the change since the last onScale: at zoom 2, a factor of 1.1 asks for
            // 2.2.
            float scale = getPageScale() * factor;
            for (ILayer layer : visibleLayers()) {
                if (layer.scaleTo(scale, detector.getFocusX(), detector.getFocusY(), factor)) {
                    break;
                }
            }
            // Returning true consumes the factor, so the next one is measured from this event, as
            // the multiplication above needs.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            for (ILayer layer : visibleLayers()) {
                layer.onScaleEnd();
            }
        }
    }

    private class GeneralGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (ILayer layer : visibleLayers()) {
                if (layer.onSingleTapConfirmed(e.getX(), e.getY())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for (ILayer layer : visibleLayers()) {
                if (layer.doubleTap(e.getX(), e.getY())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The distances are the finger's move reversed, so the content follows the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for (ILayer layer : visibleLayers()) {
                if (layer.scrollBy(-distanceX, -distanceY)) {
                    return true;
                }
            }
            return false;
        }
    }
}
