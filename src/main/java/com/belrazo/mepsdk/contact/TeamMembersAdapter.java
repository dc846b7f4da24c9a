/*
 * Binds team members to list rows, optionally followed by one "view all" row. setDataList keeps
 * the caller's list itself, and getDataList returns that same list, which the fragment slices for
 * presence queries. Each position's row type is chosen by identity against a shared sentinel
 * member. Row clicks are reported through OnActionListener.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersAdapter extends RecyclerView.Adapter<TeamMembersAdapter.ViewHolder> {

    /**
     * Two view type ids. onCreateViewHolder maps each to its layout, and any other value falls
     * back to the common layout.
     */
    private static final int TEAMS_VIEW_ALL_VIEW_TYPE = 1000;
    private static final int TEAMS_COMMON_VIEW_TYPE = 1001;

    private Context context;
    private List<BizGroupMember> dataList = new ArrayList<>();
    private OnActionListener listener;
    /**
     * A single sentinel shared by every adapter instance. It is matched with ==, so a real member
     * never counts as the view-all row, even if its fields are equal.
     */
    private static final BizGroupMember viewAllItem = new BizGroupMember();

    public TeamMembersAdapter(Context context, OnActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<BizGroupMember> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position) == viewAllItem) {
            return TEAMS_VIEW_ALL_VIEW_TYPE;
        } else {
            return TEAMS_COMMON_VIEW_TYPE;
        }
    }

    /**
     * Stores the given list, not a copy. With viewAllBtn true, the sentinel is appended to the
     * caller's own list: 5 members become 6 items, and position 5 is the view-all row. The caller
     * has to notify the adapter afterwards.
     */
    public void setDataList(List<BizGroupMember> dataList, boolean viewAllBtn) {
        this.dataList = dataList;
        if (viewAllBtn) {
            dataList.add(viewAllItem);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view-all row only gets a click handler. Its holder's other fields are never touched.
        if (getItemViewType(position) == TEAMS_VIEW_ALL_VIEW_TYPE) {
            if (holder.rootView != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAllClick();
                        }
                    }
                });
            }
        } else {
            BizGroupMember item = dataList.get(position);
            holder.titleView.setText(UserNameUtil.getDisplayName(item));
            if (item.isMyself()) {
                // The current user's subtitle reads "You" instead of the computed subtitle.
                holder.subtitleView.setText(ApplicationDelegate.getString(R.string.You));
            } else {
                holder.subtitleView.setText(MEPUIUtil.getSubtitle(item));
            }
            holder.subtitleView.setVisibility(View.VISIBLE);

            holder.externalIndicator.setVisibility(MEPUIUtil.canShowExternalBadge(item) ? View.VISIBLE : View.GONE);
            holder.managerView.setVisibility(item.isTeamAdmin() ? View.VISIBLE : View.GONE);

            // The presence indicator is requested only when presence is enabled, the
            // out-of-office-only mode is off and the member is not a bot.
            boolean needPresence = FeatureConfig.isUserPresenceEnabled() && !FeatureConfig.isShowOOOOnly() && !item.isBot();
            MXCoverViewHelper.loadAvatar(holder.avatarView, item, needPresence);
            // The click listener is reset on every bind because holders are recycled, so each
            // click reports the member currently bound.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(item);
                }
            });

            // This runs after the subtitle is set above, so a deactivated user's label overrides
            // "You" or the normal subtitle.
            if (item.isDisabled()) {
                holder.subtitleView.setText(ApplicationDelegate.getString(R.string.User_Deactivated));
                holder.rootView.setAlpha(.5f);
            } else {
                // Resetting alpha keeps a recycled holder from staying dimmed after it showed a
                // disabled user.
                holder.rootView.setAlpha(1f);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TEAMS_VIEW_ALL_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.mep_team_member_list_item_view_all, parent, false);
                break;
            case TEAMS_COMMON_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.mep_team_member_list_item, parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.mep_team_member_list_item, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootView;
        ImageView externalIndicator;
        TextView titleView;
        TextView subtitleView;
        MXCoverView avatarView;
        TextView managerView;

        /**
         * findViewById returns null for ids missing from the inflated layout. For the view-all
         * layout, only rootView is read, and only after a null check.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            managerView = itemView.findViewById(R.id.tv_manager);
        }
    }

    public interface OnActionListener {
        void onItemClick(BizGroupMember item);
        void onViewAllClick();
    }
}
