/*
 * Provides a day decorator that matches no day and changes nothing, plus static helpers that
 * subclasses use to build day backgrounds. One helper makes an oval filled with one color. The
 * other makes a ripple in a given color, masked by a white oval, whose bounds or hotspot come from
 * the given rectangle only on API 21 or API 22.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class BaseDayDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {

    }

    /**
     * Builds the ripple with no content layer, so only the ripple shows, and the oval mask limits
     * where it draws.
     */
    protected static Drawable createRippleDrawable(int color, Rect bounds) {
        ColorStateList list = ColorStateList.valueOf(color);
        Drawable mask = createOvalDrawable(Color.WHITE);

        Drawable ripple = new RippleDrawable(list, null, mask);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ripple.setBounds(bounds);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Example: left 0 and right 100 give centerX 50, so the hotspot is a vertical line
            // through the middle of the bounds.
            int centerX = (bounds.left + bounds.right) / 2;
            ripple.setHotspotBounds(centerX, bounds.top, centerX, bounds.bottom);
        }

        return ripple;
    }

    protected static Drawable createOvalDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
