/*
 * Interface between touch drawers and the layer that holds stored elements; EraserDrawer calls
 * eraseElementByXY for every down and move point it accepts.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.graphics.RectF;

import com.am.svg.SvgElement;

/**
 * Lets drawers and layers select, open and erase stored elements. Coordinates are view
 * coordinates.
 */
public interface SelectCallback {
    /**
     * Opens the element at x, y for editing.
     *
     * @return true when an element was found there
     */
    boolean selectElementByXY(float x, float y);

    void selectElementByRect(RectF rectF);

    boolean isAllElementSigned();

    /**
     * Takes the element itself rather than a point, so the caller has already found it.
     */
    void doubleTapSelect(SvgElement svgElement);

    void eraseElementById(String id);

    /**
     * Erases the element at x, y, if any.
     */
    void eraseElementByXY(float x, float y);
}
