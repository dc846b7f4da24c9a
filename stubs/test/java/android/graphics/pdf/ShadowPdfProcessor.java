/*
 * Stand-in for the device's PDF engine (pdfium, native) under android.graphics.pdf.PdfRenderer, which Robolectric
 * does not run. PdfRenderer and its pages run as they are; the document they hand to PdfProcessor is read with
 * PDFBox, which counts its pages, gives each page's size in points (as PdfRenderer gives it) and draws a page onto
 * the destination bitmap through the transform given (none: the page fills the clip).
 */
package android.graphics.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // the descriptor stays open: PdfRenderer owns it and closes it
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        document = Loader.loadPDF(in.readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return Math.round(size(index)[0]);
    }

    @Implementation
    protected int getPageHeight(int index) {
        return Math.round(size(index)[1]);
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
            boolean renderFormFields) {
        Rect area = clip != null ? clip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        AffineTransform toBitmap;
        if (transform != null) {
            float[] v = new float[9];
            transform.getValues(v);
            toBitmap = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y],
                    v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        } else {
            float[] size = size(index);
            toBitmap = new AffineTransform(area.width() / size[0], 0, 0, area.height() / size[1], area.left, area.top);
        }
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(new java.awt.Color(0, 0, 0, 0));   // the page clears its box to this: nothing drawn
        g.setClip(area.left, area.top, area.width(), area.height());
        g.transform(toBitmap);
        try {
            new PDFRenderer(document).renderPageToGraphics(index, g, 1f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            g.dispose();
        }
        // what the page drew goes over the bitmap's pixels
        int[] drawn = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        int[] pixels = new int[drawn.length];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < drawn.length; i++) {
            if ((drawn[i] >>> 24) != 0) {
                pixels[i] = drawn[i];
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    /** The page's width and height in points, turned as the page is. */
    private float[] size(int index) {
        PDRectangle box = document.getPage(index).getCropBox();
        int rotation = document.getPage(index).getRotation();
        return rotation % 180 == 0 ? new float[]{box.getWidth(), box.getHeight()} : new float[]{box.getHeight(), box.getWidth()};
    }
}
