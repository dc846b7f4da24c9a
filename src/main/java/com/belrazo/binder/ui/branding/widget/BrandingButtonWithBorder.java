/*
 * Button whose background is a state list of outlined rounded rectangles. When pressed it shows an
 * mxGrey08 fill with a branding-colour border. When disabled it shows an mxBg1 fill and a border
 * of the same colour. In any other state it shows a transparent fill with a branding border. The
 * full state list is rebuilt and set again on every drawable state change, replacing any
 * background from the layout.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds one rectangle with the given fill and a stroke 1dp wide, converted to pixels by
     * UIDevice.dip2px. The corner radius comes from the mx_button_corner dimension resource.
     */
    private GradientDrawable createBorderDrawable(int fillColor, int lineColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setStroke(UIDevice.dip2px(getContext(), 1f), lineColor);
        return gradientDrawable;
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order they were added. A
     * pressed state therefore wins over disabled, and the empty set must stay last as the
     * catch-all.
     */
    private StateListDrawable createStateDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08), OrgBranding.getInstance().getBrandingColor()));
        // Fill and border use the same colour here, so a disabled button shows no outline that
        // differs from its fill.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
            createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1),
                ContextCompat.getColor(getContext(), R.color.mxBg1)));
        stateListDrawable.addState(new int[]{}, createBorderDrawable(Color.TRANSPARENT, OrgBranding.getInstance().getBrandingColor()));
        return stateListDrawable;
    }


    private void applyBackground() {
        // setBackground exists from API 16 (Jelly Bean). Older versions use setBackgroundDrawable,
        // which has the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createStateDrawable());
        } else {
            setBackgroundDrawable(createStateDrawable());
        }
    }

    /**
     * Calls super first so the base button handles the state, then puts this state list on top of
     * its result.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyBackground();
    }

}
