/*
 * Turns epoch-millisecond timestamps into localized date and date-time labels for the UI, and
 * decides which calendar day a timestamp falls on relative to now. Date and time text comes from
 * Android's DateUtils, called with the application context from ApplicationDelegate, and relative
 * words come from string resources. getDiffDay is the core: isToday, isTomorrow, isYesterday and
 * isInWeekly all compare its result against the current clock. The longer formatDate and
 * formatDateTime overloads then choose between a relative word, a weekday, a date without the year
 * and a date with the year. Most overloads with fewer arguments just fill in defaults and
 * delegate.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatNewUtil {
    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private DateFormatNewUtil() {
    }

    /**
     * The two false arguments select the three-parameter overload (longFormat, numericDate), which
     * sets shortWeekly and showTomorrow to true. The result is a relative word, a weekday or a
     * date, but never a time.
     */
    public static String formatDate(long date) {
        return formatDate(date, false, false);
    }

    /**
     * Unlike the relative overloads, this never yields Today or a weekday. A date in the current
     * year is shown abbreviated without the year; a date in any other year includes the year,
     * either numerically or abbreviated depending on numericDate.
     */
    public static String formatDate(long date, boolean numericDate) {
        Context context = ApplicationDelegate.getContext();
        boolean isThisYear = isThisYear(date);
        String dateStr = DateUtils.formatDateTime(context, date, isThisYear ?
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE :
                (numericDate ? DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                        : DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        return dateStr;
    }

    /**
     * Goes through formatDateTime(long, boolean) with shortWeekly true, and from there to the
     * three-argument form with hasDay true.
     */
    public static String formatDateTime(long date) {
        return formatDateTime(date, true);
    }

    public static String formatDateTime(long date, boolean shortWeekly) {
        return formatDateTime(date, true, shortWeekly);
    }

    // Today, 10:03pm
    // Tomorrow, 10:03pm
    // Yesterday, 10:03pm
    // June 1, 10:03pm
    public static String formatTime(long date) {
        // Passing false means even a timestamp from today gets the Today prefix through
        // formatDateTime instead of the time alone.
        return formatTime(date, false);
    }

    public static String formatTime(long date, boolean shortFormat) {
        // The time-only form is used only when both conditions hold; DateUtils.isToday judges
        // today by the device's current day.
        if (DateUtils.isToday(date) && shortFormat) {
            return formatTimeOnly(date);
        } else {
            return formatDateTime(date);
        }
    }

    public static String formatTimeOnly(long date) {
        // The hour-clock style that AndroidUtils reports for the app is ORed with the show-time
        // flag. No date or weekday flag is added, so only the time of day is produced.
        int format = AndroidUtils.getSystemHourFormat(
                ApplicationDelegate.getInstance().getApplication()) | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                format);
    }

    /**
     * 获取date和now的天数差
     */
    public static long getDiffDay(long now, long date) {
        // Both timestamps are truncated to local midnight in the default time zone before
        // subtracting, so only the calendar day matters. With now at 23:00 and date at 01:00 the
        // next day, the difference is 86,400,000 ms, giving 1, although only two hours separate
        // them. A date on an earlier day gives a negative count.
        Calendar nowCal = Calendar.getInstance(Locale.getDefault());
        nowCal.setTimeInMillis(now);
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        long n = nowCal.getTimeInMillis();

        // The same Calendar is reused for the second value; every time field below the day is
        // reset, so nothing from the first value carries over.
        nowCal.setTimeInMillis(date);
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        long d = nowCal.getTimeInMillis();

        // Rounded so that days shortened or lengthened by daylight saving still count as whole days
        return Math.round((d - n) / (double) (1000 * 60 * 60 * 24));
    }

    public static boolean isToday(long date) {
        // Uses the local-midnight day count, the same test the other relative checks in this class
        // rely on.
        return getDiffDay(System.currentTimeMillis(), date) == 0L;
    }

    public static boolean isTomorrow(long date) {
        return getDiffDay(System.currentTimeMillis(), date) == 1L;
    }

    public static boolean isYesterday(long date) {
        return getDiffDay(System.currentTimeMillis(), date) == -1L;
    }

    /**
     * Whether the date falls on one of the six days before today.
     */
    public static boolean isInWeekly(long date) {
        long diffDay = getDiffDay(System.currentTimeMillis(), date);
        // With the day count from getDiffDay, the values -6 through -1 pass, while today (0) and
        // exactly a week ago (-7) do not.
        return diffDay > -7L && diffDay < 0L;
    }

    public static boolean isThisYear(long date) {
        // Only the year fields in the default time zone are compared. A date late in the previous
        // year is therefore not this year, even if it was yesterday.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date(System.currentTimeMillis()));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        //得到日历年
        int curYear = calendar.get(Calendar.YEAR);
        //获取当前年份
        int nowYear = nowCal.get(Calendar.YEAR);
        //判断是否今年
        return curYear == nowYear;
    }

    /**
     * Same rule as formatDate(long, false): an abbreviated date, with the year added only when it
     * differs from the current year.
     */
    public static String formatActionCompletedDate(long date) {
        Context context = ApplicationDelegate.getContext();
        boolean isThisYear = isThisYear(date);
        String dateStr = DateUtils.formatDateTime(context,
                date,
                isThisYear ? DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE :
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        return dateStr;
    }

    public static String formatTransactionNewActionDueDate(Context context, long date, boolean actionHasDueDate) {
        String dateStr = "";

        // With actionHasDueDate true the label is always Due Date plus the absolute date from
        // formatDate(long, boolean); otherwise the date is described relative to today.
        if (actionHasDueDate) {
            dateStr = context.getString(R.string.Due_Date_, DateFormatNewUtil.formatDate(date, false));
        } else {
            if (DateFormatNewUtil.isToday(date)) {
                dateStr = context.getString(R.string.Due_today);
            } else if (DateFormatNewUtil.isTomorrow(date)) {
                dateStr = context.getString(R.string.Due_tomorrow);
            } else if (date < System.currentTimeMillis()) {
                // For older past dates, the all-false call to formatDate cannot produce a relative
                // word or weekday. diffDay cannot be 0, 1 or -1 here, and showTomorrow and
                // shortWeekly are false, so only the this-year or with-year date branches can run.
                if (DateFormatNewUtil.isYesterday(date))
                    dateStr = context.getString(R.string.Overdue_yesterday);
                else
                    dateStr = context.getString(R.string.Overdue_, DateFormatNewUtil.formatDate(date, false, false, false, false));
            } else {
                dateStr = context.getString(R.string.Due_Date_, DateFormatNewUtil.formatDate(date, false, false, false, false));
            }
        }
        return dateStr;
    }

    public static String formatDate(long date, boolean longFormat, boolean numericDate) {
        return formatDate(date, longFormat, true, numericDate);
    }

    public static String formatDate(long date, boolean longFormat, boolean shortWeekly, boolean numericDate) {
        return formatDate(date, longFormat, shortWeekly, numericDate, true);
    }

    public static String formatDate(long date, boolean longFormat, boolean shortWeekly, boolean numericDate,
                                    boolean showTomorrow) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        Context context = ApplicationDelegate.getContext();
        // Branch order matters. The exact offsets 0, 1 and -1 are checked first, so yesterday gets
        // its word rather than a weekday. showTomorrow false sends +1 on to the date branches, and
        // shortWeekly false does the same for -6 through -2.
        if (diffDay == 0L) {
            if (longFormat) {
                // Asks formatTime for the short form, which gives the time of day alone for a
                // timestamp DateUtils also sees as today.
                return formatTime(date, true);
            } else {
                return context.getString(R.string.Today);
            }
        } else if (diffDay == 1L && showTomorrow) {
            return context.getString(R.string.Tomorrow);
        } else if (diffDay == -1L) {
            return context.getString(R.string.Yesterday);
        } else if (isInWeekly(date) && shortWeekly) {
            return DateUtils.formatDateTime(context,
                    date,
                    DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (isThisYear(date)) {
            return DateUtils.formatDateTime(context,
                    date,
                    DateUtils.FORMAT_ABBREV_ALL |
                            DateUtils.FORMAT_SHOW_DATE);
        } else {
            // Numeric output applies only to dates outside the current year; dates in this year
            // always use the abbreviated form above.
            return DateUtils.formatDateTime(context,
                    date,
                    numericDate ? DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE :
                            DateUtils.FORMAT_ABBREV_ALL |
                                    DateUtils.FORMAT_SHOW_YEAR |
                                    DateUtils.FORMAT_SHOW_DATE);
        }
    }

    public static String formatDateTime(long date, boolean hasDay, boolean shortWeekly) {
        String dateTime;
        Context context = ApplicationDelegate.getContext();
        // hasDay affects only today; tomorrow and yesterday always carry their word, joined to the
        // time with a comma and space. The today test uses DateUtils.isToday, while tomorrow and
        // yesterday use getDiffDay.
        if (DateUtils.isToday(date)) {
            int format = AndroidUtils.getSystemHourFormat(context) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            if (hasDay) {
                dateTime = context.getString(R.string.Today) + ", ";
                dateTime += DateUtils.formatDateTime(context, date, format);
            } else {
                dateTime = DateUtils.formatDateTime(context, date, format);
            }
        } else if (isTomorrow(date)) {
            int format = AndroidUtils.getSystemHourFormat(context) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            dateTime = context.getString(R.string.Tomorrow) + ", ";
            dateTime += DateUtils.formatDateTime(context, date, format);
        } else if (isYesterday(date)) {
            int format = AndroidUtils.getSystemHourFormat(context) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            dateTime = context.getString(R.string.Yesterday) + ", ";
            dateTime += DateUtils.formatDateTime(context, date, format);
        } else {
            // Within the past six days, with shortWeekly set, the label is built from two calls
            // joined by a comma: the weekday, then the time. Otherwise a single DateUtils call
            // gives the date and time, adding the year only outside the current year.
            if (isInWeekly(date) && shortWeekly) {
                dateTime = DateUtils.formatDateTime(context,
                        date,
                        DateUtils.FORMAT_SHOW_WEEKDAY);
                dateTime += ", " + DateUtils.formatDateTime(context,
                        date,
                        AndroidUtils.getSystemHourFormat(context) |
                                DateUtils.FORMAT_SHOW_TIME);
            } else if (isThisYear(date)) {
                dateTime = DateUtils.formatDateTime(context,
                        date,
                        AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
            } else {
                dateTime = DateUtils.formatDateTime(context,
                        date,
                        AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_SHOW_YEAR |
                                DateUtils.FORMAT_ABBREV_ALL);
            }

        }
        return dateTime;
    }

}
