/*
 * Text view whose background is a rounded rectangle rebuilt on attach and on every drawable-state
 * change. It is filled with the OrgBranding chat-action color while enabled and with a fixed
 * resource color while disabled. The text color and color filter for the normal state come from
 * the branding foreground color through the base-class hooks.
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

public class ChatActionBgTextView extends BrandableTextView {
    public ChatActionBgTextView(Context context) {
        super(context);
    }

    public ChatActionBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatActionBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isEnabled()) {
            setBackgroundDrawable(getNormalBgDrawable());
        } else {
            setBackgroundDrawable(getDisableBgDrawable());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isEnabled()) {
            this.setBackgroundDrawable(getNormalBgDrawable());
        } else {
            this.setBackgroundDrawable(getDisableBgDrawable());
        }
    }

    /**
     * Uses the inherited corner radius, so the enabled and disabled backgrounds keep the same
     * outline and only the fill differs.
     */
    protected Drawable getDisableBgDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(getResources().getColor(R.color.mxCommon4_12));
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    protected Drawable getNormalBgDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Branding is read here on every call rather than cached, so each new drawable reflects
        // the current chat-action color.
        gd.setColor(OrgBranding.getInstance().getChatActionColor());
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

}
