package com.belrazo.mepsdk.widget.mxdatepicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Returns -1 when date1 is before date2, 1 when it is after and 0 for the same day, so days sort in ascending order.
 */
public class CalendarDayComparator implements Comparator<CalendarDay>, Serializable {
    @Override
    public int compare(CalendarDay date1, CalendarDay date2) {
        if (date1.isBefore(date2)) {
            return -1;
        } else if (date1.isAfter(date2)) {
            return 1;
        } else {
            return 0;
        }
    }
}
