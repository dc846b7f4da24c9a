/*
 * Orders Calendar values by compareTo, and treats any pair where either side is null as equal.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public class CalendarComparator implements Comparator<Calendar>, Serializable {
    @Override
    public int compare(Calendar date1, Calendar date2) {
        if (date1 != null && date2 != null) {
            return date1.compareTo(date2);
        } else {
            return 0;
        }
    }
}
