package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists binders with the most recent activity first. There is no row cap here.
 */
public class DashboardProjectsAdapter extends RecyclerView.Adapter<DashboardProjectsAdapter.ProjectViewHolder> {
    public static final int        MAX_SHOW_AVATAR_COUNT = 3;
    private             boolean    largerMargin;
    private             List<UserBinder> binders;
    private Context context;
    /**
     * Reversed comparison gives descending order: a later time sorts earlier.
     */
    private final Comparator<UserBinder> startTimeComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long time1 = getActivityTime(binder1);
            long time2 = getActivityTime(binder2);
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public DashboardProjectsAdapter(Context context) {
        this.largerMargin = false;
        binders = new ArrayList<>();
        this.context = context;
    }

    /**
     * Neither addAll nor removeAll sorts or notifies. The caller has to call sort() and refresh
     * the adapter itself.
     */
    public void addAll(List<UserBinder> binders) {
        if (this.binders == null) {
            this.binders = new ArrayList<>();
        }
        this.binders.addAll(binders);
    }

    public void removeAll(List<UserBinder> binders) {
        if (this.binders == null) {
            this.binders = new ArrayList<>();
        }
        this.binders.removeAll(binders);
    }

    /**
     * Copies into the adapter's own list, so later changes to the argument have no effect. A null
     * argument throws from addAll.
     */
    public void setData(List<UserBinder> binders) {
        this.binders.clear();
        this.binders.addAll(binders);
        sort();
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return this.binders == null ? true : this.binders.isEmpty();
    }

    public void setLargerMargin(boolean flag) {
        this.largerMargin = flag;
    }

    /**
     * Caching on each UserBinder is on only while sorting, where the comparator reads the same
     * binder's times many times. It is switched off again afterwards.
     */
    public void sort() {
        for (UserBinder binder : binders) {
            binder.setCacheEnabled(true);
        }
        Collections.sort(binders, startTimeComparator);
        for (UserBinder binder : binders) {
            binder.setCacheEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return this.binders != null ? this.binders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        final UserBinder binder = binders.get(position);
        binder.getOwner();

        holder.titleView.setText(BinderUtil.getDisplayTitle(binder));

        String date = DateFormatUtil.formatDateTime(getActivityTime(binder), false);
        holder.infoView.setText(ApplicationDelegate.getString(R.string.Last_activity_on, date));

        holder.unreadBadge.setUnreadCount(binder.getUnreadFeedCount());

        bindCoverAndMembers(holder, binder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenChat(context, null).execute(binder);
            }
        });

        int paddingTop = 0;
        int paddingBottom = 0;
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
        int largePadding = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
        int smallPadding = context.getResources().getDimensionPixelSize(R.dimen.space_small);

        // Every row gets space_small above and below. With largerMargin, the first row's top and
        // the last row's bottom get space_larger. The checks exclude each other, so a single row
        // gets the large value only on top.
        paddingTop = smallPadding;
        paddingBottom = smallPadding;
        if (largerMargin) {
            if (position == 0) {
                paddingTop = largePadding;
            } else if (position == getItemCount() - 1) {
                paddingBottom = largePadding;
            }
        }

        //        Build item layout params
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        lp.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.mep_ex_item_projects, parent, false);
        return new ProjectViewHolder(v);
    }

    ///////////////////////////////////////
    // ProjectViewHolder
    ///////////////////////////////////////
    class ProjectViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView infoView;
        private ExUnreadBadgeTextView unreadBadge;
        public  MXCoverView           coverView;
        public TextView membersCountView;

        public ProjectViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.tv_title);
            infoView = (TextView) v.findViewById(R.id.tv_info);
            unreadBadge = (ExUnreadBadgeTextView) v.findViewById(R.id.tv_unread_count);
            coverView = (MXCoverView) v.findViewById(R.id.conversation_settings_cover);
            membersCountView = (TextView) v.findViewById(R.id.tv_members_count);
        }
    }

    /**
     * A meet uses its start time once started, otherwise its creation time. Other binders use the
     * last feed timestamp, falling back to the inner binder's updated time when that is zero or
     * negative.
     */
    private long getActivityTime(UserBinder binder) {
        long time = 0;
        if (binder.isMeet()) {
            if (binder.isMeetStarted()) {
                time = binder.getMeetStartTime();
            } else {
                time = binder.getCreatedTime();
            }
        } else {
            time = binder.getLastFeedTimestamp();
            if (time <= 0) {
                time = binder.getInnerBinder().getUpdatedTime();
            }
        }

        return time;
    }

    private void bindCoverAndMembers(@NonNull ProjectViewHolder holder, UserBinder binder) {
        int membersCount = binder.getMemberCount();

        // Shows how many members exceed the avatar limit: 5 members gives "+2". With 3 or fewer
        // the label is hidden.
        if (membersCount > MAX_SHOW_AVATAR_COUNT) {
            holder.membersCountView.setText(ApplicationDelegate.getString(R.string.plus_x, membersCount - MAX_SHOW_AVATAR_COUNT));
            holder.membersCountView.setVisibility(View.VISIBLE);
        } else {
            holder.membersCountView.setVisibility(View.GONE);
        }

        holder.coverView.setVisibility(View.VISIBLE);

        // With no cover of its own, a flat cover is built from the binder.
        if (!binder.hasCover()) {
            MXCoverViewHelper.loadFlatCover(holder.coverView, binder, false);
        } else {
            MXCoverViewHelper.loadCover(holder.coverView, binder);
        }
    }
}
