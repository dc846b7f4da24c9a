/*
 * A button whose colors come from the style string mUIStyle. initColors turns that string into a
 * background and a foreground color. refresh then builds rounded shape drawables from those colors
 * and applies them with a pressed-state selector, the text color and the alpha. refresh runs on
 * attach, on setEnabled and after setUIStyle. Changing the style must go through setUIStyle,
 * because that is the path that recomputes the colors before redrawing.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.ColorUtils;

public class TransactionButton extends AppCompatButton {
    /**
     * Style selector read by initColors and getNormalBgDrawable: empty or null, "normal",
     * "branding", or any string that Color.parseColor accepts. Assigning the field directly does
     * not recompute the colors; setUIStyle does.
     */
    public String mUIStyle = "normal";
    private int backgroundColor;
    private int foregroundColor;

    public TransactionButton(Context context) {
        super(context);
        initColors();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    /**
     * Maps mUIStyle to the two color fields. For example, "#FF0000" parses to a red background
     * with white text. "null" or an unknown name makes parseColor throw, so the catch falls back
     * to a white background with mxCommon3_60 text, the same as "normal".
     */
    private void initColors() {
        if (mUIStyle == null || mUIStyle.length() == 0) {
            backgroundColor = ApplicationDelegate.getColor(R.color.white);
            foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3_60);
        } else if (TextUtils.equals(mUIStyle, "branding")) {
            backgroundColor = OrgBranding.getInstance().getBrandingColor();
            foregroundColor = OrgBranding.getInstance().getBrandingForegroundColor();
        } else if (TextUtils.equals(mUIStyle, "normal")) {
            backgroundColor = ApplicationDelegate.getColor(R.color.white);
            foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3_60);
        } else {
            // Any other style is treated as a color string
            try {
                backgroundColor = Color.parseColor(mUIStyle);
                foregroundColor = ApplicationDelegate.getColor(R.color.white);
            } catch (IllegalArgumentException e) {
                backgroundColor = ApplicationDelegate.getColor(R.color.white);
                foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3_60);
            }
        }
    }

    /**
     * The disabled state reuses the normal background; refresh marks it by dropping the alpha to
     * 0.5 instead.
     */
    protected Drawable getDisabledBgDrawable() {
        return getNormalBgDrawable();
    }

    protected Drawable getNormalBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        // Only the plain white styles get a 1dp mxCommon4_12 border; branding and parsed-color
        // backgrounds are drawn without one.
        if (TextUtils.isEmpty(mUIStyle) || TextUtils.equals(mUIStyle, "normal")
                || TextUtils.equals(mUIStyle, "null")) {
            shape.setStroke(UIDevice.dip2px(getContext(), 1), ContextCompat.getColor(getContext(), R.color.mxCommon4_12));
        }
        shape.setColor(backgroundColor);
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return shape;
    }

    protected int getNormalFgColor() {
        return foregroundColor;
    }

    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The pressed state passes backgroundColor through ColorUtils.darker with 0.15. It has no
        // border, even for the plain styles.
        shape.setColor(ColorUtils.darker(backgroundColor, 0.15f));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    protected int getPressedFgColor() {
        return foregroundColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        refresh();
    }

    protected void refresh() {
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            if (isEnabled()) {
                setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(
                        getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(AndroidUtils.selectorBackgroundDrawable(
                        getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }
        // Normal and pressed text both come from foregroundColor here, so the selector shows one
        // color unless a subclass overrides one of the getters.
        setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));

        if (isEnabled()) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    /**
     * initColors must run before refresh, or the new drawables would be built from the previous
     * style's colors.
     */
    public void setUIStyle(String uiStyle) {
        mUIStyle = uiStyle;
        initColors();
        refresh();
    }
}
