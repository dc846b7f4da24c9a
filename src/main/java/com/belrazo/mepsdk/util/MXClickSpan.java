/*
 * Clickable span that draws links in the app's link colours with no underline, switching to the
 * dark variants only in dark mode on Android 10 or later. A pressed flag set from outside adds a
 * background highlight on the next redraw.
 */
package com.belrazo.mepsdk.util;

import android.os.Build;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class MXClickSpan extends ClickableSpan {

    /**
     * Set only through setPressed, and read only when the span is next drawn.
     */
    private boolean pressed;

    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (pressed) {
                paint.bgColor = ApplicationDelegate.getColor(R.color.web_url_text_color_dark_bg);
            }
            paint.setColor(ApplicationDelegate.getColor(R.color.web_url_text_color_dark));
        } else {
            if (pressed) {
                paint.bgColor = ApplicationDelegate.getColor(R.color.web_url_text_color_bg);
            }
            paint.setColor(ApplicationDelegate.getColor(R.color.web_url_text_color));
        }
        paint.setUnderlineText(false);
    }

    public void setPressed(boolean state) {
        this.pressed = state;
    }
}
