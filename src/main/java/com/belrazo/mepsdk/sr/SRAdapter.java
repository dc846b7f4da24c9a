/*
 * Feeds a RecyclerView of service-request binders, drawing each as a row with title, submit or
 * reopen time, last activity, unread badge and a coloured channel badge. setSRBinders stores the
 * full list and asks for the organisation's channels in the background. It then calls sort, which
 * orders that list by the saved preference and calls search, which rebuilds the displayed rows and
 * reports a count to the listener. When not filtering and the per-user tip flag is still set, an
 * empty UserBinder is put at position 0, and getItemViewType turns it into the dismissible tip
 * row. Tapping a row opens SRDetailFragment with a copy of that binder.
 */
package com.belrazo.mepsdk.sr;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.SRChannelListInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXSRTypeBadgeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SRAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Appended to the current user's id to form the preference key, so the tip is shown or hidden
     * per user; search and the close button must build the same key.
     */
    public static final String FIRST_TIME_CREATE_SR_TIP_FLAG = "FIRST_TIME_CREATE_SR_TIP_FLAG ";
    /**
     * Full, sorted set of binders from setSRBinders; search copies from it and never changes it.
     */
    private List<UserBinder> allBinders = new ArrayList<>();
    /**
     * Rows actually shown, possibly with the tip placeholder at index 0; every position the
     * RecyclerView asks for indexes this list.
     */
    private List<UserBinder> displayedBinders = new ArrayList<>();
    /**
     * Channels sorted by SRCreateContract.typeComparator; a channel's index here selects its badge
     * colour, and the list is empty until the channel request completes.
     */
    private List<ACDChannel> acdChannels = new ArrayList<>();

    /**
     * Newest last activity first; explicit branches instead of subtraction keep two long
     * timestamps from overflowing an int result.
     */
    private final Comparator<UserBinder> lastFeedDescComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long t1 = binder1.getLastFeedTimestamp();
            long t2 = binder2.getLastFeedTimestamp();
            if (t1 > t2) {
                return -1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    private final Comparator<UserBinder> lastFeedAscComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long t1 = binder1.getLastFeedTimestamp();
            long t2 = binder2.getLastFeedTimestamp();
            if (t1 < t2) {
                return -1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * Orders by the effective start time, which is the reopen time when nonzero and the creation
     * time otherwise; a binder created at 100 and reopened at 500 sorts as 500, ahead of one
     * created at 300.
     */
    private final Comparator<UserBinder> createdDescComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long t1 = binder1.getReopenTime() == 0 ? binder1.getCreatedTime() : binder1.getReopenTime();
            long t2 = binder2.getReopenTime() == 0 ? binder2.getCreatedTime() : binder2.getReopenTime();
            if (t1 > t2) {
                return -1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * Same effective start time as the descending order, oldest first.
     */
    private final Comparator<UserBinder> createdAscComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder binder1, UserBinder binder2) {
            long t1 = binder1.getReopenTime() == 0 ? binder1.getCreatedTime() : binder1.getReopenTime();
            long t2 = binder2.getReopenTime() == 0 ? binder2.getCreatedTime() : binder2.getReopenTime();
            if (t1 < t2) {
                return -1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * When false every row is drawn at half opacity; the flag is also sent with each count change.
     */
    private boolean srTypeEnabled;

    private Context context;
    private OnCountChangedListener changeListener;

    /**
     * Last filtering flag and query given to search, kept so that sort can rebuild the displayed
     * rows the same way after reordering.
     */
    private boolean filtering;
    private String query;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      int viewType) {
        // Type 1 comes from getItemViewType for the tip placeholder; any other type gets a normal
        // row.
        if (viewType == 1) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_list_tips, parent,
                    false);
            return new TipViewHolder(view);
        } else {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_item_layout, parent,
                    false);
            // Only on Android 10 and later, and only in dark mode, the card is raised to an
            // elevation of 12.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    View itemView = view.findViewById(R.id.sr_item_view);
                    if (itemView != null) {
                        itemView.setElevation(12);
                    }
                }
            }
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            UserBinder userBinder = displayedBinders.get(i);
            ItemViewHolder viewModel = (ItemViewHolder) viewHolder;

            if (!srTypeEnabled) {
                viewModel.itemLayout.setAlpha(0.5f);
            } else {
                viewModel.itemLayout.setAlpha(1.0f);
            }

            viewModel.titleView.setText(BinderUtil.getDisplayTitle(userBinder));

            int unreadCount = userBinder.getUnreadFeedCount();
            // Bold marks binders with unread feeds, and is set back to false otherwise so a
            // recycled view does not keep bold text.
            viewModel.titleView.getPaint().setFakeBoldText(unreadCount > 0);
            viewModel.attachmentIcon.setVisibility(userBinder.getInnerBinder().hasFile() ? View.VISIBLE : View.GONE);

            // A nonzero reopen time replaces the submitted line with a reopened line and an icon;
            // the else branch clears the icon because a recycled view may still carry it from a
            // reopened binder.
            long reopenTime = userBinder.getReopenTime();

            if (reopenTime != 0) {
                viewModel.createTimeView.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.ic_sr_reopen),
                        null, null, null);
                // Today and yesterday pick the string without "on", other dates the "on" variant.
                if (DateFormatUtil.isToday(reopenTime) || DateFormatUtil.isYesterday(reopenTime)) {
                    viewModel.createTimeView.setText(ApplicationDelegate.getString(R.string.Reopened_x,
                            DateFormatNewUtil.formatDate(reopenTime), Boolean.FALSE, Boolean.TRUE));

                } else {
                    viewModel.createTimeView.setText(ApplicationDelegate.getString(R.string.Reopened_on_x,
                            DateFormatNewUtil.formatDate(reopenTime), Boolean.FALSE, Boolean.TRUE));
                }
            } else {
                long createdTime = userBinder.getCreatedTime();
                viewModel.createTimeView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                if (DateFormatUtil.isToday(createdTime) || DateFormatUtil.isYesterday(createdTime)) {
                    viewModel.createTimeView.setText(ApplicationDelegate.getString(R.string.Submitted_x,
                            DateFormatNewUtil.formatDate(createdTime, false, true)));
                } else {
                    viewModel.createTimeView.setText(ApplicationDelegate.getString(R.string.Submitted_on_x,
                            DateFormatNewUtil.formatDate(createdTime, false, true)));
                }
            }


            long lastFeedTime = userBinder.getLastFeedTimestamp();
            if (DateFormatUtil.isToday(lastFeedTime) || DateFormatNewUtil.isYesterday(lastFeedTime)) {
                viewModel.lastActivityView.setText(ApplicationDelegate.getString(R.string.last_activity_x, DateFormatNewUtil.formatDate(lastFeedTime, false, true)));
            } else {
                viewModel.lastActivityView.setText(ApplicationDelegate.getString(R.string.last_activity_on_x, DateFormatNewUtil.formatDate(lastFeedTime, false, true)));
            }

            viewModel.unreadBadge.setUnreadCount(unreadCount);

            // The badge builds a probe channel from the organisation id and the binder's channel
            // sequence so it can be looked up in acdChannels.
            ACDChannel targetChannel = new ACDChannel();
            targetChannel.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
            long sequence = userBinder.getACDChannelSequence();
            // A sequence of 0 falls back to the first channel, once the channels are listed.
            if (sequence == 0 && !acdChannels.isEmpty()){
                sequence = acdChannels.get(0).getSequence();
            }
            // The sequence is zero-padded to twelve digits as the last group, so sequence 42 ends
            // in 000000000042; indexOf then compares the probe with listed channels through
            // ACDChannel's equals.
            targetChannel.setId(String.format("00000000-0000-0000-0000-%012d", sequence));

            // The channel's position in the sorted list cycles through the badge palette. For
            // example, position 7 with 5 colours picks colour 2. A channel not listed takes colour 0.
            int colorIndex = Math.max(0, acdChannels.indexOf(targetChannel)) % (AppDefs.TYPE_BADGE_COLORS.length);
            final String typeBadgeColor = AppDefs.TYPE_BADGE_COLORS[colorIndex];
            viewModel.typeBadge.setTypeColor(Color.parseColor(typeBadgeColor));
            viewModel.typeBadge.setText(targetChannel.getName());

            // Copied into a final local because the click lambda can capture only effectively
            // final variables, and sequence may have been reassigned above.
            final long finalSequence = sequence;
            viewHolder.itemView.setOnClickListener(v -> {
                // The detail screen receives a Parceler-wrapped copy of the binder plus the colour
                // and sequence computed here, so it can show the same badge.
                Bundle args = new Bundle();
                UserBinderVO vo = new UserBinderVO();
                vo.copyFrom(userBinder);
                args.putParcelable("UserBinderVO", Parcels.wrap(vo));
                args.putString("type_badge_color", typeBadgeColor);
                args.putLong("type_channel_sequence", finalSequence);
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8), SRDetailFragment.class.getName(), args, SRDetailFragment.TAG);
            });
        } else if (viewHolder instanceof TipViewHolder) {
            ((TipViewHolder) viewHolder).closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing false under the per-user key makes later searches skip the tip; the
                    // placeholder is then dropped from index 0, the only place search puts it.
                    SPUtils.put(ApplicationDelegate.getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + FIRST_TIME_CREATE_SR_TIP_FLAG, false);
                    displayedBinders.remove(0);
                    notifyDataSetChanged();
                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        // A binder with an empty id can only be the tip placeholder added by search, so it gets
        // type 1; real binders get type 2.
        UserBinder binder = displayedBinders.get(position);
        if (TextUtils.isEmpty(binder.getId())) {
            return 1;
        }

        return 2;
    }

    /**
     * Rebuilds displayedBinders from allBinders, reports a count and redraws everything. The count
     * is the size of allBinders, without the tip, when not filtering and also when filtering with
     * an empty query; in that last case the displayed list stays empty.
     */
    public void search(String queryStr, boolean filtering) {
        this.filtering = filtering;
        this.query = queryStr;
        displayedBinders.clear();
        if (!filtering) {
            displayedBinders.addAll(allBinders);
            // The tip preference defaults to true, so a user who has never closed the tip sees it.
            if ((boolean) SPUtils.get(ApplicationDelegate.getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + FIRST_TIME_CREATE_SR_TIP_FLAG, true)) {
                displayedBinders.add(0, new UserBinder());
            }
            if (changeListener != null) {
                changeListener.onCountChanged(allBinders.size(), srTypeEnabled);
            }

        } else if (!TextUtils.isEmpty(queryStr)) {
            for (UserBinder binder : allBinders) {
                // Case-insensitive substring match on the display title, falling back to the
                // description, so each binder is added at most once; query "VPN" matches a title
                // "vpn access".
                if (BinderUtil.getDisplayTitle(binder).toLowerCase().contains(queryStr.toLowerCase())) {
                    displayedBinders.add(binder);
                } else {
                    if (binder.getInnerBinder().getDescription().toLowerCase().contains(queryStr.toLowerCase())) {
                        displayedBinders.add(binder);
                    }
                }
            }
            if (changeListener != null) {
                changeListener.onCountChanged(displayedBinders.size(), srTypeEnabled);
            }
        } else {
            if (changeListener != null) {
                changeListener.onCountChanged(allBinders.size(), srTypeEnabled);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedBinders.size();
    }

    public void setChangeListener(OnCountChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Replaces the full list, then requests the organisation's channels in the background. Until
     * they arrive, rows are drawn with colour 0. The callback adds and sorts them and redraws. On
     * error the list stays empty and only a log line is written. sort at the end orders the
     * binders and rebuilds the displayed rows.
     */
    public void setSRBinders(List<UserBinder> binders) {
        allBinders.clear();
        allBinders.addAll(binders);

        acdChannels.clear();
        new SRChannelListInteractorImpl().retrieveSRChannels(MyProfileInteractorImpl.getInstance().getOrgId(), new Interactor.Callback<List<ACDChannel>>() {
            @Override
            public void onCompleted(List<ACDChannel> acdChannels1) {
                Log.d(SRListFragment.TAG, "retrieveSRChannels: ");
                if (acdChannels1 != null) {
                    acdChannels.addAll(acdChannels1);
                    Collections.sort(acdChannels, SRCreateContract.typeComparator);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(SRListFragment.TAG, "retrieveSRChannels: errorCode={}, message={}", errCode, errMsg);
            }
        });
        Collections.sort(acdChannels, SRCreateContract.typeComparator);

        sort();
    }

    /**
     * Only stores the flag; the new opacity appears at the next bind, and the next count change
     * carries the new value.
     */
    public void setSRtype(boolean isSRType){
        srTypeEnabled = isSRType;
    }


    /**
     * Holds the row views found once per inflated item, so binding does not search the layout
     * again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout;
        private TextView titleView;
        private TextView createTimeView;
        private TextView lastActivityView;
        private ImageView attachmentIcon;
        private ExUnreadBadgeTextView unreadBadge;
        private MXSRTypeBadgeView typeBadge;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.sr_title);
            createTimeView = itemView.findViewById(R.id.sr_create_time);
            lastActivityView = itemView.findViewById(R.id.sr_last_activity_time);
            attachmentIcon = itemView.findViewById(R.id.sr_attachment);
            unreadBadge = itemView.findViewById(R.id.tv_unread_count);
            itemLayout = itemView.findViewById(R.id.item_layout);
            typeBadge = itemView.findViewById(R.id.tv_sr_type);
        }
    }

    class TipViewHolder extends RecyclerView.ViewHolder{
        private ImageView closeIcon;
        public TipViewHolder(View itemView) {
            super(itemView);
            closeIcon = itemView.findViewById(R.id.ic_sr_list_close);
        }
    }

    /**
     * Reads the per-user sort type, defaulting to 1, and sorts allBinders: 1 is last activity
     * newest first, 3 oldest first, 2 effective start time newest first, and any other value
     * oldest first. It then reruns search with the remembered query, so the displayed rows follow
     * the new order.
     */
    public void sort(){
        int sortType = (int) SPUtils.get(context, MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + "_sr_sort_type", 1);
        if (sortType == 1) {
            //last updated desc
            Collections.sort(allBinders, lastFeedDescComparator);
        } else if (sortType == 3) {
            //last updated asc
            Collections.sort(allBinders, lastFeedAscComparator);
        } else if (sortType == 2) {
            //created desc
            Collections.sort(allBinders, createdDescComparator);
        } else {
            //created asc
            Collections.sort(allBinders, createdAscComparator);
        }
        search(query, filtering);
    }

    /**
     * Receives the number of matching binders, never counting the tip row, together with the
     * current enabled flag, each time search runs.
     */
    interface OnCountChangedListener {
        void onCountChanged(int count, boolean srTypeEnabled);
    }

    /**
     * The context is used only to read the saved sort type in sort.
     */
    public SRAdapter(Context context) {
        this.context = context;
    }
}
