/*
 * Time helpers for reminders: rounding a date to a five-minute mark and rendering a reminder
 * offset in milliseconds as localized text. The constants define the units that getRemindTimestamp
 * peels off from largest to smallest, with a month fixed at 30 days. getRemindTimeText handles the
 * special values -1 and 0 and otherwise wraps getRemindTimestamp's text in a "before" phrase.
 */
package com.belrazo.mepsdk.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public final static long MINUTE_MILLIS = 60 * 1000;
    public final static long HOUR_MILLIS = 60 * 60 * 1000;
    public final static long DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Computed in int arithmetic; 604,800,000 still fits below the int maximum of 2,147,483,647.
     */
    public final static long WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;
    /**
     * The 30L forces long arithmetic, because 2,592,000,000 would overflow int.
     */
    public final static long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Rounds minutes up to the next multiple of 5 and clears seconds and milliseconds: 10:07
     * becomes 10:10, 10:12 becomes 10:15, 10:10:30 becomes 10:10:00. Minutes 55 to 59 roll to the
     * next full hour, so 10:55 becomes 11:00 and 22:57 becomes 23:00, except after 23:55, where
     * the result is pinned at 23:55 of the same day, so 23:58 becomes 23:55.
     */
    public static Date getNextMillisEndWithMinute0or5(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (hour == 23 && minute >= 55) {
            // stay on 23:55 instead of rolling over to the next day
            calendar.set(Calendar.MINUTE, 55);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else if (minute < 55) {
            // Only the last digit of the minute matters: 37 gives 7 and adds 3 to reach 40, 42
            // gives 2 and adds 3 to reach 45.
            int mod = minute % 10;
            int minuteToAdd = 0;
            if (mod == 0 || mod == 5) {
                minuteToAdd = 0;
            } else if (mod < 5) {
                minuteToAdd = 5 - mod;
            } else {
                minuteToAdd = 10 - mod;
            }

            calendar.add(Calendar.MINUTE, minuteToAdd);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else {
            // Reached only for minutes 55 to 59 before 23:00, so adding one hour never crosses
            // into the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar.getTime();
    }

    /**
     * -1 means no reminder and 0 means at the start time; any other value is treated as an offset
     * before the start.
     */
    public static String getRemindTimeText(Resources res, long timeMillis) {
        if (timeMillis == -1L) {
            return res.getString(R.string.Never);
        }

        if (timeMillis == 0) {
            return res.getString(R.string.Meeting_start_time);
        }

        String strTime = getRemindTimestamp(res, timeMillis);

        return res.getString(R.string.x_before, strTime);
    }

    /**
     * Splits the offset greedily into months, weeks, days, hours and minutes, appending only
     * nonzero parts with ", " after each. For example, 90,000,000 ms gives 1 day (86,400,000) and
     * then 1 hour (3,600,000). Seconds and milliseconds are dropped, so an offset below one minute
     * yields an empty string.
     */
    public static String getRemindTimestamp(Resources res, long timeMillis) {
        StringBuffer sb = new StringBuffer();
        int value = 0;

        // Negative inputs give negative quotients, which fail every value > 0 test and add
        // nothing.
        value = (int) (timeMillis / MONTH_MILLIS);
        if (value > 0) {
            if (value == 1) {
                sb.append(res.getString(R.string.x_month, value) + ", ");
            } else if (value > 1) {
                sb.append(res.getString(R.string.x_months, value) + ", ");
            }
        }

        timeMillis %= MONTH_MILLIS;
        value = (int) (timeMillis / WEEK_MILLIS);
        if (value > 0) {
            if (value == 1) {
                sb.append(res.getString(R.string.x_week, value) + ", ");
            } else {
                sb.append(res.getString(R.string.x_weeks, value) + ", ");
            }
        }

        timeMillis %= WEEK_MILLIS;
        value = (int) (timeMillis / DAY_MILLIS);
        if (value > 0) {
            if (value == 1) {
                sb.append(res.getString(R.string.x_day, value) + ", ");
            } else if (value > 1) {
                sb.append(res.getString(R.string.x_days, value) + ", ");
            }
        }

        timeMillis %= DAY_MILLIS;
        value = (int) (timeMillis / HOUR_MILLIS);
        if (value > 0) {
            if (value == 1) {
                sb.append(res.getString(R.string.x_hour, value) + ", ");
            } else if (value > 1) {
                sb.append(res.getString(R.string.x_hours, value) + ", ");
            }
        }

        timeMillis %= HOUR_MILLIS;
        value = (int) (timeMillis / MINUTE_MILLIS);
        if (value > 0) {
            if (value == 1) {
                sb.append(res.getString(R.string.x_minute, value) + ", ");
            } else if (value > 1) {
                sb.append(res.getString(R.string.x_minutes, value) + ", ");
            }
        }

        String results = sb.toString();
        if (!TextUtils.isEmpty(results)) {
            // Removes the trailing ", " left by the last appended part.
            results = results.substring(0, results.length() - 2);
        }
        return results;
    }
}
