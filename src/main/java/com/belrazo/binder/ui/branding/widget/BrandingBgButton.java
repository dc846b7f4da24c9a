/*
 * Button that gives its base class branding-coloured backgrounds and foreground colours for the
 * normal and pressed states. Each background method builds a new rounded rectangle on each call.
 * The normal one is filled with the branding colour, and the pressed one with that colour darkened
 * by 0.15 through ColorUtils.darker. Both foreground colours are the branding foreground colour,
 * so only the background changes when the button is pressed.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.util.ColorUtils;

public class BrandingBgButton extends BrandableBgButton {
    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        // mCornerRadius belongs to the base class, so the rectangle gets whatever radius the base
        // holds when it asks for the drawable.
        gradientDrawable.setCornerRadius(mCornerRadius);
        return gradientDrawable;
    }

    @Override
    protected int getNormalFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The pressed fill is derived from the current branding colour, so it stays tied to that
        // colour whenever branding changes.
        gradientDrawable.setColor(
            ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(), 0.15f));
        gradientDrawable.setCornerRadius(mCornerRadius);
        return gradientDrawable;
    }

    @Override
    protected int getPressedFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }
}
