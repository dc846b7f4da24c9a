/*
 * Checkbox that tints its button drawable with colours set by XML attributes and falls back to
 * branding colours. initAttributes reads the colour attributes from the BrandingCheckBox2
 * styleable once, at construction. drawableStateChanged then uses activateColor or the branding
 * colour when checked, and defaultColor or OrgBranding's default colour when unchecked. The button
 * drawable comes from getButtonDrawable on API 23 and above, and from CompoundButton's private
 * mButtonDrawable field by reflection below that.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class BrandingCheckBox4 extends AppCompatCheckBox {

    private static final String TAG = "BrandingCheckBox4";

    /**
     * 0 means not set by an attribute. A colour set to 0 (fully transparent) also counts as unset
     * and falls back to branding.
     */
    private  int defaultColor = 0;
    private  int activateColor = 0;
    private  int disableColor = 0;

    public BrandingCheckBox4(Context context) {
        super(context);
        initAttributes(context,null,0);
    }

    public BrandingCheckBox4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs,0);
    }

    public BrandingCheckBox4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs,defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Uses the styleable and attribute names declared for BrandingCheckBox2, so this class is
        // configured with those XML attributes. A null attrs set, as passed by the one-argument
        // constructor, yields no attributes.
        final TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.BrandingCheckBox2, defStyle, 0);
        // Goes only through the attributes actually present, found with getIndexCount and
        // getIndex, so any colour that is absent keeps 0.
        final int count = a.getIndexCount();
        for(int i = 0 ; i < count ; i++){
            int attr = a.getIndex(i);
            if(attr == R.styleable.BrandingCheckBox2_defaultColor){
                defaultColor = a.getColor(attr,0);
            } else if(attr == R.styleable.BrandingCheckBox2_activateColor){
                activateColor = a.getColor(attr,0);
            } else if(attr == R.styleable.BrandingCheckBox2_disableColor){
                disableColor = a.getColor(attr,0);
            }
        }
        // recycle must follow all reads, because the TypedArray must not be used after it is
        // recycled.
        a.recycle();
    }

    /**
     * Gives null if the reflective read throws IllegalAccessException, and that null is passed to
     * AndroidUtils.tint.
     */
    private Drawable getCompoundButtonDrawable() {
        if (Build.VERSION.SDK_INT >= 23) {
            return this.getButtonDrawable();
        }

        Field buttonDrawableField = null;
        try {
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
        // The colour depends only on the checked state, and the same two colours apply whether or
        // not the box is enabled.
        if (isChecked()) {
            // For example, with activateColor unset (0), a checked box takes OrgBranding's
            // branding colour. A non-zero attribute colour always overrides it.
            AndroidUtils.tint(getCompoundButtonDrawable(), activateColor == 0 ? OrgBranding.getInstance().getBrandingColor() : activateColor);
        } else {
            AndroidUtils.tint(getCompoundButtonDrawable(), defaultColor == 0 ? OrgBranding.getInstance().getDefaultColor() : defaultColor);
        }
    }

    /**
     * Climbs the superclass chain, since getDeclaredField sees only a class's own fields, and
     * throws a RuntimeException when no class declares the name.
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
