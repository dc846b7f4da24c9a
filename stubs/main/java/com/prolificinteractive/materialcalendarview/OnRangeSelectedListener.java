/*
 * Stand-in for material-calendarview 2.x's OnRangeSelectedListener (not served): a range was selected; the list
 * holds every day of it, first to last.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.List;

public interface OnRangeSelectedListener {

    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
