/*
 * Image button that gives its base class a branding colour filter for its normal state, taken from
 * the OrgBranding singleton's getNewBrandingForegroundColorFilter each time the base asks for it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class BrandingFgImageButton extends BrandableImageButton {
    public BrandingFgImageButton(Context context) {
        super(context);
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses getNewBrandingForegroundColorFilter, which is a different OrgBranding method from the
     * getBrandingForegroundColorFilter that BrandingBgTextView uses.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getNewBrandingForegroundColorFilter();
    }
}
