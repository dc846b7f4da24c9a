/*
 * Builds and shows an alert dialog with a colored header and a month calendar, for picking a
 * single date or a date range. Builder collects the settings, and create() inflates the layout and
 * wires decorators, selection listeners and button handlers for the chosen mode. show() then
 * colors the buttons and applies any preselected date or range, which needs the dialog to be
 * already shown; calling create() alone skips that step. Calendar selection events pass through
 * two listeners that forward them to every decorator, redraw, and update the header labels. The
 * positive and neutral buttons report results through the caller's callbacks, with zero-based
 * months.
 */
package com.belrazo.mepsdk.widget.mxdatepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MXDatePickerDialog extends AlertDialog {
    /**
     * Passes theme 0 and no listener; all picker state lives in Builder, not in the dialog.
     */
    protected MXDatePickerDialog(Context context) {
        this(context, 0, (MXDatePickerDialog.OnMXDateSetListener)null);
    }

    private MXDatePickerDialog(Context context, int theme, MXDatePickerDialog.OnMXDateSetListener callBack) {
        super(context, theme);
    }

    public void show() {
        super.show();
    }

    /**
     * Resolves the accent color. On API 21 and up it returns the data resolved for the platform
     * colorAccent attribute. Below that it looks up an app attribute named mxColorAccent by name
     * and falls back to red when that attribute is missing or does not resolve.
     */
    public static int getAccentColorFromThemeIfAvailable(Context context) {
        TypedValue typedValue = new TypedValue();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            return typedValue.data;
        }

        // getIdentifier returns 0 when the app package has no attribute of that name, and the next
        // check guards against this.
        int colorAttr = context.getResources().getIdentifier("mxColorAccent",
                "attr",
                context.getPackageName());

        if (colorAttr != 0 && context.getTheme().resolveAttribute(colorAttr,
                typedValue,
                true)) {
            return typedValue.data;
        }

        // Lets return the default color
        return Color.RED;
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * The constructor replaces this 0 with the theme accent, and setAccentColor can replace it
         * again.
         */
        private int accentColor = 0;
        private Calendar minDate;
        private Context context;
        private CharSequence title;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private CharSequence neutralButtonText;
        private View.OnClickListener neutralClickListener;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        private boolean neutralButtonVisible = false;
        /**
         * Dates to preselect as a range. bindDialogButtons sorts this list in place and uses only
         * its first and last entries.
         */
        private List<Calendar> selectedDates;
        private Calendar selectedDate;
        /**
         * These three button fields are filled by bindDialogButtons after the dialog is shown, and
         * are null before that.
         */
        private Button negativeButton;
        private Button positiveButton;
        private Button neutralButton;
        private View headerView;
        private MaterialCalendarView calendarView;
        /**
         * Used in single mode only. The five range decorators below are created only in range
         * mode, so they stay null otherwise.
         */
        private DayViewDecorator dayDecorator;
        private SelectedStartDayDecorator startDayDecorator;
        private SelectedEndDayDecorator endDayDecorator;
        private SelectedMiddleDayDecorator middleDayDecorator;
        private SelectedMiddleDayLeftEdgeDecorator middleDayLeftEdgeDecorator;
        private SelectedMiddleDayRightEdgeDecorator middleDayRightEdgeDecorator;
        private ToDayDecorator toDayDecorator;
        private TextView titleView;
        private TextView startYearView;
        private TextView startDateView;
        private TextView endYearView;
        private TextView endDateView;
        /**
         * create() sets up decorators only for single and range modes.
         */
        private int selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE;
        /**
         * Called by the positive and neutral buttons, with a zero-based month.
         */
        private MXDatePickerDialog.OnMXDateSetListener dateSetListener;
        /**
         * Called only in range mode, by the positive and neutral buttons.
         */
        private MXDatePickerDialog.onMXMultipleDateSetListener multipleDateSetListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
            this.accentColor = MXDatePickerDialog.getAccentColorFromThemeIfAvailable(context);
            this.context = context;
        }

        public MXDatePickerDialog.Builder setAccentColor(int color) {
            // Keeps red, green and blue but forces alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
            this.accentColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            return this;
        }

        public MXDatePickerDialog.Builder setMXNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
            this.negativeClickListener = listener;
            this.negativeButtonText = negativeText;
            return this;
        }

        public MXDatePickerDialog.Builder setMXNeutralButton(String neutralText, View.OnClickListener listener) {
            this.neutralClickListener = listener;
            this.neutralButtonText = neutralText;
            // Null text hides the neutral button; setMXNeutralButtonVisible can change this again
            // before create().
            this.neutralButtonVisible = neutralText != null;
            return this;
        }

        /**
         * create() reads this flag to decide whether to add the neutral button, and
         * updateRangeLabels reads it to decide whether to reveal the button.
         */
        public MXDatePickerDialog.Builder setMXNeutralButtonVisible(boolean mxNeutralButtonVisible) {
            this.neutralButtonVisible = mxNeutralButtonVisible;
            return this;
        }

        public MXDatePickerDialog.Builder setMXPositiveButton(CharSequence positiveText, View.OnClickListener listener) {
            this.positiveClickListener = listener;
            this.positiveButtonText = positiveText;
            return this;
        }

        public MXDatePickerDialog.Builder setMXTitle(CharSequence mxTitle) {
            this.title = mxTitle;
            return this;
        }

        public MXDatePickerDialog.Builder setMXTitleResourceId(int title) {
            // Resolves the string right away, from the resources of the context given to the
            // builder.
            this.title = context.getResources()
                    .getString(title);
            return this;
        }

        /**
         * create() sets this as the calendar's minimum day, and bindDialogButtons uses it to
         * decide whether the preselected single date applies.
         */
        public MXDatePickerDialog.Builder setMinDate(Calendar minDate) {
            this.minDate = minDate;
            return this;
        }

        public MXDatePickerDialog.Builder setOnMXDateSetListener(MXDatePickerDialog.OnMXDateSetListener listener) {
            this.dateSetListener = listener;
            return this;
        }

        public MXDatePickerDialog.Builder setOnMXMultipleDateSetListener(
                MXDatePickerDialog.onMXMultipleDateSetListener listener) {
            this.multipleDateSetListener = listener;
            return this;
        }

        /**
         * bindDialogButtons applies this date only when its time is not 0 and it is on or after
         * minDate.
         */
        public MXDatePickerDialog.Builder setSelectedDate(Calendar selectedDate) {
            this.selectedDate = selectedDate;
            return this;
        }

        /**
         * Stored by reference, so the later in-place sort reorders the caller's list.
         */
        public MXDatePickerDialog.Builder setSelectedDateList(List<Calendar> selectedDates) {
            this.selectedDates = selectedDates;
            return this;
        }

        /**
         * Reuses and clears any stored list, so a list passed earlier to setSelectedDateList is
         * emptied as well. Both ends are stored only if neither is null and neither has time 0;
         * otherwise the list stays empty and no range is preselected.
         */
        public MXDatePickerDialog.Builder setSelectedDateRange(Calendar startDate, Calendar endDate) {
            if (this.selectedDates == null) {
                this.selectedDates = new ArrayList<>();
            }
            this.selectedDates.clear();
            if (startDate != null && endDate != null && startDate.getTimeInMillis() != 0
                    && endDate.getTimeInMillis() != 0) {
                this.selectedDates.add(startDate);
                this.selectedDates.add(endDate);
            }
            return this;
        }

        public MXDatePickerDialog.Builder setSelectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        /**
         * Order matters: the dialog's buttons exist only after dialog.show(), so bindDialogButtons
         * must run after it to color them and apply the preselection.
         */
        public AlertDialog show() {
            AlertDialog dialog = this.create();
            dialog.show();
            this.bindDialogButtons(dialog);
            return dialog;
        }

        /**
         * Each call builds a new dialog and rebinds the builder's view fields to it, so the
         * listeners act on the calendar created last.
         */
        public AlertDialog create() {
            AlertDialog dialog = new MXDatePickerDialog(this.context);
            View content = LayoutInflater.from(this.context)
                    .inflate(R.layout.mx_date_picker_dialog_layout, null);
            dialog.setView(content);
            this.titleView = (TextView) content.findViewById(R.id.tv_title);
            this.startYearView = (TextView) content.findViewById(R.id.tv_start_year);
            this.startDateView = (TextView) content.findViewById(R.id.tv_start_date);
            this.endYearView = (TextView) content.findViewById(R.id.tv_end_year);
            this.endDateView = (TextView) content.findViewById(R.id.tv_end_date);
            this.calendarView = (MaterialCalendarView) content.findViewById(R.id.calendar_view);
            this.headerView = content.findViewById(R.id.header_mx_date_picker);
            this.titleView.setText(this.title);
            this.headerView.setBackgroundColor(this.accentColor);

            // Added in every mode, because both selection listeners notify it without a mode
            // check.
            this.toDayDecorator = new ToDayDecorator(this.context, null);
            this.calendarView.addDecorator(this.toDayDecorator);

            this.calendarView.setSelectionMode(this.selectionMode);
            this.calendarView.setSelectionColor(this.accentColor);
            // This listener can fire before the range decorators below exist only if a selection
            // happens during create(). In practice events come from user taps or from
            // bindDialogButtons, both later.
            this.calendarView.setOnDateChangedListener(this.dateSelectedListener);
            if (this.selectionMode == MaterialCalendarView.SELECTION_MODE_SINGLE) {
                this.dayDecorator = new SelectedDayDecorator(this.context, this.accentColor);
                this.calendarView.addDecorator(this.dayDecorator);
                this.calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);
            } else if (this.selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                this.startDayDecorator = new SelectedStartDayDecorator(this.context, null, this.accentColor);
                this.endDayDecorator = new SelectedEndDayDecorator(this.context, null, this.accentColor);
                this.middleDayDecorator = new SelectedMiddleDayDecorator(this.context, null, this.accentColor);
                this.middleDayLeftEdgeDecorator =
                        new SelectedMiddleDayLeftEdgeDecorator(this.context, null, this.accentColor);
                this.middleDayRightEdgeDecorator =
                        new SelectedMiddleDayRightEdgeDecorator(this.context, null, this.accentColor);
                this.calendarView.addDecorators(this.startDayDecorator, this.endDayDecorator, this.middleDayDecorator,
                        this.middleDayLeftEdgeDecorator, this.middleDayRightEdgeDecorator);
                this.calendarView.setOnRangeSelectedListener(this.rangeSelectedListener);
                this.calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);
            }

            if (this.minDate != null) {
                // Converts the value to the calendar's 1-based month before setting it as the
                // minimum.
                CalendarDay minMXDate = this.toCalendarDay(this.minDate);
                this.calendarView.state()
                        .edit()
                        .setMinimumDate(minMXDate)
                        .commit();
            }

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CalendarDay date = calendarView.getSelectedDate();
                    if (dateSetListener != null) {
                        if (date != null) {
                            // getMonth() is 1-based, so subtracting 1 gives Calendar's zero-based
                            // month: March, month 3, is reported as 2.
                            dateSetListener.onDateSet(date.getYear(), date.getMonth() - 1, date.getDay(), true);
                        } else {
                            // No selection is reported as year, month and day all 0, with selected
                            // false.
                            dateSetListener.onDateSet(0, 0, 0, false);
                        }
                    }
                    if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                        // toCalendarList returns null for a null list, and that null is passed on
                        // with selected true; an empty selection gives an empty list.
                        List<Calendar> dates = toCalendarList(calendarView.getSelectedDates());
                        if (dates != null) {
                            // A one-day selection is padded to two equal entries so receivers can
                            // read a start and an end: [d] becomes [d, d].
                            if (dates.size() == 1) {
                                Calendar date1 = Calendar.getInstance();
                                // Copies the time into a new Calendar so that the two entries are
                                // separate objects.
                                date1.setTime(dates.get(0).getTime());
                                dates.add(date1);
                            }

                        }
                        if (multipleDateSetListener != null) {
                            multipleDateSetListener.onDatesSet(dates, true);
                        }
                    }
                    // Looks up the pressed button view so the caller's View listener receives it.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(((AlertDialog) dialog).getButton(which));
                    }

                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                    // Cancels the dialog after the caller's listener has run, which also fires any
                    // cancel listener set on the dialog.
                    dialog.cancel();
                }
            });
            // The neutral button is set up only if it was visible when create() ran.
            if (this.neutralButtonVisible) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.neutralButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the calendar and reports empty results: zeros and false to the
                        // date callback, and, in range mode, null and false to the range callback.
                        calendarView.clearSelection();
                        if (dateSetListener != null) {
                            dateSetListener.onDateSet(0, 0, 0, false);
                        }
                        if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                            if (multipleDateSetListener != null) {
                                multipleDateSetListener.onDatesSet(null, false);
                            }
                        }
                    }
                });
            }

            return dialog;
        }

        /**
         * Starts from the current time in the default locale and overwrites year, month (back to
         * zero-based) and day, so the current hour, minute and second remain. Null maps to null.
         */
        private Calendar toCalendar(CalendarDay calendarDay) {
            if (calendarDay != null) {
                Calendar date = Calendar.getInstance(Locale.getDefault());
                date.set(Calendar.YEAR, calendarDay.getYear());
                date.set(Calendar.MONTH, calendarDay.getMonth() - 1);
                date.set(Calendar.DAY_OF_MONTH, calendarDay.getDay());
                return date;
            } else {
                return null;
            }

        }

        /**
         * Returns null for null input and an empty list for an empty one, and converts the days in
         * order.
         */
        private List<Calendar> toCalendarList(List<CalendarDay> mxDateList) {
            List<Calendar> dates = null;
            if (mxDateList != null) {
                dates = new ArrayList<>();
                for (CalendarDay date : mxDateList) {
                    dates.add(toCalendar(date));
                }

            }
            return dates;
        }

        /**
         * When there is a start, hides the title and shows the start year and day. Without one, it
         * shows the title again and makes the start labels invisible while keeping their space.
         * The end labels are removed when there is no end. If the neutral button exists and is
         * meant to be visible, it appears only while a start date is set.
         */
        private void updateRangeLabels(Calendar startDate, Calendar endDate) {
            if (startDate != null) {
                titleView.setVisibility(View.GONE);
                startYearView.setVisibility(View.VISIBLE);
                startDateView.setVisibility(View.VISIBLE);
                startYearView.setText(String.valueOf(startDate.get(Calendar.YEAR)));
                // Leaves the year out of the formatted date because the year has its own label.
                String value = DateUtils.formatDateTime(getContext(), startDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
                startDateView.setText(value);

            } else {
                titleView.setVisibility(View.VISIBLE);
                startYearView.setVisibility(View.INVISIBLE);
                startDateView.setVisibility(View.INVISIBLE);
            }

            if (endDate != null) {
                titleView.setVisibility(View.GONE);
                endYearView.setVisibility(View.VISIBLE);
                endDateView.setVisibility(View.VISIBLE);
                endYearView.setText(String.valueOf(endDate.get(Calendar.YEAR)));
                String value = DateUtils.formatDateTime(getContext(), endDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
                endDateView.setText(value);
            } else {
                endYearView.setVisibility(View.GONE);
                endDateView.setVisibility(View.GONE);
            }

            if (neutralButton != null) {
                if (neutralButtonVisible) {
                    neutralButton.setVisibility(startDate != null ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * Inverse of toCalendar: adds 1 to Calendar's zero-based month, so MONTH 0 becomes month
         * 1. Null maps to null.
         */
        private CalendarDay toCalendarDay(Calendar date) {
            return date != null
                    ? CalendarDay.from(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
                    : null;
        }

        /**
         * Runs after show(). Colors the buttons with the accent, hides the neutral button until a
         * date is picked, then applies the preselection, calling the selection listener directly
         * so decorators and labels match it.
         */
        private void bindDialogButtons(AlertDialog dialog) {
            this.positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            this.negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            this.neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (this.positiveButton != null) {
                this.positiveButton.setTextColor(this.accentColor);
            }

            if (this.negativeButton != null) {
                this.negativeButton.setTextColor(this.accentColor);
            }

            if (this.neutralButton != null) {
                this.neutralButton.setTextColor(this.accentColor);
            }

            if (this.neutralButton != null) {
                if (this.neutralClickListener != null) {
                    // Replaces the button's own click handler, so when a neutral listener is
                    // given, the clear-and-report handler set in create() no longer runs for that
                    // button.
                    this.neutralButton.setOnClickListener(this.neutralClickListener);
                }
                // Starts hidden; updateRangeLabels shows it once a start date is selected.
                this.neutralButton.setVisibility(View.INVISIBLE);
            }

            // A time of 0 is treated as no date.
            if (this.selectedDate != null && this.selectedDate.getTimeInMillis() != 0) {
                CalendarDay date = toCalendarDay(this.selectedDate);
                // after() compares full times, so the same-day check also accepts a time earlier
                // than minDate on the minimum's own day.
                if (this.minDate == null || this.selectedDate.after(this.minDate) || date.equals(toCalendarDay(this.minDate))) {
                    this.calendarView.setCurrentDate(date, true);
                    this.calendarView.setSelectedDate(date);
                    // Calls the listener by hand so decorators and header labels show the
                    // preselected date.
                    dateSelectedListener.onDateSelected(calendarView, date, true);
                }
            }

            // A range needs at least two entries, and only the first and last after sorting are
            // used. Entries for the 9th, 3rd and 5th sort to 3rd, 5th, 9th and select the 3rd to
            // the 9th.
            if (this.selectedDates != null && this.selectedDates.size() > 1) {
                Collections.sort(this.selectedDates, new CalendarComparator());
                CalendarDay startDate = toCalendarDay(this.selectedDates.get(0));
                CalendarDay endDate = toCalendarDay(this.selectedDates.get(this.selectedDates.size() - 1));
                this.calendarView.setCurrentDate(startDate, true);
                // A start and end on the same day become one selected date instead of a range.
                if (startDate.equals(endDate)) {
                    this.calendarView.setSelectedDate(startDate);
                    dateSelectedListener.onDateSelected(calendarView, startDate, true);
                } else {
                    this.calendarView.selectRange(startDate, endDate);
                }
            }

        }

        /**
         * Handles single-date events in either mode. In range mode it also resets each range
         * decorator to this one date. It redraws and then labels the start only, or shows the
         * title when the date was deselected.
         */
        private OnDateSelectedListener dateSelectedListener = new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable
                    CalendarDay date, boolean selected) {
                Log.d("MXDatePickerDialog", "onDateSelected(), date: "
                        + (date != null ? date.toString() : "null") + ", selected: " + selected);
                // The range decorators exist only in range mode, so they are touched only here.
                if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                    startDayDecorator.onDateSelected(widget, date, selected);
                    endDayDecorator.onDateSelected(widget, date, selected);
                    middleDayDecorator.onDateSelected(widget, date, selected);
                    middleDayLeftEdgeDecorator.onDateSelected(widget, date, selected);
                    middleDayRightEdgeDecorator.onDateSelected(widget, date, selected);
                }
                toDayDecorator.onDateSelected(widget, date, selected);

                // Redraws after forwarding because the decorators read the state just updated.
                calendarView.invalidateDecorators();

                Calendar selectedDay = null;
                if (selected) {
                    selectedDay = toCalendar(date);
                }
                updateRangeLabels(selectedDay, null);
            }
        };

        private OnRangeSelectedListener rangeSelectedListener = new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull
                    List<CalendarDay> dates) {
                Log.d("MXDatePickerDialog", "onRangeSelected(), dates size: "
                        + (dates != null ? String.valueOf(dates.size()) : "null"));
                // Gives every decorator the same copy of the range, separate from the list the
                // calendar passed in.
                List<CalendarDay> selectedDays = dates != null ? new ArrayList<>(dates) : null;
                toDayDecorator.onRangeSelected(widget, selectedDays);
                startDayDecorator.onRangeSelected(widget, selectedDays);
                endDayDecorator.onRangeSelected(widget, selectedDays);
                middleDayDecorator.onRangeSelected(widget, selectedDays);
                middleDayLeftEdgeDecorator.onRangeSelected(widget, selectedDays);
                middleDayRightEdgeDecorator.onRangeSelected(widget, selectedDays);

                calendarView.invalidateDecorators();

                Calendar startDate = null;
                Calendar endDate = null;
                if (selectedDays != null) {
                    // An empty range clears both labels; a one-day range sets only the start.
                    startDate = selectedDays.size() > 0 ? toCalendar(selectedDays.get(0)) : null;
                    if (selectedDays.size() > 1) {
                        endDate = toCalendar(selectedDays.get(dates.size() - 1));
                    }

                }
                updateRangeLabels(startDate, endDate);
            }
        };
    }

    /**
     * A one-day range arrives as two equal entries, and clearing sends null with selected false.
     */
    public interface onMXMultipleDateSetListener {
        void onDatesSet(List<Calendar> dates, boolean selected);
    }

    /**
     * The month is zero-based as in Calendar, and all zeros with false mean nothing is selected.
     */
    public interface OnMXDateSetListener {
        void onDateSet(int year, int month, int day, boolean selected);
    }
}
