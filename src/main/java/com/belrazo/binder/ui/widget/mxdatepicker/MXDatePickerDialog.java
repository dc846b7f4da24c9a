/*
 * Builds a date picker dialog around a MaterialCalendarView, in single-day or range mode, with a
 * header that shows the chosen dates on the accent color. The Builder collects settings through
 * chained setters. create() inflates the layout and installs decorators and button handlers;
 * show() then calls applyDialogState, which needs the shown dialog's buttons and restores any
 * preset selection. Selection changes flow from the calendar into dateSelectedListener or
 * rangeSelectedListener, which forward them to the decorators, redraw the calendar and refresh the
 * header labels.
 */
package com.belrazo.binder.ui.widget.mxdatepicker;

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
import androidx.annotation.StyleRes;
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

/**
 * MXDatePickerDialog is a custom date picker dialog.
 */
public class MXDatePickerDialog extends AlertDialog {

    /**
     * Receives the year, a zero-based month as in Calendar.MONTH, and the day; when nothing is
     * selected all three are 0 and selected is false.
     */
    public interface OnMXDateSetListener {
        void onDateSet(int year, int month, int day, boolean selected);
    }

    /**
     * Called only in range mode: it gets the selected dates with true on confirm, or null with
     * false when the neutral button clears the selection.
     */
    public interface onMXMultipleDateSetListener {
        void onDatesSet(List<Calendar> dates, boolean selected);
    }

    protected MXDatePickerDialog(@NonNull Context context) {
        this(context, 0, null);
    }

    /**
     * Constructor.
     *
     * @param context
     */
    protected MXDatePickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        this(context, themeResId, null);
    }

    /**
     * The listener argument is not stored; listeners are registered on the Builder instead.
     */
    private MXDatePickerDialog(@NonNull Context context, @StyleRes int themeResId, OnMXDateSetListener listener) {
        super(context, themeResId);
    }

    protected MXDatePickerDialog(@NonNull Context context, boolean cancelable,
                                 @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * On API 21 and above, the platform colorAccent is resolved and its data is returned even if
     * resolution fails. Below that, an app attribute named mxColorAccent is looked up by name,
     * where getIdentifier returns 0 if it is absent. Color.RED is the fallback.
     */
    public static int getAccentColorFromThemeIfAvailable(Context context) {
        TypedValue typedValue = new TypedValue();
        // Use colorAccent if running on Lollysaurus (5.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            //get the color
            return typedValue.data;
        } else {
            int attrId = context.getResources().getIdentifier("mxColorAccent", "attr", context.getPackageName());
            if (attrId != 0) {
                if (context.getTheme().resolveAttribute(attrId, typedValue, true)) {
                    return typedValue.data;
                }
            }
        }
        //Fallback to default color
        return Color.RED;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The view and button fields are filled in by create() and applyDialogState(), so they always
     * refer to the most recent dialog this Builder produced.
     */
    public static class Builder extends AlertDialog.Builder {
        private Context context;
        private TextView titleView;
        private TextView startYearView, startDateView;
        private TextView endYearView, endDateView;
        private MaterialCalendarView calendarView;
        private View headerView;

        private Button positiveButton;
        private Button negativeButton;
        private Button neutralButton;

        /**
         * Starts as the theme accent set in the constructor; setAccentColor overrides it with a
         * fully opaque value.
         */
        private int accentColor = 0;
        private OnMXDateSetListener dateSetListener;
        private onMXMultipleDateSetListener multipleDateSetListener;
        private CharSequence title;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private CharSequence neutralButtonText;
        private boolean neutralButtonVisible = false;
        private View.OnClickListener neutralButtonListener;
        private View.OnClickListener positiveButtonListener;
        private View.OnClickListener negativeButtonListener;
        private Calendar selectedDate;
        private List<Calendar> selectedDates;
        private Calendar minDate;

        private DayViewDecorator selectedDecorator;
        private ToDayDecorator todayDecorator;
        private SelectedStartDayDecorator startDayDecorator;
        private SelectedEndDayDecorator endDayDecorator;
        private SelectedMiddleDayDecorator middleDayDecorator;
        private SelectedMiddleDayLeftEdgeDecorator middleDayLeftEdgeDecorator;
        private SelectedMiddleDayRightEdgeDecorator middleDayRightEdgeDecorator;

        /**
         * In create(), only single and range modes get selection decorators; any other mode gets
         * just the today decorator.
         */
        private int selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE;

        public Builder(@NonNull Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            accentColor = getAccentColorFromThemeIfAvailable(context);
            this.context = context;
        }

        public Builder setMXTitle(CharSequence text) {
            this.title = text;
            return this;
        }

        public Builder setMXTitleResourceId(int resourceId) {
            this.title = context.getResources().getString(resourceId);
            return this;
        }

        public Builder setMXPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveButtonListener = listener;
            this.positiveButtonText = text;
            return this;
        }

        public Builder setMXNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeButtonListener = listener;
            this.negativeButtonText = text;
            return this;
        }

        public Builder setMXNeutralButtonVisible(boolean visible) {
            this.neutralButtonVisible = visible;
            return this;
        }

        /**
         * Null text hides the neutral button and any other text shows it, overriding an earlier
         * setMXNeutralButtonVisible call.
         */
        public Builder setMXNeutralButton(final String text, final View.OnClickListener listener) {
            this.neutralButtonListener = listener;
            this.neutralButtonText = text;
            this.neutralButtonVisible = text != null;
            return this;
        }

        public Builder setOnMXDateSetListener(OnMXDateSetListener listener) {
            this.dateSetListener = listener;
            return this;
        }

        public Builder setOnMXMultipleDateSetListener(onMXMultipleDateSetListener listener) {
            this.multipleDateSetListener = listener;
            return this;
        }

        /**
         * Specifies a date which will be highlighted as if it were selected
         *
         * @param date the calendar date to use
         */
        public Builder setSelectedDate(Calendar date) {
            this.selectedDate = date;
            return this;
        }


        /**
         * Specifies a date range which will be highlighted as if it were selected
         *
         * @param dates List with the calendar dates to use
         */
        public Builder setSelectedDateList(List<Calendar> dates) {
            this.selectedDates = dates;
            return this;
        }

        /**
         * Specifies a date range which will be highlighted as if it were selected
         *
         * @param startDate the start calendar date to use
         * @param endDate   the end calendar date to use
         */
        public Builder setSelectedDateRange(Calendar startDate, Calendar endDate) {
            // If setSelectedDateList set a list earlier, that same list is reused here, so clear()
            // also empties the caller's list.
            if (this.selectedDates == null) {
                this.selectedDates = new ArrayList<Calendar>();
            }
            this.selectedDates.clear();
            // A time of 0 millis counts as no date. The range is stored only when both ends are
            // set; otherwise the list stays empty and applyDialogState restores nothing.
            if (startDate != null && endDate != null &&
                    startDate.getTimeInMillis() != 0 && endDate.getTimeInMillis() != 0) {
                this.selectedDates.add(startDate);
                this.selectedDates.add(endDate);
            }
            return this;
        }

        public Builder setMinDate(Calendar date) {
            this.minDate = date;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            // Alpha is forced to 255, so 0x80FF0000 becomes 0xFFFF0000.
            this.accentColor = Color.argb(255, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
            return this;
        }

        public Builder setSelectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        @Override
        public AlertDialog create() {
            // Views are looked up again on every create(), replacing the references from any
            // earlier dialog built by this Builder.
            AlertDialog dialog = new MXDatePickerDialog(context);
            View mainLayout = LayoutInflater.from(context).inflate(R.layout.mx_date_picker_dialog_layout, null);
            dialog.setView(mainLayout);

            titleView = (TextView) mainLayout.findViewById(R.id.tv_title);
            startYearView = (TextView) mainLayout.findViewById(R.id.tv_start_year);
            startDateView = (TextView) mainLayout.findViewById(R.id.tv_start_date);
            endYearView = (TextView) mainLayout.findViewById(R.id.tv_end_year);
            endDateView = (TextView) mainLayout.findViewById(R.id.tv_end_date);
            calendarView = (MaterialCalendarView) mainLayout.findViewById(R.id.calendar_view);
            headerView = mainLayout.findViewById(R.id.header_mx_date_picker);

            titleView.setText(title);
            headerView.setBackgroundColor(accentColor);

            // The today decorator is installed in every mode and receives both single and range
            // callbacks.
            todayDecorator = new ToDayDecorator(context, null);
            calendarView.addDecorator(todayDecorator);
            calendarView.setSelectionMode(selectionMode);
            calendarView.setSelectionColor(accentColor);
            // This listener handles taps in every mode; range mode also registers
            // rangeSelectedListener below.
            calendarView.setOnDateChangedListener(dateSelectedListener);

            if (selectionMode == MaterialCalendarView.SELECTION_MODE_SINGLE) {
                selectedDecorator = new SelectedDayDecorator(context, accentColor);
                calendarView.addDecorator(selectedDecorator);
                calendarView.setShowOtherDates(2);
            } else if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                // The five range decorators are non-null only in this mode, which
                // dateSelectedListener relies on when it checks the mode before using them.
                startDayDecorator = new SelectedStartDayDecorator(context, null, accentColor);
                endDayDecorator = new SelectedEndDayDecorator(context, null, accentColor);
                middleDayDecorator = new SelectedMiddleDayDecorator(context, null, accentColor);
                middleDayLeftEdgeDecorator = new SelectedMiddleDayLeftEdgeDecorator(context, null, accentColor);
                middleDayRightEdgeDecorator = new SelectedMiddleDayRightEdgeDecorator(context, null, accentColor);

                calendarView.addDecorators(startDayDecorator, endDayDecorator, middleDayDecorator, middleDayLeftEdgeDecorator, middleDayRightEdgeDecorator);
                calendarView.setOnRangeSelectedListener(rangeSelectedListener);
                calendarView.setShowOtherDates(2);
            }

            // The minimum day is applied through the state editor and takes effect on commit().
            if (minDate != null) {
                CalendarDay day = toCalendarDay(minDate);
                calendarView.state().edit()
                        .setMinimumDate(day)
                        .commit();

            }
            // Reports the single selected date first, then the range list in range mode, and then
            // calls the caller's click listener with the positive Button view.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CalendarDay selectedDate = calendarView.getSelectedDate();
                    if (dateSetListener != null) {
                        if (selectedDate != null) {
                            // toCalendarDay adds 1 to Calendar.MONTH, so subtracting 1 here
                            // returns the Calendar.MONTH value; month 3 is reported as 2.
                            dateSetListener.onDateSet(selectedDate.getYear(), selectedDate.getMonth() - 1, selectedDate.getDay(), true);
                        } else {
                            dateSetListener.onDateSet(0, 0, 0, false);
                        }
                    }
                    if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                        //Check Range Selected Dates;
                        List<Calendar> cList = toCalendarList(calendarView.getSelectedDates());
                        // A one-day range is widened into a start and an end by appending a second
                        // Calendar with the same time, so listeners see two entries. An empty
                        // selection gives an empty list.
                        if(cList != null && cList.size() == 1) {
                            // Calendar.getInstance plus setTime creates a separate object, so the
                            // two entries can be changed independently.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(cList.get(0).getTime());
                            cList.add(calendar);
                        }
                        if (multipleDateSetListener != null) {
                            multipleDateSetListener.onDatesSet(cList, true);
                        }
                    }
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
            // Runs the caller's listener before cancel(), so any cancel listener on the dialog
            // fires after it.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                    dialog.cancel();
                }
            });

            // The neutral button clears the selection and reports that no date is set. It is added
            // only when visible, and applyDialogState may replace its click handling.
            if (neutralButtonVisible) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
         * Must run after the dialog is shown, because AlertDialog creates its buttons only then
         * and getButton returns null before that.
         */
        private void applyDialogState(AlertDialog dialog) {
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);


            if (positiveButton != null) {
                positiveButton.setTextColor(accentColor);
            }

            if (negativeButton != null) {
                negativeButton.setTextColor(accentColor);
            }

            if (neutralButton != null) {
                neutralButton.setTextColor(accentColor);
            }

            // setOnClickListener on the Button replaces the dialog's own handler. When a neutral
            // listener is set, the clearing code from create() does not run on that click and the
            // dialog is not dismissed.
            if (neutralButton != null) {
                if (neutralButtonListener != null) {
                    neutralButton.setOnClickListener(neutralButtonListener);
                }
                // Hidden but still taking up space, until updateDateLabels shows it for a selected
                // date.
                neutralButton.setVisibility(View.INVISIBLE);
            }

            // A time of 0 millis counts as no preset date.
            if (selectedDate != null && selectedDate.getTimeInMillis() != 0) {
                CalendarDay day = toCalendarDay(selectedDate);

                // A preset before the minimum is skipped. The day comparison still accepts a
                // preset on the same day at an earlier hour, for example a minimum at 15:00 and a
                // preset at 09:00 of that day.
                if (minDate == null || selectedDate.after(minDate) || day.equals(toCalendarDay(minDate))) {
                    //restore selected dates
                    calendarView.setCurrentDate(day, true);
                    calendarView.setSelectedDate(day);
                    // Called directly so that the decorators and header labels show the restored
                    // date just as they would after a tap.
                    dateSelectedListener.onDateSelected(calendarView, day, true);
                }
            }

            // At least two entries are needed. The list is sorted in place, which reorders the
            // caller's list, and its first and last entries become the ends of the range.
            if (selectedDates != null && selectedDates.size() > 1) {
                //Sorting the list by asc order
                Collections.sort(selectedDates, new CalendarComparator());

                CalendarDay startDay = toCalendarDay(selectedDates.get(0));
                CalendarDay endDay = toCalendarDay(selectedDates.get(selectedDates.size() - 1));

                //restore selected dates
                calendarView.setCurrentDate(startDay, true);
                // Equal ends mean a one-day range, which is shown as a single selection with the
                // same direct listener call as above.
                if (startDay.equals(endDay)) {
                    calendarView.setSelectedDate(startDay);
                    dateSelectedListener.onDateSelected(calendarView, startDay, true);
                } else {
                    calendarView.selectRange(startDay, endDay);
                }
            }
        }

        @Override
        public AlertDialog show() {
            // create() builds the dialog and show() attaches its views and buttons; only after
            // that can applyDialogState style the buttons and restore the selection.
            AlertDialog dialog = create();
            dialog.show();
            applyDialogState(dialog);
            return dialog;
        }

        /**
         * The listener used to indicate the user has updated the date selection.
         */
        private OnDateSelectedListener dateSelectedListener = new OnDateSelectedListener() {

            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {
                Log.d("MXDatePickerDialog", "onDateSelected(), date: " + (date != null ? date.toString() : "null") + ", selected: " + selected);

                // Range decorators exist only in range mode, so the mode is checked before
                // forwarding to them.
                if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                    startDayDecorator.onDateSelected(widget, date, selected);
                    endDayDecorator.onDateSelected(widget, date, selected);
                    middleDayDecorator.onDateSelected(widget, date, selected);
                    middleDayLeftEdgeDecorator.onDateSelected(widget, date, selected);
                    middleDayRightEdgeDecorator.onDateSelected(widget, date, selected);
                }
                todayDecorator.onDateSelected(widget, date, selected);
                // Asks the calendar to reapply its decorators so their updated state is drawn.
                calendarView.invalidateDecorators();
                // A deselection resets the header so it shows the title again.
                if (selected) {
                    updateDateLabels(toCalendar(date), null);
                } else {
                    updateDateLabels(null, null);
                }
            }
        };

        /**
         * Returns a Calendar for the same day at the current time of day, converting the 1-based
         * CalendarDay month to a 0-based one; a null input gives null.
         */
        private Calendar toCalendar(CalendarDay calendarDay) {
            Calendar calendar = null;
            if (calendarDay != null) {
                calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, calendarDay.getYear());
                calendar.set(Calendar.MONTH, calendarDay.getMonth() - 1);
                calendar.set(Calendar.DATE, calendarDay.getDay());
            }
            return calendar;
        }

        /**
         * Maps each day through toCalendar; a null list gives null and an empty list gives an
         * empty one.
         */
        private List<Calendar> toCalendarList(List<CalendarDay> calendarDayList) {
            List<Calendar> cList = null;
            if (calendarDayList != null) {
                cList = new ArrayList<Calendar>();
                for (CalendarDay calendarDay : calendarDayList) {
                    cList.add(toCalendar(calendarDay));
                }
            }
            return cList;
        }

        /**
         * The inverse of toCalendar, dropping the time of day; Calendar.MONTH 2 becomes month 3.
         */
        private CalendarDay toCalendarDay(Calendar calendar) {
            CalendarDay calendarDay = null;
            if (calendar != null) {
                calendarDay = CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            }
            return calendarDay;
        }

        /**
         * The listener used to indicate the user has updated the range selection.
         */
        private OnRangeSelectedListener rangeSelectedListener = new OnRangeSelectedListener() {
            // Decorators receive a copy of the range, and the header shows its first and last
            // days; a one-day list shows only the start.
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                Log.d("MXDatePickerDialog", "onRangeSelected(), dates size: " + (dates != null ? String.valueOf(dates.size()) : "null"));
                List<CalendarDay> olds = null;
                if (dates != null) {
                    olds = new ArrayList<>(dates);
                }
                todayDecorator.onRangeSelected(widget, olds);
                startDayDecorator.onRangeSelected(widget, olds);
                endDayDecorator.onRangeSelected(widget, olds);
                middleDayDecorator.onRangeSelected(widget, olds);
                middleDayLeftEdgeDecorator.onRangeSelected(widget, olds);
                middleDayRightEdgeDecorator.onRangeSelected(widget, olds);
                calendarView.invalidateDecorators();

                Calendar startDate = null;
                Calendar endDate = null;
                if (dates != null) {
                    if (dates.size() > 0) {
                        startDate = toCalendar(dates.get(0));
                    }
                    if (dates.size() > 1) {
                        endDate = toCalendar(dates.get(dates.size() - 1));
                    }
                }
                updateDateLabels(startDate, endDate);

            }
        };

        /**
         * Once a start date exists, the title is replaced by the date labels. Missing start labels
         * become INVISIBLE and keep their space, while missing end labels become GONE.
         */
        private void updateDateLabels(Calendar startDate, Calendar endDate) {
            if (startDate != null) {
                titleView.setVisibility(View.GONE);
                startYearView.setVisibility(View.VISIBLE);
                startDateView.setVisibility(View.VISIBLE);
                startYearView.setText(String.valueOf(startDate.get(Calendar.YEAR)));
                // The year is shown in its own view; the date text uses abbreviated month and
                // weekday names.
                String start = DateUtils.formatDateTime(getContext(), startDate.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
                startDateView.setText(start);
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
                String end = DateUtils.formatDateTime(getContext(), endDate.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
                endDateView.setText(end);
            } else {
                endYearView.setVisibility(View.GONE);
                endDateView.setVisibility(View.GONE);
            }
            // The neutral button is shown only while a start date exists, and only if it was
            // requested.
            if (neutralButton != null && neutralButtonVisible) {
                neutralButton.setVisibility(startDate != null ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
