/*
 * Renders PDF pages into bitmaps with the platform PdfRenderer. open builds the renderer from a
 * file path, getBitmap renders one page scaled to fit a requested box, and close releases the
 * renderer and recycles the last bitmap. getBitmap returns null until open has succeeded.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.belrazo.util.Log;

import java.io.File;

public class AndroidPdfReader implements PdfReader {
    private static final String logTag = "AndroidPdfReader";
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page page;

    /**
     * Holds the bitmap most recently returned by getBitmap. close recycles it, so a caller still
     * holding that bitmap afterwards has a recycled one.
     */
    private Bitmap bitmap;

    @Override
    public void close() {
        Log.d(logTag, "android sdk close()");
        if (null != pdfRenderer) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public Bitmap getBitmap(int nPageNO, int nWidth, int nHeight) {
        if(pdfRenderer==null)
        {
            Log.w(logTag, "getBitmap: mPdfRenderer is null!");
            return null;
        }

        Log.d(logTag, "android sdk getBitmap");
        int pageIndex = nPageNO;
        page = pdfRenderer.openPage(pageIndex);

        float width = page.getWidth();
        float height = page.getHeight();

        // The smaller of the two ratios fits the page inside nWidth x nHeight and keeps its aspect
        // ratio. For example, a 600x800 page in a 1200x1200 box gives rates 2 and 1.5, so 1.5 is
        // used and the bitmap is 900x1200.
        float rate1 = (float) nWidth / width;
        float rate2 = (float) nHeight / height;

        float rate = rate1 > rate2 ? rate2 : rate1;
        width = width * rate;
        height = height * rate;

        // The casts truncate, so fractional sizes lose up to one pixel.
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        // Filling with white first gives pages with no background of their own a white background
        // instead of a transparent one.
        bitmap.eraseColor(Color.WHITE);
        // Render the page onto the Bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page must be closed before the
        // next getBitmap can open one.
        page.close();
        return bitmap;
    }

    @Override
    public int open(String szPath) {
        Log.i(logTag, "android sdk open(), path={}", szPath);
        try {
            File file = new File(szPath);
            ParcelFileDescriptor pdParcelFileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            pdfRenderer = new PdfRenderer(pdParcelFileDescriptor);

            // Returns 0 on success and -1 on any exception, such as a missing file or one that is
            // not a PDF; on failure pdfRenderer is left as it was.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
