/*
 * Orders CalendarDay values by day through isBefore and isAfter, returning 0 when both fall on the
 * same day.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Comparator;

public class CalendarDayComparator implements Comparator<CalendarDay>, Serializable {

    @Override
    public int compare(CalendarDay calendar1, CalendarDay calendar2) {
        // calendar1 must not be null, since its methods are called directly.
        if(calendar1.isBefore(calendar2)) {
            return -1;
        } else if (calendar1.isAfter(calendar2)) {
            return 1;
        } else {
            return 0;
        }
    }
}
