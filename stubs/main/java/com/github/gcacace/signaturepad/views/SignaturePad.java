/*
 * Stand-in for SignaturePad (com.github.gcacace:signature-pad; 1.3.1 is served, but the code calls it by its
 * shrunk names: listener c, a() = clear, d() = isEmpty). A view that records finger strokes as black lines on a
 * transparent bitmap; the listener c hears a() when a stroke starts, b() when it ends and c() when cleared.
 */
package com.github.gcacace.signaturepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignaturePad extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stroke = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean empty = true;
    private c listener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(c listener) {
        this.listener = listener;
    }

    /** Clears the pad. */
    public void a() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        stroke.reset();
        empty = true;
        invalidate();
        if (listener != null) {
            listener.c();
        }
    }

    /** Whether nothing is drawn on the pad. */
    public boolean d() {
        return empty;
    }

    /** Shows bitmap, scaled to fit and centred, in place of what was drawn. */
    public void setSignatureBitmap(Bitmap signature) {
        a();
        if (signature == null || !ensureBitmap()) {
            return;
        }
        float scale = Math.min((float) bitmap.getWidth() / signature.getWidth(),
                (float) bitmap.getHeight() / signature.getHeight());
        int w = Math.round(signature.getWidth() * scale);
        int h = Math.round(signature.getHeight() * scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        canvas.drawBitmap(signature, null, new Rect(left, top, left + w, top + h), null);
        empty = false;
        invalidate();
        if (listener != null) {
            listener.b();
        }
    }

    /** A copy of what is drawn, on a transparent background. */
    public Bitmap getTransparentSignatureBitmap() {
        if (!ensureBitmap()) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private boolean ensureBitmap() {
        if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        return bitmap != null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !ensureBitmap()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                stroke.reset();
                stroke.moveTo(x, y);
                if (listener != null) {
                    listener.a();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke.lineTo(x, y);
                canvas.drawPath(stroke, paint);
                stroke.reset();
                empty = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.b();
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas drawCanvas) {
        super.onDraw(drawCanvas);
        if (bitmap != null) {
            drawCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        drawCanvas.drawPath(stroke, paint);
    }

    /** Signing listener. */
    public interface c {
        /** A stroke started. */
        void a();

        /** A stroke ended: the pad holds a signature. */
        void b();

        /** The pad was cleared. */
        void c();
    }
}
