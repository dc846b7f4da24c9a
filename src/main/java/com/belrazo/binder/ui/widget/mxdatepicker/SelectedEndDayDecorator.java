/*
 * Marks the last day of a multi-day selection with an end-of-range shape tinted from the accent
 * color. createShapeDrawable builds the layered shape and wraps it in a checked-state selector,
 * and createSelectionDrawable returns that selector. shouldDecorate picks the day by comparing it
 * with the tail of the inherited mDates list, while the two selection callbacks only log and then
 * defer to the parent.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

public class SelectedEndDayDecorator extends SelectedBaseDayDecorator {

    private static final String TAG = "SelectedEndDayDecorator";

    public SelectedEndDayDecorator(Context context, List<CalendarDay> dates, int accentColor) {
        super(context, dates, accentColor);
    }

    @Override
    Drawable createShapeDrawable(Context context) {
        mShape = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_end_day);
        assert mShape != null;
        GradientDrawable dateShapeItemGD = (GradientDrawable) mShape.findDrawableByLayerId(R.id.background_dateShapeItem);
        GradientDrawable forgroundDrawable = (GradientDrawable) mShape.findDrawableByLayerId(R.id.forground_dateShapeItem);

        // Alpha 0x1a is 26 of 255, about 10% opacity, so the background layer is a faint wash of
        // the accent hue; the foreground layer below gets the full accent color.
        dateShapeItemGD.setColor(Color.argb(0x1a, Color.red(mAccentColor), Color.green(mAccentColor), Color.blue(mAccentColor)));
        forgroundDrawable.setColor(mAccentColor);

        mSelectionDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, and the empty state set added
        // next matches every state, so the checked entry must come first or it would never be
        // chosen.
        mSelectionDrawable.addState(new int[]{android.R.attr.state_checked}, mShape);
        mSelectionDrawable.addState(new int[]{}, generateBackgroundDrawable(0));

        return mShape;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Logs before delegating, so the entry is written even if the parent's handling throws.
        Log.d(TAG, "onDateSelected(), date: " + (date != null ? date.toString() : "null") + ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        Log.d(TAG, "onRangeSelected(), dates size: " + (dates != null ? String.valueOf(dates.size()) : "null"));
        super.onRangeSelected(widget, dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Log.d(TAG, "shouldDecorate" + (day != null ? day.toString() : "null"));
        int size = mDates.size();
        // A single selected date never counts as an end, which leaves it to the start decorator;
        // with dates [3, 4, 5] only day 5 matches here.
        return size > 1 && day.equals(mDates.get(size - 1));
    }

    @Override
    Drawable createSelectionDrawable() {
        return mSelectionDrawable;
    }
}
