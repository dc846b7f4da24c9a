/*
 * Image view clipped to a rounded rectangle with a separate radius for each corner. setRadius
 * fills the eight-entry radius array and invalidates. onDraw rebuilds the path at the current
 * size, clips the canvas to it, lets the image view draw, then restores the canvas.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to a rectangle whose four corners each have their own radius.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radii in the order Path.addRoundRect takes them: x and y for top-left, top-right,
     * bottom-right and bottom-left.
     */
    private final float[] mRadii = new float[8];
    /**
     * The path and rect are reused across draws so onDraw allocates nothing.
     */
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Radii in pixels, clockwise from the top-left corner.
     */
    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Each corner gets equal x and y radii, so it is a circular arc. For example, setRadius(8,
        // 8, 0, 0) rounds only the top two corners.
        mRadii[0] = mRadii[1] = leftTop;
        mRadii[2] = mRadii[3] = rightTop;
        mRadii[4] = mRadii[5] = rightBottom;
        mRadii[6] = mRadii[7] = leftBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so the path always matches the current size without a size-change
        // hook.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        // save and restoreToCount limit the clip to the image drawing, so anything drawn on this
        // canvas afterwards is not clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
