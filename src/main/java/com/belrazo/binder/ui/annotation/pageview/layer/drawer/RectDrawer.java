/*
 * Draws a rounded rectangle by dragging: the down fixes one corner in startPoint, moves and the
 * final up set the opposite corner in endPoint, and updateRect turns the two corners into the
 * element's position and size before each redraw. The up reports completion whenever a rectangle
 * was started.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgRectElement;

public class RectDrawer extends DrawerBase<SvgRectElement> {

    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    /**
     * Uses min and abs so any drag direction gives a positive size: start (100, 50) and end (40,
     * 80) give x 40, y 50, width 60, height 30.
     */
    private void updateRect() {
        mSvgElement.setX(Math.min(startPoint.x, endPoint.x));
        mSvgElement.setY(Math.min(startPoint.y, endPoint.y));
        mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
        mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgRectElement();
                    initSvgElement(mSvgElement);
                    // Both corner radii are 4, giving the rectangle rounded corners.
                    mSvgElement.setRx(4);
                    mSvgElement.setRy(4);
                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(event)) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                }
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }

}
