/*
 * Stand-in for RadaeePDF's PDFLayoutView (com.radaee.reader; a commercial SDK with a native engine, not published):
 * shows one page of the open Document at a time, fitted to the view's width; a fling to the left or right turns
 * the page. The listener hears the page changes, renders and taps.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {

    private final GestureDetector gestures;
    private Document document;
    private PDFLayoutListener listener;
    private int pageno;
    private Bitmap pageBitmap;
    private boolean readOnly;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return document != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    goTo(pageno + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Every confirmed single tap counts as blank in this stub, which has no links or
                // annotations.
                if (listener != null) {
                    listener.OnPDFBlankTapped();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With no PDFLayout in the stub, the listener always gets null as vpages, where
                // the library passes its layout.
                return listener != null && listener.OnPDFDoubleTapped(null, e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFLongPressed(null, e.getX(), e.getY());
                }
            }
        });
    }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        this.document = doc;
        this.listener = listener;
        pageno = 0;
        pageBitmap = null;
        invalidate();
    }

    public void PDFClose() {
        document = null;
        listener = null;
        pageBitmap = null;
        invalidate();
    }

    /**
     * Stored but read nowhere in this stub, which has no editing to block.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private void goTo(int page) {
        if (document == null || page < 0 || page >= document.GetPageCount() || page == pageno) {
            return;
        }
        pageno = page;
        pageBitmap = null;
        invalidate();
        if (listener != null) {
            listener.OnPDFPageChanged(pageno);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null) {
            return;
        }
        if (pageBitmap == null || pageBitmap.getWidth() != getWidth()) {
            pageBitmap = document.RenderPage(pageno, getWidth());
            if (pageBitmap != null && listener != null) {
                listener.onPDFPageRendered(pageno);
            }
        }
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, 0, Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f), null);
        }
    }

    /**
     * This stub only ever calls the page-change, tap, long-press, double-tap and page-render
     * events; the other events never fire.
     */
    public interface PDFLayoutListener {
        void OnPDFPageChanged(int pageno);

        void OnPDFBlankTapped();

        void OnPDFOpenURI(String uri);

        void OnPDFOpenSound(int[] paras, String file);

        void OnPDFOpenMovie(String file);

        void OnPDFOpen3D(String file);

        void OnPDFOpenJS(String js);

        void OnPDFOpenAttachment(String attachment);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annotation);

        void OnPDFSelectEnd(String text);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFLongPressed(PDFLayout vpages, float x, float y);

        boolean OnPDFDoubleTapped(PDFLayout vpages, float x, float y);

        void OnPDFPageModified(int pageno);

        void onPDFPageDisplayed(Canvas canvas, VPage vpage);

        void onPDFCacheRendered(int pageno);

        void onPDFPageRendered(int pageno);

        void onPDFSearchFinished(boolean found);
    }
}
