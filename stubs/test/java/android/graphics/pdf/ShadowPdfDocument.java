/*
 * Stand-in for the device's PDF writer (Skia's PDF back end, native) under android.graphics.pdf.PdfDocument, which
 * Robolectric does not run. Each page is drawn on a bitmap of the page's size; a finished page becomes a page of that
 * size in a PDFBox document holding the drawing as an image, and writeTo writes that document.
 */
package android.graphics.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private PDDocument document = new PDDocument();
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page current;
    private Bitmap drawing;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        if (document == null) {
            throw new IllegalStateException("document is closed!");
        }
        if (current != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        // Unlike the device's writer, which records the canvas calls as vector PDF content, this
        // stub draws each page into a bitmap and writes it as one lossless image, so any text in
        // the output cannot be selected or extracted.
        drawing = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(drawing)), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (page == null || page != current) {
            throw new IllegalStateException("invalid page");
        }
        int width = drawing.getWidth();
        int height = drawing.getHeight();
        int[] pixels = new int[width * height];
        drawing.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        PDPage pdfPage = new PDPage(new PDRectangle(width, height));
        document.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
            content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pages.add(page.getInfo());
        ReflectionHelpers.callInstanceMethod(page, "finish");
        current = null;
        drawing = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (document == null) {
            throw new IllegalStateException("document is closed!");
        }
        document.save(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // This stub returns a modifiable copy of the finished pages' info, whereas the platform
        // returns an unmodifiable view of its own list.
        return new ArrayList<>(pages);
    }

    @Implementation
    protected void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }
}
