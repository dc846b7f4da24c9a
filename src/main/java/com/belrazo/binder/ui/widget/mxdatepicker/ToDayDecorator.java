/*
 * Marks the current date with a themed drawable unless that date is among the selected dates. It
 * bypasses the base shape and selection machinery: both factory methods return null, and decorate
 * sets the background directly.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class ToDayDecorator extends SelectedBaseDayDecorator {

    private CalendarDay today = CalendarDay.today();
    private LayerDrawable todayDrawable;

    public ToDayDecorator(Context context, List<CalendarDay> dates) {
        super(context, dates);
        // The dark variant is chosen only on API 29 and above when dark mode is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
            todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today_dark);
        } else {
            todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today);
        }
    }

    @Override
    Drawable createShapeDrawable(Context context) {
        return null;
    }

    @Override
    Drawable createSelectionDrawable() {
        return null;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(todayDrawable);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // today is read once, when the object is created. Skipping dates held in mDates leaves a
        // selected today to the selection decorators.
        return today != null && today.equals(day) && !mDates.contains(today);
    }
}
