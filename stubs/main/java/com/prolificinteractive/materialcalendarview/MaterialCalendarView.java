/*
 * Stand-in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive:material-calendarview 2.x
 * is not served; 1.4.3 has another API). A month grid: a header with the month and previous/next buttons, the
 * week-day names and six weeks of day cells. A tap selects a day (single mode) or builds a range (range mode) and
 * is reported to the listeners; decorators set each cell's background, selection drawable and text spans.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;
    public static final int SHOW_NONE = 0;
    public static final int SHOW_OTHER_MONTHS = 1;
    public static final int SHOW_OUT_OF_RANGE = 2;

    private final List<CalendarDay> selected = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final CheckedTextView[] cells = new CheckedTextView[42];
    private final TextView title;
    private LocalDate month;
    private CalendarDay minimumDate;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int selectionColor = Color.GRAY;
    private int showOtherDates = SHOW_NONE;
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only the base View reads attrs here; the library's view also reads its own XML attributes,
     * such as mcv_selectionColor and mcv_showOtherDates, which this stub leaves at their defaults.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        addView(header);
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek(); // 1 = Sunday
        LinearLayout names = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(org.threeten.bp.DayOfWeek.of((firstDayOfWeek + 5 + i) % 7 + 1)
                    .getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            names.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                CheckedTextView cell = new CheckedTextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
                cell.setOnClickListener(v -> onDayTapped((CalendarDay) v.getTag()));
                cells[week * 7 + i] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        CalendarDay today = CalendarDay.today();
        showMonth(LocalDate.of(today.getYear(), today.getMonth(), 1));
    }

    private void showMonth(LocalDate anyDayOfMonth) {
        month = anyDayOfMonth.withDayOfMonth(1);
        title.setText(month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear());
        invalidateDecorators();
    }

    /** Redraws every cell: its day, whether it shows and can be tapped, its checked state and its decorations. */
    public void invalidateDecorators() {
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        int offset = (month.getDayOfWeek().getValue() % 7 + 1 - firstDayOfWeek + 7) % 7;
        LocalDate start = month.minusDays(offset);
        for (int i = 0; i < cells.length; i++) {
            CalendarDay day = CalendarDay.from(start.plusDays(i));
            CheckedTextView cell = cells[i];
            boolean inMonth = day.getMonth() == month.getMonthValue();
            boolean inRange = minimumDate == null || !day.isBefore(minimumDate);
            boolean shown = (inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0)
                    && (inRange || (showOtherDates & SHOW_OUT_OF_RANGE) != 0);
            cell.setTag(day);
            cell.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            cell.setEnabled(inMonth && inRange && selectionMode != SELECTION_MODE_NONE);
            cell.setAlpha(inMonth && inRange ? 1f : 0.4f);
            cell.setChecked(selected.contains(day));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(text);
            Drawable selection = facade.selectionDrawable != null ? copy(facade.selectionDrawable) : defaultSelection();
            cell.setBackground(facade.backgroundDrawable == null ? selection
                    : new LayerDrawable(new Drawable[]{copy(facade.backgroundDrawable), selection}));
        }
    }

    /** Each cell gets its own copy, so one cell's checked state does not show on the others. */
    private static Drawable copy(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    private Drawable defaultSelection() {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(selectionColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, circle);
        return drawable;
    }

    private void onDayTapped(CalendarDay day) {
        boolean nowSelected = !selected.contains(day);
        if (selectionMode == SELECTION_MODE_RANGE) {
            if (selected.size() == 1 && !selected.get(0).equals(day)) {
                CalendarDay first = selected.get(0);
                selectRange(first.isAfter(day) ? day : first, first.isAfter(day) ? first : day);
                return;
            }
            if (selected.size() > 1) {
                selected.clear();
            }
            setSelected(day, nowSelected);
            dispatchSelected(day, nowSelected);
        } else if (selectionMode == SELECTION_MODE_MULTIPLE) {
            setSelected(day, nowSelected);
            dispatchSelected(day, nowSelected);
        } else {
            selected.clear();
            setSelected(day, true);
            dispatchSelected(day, true);
        }
    }

    private void setSelected(CalendarDay day, boolean select) {
        selected.remove(day);
        if (select) {
            selected.add(day);
        }
        invalidateDecorators();
    }

    private void dispatchSelected(CalendarDay day, boolean isSelected) {
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, isSelected);
        }
    }

    /** Selects every day from first to last and reports the range. */
    public void selectRange(CalendarDay first, CalendarDay last) {
        if (first == null || last == null) {
            return;
        }
        if (first.isAfter(last)) {
            CalendarDay swap = first;
            first = last;
            last = swap;
        }
        selected.clear();
        for (LocalDate d = first.getDate(); !d.isAfter(last.getDate()); d = d.plusDays(1)) {
            selected.add(CalendarDay.from(d));
        }
        invalidateDecorators();
        if (rangeListener != null) {
            rangeListener.onRangeSelected(this, getSelectedDates());
        }
    }

    public void setSelectedDate(CalendarDay day) {
        selected.clear();
        if (day != null) {
            selected.add(day);
        }
        invalidateDecorators();
    }

    /** Deselects every day, reporting each one as deselected. */
    public void clearSelection() {
        List<CalendarDay> old = getSelectedDates();
        selected.clear();
        invalidateDecorators();
        for (CalendarDay day : old) {
            dispatchSelected(day, false);
        }
    }

    /** The last day selected, or null. */
    public CalendarDay getSelectedDate() {
        return selected.isEmpty() ? null : selected.get(selected.size() - 1);
    }

    /** The selected days, earliest first. */
    public List<CalendarDay> getSelectedDates() {
        List<CalendarDay> days = new ArrayList<>(selected);
        Collections.sort(days, (a, b) -> a.getDate().compareTo(b.getDate()));
        return days;
    }

    /**
     * useSmoothScroll is ignored in this stub, and the month changes at once; the library's view
     * pages through its months and scrolls there smoothly when the flag is true.
     */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        if (day != null) {
            showMonth(day.getDate());
        }
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void addDecorators(DayViewDecorator... more) {
        decorators.addAll(Arrays.asList(more));
        invalidateDecorators();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        selected.clear();
        invalidateDecorators();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        invalidateDecorators();
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        invalidateDecorators();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public State state() {
        return new State();
    }

    /** The calendar's settings; edit() changes them. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /**
     * Holds only the minimum date in this stub; the library's builder also takes a maximum date,
     * the first day of the week and the display mode, and commit() applies them all.
     */
    public class StateBuilder {
        private CalendarDay minimum = minimumDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimum = day;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            invalidateDecorators();
        }
    }
}
