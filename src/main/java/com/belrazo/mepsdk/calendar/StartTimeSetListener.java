/*
 * Applies the chosen start time, stores the new start and sets the end one hour later. It works
 * through the StartDatePickerListener that created it, and its shared Calendar already holds the
 * picked date. After both dates are written, it compares the new start day with the old one and
 * refreshes the repeat settings when the day changed.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

/**
 * Time-set callback for the start time, reached through the TimeSetListenerProxy built in
 * StartDatePickerListener.
 */
class StartTimeSetListener implements TimeSetListenerProxy.OnTimeSetListener {

    final StartDatePickerListener parent;

    StartTimeSetListener(StartDatePickerListener startDatePickerListener) {
        this.parent = startDatePickerListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        parent.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        parent.calendar.set(Calendar.MINUTE, minute);
        // Kept so the day of the new start can be compared with the old one at the end.
        long oldMeetStartTime = parent.fragment.mMeetInfo.getStartDate().getTime();
        parent.fragment.setMeetStartTime(parent.calendar.getTimeInMillis());
        if (parent.fragment.mMeetInfo != null) {
            parent.fragment.mMeetInfo.setStartDate(parent.calendar.getTime());
        }
        // Moves the same Calendar forward by an hour, so the end is always start plus one hour and
        // any earlier length is dropped; for example, a 09:00 start gives a 10:00 end.
        parent.calendar.add(Calendar.HOUR_OF_DAY, 1);
        parent.fragment.setMeetEndTime(parent.calendar.getTimeInMillis());
        if (parent.fragment.mMeetInfo != null) {
            parent.fragment.mMeetInfo.setEndDate(parent.calendar.getTime());
        }
        // Repeat defaults depend on the start day, so they are recomputed only when the day
        // changes.
        boolean sameDay = DateFormatUtil.isSameDay(parent.fragment.mMeetInfo.getStartDate().getTime(), oldMeetStartTime);
        if (!sameDay) {
            parent.fragment.refreshRepeatInfo();
        }
    }
}
