/*
 * Formats epoch-millisecond timestamps as localized labels for dates, times, relative days, post
 * ages and time-zone offsets, and answers calendar questions such as whether a moment is today,
 * passed, or on the same day as another. Android's DateUtils does most of the formatting with the
 * application from ApplicationDelegate, and words and plurals come from ApplicationDelegate string
 * resources. getDiffDay counts calendar days between two local midnights. It drives isToday,
 * isTomorrow, isYesterday, isInWeekly and isSameDay, plus the relative branches of formatDate,
 * formatDateTime and formatMMMddyyyy. Overloads with fewer arguments fill in defaults (longFormat
 * false, hasDay and shortWeekly true) and delegate.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {
    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private DateFormatUtil() {
    }

    public static String formatDate(long date) {
        return formatDate(date, false);
    }

    public static String formatDate(long date, boolean longFormat) {
        return formatDate(date, longFormat, true);
    }

    public static String formatDate(long date, boolean longFormat, boolean shortWeekly) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        // Relative words take priority: 0 gives Today (or the time of day when longFormat is set),
        // +1 gives Tomorrow and -1 gives Yesterday. Then -6 through -2, when shortWeekly is set,
        // show the abbreviated weekday and date. Every other day gets an abbreviated date whose
        // year appears only outside the current year.
        if (diffDay == 0L) {
            if (longFormat) {
                // formatTime gives the time alone when DateUtils also considers the date today.
                return formatTime(date);
            } else {
                return ApplicationDelegate.getString(R.string.Today);
            }
        } else if (diffDay == 1L) {
            return ApplicationDelegate.getString(R.string.Tomorrow);
        } else if (diffDay == -1L) {
            return ApplicationDelegate.getString(R.string.Yesterday);
        } else if (isInWeekly(date) && shortWeekly) {
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    date,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (isThisYear(date)) {
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    date,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
        } else {
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    date,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    public static String formatDateTime(long date) {
        // Expands to formatDateTime(date, true, true) through the two-argument overload defined
        // below.
        return formatDateTime(date, true);
    }

    public static String formatDateTime(long date, boolean hasDay, boolean shortWeekly) {
        // Same branch order as formatDate, but each relative word is joined to the time by a
        // single space, and hasDay controls only the Today prefix. The weekly branch puts weekday,
        // date and time into one DateUtils call instead of the weekday alone.
        if (DateUtils.isToday(date)) {
            int format = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return hasDay ? ApplicationDelegate.getString(R.string.Today) + " "
                    + DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                    format) : DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                    format);
        } else if (isTomorrow(date)) {
            int format = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return ApplicationDelegate.getString(R.string.Tomorrow) + " "
                    + DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    date,
                    format);
        } else if (isYesterday(date)) {
            int format = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return ApplicationDelegate.getString(R.string.Yesterday)
                    + " " + DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    date,
                    format);
        } else {
            if (isInWeekly(date) && shortWeekly) {
                return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                        date,
                        AndroidUtils.getSystemHourFormat(
                                ApplicationDelegate.getInstance().getApplication()) |
                                DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_WEEKDAY |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
            } else if (isThisYear(date)) {
                return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                        date,
                        AndroidUtils.getSystemHourFormat(
                                ApplicationDelegate.getInstance().getApplication()) | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
            } else {
                return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                        date,
                        AndroidUtils.getSystemHourFormat(
                                ApplicationDelegate.getInstance().getApplication()) | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_SHOW_YEAR |
                                DateUtils.FORMAT_ABBREV_ALL);
            }

        }

    }

    public static String formatDateTime(long date, boolean shortWeekly) {
        return formatDateTime(date, true, shortWeekly);
    }

    public static String formatTime(long date) {
        // Only the time is shown for today. Any other day falls through to formatDateTime(date),
        // which adds Tomorrow, Yesterday, a weekday or a date.
        if (DateUtils.isToday(date)) {
            int format = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) |
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                    format);
        } else {
            return formatDateTime(date);
        }
    }

    public static String formatOnlyTime(long date) {
        int format = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) |
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                format);
    }

    public static String formatDateWithYear(long time) {
        // Always an abbreviated date with the year, however far the date is from now;
        // formatScheduleMeetDate produces the same output.
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE);

    }

    public static String formatPostedDate(long date) {
        // Same as formatDateWithYear except that FORMAT_ABBREV_ALL is not set, so no names are
        // requested in abbreviated form.
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                date,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatMMMddyyyy(long date) {
        // Relative words apply only to yesterday, today and tomorrow. Every other day, including
        // the rest of the past week, gets the abbreviated date with the year.
        long diffDay = getDiffDay(System.currentTimeMillis(), date);
        if (diffDay == 0) {
            return ApplicationDelegate.getString(R.string.Today);
        } else if (diffDay == 1) {
            return ApplicationDelegate.getString(R.string.Tomorrow);
        } else if (diffDay == -1) {
            return ApplicationDelegate.getString(R.string.Yesterday);
        } else {
            String strDate = DateUtils.formatDateTime(ApplicationDelegate.getInstance()
                            .getApplication(),
                    date,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_SHOW_DATE);
            return strDate;
        }
    }

    public static String formatScheduleMeetDate(long date) {
        String strDate = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                date,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE);
        return strDate;

    }

    public static String formatOOODate(long date) {
        String strDate = DateUtils.formatDateTime(ApplicationDelegate.getContext(),
                date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        // The date string is built first and then prefixed, so Today and Tomorrow keep the date
        // after a comma, while other days get the date alone.
        if (isToday(date)) {
            strDate = ApplicationDelegate.getString(R.string.Today) + ", " + strDate;
        } else if (isTomorrow(date)) {
            strDate = ApplicationDelegate.getString(R.string.Tomorrow) + ", " + strDate;
        }
        return strDate;

    }

    public static boolean isPassed(long millis) {
        // Compares calendar fields in the local time zone: year first, then month, then day of
        // month. It is true only for a day strictly before today, so a moment earlier today
        // returns false, as does any future moment.
        Time time = new Time();
        time.set(millis);
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;
        // The same Time object is reset to now after the target's year, month and day were copied
        // out.
        time.set(System.currentTimeMillis());
        int current_year = time.year;
        if (year < current_year) {
            return true;
        } else if (year == current_year && month < time.month) {
            return true;
        } else if (year == current_year && month == time.month && day < time.monthDay) {
            return true;
        }
        return false;
    }

    public static boolean isSameDay(long date1, long date2) {
        // Both values are truncated to local midnight, so 00:05 and 23:55 of one day match, while
        // 23:55 and 00:05 of the next day do not.
        long diffDay = getDiffDay(date1, date2);
        return diffDay == 0;
    }

    public static boolean isTimePassed(long millis) {
        Calendar cur = Calendar.getInstance();
        // Setting HOUR_OF_DAY to 24 on the lenient default Calendar rolls over to midnight at the
        // start of tomorrow. Any timestamp from today or earlier therefore counts as passed; for
        // example, one minute before midnight tonight returns true.
        cur.set(Calendar.HOUR_OF_DAY, 24);
        cur.set(Calendar.SECOND, 0);
        cur.set(Calendar.MINUTE, 0);
        cur.set(Calendar.MILLISECOND, 0);
        long oneDay = cur.getTimeInMillis();
        if (oneDay > millis)
            return true;
        else
            return false;
    }


    /**
     * 获取日期的时间戳
     */
    public static long getTimeOfDayStart(long date) {
        // Start of the local day containing date, in the default time zone; a timestamp at 15:30
        // yields 00:00:00.000 of that same day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获取date和now的天数差
     */
    public static long getDiffDay(long date1, long date2) {
        // The result is date2's day minus date1's day: positive when date2 falls on a later local
        // calendar day, negative when earlier. With date1 at 23:00 and date2 at 01:00 the next
        // day, the result is 1, although they are two hours apart.
        Calendar nowCal = Calendar.getInstance(Locale.getDefault());
        nowCal.setTimeInMillis(date1);
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        long n = nowCal.getTimeInMillis();

        nowCal.setTimeInMillis(date2);
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        long d = nowCal.getTimeInMillis();

        // Rounded so that days shortened or lengthened by daylight saving still count as whole days
        return Math.round((d - n) / (double) (1000 * 60 * 60 * 24));
    }

    public static boolean isToday(long date) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        return diffDay == 0;
    }

    public static boolean isTomorrow(long date) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        return diffDay == 1;
    }

    public static boolean isYesterday(long date) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        return diffDay == -1;
    }

    /**
     * Whether the date falls on one of the six days before today.
     */
    public static boolean isInWeekly(long date) {
        long currentTime = System.currentTimeMillis();
        long diffDay = getDiffDay(currentTime, date);
        // The values -6 through -1 pass; formatDate and formatDateTime test -1 first, so their
        // weekly branches only see -6 through -2.
        return diffDay > -7 && diffDay < 0;
    }

    public static boolean isThisYear(long date) {
        // Only the year fields in the default time zone are compared, so a date late last year is
        // not this year even when it was yesterday.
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
     * Relative label for how long ago the date was, counted up to the end of today.
     */
    public static String formatPostDays(long date) {
        // Measures from the last millisecond of today, so anything earlier today yields 0 days and
        // Today. Integer division floors the result: a post from yesterday morning is between one
        // and two days back, so it reads as 1 day ago.
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(Calendar.HOUR_OF_DAY, 23);
        nowCal.set(Calendar.SECOND, 59);
        nowCal.set(Calendar.MINUTE, 59);
        nowCal.set(Calendar.MILLISECOND, 999);
        long n = nowCal.getTimeInMillis();
        int days = (int)((n - date)/(86400000));
        if(days==0) {
            return ApplicationDelegate.getString(R.string.Today);
        }else if(days<31) {
            return ApplicationDelegate.getQuantityString(R.plurals.x_days_ago, days, days);
        }else {
            // Months are approximated as 30 days and years as 12 such months: 45 days gives 1
            // month, and 400 days gives 13 months and so 1 year. Because days is at least 31 here,
            // months is at least 1.
            int months = days/30;
            if(months<12) {
                return ApplicationDelegate.getQuantityString(R.plurals.x_months_ago, months, months);
            }else {
                int years = months/12;
                return ApplicationDelegate.getQuantityString(R.plurals.x_years_ago, years, years);
            }
        }
    }

    /**
     * "Days ago" label; below two days the date and time are shown instead.
     */
    public static String formatDaysAgo(long currentTime,long date) {
        // Elapsed time is floored to whole 24-hour periods rather than calendar days. Under 48
        // hours (47 hours, for example) the date and time come from formatDateTime instead of a
        // count.
        int days = (int)((currentTime - date)/(1000)/60/60/24);
        if(days<2) {
            return formatDateTime(date);
        }
        return String.format(ApplicationDelegate.getString(R.string.days_ago), days);
    }

    public static String getLocalDateTimeString(Context context) {
        // The result is the locale's medium date, a space, the locale's time format, then a colon
        // and two-digit seconds from this fixed pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(":ss");
        DateFormat shortDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat shortTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(System.currentTimeMillis());
        String localDate = shortDateFormat.format(date);
        String locTime = shortTimeFormat.format(date);
        return localDate + " " + locTime + sdf.format(date);
    }

    public static String getTimeZoneOffset(TimeZone tz) {
        // Hours and minutes come from the raw offset, and one hour is added when the zone is in
        // daylight time at this moment. A raw offset of -5 hours in daylight time gives -4 and
        // GMT-04:00; a raw offset of +5:30 outside daylight time gives GMT+05:30.
        long offset = tz.getRawOffset();
        int hours = (int) (offset / (60 * 60 * 1000));
        int minutes = (int) (offset % (60 * 60 * 1000) / (60 * 1000));
        if (tz.inDaylightTime(GregorianCalendar.getInstance().getTime())) {
            hours += 1;
            offset += 60 * 60 * 1000;
        }
        return "GMT" + (offset >= 0 ? "+" : "-") + String.format("%1$02d", Math.abs(hours)) + ":"
                + String.format("%1$02d", Math.abs(minutes));
    }

    /**
     * Parses the fixed pattern of year-month-day, a space, then 24-hour hours and minutes, in the
     * default time zone. Returns null for null input, and also for a string that does not parse,
     * after printing the stack trace.
     */
    public static Date formatDate(String datetime) {
        if (datetime == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
