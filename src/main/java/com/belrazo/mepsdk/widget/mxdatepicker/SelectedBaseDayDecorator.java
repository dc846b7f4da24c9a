/*
 * Base for decorators that keep their own copy of the current selection. It listens for
 * single-date and range events, records the selected days and whether the last event was a range,
 * and paints a selection drawable that the subclass builds. The constructor calls the subclass's
 * createDrawable before returning, so subclass field initializers have not yet run during that
 * call. By default it decorates no day, and subclasses choose their days in shouldDecorate.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SelectedBaseDayDecorator implements DayViewDecorator, OnDateSelectedListener,
        OnRangeSelectedListener {
    protected int color = 0;
    protected List<CalendarDay> selectedDays;
    protected boolean rangeMode = false;
    protected StateListDrawable stateDrawable;
    protected LayerDrawable layerDrawable;

    public SelectedBaseDayDecorator(Context context, List<CalendarDay> dates) {
        this(context, dates, 0);
    }

    public SelectedBaseDayDecorator(Context context, List<CalendarDay> dates, int color) {
        // A null or empty list is replaced by a new list, so the listeners always have a list to
        // clear and fill. A non-empty list is kept by reference and is cleared on the first event.
        if (dates != null && dates.size() > 0) {
            this.selectedDays = dates;
        } else {
            this.selectedDays = new ArrayList<>(0);
        }

        this.color = color;
        this.createDrawable(context);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(this.createSelectionDrawable());
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return false;
    }

    abstract Drawable createDrawable(Context context);

    abstract Drawable createSelectionDrawable();

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull
            List<CalendarDay> dates) {
        // Replaces the stored days instead of merging with them, and marks range mode.
        this.selectedDays.clear();
        this.rangeMode = true;

        if (dates != null) {
            selectedDays.addAll(dates);
        }

    }

    protected Drawable createOvalDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint()
                .setColor(color);
        return drawable;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable
            CalendarDay date, boolean selected) {
        // After a deselect the list is empty; after a select it holds exactly that one date.
        this.selectedDays.clear();
        this.rangeMode = false;
        if (selected) {
            this.selectedDays.add(date);
            if (this.selectedDays.size() > 1) {
                Collections.sort(this.selectedDays, new CalendarDayComparator());
            }

        }
    }
}
