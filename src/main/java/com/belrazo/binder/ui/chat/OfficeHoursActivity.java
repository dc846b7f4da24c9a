/*
 * Shows a group's weekly office hours as a list that starts at today's weekday, in the group's
 * time zone, under a subtitle whose embedded link opens the leave-message screen. onCreate reads a
 * channel id from the intent, registers with the default EventBus (undone in onDestroy), then sets
 * up the toolbar, the hours list, the subtitle link spans and a time-zone caption. HoursAdapter
 * copies the office hours and special hours from the core group manager once, when it is built,
 * and computes a rotated day order. Each HoursViewHolder formats one weekday's row, and a
 * special-hours entry that falls on that weekday close to today replaces the row's regular hours.
 * An action event with id 214 shows a confirmation snackbar.
 */
package com.belrazo.binder.ui.chat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.vo.OfficeHourConfig;
import com.belrazo.binder.model.vo.SpecialHourConfig;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.OfficeHourUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.leavemessage.LeaveMessageFragment;
import com.belrazo.mepsdk.util.BrandingNoUnderLineClickSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfficeHoursActivity extends MXActivity {
    private Toolbar toolbar;
    private RecyclerView hoursList;
    private TextView subtitleText;
    private TextView timeZoneText;
    private long channelId;

    /**
     * When the context is the Application rather than an activity, FLAG_ACTIVITY_NEW_TASK is
     * added, because starting an activity from a non-activity context needs a task to run in.
     */
    public static Intent getStartIntent(@NonNull Context context) {
        Intent intent = new Intent(context, OfficeHoursActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_office_hours);
        // Falls back to 0 when the extra is absent; the value is passed unchanged to the
        // leave-message screen when the subtitle link is clicked.
        channelId = getIntent().getLongExtra("channelId", 0);
        // Paired with unregister in onDestroy, so onSubscribeEvent only receives events while this
        // activity exists.
        EventBus.getDefault().register(this);

        // mRootView comes from the base class and is the anchor that onSubscribeEvent uses for its
        // snackbar.
        mRootView = findViewById(R.id.office_hours_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hoursList = (RecyclerView) findViewById(R.id.rvHours);
        hoursList.setLayoutManager(new LinearLayoutManager(this));
        hoursList.setAdapter(new HoursAdapter());
        subtitleText = (TextView) findViewById(R.id.tv_subtitle);
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // The resource is formatted with "_blank" and then parsed as HTML, so any anchor tags in
        // it become URLSpans, which the loop below replaces.
        Spanned spanned = Html.fromHtml(getString(R.string.contact_support_or_try_again_during_office_hours,"_blank"));
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(spanned);
        // The spans are collected into an array first, so adding and removing spans inside the
        // loop does not disturb the iteration.
        URLSpan[] subSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : subSpans) {
            // The overridden onClick does not open the span's URL; it opens LeaveMessageFragment
            // through UIDevice.showAdaptiveUI with the current channelId in its arguments.
            BrandingNoUnderLineClickSpan clickSpan = new BrandingNoUnderLineClickSpan(span.getURL()) {
                @Override
                public void onClick(@NonNull View view) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("channelId", channelId);
                    UIDevice.showAdaptiveUI(OfficeHoursActivity.this,Navigator.getActivity(8),
                            LeaveMessageFragment.class.getName(), bundle, "LeaveMessageFragment");
                }
            };
            // The new span copies the old span's start, end and flags, so the clickable range
            // stays the same; the URLSpan is removed afterwards so only the branded span reacts to
            // taps.
            spannableStringBuilder.setSpan(clickSpan, spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), spannableStringBuilder.getSpanFlags(span));
            spannableStringBuilder.removeSpan(span);
        }
        subtitleText.setText(spannableStringBuilder);
        // A TextView passes taps on to ClickableSpans only when LinkMovementMethod is set.
        subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
        subtitleText.setLinkTextColor(OrgBranding.getInstance().getBrandingColor());

        timeZoneText = (TextView) findViewById(R.id.tv_show_in_timezone);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so the caption
        // is still written for an unknown zone.
        TimeZone userTimeZone = TimeZone.getTimeZone(groupObject.getTimeZone());
        if (userTimeZone != null) {
            // The caption is the offset from DateFormatUtil in parentheses, followed by the
            // readable zone name from getTimeZoneDisplayName.
            String timezoneString = String.format("(%s) %s",
                    DateFormatUtil.getTimeZoneOffset(userTimeZone), getTimeZoneDisplayName());
            timeZoneText.setText(getString(R.string.Office_hours_shown_in_timezone, timezoneString));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so the snackbar can touch views; every event id other than 214 is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 214:
                SnackbarUtil.show(mRootView, R.string.Message_sent_successfully, 0);
                break;
        }
    }

    /**
     * Turns the zone ID into readable text by replacing underscores with spaces and slashes with "
     * - ", for example "America/New_York" becomes "America - New York".
     */
    private String getTimeZoneDisplayName() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getTimeZone()
                .replace("_", " ").replace("/", " - ");
    }

    /**
     * Kept as an inner class, not a static one, so it can call the activity's getString when it
     * builds the special-hours labels.
     */
    private class HoursViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView hoursText;
        private final TextView todayIndicator;
        private final ImageView indicatorIcon;

        public HoursViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            hoursText = (TextView) itemView.findViewById(R.id.tv_subtitle);
            todayIndicator = (TextView) itemView.findViewById(R.id.tv_today_indicator);
            indicatorIcon = (ImageView) itemView.findViewById(R.id.iv_indicator);
        }

        /**
         * All formatting happens in the group's time zone with the 12-hour pattern "h:mm a" (for
         * example "9:00 AM"). The "now" calendar is moved into that zone as well, so the Today
         * check and the day distances use the group's calendar rather than the device's.
         */
        void bindHours(OfficeHourConfig config, List<SpecialHourConfig> specialHours) {
            TimeZone timeZone = TimeZone.getTimeZone(MEPCoreManager.getInstance()
                    .getGroupManager().getGroupObject().getTimeZone());
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
            formatter.setTimeZone(timeZone);
            Calendar now = Calendar.getInstance();
            now.setTimeZone(timeZone);
            // The day of week is stored as a string; Integer.valueOf throws NumberFormatException
            // if it is not numeric. The value is shifted by one before getWeekName, so "0" asks
            // for week name 1.
            titleText.setText(AndroidUtils.getWeekName(Integer.valueOf(config.getDayOfWeek()) + 1));
            if (config.isClosed()) {
                indicatorIcon.setImageResource(R.drawable.ic_office_hour_closed);
                hoursText.setText(R.string.Office_Closed);
            } else {
                indicatorIcon.setImageResource(R.drawable.ic_office_hour_opened);
                Calendar openTime = OfficeHourUtils.parseTime(config.getStartTime(), timeZone);
                Calendar closeTime = OfficeHourUtils.parseTime(config.getEndTime(), timeZone);
                hoursText.setText(String.format("%s - %s", formatter.format(openTime.getTime()),
                        formatter.format(closeTime.getTime())));
            }

            // Setting GONE in the else branch matters because rows are recycled and could
            // otherwise keep a Today label from an earlier bind.
            if (OfficeHourUtils.isSameDay(now, config)) {
                todayIndicator.setVisibility(View.VISIBLE);
                todayIndicator.setText(R.string.Today);
            } else {
                todayIndicator.setVisibility(View.GONE);
            }

            // Only the first special entry that lies 0 to 5 days from now (by
            // OfficeHourUtils.getDays) and also falls on this row's weekday is applied. Past
            // entries, which give negative days, are skipped. For example, an entry two days ahead
            // on this weekday changes the title to the weekday plus a "MMM dd" date and puts the
            // hours inside the Label_Special_Hours text.
            if (specialHours != null) {
                for (SpecialHourConfig special : specialHours) {
                    Calendar day = OfficeHourUtils.parseDate(special.getDayOfYear(), timeZone);
                    long days = OfficeHourUtils.getDays(now, day);
                    if (days < 0 || days >= 6) continue;
                    if (!OfficeHourUtils.isSameDay(day, config)) continue;
                    SimpleDateFormat titleFormatter = new SimpleDateFormat("MMM dd");
                    titleFormatter.setTimeZone(timeZone);
                    titleText.setText(String.format("%s (%s)",
                            AndroidUtils.getWeekName(Integer.valueOf(config.getDayOfWeek()) + 1),
                            titleFormatter.format(day.getTime())));
                    if (special.isClosed()) {
                        indicatorIcon.setImageResource(R.drawable.ic_office_hour_closed);
                        hoursText.setText(getString(R.string.Label_Special_Hours,
                                getString(R.string.Office_Closed)));
                    } else {
                        indicatorIcon.setImageResource(R.drawable.ic_office_hour_opened);
                        Calendar openTime = OfficeHourUtils.parseTime(special.getStartTime(), timeZone);
                        Calendar closeTime = OfficeHourUtils.parseTime(special.getEndTime(), timeZone);
                        hoursText.setText(getString(R.string.Label_Special_Hours,
                                String.format("%s - %s", formatter.format(openTime.getTime()),
                                        formatter.format(closeTime.getTime()))));
                    }
                    // Stops the scan so that a later matching entry cannot overwrite the first
                    // one.
                    break;
                }
            }
        }
    }

    /**
     * Nothing here reloads the lists after construction, so changes made in the group manager
     * later are not shown until a new adapter is created.
     */
    private class HoursAdapter extends RecyclerView.Adapter<HoursViewHolder> {
        /**
         * Capacity 7, one entry per weekday; the lists are new copies, so later changes to the
         * group manager's lists do not reach this adapter.
         */
        private List<OfficeHourConfig> officeHours = new ArrayList<>(7);
        private List<SpecialHourConfig> specialHours = new ArrayList<>(7);
        /**
         * Maps each list position to an index in officeHours.
         */
        @IntRange(from = 0, to = 6)
        private int[] dayOrder = new int[7];

        HoursAdapter() {
            officeHours.addAll(MEPCoreManager.getInstance().getGroupManager().getOfficeHours());
            specialHours.addAll(MEPCoreManager.getInstance().getGroupManager().getSpecialHours());
            computeDayOrder();
        }

        /**
         * Rotates the indices so that today comes first. With 7 entries and indexOfToday 3,
         * dayOrder becomes 3,4,5,6,0,1,2. The code assumes officeHours is indexed by weekday and
         * holds at most 7 entries; more entries would overrun dayOrder.
         */
        void computeDayOrder() {
            @IntRange(from = 0, to = 6) int indexOfToday =
                    OfficeHourUtils.getCurrentDayOfWeek(TimeZone.getTimeZone(
                            MEPCoreManager.getInstance().getGroupManager()
                                    .getGroupObject().getTimeZone()));
            int index = 0;
            for (int i = indexOfToday; i < officeHours.size(); ++i) {
                dayOrder[index++] = i;
            }
            for (int i = 0; i < indexOfToday; ++i) {
                dayOrder[index++] = i;
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows officeHours, and each position is looked up through dayOrder
            // in onBindViewHolder.
            return officeHours.size();
        }

        @Override
        public OfficeHoursActivity.HoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_office_hour, parent, false);
            return new OfficeHoursActivity.HoursViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HoursViewHolder holder, int position) {
            // Every row receives the full special-hours list and picks out its own match in
            // bindHours.
            holder.bindHours(officeHours.get(dayOrder[position]), specialHours);
        }
    }

}
