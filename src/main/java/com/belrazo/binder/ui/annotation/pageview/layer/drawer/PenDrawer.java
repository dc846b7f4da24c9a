/*
 * Collects a pen stroke as a series of points: a valid down creates a new points element, valid
 * moves append points and trigger a redraw, and the up finishes the drawing when a stroke was
 * started. An invalid down leaves any earlier element in place, and the result flags are not reset
 * per event.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgPointsElement;

public class PenDrawer extends SimpleShapeDrawerBase<SvgPointsElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgPointsElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.addPoint(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(event) && mSvgElement != null) {
                    mSvgElement.addPoint(event.getX(), event.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }

}
