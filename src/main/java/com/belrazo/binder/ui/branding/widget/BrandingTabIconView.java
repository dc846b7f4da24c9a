/*
 * A BrandableImageView for tab icons: the branding colour filter when selected, and the light
 * default filter otherwise. When refresh() is called is decided by the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingTabIconView extends BrandableImageView {

    public BrandingTabIconView(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected void refresh() {
        // Selection alone decides the tint; enabled and activated states are not checked.
        if (super.isSelected()) {
            super.setColorFilter(getNormalColorFilter());
        } else {
            super.setColorFilter(OrgBranding.getInstance().getLightDefaultColorFilter());
        }
    }

    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
