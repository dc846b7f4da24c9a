/*
 * Lets Glide crop pictures to a circle and then paints a border ring onto the result. The border
 * settings take part in equals, hashCode and the disk cache key because Glide tells
 * transformations apart by these, so crops with different borders are cached separately.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide's circle crop with a ring of the given width (pixels) and colour around the picture.
 */
public class CircleCrop extends com.bumptech.glide.load.resource.bitmap.CircleCrop {

    private static final String ID = "com.belrazo.binder.ui.drawable.CircleCrop";

    private final int mBorderWidth;
    private final int mBorderColor;

    public CircleCrop(int borderWidth, int borderColor) {
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = super.transform(pool, toTransform, outWidth, outHeight);
        // A width of 0 or less returns the plain circle.
        if (mBorderWidth > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mBorderWidth);
            paint.setColor(mBorderColor);
            // The stroke is centred on the path, so the radius shrinks by half the width to keep
            // the ring inside: 100 pixels with a width of 4 give radius 48, painting from 46 to
            // 50.
            float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f - mBorderWidth / 2f;
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius, paint);
        }
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCrop && ((CircleCrop) o).mBorderWidth == mBorderWidth
                && ((CircleCrop) o).mBorderColor == mBorderColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mBorderWidth * 31 + mBorderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(8).putInt(mBorderWidth).putInt(mBorderColor).array());
    }
}
