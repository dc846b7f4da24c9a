/*
 * Shows a page bitmap that can be zoomed and panned, and passes its current transform to
 * listeners. A base matrix fits the page size, set through setPageSize, centered in the view, and
 * it is rebuilt on layout, on bitmap reset and on size change. mSuppMatrix holds the user's zoom
 * and pan. Each getImageViewMatrix call joins the two and notifies every MatrixListener, so other
 * layers can follow the page. Rotation and single taps return false.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.pageview.common.ImageViewTouchBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundLayer extends ImageViewTouchBase implements IBackgroundLayer {
    /**
     * Current zoom factor; scaleTo keeps it at 1 or more, and doubleTap steps it through fixed
     * levels.
     */
    public float mScale;
    private List<MatrixListener> matrixListeners = new ArrayList<>();
    private Matrix baseMatrix = new Matrix();
    /**
     * One instance is reused for every notification, so listeners get the same object, and it is
     * overwritten on the next matrix request.
     */
    private Matrix combinedMatrix = new Matrix();
    private float pageWidth;
    private float pageHeight;

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayer(Context context) {
        super(context);
    }

    @Override
    public void addMatrixListener(MatrixListener m) {
        matrixListeners.add(m);
    }

    @Override
    public boolean doubleTap(float x, float y) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }
        // Cycles the zoom 1 to 2 to 4 to 1; for example, mScale 3 becomes 4, and 4 becomes 1,
        // zoomed at the tap point.
        if (mScale < 2.0f) {
            mScale = 2.0f;
        } else if (mScale < 4.0f) {
            mScale = 4.0f;
        } else {
            mScale = 1.0f;
        }
        scaleTo(mScale, x, y, 0f);
        return true;
    }

    @Override
    protected float maxZoom() {
        return 8.0f;
    }

    @Override
    protected Matrix getImageViewMatrix() {
        super.getImageViewMatrix();
        // The combined base times user matrix goes only to listeners, while the method still
        // returns mDisplayMatrix.
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(mSuppMatrix);
        for (MatrixListener m : matrixListeners) {
            m.onDisplayMatrixChanged(combinedMatrix);
        }
        return mDisplayMatrix;
    }

    /**
     * Fits the page inside the view at a uniform scale, capped by the zoom limit, then centers it.
     * Example: for a 1000x2000 view and a 500x800 page with a high enough cap, widthScale is 2 and
     * heightScale is 2.5, so scale is 2; dx is (1000 - 1000) / 2 = 0 and dy is (2000 - 1600) / 2 =
     * 200.
     */
    protected void getProperBaseMatrix(float bitmap_width, float bitmap_height, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float h;
        float w;
        float widthScale;
        float heightScale;
        float scale;
        matrix.reset();
        // 正常状态下，我们的基础matrix是MAX样式的居中Matrix，目的是让显示的Bitmap
        // 完全显示在ImageView当中
        // 防止bitmap放大后显示区域的缩小系数扩大
        float maxScale = mMaxScale;
        // 检查此Matrix的缩放系数和此Bitmap缩放系数之间的差异如果不同后续显示的图片区域和原图片比例就不一致
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap != null) {
            // A bitmap twice as wide in pixels as the page width doubles the allowed scale.
            maxScale *= ((float) bitmap.getWidth()) / bitmap_width;
        }
        widthScale = Math.min(viewWidth / bitmap_width, maxScale);
        heightScale = Math.min(viewHeight / bitmap_height, maxScale);
        scale = Math.min(widthScale, heightScale);
        matrix.postScale(scale, scale);
        w = viewWidth - bitmap_width * scale;
        h = viewHeight - bitmap_height * scale;
        float dx = w / 2;
        float dy = h / 2;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean isScaled() {
        // The 1.01 threshold keeps float rounding near scale 1 from counting as zoomed.
        if (getScale(mSuppMatrix) > 1.01) {
            return true;
        }
        return false;
    }

    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The view size is known here, so the base matrix is rebuilt before the base class lays
        // out.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void panBy(float dx, float dy) {
        float transX = getValue(mDisplayMatrix, Matrix.MTRANS_X);
        float transY = getValue(mDisplayMatrix, Matrix.MTRANS_Y);
        float scaleX = getValue(mDisplayMatrix, Matrix.MSCALE_X);
        // Height also uses scaleX, treating the display scale as uniform.
        float currentWidth = mBitmapDisplayed.getWidth() * scaleX;
        float currentHeight = mBitmapDisplayed.getHeight() * scaleX;
        float newDx = dx;
        float newDy = dy;
        if (mThisWidth >= currentWidth) {
            // 当前Viewport的宽度大于当前图像的宽度，无需水平移动
            newDx = 0f;
        } else {
            // Limits dx so the content edges never move inside the view. Example: view 1000,
            // content 1500, transX -200 gives maxLeft -300 and maxRight 200, so dx is clamped to
            // the range -300 to 200.
            float maxLeft = (mThisWidth - currentWidth) - transX;
            float maxRight = -transX;
            newDx = dx < maxLeft ? maxLeft : dx;
            newDx = newDx > maxRight ? maxRight : newDx;
        }
        // Content that fits vertically is not moved; otherwise dy is clamped the same way as dx.
        if (mThisHeight >= currentHeight) {
            newDy = 0f;
        } else {
            float minTop = (mThisHeight - currentHeight) - transY;
            float maxBottom = -transY;
            newDy = dy < minTop ? minTop : dy;
            newDy = newDy > maxBottom ? maxBottom : newDy;
        }
        super.panBy(newDx, newDy);
    }

    public void resetSuppMatrix() {
        // Clears the user's zoom and pan and reapplies the matrix; getImageViewMatrix also
        // notifies the listeners.
        mSuppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    public boolean scaleTo(float factor, float focusX, float focusY, float whatEver) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }
        Log.d("BackgroundILayer", "scaleTo() called with: " + "scaleFactor = [" + factor + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = [" + whatEver + "]");
        // Factors below 1 are raised to 1, so the page never shrinks below the fitted size; the
        // fourth argument is ignored.
        if (factor >= 1.0) {
            mScale = factor;
        } else {
            mScale = 1.0f;
        }
        zoomTo(mScale, focusX, focusY);
        return true;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }
        Log.d("BackgroundILayer", "scrollBy() called with: " + "dx = [" + distanceX + "], dy = [" + distanceY + "]");
        panBy(distanceX, distanceY);
        return true;
    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    public void setImageBitmapResetBase(final Bitmap bitmap,
                                        final boolean resetSupp, final int rotation) {
        // The base matrix is rebuilt before the base class applies the new bitmap.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.setImageBitmapResetBase(bitmap, resetSupp, rotation);
    }

    /**
     * Only baseMatrix is updated here, and it reaches listeners on the next getImageViewMatrix
     * call.
     */
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
    }

}
