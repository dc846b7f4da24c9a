/*
 * Supplies BrandableButton with the enabled-state text color and color filter, read from the
 * OrgBranding singleton each time the base class asks rather than cached in a field.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

/**
 * Button whose text and compound drawables take the org branding color while enabled.
 */
public class BrandingButton extends BrandableButton {

    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalTextColor() {
        // Looked up on every call and never stored, so the button follows whatever color
        // OrgBranding holds at that moment.
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
