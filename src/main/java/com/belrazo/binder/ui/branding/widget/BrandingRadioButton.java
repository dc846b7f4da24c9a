/*
 * Radio button coloured by checked state alone. The label and button tint are grey when unchecked
 * and the branding colour when checked, and any compound drawables get a matching branding or
 * disabled colour filter from OrgBranding. The constructors build the shared colour list, and
 * onAttachedToWindow applies the text colour, the drawable filters and the button tint. setChecked
 * reapplies the text colour and the filters on each change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

/**
 * Only support checked/unchecked.
 */
public class BrandingRadioButton extends AppCompatRadioButton {

    /**
     * Shared by the text colour and the button tint; applyTextColor builds it if it is still null.
     */
    private ColorStateList colorStateList;

    public BrandingRadioButton(Context context) {
        super(context);
        initColors();
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    private void initColors() {
        int accentColor = OrgBranding.getInstance().getBrandingColor();
        // Unchecked uses the clr_slide_text resource colour; checked uses the branding colour as
        // read at construction.
        colorStateList = createStateColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), accentColor);
    }

    private ColorStateList createStateColorList(int uncheckedStateColor, int checkedStateColor) {
        int[] colors = new int[]{uncheckedStateColor, checkedStateColor};
        // The unchecked spec comes first and matches any unchecked state, whether enabled or not.
        int[][] state = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        return new ColorStateList(state, colors);
    }

    private void applyButtonTint() {
        // On Android 5.0 and up the framework tint call is used, and from 4.1 to 4.4 the tint is
        // applied by hand. Below 4.1 the button is not tinted at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Api >= Lollipop
            super.setButtonTintList(colorStateList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Api Jelly Bean to Kitkat
            try {
                // Get the button drawable
                Field f = CompoundButton.class.getDeclaredField("mButtonDrawable");
                // CompoundButton holds the button drawable in the private field mButtonDrawable,
                // which is read here by reflection. The drawable is tinted through DrawableCompat
                // and then set back on the button.
                f.setAccessible(true);
                Drawable buttonDrawable = (Drawable) f.get(this);
                if (buttonDrawable != null) {
                    DrawableCompat.setTintList(buttonDrawable, colorStateList);
                    super.setButtonDrawable(buttonDrawable);
                }
            } catch (NoSuchFieldException e) {
                // If the field is missing or cannot be read, the error is printed and the button
                // keeps its untinted drawable.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyCompoundDrawableFilters() {
        // The slots are left, top, right and bottom. Each non-null slot gets its filter from the
        // checked state alone, so a disabled but checked button still shows the branding filter.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        ColorFilter brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        ColorFilter disabledColorFilter = OrgBranding.getInstance().getDisabledColorFilter();

        if (drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
        }
        if (drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
        }
        if (drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
        }
        if (drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
        }
    }

    private void applyTextColor() {
        if (colorStateList == null) {
            // setChecked can run before initColors, because CompoundButton's constructor can call
            // it while reading attributes, so the list is built here if it is still missing.
            colorStateList = createStateColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }

        super.setTextColor(colorStateList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundDrawableFilters();
        applyButtonTint();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The compound drawable filters are not state lists, so every check change has to set them
        // again.
        applyTextColor();
        applyCompoundDrawableFilters();
    }
}
