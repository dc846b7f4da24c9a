/*
 * Records a free-hand marker stroke: a valid down starts a new marker element with its first
 * point, each valid move appends a point and requests a redraw, and the up reports completion if a
 * stroke exists. mTouchResult is returned without its flags being reset, so values left from
 * earlier events carry over.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgMarkerElement;

public class MarkerDrawer extends SimpleShapeDrawerBase<SvgMarkerElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgMarkerElement();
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
