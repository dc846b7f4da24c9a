/*
 * Last step of picking a reminder: writes the chosen hour and minute into the shared calendar,
 * stores it as the fragment's remindDate and redraws the reminder row.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

/* package */ class ReminderTimeSetListener implements TimeSetListenerProxy.OnTimeSetListener {

    final ReminderDateSetListener dateListener;

    ReminderTimeSetListener(ReminderDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        // The calendar already holds the date chosen in ReminderDateSetListener, so this gives the
        // full reminder instant.
        dateListener.fragment.remindDate = dateListener.calendar.getTimeInMillis();
        dateListener.fragment.setRemindMe();
    }
}
