/*
 * Badge text view that draws white text on a background filled with a stored colour. The colour is
 * read from branding at construction or set later through setGradientDrawableBackgroundColor, and
 * it is painted into the background each time the view attaches to a window.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingBadgeTextView extends AppCompatTextView {

    /**
     * Fill colour for the background, applied only in onAttachedToWindow.
     */
    private int backgroundColor;

    public BrandingBadgeTextView(Context context) {
        super(context);
        initBrandingColor();
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBrandingColor();
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBrandingColor();
    }

    private void initBrandingColor() {
        backgroundColor = OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setTextColor(Color.WHITE);

        // set the color of GradientDrawable of view's background
        GradientDrawable gd = (GradientDrawable) this.getBackground();
        // The cast above requires the background to be a GradientDrawable, such as a shape set in
        // the layout. Any other background type fails the cast.
        gd.setColor(backgroundColor);
    }

    /**
     * Only stores the colour, so it shows on the next attach to a window and not immediately.
     */
    public void setGradientDrawableBackgroundColor(int color) {
        backgroundColor = color;
    }
}
