/*
 * Draws a round placeholder avatar: a gray filled circle `size` pixels across with a line of white
 * text centred in it. `wrap` builds one at 40 dp for a given name. Each `draw` call sets up the
 * shared `Paint` again for the circle and then for the text, so drawing state does not carry over
 * between calls. Alpha and colour filter go to that same `Paint`.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class CircleImageDrawable extends Drawable {
    private int size;
    private String text;

    /**
     * Single `Paint` reused for both the circle and the text; `draw` reconfigures it each time.
     */
    private Paint paint;

    /**
     * The constructor with name parameter..
     *
     * @param text user name
     * @param size image's size
     */
    public CircleImageDrawable(String text, int size) {
        super();
        this.text = text;
        this.size = size;

        paint = new Paint();
    }

    /**
     * Diameter comes from converting 40 dp to pixels with the application context, so the result
     * depends on screen density.
     */
    public static CircleImageDrawable wrap(String name) {
        return new CircleImageDrawable(name, UIDevice.dip2px(ApplicationDelegate.getContext(), 40.0F));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ApplicationDelegate.getContext().getResources().getColor(android.R.color.darker_gray));

        float radius = size / 2.0F;

        // The centre sits at (radius, radius) from the canvas origin, so the circle fills the
        // square from 0 to `size` on both axes.
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStrokeWidth(3);
        paint.setTextSize(UIDevice.dip2px(ApplicationDelegate.getContext(), 12.0F));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        // Puts the middle of the font's top-to-bottom box at the circle's centre. Example: size
        // 100, top -30, bottom 8 gives (100 - 8 - 30) / 2 + 30 = 61, so the glyph box runs from 31
        // to 69 and its centre is 50.
        int baseline = (size - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        canvas.drawText(text, size / 2f, baseline, paint);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        // Width and height both equal `size`, so the drawable is reported as a square matching the
        // circle's diameter.
        return size;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter arg0) {
        paint.setColorFilter(arg0);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

}
