package com.belrazo.binder.ui.annotation.pageview.control;

/**
 * Callback to get the selected date from {@link IPageControl#selectDate(DateSelectCallback,
 * String)}
 */
public interface DateSelectCallback {

    /**
     * Called to pass the selected date.
     *
     * @param selectedDate The date selected by user
     */
    void onDateSelected(String selectedDate);
}
