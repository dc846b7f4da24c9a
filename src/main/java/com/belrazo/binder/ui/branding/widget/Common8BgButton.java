/*
 * Button with a rounded white background taken from a resource color, a darker version of it for
 * the pressed state, and fixed foreground colors. These four values supply the hooks of its base
 * class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.mepsdk.R;
import com.belrazo.util.ColorUtils;

public class Common8BgButton extends BrandableBgButton {
    public Common8BgButton(Context context) {
        super(context);
    }

    public Common8BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Common8BgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // Both drawables use the inherited corner radius, so pressing changes only the fill color,
        // not the shape.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(ApplicationDelegate.getColor(R.color.mxWhite));
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Darkens the same white resource color by 0.15 through ColorUtils.darker. MeetBgButton
        // uses the same amount on its own base color.
        gd.setColor(ColorUtils.darker(ApplicationDelegate.getColor(R.color.mxWhite), 0.15f));
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected int getNormalFgColor() {
        // Foreground colors are fixed ARGB constants and do not follow branding. Unlike
        // MeetBgButton and SecondaryButton, the pressed value differs from the normal one.
        return 0xff000000;
    }

    @Override
    protected int getPressedFgColor() {
        return 0xffffffff;
    }

}
