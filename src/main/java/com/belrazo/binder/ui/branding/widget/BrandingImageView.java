/*
 * Image view whose normal colour filter comes from setCustomEnableColor when one was set, and
 * otherwise from the shared OrgBranding filter; refresh only defers to the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingImageView extends BrandableImageView {
    private LightingColorFilter customEnableColorFilter;

    public BrandingImageView(Context context) {
        super(context);
    }

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (customEnableColorFilter != null) {
            return customEnableColorFilter;
        }
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * This is the same flat-colour filter as the image button's: RGB is multiplied by zero, the
     * colour is added and alpha is kept. The filter is only stored here, and nothing in this class
     * reapplies it.
     */
    public void setCustomEnableColor(int color) {
        customEnableColorFilter = new LightingColorFilter(0xff000000, color);
    }
}
