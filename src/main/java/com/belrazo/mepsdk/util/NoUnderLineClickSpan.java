/*
 * A URLSpan that draws its link text without an underline and colours it from app colour
 * resources. The dark palette is used only when dark mode is on and the device runs Android Q or
 * later. While setPressed(true) is in effect, a background highlight colour is also painted.
 * Clicks go to URLSpan's default handling.
 */
package com.belrazo.mepsdk.util;

import android.os.Build;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class NoUnderLineClickSpan extends URLSpan {

    /**
     * Read only in updateDrawState, so changing it shows no effect until the text is drawn again.
     */
    private boolean pressed;

    public NoUnderLineClickSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        boolean isNightMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        // Both conditions are needed for the dark colours; a device below Q in dark mode still
        // gets the light palette.
        if (isNightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // When the span is not pressed, bgColor is left as the paint already had it.
            if (pressed) {
                ds.bgColor = ApplicationDelegate.getColor(R.color.web_url_text_color_dark_bg);
            }
            ds.setColor(ApplicationDelegate.getColor(R.color.web_url_text_color_dark));
        } else {
            if (pressed) {
                ds.bgColor =
                        ApplicationDelegate.getColor(R.color.web_url_text_color_bg);
            }
            ds.setColor(ApplicationDelegate.getColor(R.color.web_url_text_color));
        }
        ds.setUnderlineText(false);  // 去掉下划线
    }
}
