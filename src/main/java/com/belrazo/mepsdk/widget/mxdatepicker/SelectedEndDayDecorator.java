/*
 * Paints the selected days strictly between the first and the last of a selection, leaving out
 * Saturdays and Sundays. createDrawable loads the middle-day layer resource, tints its background
 * layer from the inherited color, and wraps it in the inherited stateDrawable, which
 * createSelectionDrawable returns. shouldDecorate decides which cells get it by position in the
 * inherited selectedDays list and by weekday, and decorate then sets black day text.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

/**
 * 选择的结束日期的装饰器
 */
public class SelectedEndDayDecorator extends SelectedBaseDayDecorator {

    private static final String TAG = SelectedEndDayDecorator.class.getSimpleName();

    public SelectedEndDayDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    /**
     * The background keeps the color's RGB at alpha 0x1A (26 of 255, about 10% opacity) while the
     * foreground uses the full color; a color of 0xFF2196F3 gives a background of 0x1A2196F3.
     */
    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_end_day);
        assert layerDrawable != null;
        GradientDrawable background = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        GradientDrawable forground = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.forground_dateShapeItem);
        forground.setColor(color);

        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything, so the transparent fallback must be added after the checked entry.
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(
                new int[]{android.R.attr.state_checked},
                layerDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));
        return layerDrawable;
    }

    @Override
    Drawable createSelectionDrawable() {
        return stateDrawable;
    }

    /**
     * Requires two or more selected days, so a single-day selection never gets an end marker; with
     * Mar 3, 4, 5 only Mar 5 passes.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Log.d(TAG, "shouldDecorate" + (day != null ? day.toString() : "null"));
        boolean result = false;
        int size = selectedDays.size();
        if (size > 1 && day.equals(selectedDays.get(size - 1))) {
            result = true;
        }
        return result;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {
        Log.d(TAG, "onDateSelected(), date: " + (date != null ? date.toString() : "null")
                + ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        Log.d(TAG, "onRangeSelected(), dates size: " + (dates != null ? String.valueOf(dates.size()) : "null"));
        super.onRangeSelected(widget, dates);
    }
}
