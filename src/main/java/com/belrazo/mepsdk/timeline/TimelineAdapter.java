/*
 * Shows the timeline as one RecyclerView list in which the meet rows fill the first positions and
 * the chat rows follow, so every position maps into the meets list or, after subtracting the meet
 * count, into the chats list. updateData swaps both lists without notifying, so the caller must
 * notify afterwards. Chat rows show title, time, unread count and cover, while meet rows pick
 * their text and buttons from the meet's display type and live state. Taps go to the
 * ChatClickListener, and the selected position highlights one row.
 */
package com.belrazo.mepsdk.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline list: the meets to show first (the meet group), then the chats newest first. Each
 * meet row offers the actions of its display type (see MeetWrapper.TYPE_*).
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_MEET = 1;
    private static final int VIEW_TYPE_CHAT = 2;

    private final Context context;
    private final boolean isInternalUser;
    private final ChatClickListener listener;
    private final List<ChatWrapper> chats = new ArrayList<>();
    private final List<MeetWrapper> meets = new ArrayList<>();
    /**
     * Adapter position of the highlighted row, or -1 when none is selected.
     */
    private int selectedPosition = -1;

    public TimelineAdapter(Context context, boolean isInternalUser, ChatClickListener listener) {
        this.context = context;
        this.isInternalUser = isInternalUser;
        this.listener = listener;
    }

    /**
     * Replaces the rows; the caller notifies. A chat just created or updated at the top asks the
     * list to scroll up to it.
     */
    public void updateData(List<ChatWrapper> chatList, List<MeetWrapper> meetList) {
        chats.clear();
        if (chatList != null) {
            chats.addAll(chatList);
        }
        meets.clear();
        if (meetList != null) {
            meets.addAll(meetList);
        }
        // Only the first chat is checked: with the chats newest first, a just-created or updated
        // chat lands there, and the scroll is requested only when a listener exists.
        if (!chats.isEmpty() && chats.get(0).isInserted() && listener != null) {
            listener.onScrollToTop();
        }
    }

    public boolean isMeetGroupPosition(int position) {
        return position >= 0 && position < meets.size();
    }

    /**
     * The chat at an adapter position, or null for a meet row.
     */
    public ChatWrapper getChatWrapper(int position) {
        // Chats start after the meets: with 2 meets and 3 chats, position 3 gives chat index 1,
        // while position 1 gives -1 and position 5 gives 3, both outside the chats and so null.
        int index = position - meets.size();
        if (index < 0 || index >= chats.size()) {
            return null;
        }
        return chats.get(index);
    }

    /**
     * Highlights the row whose context menu is open.
     */
    public void setSelectedPosition(int position) {
        // Only records the position; the row shows the highlight when it is next bound.
        selectedPosition = position;
    }

    public void cancelSelected() {
        // The old position is redrawn so its highlight clears; with nothing selected (-1) no row
        // is touched.
        int old = selectedPosition;
        selectedPosition = -1;
        if (old >= 0) {
            notifyItemChanged(old);
        }
    }

    @Override
    public int getItemCount() {
        return meets.size() + chats.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isMeetGroupPosition(position) ? VIEW_TYPE_MEET : VIEW_TYPE_CHAT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_MEET) {
            return new MeetViewHolder(inflater.inflate(R.layout.mep_item_timeline_meet, parent, false));
        }
        return new ChatViewHolder(inflater.inflate(R.layout.mep_item_timeline_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Set on every bind, so a recycled view never keeps the highlight of the row it showed
        // before.
        holder.itemView.setSelected(position == selectedPosition);
        if (holder instanceof MeetViewHolder) {
            ((MeetViewHolder) holder).bind(meets.get(position));
        } else {
            ((ChatViewHolder) holder).bind(getChatWrapper(position));
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        private final MXCoverView coverView;
        private final TextView titleView;
        private final TextView infoView;
        private final ExUnreadBadgeTextView unreadBadge;
        private final View externalIndicator;

        ChatViewHolder(View v) {
            super(v);
            coverView = (MXCoverView) v.findViewById(R.id.conversation_settings_cover);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            infoView = (TextView) v.findViewById(R.id.tv_info);
            unreadBadge = (ExUnreadBadgeTextView) v.findViewById(R.id.tv_unread_count);
            externalIndicator = v.findViewById(R.id.external_indicator);
        }

        void bind(final ChatWrapper item) {
            UserBinder binder = item.userBinder();
            titleView.setText(item.getTitle());
            // A sort time of zero or less, left when the binder has no usable time, shows as an
            // empty string instead of a formatted date.
            infoView.setText(item.getSortTimestamp() > 0
                    ? DateFormatUtil.formatDateTime(item.getSortTimestamp()) : "");
            unreadBadge.setUnreadCount(item.getUnreadCount());
            // Internal users see which chats include people outside the org.
            externalIndicator.setVisibility(isInternalUser && binder.isExternal() ? View.VISIBLE : View.GONE);
            // Binders with a cover load it; the others get MXCoverViewHelper's flat cover instead.
            if (binder.hasCover()) {
                MXCoverViewHelper.loadCover(coverView, binder);
            } else {
                MXCoverViewHelper.loadFlatCover(coverView, binder, false);
            }
            // Listeners are replaced on every bind because holders are recycled; the click
            // captures this bind's item, so a tap reports the chat currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChatClick(item);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning showContextMenu's result marks the long press handled only when a
                    // context menu actually opened.
                    return v.showContextMenu();
                }
            });
        }
    }

    class MeetViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView infoView;
        private final Button primaryButton;
        private final Button secondaryButton;
        private final View dismissView;

        MeetViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            infoView = (TextView) v.findViewById(R.id.tv_info);
            primaryButton = (Button) v.findViewById(R.id.btn_meet_primary);
            secondaryButton = (Button) v.findViewById(R.id.btn_meet_secondary);
            dismissView = v.findViewById(R.id.iv_meet_dismiss);
        }

        void bind(final MeetWrapper meet) {
            titleView.setText(meet.getTitle());
            // The secondary button and dismiss view are hidden first because a recycled holder may
            // come from another meet type; only the branches that need them show them again.
            secondaryButton.setVisibility(View.GONE);
            dismissView.setVisibility(View.GONE);
            switch (meet.getType()) {
                case MeetWrapper.TYPE_INVITE:
                    // An invitation: accept or decline.
                    infoView.setText(ApplicationDelegate.getString(R.string.Hosted_by, meet.getHostName()));
                    primaryButton.setText(R.string.Accept);
                    primaryButton.setOnClickListener(v -> listener.onMeetAcceptClicked(meet));
                    secondaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setText(R.string.Decline);
                    secondaryButton.setOnClickListener(v -> listener.onMeetDeclineClicked(meet));
                    break;
                case MeetWrapper.TYPE_REMIND:
                    // Starting soon: ask to be reminded at the start (a dismissal covers only a meet due or ongoing).
                    infoView.setText(DateFormatUtil.formatDateTime(meet.getScheduledStartTime()));
                    primaryButton.setText(R.string.Remind_me_at_start_time);
                    // 0L is the period handed to the listener; this row offers no other choice.
                    primaryButton.setOnClickListener(v -> listener.onMeetRemindClicked(meet, 0L));
                    break;
                default:
                    // Ongoing: rejoin a meet running here, start one's own meet, join any other.
                    infoView.setText(meet.isStarted() ? ApplicationDelegate.getString(R.string.In_Progress)
                            : DateFormatUtil.formatDateTime(meet.getScheduledStartTime()));
                    // A meet already running here takes precedence, so even its owner sees Rejoin
                    // rather than Start; Start appears only for the owner of a meet not yet
                    // started.
                    if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                        primaryButton.setText(R.string.Rejoin);
                        primaryButton.setOnClickListener(v -> listener.onMeetRejoinClicked(meet));
                    } else if (meet.isOwner() && !meet.isStarted()) {
                        primaryButton.setText(R.string.Start);
                        primaryButton.setOnClickListener(v -> listener.onMeetStartClicked(meet));
                    } else {
                        primaryButton.setText(R.string.Join);
                        primaryButton.setOnClickListener(v -> listener.onMeetJoinClicked(meet));
                    }
                    // Only ongoing meets can be dismissed; invite and remind rows keep the view
                    // hidden.
                    dismissView.setVisibility(View.VISIBLE);
                    break;
            }
            // The dismiss handler is set for every type so a recycled view never keeps the
            // previous meet, though only ongoing rows make the view visible.
            dismissView.setOnClickListener(v -> listener.onMeetDismissClicked(meet));
        }
    }

    /**
     * Receives every tap from the timeline rows plus the request to scroll to a newly inserted
     * chat.
     */
    public interface ChatClickListener {
        void onChatClick(ChatWrapper item);

        void onMeetAcceptClicked(MeetWrapper meetWrapper);

        void onMeetDeclineClicked(MeetWrapper meetWrapper);

        void onMeetStartClicked(MeetWrapper meetWrapper);

        void onMeetJoinClicked(MeetWrapper meetWrapper);

        void onMeetRejoinClicked(MeetWrapper meetWrapper);

        /**
         * period is the value the row passes; the remind row always sends 0L.
         */
        void onMeetRemindClicked(MeetWrapper meetWrapper, long period);

        void onMeetDismissClicked(MeetWrapper meetWrapper);

        void onScrollToTop();
    }
}
