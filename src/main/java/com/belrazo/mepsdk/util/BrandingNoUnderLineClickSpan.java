/*
 * Styles a clickable URL span with the organisation's branding colour and no underline, and gives
 * it a highlight background while the caller marks it as pressed.
 */
package com.belrazo.mepsdk.util;

import android.os.Build;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class BrandingNoUnderLineClickSpan extends URLSpan {

    private boolean pressed;

    public BrandingNoUnderLineClickSpan(String url) {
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
        // The dark background colour is used only in dark mode on API level Q and above; in every
        // other case the light one is. When the span is not pressed, bgColor is left untouched.
        boolean darkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        if (darkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (pressed) {
                ds.bgColor = ApplicationDelegate.getColor(R.color.web_url_text_color_dark_bg);
            }
        } else {
            if (pressed) {
                ds.bgColor = ApplicationDelegate.getColor(R.color.web_url_text_color_bg);
            }
        }

        ds.setColor(OrgBranding.getInstance().getBrandingColor());
        ds.setUnderlineText(false); // 去除下划线
    }
}
