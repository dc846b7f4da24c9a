/*
 * A switch whose thumb and track are tinted from optional XML colours, with OrgBranding colours as
 * the fallback. Constructors read the attributes through initAttributes. onAttachedToWindow then
 * builds two ColorStateLists, checked-enabled, disabled and otherwise, and tints the thumb and
 * track with them, so the branding values are read again each time the view attaches.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class BrandingSwitch extends SwitchCompat {
    /**
     * 0 means "not set"; onAttachedToWindow then uses branding colours instead.
     */
    private int onColor = 0;
    private int offColor = 0;
    /**
     * Grey used for both thumb and track while disabled unless the layout gives another colour.
     */
    private int disabledColor = ApplicationDelegate.getColor(R.color.mxGrey08);

    public BrandingSwitch(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BrandingSwitch,
                defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.BrandingSwitch_onColor) {
                onColor = typedArray.getColor(index, 0);
            } else if(index == R.styleable.BrandingSwitch_offColor) {
                offColor = typedArray.getColor(index, 0);
            } else if (index == R.styleable.BrandingImageButton_disableColor) {
                disabledColor = typedArray.getColor(index, 0);
            }
        }
        typedArray.recycle();
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        // For example, with no onColor attribute, the checked thumb takes the current branding
        // colour.
        int onThumbColor =  onColor != 0 ? onColor : brandingColor;
        int defaultColor = OrgBranding.getInstance().getDefaultColor();
        int offThumbColor = offColor != 0 ? offColor : defaultColor;

        int[] thumbColors = new int[] {
                onThumbColor,
                disabledColor,
                offThumbColor,
        };
        // Rows are matched in order and the empty row matches anything, so it must stay last. A
        // checked but disabled switch fails row one, matches row two, and gets disabledColor.
        int thumbStates[][] = {
                {android.R.attr.state_checked, android.R.attr.state_enabled},
                {-android.R.attr.state_enabled},
                {}
        };
        ColorStateList thumbColorList = new ColorStateList(thumbStates, thumbColors);
        AndroidUtils.tint(getThumbDrawable(), thumbColorList);

        int lightBrandingColor = OrgBranding.getInstance().getLightBrandingColor();
        // The track uses the lighter branding and default colours, so it stays paler than the
        // thumb unless explicit onColor/offColor override both.
        int onTrackColor =  onColor != 0 ? onColor : lightBrandingColor;
        int lightDefaultColor = OrgBranding.getInstance().getLightDefaultColor();
        int offTrackColor = offColor != 0 ? offColor : lightDefaultColor;

        int[] trackColors = new int[] {
                onTrackColor,
                disabledColor,
                offTrackColor,
        };
        int trackStates[][] = {
                {android.R.attr.state_checked, android.R.attr.state_enabled},
                {-android.R.attr.state_enabled},
                {}
        };
        ColorStateList trackColorList = new ColorStateList(trackStates, trackColors);
        AndroidUtils.tint(getTrackDrawable(), trackColorList);
    }
}
