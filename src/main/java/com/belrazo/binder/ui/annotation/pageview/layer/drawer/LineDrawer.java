/*
 * Draws a straight line from the touch-down point to the finger: the down creates the line element
 * with its start point, each move updates the end point and asks for a redraw, and the up fixes
 * the final end and reports the drawing as finished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgLineElement;

public class LineDrawer extends SimpleShapeDrawerBase<SvgLineElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Every event starts as handled and not needing a redraw; the branches below clear the
        // handled flag when the event is not used.
        mTouchResult.mIsHandled = true;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgLineElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.setX1(event.getX());
                    mSvgElement.setY1(event.getY());
                    mTouchResult.mIsDrawRequired = false;
                } else {
                    mTouchResult.mIsHandled = false;
                    mTouchResult.mIsDrawRequired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(event)) {
                    mSvgElement.setX2(event.getX());
                    mSvgElement.setY2(event.getY());
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The drawing is finished whenever a line was started, even if the final point is
                // invalid, in which case the end point from the last move is kept.
                if (mSvgElement != null) {
                    if (isPointValid(event)) {
                        mSvgElement.setX2(event.getX());
                        mSvgElement.setY2(event.getY());
                        drawRequired();
                    }
                    if (mDrawCallback != null) {
                        mDrawCallback.onDrawFinished();
                    }
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
        }
        return mTouchResult;
    }

}
