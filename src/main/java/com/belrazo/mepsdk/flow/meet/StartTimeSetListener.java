/*
 * Applies the picked start hour and minute, stores the result as the meeting's start and moves the
 * end to exactly one hour later, redrawing both labels. When the start lands on a different day
 * than before, the fragment recomputes the repeat settings.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class StartTimeSetListener implements TimeSetListenerProxy.OnTimeSetListener {

    final StartDateSetListener dateListener;

    StartTimeSetListener(StartDateSetListener listener) {
        dateListener = listener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        // The old start is read before it is overwritten, so the day check below can detect a date
        // change.
        long lastStartTime = dateListener.fragment.meetInfo.getStartDate().getTime();
        dateListener.fragment.setStartTimeText(dateListener.calendar.getTimeInMillis());

        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setStartDate(dateListener.calendar.getTime());
        }

        // This shifts the shared calendar itself, so a 9:30 start gives a 10:30 end.
        dateListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
        dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setEndDate(dateListener.calendar.getTime());
        }

        boolean isSameDay = DateFormatUtil.isSameDay(dateListener.fragment.meetInfo.getStartDate().getTime(), lastStartTime);
        if (!isSameDay) {
            dateListener.fragment.refreshRepeat();
        }
    }
}
