/*
 * Text view that fills its background with a rounded rectangle: the branding colour while enabled,
 * and the mxCommon4_12 resource colour while disabled. The base class gets the branding foreground
 * colour for its text colour and colour filter. The background is chosen on attach and again on
 * every drawable state change, so calling setEnabled swaps it. Each choice builds a new drawable.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;
import com.belrazo.mepsdk.R;

public class BrandingBgTextView extends BrandableTextView {

    public BrandingBgTextView(Context context) {
        super(context);
    }

    public BrandingBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on every drawable state change, such as pressed or focused, not only when enabled
     * changes, and it replaces the background each time.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isEnabled()) {
            setBackgroundDrawable(getNormalBgDrawable());
        } else {
            setBackgroundDrawable(getDisableBgDrawable());
        }
    }

    /**
     * Background for the disabled state, with the same shape and corner radius as the normal one
     * so that only the colour changes.
     */
    protected Drawable getDisableBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(getResources().getColor(R.color.mxCommon4_12));
        gradientDrawable.setCornerRadius(mCornerRadius);
        return gradientDrawable;
    }

    /**
     * Builds the branding-coloured background from the base class's mCornerRadius at the moment of
     * the call.
     */
    protected Drawable getNormalBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        gradientDrawable.setCornerRadius(mCornerRadius);
        return gradientDrawable;
    }

    /**
     * Branding foreground filter for the base class, meant to stand out against the
     * branding-coloured background.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    /**
     * Picks the background again on attach, so it matches the current enabled state even if no
     * state change follows.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isEnabled()) {
            setBackgroundDrawable(getNormalBgDrawable());
        } else {
            setBackgroundDrawable(getDisableBgDrawable());
        }
    }
}
