/*
 * Marks the current date with a background chosen once at construction, with a dark variant on
 * Android 10 and later when AndroidUtils.isDarkMode reports dark mode. shouldDecorate steps aside
 * whenever today is in the inherited selectedDays list, leaving that cell to the selection
 * decorators. decorate sets only the background and does not call the parent.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class ToDayDecorator extends SelectedBaseDayDecorator{

	/**
	 * Fixed when the instance is created, so this decorator keeps the date it captured then even
	 * after the day changes.
	 */
	private CalendarDay todayDay = CalendarDay.today();
	private LayerDrawable todayDrawable;

	public ToDayDecorator(Context context, List<CalendarDay> selectedDays) {
		super(context, selectedDays);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
			todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today_dark);
		} else {
			todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today);
		}
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.setBackgroundDrawable(todayDrawable);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return todayDay != null && todayDay.equals(day) && !selectedDays.contains(todayDay);
	}

	/**
	 * This class draws from todayDrawable, so both factory hooks return null.
	 */
	@Override
	Drawable createSelectionDrawable() {
		return null;
	}

	@Override
	Drawable createDrawable(Context context) {
		return null;
	}

}
