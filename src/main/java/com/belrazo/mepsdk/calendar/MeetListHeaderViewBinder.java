/*
 * Binds a date header row of the meeting list: it writes the item's date as text, colours it by
 * whether the date is today, in the future or past, and shows the info text only when the item
 * carries no meet. bindView gets a fresh HeaderViewHolder from provideViewHolder on every call, so
 * views are looked up each time rather than cached on the view.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.Date;

public class MeetListHeaderViewBinder {
    private Context context;

    public MeetListHeaderViewBinder(Context context) {
        this.context = context;
    }

    /**
     * A null item returns with the view untouched; item.getDate must not be null, since
     * Calendar.setTime is given it directly.
     */
    public void bindView(View view, MeetListChildItem item, int position) {
        if (item == null) {
            return;
        }
        HeaderViewHolder viewHolder = provideViewHolder(view);

        Date date = item.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Background and text colours are set only outside dark mode on Q and later; in dark mode
        // the layout's own colours stay.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context))) {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            if (DateUtils.isToday(date.getTime())) {
                viewHolder.dateTv.setTextColor(OrgBranding.getInstance().getBrandingColor());
                viewHolder.infoTv.setTextColor(OrgBranding.getInstance().getBrandingColor());
            } else if (date.getTime() > new Date().getTime()) {
                viewHolder.dateTv.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
                viewHolder.infoTv.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            } else {
                viewHolder.dateTv.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
                viewHolder.infoTv.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            }
        }

        long current = date.getTime();
        String todayPrefix = "";
        // Today shows the Today label plus date and year with no weekday; other days show the
        // weekday instead, with todayPrefix left empty.
        if (DateUtils.isToday(current)) {
            todayPrefix = context.getResources().getString(R.string.Today) + " ";
            String today = DateUtils.formatDateTime(context, current, DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_YEAR|AndroidUtils.getSystemHourFormat(context));


            viewHolder.dateTv.setText(todayPrefix + today);
        } else {
            String day = DateUtils.formatDateTime(context, current, DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY|AndroidUtils.getSystemHourFormat(context));
            viewHolder.dateTv.setText(todayPrefix + day);
        }


        // The info text is shown only for items without a meet and hidden otherwise, so reuse does
        // not keep a stale state.
        if (item.getUserBinder() != null) {
            viewHolder.infoTv.setVisibility(View.GONE);
        } else {
            viewHolder.infoTv.setVisibility(View.VISIBLE);
        }
    }

    public HeaderViewHolder provideViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    static class HeaderViewHolder {
        TextView dateTv;
        TextView infoTv;

        public HeaderViewHolder(View view) {
            dateTv = view.findViewById(R.id.tv_date);
            infoTv = view.findViewById(R.id.tv_info);
        }
    }
}
