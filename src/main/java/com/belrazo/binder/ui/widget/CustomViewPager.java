/*
 * With auto adjust off this is a plain ViewPager. With it on, onMeasure turns the height spec into
 * an exact one before the ViewPager measures with it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager that, with auto adjust on, wraps its height to its tallest page instead of filling
 * the height it is given.
 */
public class CustomViewPager extends ViewPager {

    private boolean mAutoAdjust;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoAdjust(boolean autoAdjust) {
        if (mAutoAdjust != autoAdjust) {
            mAutoAdjust = autoAdjust;
            // Re-measures so the new mode takes effect right away.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAutoAdjust) {
            int height = 0;
            // Only attached pages are children, so the height covers the pages the pager currently
            // holds, not every page of the adapter.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unspecified height lets each page report its natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Pages of 120 and 200px with 8px top and bottom padding give exactly 216px; with no
            // children, or only zero-height ones, the given spec is kept.
            if (height > 0) {
                height += getPaddingTop() + getPaddingBottom();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
