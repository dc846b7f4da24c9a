/*
 * Keeps one bitmap fitted and zoomable in a matrix-scaled ImageView. A bitmap set before the view
 * has a width is deferred to the first onLayout. Every later layout refits mBaseMatrix to the new
 * size and keeps mSuppMatrix, the user's zoom and pan. Subclasses change mSuppMatrix through
 * zoomTo and panBy, read it with getScale, and get recentering after zoomTo only.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows one bitmap, optionally turned by a multiple of 90 degrees, fitted into
 * the view (mBaseMatrix) with the user's zoom and pan on top (mSuppMatrix). The image matrix is
 * mDisplayMatrix = base then supp, mapping bitmap pixels to view pixels.
 */
public abstract class ImageViewTouchBase extends ImageView {
    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    /**
     * One buffer for every getValue call; each value is read out before the next call overwrites
     * it.
     */
    private final float[] mMatrixValues = new float[9];

    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);
    /**
     * -1 until the first onLayout records the laid-out size.
     */
    protected int mThisWidth = -1;
    protected int mThisHeight = -1;
    /**
     * Highest zoom of the user's matrix, from maxZoom().
     */
    protected float mMaxScale;

    /**
     * A bitmap set before the first layout waits here until the view has a size.
     */
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With MATRIX, ImageView draws using only the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mMaxScale = maxZoom();
    }

    /**
     * Highest zoom the user may reach.
     */
    protected abstract float maxZoom();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        // Cleared before running, so it runs once. getWidth() is already set during layout, so the
        // call does not defer again.
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        }
        // A new view size refits the picture, while the user's zoom and pan stay.
        if (mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmapResetBase(bitmap, resetSupp, 0);
    }

    /**
     * Shows the bitmap turned by rotation degrees and fits it into the view; resetSupp also drops
     * the user's zoom and pan.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, final int rotation) {
        // Only the latest call before layout is kept; an earlier pending bitmap is replaced.
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp, rotation);
                }
            };
            return;
        }
        super.setImageBitmap(bitmap);
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
        if (bitmap != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxScale = maxZoom();
    }

    /**
     * Fits the turned bitmap into the view, centered.
     */
    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Reset first, so an empty bitmap leaves the identity matrix.
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: a 1000x500 picture in an 800x800 view gives scale 0.8, size 800x400 and a shift
        // of (0, 200), centering it vertically.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        // The turn comes first, so w and h are already the turned size.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        // MSCALE_X equals the zoom only while the matrix holds no rotation; this class only scales
        // and translates mSuppMatrix.
        return getValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * The user's zoom.
     */
    protected float getScale() {
        return getScale(mSuppMatrix);
    }

    /**
     * Zooms the user's matrix to scale (at most mMaxScale) about centerX, centerY, then keeps the
     * image on screen.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxScale) {
            scale = mMaxScale;
        }
        // Example: zoom 1.5, asked 3, max 2. Scale becomes 2 and deltaScale 2/1.5, about 1.33,
        // applied about the center point.
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    protected void panBy(float dx, float dy) {
        // Unlike zoomTo this does not recenter, so a pan can pull an image edge into the view.
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * An image smaller than the view is centered; a larger one has no gap at its edges.
     */
    protected void center() {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float deltaX = 0;
        float deltaY = 0;
        if (rect.width() < viewWidth) {
            // Example: view 800 wide, image 600 wide with left 50. deltaX is 100 - 50 = 50,
            // putting left at 100 with equal gaps.
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Wider than the view: a gap on the left is closed by moving left to 0, one on the
            // right by moving right to the view edge.
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        if (rect.height() < viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (deltaX != 0 || deltaY != 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * A bitmap with a turn of a multiple of 90 degrees; width and height are those of the turned
     * picture.
     */
    public static class RotateBitmap {
        private Bitmap mBitmap;
        private int mRotation;

        public RotateBitmap(Bitmap bitmap, int rotation) {
            mBitmap = bitmap;
            // Java's % keeps the sign, so -90 stays -90, and isOrientationChanged still counts it
            // as a quarter turn.
            mRotation = rotation % 360;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public void setRotation(int rotation) {
            mRotation = rotation % 360;
        }

        private boolean isOrientationChanged() {
            // Odd quarter turns (90, 270, -90) swap width and height.
            return (mRotation / 90) % 2 != 0;
        }

        public int getWidth() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
        }

        public int getHeight() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
        }

        /**
         * Turns the bitmap about its center and moves the result back to the origin.
         */
        public Matrix getRotateMatrix() {
            // Example: a 400x200 bitmap turned 90. Its center (200,100) goes to the origin, then
            // the turn, then the shift by half the turned size (100,200) puts it at 0..200 by
            // 0..400.
            Matrix matrix = new Matrix();
            if (mBitmap != null && mRotation != 0) {
                int cx = mBitmap.getWidth() / 2;
                int cy = mBitmap.getHeight() / 2;
                matrix.preTranslate(-cx, -cy);
                matrix.postRotate(mRotation);
                matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            }
            return matrix;
        }
    }
}
