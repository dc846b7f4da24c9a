/*
 * Edit text that tints its background with the branding colour filter and recolours its text
 * cursor to the branding colour, both once, at construction. The cursor change works through
 * reflection. It reads TextView's private cursor resource id and editor object, loads and tints a
 * new drawable from that id, and writes it into the editor's mCursorDrawable field. Any exception
 * on that path is caught and printed, and the default cursor is left in place.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.util.Log;

import java.lang.reflect.Field;

public class BrandingEditText extends AppCompatEditText {

    public BrandingEditText(Context context) {
        super(context);
        applyBrandingColors();
    }

    public BrandingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrandingColors();
    }

    /**
     * Runs only in the constructors, so a branding change after construction does not reach an
     * existing view.
     */
    private void applyBrandingColors() {
        Drawable backDrawable = getBackground();
        if (backDrawable != null) {
            // A null background is skipped, and only the cursor is recoloured.
            backDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        setCursorDrawableColor(OrgBranding.getInstance().getBrandingColor());
    }

    private void setCursorDrawableColor(int color) {
        try {
            Field drawableResId = TextView.class.getDeclaredField("mCursorDrawableRes");
            drawableResId.setAccessible(true);
            // Holds the cursor drawable's resource id. If that id cannot be loaded, the steps
            // below throw and the catch takes over.
            int drawableId = drawableResId.getInt(this);

            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            Object editorObj = editor.get(this);

            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
            // SRC_IN keeps the drawable's shape and alpha and replaces its colour, so the cursor
            // shows the branding colour exactly.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The same tinted instance goes into both slots, and the whole array is written into
            // the editor's field.
            Drawable[] drawables = {drawable, drawable};
            // Searched only among fields declared by the editor object's own runtime class. If the
            // field is not there, nothing is written and the cursor stays as it was.
            Field drawableField = findFieldByName(editorObj, "mCursorDrawable");
            if (drawableField != null) {
                drawableField.setAccessible(true);
                drawableField.set(editorObj, drawables);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares each declared field's name exactly against the given name and returns the first
     * match. If there is none, it logs the class name and returns null.
     */
    private Field findFieldByName(Object object, String fileName) {
        Field[] fields = object.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field.getName().equals(fileName)) {
                    return field;
                }
            }
        }
        Log.i("Reflect", "No field {} in class {}", fileName, object.getClass().getName());
        return null;
    }
}
