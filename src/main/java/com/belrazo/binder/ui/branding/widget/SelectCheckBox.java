/*
 * Check box that swaps its check mark on attach and on every setChecked call: the branding
 * selected drawable when checked, and a resource unchecked drawable otherwise. If the box has a
 * left compound drawable, the mark goes there; otherwise it becomes the button drawable. In dark
 * mode on API 29 and above, the unchecked state also sets a fixed color-matrix filter on the
 * button drawable and turns off forced dark.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class SelectCheckBox extends AppCompatCheckBox {
    /**
     * A 4x5 matrix laid out in the row order ColorMatrix expects. It is shared by all instances
     * and never modified, and each use wraps it in a new filter object.
     */
    private static final float[] darkModeMatrix = new float[]{
            -1.0F, 0.0F, 0.0F, 0.0F, 282.0F,
            0.0F, -1.0F, 0.0F, 0.0F, 282.0F,
            0.0F, 0.0F, -1.0F, 0.0F, 282.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F
    };

    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshCheckDrawable() {
        // Slot 0 is the left compound drawable and picks the mode: a box laid out with a left
        // drawable keeps its mark there, and a plain box uses the button drawable.
        Drawable[] dAries = getCompoundDrawables();
        if (dAries[0] != null) {
            if (isChecked()) {
                // Passing null for the other three slots clears any top, right or bottom
                // drawables. The unchecked branch clears them too by passing 0.
                setCompoundDrawablesWithIntrinsicBounds(OrgBranding.getInstance().getSelectedDrawable(), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
                // The filter is set on getButtonDrawable(), not on the compound drawable set just
                // above, so in this branch it tints whatever button drawable the box has.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
                    if (getButtonDrawable() != null) {
                        getButtonDrawable().setColorFilter(new ColorMatrixColorFilter(darkModeMatrix));
                        // Forced dark is turned off only when a filter was actually applied, so
                        // the system does not transform colors on top of it.
                        setForceDarkAllowed(false);
                    }
                }
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(OrgBranding.getInstance().getSelectedDrawable());
            } else {
                // Unchecked mark loaded from the resource in the button-drawable mode, then the
                // same dark-mode filter step follows.
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
                    if (getButtonDrawable() != null) {
                        getButtonDrawable().setColorFilter(new ColorMatrixColorFilter(darkModeMatrix));
                        setForceDarkAllowed(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The refresh on attach sets the correct mark for the initial state even if setChecked is
        // never called afterward.
        refreshCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first, so isChecked() already reports the new value when refreshCheckDrawable
        // picks the drawable.
        super.setChecked(checked);
        refreshCheckDrawable();
    }
}
