/*
 * Draws an ellipse by dragging out its bounding box. A down inside the drawable area records the
 * start corner and creates the element; each move or up inside the area sets the center to the
 * midpoint and the radii to half the box size, then asks for a redraw.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgEllipseElement;

public class EllipseDrawer extends SimpleShapeDrawerBase<SvgEllipseElement> {

    private PointF startPoint = new PointF();
    private PointF endPoint   = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(startPoint, event);
                    mSvgElement = new SvgEllipseElement();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {

                    mapPoint(endPoint, event);
                    // Example: start (10, 20) and end (50, 80) give center (30, 50), rx 20 and ry
                    // 30; abs keeps the radii positive for drags up or left.
                    mSvgElement.setCx((startPoint.x + endPoint.x) / 2);
                    mSvgElement.setCy((startPoint.y + endPoint.y) / 2);
                    mSvgElement.setRx(Math.abs(startPoint.x - endPoint.x) / 2);
                    mSvgElement.setRy(Math.abs(startPoint.y - endPoint.y) / 2);
                    drawRequired();
                }

                // An up outside the drawable area keeps the last valid geometry but still ends the
                // drawing.
                if (event.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }

                break;
        }

        return mTouchResult;
    }

}
