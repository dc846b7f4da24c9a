package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTabLayout extends TabLayout {
    /**
     * Constructs a new tab layout.
     *
     * @param context context
     */
    public BrandingTabLayout(Context context) {
        super(context);
    }

    /**
     * Runs on every attach and replaces any background set in XML or code. It is protected so a
     * subclass can change the color.
     */
    protected void init() {
        this.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * Constructs a new tab layout.
     *
     * @param context context
     * @param attrs   attrs
     */
    public BrandingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new tab layout.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr def style
     */
    public BrandingTabLayout(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
