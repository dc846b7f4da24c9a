/*
 * Draws a placeholder picture sized to its bounds. The background shape is drawn first, through
 * drawBackground so subclasses can change it, and the initials are centred on top. Alpha reaches
 * both paints.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stands in for a user's picture while it loads or when there is none: the user's initials,
 * white, on a grey rounded square.
 */
public class AvatarPlaceholder extends Drawable {

    private static final int BACKGROUND_COLOR = 0xFFB0B8C1;

    private final String mInitials;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarPlaceholder(String initials) {
        // Null initials become an empty string, so draw never passes null to drawText.
        mInitials = initials == null ? "" : initials;
        mBackgroundPaint.setColor(BACKGROUND_COLOR);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * Draws the background shape; a rounded square here.
     */
    protected void drawBackground(Canvas canvas, RectF bounds, Paint paint) {
        // An eighth of the shorter side: bounds of 96 by 64 give corners of radius 8.
        float radius = Math.min(bounds.width(), bounds.height()) / 8f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        drawBackground(canvas, new RectF(b), mBackgroundPaint);
        // The text height follows the shorter side at 40 percent of it: 100 pixels give a text
        // size of 40.
        mTextPaint.setTextSize(Math.min(b.width(), b.height()) * 0.4f);
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down until the middle of the glyphs sits on the centre line.
        float y = b.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mInitials, b.exactCenterX(), y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
