/*
 * Opens one document at a time in the library's Document engine and renders pages fitted to a box.
 * open closes whatever was open before, and close releases both the document and the last bitmap
 * returned.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

import com.belrazo.util.Log;
import com.radaee.pdf.Document;

/**
 * Reader backed by the Radaee PDF engine, used where the platform renderer is not enabled. It
 * holds one open document and the last bitmap it returned.
 */
public class RadaeePdfReader implements PdfReader {
    private static final String logTag = "RadaeePdfReader";
    private Document document;
    private Bitmap bitmap;

    @Override
    public int open(String path) {
        Log.i(logTag, "radaee open(), path={}", path);
        close();
        document = new Document();
        // Any nonzero result from the engine is reported as -1 and leaves no document open.
        int ret = document.Open(path, null);
        if (ret != 0) {
            Log.w(logTag, "open: failed, ret={}", ret);
            document = null;
            return -1;
        }
        return 0;
    }

    /**
     * The page is drawn width pixels wide and, when that is too tall, again at the width that fits
     * height, so it keeps its aspect ratio inside width x height.
     */
    @Override
    public Bitmap getBitmap(int pageNo, int width, int height) {
        if (document == null) {
            Log.w(logTag, "getBitmap: document is null!");
            return null;
        }
        Bitmap result = document.RenderPage(pageNo, width);
        if (result != null && height > 0 && result.getHeight() > height) {
            // Example: a 600 x 800 box and a first render 1200 tall give fitWidth 600 × 800 / 1200
            // = 400, and the page is rendered again at that width. The long product keeps width
            // times height from overflowing int.
            int fitWidth = (int) ((long) width * height / result.getHeight());
            result.recycle();
            result = document.RenderPage(pageNo, fitWidth);
        }
        // Only this last bitmap is kept, so it is the one close recycles. A caller must not use it
        // after close or after the next open.
        bitmap = result;
        return result;
    }

    /**
     * Recycles the last bitmap handed out, as AndroidPdfReader does.
     */
    @Override
    public void close() {
        if (document != null) {
            document.Close();
            document = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
