/*
 * Adds a checked indicator to a radio button: init converts the 2dp line height to pixels once,
 * setLineColor changes the paint and redraws, and onDraw paints the button first, then the line,
 * and the line only while checked.
 */
package at.bookworm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Tab of a segmented control: a radio button that draws a line along its bottom edge while
 * checked.
 */
public abstract class TimelineItem extends AppCompatRadioButton {

    private static final float LINE_HEIGHT_DP = 2f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineHeight;

    public TimelineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Runs once from the constructor; subclasses set their colors here.
     */
    public void init(AttributeSet attrs, int defStyle) {
        // With density 2 this gives 4px. An init override that skips super leaves it at 0, so no
        // line is drawn.
        lineHeight = LINE_HEIGHT_DP * getResources().getDisplayMetrics().density;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
