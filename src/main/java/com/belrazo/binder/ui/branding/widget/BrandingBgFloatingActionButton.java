/*
 * Floating action button whose background tint follows its enabled state. It uses the branding
 * colour when enabled and a fixed grey when disabled, with a darker grey in dark mode on API 29
 * and above. init rebuilds the whole tint list each time the view attaches to a window, so
 * branding and dark-mode changes are picked up on re-attach.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class BrandingBgFloatingActionButton extends FloatingActionButton {

    public BrandingBgFloatingActionButton(Context context) {
        super(context);
    }

    public BrandingBgFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgFloatingActionButton(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the branding colour now, not at construction, so the tint reflects branding as it
     * stands at attach time.
     */
    protected void init() {
        final int brandingColor = OrgBranding.getInstance().getBrandingColor();
        final int disabledBackgroundColor;
        // Dark mode is checked only on API 29 (Q) and above, where setForceDarkAllowed exists.
        // Turning force dark off keeps the system from recolouring the tint chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            setForceDarkAllowed(false);
            disabledBackgroundColor = DISABLED_BACKGROUND_COLOR_DARK;
        } else {
            disabledBackgroundColor = DISABLED_BACKGROUND_COLOR;
        }

        // A ColorStateList uses the first state set that matches, and each colour lines up by
        // index with its state set. The negated state_enabled entry therefore matches disabled
        // views, and the plain entry matches enabled ones.
        setBackgroundTintList(new ColorStateList(new int[][] {
                new int[]{-android.R.attr.state_enabled}, //disabled state
                new int[]{android.R.attr.state_enabled} //enabled state
            },
            new int[]{
                disabledBackgroundColor, brandingColor
            }
            ));
    }

    /**
     * Opaque ARGB colours (alpha ff) used for the disabled tint, in a light and a dark variant.
     */
    protected static final int DISABLED_BACKGROUND_COLOR = 0xfff0f2f5;
    protected static final int DISABLED_BACKGROUND_COLOR_DARK = 0xff606369;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }
}
