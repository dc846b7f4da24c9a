/*
 * Gives every day view the same state-based selection background: a tinted layered shape when
 * checked, a ripple or circle in the accent color when pressed, and a transparent circle
 * otherwise.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * A decorator that draws the selection background of a selected day.
 * <p>
 */

public class SelectedDayDecorator extends BaseDayDecorator {
    private StateListDrawable selectionDrawable;
    private int accentColor;

    public SelectedDayDecorator(Context context, int color) {
        accentColor = color;

        // mutate() gives this drawable its own state, so setting the color does not affect other
        // drawables loaded from the same resource. The casts require a layer list whose first
        // layer is a GradientDrawable.
        Drawable nDrawable = ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day);
        LayerDrawable drawable = (LayerDrawable) nDrawable.mutate();
        GradientDrawable s = (GradientDrawable) drawable.getDrawable(0);
        s.setColor(accentColor);

        // The layer drawable's current bounds are passed on, and generateRippleDrawable uses them
        // only on API 21 and 22.
        Rect bounds = drawable.getBounds();
        selectionDrawable = new StateListDrawable();
        // The first matching entry wins, so checked takes priority over pressed and the empty
        // catch-all must stay last.
        selectionDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selectionDrawable.addState(new int[]{android.R.attr.state_pressed}, generateRippleDrawable(accentColor, bounds));
        } else {
            selectionDrawable.addState(new int[]{android.R.attr.state_pressed}, generateCircleDrawable(accentColor));
        }
        selectionDrawable.addState(new int[]{}, generateCircleDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Every day is decorated; the drawable's states decide whether anything is visible.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectionDrawable);
    }
}
