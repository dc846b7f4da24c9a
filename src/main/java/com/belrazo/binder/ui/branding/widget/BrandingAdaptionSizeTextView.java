/*
 * Shrinks this text view's font until its text fits inside the padded width, and checks again on
 * every draw. onDraw lets the parent draw first and then passes the current text and view width to
 * adjustTextSize. That method measures trial sizes on a copy of the view's paint and applies the
 * final size to the view.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

public class BrandingAdaptionSizeTextView extends BrandingTextView {

    private Paint paint;
    private float textSize;

    public BrandingAdaptionSizeTextView(Context context) {
        super(context);
    }

    public BrandingAdaptionSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void adjustTextSize(String text, int width) {
        if (text == null || width <= 0) {
            return;
        }

        // Copies the view's paint so trial sizes change only this copy, and the view's drawing
        // paint changes only once, at the end.
        paint = new Paint();
        paint.set(this.getPaint());

        // The target is the width minus the left and right padding, and the loop keeps a further
        // 10px margin. For example, a width of 300 with 20px padding on each side gives 260, so
        // the text must measure at most 250px.
        int avilableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        textSize = getTextSize();
        // Shrink the text one pixel at a time until it fits, but not below 15px
        while (textWidth > avilableWidth - 10) {

            // Sizes step down by 1px while above 15, so the smallest size reached is 15px. At that
            // point the loop ends, even if the text is still too wide.
            if (textSize > 15) {
                textSize -= 1;
                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
            } else {
                break;
            }
            textWidth = bounds.width();
        }

        // Applied in raw pixels because getTextSize and the paint measurements are in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String viewText = getText().toString();
        int viewWidth = getWidth();
        adjustTextSize(viewText, viewWidth);
    }

}
