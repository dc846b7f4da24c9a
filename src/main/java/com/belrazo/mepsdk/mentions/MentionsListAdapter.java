package com.belrazo.mepsdk.mentions;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.HighlightType;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows mention entries, followed by at most one trailing placeholder (empty binderId) while
 * hasMore is true. Row type is decided by binderId, not by position.
 */
public class MentionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CONFERENCE = 0x00;
    private static final int TYPE_LOAD_MORE = 0x01;

    private final List<BinderFeedWrapper> items = new ArrayList<>(0);
    private final OnActionListener listener;

    private boolean hasMore;
    private final long lastReadTimestamp;

    public MentionsListAdapter(OnActionListener listener) {
        this.listener = listener;
        MxTag tag = MyProfileInteractorImpl.getInstance().getTag("Mention_List_Last_Timestamp");
        // The tag value must parse as a long, or Long.valueOf throws NumberFormatException. With
        // no tag, 0 makes every entry unread. The value is read once, so later tag changes need a
        // new adapter.
        lastReadTimestamp = tag != null ? Long.valueOf(tag.getValue()) : 0L;
    }

    public void addData(List<BinderFeedWrapper> items, boolean hasMore) {
        this.hasMore = hasMore;

        // Drops the trailing placeholder before the next page is appended, so only one placeholder
        // exists, also when the list holds nothing but the placeholder.
        if (this.items.size() > 0) {
            BinderFeedWrapper last = this.items.get(this.items.size() - 1);
            if (TextUtils.isEmpty(last.getBinderId())) {
                this.items.remove(last);
            }
        }

        // With null items, hasMore is still updated and the list is redrawn, but nothing is
        // appended.
        if (items != null) {
            this.items.addAll(items);
            if (hasMore)
                this.items.add(new BinderFeedWrapper());
        }

        // A full refresh, because an item may have been removed as well as appended.
        notifyDataSetChanged();
    }

    public List<BinderFeedWrapper> getData() {
        return items;
    }

    public BinderFeedWrapper getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty binderId marks the load-more row. See BinderFeedWrapper.
        if (TextUtils.isEmpty(items.get(position).getBinderId())) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_CONFERENCE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MentionsListViewHolder) {
            final BinderFeedWrapper wrapper = this.items.get(position);
            if (wrapper == null) return;

            // The binder may not be found locally. The title then falls back to the wrapper's own
            // display title.
            UserBinder binder = MEPCoreManager.getInstance().getConversationManager().find(wrapper.getBinderId());
            long timestamp = wrapper.getUpdatedTime();
            // Strictly newer counts as unread. With lastReadTimestamp 1000, updatedTime 1000 is
            // read and 1001 is unread.
            boolean unread = timestamp > lastReadTimestamp;
            MentionsListViewHolder mentionsListViewHolder = (MentionsListViewHolder) holder;
            mentionsListViewHolder.unreadIndicator.setVisibility(unread ? View.VISIBLE : View.GONE);
            BinderMember binderMember = wrapper.getActor();
            if (binderMember != null) {
                // Without an actor, the avatar keeps whatever the recycled holder last showed.
                MXCoverViewHelper.loadAvatar(mentionsListViewHolder.avatar, binderMember, false);
            }
            String binderTitle = BinderUtil.getDisplayTitle(binder);
            if (TextUtils.isEmpty(binderTitle)) {
                // Can't find the binder with its id, use the display title directly.
                binderTitle = wrapper.getDisplayTitle();
            }
            mentionsListViewHolder.conversationName.setText(ApplicationDelegate.getString(R.string.in_x, binderTitle));
            String actor = UserNameUtil.getMemberFullName(binderMember);
            mentionsListViewHolder.userName.setText(actor);
            mentionsListViewHolder.message.setMaxLines(4);
            mentionsListViewHolder.message.setEllipsize(TextUtils.TruncateAt.END);
            mentionsListViewHolder.message.setNeedHighLightMentionMe(true);
            mentionsListViewHolder.message.setHighlightType(HighlightType.BOLD);
            mentionsListViewHolder.message.setTextColor(Color.BLACK);
            mentionsListViewHolder.message.setLineHeight(24);
            mentionsListViewHolder.message.setFirstBaselineToTopHeight(11);
            mentionsListViewHolder.message.setLastBaselineToBottomHeight(7);
            mentionsListViewHolder.message.setTextAppearance(R.style.Subtitle1_Regular);
            mentionsListViewHolder.message.setLinkClickable(true);
            mentionsListViewHolder.message.setImgClickable(true);
            // Root clicks are disabled here so a tap on the message reaches the row click listener
            // set below. Only image taps are handled by the message view itself.
            mentionsListViewHolder.message.setRootViewClickEnabled(false);
            mentionsListViewHolder.message.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

                @Override
                public void onRootViewClick(View rootView) {

                }

                @Override
                public boolean onRootViewLongClick(View rootView) {
                    return false;
                }

                @Override
                public void onAttClick(Attachment attachment) {

                }

                @Override
                public void onImgClick(ImageView imgView) {
                    UIDevice.tapOnBBCodeImage(imgView.getContext(), imgView);
                }

                @Override
                public void onQuoteButtonClick(View v, boolean hasAttachment) {

                }

                @Override
                public void onMxButtonClick(View v) {

                }
            });
            BinderComment comment = wrapper.getBinderComment();
            if (comment != null) {
                String text = BinderCommentUtil.getComment(comment);
                mentionsListViewHolder.message.setText(text);
            }

            String timeStr = DateFormatUtil.formatDateTime(timestamp, false);
            mentionsListViewHolder.date.setText(timeStr);

            holder.itemView.setLongClickable(true);
            // Set on every bind so the recycled holder reports the wrapper now at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MentionsListAdapter.this.listener != null)
                        MentionsListAdapter.this.listener.onItemClick(wrapper);
                }
            });
        } else {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_timeline_filter_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mentions_list, parent, false);
        return new MentionsListViewHolder(view);
    }

    /**
     * Neither removal method notifies the RecyclerView. The caller must call a notify method.
     */
    public void removeAllData() {
        this.items.clear();
    }

    public void removeData(BinderFeedWrapper client) {
        this.items.remove(client);
    }

    /**
     * Unlike addData, items must be non-null here, and no notify happens. A placeholder is
     * appended when hasMore is true.
     */
    public void setData(List<BinderFeedWrapper> items, boolean hasMore) {
        this.items.clear();
        this.items.addAll(items);
        this.hasMore = hasMore;
        if(hasMore)
            this.items.add(new BinderFeedWrapper());
    }

    /**
     * Field views are looked up once per holder and reused across binds.
     */
    public static class MentionsListViewHolder extends RecyclerView.ViewHolder {
        View unreadIndicator;
        TextView userName;
        TextView date;
        MXCoverView avatar;
        FlexibleRichTextView message;
        TextView conversationName;

        public MentionsListViewHolder(View itemView) {
            super(itemView);
            unreadIndicator = itemView.findViewById(R.id.unread_indicator_mentions_list);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name_mentions_list);
            date = (TextView) itemView.findViewById(R.id.tv_date_mentions_list);
            avatar = (MXCoverView) itemView.findViewById(R.id.avatar_mentions_list);
            message = (FlexibleRichTextView) itemView.findViewById(R.id.tv_message_mentions_list);
            conversationName = (TextView) itemView.findViewById(R.id.tv_conversation_name_mentions_list);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.load_more_progress);
        }
    }

    public interface OnActionListener {
        void onItemClick(BinderFeedWrapper wrapper);
    }
}
