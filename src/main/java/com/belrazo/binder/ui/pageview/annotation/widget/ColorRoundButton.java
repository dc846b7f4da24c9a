/*
 * Draws a square rounded rectangle filled with filledColor and, while selected, a 10-pixel stroke
 * in strokeColor over the same shape. Each setter stores its value and calls invalidate so that
 * onDraw repaints with it.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    private int filledColor;

    private Paint fillPaint;

    private RectF rect;

    /**
     * Kept here instead of in View's own selected state, since setSelected below does not call
     * super; only onDraw reads it.
     */
    private boolean selected;

    private int strokeColor = 0xff00ffff; // cyan

    private Paint strokePaint;

    public ColorRoundButton(Context context) {
        super(context);
        fillPaint = new Paint();
        rect = new RectF();
        strokePaint = new Paint();

        initPaints();
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        rect = new RectF();
        strokePaint = new Paint();

        initPaints();
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        rect = new RectF();
        strokePaint = new Paint();

        initPaints();
    }

    /**
     * Only the stroke paint is set up once. The fill paint is reconfigured on every draw because
     * filledColor can change.
     */
    private void initPaints() {
        /*
         * Stroke paint
         */
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(strokeColor);
    }

    public int getFilledColor() {
        return filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The side is the smaller dimension, anchored at the top-left. For example, an 80 by 56
        // view gives a 56 by 56 rect at (0,0) and leaves the right 24 pixels empty.
        int min;

        // Make sure rectangle is a square
        if (width > height) {
            min = height;
            width = min;
        } else if (width < height) {
            min = width;
            height = min;
        } else {
            min = height;
            height = width;
            width = min;
        }

        /*
         * Fill paint
         */
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(filledColor);
        fillPaint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, width, height);
        // Corner radius is 15 pixels on both axes.
        canvas.drawRoundRect(rect, 15, 15, fillPaint);

        // The outline is drawn after the fill so it lies on top of it.
        if (selected) {
            canvas.drawRoundRect(rect, 15, 15, strokePaint);
        }
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * The paint is updated too, because initPaints copied strokeColor into it only once.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }
}
