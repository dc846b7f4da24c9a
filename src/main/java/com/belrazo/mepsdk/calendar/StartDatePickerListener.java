/*
 * Handles the start-date pick for a meeting and then opens a time picker that reports to
 * StartTimeSetListener. ScheduleMeetFragment.startTimeClicked passes in a Calendar in the meeting
 * zone, seeded with the current start. This class writes the picked date into that Calendar, and
 * the time listener finishes it. On today's date the time picker does not offer times that have
 * already passed.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Build;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Listens for the start-date picker. It keeps the fragment and the shared Calendar for
 * StartTimeSetListener, which reaches them through its parent reference.
 */
class StartDatePickerListener implements DatePickerDialog.OnDateSetListener {

    final ScheduleMeetFragment fragment;
    /**
     * Holds the start being edited; StartTimeSetListener also moves it forward by an hour to
     * derive the end.
     */
    final Calendar calendar;

    StartDatePickerListener(ScheduleMeetFragment eventFragment, Calendar c) {
        this.fragment = eventFragment;
        this.calendar = c;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date changes, so the old start hour and minute seed the time picker.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog tpdl = TimePickerDialog.newInstance(TimeSetListenerProxy.newInstance(new StartTimeSetListener(this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
        tpdl.enableSeconds(false);
        // The picker steps by one hour and five minutes, with seconds hidden.
        tpdl.setTimeInterval(1, 5);
        tpdl.setAccentColor(OrgBranding.getInstance().getBrandingColor());

        // The current time in the meeting zone gives the lower bound when the picked date is
        // today.
        Calendar now = Calendar.getInstance(fragment.timeZoneData.getTimeZone());
        // DateUtils.isToday uses the device's default zone. When it reports today, the earliest
        // time offered is the current meeting-zone time; for example, at 16:10 earlier slots are
        // blocked. Other days allow any time from 00:00.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            tpdl.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            tpdl.setMinTime(0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tpdl.setThemeDark(AndroidUtils.isDarkMode(fragment.getContext()));
        }
        AndroidUtils.showTimePickerDlg(fragment, tpdl, "Timepickerdialog");
    }
}
