/*
 * Paints the first entry of the inherited selectedDays list, for both single-day and range
 * selections. createDrawable builds two looks from the inherited color: the range start (tinted
 * background plus solid foreground inside the inherited stateDrawable) and a separate single-day
 * drawable. createSelectionDrawable picks between them using the inherited rangeMode flag. The
 * date callback only logs before passing on to the parent class.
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
 * 选择开始日期的装饰器
 */
public class SelectedStartDayDecorator extends SelectedBaseDayDecorator{

    private static final String TAG = "SelectedDayDecorator";

    /**
     * Look used when rangeMode is false; set in createDrawable and returned by
     * createSelectionDrawable.
     */
    private LayerDrawable selectedDayDrawable;

    public SelectedStartDayDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_start_day);
        assert layerDrawable != null;
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        GradientDrawable forground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.forground_dateShapeItem);
        // The background keeps the color's RGB at alpha 0x1A (26 of 255, about 10% opacity); the
        // foreground takes the full color.
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        forground.setColor(color);

        stateDrawable = new StateListDrawable();
        stateDrawable.addState(
            new int[]{android.R.attr.state_checked},
            layerDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));

        // mutate() gives this drawable its own state, so the setColor below does not recolor other
        // drawables loaded from the same resource. Only layer 0 is tinted.
        LayerDrawable selected = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day).mutate();
        GradientDrawable drawable = (GradientDrawable) selected.getDrawable(0);
        drawable.setColor(color);
        selectedDayDrawable = selected;
        return layerDrawable;
    }

    /**
     * Returns the range-start state list in range mode, and the single-day drawable otherwise.
     */
    @Override
    Drawable createSelectionDrawable() {
        if (rangeMode) {
            return stateDrawable;
        } else {
            return selectedDayDrawable;
        }
    }

    /**
     * Any selection with at least one day matches its first entry, so a single selected day is
     * drawn here, while the end decorator requires two.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        boolean result = false;
        if (selectedDays.size() > 0 && day.equals(selectedDays.get(0))) {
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
}
