/*
 * Decorates the first selected date, choosing between a range-start shape and a standalone
 * selected-day drawable. createShapeDrawable loads and tints both from resources using the accent
 * color, and createSelectionDrawable picks one according to the inherited isRange flag.
 * shouldDecorate matches the head of mDates, so a lone selected date is drawn here rather than by
 * the end decorator.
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

public class SelectedStartDayDecorator extends SelectedBaseDayDecorator {

    private static final String TAG = "SelectedDayDecorator";
    private LayerDrawable selectedDayDrawable;

    public SelectedStartDayDecorator(Context context, List<CalendarDay> dates, int accentColor) {
        super(context, dates, accentColor);
    }

    @Override
    Drawable createShapeDrawable(Context context) {
        mShape = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_start_day);
        assert mShape != null;
        GradientDrawable dateShapeItemGD = (GradientDrawable) mShape.findDrawableByLayerId(R.id.background_dateShapeItem);
        GradientDrawable forgroundDrawable = (GradientDrawable) mShape.findDrawableByLayerId(R.id.forground_dateShapeItem);

        // Alpha 0x1a is 26/255, about 10% opacity, for the background wash; the foreground layer
        // gets the full accent color.
        dateShapeItemGD.setColor(Color.argb(0x1a, Color.red(mAccentColor), Color.green(mAccentColor), Color.blue(mAccentColor)));
        forgroundDrawable.setColor(mAccentColor);

        mSelectionDrawable = new StateListDrawable();
        // The checked entry must precede the empty state set, which matches every state.
        mSelectionDrawable.addState(new int[]{android.R.attr.state_checked}, mShape);
        mSelectionDrawable.addState(new int[]{}, generateBackgroundDrawable(0));

        // Drawable used when a single day is selected (no range)
        selectedDayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day).mutate();
        // The mutate() above gives this drawable its own state, so tinting it here does not change
        // other drawables loaded from the same resource. Layer 0 is fetched by index rather than
        // by id, so that resource's first layer must be a GradientDrawable.
        GradientDrawable selectedDayDrawableBg = (GradientDrawable) selectedDayDrawable.getDrawable(0);
        selectedDayDrawableBg.setColor(mAccentColor);
        return mShape;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        Log.d(TAG, "onDateSelected(), date: " + (date != null ? date.toString() : "null") + ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // An empty list matches nothing; otherwise only the first entry matches, whether or not a
        // range exists.
        return mDates.size() > 0 && day.equals(mDates.get(0));
    }

    @Override
    Drawable createSelectionDrawable() {
        // When isRange is false, the plain selected-day drawable is returned even though
        // mSelectionDrawable was also built.
        if (isRange) {
            return mSelectionDrawable;
        } else {
            return selectedDayDrawable;
        }
    }
}
