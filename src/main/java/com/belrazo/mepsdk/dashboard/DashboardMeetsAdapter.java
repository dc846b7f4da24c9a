package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lists upcoming meets. Past meets are dropped on every sort, the rest are ordered by start time
 * ascending, and at most three rows are shown.
 */
public class DashboardMeetsAdapter extends RecyclerView.Adapter<DashboardMeetsAdapter.MeetViewHolder> {

    private Context context;
    private List<UserBinder> meets;

    private Comparator<UserBinder> startTimeComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long time1 = BinderUtil.getSortMeetStartTime(binder1);
            long time2 = BinderUtil.getSortMeetStartTime(binder2);
            // Returns only -1, 0 or 1. Casting the long difference to int could wrap: a gap of
            // 2^32 ms truncates to 0 and would tie two different meets.
            return time1 == time2 ? 0 : time1 - time2 > 0 ? 1 : -1;
        }
    };

    interface MeetItemClickListener {
        void onMeetItemClick(UserBinder meet);
    }

    private MeetItemClickListener clickListener;

    public DashboardMeetsAdapter(Context context, MeetItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Creates the list on first use. Unlike update, this adds duplicates. sort() then prunes and
     * refreshes.
     */
    public void addAll(List<UserBinder> binders) {
        if (meets == null) {
            meets = new ArrayList<>();
        }
        meets.addAll(binders);
        sort();
    }

    /**
     * Matching relies on UserBinder.equals, through List.removeAll.
     */
    public void removeAll(List<UserBinder> binders) {
        if (meets == null) {
            meets = new ArrayList<>();
        }
        meets.removeAll(binders);
        sort();
    }

    /**
     * Keeps the caller's list by reference. sort() removes past meets from it and reorders it in
     * place, so the list must be mutable and the caller sees those changes.
     */
    public void setData(List<UserBinder> meetList) {
        this.meets = meetList;
        sort();
    }

    public void sort() {
        if (meets == null) {
            return;
        }

        // Ended meets are pruned only here. A meet that ends stays on screen until the next
        // addAll, removeAll, setData or update call.
        Iterator<UserBinder> iterator = meets.iterator();
        while (iterator.hasNext()) {
            UserBinder meet = iterator.next();
            if (BinderUtil.isPastMeet(meet)) {
                iterator.remove();
            }
        }

        // Order first, then notify, so rows bind in start-time order.
        Collections.sort(meets, startTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * Does nothing until setData or addAll has created the list. Binders already present (by
     * equals) are not replaced, so the old instance stays.
     */
    public void update(List<UserBinder> binders) {
        if (meets == null) {
            return;
        }

        if (binders != null) {
            for (UserBinder binder : binders) {
                if (!meets.contains(binder)) {
                    meets.add(binder);
                }
            }
        }

        sort();
    }

    @Override
    public int getItemCount() {
        // Caps the display at three rows. The list can hold more, but only the three earliest are
        // ever bound.
        return meets != null ? meets.size() > 3 ? 3 : meets.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MeetViewHolder holder, int position) {
        final UserBinder binder = meets.get(position);
        holder.titleView.setText(binder.getName());
        long startTime = BinderUtil.getDisplayMeetStartTime(binder);
        long endTime = BinderUtil.getDisplayMeetEndTime(binder);
        // The hour format follows the system 12/24-hour setting.
        String startDate = DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context));
        String endDate = DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context));
        holder.infoView.setText(ApplicationDelegate.getString(R.string.x_dash_x, startDate, endDate));

        // When this holds, the date badge is hidden but keeps its space (INVISIBLE), and the
        // warning icon takes its place.
        if (MEPMeetUtil.isOnlyClientHostInMeet(binder)) {
            holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.mxDarkYellow));
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey90));
            holder.warningIcon.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTime);

            holder.dateView.setText(String.format("%td", cal));
            holder.monthView.setText(String.format("%tb", cal));
            holder.dateLayout.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }

        // Item width is the screen width minus space_larger on each side.
        int w = (int) (UIDevice.getScreenSize(context).width - context.getResources().getDimensionPixelSize(R.dimen.space_larger) * 2);

        // Build item layout params
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(w, RecyclerView.LayoutParams.WRAP_CONTENT);
        // The last shown row, which is the third at most because of the cap, gets space_larger on
        // its right edge. Other rows get space_small.
        if (position == getItemCount() - 1) {
            lp.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_larger), context.getResources().getDimensionPixelSize(R.dimen.space_small));
        } else {
            lp.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_small));
        }
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder != null && clickListener != null) {
                    clickListener.onMeetItemClick(binder);
                }
            }
        });

        // This runs after the branch above and overrides the badge filter set there. Both branches
        // set every flag and filter, so a recycled holder keeps no state from its previous row.
        if (binder.getRSVPStatus() == 20) {
            // The multiply colour has zero RGB, so each channel becomes just the added colour: the
            // badge turns flat mxCommon4_12.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon4_12));
            holder.dateLayout.getBackground().setColorFilter(lightingColorFilter);

            holder.dateView.setEnabled(false);
            holder.monthView.setEnabled(false);
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.infoView.setPaintFlags(holder.infoView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.dateLayout.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());

            holder.dateView.setEnabled(true);
            holder.monthView.setEnabled(true);
            // AND with the inverted flag clears strike-through while leaving the other paint flags
            // intact.
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.infoView.setPaintFlags(holder.infoView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    @Override
    public MeetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.mep_ex_item_upcoming_meet, parent, false);
        return new MeetViewHolder(v);
    }

    ///////////////////////////////////////
    // MeetViewHolder
    ///////////////////////////////////////
    class MeetViewHolder extends RecyclerView.ViewHolder {
        private BrandingTextView monthView;
        private BrandingTextView dateView;
        private TextView titleView;
        private TextView infoView;
        private ConstraintLayout dateLayout;
        private ImageView warningIcon;

        public MeetViewHolder(View v) {
            super(v);

            monthView = v.findViewById(R.id.tv_month);
            dateView = v.findViewById(R.id.tv_date);
            titleView = v.findViewById(R.id.tv_title);
            infoView = v.findViewById(R.id.tv_info);
            dateLayout = v.findViewById(R.id.layout_date);
            warningIcon = v.findViewById(R.id.iv_meet_warning);
        }
    }

}
