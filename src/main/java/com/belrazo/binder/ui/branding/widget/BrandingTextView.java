/*
 * A text view that takes its icon color filter and default text color from the shared branding
 * settings, through two hooks of BrandableTextView. A text color set through setTextColor(int)
 * overrides the branding color from then on. Force dark is turned off on API 29 and later, so the
 * system does not recolor the branded colors.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class BrandingTextView extends BrandableTextView {
    private boolean hasCustomTextColor;
    private int normalTextColor;

    public BrandingTextView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Supplies the shared branding filter wherever the base class uses its normal color
        // filter.
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        // The branding color is used until setTextColor(int) is called once; after that, the
        // stored color always wins.
        return hasCustomTextColor ? normalTextColor : OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public void setTextColor(int color) {
        // Only this int overload records a custom color; setting a ColorStateList leaves the
        // branding default in place.
        super.setTextColor(color);
        hasCustomTextColor = true;
        normalTextColor = color;
    }
}
