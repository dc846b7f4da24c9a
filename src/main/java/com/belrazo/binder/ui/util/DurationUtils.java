/*
 * Formats a duration with localized hour and minute strings and drops the seconds.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.mepsdk.R;

/**
 * A length of time as hours and minutes, e.g. 5,400,000 ms gives "1 hour 30 minutes".
 */
public class DurationUtils {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    public static String format(Context context, long durationMillis) {
        // Integer division truncates, so 5,459,999 ms still gives 1 hour and 30 minutes.
        long hours = durationMillis / HOUR_MILLIS;
        long minutes = (durationMillis % HOUR_MILLIS) / MINUTE_MILLIS;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(context.getString(hours == 1 ? R.string.x_hour : R.string.x_hours, (int) hours));
        }
        // Minutes are written when non-zero or when there are no hours. So 30,000 ms gives "0
        // minutes" and exactly 7,200,000 ms gives only "2 hours".
        if (minutes > 0 || hours == 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(context.getString(minutes == 1 ? R.string.x_minute : R.string.x_minutes, (int) minutes));
        }
        return sb.toString();
    }
}
