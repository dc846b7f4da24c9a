/*
 * Finishes the end-time choice begun in EndDateSetListener. It applies the picked hour and minute
 * to that listener's calendar, redraws the end label and stores the result as the meeting's end
 * date.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class EndTimeSetListener implements TimeSetListenerProxy.OnTimeSetListener {

    final EndDateSetListener dateListener;

    EndTimeSetListener(EndDateSetListener listener) {
        dateListener = listener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setEndDate(dateListener.calendar.getTime());
        }
    }
}
