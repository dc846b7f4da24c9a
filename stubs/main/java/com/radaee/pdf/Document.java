/*
 * Stand-in for RadaeePDF's Document (com.radaee.pdf; a commercial SDK with a native engine, not published): opens a
 * PDF file with Android's own PdfRenderer. Open() answers the engine's codes: 0 opened, -1 a password is needed
 * (PdfRenderer opens no protected file), -3 not a readable PDF, -10 the path cannot be read.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class Document {

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    /**
     * The password is ignored here, so any protected file answers -1; the library's engine uses it
     * to open an encrypted document.
     */
    public int Open(String path, String password) {
        Close();
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) {
            return -10;
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            return 0;
        } catch (SecurityException e) {
            Close();
            return -1;
        } catch (IOException | RuntimeException e) {
            Close();
            return -3;
        }
    }

    public void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }

    public int GetPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** Draws page pageno (0-based) on white, width pixels wide; null when the document is not open. */
    public synchronized Bitmap RenderPage(int pageno, int width) {
        if (renderer == null || pageno < 0 || pageno >= renderer.getPageCount() || width <= 0) {
            return null;
        }
        try (PdfRenderer.Page page = renderer.openPage(pageno)) {
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }
}
