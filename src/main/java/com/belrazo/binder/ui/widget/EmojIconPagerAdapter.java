package com.belrazo.binder.ui.widget;

/**
 * Pager adapter whose pages fall into tabs, for EmojIconPageIndicator: the indicator shows one
 * dot per page of the tab that holds the current page.
 */
public interface EmojIconPagerAdapter {

    /**
     * Drawable of one indicator dot; its selected state marks the current page.
     */
    int getIconResId(int index);

    /**
     * Index of the first page of the tab that holds the page at index.
     */
    int getOffset(int index);

    /**
     * Number of pages in the tab that holds the page at index.
     */
    int getIndicatorCount(int index);
}
