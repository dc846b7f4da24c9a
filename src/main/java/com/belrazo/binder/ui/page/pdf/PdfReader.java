/*
 * Used in order: open a path, render pages with getBitmap, then close, which ends the document.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

/**
 * Renders pages of one PDF document into bitmaps.
 */
public interface PdfReader {

    /**
     * Returns 0 when the document is open.
     */
    int open(String path);

    /**
     * The page fitted into width x height, keeping its aspect ratio; null when nothing is open.
     */
    Bitmap getBitmap(int pageNo, int width, int height);

    void close();
}
