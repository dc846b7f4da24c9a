/*
 * Reads and writes device calendar events through the CalendarContract content provider, using an
 * event's location string as its lookup key. updateEvent replaces an event in three steps: it
 * finds the last row whose location matches, deletes it, and inserts a new event with a 10-minute
 * alert reminder. deleteEventByLocation does only the lookup and delete. formatDate and parseDate
 * convert between millisecond times and year-month-day strings in the default time zone.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {
    private static final String logTag = "CalendarUtils";
    /**
     * Fallback calendar ID for addEvent when the calendars table is empty. addEvent changes only a
     * local copy, so this stays 1.
     */
    private static long calendarId = 1;
    /**
     * Columns read by getGoogleCalendarID, which uses only index 0, the calendar's _id.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            "_id",
            "account_name",
            "calendar_displayName"
    };

    private CalendarUtils() {
    }

    public static void deleteEventByLocation(Context context, String location) {
        long event_id = getEventIDByLocation(context, location);
        // -1 is getEventIDByLocation's not-found value, so nothing is deleted when no event
        // matches.
        if (event_id != -1) {
            deleteEvent(context, event_id);
        }
    }

    /**
     * Builds a zero-padded year-month-day string in the default time zone. Calendar months are
     * zero-based, so month index 2 becomes 03, and a day of 7 becomes 07.
     */
    public static String formatDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String month;
        String year;
        String day;
        int x;
        x = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE) + "";
        month = cal.get(Calendar.MONTH) + 1 + "";
        year = cal.get(Calendar.YEAR) + "";

        if (x < 10) {
            month = "0" + month;
        }
        x = cal.get(Calendar.DAY_OF_MONTH);
        if (x < 10) {
            day = "0" + day;
        }

        String ret = year + "-" + month + "-" + day;
        return ret;
    }

    /**
     * Returns the _id of the first calendar whose account_type is com.google, or 0 when there is
     * none.
     */
    public static long getGoogleCalendarID(Context context) {
        long result = 0;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                EVENT_PROJECTION,
                "(account_type = ?)", new String [] {"com.google"}, null);

        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Inverse of formatDate: expects year-month-day with a 1-based month and builds local midnight
     * with milliseconds cleared. Input without three numeric dash-separated parts throws.
     */
    public static Date parseDate(String date) {
        Calendar cal = Calendar.getInstance();

        String parts[] = date.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static void updateEvent(Context context, long startTime, long endTime, String title,
            String description, String location, String rule) {
        // The local calendarId here holds the event ID from the location lookup, not a calendar
        // ID. Because the replacement is delete-then-insert, the new event gets a new row ID.
        long calendarId = getEventIDByLocation(context, location);
        if (calendarId != -1) {
            deleteEvent(context, calendarId);
        }
        addEvent(context, startTime, endTime, title, description, location, rule);
    }

    /**
     * Queries all events with this exact location and reads only the last row of the result.
     * Returns that row's _id, or -1 when the query returns null, nothing matches, or the _ID
     * column is absent.
     */
    public static long getEventIDByLocation(Context context, String location) {
        long ret = -1;
        String selection = CalendarContract.Events.EVENT_LOCATION + " = ?";
        String[] selectionArgs = new String[] {
                location
        };
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(logTag,
                    "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
            return ret;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            String courseLocation = cursor.getString(cursor
                    .getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            if (location.equals(courseLocation)) {
                int id = cursor
                        .getColumnIndex(CalendarContract.Events._ID);
                if (id != -1) {
                    ret = cursor.getLong(id);
                    cursor.close();
                    return ret;
                }
            }
        }
        cursor.close();
        return ret;
    }

    /**
     * Targets the last row of the calendars table, or the static default when that table is empty.
     * Inserts the event in the default time zone with HAS_ALARM and the given RRULE, then adds an
     * alert reminder 10 minutes before the start. Returns true once the event row exists and the
     * reminder insert has been issued.
     */
    private static boolean addEvent(Context context, long startTime, long endTime, String title,
            String description, String location, String rule) {
        long calendarId = CalendarUtils.calendarId;

        ContentResolver cr = context.getContentResolver();
        Uri EVENTS_URI = Uri.parse("content://com.android.calendar/calendars");
        Cursor cursor = cr.query(EVENTS_URI, null, null, null, null);
        if (cursor == null) {
            Log.e(logTag,
                    "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
            return false;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            calendarId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        cursor.close();

        //Gets the time zone
        TimeZone tz = TimeZone.getDefault();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.HAS_ALARM, 1);// Adds an alarm.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
        values.put(CalendarContract.Events.RRULE, rule);

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        if (uri != null) {
            // get the event ID that is the last element in the Uri
            try {

                // The insert Uri ends with the new event's row ID, which the reminder row must
                // reference.
                long eventID = Long.parseLong(uri.getLastPathSegment());
                values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.MINUTES, 10);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
                return true;
            } catch (SQLiteException e) {
                Log.e(logTag, "addEvent()", e);
            }
        }
        return false;
    }

    /**
     * Deletes by appending the event ID to the events URI. Any Throwable is logged and swallowed,
     * so a failed delete is invisible to the caller.
     */
    private static void deleteEvent(Context context, long eventID) {
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        try {
            int rows = context.getContentResolver().delete(deleteUri, null, null);
            Log.d(logTag, "Rows deleted: " + rows);
        } catch (Throwable ex) {
            Log.e(logTag, "deleteEvent()", ex);
        }
    }
}
