/*
 * Builds the detail list of one service request. Position 0 is a header built from the request
 * binder, the channel name, the badge colour and the attachment count, and position n shows feed
 * n-1. The owner calls setChannelSequence, which fetches the org's channels asynchronously and
 * rebinds the header once a name is found. setAttachmentCount also rebinds the header, while
 * setBinderFeeds, notifyFeedsAdd and notifyFeedsDelete change the feeds without notifying. A long
 * press records the feed for the context menu, and a tap on a feed with a file or page comment
 * goes to the AttachmentClickListener.
 */
package com.belrazo.mepsdk.sr;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.SRChannelListInteractorImpl;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXSRTypeBadgeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The service request detail: a header with the request (type, title, description, attachment
 * count) followed by one row a feed. A long-pressed feed becomes the selected feed for the
 * context menu; a tap on a feed carrying a file goes to the AttachmentClickListener.
 */
public class SRFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SRFeedAdapter";
    /**
     * Only position 0 uses the header type; every other position is a feed.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FEED = 1;

    public interface AttachmentClickListener {
        void onAttachmentClick(BinderFeed binderFeed);
    }

    /**
     * Holds only the feeds; the header is not in this list, which is why feed positions are
     * shifted by one.
     */
    private final List<BinderFeed> feeds = new ArrayList<>();
    private UserBinder srBinder;
    private String typeBadgeColor;
    /**
     * The callback of setChannelSequence compares against this field as it is when the callback
     * runs, so after two quick calls both results are matched against the later sequence.
     */
    private long channelSequence;
    /**
     * Stays null until a channel matches, and the badge is hidden while it is null or empty.
     */
    private String channelName;
    private int attachmentCount;
    /**
     * Set by a long press and read by the owner through getSelectBinderFeed. It is cleared when
     * that feed is deleted.
     */
    private BinderFeed selectedFeed;
    private AttachmentClickListener clickListener;

    public void setSRBinder(UserBinder binder) {
        this.srBinder = binder;
    }

    public void setTypeBadgeColor(String color) {
        this.typeBadgeColor = color;
    }

    /**
     * The type badge shows the name of the channel with this sequence.
     */
    public void setChannelSequence(long sequence) {
        this.channelSequence = sequence;
        // The channel list of the current user's org is fetched on every call, and the header's
        // badge name is filled in from the matching channel.
        new SRChannelListInteractorImpl().retrieveSRChannels(MyProfileInteractorImpl.getInstance().getOrgId(),
                new Interactor.Callback<List<ACDChannel>>() {
                    @Override
                    public void onCompleted(List<ACDChannel> channels) {
                        // A null result leaves channelName unchanged, so the badge keeps its
                        // previous state.
                        if (channels == null) {
                            return;
                        }
                        for (ACDChannel channel : channels) {
                            // The first channel whose sequence matches wins. If none matches,
                            // channelName and the header stay as they were.
                            if (channel.getSequence() == channelSequence) {
                                channelName = channel.getName();
                                // Only the header row (position 0) is rebound to show the name.
                                notifyItemChanged(0);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "retrieveSRChannels: errorCode={}, message={}", errorCode, message);
                    }
                });
    }

    public void setClickListener(AttachmentClickListener listener) {
        this.clickListener = listener;
    }

    public void setAttachmentCount(int count) {
        this.attachmentCount = count;
        // Only the header shows the count, so only position 0 is rebound.
        notifyItemChanged(0);
    }

    /**
     * Does not notify; the owner refreshes the list after replacing the feeds.
     */
    public void setBinderFeeds(List<BinderFeed> binderFeeds) {
        feeds.clear();
        if (binderFeeds != null) {
            feeds.addAll(binderFeeds);
        }
    }

    public void notifyFeedsAdd(List<BinderFeed> binderFeeds) {
        if (binderFeeds != null) {
            for (BinderFeed feed : binderFeeds) {
                // contains relies on BinderFeed equality, so a feed that is already listed is not
                // added twice. New feeds go to the end, and nothing is notified here.
                if (!feeds.contains(feed)) {
                    feeds.add(feed);
                }
            }
        }
    }

    public void notifyFeedsDelete(List<BinderFeed> binderFeeds) {
        if (binderFeeds != null) {
            feeds.removeAll(binderFeeds);
            // Clears the selection when the selected feed is among the deleted ones, so the
            // context menu cannot act on a feed that is no longer listed.
            if (selectedFeed != null && binderFeeds.contains(selectedFeed)) {
                selectedFeed = null;
            }
        }
    }

    public BinderFeed getSelectBinderFeed() {
        return selectedFeed;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so with no feeds the count is 1 and only the header shows.
        return feeds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.sr_feed_header_item, parent, false));
        }
        return new FeedViewHolder(inflater.inflate(R.layout.sr_feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            // Moves from list position to feed index past the header. For example, position 1
            // binds feeds.get(0) and position 3 binds feeds.get(2).
            bindFeed((FeedViewHolder) holder, feeds.get(position - 1));
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // Without a request binder the header views are left unbound.
        if (srBinder == null) {
            return;
        }
        holder.titleView.setText(BinderUtil.getDisplayTitle(srBinder));
        String description = srBinder.getInnerBinder().getDescription();
        holder.descriptionView.setText(description);
        // An empty or null description hides its view instead of leaving a blank line.
        holder.descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        holder.createTimeView.setText(DateFormatUtil.formatDateTime(srBinder.getCreatedTime()));
        // The colour string is parsed only when it is non-empty and otherwise the badge keeps its
        // current colour. Color.parseColor throws IllegalArgumentException on a string it cannot
        // read.
        if (!TextUtils.isEmpty(typeBadgeColor)) {
            holder.typeBadge.setTypeColor(Color.parseColor(typeBadgeColor));
        }
        holder.typeBadge.setText(channelName);
        holder.typeBadge.setVisibility(TextUtils.isEmpty(channelName) ? View.GONE : View.VISIBLE);
        holder.attachmentCountView.setText(String.valueOf(attachmentCount));
        // The attachment area shows only for a positive count, so a count of 0 hides it.
        holder.attachmentLayout.setVisibility(attachmentCount > 0 ? View.VISIBLE : View.GONE);
        holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                UserBinderVO vo = new UserBinderVO();
                // The request binder is copied into a parcelable VO and wrapped with Parcels under
                // "UserBinderVO" for the attachment list screen.
                vo.copyFrom(srBinder);
                args.putParcelable("UserBinderVO", Parcels.wrap(vo));
                // Opens SRAttachmentListFragment through UIDevice.showAdaptiveUI, using the host
                // activity class returned by Navigator.getActivity(8).
                UIDevice.showAdaptiveUI(v.getContext(), Navigator.getActivity(8),
                        SRAttachmentListFragment.class.getName(), args, SRAttachmentListFragment.TAG);
            }
        });
    }

    private void bindFeed(FeedViewHolder holder, final BinderFeed feed) {
        BinderMember actor = feed.getActor();
        if (actor != null) {
            holder.avatarView.setAvatarPicture(UserAvatarUtil.getCachedAvatar(actor), UserNameUtil.getInitials(actor));
        }
        holder.nameView.setText(BinderFeedUtil.getActorFullName(feed));
        holder.timeView.setText(DateFormatUtil.formatDateTime(feed.getCreatedTime()));
        holder.contentView.setText(BinderFeedUtil.getFullFeedContent(feed, false));
        // A feed counts as an attachment when it carries either a file or a page comment.
        final boolean hasFile = feed.getFile() != null || feed.getPageComment() != null;
        // A null listener is set for feeds without a file so that a recycled holder drops the tap
        // handler of the feed it showed before.
        holder.itemView.setOnClickListener(hasFile ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAttachmentClick(feed);
                }
            }
        } : null);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Not consumed, so the list's context menu opens for this feed.
                selectedFeed = feed;
                return false;
            }
        });
    }

    /**
     * Header views looked up once per inflated header.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final TextView createTimeView;
        final MXSRTypeBadgeView typeBadge;
        final View attachmentLayout;
        final TextView attachmentCountView;

        HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.sr_title);
            descriptionView = v.findViewById(R.id.sr_description);
            createTimeView = v.findViewById(R.id.sr_create_time);
            typeBadge = v.findViewById(R.id.tv_sr_type);
            attachmentLayout = v.findViewById(R.id.layout_sr_attachments);
            attachmentCountView = v.findViewById(R.id.tv_sr_attachment_count);
        }
    }

    /**
     * Views of a feed row looked up once per inflated row.
     */
    static class FeedViewHolder extends RecyclerView.ViewHolder {
        final MXAvatarImageView avatarView;
        final TextView nameView;
        final TextView timeView;
        final TextView contentView;

        FeedViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.iv_avatar);
            nameView = v.findViewById(R.id.tv_name);
            timeView = v.findViewById(R.id.tv_time);
            contentView = v.findViewById(R.id.tv_content);
        }
    }
}
