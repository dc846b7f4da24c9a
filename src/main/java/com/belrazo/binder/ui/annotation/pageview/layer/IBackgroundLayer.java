/*
 * Extends the gesture contract of ILayer with two extras: registering a MatrixListener and asking
 * whether the page is zoomed.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

/**
 * The page picture. It owns the display matrix (fit plus the user's zoom and pan) and tells its
 * listeners whenever the matrix changes.
 */
public interface IBackgroundLayer extends ILayer {
    void addMatrixListener(MatrixListener listener);

    /**
     * True while the user's zoom is above 1.
     */
    boolean isScaled();
}
