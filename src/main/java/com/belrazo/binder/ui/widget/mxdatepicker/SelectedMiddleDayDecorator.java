/*
 * Tints the interior weekdays of a selection range with a faint accent background and gives them
 * black labels. createShapeDrawable builds a one-tinted-layer shape plus a checked-state selector,
 * which createSelectionDrawable returns. shouldDecorate limits this to Monday through Friday days
 * strictly between the first and last entries of mDates.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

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

public class SelectedMiddleDayDecorator extends SelectedBaseDayDecorator {
    public SelectedMiddleDayDecorator(Context context, List<CalendarDay> dates, int accentColor) {
        super(context, dates, accentColor);
    }

    @Override
    Drawable createShapeDrawable(Context context) {
        mShape = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day);
        assert mShape != null;
        GradientDrawable dateShapeItemGD = (GradientDrawable) mShape.findDrawableByLayerId(R.id.background_dateShapeItem);

        // Alpha 0x1a is 26/255, roughly 10% opacity; this shape has no foreground layer, so only
        // the faint wash is tinted.
        dateShapeItemGD.setColor(Color.argb(0x1a, Color.red(mAccentColor), Color.green(mAccentColor), Color.blue(mAccentColor)));

        mSelectionDrawable = new StateListDrawable();
        // The checked entry must precede the empty state set, which matches every state.
        mSelectionDrawable.addState(new int[]{android.R.attr.state_checked}, mShape);
        mSelectionDrawable.addState(new int[]{}, generateBackgroundDrawable(0));

        return mShape;
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        // Added after super.decorate so the parent's changes are in place before the black label
        // span.
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = mDates.size();
        // At least three dates are needed for an interior to exist. Saturdays and Sundays go to
        // the right- and left-edge decorators, so each interior day matches exactly one of the
        // three; for a range from Fri 1 to Tue 5, only Mon 4 lands here.
        if (size > 2 && !day.equals(mDates.get(0)) && !day.equals(mDates.get(size - 1)) && mDates.contains(day)) {
            int dayOfWeek = day.getDate().getDayOfWeek().getValue();
            return dayOfWeek != DayOfWeek.SATURDAY.getValue() && dayOfWeek != DayOfWeek.SUNDAY.getValue();
        }
        return false;
    }

    @Override
    Drawable createSelectionDrawable() {
        return mSelectionDrawable;
    }
}
