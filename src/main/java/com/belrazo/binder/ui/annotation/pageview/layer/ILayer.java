/*
 * Defines what each layer of the page view answers: page size, taps, double taps, turns, pinches
 * and scrolls, each returning whether it consumed the gesture. It also takes scale begin and end,
 * which PageViewBase sends to every visible layer.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/**
 * One layer of the annotation page view. The page view hands each gesture to its layers in turn
 * until one returns true (consumed). Coordinates are view coordinates.
 */
public interface ILayer {

    /**
     * Told whenever the display matrix (page to view) changes.
     */
    interface MatrixListener {
        void onDisplayMatrixChanged(Matrix matrix);
    }

    /**
     * Size of the page in page coordinates.
     */
    void setPageSize(float pageWidth, float pageHeight);

    boolean onSingleTapConfirmed(float x, float y);

    boolean doubleTap(float x, float y);

    /**
     * @param degrees rotation since the previous call
     */
    boolean rotate(int degrees);

    /**
     * @param scale  the page's new zoom
     * @param focusX focus of the pinch
     * @param focusY focus of the pinch
     * @param factor the change since the previous call
     */
    boolean scaleTo(float scale, float focusX, float focusY, float factor);

    /**
     * Moves the content by dx, dy.
     */
    boolean scrollBy(float dx, float dy);

    void onScaleBegin();

    void onScaleEnd();
}
