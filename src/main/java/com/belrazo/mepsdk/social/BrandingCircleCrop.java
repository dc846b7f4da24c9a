/*
 * Glide transformation that paints a round avatar: a white disc, then a slightly smaller filled
 * disc in the border colour, then either the given text centred or a half-size copy of the
 * source's centre square tinted by the branding foreground filter. The constructor flag picks the
 * border colour: the org branding colour or a fixed grey. equals, hashCode and the disk cache key
 * all mix in the text and both paint colours, so crops set up differently are cached apart.
 */
package com.belrazo.mepsdk.social;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BrandingCircleCrop extends CircleCrop {

    /**
     * Fraction of the circle's diameter the source image fills; 0.5 draws it at half size in the
     * centre.
     */
    public static final float SCALE = 0.5f;

    /**
     * Its colour fills the inner disc and is part of equality and the cache key.
     */
    private Paint borderPaint = new Paint();
    private Paint textPaint;
    private String text;

    /**
     * @param isBranding use the branding color for the border
     * @param name       text drawn in place of the image, if not empty
     */
    BrandingCircleCrop(boolean isBranding, String name) {
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        textPaint = new Paint();
        // Text uses the branding foreground colour, which also takes part in equality and the
        // cache key.
        textPaint.setColor(OrgBranding.getInstance().getBrandingForegroundColor());

        this.text = name;

        if (isBranding) {
            borderPaint.setColor(OrgBranding.getInstance().getBrandingColor());
        } else {
            borderPaint.setColor(Color.parseColor("#E4E4E6"));
        }
    }

    /**
     * Example: a 200x200 source with a 100x100 output gives diameter 100, scale 0.5, width and
     * height 100, and a start of (0,0). The cropped region is scaled and halved to 50x50 and drawn
     * at (25,25), which centres it.
     */
    public Bitmap toCircleCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The output is a square whose side is the smaller requested dimension.
        int diameter = Math.min(outWidth, outHeight);
        float radius = (1f * diameter) / 2f;
        Bitmap result;
        int rawWidth = source.getWidth();
        int rawHeight = source.getHeight();
        int newRawWidth = rawWidth;
        int newRawHeight = rawHeight;

        // Taking the larger ratio maps the shorter source side onto the diameter, and the centre
        // square of side cropSize is cut out. For example, a 300x200 source with a 100x100 output
        // gives scales 0.333 and 0.5, so scale is 0.5, cropSize 200 and cropX 50. The matrix
        // factor of 0.25 then yields a 50x50 bitmap.
        float widthScale = diameter * 1f / newRawWidth;
        float heightScale = diameter * 1f / newRawHeight;
        float scale = Math.max(widthScale, heightScale);
        int cropSize = Math.min(newRawWidth, newRawHeight);
        int cropX = (newRawWidth - cropSize) / 2;
        int cropY = (newRawHeight - cropSize) / 2;
        float width = cropSize * scale;
        float height = cropSize * scale;
        float xStart = (diameter - width) / 2f;
        float yStart = (diameter - height) / 2f;

        Matrix matrix = new Matrix();
        matrix.postScale(scale * SCALE, scale * SCALE);
        Bitmap scaledSource = Bitmap.createBitmap(source, cropX, cropY, cropSize, cropSize, matrix, true);

        // Reuses a pooled bitmap of the right size when the pool has one, and allocates a new
        // bitmap only otherwise.
        result = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        Paint bmpPaint = new Paint();
        bmpPaint.setAntiAlias(true);
        bmpPaint.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        Paint backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(Color.WHITE);

        canvas.drawCircle(radius, radius, radius, backPaint);

        if (borderPaint != null) {
            // The filled disc is inset by dimen_4, so a white rim of that width stays visible
            // around it.
            canvas.drawCircle(radius, radius, radius - ApplicationDelegate.getDimen(R.dimen.dimen_4), borderPaint);
        }

        if (!TextUtils.isEmpty(text)) {
            // The text size is a fixed 50 pixels whatever the diameter.
            textPaint.setTextSize(50);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            Rect bounds = new Rect(0, 0, diameter, diameter);
            // Centres the text vertically. For example, with font metrics top -47 and bottom 13 in
            // a 100 box, baseline = (100 - 13 - 47) / 2 + 47 = 67.
            int baseline = bounds.top + (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(text, bounds.centerX(), baseline, textPaint);
        } else {
            // Offsetting by half of SCALE times the scaled width centres the half-size image. In
            // the 300x200 example that is 0 + 25 = 25 on each axis, and the int cast drops any
            // fraction.
            canvas.drawBitmap(scaledSource, (int) (xStart + (SCALE * width / 2.0f)), (int) (yStart + SCALE * height / 2.0f), bmpPaint);
        }
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toCircleCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Compares only text and the two paint colours, the same values that updateDiskCacheKey and
     * hashCode use.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BrandingCircleCrop)) {
            return false;
        }
        BrandingCircleCrop other = (BrandingCircleCrop) o;
        return (text == null ? other.text == null : text.equals(other.text))
                && borderPaint.getColor() == other.borderPaint.getColor()
                && textPaint.getColor() == other.textPaint.getColor();
    }

    @Override
    public int hashCode() {
        int h = super.hashCode();
        h = 31 * h + (text == null ? 0 : text.hashCode());
        h = 31 * h + borderPaint.getColor();
        h = 31 * h + textPaint.getColor();
        return h;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        super.updateDiskCacheKey(messageDigest);
        // Writes eight bytes, the border colour then the text colour, as ints in ByteBuffer's
        // default big-endian order. The text is appended in Glide's key charset only when it is
        // non-null.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderPaint.getColor()).putInt(textPaint.getColor()).array());
        if (text != null) {
            messageDigest.update(text.getBytes(Key.CHARSET));
        }
    }

}
