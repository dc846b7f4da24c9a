/*
 * Rebuilds its whole row of dot ImageViews each time the attached pager selects a page. It asks
 * the EmojIconPagerAdapter which pages share the tab of the new position. The adapter is read on
 * each rebuild and not observed, so the dots catch up with it only after setViewPager or a page
 * change.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under an emoji pager, one per page of the current tab, with the current page's
 * dot selected. The pager's adapter must implement EmojIconPagerAdapter.
 */
public class EmojIconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;

    public EmojIconPageIndicator(Context context) {
        super(context);
        init();
    }

    public EmojIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching from the previous pager stops it from driving this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Draws the dots at once instead of waiting for the first page change.
            updateIndicator(viewPager.getCurrentItem());
        }
    }

    private void updateIndicator(int position) {
        // Cleared first, so an unsuitable or empty adapter leaves no dots.
        removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (!(adapter instanceof EmojIconPagerAdapter) || adapter.getCount() == 0) {
            return;
        }
        EmojIconPagerAdapter iconAdapter = (EmojIconPagerAdapter) adapter;
        // With tabs of 3 and 4 pages and position 5, offset is 3 and count is 4, so the dots stand
        // for pages 3 to 6 and the third dot is selected.
        int count = iconAdapter.getIndicatorCount(position);
        int offset = iconAdapter.getOffset(position);
        // 3dp on each side of a dot: 6px at density 2.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(iconAdapter.getIconResId(offset + i));
            dot.setSelected(offset + i == position);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
