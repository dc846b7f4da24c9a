/*
 * Checkbox tinted from the organisation branding. Each attach to a window runs init, which reads
 * the current branding colours and sets a state-based button tint. On Android 5.0 and up, when the
 * background is a RippleDrawable, init also sets state-based ripple colours.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.util.ColorUtils;

public class BrandingMaterialCheckBox extends AppCompatCheckBox {
    protected static final int ENABLED_OFF_CHECKBOX_COLOR = 0xffbcc2cc;
    protected static final int DISABLED_CHECKBOX_COLOR = 0xfff0f2f5;
    protected static final int DISABLED_RIPPLE_COLOR = 0xffdde2eb;

    public BrandingMaterialCheckBox(Context context) {
        super(context);
    }

    public BrandingMaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every attach, so a change to the branding shows the next time the view is attached.
     */
    protected void init() {
        int color = OrgBranding.getInstance().getBrandingColor();
        // The ripple colour is the light branding colour passed through ColorUtils.lighter with
        // factor 0.35.
        int rippleColor = ColorUtils.lighter(OrgBranding.getInstance().getLightBrandingColor(), 0.35f);
        // The first matching spec wins: a disabled box gets the disabled grey whether or not it is
        // checked, an enabled unchecked box gets the off grey, and only an enabled checked box
        // gets the branding colour.
        setSupportButtonTintList(new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                {-android.R.attr.state_checked}, {android.R.attr.state_checked}}, new int[]{DISABLED_CHECKBOX_COLOR, ENABLED_OFF_CHECKBOX_COLOR, color}));
        // Disabled shows no ripple, enabled unchecked shows a grey ripple, and enabled checked
        // shows the lightened branding ripple; other kinds of background are left as they are.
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
