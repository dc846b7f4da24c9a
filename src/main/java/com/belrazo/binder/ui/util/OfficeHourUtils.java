/*
 * Static helpers that compare office-hour schedule data against calendar values in a given time
 * zone. Day-of-week values use 0 for Sunday through 6 for Saturday, and the parse helpers turn
 * compact date and time strings into Calendars, returning null when parsing fails.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.vo.OfficeHourConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class OfficeHourUtils {

    private OfficeHourUtils() {}

    public static int getCurrentDayOfWeek(TimeZone timeZone) {
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 to 6.
        return currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static long getDays(Calendar startDay, Calendar endDay) {
        try {
            long diffInMillis = endDay.getTimeInMillis() - startDay.getTimeInMillis();
            // Whole days, truncated toward zero: a 36-hour gap gives 1, and an end before the
            // start gives a negative count.
            return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isSameDay(Calendar calendar, OfficeHourConfig config) {
        // Matches only when the config's day uses the same 0 (Sunday) to 6 (Saturday) numbering.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1 == Integer.valueOf(config.getDayOfWeek());
    }

    /**
     * Returns the date from String in the format 'yyyyMMdd' as a Calendar.
     *
     * @param date the String.
     * @return A Calendar.
     */
    public static Calendar parseDate(String date, TimeZone timeZone) {
        // A new formatter on each call means concurrent callers share no formatter state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(timeZone);
        try {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(dateFormat.parse(date));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the time from String in the format 'HHmmss' as a Calendar.
     *
     * @param date the String.
     * @return A Calendar.
     */
    public static Calendar parseTime(String date, TimeZone timeZone) {
        // Only hour, minute and second come from the string; the date fields are those
        // SimpleDateFormat gives when no date is parsed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        dateFormat.setTimeZone(timeZone);
        try {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(dateFormat.parse(date));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
