/*
 * Draws a rounded square filled with filledColor, sized to the shorter side of the view and
 * anchored at the top-left corner. ColorPenPanel reads the color back through getFilledColor when
 * a swatch is clicked.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    private Paint paint = new Paint();
    private RectF rect = new RectF();

    private int filledColor;
    private boolean selected;

    public ColorRoundButton(Context context) {
        super(context);
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFilledColor() {
        return filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Use a square based on the smaller side.
        if (width > height) {
            width = height;
        } else if (width < height) {
            height = width;
        } else {
            int tmp = height;
            height = width;
            width = tmp;
        }

        paint.setAntiAlias(true);
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, height, width);
        // The corner radius of 15 is in pixels and does not scale with the square's size.
        canvas.drawRoundRect(rect, 15, 15, paint);
    }

    public void setFilledColor(int filledColor) {
        // No invalidate here, so a color change shows only after the next redraw.
        this.filledColor = filledColor;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // invalidate schedules a redraw of the view.
        invalidate();
    }
}
