/*
 * Image view whose background drawable, rather than its image, is tinted with the organization's
 * branding colour filter. refresh fetches that filter and applies it to the current background,
 * and a view with no background is left unchanged.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingBackgroundImageView extends BrandableImageView {

    public BrandingBackgroundImageView(Context context) {
        super(context);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Looked up from the OrgBranding singleton on each call, so every refresh uses the filter
        // it holds at that moment.
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected void refresh() {
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setColorFilter(getNormalColorFilter());
        }
    }
}
