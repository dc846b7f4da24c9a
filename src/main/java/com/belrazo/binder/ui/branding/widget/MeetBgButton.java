/*
 * Button with a rounded background in the meet branding color, darkened by 0.15 through
 * ColorUtils.darker for the pressed state. The foreground is the same fixed constant in both
 * states.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.util.ColorUtils;

public class MeetBgButton extends BrandableBgButton {
    public MeetBgButton(Context context) {
        super(context);
    }

    public MeetBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // Reads the meet color on every call, so each new drawable reflects the current branding.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(OrgBranding.getInstance().getMeetColor());
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Pressed fill is derived from the same branding color as the normal fill, so both track
        // branding together.
        gd.setColor(ColorUtils.darker(OrgBranding.getInstance().getMeetColor(), 0.15f));
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected int getNormalFgColor() {
        // Normal and pressed return the same constant, so only the background signals a press.
        return 0xffffffff;
    }

    @Override
    protected int getPressedFgColor() {
        return 0xffffffff;
    }


}
