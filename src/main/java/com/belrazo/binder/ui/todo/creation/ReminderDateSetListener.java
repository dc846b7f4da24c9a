/*
 * Second step of picking a reminder. Once a date is chosen, it writes the day into the calendar
 * shared with AddTodoFragment, then opens a time picker whose result ReminderTimeSetListener
 * writes back. The fragment reference is used for the context, the dialog host and the final
 * update.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Build;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/* package */ class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener{

    final AddTodoFragment fragment;
    final Calendar calendar;

    ReminderDateSetListener(AddTodoFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change, so the time picker opens at the calendar's existing hour
        // and minute: now, or the previous reminder.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog dpd = TimePickerDialog.newInstance(
                TimeSetListenerProxy.newInstance(new ReminderTimeSetListener(this)),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dpd.enableSeconds(false);
        // Minutes move in steps of five.
        dpd.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance();
        // For today, the earliest time allowed is the current time; any other day allows times
        // from midnight.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            dpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            dpd.setMinTime(0, 0, 0);
        }
        dpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
            dpd.setThemeDark(AndroidUtils.isDarkMode(fragment.getContext()));
        }
        AndroidUtils.showTimePickerDlg(fragment, dpd,"REMIND_TIME_PICKER_DLG");
    }
}
