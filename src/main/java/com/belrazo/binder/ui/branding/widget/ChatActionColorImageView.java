/*
 * Image view tinted with the chat-action branding filter by default, or with one caller-chosen
 * solid color once setCustomEnableColor has been called.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class ChatActionColorImageView extends BrandableImageView {
    /**
     * Null until setCustomEnableColor runs. Once set, it replaces the branding filter for the life
     * of the view, because nothing here clears it.
     */
    private LightingColorFilter enableColorFilter;

    public ChatActionColorImageView(Context context) {
        super(context);
    }

    public ChatActionColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatActionColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return enableColorFilter == null ? OrgBranding.getInstance().getChatActionColorFilter() : enableColorFilter;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    public void setCustomEnableColor(@ColorInt int color) {
        // LightingColorFilter computes each RGB channel as channel times mul plus add, and leaves
        // alpha untouched. The multiplier's RGB part is zero, so every pixel takes the given
        // color's RGB and keeps its own alpha. Nothing here reapplies the filter, so it is only
        // stored.
        enableColorFilter = new LightingColorFilter(0xFF000000, color);
    }
}
