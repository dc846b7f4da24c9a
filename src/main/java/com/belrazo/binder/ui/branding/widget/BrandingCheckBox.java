/*
 * Checkbox that tints its button drawable with branding colours according to state and lets a
 * listener cancel toggles and observe check changes. drawableStateChanged picks the colour:
 * branding when enabled and unchecked, the default colour when enabled and checked, and the
 * disabled colour otherwise. toggle asks the listener's beforeChange first, and setChecked reports
 * the result through afterChange. On API 23 and above the button drawable comes from
 * getButtonDrawable. Below that it is read from CompoundButton's private mButtonDrawable field by
 * reflection.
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

public class BrandingCheckBox extends AppCompatCheckBox {

    private static final String TAG = "BrandingCheckBox";

    /**
     * Single optional listener. With null, toggles always go through and no callbacks run.
     */
    private OnExtendedCheckedChangedListener listener;

    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when reflective access throws IllegalAccessException, and that null is passed
     * on to AndroidUtils.tint.
     */
    private Drawable getCompoundButtonDrawable() {
        if (Build.VERSION.SDK_INT >= 23) {
            return this.getButtonDrawable();
        }

        Field buttonDrawableField = null;
        try {
            // findField searches upward from CompoundButton. If no class declares the field, its
            // RuntimeException is not caught here and propagates out.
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

        // Unchecked enabled boxes get the branding colour and checked enabled boxes get the
        // default colour. Any disabled box gets the disabled colour, whether checked or not.
        if (isEnabled() && !isChecked()) {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getBrandingColor());
        } else if (isEnabled()) {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getDefaultColor());
        }else {
            AndroidUtils.tint(getCompoundButtonDrawable(), OrgBranding.getInstance().getDisabledColor());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // afterChange runs after super.setChecked and receives isChecked(), so it sees the stored
        // state. It runs on every call, even when the value did not change.
        super.setChecked(checked);

        if (listener != null) {
            listener.afterChange(this, isChecked());
        }
    }

    public void setOnExtendedCheckedChangedListener(OnExtendedCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // If beforeChange returns true, the method returns before super.toggle, so neither the
        // state nor afterChange is touched. Direct setChecked calls do not pass through this
        // check.
        if (listener != null && listener.beforeChange(this, isChecked())) {
            return;
        }

        super.toggle();
    }

    /**
     * Callback pair: beforeChange receives the state before a toggle and cancels the toggle by
     * returning true, and afterChange receives the state after each setChecked.
     */
    public interface OnExtendedCheckedChangedListener {

        /**
         * if return is true, will drop the event
         */
        boolean beforeChange(CompoundButton buttonView, boolean isChecked);

        void afterChange(CompoundButton buttonView, boolean isChecked);
    }

    /**
     * getDeclaredField sees only the fields a class declares itself, so the loop climbs the
     * superclass chain one class at a time. Reaching a null superclass ends the search with a
     * RuntimeException.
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
