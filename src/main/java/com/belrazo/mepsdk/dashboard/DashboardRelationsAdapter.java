/*
 * Backs a RecyclerView of team entries, each a relation and/or a user binder, in a normal or card
 * layout. Binding picks which user to show, dims deactivated binders, and hides their unread badge
 * and chat icon. It decides whether the presence indicator and call button appear and whether the
 * call button is enabled. Row taps open the binder's chat or ask the listener to start a
 * conversation. Call taps go to the listener with both objects.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

public class DashboardRelationsAdapter extends RecyclerView.Adapter<DashboardRelationsAdapter.RelationViewHolder> {
    private List<YourTeamData> teamData = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;
    /**
     * Defaults to Normal, which the two-argument constructor keeps.
     */
    private StyleType styleType = StyleType.Normal;

    public DashboardRelationsAdapter(Context context, OnItemClickListener listener, StyleType styleType) {
        this.context = context;
        this.listener = listener;
        this.styleType = styleType;
    }

    public DashboardRelationsAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<YourTeamData> getDataList() {
        return teamData;
    }

    @Override
    public int getItemCount() {
        return teamData != null ? teamData.size() : 0;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument don't
     * affect it, then refreshes all rows.
     */
    public void setData(List<YourTeamData> list) {
        teamData.clear();
        teamData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RelationViewHolder holder, int position) {
        UserRelation r = teamData.get(position).getRelation();
        UserBinder userBinder = teamData.get(position).getUserBinder();
        UserObject user = null;
        // Falls back to the binder owner when the relation is absent, has no user id, or has
        // status 0, and a binder exists. Otherwise the relation is the user, so both being null
        // leaves user null.
        if ((r == null || StringUtils.isEmpty(r.getUserId()) || r.getStatus() == 0) && userBinder != null) {
            user = userBinder.getOwner();
        } else {
            user = r;
        }

        if (userBinder != null) {
            holder.title.setText(BinderUtil.getDisplayTitle(userBinder));
        } else {
            holder.title.setText(UserNameUtil.getActorFullName(user));
        }

        boolean online = false;
        // A deactivated binder is shown at half opacity without badge or chat icon. It leaves
        // online false, which suppresses the presence indicator below.
        if (userBinder != null && BinderUtil.isDeactivated(userBinder)) {
            holder.info.setText(ApplicationDelegate.getString(R.string.Deactivated));
            holder.itemView.setAlpha(0.5f);
            holder.unreadBadge.setVisibility(View.GONE);
            holder.chatIcon.setVisibility(View.GONE);
        } else {
            holder.info.setText(MEPUIUtil.getSubtitle(user));
            online = true;
            holder.itemView.setAlpha(1.0f);
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.chatIcon.setVisibility(View.VISIBLE);
            // Entries without a binder have no feed, so their badge shows zero.
            holder.unreadBadge.setUnreadCount(userBinder != null ? userBinder.getUnreadFeedCount() : 0);
        }

        // Presence appears only when the feature is enabled, the entry is active, and
        // isShowOOOOnly is off. The binder path passes null for no presence, and the avatar path
        // passes a flag.
        boolean showUserPresence = FeatureConfig.isUserPresenceEnabled()
                && online;
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();
        if (userBinder != null) {
            MXCoverViewHelper.loadCover(holder.cover, userBinder, showUserPresence && !showOOOOnly ? user : null);
        } else {
            MXCoverViewHelper.loadAvatar(holder.cover, user, !showUserPresence || showOOOOnly ? false : true);
        }

        // A binder opens its chat directly; without one, a relation is handed to the listener to
        // start a conversation card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBinder != null) {
                    OpenChat openChat = new OpenChat(context, null);
                    openChat.execute(userBinder);
                } else if (r != null && listener != null) {
                    listener.openStartConversationCard(r);
                }
            }
        });

        // check if display the call button
        boolean showCall = MEPCoreManager.getInstance().getGroupManager().getGroupObject().showCallInClientPortal()
                && MEPCoreManager.getInstance().getACLManager().canStartMeet();
        // Disabled by a missing or disabled relation or an inactivated binder, but an active
        // conversation binder re-enables it. Example: a conversation binder with no relation still
        // gets an enabled button.
        boolean canClickOnCall = true;
        if (r == null || r.isDisabled()) {
            canClickOnCall = false;
        }
        if (userBinder != null && userBinder.isInactivated()) {
            canClickOnCall = false;
        }
        if (userBinder != null && userBinder.isConversation() && !BinderUtil.isDeactivated(userBinder)) {
            canClickOnCall = true;
        }

        holder.callLayout.setVisibility(showCall ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams layoutParams = holder.infoLayout.getLayoutParams();
        // In card style the info area's end margin is reset on every bind, 40dp when the call
        // button shows and 0 otherwise, because holders are recycled between rows with and without
        // it.
        if (styleType == StyleType.Card && layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).setMarginEnd(UIDevice.dip2px(context, showCall ? 40.0f : 0.0f));
            holder.infoLayout.setLayoutParams(layoutParams);
        }
        if (showCall) {
            // The enabled state is only updated while the button is visible; a hidden button keeps
            // whatever state it had.
            holder.callButton.setEnabled(canClickOnCall);
        }
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.startOrJoinMeeting(userBinder, r);
                }
            }
        });
    }

    @Override
    public RelationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only Normal uses the plain row layout; Card uses its own layout.
        if (styleType == StyleType.Normal) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_team_members, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_team_members_card_style, parent, false);
        }
        return new RelationViewHolder(view);
    }

    public interface OnItemClickListener {
        public void openStartConversationCard(UserRelation r);

        public void startOrJoinMeeting(UserBinder userBinder, UserRelation relation);
    }

    class RelationViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView cover;
        private ImageView chatIcon;
        private TextView title;
        private TextView info;
        private final ImageButton callButton;
        private final View callLayout;
        private ExUnreadBadgeTextView unreadBadge;
        private final View infoLayout;

        /**
         * Both layouts must provide all these ids, since each one is looked up for every holder.
         */
        public RelationViewHolder(View itemView) {
            super(itemView);
            this.cover = (MXCoverView) itemView.findViewById(R.id.iv_chat_cover);
            this.chatIcon = (ImageView) itemView.findViewById(R.id.iv_chat);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.info = (TextView) itemView.findViewById(R.id.tv_info);
            this.unreadBadge = (ExUnreadBadgeTextView) itemView.findViewById(R.id.tv_unread_count);
            this.callButton = (ImageButton) itemView.findViewById(R.id.btn_item_team_member_call);
            this.callLayout = itemView.findViewById(R.id.layout_item_team_member_call);
            this.infoLayout = itemView.findViewById(R.id.layout_item_team_member_info);
        }
    }

    public enum StyleType {
        Normal, Card
    }
}
