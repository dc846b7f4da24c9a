/*
 * A self-inflating FrameLayout shows live chat channels in a RecyclerView, backed by a reusable
 * ChannelAdapter that keeps its own channel list. All three constructors funnel into initViews,
 * and the public set and notify methods forward whole or partial lists to the adapter. The adapter
 * treats a channel's sequence as its identity: add replaces entries with the same sequence, update
 * overwrites them in place and remove drops them. Every change redraws the whole list.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The dashboard's live chat section: one row a channel; a tap opens the live chat of that
 * channel.
 */
public class ACDLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private ChannelAdapter adapter;

    public ACDLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ACDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ACDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout to the FrameLayout itself, so
        // contentView is this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dashboard_acd_layout, this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_acd);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        // No click listener is ever set on this adapter, so a tap in this section opens the live
        // chat directly.
        adapter = new ChannelAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setACDData(List<ACDChannel> channels) {
        adapter.setChannels(channels);
    }

    public void notifyItemAdded(List<ACDChannel> channels) {
        adapter.add(channels);
    }

    public void notifyItemUpdated(List<ACDChannel> channels) {
        adapter.update(channels);
    }

    public void notifyItemDeleted(List<ACDChannel> channels) {
        adapter.remove(channels);
    }

    /**
     * Rows of live chat channels, also used by the full channel list. Channels are matched by
     * their sequence.
     */
    public static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        /**
         * The adapter owns this list: setChannels and add copy elements in, and the caller's list
         * objects are never kept.
         */
        private final List<ACDChannel> channels = new ArrayList<>();
        private OnChannelClickListener listener;

        public void setOnChannelClickListener(OnChannelClickListener listener) {
            this.listener = listener;
        }

        /**
         * A null list empties the rows.
         */
        public void setChannels(List<ACDChannel> list) {
            channels.clear();
            if (list != null) {
                channels.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void add(List<ACDChannel> list) {
            if (list != null) {
                // Removing matching sequences first makes add an upsert. Adding sequence 5 while 5
                // is shown leaves one entry, now at the end. Duplicates within the incoming list
                // are all kept.
                remove(list);
                channels.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Incoming channels whose sequence is not shown are ignored rather than added. Each shown
         * entry with a matching sequence is replaced, by a scan of every pair.
         */
        public void update(List<ACDChannel> list) {
            if (list != null) {
                for (ACDChannel channel : list) {
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getSequence() == channel.getSequence()) {
                            channels.set(i, channel);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The iterator's own remove lets entries be dropped mid-walk without a
         * ConcurrentModificationException. Every shown entry sharing a sequence with an incoming
         * channel is removed.
         */
        public void remove(List<ACDChannel> list) {
            if (list != null) {
                for (ACDChannel channel : list) {
                    Iterator<ACDChannel> it = channels.iterator();
                    while (it.hasNext()) {
                        if (it.next().getSequence() == channel.getSequence()) {
                            it.remove();
                        }
                    }
                }
            }
            // The redraw happens even for a null or non-matching list, so all rows rebind every
            // time.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_acd_channel, parent, false);
            return new ChannelViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            // The click handler captures this channel object rather than the position, so a later
            // list change does not redirect an old row's tap.
            final ACDChannel channel = channels.get(position);
            holder.title.setText(channel.getName());
            holder.info.setText(channel.getDescription());
            // The description line collapses when the description is null or empty.
            holder.info.setVisibility(TextUtils.isEmpty(channel.getDescription()) ? View.GONE : View.VISIBLE);
            UserBinder binder = channel.getACDBinder();
            // A channel without an ACD binder shows an unread count of 0.
            holder.unreadBadge.setUnreadCount(binder != null ? binder.getUnreadFeedCount() : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still takes
                    // effect. Without one, the channel's live chat is opened directly.
                    if (listener != null) {
                        listener.onChannelClick(channel);
                    } else {
                        MEPClientInternal.openLiveChat(channel, null);
                    }
                }
            });
        }

        static class ChannelViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView info;
            final ExUnreadBadgeTextView unreadBadge;

            ChannelViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.tv_title);
                info = (TextView) v.findViewById(R.id.tv_info);
                unreadBadge = (ExUnreadBadgeTextView) v.findViewById(R.id.tv_unread_count);
            }
        }

        public interface OnChannelClickListener {
            void onChannelClick(ACDChannel channel);
        }
    }
}
