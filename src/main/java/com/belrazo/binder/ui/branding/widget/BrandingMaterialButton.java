/*
 * Material button whose background and text tints follow its enabled state. Enabled uses a caller
 * colour or the branding colour; disabled uses fixed greys, with darker values in dark mode on
 * Android 10 and up. refreshEnableColor builds both tint lists and runs on every drawable-state
 * change once the view is attached. onAttachedToWindow forces such a change so the first attach
 * gets the tints too, and reset rebuilds them after the setters change the stored colours.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class BrandingMaterialButton extends MaterialButton {
    protected static final int DISABLED_BACKGROUND_COLOR = 0xfff0f2f5;
    protected static final int DISABLED_TEXT_COLOR = 0xffbcc2cc;
    protected static final int DISABLED_BACKGROUND_COLOR_DARK = 0xff606369;
    protected static final int DISABLED_TEXT_COLOR_DARK = 0xff8d9199;

    /**
     * Zero means "use the branding colour", which is read afresh on each refresh, so fully
     * transparent cannot be chosen here.
     */
    private int enabledColor = 0;
    private int enabledTextColor = 0xFFFFFFFF;

    public BrandingMaterialButton(Context context) {
        super(context);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Before attach no tints are built; the attach path below triggers this method again.
        if (isAttachedToWindow()) {
            refreshEnableColor();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshed through drawableStateChanged, so the background takes the attached state too:
        // refreshEnableColor alone reads the state here, and the attach then no longer hands it to
        // the background, which drew the disabled colours while enabled.
        refreshDrawableState();
    }

    protected void refreshEnableColor() {
        int bColor = enabledColor != 0 ? enabledColor : OrgBranding.getInstance().getBrandingColor();
        int dbColor = DISABLED_BACKGROUND_COLOR;
        int dtColor = DISABLED_TEXT_COLOR;
        // In dark mode, forced darkening is turned off for this view so the chosen dark greys are
        // drawn as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            setForceDarkAllowed(false);
            dbColor = DISABLED_BACKGROUND_COLOR_DARK;
            dtColor = DISABLED_TEXT_COLOR_DARK;
        }
        // A ColorStateList takes the first spec that matches, so the disabled entry must come
        // before the enabled one.
        ColorStateList btnColorList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                {android.R.attr.state_enabled}}, new int[]{dbColor, bColor});
        setBackgroundTintList(btnColorList);

        ColorStateList textColorList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                {android.R.attr.state_enabled}}, new int[]{dtColor, enabledTextColor});
        setTextColor(textColorList);
    }

    public void reset() {
        refreshEnableColor();
    }

    /**
     * Only stores the colour, and reset applies it; passing 0 goes back to the branding colour.
     */
    public void setEnabledColor(int color) {
        enabledColor = color;
    }

    public void setEnabledTextColor(int textColor) {
        enabledTextColor = textColor;
    }
}
