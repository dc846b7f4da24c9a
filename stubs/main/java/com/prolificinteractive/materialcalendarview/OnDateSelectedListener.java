/*
 * Stand-in for material-calendarview 2.x's OnDateSelectedListener (not served): a day was selected or deselected.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
