/*
 * Turns each down and move touch into an erase request at that point through SelectCallback. It
 * never asks for a redraw itself, and up or cancel events pass through unhandled.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgElement;

/**
 * Erases every stored element the finger passes over on the page.
 */
public class EraserDrawer extends DrawerBase<SvgElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Both flags are cleared on every event because mTouchResult is one reused object;
        // otherwise a handled move would leave later events marked handled.
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Without a callback, or for a point that isPointValid rejects, the event stays
                // unhandled.
                if (isPointValid(event) && mSelectCallback != null) {
                    mSelectCallback.eraseElementByXY(event.getX(), event.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
            default:
                break;
        }
        return mTouchResult;
    }
}
