/*
 * Paints the swatch from two fields, the fill color and the stroke size. Each setter stores its
 * value and invalidates. update feeds the same path as setStrokeSize, so a swatch registered with
 * an Observable redraws whenever a size is pushed.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Round palette swatch: a disc filled with its color. A stroke size above zero adds a white dot
 * in the middle whose diameter is that size (at most half the disc), showing the pen width. As
 * an Observer it takes each size the tool panel announces as its stroke size.
 */
public class ColorButton extends View implements Observer {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFilledColor = Color.BLACK;
    private int mStrokeSize;

    public ColorButton(Context context) {
        super(context);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Made clickable here so it takes clicks without a layout attribute.
        setClickable(true);
        mDotPaint.setColor(Color.WHITE);
    }

    public int getFilledColor() {
        return mFilledColor;
    }

    public void setFilledColor(int color) {
        mFilledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return mStrokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        mStrokeSize = strokeSize;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object value) {
        // Values of any other type, and null, are ignored.
        if (value instanceof Integer) {
            setStrokeSize((Integer) value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is removed before sizing, so the disc sits centered in the content area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 56 by 48 view with 4px padding on every side has a 48 by 40 content area, radius 20
        // and center (28, 24).
        float radius = Math.min(width, height) / 2f;
        // Nothing is drawn before layout or when padding leaves no room.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mFillPaint.setColor(mFilledColor);
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        if (mStrokeSize > 0) {
            // The dot radius is half the stroke size, capped at half the disc's radius: on that
            // radius-20 disc, size 12 gives 6 and size 30 gives 10.
            canvas.drawCircle(cx, cy, Math.min(mStrokeSize / 2f, radius / 2f), mDotPaint);
        }
    }
}
