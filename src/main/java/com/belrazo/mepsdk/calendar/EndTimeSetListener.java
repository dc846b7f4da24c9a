/*
 * Applies the hour and minute chosen in the end-time picker and stores the result as the meeting
 * end. It works through the EndDatePickerListener that created it: that listener's Calendar
 * already holds the picked date, so setting the time here completes the end timestamp before it is
 * shown and saved.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

/**
 * Time-set callback for the end time, reached through the TimeSetListenerProxy that
 * EndDatePickerListener wraps around it.
 */
class EndTimeSetListener implements TimeSetListenerProxy.OnTimeSetListener {

    /**
     * Gives access to the shared Calendar and to the fragment.
     */
    final EndDatePickerListener parent;

    EndTimeSetListener(EndDatePickerListener endDatePickerListener) {
        this.parent = endDatePickerListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        // The seconds value is ignored because the picker hides seconds.
        parent.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        parent.calendar.set(Calendar.MINUTE, minute);
        // The label is refreshed first; the end date is written into the meeting info only when
        // one exists.
        parent.fragment.setMeetEndTime(parent.calendar.getTimeInMillis());
        if (parent.fragment.mMeetInfo != null) {
            parent.fragment.mMeetInfo.setEndDate(parent.calendar.getTime());
        }
    }
}
