/*
 * Handles the end-date pick for a meeting and then opens a time picker whose answer goes to
 * EndTimeSetListener. ScheduleMeetFragment.endTimeClicked creates this listener with a Calendar in
 * the meeting's time zone, seeded with the current end date. That Calendar is shared: this class
 * writes the picked date into it, and the time listener later writes the hour and minute into the
 * same object. The time picker's earliest allowed time depends on whether the picked day is the
 * start day.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Build;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Listens for the end-date picker. It holds the fragment and the Calendar so the follow-up time
 * listener can reach both through its parent reference.
 */
class EndDatePickerListener implements DatePickerDialog.OnDateSetListener {

    /**
     * Read by EndTimeSetListener to push the chosen end time back into the screen and the meeting
     * info.
     */
    final ScheduleMeetFragment fragment;
    /**
     * Holds the end date and time being edited; the date is set here and the hour and minute in
     * EndTimeSetListener.
     */
    final Calendar calendar;

    EndDatePickerListener(ScheduleMeetFragment eventFragment, Calendar c) {
        this.fragment = eventFragment;
        this.calendar = c;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change, so the hour and minute of the old end time stay and
        // seed the time picker below.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog tpdl = TimePickerDialog.newInstance(TimeSetListenerProxy.newInstance(new EndTimeSetListener(this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
        // Seconds are hidden; the picker steps by one hour and five minutes.
        tpdl.enableSeconds(false);
        tpdl.setTimeInterval(1, 5);
        // The meeting start, viewed in the meeting's time zone, gives the hour and minute for the
        // lower bound used when the end falls on the start day.
        Calendar minDate = Calendar.getInstance(fragment.timeZoneData.getTimeZone());
        minDate.setTimeInMillis(fragment.mMeetInfo.getStartDate().getTime());
        tpdl.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        // On the start day the end cannot be earlier than the start. For example, a start at 14:30
        // makes 14:30 the earliest end time offered; any other day allows the whole day from
        // 00:00.
        if (DateFormatUtil.isSameDay(fragment.mMeetInfo.getStartDate().getTime(), calendar.getTimeInMillis())) {
            tpdl.setMinTime(minDate.get(Calendar.HOUR_OF_DAY), minDate.get(Calendar.MINUTE), minDate.get(Calendar.SECOND));
        } else {
            tpdl.setMinTime(0, 0, 0);
        }
        // The dark theme follows the system setting only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tpdl.setThemeDark(AndroidUtils.isDarkMode(fragment.getContext()));
        }
        AndroidUtils.showTimePickerDlg(fragment, tpdl, "Timepickerdialog");
    }
}
