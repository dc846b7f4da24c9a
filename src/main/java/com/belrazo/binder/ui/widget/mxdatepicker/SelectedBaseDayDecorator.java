/*
 * Serves as the base for decorators that track the current selection themselves. It listens for
 * both single and range selections and keeps the chosen days in mDates, with isRange recording
 * which kind arrived. decorate applies a drawable built by the subclass's createSelectionDrawable.
 * Subclasses choose which days match in shouldDecorate and build their shapes in
 * createShapeDrawable, which the constructor calls.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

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

/**
 * A base class for implementing a decorator for selection day.
 * <p>
 */

public abstract class SelectedBaseDayDecorator implements DayViewDecorator, OnDateSelectedListener,
        OnRangeSelectedListener {
    protected int mAccentColor = 0;
    protected List<CalendarDay> mDates;
    protected StateListDrawable mSelectionDrawable;
    protected LayerDrawable mShape;
    protected boolean isRange = false; //True when the dates come from a range selection.

    public SelectedBaseDayDecorator(Context context, List<CalendarDay> dates) {
        this(context, dates, 0);
    }

    /**
     * A non-empty list is kept by reference and is later cleared and refilled by the selection
     * callbacks; a null or empty list is replaced by a new one.
     */
    public SelectedBaseDayDecorator(Context context, List<CalendarDay> dates, int color) {
        if (dates != null && dates.size() > 0) {
            mDates = dates;
        } else {
            mDates = new ArrayList<>(0);
        }
        mAccentColor = color;
        // This runs before any subclass field initializers or constructor body, so implementations
        // must not depend on them. The returned drawable is discarded here, so anything worth
        // keeping must be stored in a field such as mShape.
        createShapeDrawable(context);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Decorates no day unless a subclass overrides this.
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // A new drawable is built on every decorate call instead of reusing mSelectionDrawable.
        view.setSelectionDrawable(createSelectionDrawable());
    }

    protected Drawable generateBackgroundDrawable(int color) {
        final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {
        // Each single-selection event replaces the stored days, and a deselection leaves the list
        // empty.
        mDates.clear();
        isRange = false;
        if (selected) {
            mDates.add(date);
            if (mDates.size() > 1) {
                Collections.sort(mDates, new CalendarDayComparator());
            }
        }
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        // A range replaces the stored days with all of its dates; a null list leaves none.
        mDates.clear();
        isRange = true;
        if (dates != null) {
            mDates.addAll(dates);
        }
    }

    /**
     * Create selection drawable.
     */
    abstract Drawable createSelectionDrawable();

    /**
     * Create shape drawable.
     */
    abstract Drawable createShapeDrawable(Context context);
}
