/*
 * Handles the date picked for a meeting's end. It writes that date into the calendar shared with
 * MeetFlowEditFragment.endTimeClicked, then opens a time picker. The time picker's listener is an
 * EndTimeSetListener that holds this object and reads the same calendar and fragment fields to
 * finish the end time.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Build;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MeetFlowEditFragment fragment;
    final Calendar calendar;

    EndDateSetListener(MeetFlowEditFragment f,
                              Calendar cal) {
        fragment = f;
        calendar = cal;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here. The hour and minute kept from the previous end
        // time seed the time picker below.
        calendar.set(year, monthOfYear, dayOfMonth);

        TimePickerDialog timePickerDialog
                = TimePickerDialog.newInstance(
                TimeSetListenerProxy.newInstance(new EndTimeSetListener(EndDateSetListener.this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                 false);
        timePickerDialog.enableSeconds(false);
        // In this picker library the arguments are the hour and minute steps, so minutes move in
        // steps of 5.
        timePickerDialog.setTimeInterval(1, 5);
        Calendar today = Calendar.getInstance(fragment.timeZoneData.getTimeZone());
        today.setTimeInMillis(fragment.meetInfo.getStartDate().getTime());
        // When the end falls on the start's day, times before the start's hour and minute in the
        // meeting's zone are blocked. On any other day the whole day from midnight is allowed.
        if (DateFormatUtil.isSameDay(fragment.meetInfo.getStartDate().getTime(), calendar.getTimeInMillis())) {
            timePickerDialog.setMinTime(today.get(Calendar.HOUR_OF_DAY),
                    today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            timePickerDialog.setThemeDark(AndroidUtils.isDarkMode(fragment.getContext()));
        }

        AndroidUtils.showTimePickerDlg(fragment, timePickerDialog, "Timepickerdialog");
    }
}
