/*
 * Draws a progress bar as a branded-colour child view laid over a fixed track background. Each
 * setProgress call replaces that child, and its width is the given fraction of this view's current
 * width.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class ProgressLineView extends LinearLayout {

    public ProgressLineView(Context context) {
        super(context);
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground();
    }

    private void initBackground() {
        setBackground(getContext().getResources().getDrawable(R.drawable.transaction_approve_process_line_bg));
    }

    /**
     * percent is a fraction from 0 to 1. At 0 no bar is shown, and exactly 1 uses a separate
     * drawable. For example, 0.25 on a 400 px wide view gives a 100 px bar. Before layout
     * getWidth() is 0, so the bar gets zero width.
     */
    public void setProgress(float percent) {
        removeAllViews();
        if (percent == 0.0F) {
            return;
        }
        View view = new View(getContext());
        Drawable drawable;
        if (percent == 1.0F) {
            drawable = getContext().getResources().getDrawable(R.drawable.transaction_approve_process_value_bg_2);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.transaction_approve_process_value_bg_1);
        }
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        view.setBackground(drawable);
        int width = (int) (percent * getWidth());
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);
    }

}
