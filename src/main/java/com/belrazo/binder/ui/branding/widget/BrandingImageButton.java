/*
 * Image button that takes its colour filters from a theme attribute, a colour set by the caller,
 * or the organisation branding. The constructors run loadAttributes, which turns an optional
 * disableColor attribute into a flat-colour filter. The overridden getDisabledColorFilter and
 * getNormalColorFilter prefer that filter and one stored by setCustomEnableColor, and otherwise
 * fall back to the inherited filter or the OrgBranding filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;
import com.belrazo.mepsdk.R;

public class BrandingImageButton extends BrandableImageButton {
    /**
     * Null unless disableColor gave a nonzero colour, and a null value sends
     * getDisabledColorFilter to the inherited filter.
     */
    private LightingColorFilter disabledColorFilter;
    private LightingColorFilter customEnableColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        loadAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyle, 0);
        // Zero stands for "not set", so a fully transparent disableColor counts the same as no
        // attribute.
        int c = 0;
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                c = a.getColor(attr, 0);
            }
        }
        a.recycle();
        if (c != 0) {
            // A multiplier of 0xFF000000 zeroes each pixel's RGB before c is added, and
            // LightingColorFilter leaves alpha alone. A pixel of (120, 200, 40) therefore becomes
            // c's RGB, and the drawable's shape is drawn in one flat colour.
            disabledColorFilter = new LightingColorFilter(0xFF000000, c);
        }
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        if (disabledColorFilter != null) {
            return disabledColorFilter;
        }
        return super.getDisabledColorFilter();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (customEnableColorFilter != null) {
            return customEnableColorFilter;
        }
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    public void setCustomEnableColor(int color) {
        customEnableColorFilter = new LightingColorFilter(0xff000000, color);
    }
}
