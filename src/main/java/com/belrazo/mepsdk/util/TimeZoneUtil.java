/*
 * Maps time zone ids onto the list bundled in the asset time_zone_data.json and formats instants
 * shifted from one zone to another. loadTimeZoneData fills two static lists on first use;
 * convertTimezoneIdWhichInFileList matches against them, and getDefaultTimezoneId and
 * initAndConvertTimezoneId build on that match. The formatting methods move the epoch value by the
 * difference in raw offsets plus a one-hour daylight correction, then format it with DateUtils,
 * which renders in the device's default zone.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.calendar.TimeZoneData;
import com.belrazo.util.AppExecutors;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtil {

    public static final String TIME_ZONE_FILE_NAME = "time_zone_data.json";

    /**
     * Filled together with timeZoneDataList in asset order, so both lists hold the same entries at
     * the same index.
     */
    private static ArrayList<String> timeZoneIds = new ArrayList<>();

    private static ArrayList<TimeZoneData> timeZoneDataList = new ArrayList<>();

    /**
     * Tries three matches in order: the exact id, then an entry whose id contains the last "/"
     * segment of the input (so "Asia/Calcutta" matches any entry containing "Calcutta"), then an
     * entry with the same offset and daylight rules. Returns "" when none match.
     */
    public static String convertTimezoneIdWhichInFileList(String id) {
        loadTimeZoneData();
        if (timeZoneIds.contains(id)) {
            return id;
        }

        for (String tzId : timeZoneIds) {
            // An id without "/" splits into itself, so the whole id is used as the substring to
            // search for.
            String[] list = id.split("/");
            if (list.length > 0 && tzId.contains(list[list.length - 1])) {
                return tzId;
            }
        }

        // An id Java does not recognize resolves to GMT here, so this stage may still match a
        // GMT-equivalent entry.
        TimeZone localTimeZone = TimeZone.getTimeZone(id);
        for (TimeZoneData tzData : timeZoneDataList) {
            TimeZone timeZone = tzData.getTimeZone();
            if (localTimeZone.hasSameRules(timeZone)) {
                return tzData.getName();
            }
        }

        return "";
    }

    /**
     * format date to date string by sourceTimeZone to destTimeZone.
     */
    public static String formatDateByTimeZone(Context context, long dateMillis, TimeZone sourceTimeZone, TimeZone destTimeZone) {
        if(sourceTimeZone != null && destTimeZone != null) {
            // Example: source UTC (raw 0) and destination UTC+8 (raw 28,800,000) move the value
            // forward by 8 hours.
            dateMillis = dateMillis - (sourceTimeZone.getRawOffset() - destTimeZone.getRawOffset());
            // The daylight check runs on the already shifted instant and adds or removes exactly
            // one hour when only one of the zones observes daylight time then.
            if (!sourceTimeZone.inDaylightTime(new Date(dateMillis)) && destTimeZone.inDaylightTime(new Date(dateMillis))) {
                dateMillis += 1000*60*60;
            } else if (sourceTimeZone.inDaylightTime(new Date(dateMillis)) && !destTimeZone.inDaylightTime(new Date(dateMillis))) {
                dateMillis -= 1000*60*60;
            }
        }
        return DateUtils.formatDateTime(context, dateMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * format date time to date time string by sourceTimeZone to destTimeZone.
     */
    public static String formatDateTimeByTimeZone(Context context, long time, TimeZone sourceTimeZone, TimeZone destTimeZone) {
        if(sourceTimeZone != null && destTimeZone != null) {
            time = time - (sourceTimeZone.getRawOffset() - destTimeZone.getRawOffset());
            if (!sourceTimeZone.inDaylightTime(new Date(time)) && destTimeZone.inDaylightTime(new Date(time))) {
                time += 1000*60*60;
            } else if (sourceTimeZone.inDaylightTime(new Date(time)) && !destTimeZone.inDaylightTime(new Date(time))) {
                time -= 1000*60*60;
            }
        }

        // Supplies the device's 12- or 24-hour flag so the time part follows the system setting.
        int hour_f = AndroidUtils.getSystemHourFormat(context);
        return DateUtils.formatDateTime(context, time,
                        hour_f | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * @return true on same day ,or false.
     */
    public static boolean isSameDay(Context context, long dateMillis, TimeZone sourceTimeZone, TimeZone destTimeZone1, TimeZone destTimeZone2) {
        // Formats the same instant for both destination zones as dates only; for 23:00 UTC with
        // source UTC, destination UTC gives one day and UTC+2 the next, so the result is false.
        String dateString1 = formatDateAdjusted(context, dateMillis, sourceTimeZone, destTimeZone1);
        String dateString2 = formatDateAdjusted(context, dateMillis, sourceTimeZone, destTimeZone2);

        return TextUtils.equals(dateString1, dateString2);
    }

    /**
     * Falls back from the device zone to the current user's profile zone, then to
     * "America/Los_Angeles", so it never returns an empty id.
     */
    public static String getDefaultTimezoneId() {
        String timeZoneId = TimeZone.getDefault().getID();
        timeZoneId = convertTimezoneIdWhichInFileList(timeZoneId);
        if (TextUtils.isEmpty(timeZoneId)) {
            String userTimezoneId = MyProfileInteractorImpl.getInstance().getCurrentUser().getTimezone();
            if (userTimezoneId != null && !TextUtils.isEmpty(userTimezoneId)) {
                timeZoneId = convertTimezoneIdWhichInFileList(userTimezoneId);
            }
        }

        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = "America/Los_Angeles";
        }

        return timeZoneId;
    }

    /**
     * Accepts any id; an unknown one yields data built from GMT, because TimeZone.getTimeZone
     * falls back to it.
     */
    public static TimeZoneData getTimeZoneDataByID(String id) {
        TimeZoneData data = new TimeZoneData();
        data.setName(id);
        getTimeZoneData(data);
        return data;
    }

    /**
     * Uses the long daylight name only while the zone is currently in daylight time, and always
     * English names.
     */
    public static void getTimeZoneData(TimeZoneData timeZoneData) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneData.getName());
        timeZoneData.setTimeZone(timeZone);
        if (timeZone.inDaylightTime(GregorianCalendar.getInstance().getTime())) {
            timeZoneData.setDisplay(timeZone.getDisplayName(true, TimeZone.LONG, Locale.ENGLISH));
        } else {
            timeZoneData.setDisplay(timeZone.getDisplayName(Locale.ENGLISH));
        }
        timeZoneData.setOffset(DateFormatUtil.getTimeZoneOffset(timeZone));
    }

    /**
     * Runs the match on the disk executor because the first call reads and parses the asset, then
     * posts the result to the main thread; the callback must not be null.
     */
    public static void initAndConvertTimezoneId(String tzId, final Interactor.Callback<String> callback) {
        AppExecutors.diskIO().execute(() -> {
            String convertId = convertTimezoneIdWhichInFileList(tzId);
            AppExecutors.mainHandler().post(() -> {
                callback.onCompleted(convertId);
            });
        });
    }

    private static void loadTimeZoneData() {
        // Loads only while the list is empty, so an asset with no entries is re-read on every
        // call.
        if (timeZoneIds.isEmpty()) {
            String data = AssetsUtil.getFromAssets(ApplicationDelegate.getContext(), TIME_ZONE_FILE_NAME);
            JsonArray jsonArray = new JsonParser().parse(data).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement jsonElement : jsonArray) {
                TimeZoneData tzData = gson.fromJson(jsonElement, TimeZoneData.class);
                // Each entry from the JSON is completed with its TimeZone, display name and offset
                // before being listed, which the rule match in convertTimezoneIdWhichInFileList
                // relies on.
                TimeZoneUtil.getTimeZoneData(tzData);
                timeZoneIds.add(tzData.getName());
                timeZoneDataList.add(tzData);
            }
        }
    }

    /**
     * Applies the same shift as formatDateByTimeZone and produces a date-only string, which
     * isSameDay compares.
     */
    private static String formatDateAdjusted(Context context, long dateMillis, TimeZone sourceTimeZone, TimeZone destTimeZone) {
        if(sourceTimeZone != null && destTimeZone != null) {
            dateMillis = dateMillis - (sourceTimeZone.getRawOffset() - destTimeZone.getRawOffset());
            if (!sourceTimeZone.inDaylightTime(new Date(dateMillis)) && destTimeZone.inDaylightTime(new Date(dateMillis))) {
                dateMillis += 1000*60*60;
            } else if (sourceTimeZone.inDaylightTime(new Date(dateMillis)) && !destTimeZone.inDaylightTime(new Date(dateMillis))) {
                dateMillis -= 1000*60*60;
            }
        }
        return DateUtils.formatDateTime(context, dateMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
