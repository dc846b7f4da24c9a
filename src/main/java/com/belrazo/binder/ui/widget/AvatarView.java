/*
 * Draws the image, optionally through a circular clip, and then paints a stroke border over it,
 * all in onDraw. setCircle and setBorderColor only store state and invalidate. Every draw
 * recomputes the geometry from the current width and height, so size changes need no extra
 * handling.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Avatar picture that can be clipped to a circle and ringed with a thin border. A border color
 * of 0 draws no border.
 */
public class AvatarView extends AppCompatImageView {

    /**
     * Converted to pixels once in init: at density 3 the stroke is 3px.
     */
    private static final float BORDER_WIDTH_DP = 1f;

    /**
     * Reused across draws so onDraw allocates nothing; it is reset each time before the circle is
     * added.
     */
    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCircle;
    private int mBorderColor;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setCircle(boolean circle) {
        if (mCircle != circle) {
            mCircle = circle;
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // radius is zero before layout, and the clip is skipped then.
        if (mCircle && radius > 0) {
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            // Saving and then restoring to this count limits the clip to the image, so the border
            // drawn afterwards is not clipped.
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
        // Color 0 is fully transparent, so it is taken as no border.
        if (mBorderColor != 0 && radius > 0) {
            mBorderPaint.setColor(mBorderColor);
            // A stroke is centered on its path, so moving it in by half its width keeps all of it
            // inside the view: a 96px view with a 3px stroke gets a circle of radius 46.5.
            float inset = mBorderPaint.getStrokeWidth() / 2f;
            if (mCircle) {
                canvas.drawCircle(cx, cy, radius - inset, mBorderPaint);
            } else {
                canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mBorderPaint);
            }
        }
    }
}
