/*
 * Radio button tinted from the organisation branding, rebuilt by init on each attach to a window.
 * In dark mode on Android 10 and up it uses darker greys for the button and also sets the text
 * colour. Otherwise only the button tint changes, and the text keeps the colour it already had.
 * Both modes set the same ripple colours when the background is a RippleDrawable.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.ColorUtils;

public class BrandingMaterialRadioButton extends AppCompatRadioButton {
    protected static final int ENABLED_OFF_CHECKBOX_COLOR = 0xffbcc2cc;
    protected static final int DISABLED_CHECKBOX_COLOR = 0xfff0f2f5;
    protected static final int DISABLED_RIPPLE_COLOR = 0xffdde2eb;
    /**
     * Dark counterparts of the greys above; in dark mode the button greys also serve as text
     * colours.
     */
    protected static final int ENABLED_OFF_CHECKBOX_COLOR_DARK = 0xff8d9199;
    protected static final int DISABLED_CHECKBOX_COLOR_DARK = 0xff606369;
    protected static final int DISABLED_RIPPLE_COLOR_DARK = 0xff767a81;

    public BrandingMaterialRadioButton(Context context) {
        super(context);
    }

    public BrandingMaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        int color = OrgBranding.getInstance().getBrandingColor();
        int rippleColor = ColorUtils.lighter(OrgBranding.getInstance().getLightBrandingColor(), 0.35f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            // Stops forced darkening for this view so the chosen dark greys are drawn as given.
            setForceDarkAllowed(false);
            // The first matching spec wins: disabled takes the dark disabled grey, enabled
            // unchecked takes the dark off grey, and enabled checked takes the branding colour.
            setSupportButtonTintList(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                    new int[]{DISABLED_CHECKBOX_COLOR_DARK, ENABLED_OFF_CHECKBOX_COLOR_DARK, color}));
            // The label depends only on the enabled state: disabled text uses the dark disabled
            // grey and enabled text uses the dark off grey, whether checked or not.
            setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {android.R.attr.state_enabled}}, new int[]{DISABLED_CHECKBOX_COLOR_DARK, ENABLED_OFF_CHECKBOX_COLOR_DARK}));
        } else {
            setSupportButtonTintList(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                    new int[]{DISABLED_CHECKBOX_COLOR, ENABLED_OFF_CHECKBOX_COLOR, color}));
        }
        // Disabled shows no ripple, enabled unchecked shows a grey ripple, and enabled checked
        // shows the ripple made from the lightened light branding colour.
        if (Build.VERSION.SDK_INT >= 21 && getBackground() instanceof RippleDrawable) {
            ((RippleDrawable) getBackground()).setColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {-android.R.attr.state_checked}, {android.R.attr.state_enabled}},
                    new int[]{Color.TRANSPARENT, DISABLED_RIPPLE_COLOR, rippleColor}));
        } else if (Build.VERSION.SDK_INT < 21) {
            GradientDrawable rippleDrawable = new GradientDrawable();
            rippleDrawable.setColor(Color.WHITE);
            DrawableCompat.setTintList(DrawableCompat.wrap(rippleDrawable), new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                    {-android.R.attr.state_checked}, {android.R.attr.state_enabled}},
                    new int[]{Color.TRANSPARENT, DISABLED_RIPPLE_COLOR, rippleColor}));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }
}
