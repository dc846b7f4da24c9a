/*
 * Decorates every day with one shared state list. The checked state shows the selected-day layer
 * drawable with its first layer tinted with the accent color. The pressed state shows an accent
 * ripple on API 21 and up, or an accent oval below that. Any other state shows a transparent oval.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectedDayDecorator extends BaseDayDecorator {
    private int color;
    private StateListDrawable stateDrawable;

    public SelectedDayDecorator(Context context, int color) {
        this.color = color;
        // mutate() keeps the tint from changing other drawables loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context,
                R.drawable.mxdatepicker_selected_day)
                .mutate();
        GradientDrawable myGradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
        myGradientDrawable.setColor(this.color);
        Rect bounds = layerDrawable.getBounds();
        this.stateDrawable = new StateListDrawable();
        this.stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.stateDrawable.addState(new int[]{android.R.attr.state_pressed}, super.createRippleDrawable(this.color, bounds));
        } else {
            this.stateDrawable.addState(new int[]{android.R.attr.state_pressed}, super.createOvalDrawable(this.color));
        }

        // Added last because a state list uses its first matching entry, and an empty state set
        // matches any state.
        this.stateDrawable.addState(new int[0], super.createOvalDrawable(Color.TRANSPARENT));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(this.stateDrawable);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }
}
