/*
 * Button with fixed, non-branded colors: a rounded background that switches to a second constant
 * fill when pressed, and the same foreground constant in both states.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;

public class SecondaryButton extends BrandableBgButton {
    public SecondaryButton(Context context) {
        super(context);
    }

    public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // Both backgrounds use the inherited corner radius, and only the fill constant differs
        // between them.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xFFCCCCCC);
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xFF999999);
        gd.setCornerRadius(mCornerRadius);
        return gd;
    }

    @Override
    protected int getNormalFgColor() {
        // Normal and pressed return the same value, so only the background changes on press.
        return 0xFF333333;
    }

    @Override
    protected int getPressedFgColor() {
        return 0xFF333333;
    }
}
