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
 * 中间选中日期的装饰器
 */
public class SelectedMiddleDayDecorator extends SelectedBaseDayDecorator {

    public SelectedMiddleDayDecorator(Context context, List<CalendarDay> dates, int color) {
        super(context, dates, color);
    }

    /**
     * The background keeps the color's RGB but uses alpha 0x1A (26 of 255, about 10% opacity);
     * there is no foreground layer to tint here.
     */
    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day);
        assert layerDrawable != null;
        GradientDrawable background = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        // Checked cells show the tinted layer; the empty state set matches any other state and
        // shows a transparent oval, so it has to come after the checked entry.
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
     * Needs at least three days so a middle exists. DayOfWeek values run from 1 (Monday) to 7
     * (Sunday), so Saturday (6) and Sunday (7) are left to the edge decorators. With Thu, Fri,
     * Sat, Sun selected, only Fri passes: Thu and Sun are the ends and Sat is a weekend day.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        boolean result = false;
        int size = selectedDays.size();
        if (size > 2 && !day.equals(selectedDays.get(0)) && !day.equals(selectedDays.get(size - 1))) {
            if (selectedDays.contains(day)) {
                int week = day.getDate().getDayOfWeek().getValue();
                if (week != DayOfWeek.SATURDAY.getValue() && week != DayOfWeek.SUNDAY.getValue()) {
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
