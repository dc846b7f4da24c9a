package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A {@link com.bumptech.glide.load.resource.bitmap.BitmapTransformation} which crops
 * given bitmaps to a centered square with rounded corners, optionally drawing a border
 * and a background shade behind the image.
 */
public class SignerCircleCrop extends BitmapTransformation {

    private static final String TAG = SignerCircleCrop.class.getName();

    public final static int VIEW_HEIGHT_84 = 84;
    public final static int VIEW_HEIGHT_68 = 68;
    public final static int VIEW_HEIGHT_48 = 48;
    public final static int VIEW_RADIUS_8 = 8;
    public final static int VIEW_RADIUS_4 = 4;
    public final static int VIEW_RADIUS_12 = 12;

    private float borderWidth = 0;                // how many units to make the border
    private float padding = 0;          // how many units padding
    private Paint backgroundPaint;                // the image background
    private Paint borderPaint;                    // the border paint


    /**
     * Crops to a centered square the size of the shorter side and draws it with rounded corners.
     * For a 300x200 source, size is 200, x is 50 and y is 0. Returns null for a null source.
     */
    private Bitmap cropToCircle(BitmapPool mPool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The corner radius is always 4dp converted to pixels. It does not depend on the output
        // size or on the constructor arguments.
        int radius = UIDevice.dip2px(ApplicationDelegate.getContext(), 4.0F); // create a rounded mask radius
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        // Reuses a pooled bitmap when one is available and allocates a new one only if the pool
        // gives none.
        Bitmap result = mPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // Both paints are set only by the four-argument constructor. With the no-argument
        // constructor, only the rounded image is drawn.
        if (null != this.borderPaint) {
            // draw the border
            final RectF rect1 = new RectF(0.0f, 0.0f, size, size);
            canvas.drawRoundRect(rect1, radius, radius, this.borderPaint);
        }

        if (null != this.backgroundPaint) {
            // draw the background shade
            final RectF rect2 = new RectF(this.borderWidth, this.borderWidth, size - this.borderWidth, size - this.borderWidth);
            canvas.drawRoundRect(rect2, 0.0f, 0.0f, this.backgroundPaint);
        }

        // draw the image
        final RectF rect3 = new RectF(this.borderWidth + this.padding, this.borderWidth + this.padding, size - this.borderWidth - this.padding, size - this.borderWidth - this.padding);
        canvas.drawRoundRect(rect3, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result size comes only from the source
        // bitmap.
        return cropToCircle(pool, bitmap);
    }


    public SignerCircleCrop() {
    }

    /**
     * Shading the background of the image, as well as border options.
     * @param borderWidth the width of the border (0 for a plain/no border)
     * @param borderColor the color of the border
     * @param padding it is the padding between border and image
     * @param shadeColor the background shade color
     */
    public SignerCircleCrop(int borderWidth, int borderColor, int padding, int shadeColor) {
        super();

        // Converts dp to pixels with the system display density. A border of 2 at density 3.0
        // becomes 6px.
        this.borderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;
        this.padding = padding * Resources.getSystem().getDisplayMetrics().density;
        this.borderPaint = new Paint();
        this.borderPaint.setDither(true);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(borderColor);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setDither(true);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(shadeColor);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigester) {
        messageDigester.update((TAG + Arrays.toString(state())).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Instances compare equal when their border, padding and colors match.
        return o instanceof SignerCircleCrop && Arrays.equals(state(), ((SignerCircleCrop) o).state());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(state());
    }

    private Object[] state() {
        return new Object[]{borderWidth, padding,
                borderPaint == null ? null : borderPaint.getColor(),
                backgroundPaint == null ? null : backgroundPaint.getColor()};
    }

}
