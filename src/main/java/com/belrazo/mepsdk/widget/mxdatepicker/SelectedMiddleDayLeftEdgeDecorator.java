/*
 * Paints selected Sundays that lie strictly between the first and the last selected day, using the
 * left-edge middle-day layer resource. createDrawable tints that layer's background from the
 * inherited color and places it in the inherited stateDrawable, which createSelectionDrawable
 * returns. shouldDecorate selects cells by position in the inherited selectedDays list and by
 * weekday, and decorate adds black day text on top of the parent's decoration.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

import org.threeten.bp.DayOfWeek;

/**
 * 选择日期为星期日的装饰器
 */
public class SelectedMiddleDayLeftEdgeDecorator extends SelectedBaseDayDecorator {

    public SelectedMiddleDayLeftEdgeDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    /**
     * The background keeps the color's RGB at alpha 0x1A (26 of 255, about 10% opacity); only the
     * background layer is recolored.
     */
    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day_left_edge);
        assert layerDrawable != null;
        GradientDrawable background = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        // The transparent oval under the empty state set matches any state, so it is added after
        // the checked entry, because the state list uses the first match.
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
     * Needs three or more selected days, and the day must be neither the first nor the last.
     * Sunday is value 7 in DayOfWeek; with Sat, Sun, Mon selected, Sun qualifies, while a Sunday
     * that ends the range is drawn by the end decorator instead.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        boolean result = false;
        int size = selectedDays.size();
        if (size > 2 && !day.equals(selectedDays.get(0)) && !day.equals(selectedDays.get(size - 1))) {
            if (selectedDays.contains(day)) {
                int week = day.getDate().getDayOfWeek().getValue();
                if (week == DayOfWeek.SUNDAY.getValue()) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
