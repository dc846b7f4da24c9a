/*
 * A branded text view whose background is rebuilt on every drawable state change as a rounded
 * rectangle with a transparent fill and a 1dp border in the current branding color. Because the
 * background is rebuilt each time, the border picks up a changed branding color on the next state
 * change. The state list has one entry for every state, so pressed, focused and disabled all look
 * the same. The corner radius comes from the mx_button_corner dimension.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class BrandingTextWithBorder extends BrandingTextView {
    public BrandingTextWithBorder(Context context) {
        super(context);
    }

    public BrandingTextWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GradientDrawable createBorderDrawable(int normalFillColor, int normalBorderColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // getDimension returns the dimension already converted to pixels.
        gd.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        gd.setColor(normalFillColor);

        gd.setStroke(UIDevice.dip2px(getContext(), 1), normalBorderColor);
        return gd;
    }

    /**
     * create the state drawable, you can directly set this one for the state.
     *
     * @return State Drawable
     */
    private StateListDrawable createStateDrawable() {
        StateListDrawable bg = new StateListDrawable();

        int normalFillColor = Color.TRANSPARENT;
        int normalBorderColor = OrgBranding.getInstance().getBrandingColor();
        GradientDrawable normalDrawable = createBorderDrawable(normalFillColor, normalBorderColor);

        // An empty state set matches any state, so this single entry is always shown.
        bg.addState(new int[]{}, normalDrawable);

        return bg;
    }

    /**
     * set the bordered background in the current branding color.
     */
    private void applyBorderBackground() {
        // setBackground needs API 16. Older versions use the deprecated setter with the same
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createStateDrawable());
        } else {
            //noinspection deprecation
            setBackgroundDrawable(createStateDrawable());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A new drawable is built on every state change, reading the branding color each time.
        applyBorderBackground();
    }
}
