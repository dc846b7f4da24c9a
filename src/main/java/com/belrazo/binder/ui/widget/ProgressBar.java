/*
 * Platform ProgressBar subclass whose every constructor tints the indeterminate drawable with the
 * branding color.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Indeterminate spinner tinted with the org branding color.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
        applyBrandingTint();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrandingTint();
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBrandingTint();
    }

    private void applyBrandingTint() {
        // The color is read once, at construction. A one-color ColorStateList applies it in every
        // drawable state.
        setIndeterminateTintList(ColorStateList.valueOf(OrgBranding.getInstance().getBrandingColor()));
    }
}
