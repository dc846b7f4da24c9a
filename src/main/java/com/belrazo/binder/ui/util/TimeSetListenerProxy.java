/*
 * Wraps a listener that takes hour, minute and second so it can be handed to the material
 * date-time picker's time dialog. The dialog argument is dropped on the way through.
 */
package com.belrazo.binder.ui.util;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

/**
 * Adapts a plain time listener (hour, minute, second) to the time picker dialog's listener.
 */
public class TimeSetListenerProxy implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute, int second);
    }

    private final OnTimeSetListener mListener;

    private TimeSetListenerProxy(OnTimeSetListener listener) {
        mListener = listener;
    }

    public static TimePickerDialog.OnTimeSetListener newInstance(OnTimeSetListener listener) {
        return new TimeSetListenerProxy(listener);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // With a null listener the picked time is ignored rather than causing a failure.
        if (mListener != null) {
            mListener.onTimeSet(hourOfDay, minute, second);
        }
    }
}
