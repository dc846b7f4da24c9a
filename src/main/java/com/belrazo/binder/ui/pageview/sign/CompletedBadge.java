package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Round badge: a white disc, a colored disc inset by 4 px so a white ring shows around it, and a
 * resource icon centered on top.
 */
public class CompletedBadge extends Drawable {

    private int radius;

    private Paint whitePaint = new Paint();
    private Paint colorPaint;

    private int iconResId;

    public CompletedBadge(int color, int iconResId) {
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(color);

        this.iconResId = iconResId;
    }

    @Override
    public void setAlpha(int alpha) {
        // nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // nothing
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // draw background
        radius = Math.min(getBounds().width(), getBounds().height()) / 2;
        int left = getBounds().left;
        int top = getBounds().top;
        // Radius is half the shorter bounds side, so 100x60 bounds give radius 30 and both
        // circles are centered 30 px right of and below the bounds' top-left corner.
        canvas.drawCircle(left + radius, top + radius, radius, whitePaint);

        // The 4 px inset leaves a 4 px white ring, so the bounds must be wider than 8 px for the
        // colored disc to show.
        canvas.drawCircle(left + radius, top + radius, radius - 4, colorPaint);

        // Load and draw the icon
        Bitmap icon = BitmapFactory.decodeResource(
                ApplicationDelegate.getContext().getResources(),
                iconResId);
        // Centers the icon on the circle center: with radius 30 and a 24x24 icon, the top-left
        // corner is at (18, 18) relative to the bounds.
        canvas.drawBitmap(
                icon,
                left + radius - icon.getWidth() / 2,
                top + radius - icon.getHeight() / 2,
                new Paint()
        );
    }
}
