/*
 * Spinner whose background tint turns to the branding colour in one focus state, and which opens
 * its drop-down when it gains focus. init runs on each attach and resets the tint, the focus flags
 * and the focus listener.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingSpinner extends AppCompatSpinner {
    protected static final int DEFAULT_UNDERLINE_COLOR = 0xFF8d9199;

    public BrandingSpinner(Context context) {
        super(context);
    }

    public BrandingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        int color = OrgBranding.getInstance().getBrandingColor();
        setSupportBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps the background's shape and replaces its colour. The empty spec matches
        // every state, so it must stay last: a focused view in a window without focus gets the
        // branding colour, and every other state gets the default grey.
        setSupportBackgroundTintList(new ColorStateList(new int[][]{{android.R.attr.state_focused, -android.R.attr.state_window_focused},
                new int[]{}}, new int[]{color, DEFAULT_UNDERLINE_COLOR}));

        // spinner with focus
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The click happens only when the view has a window token, that is, while it is
                // attached, so the drop-down has a window to open on.
                if (hasFocus && BrandingSpinner.this.getWindowToken() != null) {
                    // invoke spinner drop
                    BrandingSpinner.this.performClick();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }
}
