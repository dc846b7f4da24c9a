/*
 * A branded image view that can also recolor its background drawable with the branding foreground
 * color at a chosen alpha. Three layout attributes decide whether the icon gets the branding
 * filter, whether the background is recolored, and the background alpha. refresh, an override of
 * the BrandableImageView hook, applies the background tint after the base refresh. The setters
 * only store values; they take effect on the next refresh.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;
import com.belrazo.mepsdk.R;

public class BrandingWithAlphaBgImageView extends BrandableImageView {

    private boolean enableBrandingBg = true;
    private boolean enableBrandingIcon = true;
    /**
     * Alpha for the recolored background, passed to Drawable.setAlpha, where 255 is fully opaque.
     */
    private int backgroundAlpha = 255;

    public BrandingWithAlphaBgImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BrandingWithAlphaBgImageView, defStyleAttr, 0);
        // Only attributes actually set are visited, so unset ones keep the field defaults above.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.BrandingWithAlphaBgImageView_backgroundAlpha) {
                backgroundAlpha = typedArray.getInt(attr, 255);
            } else if (attr == R.styleable.BrandingWithAlphaBgImageView_enableBrandingBg) {
                enableBrandingBg = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.BrandingWithAlphaBgImageView_enableBrandingIcon) {
                enableBrandingIcon = typedArray.getBoolean(attr, true);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // With icon branding off, a null filter is returned for the icon.
        return enableBrandingIcon ? OrgBranding.getInstance().getBrandingColorFilter() : null;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Multiplying by black zeroes every RGB channel, and adding the foreground color then
        // makes each pixel that color. Only the drawable's alpha shape survives, so any background
        // becomes a silhouette in the branding foreground color.
        LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK,
                OrgBranding.getInstance().getNewBrandingFgColor());
        Drawable drawable = getBackground();
        // A view without a background is left alone, and with background branding off the
        // background keeps its own colors.
        if (enableBrandingBg && drawable != null) {
            drawable.setColorFilter(colorFilter);
            // Applied after the filter. For example, 128 draws the silhouette at about half
            // opacity.
            drawable.setAlpha(backgroundAlpha);
            setBackgroundDrawable(drawable);
        }
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setEnableBrandingBg(boolean enableBrandingBg) {
        this.enableBrandingBg = enableBrandingBg;
    }

    public void setEnableBrandingIcon(boolean enableBrandingIcon) {
        this.enableBrandingIcon = enableBrandingIcon;
    }
}
