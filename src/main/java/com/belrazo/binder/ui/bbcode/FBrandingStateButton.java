/*
 * A branded button whose border styles set the text color and tint a bordered background drawable
 * with colors taken from the OrgBranding singleton. Alongside the two overridden styles,
 * setChatActionColorBorderStyle does the same with the chat action color. Each call loads a fresh
 * drawable from resources and applies a color filter before setting it as the background.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.mepsdk.R;

public class FBrandingStateButton extends BrandingStateButton {
    public int align;

    public FBrandingStateButton(Context context) {
        super(context);
    }

    @Override
    public void setBrandingFgBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());

        Drawable background = getResources().getDrawable(R.drawable.bg_white_border_button_normal);
        background.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        super.setBackgroundDrawable(background);
    }

    /**
     * Same steps as the foreground style with the chat action color; not an override, so callers
     * must invoke it directly.
     */
    public void setChatActionColorBorderStyle() {
        setTextColor(OrgBranding.getInstance().getChatActionColor());

        Drawable background = getResources().getDrawable(R.drawable.bg_white_border_button_normal);
        background.setColorFilter(OrgBranding.getInstance().getChatActionColorFilter());
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setNormalBorderStyle() {
        // Uses the primary border drawable instead of the white one, tinted with the main branding
        // color.
        setTextColor(OrgBranding.getInstance().getBrandingColor());

        Drawable background = getResources().getDrawable(
                R.drawable.bg_primary_border_button_normal);
        background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        super.setBackgroundDrawable(background);
    }

}
