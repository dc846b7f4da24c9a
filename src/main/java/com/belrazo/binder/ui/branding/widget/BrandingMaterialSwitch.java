/*
 * Switch whose thumb, track and ripple are tinted from the organisation branding. Each attach to a
 * window runs init, which reads the branding and light branding colours and derives a lighter
 * ripple colour from the second. It then sets state lists for the thumb and the track. When the
 * background is a RippleDrawable on Android 5.0 and up, it also sets the ripple colours.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.util.ColorUtils;

public class BrandingMaterialSwitch extends SwitchCompat {
    protected static final int ENABLED_OFF_TRACK_COLOR = 0xffbcc2cc;
    protected static final int DISABLED_OFF_THUMB_COLOR = 0xfff0f2f5;
    protected static final int DISABLED_OFF_TRACK_COLOR = 0xffdde2eb;
    protected static final int DISABLED_RIPPLE_COLOR = 0xffdde2eb;

    public BrandingMaterialSwitch(Context context) {
        super(context);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        int color = OrgBranding.getInstance().getBrandingColor();
        int lightColor = OrgBranding.getInstance().getLightBrandingColor();
        int rippleColor = ColorUtils.lighter(lightColor, 0.35f);
        // The two-state specs come first because the first match wins. A checked disabled switch
        // matches the second spec and gets lightColor. A checked enabled switch falls through to
        // the fourth spec and gets the branding colour, and an unchecked enabled thumb is white.
        setThumbTintList(new ColorStateList(new int[][]{{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                {android.R.attr.state_checked, -android.R.attr.state_enabled}, {-android.R.attr.state_checked},
                {android.R.attr.state_checked}}, new int[]{DISABLED_OFF_THUMB_COLOR, lightColor, Color.WHITE, color}));
        // The track uses the same order: disabled off gets the disabled grey, disabled on gets the
        // ripple colour, enabled off gets the off grey, and enabled on gets the light branding
        // colour.
        setTrackTintList(new ColorStateList(new int[][]{{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                {android.R.attr.state_checked, -android.R.attr.state_enabled}, {-android.R.attr.state_checked},
                {android.R.attr.state_checked},}, new int[]{DISABLED_OFF_TRACK_COLOR, rippleColor, ENABLED_OFF_TRACK_COLOR, lightColor}));

        // Disabled shows no ripple and enabled unchecked shows a grey ripple. Enabled checked
        // shows the same ripple colour the track uses when disabled and on.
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
