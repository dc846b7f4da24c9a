/*
 * Navigation text view that uses the nav foreground branding color when customisation is on.
 * Otherwise it uses a default text color captured at construction from android:textColor, with the
 * branding foreground color as the fallback.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {
    /**
     * Set once by readTextColorAttribute in each constructor and read only by getNormalTextColor.
     */
    private int defaultTextColor;

    public NavFgTextView(Context context) {
        super(context);
        readTextColorAttribute(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextColorAttribute(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTextColorAttribute(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColor();
        } else {
            return defaultTextColor;
        }
    }

    private void readTextColorAttribute(Context context, AttributeSet attrs) {
        // A one-entry attribute array, so index 0 below is textColor. If no value resolves,
        // getColor returns the branding foreground color given as its default.
        int[] attr = {android.R.attr.textColor};
        TypedArray array = context.obtainStyledAttributes(attrs, attr);
        defaultTextColor = array.getColor(0, OrgBranding.getInstance().getBrandingForegroundColor());
        // recycle hands the TypedArray back for reuse, so it must not be read after this line.
        array.recycle();
    }
}
