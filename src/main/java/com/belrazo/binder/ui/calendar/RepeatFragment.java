/*
 * Edits the frequency of a meeting's repeat rule: never, daily, weekly or monthly, plus an
 * interval for daily and weekly and the chosen weekdays or days of the month. onCreate reads the
 * entity, the start time and the time zone from the arguments. onViewCreated sets the toolbar,
 * binds the views and posts a first updateFrequencyViews call. updateFrequencyViews shows only the
 * controls for the current type and rebuilds the weekly list or the monthly grid; their click
 * handlers toggle Item flags and write the selected titles back into the entity. Dialogs change
 * the type or the interval, and Confirm returns the entity as a result Intent once its day
 * selection passes the check.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class RepeatFragment extends MXFragment implements View.OnClickListener {
    private static final String TAG = "RepeatFragment";

    private TextView frequencyTv;
    private TextView infoTv;
    private RelativeLayout titleContainer;
    private RelativeLayout dailyContainer;
    private TextView dayTv;
    private ListView weeklyListView;
    private GridView monthlyGridView;
    private WeeklyAdapter weeklyAdapter;
    private MonthlyAdapter monthlyAdapter;
    /**
     * Mirror the adapter rows in the same order, so a clicked position indexes straight into these
     * lists.
     */
    private List<RepeatFragment.Item> weeklyItems;
    private List<RepeatFragment.Item> monthlyItems;

    private RepeatEntity repeatEntity;
    /**
     * Holds the index chosen in the frequency dialog; indices 0 to 3 match the frequency type
     * numbers.
     */
    private int selectedFreqType;
    private long startTime = 0;
    private TimeZone timeZone = null;

    /**
     * Seven columns, so the 31 monthly days fill five rows.
     */
    private static int COLUMN_COUNT = 7;
    /**
     * Gap between grid cells in dp, converted to px for both the width and the height math.
     */
    private static int SPACING_DP = 1;

    private void initData() {
        // Posting to the grid runs the first build later on the UI thread, after layout, so
        // titleContainer.getWidth() in updateMonthlyGrid has its measured width.
        monthlyGridView.post(new Runnable() {
            public void run() {
                if(repeatEntity != null) {
                    updateFrequencyViews(repeatEntity.getFreqType());
                }
            }
        });
    }

    private void initViews(View view) {
        frequencyTv = (TextView) view.findViewById(R.id.frequency_tv);
        infoTv = (TextView) view.findViewById(R.id.info_tv);
        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        // Tapping the title row opens the frequency dialog, and tapping the daily container opens
        // the interval dialog.
        titleContainer.setOnClickListener(this);

        dailyContainer = (RelativeLayout) view.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);
        dayTv = (TextView) view.findViewById(R.id.day_tv);
        weeklyListView = (ListView) view.findViewById(R.id.weekly_list_view);
        monthlyGridView = (GridView) view.findViewById(R.id.monthly_grid_view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_container == id) {
            showFrequencyDialog();
        } else if (R.id.daily_container == id) {
            showIntervalDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the parcelled entity under "RepeatEntity", the meeting start in
        // milliseconds under "startTime" and the time zone.
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
        startTime = getArguments().getLong("startTime");
        timeZone = (TimeZone) getArguments().getSerializable("extra_timezone");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem item = menu.findItem(R.id.menu_item_text);
        View actionView = item.getActionView();
        TextView textView = (TextView) actionView.findViewById(R.id.tv_menu_branding_text);
        textView.setText(R.string.Confirm);
        textView.setBackground(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbarRepeat = (Toolbar) view.findViewById(R.id.toolbar_repeat);
            activity.setSupportActionBar(toolbarRepeat);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
            toolbarRepeat.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        initViews(view);
        // initData comes after initViews because its posted task updates those views.
        initData();
    }

    private void confirm() {
        if(repeatEntity == null) return;
        RepeatEntity schedule = repeatEntity;
        // frequency types: 0 never, 1 daily, 2 weekly, 3 monthly;
        // weekly and monthly repeats need at least one selected day
        if((schedule.getFreqType() != 2 && schedule.getFreqType() != 3)
                || schedule.getSelectDays().size() > 0) {
            // Reached for never and daily every time, and for weekly or monthly only when at least
            // one day is selected. Otherwise Confirm does nothing and the screen stays open.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            intent.putExtras(bundle);
            // The result uses the same "RepeatEntity" key as the arguments and is handed to
            // UIDevice.destroyAdaptiveUI with RESULT_OK.
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
        }
    }

    private void setDefaultSelectDays() {
        // The calendar is created in the default zone and then switched to timeZone, so the day
        // fields below are read in the meeting's zone.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(startTime);
        calendar.setTimeZone(timeZone);
        List<String> days = new ArrayList<>();
        // A new weekly rule starts with the start day's weekday name, and a monthly rule with its
        // day of the month, such as "15" for the 15th. Other types get an empty list.
        if(repeatEntity.getFreqType() == 2) {
            days.add(AndroidUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getFreqType() == 3) {
            days.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        repeatEntity.setSelectDays(days);
    }

    private void updateIntervalText() {
        // Only daily and weekly show an interval. A value of 1 uses the singular label, and any
        // other value uses the plural string; for example, 3 gives number_Days with "3".
        if(repeatEntity.getFreqType() == 1) {
            if(repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Day));
            } else {
                dayTv.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }

        } else if(repeatEntity.getFreqType() == 2) {
            if(repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Week));
            } else {
                dayTv.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }
    }

    private void updateInfoText() {
        // The summary comes entirely from the entity via BinderUtil, so every edit calls this
        // method to refresh it.
        infoTv.setText(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
    }

    private void showFrequencyDialog() {
        String[] items = new String[]{getString(R.string.Never), getString(R.string.Daily),
                getString(R.string.Weekly), getString(R.string.Monthly)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(getString(R.string.Frequency));
        // The checked row is the current frequency type, because the four items are ordered as
        // types 0 to 3.
        builder.setSingleChoiceItems(items, repeatEntity.getFreqType(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFreqType = which;
                // Picking the type already set only closes the dialog. A new type is stored, the
                // entity's clear() runs, default days are taken from the start time and the views
                // are rebuilt.
                if (selectedFreqType != repeatEntity.getFreqType()) {
                    repeatEntity.setFreqType(selectedFreqType);
                    repeatEntity.clear();
                    setDefaultSelectDays();
                    updateFrequencyViews(repeatEntity.getFreqType());
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void updateMonthlyGrid() {
        if (monthlyItems == null) {
            monthlyItems = new ArrayList<>();
        }
        monthlyItems.clear();
        // Days 1 to 31 are listed when the entity has a selected-day list, and a day is marked
        // when its number string is in that list.
        for(int i = 1; i <= 31; i++) {
            if(repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthlyItems.add(new Item(String.valueOf(i), repeatEntity.getSelectDays().contains(String.valueOf(i))));
            }
        }

        double itemCountDouble = monthlyItems.size();
        double numberOfColumnsDouble = COLUMN_COUNT;
        // With 31 items and 7 columns, this gives ceil(31 / 7) = 5 rows.
        int rows = (int)Math.ceil(itemCountDouble / numberOfColumnsDouble);
        int viewWidth = titleContainer.getWidth();
        int horizontalSpacing = UIDevice.dip2px(getActivity(), SPACING_DP);
        // Spreads titleContainer's width over seven columns minus six gaps. For 700 px and a 2 px
        // gap, this is (700 - 12) / 7 = 98 px after integer division.
        int itemWidth = (viewWidth - horizontalSpacing * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
        // The adapter is created once with the first computed width; later calls reuse it and only
        // replace its items.
        if (monthlyAdapter == null) {
            monthlyAdapter = new MonthlyAdapter(getActivity(), itemWidth);
        }
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthlyItems);
        monthlyGridView.setAdapter(monthlyAdapter);

        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long arg3) {
                if(monthlyItems != null) {
                    // Flips the tapped day, then rebuilds the list from all items in order.
                    // Selected days are therefore stored in ascending order: tapping 15 and then 3
                    // stores "3", "15".
                    monthlyItems.get(idx).isSelect = !monthlyItems.get(idx).isSelect;
                    if(monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }
                    ArrayList<String> selectedList = new ArrayList<>();
                    for(Item item : monthlyItems) {
                        if(item.isSelect) {
                            selectedList.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(selectedList);
                    updateInfoText();
                }
            }
        });

        int viewHeight = 0;
        int gridCount = monthlyAdapter.getCount();
        if(gridCount > 0) {
            // The first cell is built and measured with an unspecified size to learn the cell
            // height, which all cells share.
            View cellView = monthlyAdapter.getView(0, null, monthlyGridView);
            cellView.measure(0, 0);
            viewHeight = cellView.getMeasuredHeight() * rows;
        }

        ViewGroup.LayoutParams layoutParams = monthlyGridView.getLayoutParams();
        // Makes the grid tall enough for every row plus the gaps between rows. Five 98 px rows
        // with 2 px gaps give 490 + 8 = 498 px.
        layoutParams.height = viewHeight + UIDevice.dip2px(getActivity(), SPACING_DP) * (rows - 1);
        monthlyGridView.setLayoutParams(layoutParams);
    }

    private void updateWeeklyList() {
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clear();
        if(weeklyItems == null) {
            weeklyItems = new ArrayList<>();
        }
        weeklyItems.clear();
        if(repeatEntity != null && repeatEntity.getSelectDays() != null) {
            // Uses week names for indices 1 to 7, the same range Calendar.DAY_OF_WEEK gives
            // setDefaultSelectDays, so a default weekday matches one row.
            weeklyItems.add(new Item(AndroidUtils.getWeekName(1), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(1))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(2), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(2))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(3), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(3))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(4), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(4))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(5), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(5))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(6), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(6))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(7), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(7))));
        }

        weeklyAdapter.addAll(weeklyItems);
        weeklyListView.setAdapter(weeklyAdapter);

        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long arg3) {
                if(weeklyItems != null) {
                    weeklyItems.get(idx).isSelect = !weeklyItems.get(idx).isSelect;
                    if(weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }
                    ArrayList<String> selectedList = new ArrayList<>();
                    for(Item item : weeklyItems) {
                        if(item.isSelect) {
                            selectedList.add(item.title);
                        }
                    }
                    // The selected names are rebuilt in row order, so the stored days follow the
                    // list order rather than the tap order.
                    repeatEntity.setSelectDays(selectedList);
                    updateInfoText();
                }
            }

        });

        int totalHeight = 0;
        // Each row is built and measured with an unspecified size. The list height becomes the sum
        // of the rows plus the dividers between them, so every row shows at full height.
        for(int i =0; i < weeklyAdapter.getCount(); i++){
            View listItem = weeklyAdapter.getView(i, null, weeklyListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = weeklyListView.getLayoutParams();
        layoutParams.height = totalHeight  + weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1);
        weeklyListView.setLayoutParams(layoutParams);
    }

    private void showIntervalDialog() {
        // Offers intervals 1 to 30. The row index is the interval minus one, both when marking the
        // current value and when storing a choice; interval 3 marks row 2.
        String[] items = new String[30];
        for(int i = 0; i < 30; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        // The interval row is visible only for daily and weekly, so only those two titles are set.
        if(repeatEntity.getFreqType() == 1) {
            builder.setTitle(getString(R.string.Daily));
        } else if(repeatEntity.getFreqType() == 2) {
            builder.setTitle(getString(R.string.Weekly));
        }
        builder.setSingleChoiceItems(items, repeatEntity.getInterval() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repeatEntity.setInterval(which + 1);
                updateIntervalText();
                updateInfoText();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double screenHeight = UIDevice.getScreenSize(getActivity()).height;
        // maxHeight is 60 percent of the screen height reported by UIDevice.getScreenSize, and the
        // else branch uses it as the dialog window height.
        int maxHeight = (int)(screenHeight * 0.6);
        if(dm.heightPixels < maxHeight) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, maxHeight);
        }
        dialog.show();
    }

    private void updateFrequencyViews(int type) {
        // The info text is cleared first and refreshed from the entity by updateInfoText at the
        // end, for every type.
        infoTv.setText("");
        if (type == 0) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Never));
        } else if (type == 1) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Daily));
            updateIntervalText();
        } else if (type == 2) {
            // Weekly shows both the interval row and the weekday list; monthly has no interval
            // row.
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Weekly));
            updateIntervalText();
            updateWeeklyList();
        } else if (type == 3) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);
            frequencyTv.setText(getString(R.string.Monthly));
            updateMonthlyGrid();
        }
        updateInfoText();
    }

    public static class Item {
        /**
         * Shown as the row or cell text and stored unchanged in the entity's selected days, so it
         * must match the strings that setDefaultSelectDays produces.
         */
        public String title;
        public boolean isSelect;

        public Item(String title, boolean s) {
            this.title = title;
            this.isSelect = s;
        }
    }
}
