/*
 * Draws an arrow line with a drag gesture. A down inside the drawable area starts a new element at
 * the touch point, each move inside the area sets its end point and asks for a redraw, and the up
 * reports the end through the draw callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgArrowLineElement;

public class ArrowLineDrawer extends SimpleShapeDrawerBase<SvgArrowLineElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgArrowLineElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.mFirstPoint = new PointF(event.getX(), event.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without an element from a valid down are ignored, so a drag
                // that starts outside the drawable area draws nothing.
                if (isPointValid(event) && null != mSvgElement) {
                    mSvgElement.mLastPoint = new PointF(event.getX(), event.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != mSvgElement) {
                    mTouchResult.mIsHandled = true;
                    // A tap with no move leaves no end point, so the element is dropped;
                    // onDrawFinished is still called in that case.
                    if (null == mSvgElement.mLastPoint) {
                        mSvgElement = null;
                    }
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }

}
