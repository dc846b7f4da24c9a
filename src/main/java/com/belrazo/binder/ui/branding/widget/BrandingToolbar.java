/*
 * A toolbar that sets its background to the newer branding color each time it is attached to a
 * window.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingToolbar extends Toolbar {

    public BrandingToolbar(Context context) {
        super(context);
    }

    public BrandingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    protected void init() {
        // Reads the color again on every attach. A toolbar attached again after the branding
        // changes picks up the new color, and a subclass that overrides init replaces this step.
        int appColor = OrgBranding.getInstance().getNewBrandingColor();
        setBackgroundColor(appColor);
    }
}
