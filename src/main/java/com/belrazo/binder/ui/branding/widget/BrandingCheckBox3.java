/*
 * Checkbox whose button drawable takes the branding colour whenever it is enabled and the disabled
 * colour otherwise. The checked state does not affect the colour. The drawable comes from
 * getButtonDrawable on API 23 and above, and on older versions from CompoundButton's private
 * mButtonDrawable field by reflection.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox3 extends AppCompatCheckBox {

    private static final String TAG = "BrandingCheckBox3";

    public BrandingCheckBox3(Context context) {
        super(context);
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when reflective access throws IllegalAccessException, and the tint call below
     * then receives null.
     */
    private Drawable getCompoundButtonDrawable() {
        if (Build.VERSION.SDK_INT >= 23) {
            return this.getButtonDrawable();
        }

        Field buttonDrawableField = null;
        try {
            // The search starts at CompoundButton. If no class declares the field, the
            // RuntimeException from findField is not caught here.
            buttonDrawableField = findField(CompoundButton.class, "mButtonDrawable");
            buttonDrawableField.setAccessible(true);
            return (Drawable) buttonDrawableField.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after every drawable state change, so toggling enabled changes the tint right away.
        if (isEnabled()) {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getBrandingColor());
        } else {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getDisabledColor());
        }
    }

    /**
     * Each class in the superclass chain is checked for a field it declares itself. Running out of
     * superclasses ends the search with a RuntimeException.
     */
    private Field findField(Class<?> topKlass, String fieldName) {
        Class<?> klass = topKlass;
        while (true) {
            try {
                return klass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                klass = klass.getSuperclass();
                if (klass == null)
                    throw new RuntimeException("Field '" + fieldName + "' not found on class " + topKlass);
            }
        }
    }
}
