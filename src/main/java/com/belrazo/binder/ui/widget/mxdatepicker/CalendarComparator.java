/*
 * Orders Calendar instances by their instant; when either side is null the result is 0, so a null
 * counts as equal to everything.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public class CalendarComparator implements Comparator<Calendar>, Serializable {

    @Override
    public int compare(Calendar calendar1, Calendar calendar2) {
        int result = 0;
        if (calendar1 != null && calendar2 != null) {
            result = calendar1.compareTo(calendar2);
        }
        return result;
    }
}
