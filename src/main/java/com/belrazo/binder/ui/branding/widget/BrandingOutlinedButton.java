/*
 * Outlined variant of the branding material button. With the outline on, which is the default,
 * refreshEnableColor builds its own tint lists for the background, text, stroke and icon. With the
 * outline off, that method and the colour setters fall through to the parent's filled style.
 * setEnabledColor and setEnabledTextColor store into this class's fields or the parent's,
 * depending on the mode at the time of the call. setOutlineEnabled rebuilds the tints when the
 * mode changes.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class BrandingOutlinedButton extends BrandingMaterialButton {
    /**
     * Starts from the mx_stroke_color attribute, or 0 if the attribute is absent; it survives a
     * refresh only once setCustomColor has been called.
     */
    private int strokeColor;
    private int customTextColor;

    /**
     * Background of the enabled outlined button; the default of 0 leaves it transparent.
     */
    private int enabledBackgroundColor = 0;
    private boolean customColorEnabled;
    private boolean outlineEnabled = true;

    public BrandingOutlinedButton(Context context) {
        super(context);
        loadAttributes(context, null, 0);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BrandingOutlinedButton, defStyle, 0);
        strokeColor = a.getColor(R.styleable.BrandingOutlinedButton_mx_stroke_color, 0);
        a.recycle();
    }

    @Override
    protected void refreshEnableColor() {
        int disabledBConstraint = DISABLED_BACKGROUND_COLOR;
        int disabledTextConstraint = DISABLED_TEXT_COLOR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            setForceDarkAllowed(false);
            disabledBConstraint = DISABLED_BACKGROUND_COLOR_DARK;
            disabledTextConstraint = DISABLED_TEXT_COLOR_DARK;
        }

        if (outlineEnabled) {
            ColorStateList btnColorList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {android.R.attr.state_enabled}}, new int[]{disabledBConstraint, enabledBackgroundColor});
            setBackgroundTintList(btnColorList);

            // customTextColor starts at 0, so calling setCustomColor without setEnabledTextColor
            // gives transparent text and a transparent icon.
            int color = customColorEnabled ? customTextColor : OrgBranding.getInstance().getBrandingColor();
            ColorStateList dtColorList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {android.R.attr.state_enabled}}, new int[]{disabledTextConstraint, color});
            setTextColor(dtColorList);

            // Without custom colours, the stroke field is overwritten with the text colour. A
            // value from the attribute or from setCustomStrokeColor is therefore replaced on this
            // refresh and stays replaced.
            strokeColor = customColorEnabled ? strokeColor : color;
            // A disabled outline gets colour 0, so it is drawn transparent.
            setStrokeColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {android.R.attr.state_enabled}}, new int[]{0, strokeColor}));

            // The icon follows the text colours, and it is tinted only when an icon is set.
            if (getIcon() != null) {
                setIconTint(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                        {android.R.attr.state_enabled}}, new int[]{disabledTextConstraint, color}));
            }
        } else {
            super.refreshEnableColor();
        }
    }

    @Override
    public void reset() {
        refreshEnableColor();
    }

    /**
     * Sets a flag that nothing here clears, and the custom colours apply on the next refresh, for
     * example through reset.
     */
    public void setCustomColor() {
        customColorEnabled = true;
    }

    public void setCustomStrokeColor(int color) {
        strokeColor = color;
    }

    @Override
    public void setEnabledColor(int color) {
        // Values set while the outline is on go only to this class's fields. If the outline is
        // turned off later, the parent's own colours show, not these.
        if (outlineEnabled) {
            enabledBackgroundColor = color;
        } else {
            super.setEnabledColor(color);
        }
    }

    @Override
    public void setEnabledTextColor(int textColor) {
        if (outlineEnabled) {
            customTextColor = textColor;
        } else {
            super.setEnabledTextColor(textColor);
        }
    }

    public void setOutlineEnabled(boolean enabled) {
        // Rebuilds only on an actual change, so repeating the current value does nothing.
        if (enabled != outlineEnabled) {
            outlineEnabled = enabled;
            refreshEnableColor();
        }
    }
}
