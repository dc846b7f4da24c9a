/*
 * A text view for tab labels that shows a slide-text colour normally and the branding colour while
 * selected. The ColorStateList is applied when the view attaches to a window, and is built only
 * once per instance.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class BrandingTabTextView extends AppCompatTextView {
    /**
     * Created on the first attach and reused on later attaches, so the branding colour read at
     * that moment stays in use.
     */
    private ColorStateList selectedTextColors;

    /**
     * Constructs a new text view.
     *
     * @param context context
     */
    public BrandingTabTextView(Context context) {
        super(context);
    }

    /**
     * Constructs a new text view.
     *
     * @param context context
     * @param attrs   attrs
     */
    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new text view.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr def style
     */
    public BrandingTabTextView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyTextColors() {
        if (selectedTextColors == null) {
            selectedTextColors = createTextColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(selectedTextColors);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColors();
    }

    private ColorStateList createTextColorList(int defaultTextColor, int selectedTextColor) {
        int[] colors = new int[]{defaultTextColor, selectedTextColor};
        int[][] states = new int[2][];
        // The two rows rule each other out, so their order does not change which colour is picked.
        states[0] = new int[]{-android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }
}
