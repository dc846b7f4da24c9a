/*
 * Backs a RecyclerView that lists a flow's activity feeds, with an optional header row in front of
 * them. Each BinderFeed is wrapped in a DecoratedFeed, and its feed type chooses the row layout;
 * every data row is a FlowItemsViewHolder. An adapter position is the list index plus headerCount,
 * which setHeaderViewHolder sets to 1 or 0. The header should therefore be set before rows are
 * added or positions are looked up. Audio and attachment clicks from rows go to the listener
 * together with the object given to setFlow.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlowDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements FlowItemsViewHolder.OnFlowItemListener {
    /**
     * These are row view types. getItemViewType returns the header type 101 only for position 0
     * when a header is set.
     */
    protected static final int ITEM_VIEW_TYPE_ATTACHMENT = 104;
    protected static final int ITEM_VIEW_TYPE_AUDIO_MESSAGE = 103;
    protected static final int ITEM_VIEW_TYPE_CLIP = 106;
    protected static final int ITEM_VIEW_TYPE_HEADER_VIEW = 101;
    protected static final int ITEM_VIEW_TYPE_OPERATION = 105;
    protected static final int ITEM_VIEW_TYPE_TEXT_MESSAGE = 102;
    protected static final int ITEM_VIEW_TYPE_TRANSACTION = 107;
    protected static final String TAG = "FlowDetailsAdapter";
    /**
     * Fixed at construction and passed to every row holder that is created.
     */
    private final boolean compact;
    /**
     * Applied to a row when it is bound, and only when it is non-null.
     */
    private TextUtils.TruncateAt ellipsize;
    /**
     * Any object can be set here; it goes back unchanged with each click notification.
     */
    private Object flow;
    private List<DecoratedFeed> feeds;
    private BaseViewHolder headerViewHolder;
    /**
     * Set to 1 when a header holder is present and 0 otherwise. Every conversion between a list
     * index and an adapter position adds or subtracts this value.
     */
    private int headerCount = 0;
    private boolean hasHeader = false;

    /**
     * When this is false, new rows get a header offset of 0 instead of headerCount.
     */
    private boolean showBackground = true;
    /**
     * Applied to a row when it is bound, and only when it is not zero.
     */
    private int maxLines;
    private FlowDetailsAdapterNotification notificationListener;

    /**
     * The kind of click reported to the listener; this adapter itself sends only AUDIO and
     * ATTACHMENT.
     */
    public enum FlowDetailsAdapterNotificationType {
        AUDIO,
        MXBUTTON,
        ATTACHMENT,
        DECLINE_SIGN,
        SIGN
    }

    public interface FlowDetailsAdapterNotification {
        void onItemClick(FlowDetailsAdapterNotificationType notificationType, DecoratedFeed item,
                         View view, Object flow);
    }

    public FlowDetailsAdapter(FlowDetailsAdapterNotification flowDetailsAdapterNotification) {
        this(flowDetailsAdapterNotification, false);
    }

    public FlowDetailsAdapter(FlowDetailsAdapterNotification flowDetailsAdapterNotification,
                              boolean compact) {
        // Stable ids are off, so RecyclerView tracks rows by position, and the notifyItem calls
        // below drive the updates.
        super.setHasStableIds(false);
        this.notificationListener = flowDetailsAdapterNotification;
        this.compact = compact;
    }

    private static boolean isMediaComment(BinderComment comment) {
        return comment != null && comment.hasMedia();
    }

    /**
     * Maps a feed type to a row type. Types 102, 260 and 605 choose the audio row when their
     * comment has media and the text row otherwise. Type 606 gives an attachment row unless the
     * attachment was deleted, the listed groups give operation or transaction rows, and any
     * unlisted type falls back to the text row. For example, type 102 with a media comment gives
     * 103, and type 606 with a deleted attachment gives 105.
     */
    public static int getDataViewType(BinderFeed feed) {
        int type = feed.getType();
        Log.i(TAG, "getDataViewType: feedType = " + type);
        switch (type) {
            case 1222:
            case 1225:
            case 1227:
            case 1229:
            case 1230:
                return ITEM_VIEW_TYPE_TRANSACTION;
            case 102:
                if (isMediaComment(feed.getBinderComment())) {
                    return ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                }
                return ITEM_VIEW_TYPE_TEXT_MESSAGE;
            case 260:
                if (isMediaComment(feed.getPageComment())) {
                    return ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                }
                return ITEM_VIEW_TYPE_TEXT_MESSAGE;
            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
                return ITEM_VIEW_TYPE_OPERATION;
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
            case 611:
                return ITEM_VIEW_TYPE_OPERATION;
            case 605:
                if (isMediaComment(feed.getTodoComment())) {
                    return ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                }
                return ITEM_VIEW_TYPE_TEXT_MESSAGE;
            case 606:
                if (!feed.isTodoAttachmentDeleted()) {
                    return ITEM_VIEW_TYPE_ATTACHMENT;
                }
                return ITEM_VIEW_TYPE_OPERATION;
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                return ITEM_VIEW_TYPE_OPERATION;
            case 1200:
            case 1201:
            case 1202:
                return ITEM_VIEW_TYPE_OPERATION;
            default:
                return ITEM_VIEW_TYPE_TEXT_MESSAGE;
        }
    }

    /**
     * Finds the first feed with the same id and sends a change notice at its shifted position. The
     * stored DecoratedFeed is not replaced, and nothing happens for a null or unmatched feed.
     */
    public void update(BinderFeed feed) {
        if (this.feeds == null) {
            this.feeds = new ArrayList();
        }
        if (feed != null) {
            for (int i = 0; i < this.feeds.size(); i++) {
                if (this.feeds.get(i).getOriginalFeed().getId().equals(
                        feed.getId())) {
                    notifyItemChanged(this.headerCount + i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first row whose feed id matches and notifies at the shifted position. For
     * example, list index 2 with a header becomes position 3.
     */
    public void remove(BinderFeed feed) {
        if (this.feeds == null) {
            this.feeds = new ArrayList();
        }
        if (feed != null) {
            for (int i = 0; i < this.feeds.size(); i++) {
                DecoratedFeed decoratedFeed = this.feeds.get(i);
                if (decoratedFeed.getOriginalFeed().getId().equals(feed.getId())) {
                    this.feeds.remove(decoratedFeed);
                    notifyItemRemoved(this.headerCount + i);
                    return;
                }
            }
        }
    }

    /**
     * Appends feeds one at a time and notifies each insertion at headerCount plus its new index.
     * Unsupported types are skipped with a warning. Feeds that BinderFeedUtil treats as
     * created-signature activity, checked against the first feed of newFeeds, are also skipped.
     */
    public void addAll(List<BinderFeed> newFeeds) {
        if (this.feeds == null) {
            this.feeds = new ArrayList();
        }
        if (newFeeds != null && !newFeeds.isEmpty()) {
            int i;
            BinderFeed preFeed = !newFeeds.isEmpty() ? newFeeds.get(0) : null;
            for (BinderFeed feed : newFeeds) {
                if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                    Log.w(TAG, "addAll: not supported feed type: {}", Integer.valueOf(feed.getType()));
                } else if (BinderFeedUtil.isCreatedSignatureActivity(preFeed, feed)) {
                    Log.w(TAG, "addAll: signature created feed is not supported!");
                } else {
                    i = this.feeds.size();
                    this.feeds.add(i, DecoratedFeed.wrap(feed));
                    notifyItemInserted(this.headerCount + i);
                }
            }
        }
    }

    public void setShowBg(boolean show) {
        this.showBackground = show;
    }

    public void onBindViewHolder(BaseViewHolder holder, int index) {
        // A maxLines of 0 and a null ellipsize leave the row with its own layout settings.
        if (this.maxLines != 0) {
            ((FlowItemsViewHolder) holder).setLines(this.maxLines);
        }
        if (this.ellipsize != null) {
            ((FlowItemsViewHolder) holder).setTruncateAt(this.ellipsize);
        }
        holder.onBindViewHolder(index);
    }

    /**
     * The header sits at position 0. A position with no feed, such as one past the end, falls back
     * to the text row type.
     */
    public int getItemViewType(int position) {
        if (this.hasHeader && position == 0) {
            return ITEM_VIEW_TYPE_HEADER_VIEW;
        }
        if (getItem(position) != null) {
            return getDataViewType(getItem(position).getOriginalFeed());
        }
        return ITEM_VIEW_TYPE_TEXT_MESSAGE;
    }

    protected DecoratedFeed getItem(int position) {
        // Returns null for the header position and for anything outside the feed range. For
        // example, with a header and 3 feeds, positions 1 to 3 map to indexes 0 to 2.
        if (this.feeds == null || this.feeds.isEmpty() || position < this.headerCount || position >= this.feeds.size() + this.headerCount) {
            return null;
        }
        return this.feeds.get(position - this.headerCount);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type returns the single holder given to setHeaderViewHolder instead of
        // inflating a new view.
        if (viewType == ITEM_VIEW_TYPE_HEADER_VIEW) {
            return this.headerViewHolder;
        }
        View view = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_TEXT_MESSAGE /*102*/:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_text_message, parent, false);
                break;
            case ITEM_VIEW_TYPE_AUDIO_MESSAGE /*103*/:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_audio_message, parent, false);
                break;
            case ITEM_VIEW_TYPE_ATTACHMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_attachment, parent, false);
                break;
            case ITEM_VIEW_TYPE_OPERATION /*105*/:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_operation, parent, false);
                break;
            case ITEM_VIEW_TYPE_CLIP /*106*/:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_clip,
                        parent, false);
                break;
            case ITEM_VIEW_TYPE_TRANSACTION /*107*/:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_transaction_info, parent, false);
                break;
        }
        // The header offset passed to the row is headerCount, or 0 when showBackground is off.
        FlowItemsViewHolder flowItemsViewHolder = new FlowItemsViewHolder(view,
                this, this, viewType, this.showBackground ? this.headerCount : 0, this.compact);
        return flowItemsViewHolder;
    }

    /**
     * The header row is counted too, so the count equals headerCount when there is no data.
     */
    protected int getDataCount() {
        List<DecoratedFeed> list = this.feeds;
        return list != null ? list.size() + this.headerCount : this.headerCount;
    }

    public int getItemCount() {
        return getDataCount();
    }

    /**
     * Replaces the list reference without sending any change notification.
     */
    public void setData(List<DecoratedFeed> data) {
        this.feeds = data;
    }

    /**
     * Finds the current feed by identity, not by id, and returns the feed after it. The last feed,
     * an unknown feed or an empty list gives null.
     */
    public DecoratedFeed getNextFeed(DecoratedFeed currentFeed) {
        if (!(this.feeds == null || this.feeds.size() == 0 || currentFeed == null)) {
            int count = this.feeds.size();
            for (int i = 0; i < count; i++) {
                if (currentFeed == this.feeds.get(i)) {
                    int lastIndex = count - 1;
                    if (i == lastIndex) {
                        return null;
                    }
                    return this.feeds.get(i + 1);
                }
            }
        }
        return null;
    }

    public <T> void setFlow(T flow) {
        this.flow = flow;
    }

    /**
     * Matches by identity or by feed id and returns the adapter position, header included. Returns
     * -1 when there is no match or when the feed or the list is null.
     */
    public int getPositionByDecoratedFeed(DecoratedFeed feed) {
        if (!(feed == null || this.feeds == null)) {
            for (int i = 0; i < this.feeds.size(); i++) {
                if (this.feeds.get(i) == feed || TextUtils.equals(
                        this.feeds.get(i).getOriginalFeed().getId(),
                        feed.getOriginalFeed().getId())) {
                    return this.headerCount + i;
                }
            }
        }
        return -1;
    }

    public void onAudioCommentClick(View view, DecoratedFeed feed) {
        if (this.notificationListener != null) {
            this.notificationListener.onItemClick(FlowDetailsAdapterNotificationType.AUDIO, feed,
                    view, this.flow);
        }
    }

    public void onAttachmentClick(View view, DecoratedFeed feed) {
        if (this.notificationListener != null) {
            this.notificationListener.onItemClick(FlowDetailsAdapterNotificationType.ATTACHMENT,
                    feed, view, this.flow);
        }
    }

    /**
     * Passing null removes the header and sets headerCount back to 0. This moves every existing
     * row's position, and no notification is sent here.
     */
    public void setHeaderViewHolder(BaseFlowDetailsViewHolder headerViewHolder) {
        this.hasHeader = headerViewHolder != null;
        this.headerCount = this.hasHeader ? 1 : 0;
        this.headerViewHolder = headerViewHolder;
    }

    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.ellipsize = truncateAt;
    }

    public void setLines(int lines) {
        this.maxLines = lines;
    }
}
