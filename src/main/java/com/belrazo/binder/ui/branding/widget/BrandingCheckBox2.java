/*
 * Checkbox that tints its button drawable by state. It uses the branding colour when enabled and
 * checked, the default colour when enabled and unchecked, and the disabled colour whenever
 * disabled. On API 23 and above the drawable comes from getButtonDrawable. Older versions read
 * CompoundButton's private mButtonDrawable field through a reflective search of the class
 * hierarchy.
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

public class BrandingCheckBox2 extends AppCompatCheckBox {

    private static final String TAG = "BrandingCheckBox2";

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives null if the reflective read throws IllegalAccessException, and that null is what gets
     * tinted.
     */
    private Drawable getCompoundButtonDrawable() {
        if (Build.VERSION.SDK_INT >= 23) {
            return this.getButtonDrawable();
        }

        Field buttonDrawableField = null;
        try {
            // The lookup starts at CompoundButton, which declares mButtonDrawable on the platform
            // versions this branch serves. A missing field throws a RuntimeException that is not
            // caught here.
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
        // Checked wins only while enabled. Every disabled box falls to the last branch, checked or
        // not.
        if (isEnabled() && isChecked()) {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getBrandingColor());
        } else if (isEnabled()) {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getDefaultColor());
        } else {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getDisabledColor());
        }
    }

    /**
     * Climbs from the given class through its superclasses, because getDeclaredField ignores
     * inherited fields. A null superclass means nothing matched, and a RuntimeException naming the
     * field and the starting class is thrown.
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
