package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public final class PresenceUtil {

    private PresenceUtil() {
    }

    /**
     * Abbreviated month with day and year, in the device locale.
     */
    public static String formatDate(long time) {
        return DateUtils.formatDateTime(ApplicationDelegate.getContext(),
                time, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * produce a suitable and friendly description for timestamp offset
     * @param timestamp
     */
    public static String offlineWithNtfText(long timestamp) {
        // A future timestamp gives a negative offset, lands in the first branch and reads as one
        // minute ago.
        long offset = System.currentTimeMillis() - timestamp;
        if (offset < 1 * DateUtils.MINUTE_IN_MILLIS) {
            // less than 1 min
            return ApplicationDelegate.getString(R.string.Last_seen_xm_ago, 1);
        } else if (offset < 60 * DateUtils.MINUTE_IN_MILLIS) {
            // less than 1 hour
            long minutes = Math.floorDiv(offset, DateUtils.MINUTE_IN_MILLIS);
            // Counts are floored, so an offset of 59 min 59 s still shows 59 minutes.
            return ApplicationDelegate.getString(R.string.Last_seen_xm_ago, minutes);
        } else if (offset < 24 * DateUtils.HOUR_IN_MILLIS) {
            // less than 24 hours
            long hours = Math.floorDiv(offset, DateUtils.HOUR_IN_MILLIS);
            // For example, 90 minutes floors to 1 hour.
            return ApplicationDelegate.getString(R.string.Last_seen_xh_ago, hours);
        } else if (offset < 7 * DateUtils.DAY_IN_MILLIS) {
            // less than a week
            long days = Math.floorDiv(offset, DateUtils.DAY_IN_MILLIS);
            return ApplicationDelegate.getString(R.string.Last_seen_xd_ago, days);
        } else if (offset < 4 * DateUtils.WEEK_IN_MILLIS) {
            // less than four weeks
            long weeks = Math.floorDiv(offset, DateUtils.WEEK_IN_MILLIS);
            return ApplicationDelegate.getString(R.string.Last_seen_xw_ago, weeks);
        }

        // From four weeks on, the text is an absolute numeric date and no longer changes.
        String date = DateUtils.formatDateTime(ApplicationDelegate.getContext(),
                timestamp, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ApplicationDelegate.getString(R.string.Last_seen_x, date);
    }

    /**
     * calculate next time to refresh the 'Last seen' description for Offline status
     * according to rules in {@link #offlineWithNtfText}, returns period (in ms) for next refresh.
     * @param timestamp
     */
    public static long offlineWithNtfTextRefreshInterval(long timestamp) {
        // Each interval is the time until the next unit boundary, which is when the floored count
        // in offlineWithNtfText can change. Example: an offset of 150 s gives 60 s - 30 s = 30 s.
        // A future timestamp returns more than one minute.
        long offset = System.currentTimeMillis() - timestamp;
        if (offset < 1 * DateUtils.MINUTE_IN_MILLIS) {
            // less than 1 min
            return 1 * DateUtils.MINUTE_IN_MILLIS - offset;
        } else if (offset < 60 * DateUtils.MINUTE_IN_MILLIS) {
            // less than 1 hour
            return 1 * DateUtils.MINUTE_IN_MILLIS - offset % DateUtils.MINUTE_IN_MILLIS;
        } else if (offset < 24 * DateUtils.HOUR_IN_MILLIS) {
            // less than 24 hours
            return 1 * DateUtils.HOUR_IN_MILLIS - offset % DateUtils.HOUR_IN_MILLIS;
        } else if (offset < 7 * DateUtils.DAY_IN_MILLIS) {
            // less than a week
            return 1 * DateUtils.DAY_IN_MILLIS - offset % DateUtils.DAY_IN_MILLIS;
        } else if (offset < 4 * DateUtils.WEEK_IN_MILLIS) {
            // less than four weeks
            return 1 * DateUtils.WEEK_IN_MILLIS - offset % DateUtils.WEEK_IN_MILLIS;
        }

        return -1L;     // no further refresh needed
    }

    /**
     * returns a suitable Color to indicate User's status (presence)
     * @param status
     */
    public static int status2Color(int status) {
        boolean isNightMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        int id;
        // Only 100 and 200 have their own colours. Every other status, including 400, gets the
        // offline colour.
        switch (status) {
            case 100:
                id = isNightMode ? R.color.color_presence_available_dark : R.color.color_presence_available;
                break;
            case 200:
                id = isNightMode ? R.color.color_presence_busy_dark : R.color.color_presence_busy;
                break;
            default:
                id = isNightMode ? R.color.color_presence_offline_dark : R.color.mxGrey40;
                break;
        }
        return ApplicationDelegate.getColor(id);
    }

    /**
     * produce suitable Text resource ID with given of User status and status text
     * @param status
     * @param statusText
     */
    public static int status2Text(int status, String statusText) {
        int id;
        switch (status) {
            case 100:
                id = R.string.Presence_Available;
                break;
            case 200:
                // Within status 200, only a statusText of exactly "away" (case-sensitive) shows
                // Away. Null or any other text shows Busy.
                if ("away".equals(statusText)) {
                    id = R.string.Away;
                } else {
                    id = R.string.Presence_Busy;
                }
                break;
            case 400:
                id = R.string.Presence_OOO;
                break;
            default:
                id = R.string.Presence_Offline;
                break;
        }

        return id;
    }
}
