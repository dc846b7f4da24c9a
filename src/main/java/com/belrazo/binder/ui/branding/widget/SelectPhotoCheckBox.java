/*
 * Check box that swaps its mark on attach and on every setChecked call, between the branding
 * selected drawable and a photo-style unchecked resource. The mark goes in the left compound slot
 * if one exists, or else becomes the button drawable. There is no dark-mode handling here, unlike
 * SelectCheckBox.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshCheckDrawable() {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
        // the left slot that picks the mode.
        Drawable[] dAries = getCompoundDrawables();
        if (dAries[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(OrgBranding.getInstance().getSelectedDrawable(), null, null, null);
            } else {
                // Zeros for the other three slots clear any top, right or bottom drawables, just
                // as the nulls in the checked branch do.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(OrgBranding.getInstance().getSelectedDrawable());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the mark for the initial state when the view attaches, even if setChecked is never
        // called afterward.
        refreshCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first, so isChecked() already reports the new value when refreshCheckDrawable
        // runs.
        super.setChecked(checked);
        refreshCheckDrawable();

    }
}
