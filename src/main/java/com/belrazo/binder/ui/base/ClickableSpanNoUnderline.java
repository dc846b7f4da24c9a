package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belrazo.util.Log;

/**
 * Clickable span without underline
 */
public class ClickableSpanNoUnderline extends ClickableSpan {
    // Marker color meaning the paint's link color is used
    private static final int COLOR_LINK = -206;

    private OnClickListener listener;
    private int color;

    public interface OnClickListener<T extends ClickableSpanNoUnderline> {
        /**
         * Invoked when the text in the associated TextView has been clicked
         *
         * @param widget The text-associated view
         * @param span   The ClickableSpanNoUnderline instance which has been clicked
         */
        void onClick(View widget, T span);
    }

    /**
     * Constructor
     *
     * @param color    The color of the text
     * @param listener The callback when the link is clicked
     */
    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    /**
     * Constructor. If the link text color is not changed
     *
     * @param listener The callback when the link is clicked
     */
    public ClickableSpanNoUnderline(OnClickListener listener) {
        this(COLOR_LINK, listener);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget, this);
        } else {
            // With no listener, a click is only logged.
            Log.w("ClickableSpan", "listener was null");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call sets the link color and underline. Both are then overridden below.
        super.updateDrawState(ds);
        if (color == COLOR_LINK) {
            ds.setColor(ds.linkColor);
        } else {
            ds.setColor(color);
        }
        ds.clearShadowLayer();
        ds.setUnderlineText(false);
        // Clears any background highlight color on the span text.
        ds.bgColor = 0;
    }
}
