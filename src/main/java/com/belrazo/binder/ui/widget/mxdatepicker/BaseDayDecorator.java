/*
 * Provides a day decorator that decorates nothing, plus static helpers that build oval day
 * backgrounds. generateBackground combines the helpers into a state list: a solid circle when
 * checked, a ripple or circle when pressed, and a transparent circle otherwise.
 * generateRippleDrawable applies bounds or hotspot adjustments only on two specific Android
 * releases.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * A base class for implementing a day decorator.
 * <p>
 * The day decorator will called for each day to decide whether the day should be
 * decorated or not.
 */
public class BaseDayDecorator implements DayViewDecorator {

    @Override
    public void decorate(DayViewFacade view) {

    }

    /**
     * Returning false means the base class decorates no day, so subclasses must override this
     * together with decorate.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return false;
    }

    protected static Drawable generateBackground(int color, int fadeTime, Rect bounds) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(fadeTime);
        // StateListDrawable uses the first entry whose states match, so checked wins over pressed,
        // and the empty-state entry must stay last because it matches anything.
        drawable.addState(new int[]{android.R.attr.state_checked}, generateCircleDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, generateRippleDrawable(color, bounds));
        } else {
            drawable.addState(new int[]{android.R.attr.state_pressed}, generateCircleDrawable(color));
        }
        drawable.addState(new int[]{}, generateCircleDrawable(Color.TRANSPARENT));
        return drawable;
    }

    protected static Drawable generateCircleDrawable(final int color) {
        final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    protected static Drawable generateRippleDrawable(final int color, Rect bounds) {
        final ColorStateList list = ColorStateList.valueOf(color);
        // The white oval mask keeps the ripple inside a circle; only the mask's shape matters, not
        // its color.
        Drawable mask = generateCircleDrawable(Color.WHITE);
        RippleDrawable rippleDrawable = new RippleDrawable(list, null, mask);
        // Bounds are set only on API 21, and hotspot bounds only on API 22, where they collapse to
        // a vertical line at the horizontal center; with left 0 and right 40, centerX is 20.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            rippleDrawable.setBounds(bounds);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            int centerX = (bounds.left + bounds.right) / 2;
            rippleDrawable.setHotspotBounds(centerX, bounds.top, centerX, bounds.bottom);
        }
        return rippleDrawable;
    }
}
