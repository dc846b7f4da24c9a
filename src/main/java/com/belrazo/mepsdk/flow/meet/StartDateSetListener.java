/*
 * Handles the date picked for a meeting's start. It writes that date into the calendar shared with
 * MeetFlowEditFragment.startTimeClicked, then opens a time picker. The time picker's
 * StartTimeSetListener reads that calendar to set both the start and the end of the meeting.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Build;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.belrazo.mepsdk.util.TimeUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MeetFlowEditFragment fragment;
    final Calendar calendar;

    StartDateSetListener(MeetFlowEditFragment f,
                         Calendar cal) {
        fragment = f;
        calendar = cal;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date changes; the rounded hour and minute from the fragment seed the time
        // picker.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog
                = TimePickerDialog.newInstance(
                TimeSetListenerProxy.newInstance(new StartTimeSetListener(StartDateSetListener.this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
        timePickerDialog.enableSeconds(false);
        // Minutes move in steps of 5, matching the rounding applied to the start.
        timePickerDialog.setTimeInterval(1, 5);
        Calendar today = Calendar.getInstance(fragment.timeZoneData.getTimeZone());
        // The earliest time is now in the meeting's zone, passed through the same rounding used
        // for the initial start.
        today.setTime(TimeUtil.getNextMillisEndWithMinute0or5(today.getTime()));
        // DateUtils.isToday compares with the device's current date. For any other day, times from
        // midnight are allowed.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            timePickerDialog.setMinTime(today.get(Calendar.HOUR_OF_DAY),
                    today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            timePickerDialog.setThemeDark(AndroidUtils.isDarkMode(fragment.getContext()));
        }
        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showTimePickerDlg(fragment, timePickerDialog, "Timepickerdialog");
    }
}
