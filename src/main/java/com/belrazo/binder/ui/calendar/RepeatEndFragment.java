/*
 * Lets the user choose how a recurring meeting's repeat ends, either never or on a date, and
 * returns the edited RepeatEntity to the caller. onCreate reads the entity, the time zone and the
 * meeting start from the arguments and derives the last instant of the start day. onViewCreated
 * sets up the toolbar and then calls initViews, which shows the entity's current end type. Clicks
 * change the end type or open a date picker whose result sets the end date, and the Confirm action
 * wraps the entity into a result Intent. All calendar math uses the time zone taken from the
 * arguments.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private TextView dateTv;
    private ImageView neverSelectIv;
    private ImageView onDateSelectIv;

    /**
     * Last millisecond of the meeting's start day in timeZone. It serves as the default end date
     * and as the earliest date the picker allows.
     */
    private Calendar startCalendar;
    /**
     * Unwrapped from the arguments. The end type and end date are written into it directly, and
     * finishWithResult returns it.
     */
    private RepeatEntity repeatEntity;
    private TimeZone timeZone = null;

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private void showDatePicker() {
        // The picker opens on the stored end date if there is one, otherwise on the start day, so
        // it reflects the current choice.
        final Calendar cal = Calendar.getInstance(timeZone);
        if(repeatEntity.getEndDate() != null) {
            cal.setTime(repeatEntity.getEndDate());
        } else {
            cal.setTimeInMillis(startCalendar.getTimeInMillis());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, cal);
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        // The minimum is passed as a separate Calendar with the same instant, so the picker never
        // holds startCalendar itself and no day before the start day can be picked.
        final Calendar min = Calendar.getInstance(timeZone);
        min.setTimeInMillis(startCalendar.getTimeInMillis());
        datePickerDialog.setMinDate(min);
        // The dark theme follows the system setting only on API 29 (Q) and later; older versions
        // keep the picker's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean bDarkMode = AndroidUtils.isDarkMode(this.getContext());
            datePickerDialog.setThemeDark(bDarkMode);
        }
        // This tag must match the one onResume looks up to reattach this fragment as the listener.
        AndroidUtils.showDatePickerDlg(this, datePickerDialog, "Datepickerdialog");
    }

    private void initViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);
        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);
        dateTv = (TextView) view.findViewById(R.id.date_tv);
        dateTv.setOnClickListener(this);
        neverSelectIv = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIv = (ImageView) view.findViewById(R.id.on_date_select_iv);

        // Needs onCreate to have run first so that repeatEntity and startCalendar are set. For
        // type 5 this also fills the date text and may store the default end date.
        setEndType(repeatEntity.getEndType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // end type 4: never ends, 5: ends on a date
        if (R.id.never_layout == id) {
            setEndType(4);
        } else if (R.id.on_date_layout == id) {
            setEndType(5);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the time zone, the parcelled entity under "RepeatEntity" and the
        // meeting start in milliseconds.
        timeZone = (TimeZone) getArguments().getSerializable("extra_timezone");
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
        long meetStartTime = super.getArguments().getLong("extra_schedule_meet_start_time");
        startCalendar = new GregorianCalendar(timeZone);
        startCalendar.setTimeInMillis(meetStartTime);
        // Moving to 23:59:59.999 makes the end date cover the whole start day. A start at 10:30
        // gives a default end of 23:59:59.999 on that same day.
        startCalendar.set(Calendar.HOUR_OF_DAY, 23);
        startCalendar.set(Calendar.MINUTE, 59);
        startCalendar.set(Calendar.SECOND, 59);
        startCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item's action view is a text button labelled Confirm, and tapping it returns
        // the entity.
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem item = menu.findItem(R.id.menu_item_text);
        View actionView = item.getActionView();
        TextView textView = (TextView) actionView.findViewById(R.id.tv_menu_branding_text);
        textView.setText(R.string.Confirm);
        textView.setBackground(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_end, container, false);
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // monthOfYear is zero-based, as Calendar.set expects. The time is set to the last instant
        // of that day, the same rule used for startCalendar, so a chosen end date includes the
        // whole day.
        calendar.set(year, monthOfYear, dayOfMonth, 23,59,59);
        calendar.set(Calendar.MILLISECOND, 999);
        setDateText(calendar.getTime());
        // The date text is updated even when repeatEntity is null; only storing the end date
        // depends on it.
        if(repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A date picker shown before the fragment was recreated keeps its old listener. Finding it
        // by tag and setting this fragment as its listener sends a later date choice to the
        // current instance.
        final DatePickerDialog dpd = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag("Datepickerdialog");
        if(dpd != null) dpd.setOnDateSetListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbarRepeatEnd = (Toolbar) view.findViewById(R.id.toolbar_repeat_end);
            activity.setSupportActionBar(toolbarRepeatEnd);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu, and with it the Confirm action, is enabled only when the
                // support action bar exists.
                setHasOptionsMenu(true);
            }
            toolbarRepeatEnd.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        // initViews runs after the toolbar setup and reads repeatEntity, which onCreate sets.
        initViews(view);
    }

    private void setEndType(int type) {
        // With no entity, nothing is stored and the views keep their inflated state.
        if(repeatEntity == null) return;
        repeatEntity.setEndType(type);
        // Type 4 hides the date row. A type other than 4 or 5 is stored but changes no view.
        if(type == 4) {
            neverSelectIv.setVisibility(View.VISIBLE);
            onDateSelectIv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);
        } else if(type == 5) {
            neverSelectIv.setVisibility(View.GONE);
            onDateSelectIv.setVisibility(View.VISIBLE);
            dateTv.setVisibility(View.VISIBLE);
            if(repeatEntity.getEndDate() != null) {
                setDateText(repeatEntity.getEndDate());
            } else {
                Date date = startCalendar.getTime();
                setDateText(date);
                repeatEntity.setEndDate(date);
            }
        }
    }

    private void finishWithResult() {
        if(repeatEntity == null) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result uses the same "RepeatEntity" key as the arguments and is handed to
        // UIDevice.destroyAdaptiveUI with RESULT_OK.
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void setDateText(Date date) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1. Fields are not padded, so month index 2 and
        // day 5 print as 3 and 5 rather than 03 and 05.
        dateTv.setText(String.format("%1$s-%2$s-%3$s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }
}
