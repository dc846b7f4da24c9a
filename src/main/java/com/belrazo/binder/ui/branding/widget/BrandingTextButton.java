/*
 * A text button that takes the branding colour for its text and wraps whatever background it
 * already has in a pressed-state selector. The pressed look comes from the background type: light
 * grey when there is none, a darker copy of a plain colour, or a grey-tinted copy of any other
 * drawable. Each constructor runs this after super, so the background from XML or style is already
 * in place.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.ColorUtils;
import com.belrazo.util.Log;

public class BrandingTextButton extends AppCompatButton {
    /**
     * Constructs a new button view.
     *
     * @param context context
     */
    public BrandingTextButton(Context context) {
        super(context);
        applyButtonBackground();
    }

    /**
     * getBackground() here returns what the superclass constructor set, and the selector is built
     * around that drawable.
     */
    private void applyButtonBackground() {
        super.setTextColor(OrgBranding.getInstance().getBrandingColor());

        Drawable background = getBackground();
        Drawable pressedDrawable;
        if (background == null) {
            Log.v("BrandingTextButton", "Background is null.");
            // With no background, AndroidUtils.selectorBackgroundDrawable receives a null normal
            // drawable, and light grey is drawn only when pressed.
            pressedDrawable = new ColorDrawable(getResources().getColor(R.color.lightgray));
        } else if (background instanceof ColorDrawable) {
            Log.v("BrandingTextButton", "Background is ColorDrawable.");
            int pressedColor = ((ColorDrawable) background).getColor();
            // Passes 0.15f to ColorUtils.darker to derive the pressed shade from the existing fill
            // colour.
            pressedColor = ColorUtils.darker(pressedColor, 0.15f);
            pressedDrawable = new ColorDrawable(pressedColor);
        } else {
            Log.v("BrandingTextButton", "Background is not ColorDrawable.");
            // A new instance from the constant state, then mutated, so the SRC_ATOP grey tint
            // changes only the pressed copy and not the normal background.
            pressedDrawable = background.getConstantState().newDrawable().mutate();
            pressedDrawable.setColorFilter(getResources().getColor(R.color.lightgray), PorterDuff.Mode.SRC_ATOP);
        }
        StateListDrawable drawable = AndroidUtils.selectorBackgroundDrawable(background, pressedDrawable);
        // Below API 16 the background is left as it was, though the text colour above is still
        // applied.
        if (Build.VERSION.SDK_INT >= 16) {
            super.setBackground(drawable);

        }
    }

    /**
     * Constructs a new button view.
     *
     * @param context context
     * @param attrs   attrs
     */
    public BrandingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyButtonBackground();
    }

    /**
     * Constructs a new button view.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr def style
     */
    public BrandingTextButton(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyButtonBackground();
    }

}
