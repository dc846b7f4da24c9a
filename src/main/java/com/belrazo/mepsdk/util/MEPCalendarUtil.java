/*
 * Calendar helpers in the device's default time zone: a signed count of calendar days between two
 * instants, and a short localized date that includes the year.
 */
package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.Calendar;

public class MEPCalendarUtil {

    /**
     * Returns date2's day minus date1's day, ignoring time of day, so the result is negative when
     * date2 is earlier. Across years it adds the length of each year from year1 up to year2, or
     * subtracts them when year2 is earlier, using the Gregorian leap rule. For day 365 of a
     * non-leap year and day 1 of the next year, that gives 365 + (1 - 365) = 1.
     */
    public static int differentDays(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(date2);

        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 != year2) {
            int days = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    days += 366;
                } else {
                    days += 365;
                }
            }
            for (int i = year2; i < year1; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    days -= 366;
                } else {
                    days -= 365;
                }
            }
            return days + (day2 - day1);
        } else {
            return day2 - day1;
        }
    }

    /**
     * Formats the instant as an abbreviated date with the year, using the application context for
     * locale and format settings.
     */
    public static String getFormatDateString(long l) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l);
        long timeStamp = calendar.getTimeInMillis();
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), timeStamp,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
