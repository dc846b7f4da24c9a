/*
 * Decorates interior range days that fall on a Sunday with a left-edge variant of the faint accent
 * background and black labels. It follows the same flow as the other range decorators: build the
 * shape, wrap it in a selector, and return the selector. Only the drawable resource and the
 * weekday test differ.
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

public class SelectedMiddleDayLeftEdgeDecorator extends SelectedBaseDayDecorator {
    public SelectedMiddleDayLeftEdgeDecorator(Context context, List<CalendarDay> dates, int accentColor) {
        super(context, dates, accentColor);
    }

    @Override
    Drawable createShapeDrawable(Context context) {
        mShape = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day_left_edge);
        assert mShape != null;
        GradientDrawable dateShapeItemGD = (GradientDrawable) mShape.findDrawableByLayerId(R.id.background_dateShapeItem);

        // Alpha 0x1a is 26/255, about 10% opacity of the accent color.
        dateShapeItemGD.setColor(Color.argb(0x1a, Color.red(mAccentColor), Color.green(mAccentColor), Color.blue(mAccentColor)));

        mSelectionDrawable = new StateListDrawable();
        // The checked entry goes first because the empty state set that follows matches every
        // state.
        mSelectionDrawable.addState(new int[]{android.R.attr.state_checked}, mShape);
        mSelectionDrawable.addState(new int[]{}, generateBackgroundDrawable(0));

        return mShape;
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        // The span is added after the parent's decoration has run.
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = mDates.size();
        // Uses the same interior test as the middle decorator but accepts only Sunday (ISO value
        // 7). In a range from Fri 1 to Tue 5 this selects Sun 3, and neither endpoint can match
        // even if it falls on a Sunday.
        return size > 2 && !day.equals(mDates.get(0))
                && !day.equals(mDates.get(size - 1))
                && mDates.contains(day)
                && day.getDate().getDayOfWeek().getValue() == DayOfWeek.SUNDAY.getValue();
    }

    @Override
    Drawable createSelectionDrawable() {
        return mSelectionDrawable;
    }
}
