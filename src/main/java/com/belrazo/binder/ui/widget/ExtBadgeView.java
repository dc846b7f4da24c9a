/*
 * Count badge built in init as centred white text on a pill-shaped background in the branding
 * color. setBadgeCount either hides the view or writes the capped count and shows it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Round count badge in the branding color. A count of zero or less hides it; counts above 99 show
 * as "99+".
 */
public class ExtBadgeView extends AppCompatTextView {

    private static final int MAX_COUNT = 99;

    public ExtBadgeView(Context context) {
        super(context);
        init();
    }

    public ExtBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // A radius beyond half the height turns the ends into semicircles at any width.
        background.setCornerRadius(1000f);
        // The branding color is read once, when the view is built. A later branding change does
        // not recolor an existing badge.
        background.setColor(OrgBranding.getInstance().getBrandingColor());
        setBackground(background);
    }

    public void setBadgeCount(int count) {
        // Negative counts are treated like zero. The old text stays in place, but the view is
        // GONE.
        if (count <= 0) {
            setVisibility(View.GONE);
            return;
        }
        // Example: 150 shows "99+", 99 shows "99", 7 shows "7". Visibility is set after the text,
        // so a hidden badge reappears already showing its new count.
        setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
        setVisibility(View.VISIBLE);
    }
}
