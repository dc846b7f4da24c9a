package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.mepsdk.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat list adapter that binds each decorated feed into a recycled row, shapes its bubble corners
 * by the row's place in a sender group, and owns the cached bitmaps and background tasks that
 * cleanup() releases.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG5;
    private static final ForegroundColorSpan colorSpan;
    private int outgoingBackgroundColor = OrgBranding.getInstance().getOutgoingMsgBackgroundColor();
    private int incomingBackgroundColor = OrgBranding.getInstance().getIncomingMsgBackgroundColor();
    private int outgoingTodoColor = 0;
    private int infoColor = 0;
    private int otherTextColor = 0;
    private int expiryColor = 0;
    private int incomingSpanColor = 0;
    private int dividerColor = 0;
    private int failedCount = 0;
    private int hiddenCount = 0;
    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    private BinderMember currentMember;
    private EntityBase currentEntity;
    private ChatListViewAdapterNotification notificationListener;
    private List<Boolean> expandedStates;
    private Context context2;
    private Bitmap cachedBitmap1;
    private Bitmap cachedBitmap2;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable3;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;
    private BitmapDrawable cachedDrawable6;
    private BitmapDrawable cachedDrawable7;
    private BitmapDrawable cachedDrawable8;
    private BitmapDrawable cachedDrawable9;
    private BitmapDrawable cachedDrawable10;
    public enum FilterType {
        NONE,
        CHAT
    }

    protected BinderChatProvider mDataProvider;

    /**
     * Expects the row to carry its ViewHolder under tag_key_2 and, optionally, its bubble
     * GradientDrawable under tag_key_1.
     */
    @Override
    protected void bindView(View view, Context context, int pos) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
        GradientDrawable drawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
        DecoratedFeed feed = getItem(pos);
        float radiusInDp, radiusInPx;
        // non-zero when the bubble's picture corners follow the bubble's corners
        int count = 0;
        if (feed == null) {
            return;
        }
        // Rows are recycled, so every child view's feed tag is reset on each bind; a skipped reset
        // would leave a view pointing at the feed it showed before.
        if (holder.pic != null)
            holder.pic.setTag(feed);
        if (holder.ivPlay != null)
            holder.ivPlay.setTag(feed);
        if (holder.layoutInfoHolder != null)
            holder.layoutInfoHolder.setTag(feed);
        if (holder.cancelButton != null) {
            holder.cancelButton.setTag(feed);
        }
        if (holder.text != null)
            holder.text.setTag(feed);
        if (holder.contentContainer != null)
            holder.contentContainer.setTag(feed);
        if (holder.replyTitle != null)
            holder.replyTitle.setTag(feed);
        if (holder.flexibleRichTextView != null)
            holder.flexibleRichTextView.setTag(feed);
        if (holder.attachmentContainer != null)
            holder.attachmentContainer.setTag(feed);
        if (holder.pageIndicator != null)
            holder.pageIndicator.setTag(feed);
        if (holder.tvAddMembers != null)
            holder.tvAddMembers.setTag(feed);
        if (holder.pbUploading != null)
            holder.pbUploading.setTag(feed);
        if (holder.ivReadStatus != null)
            holder.ivReadStatus.setTag(feed);
        if (holder.missedCallContainer != null)
            holder.missedCallContainer.setTag(feed);
        bindTimestamp(holder, pos, feed.getOriginalFeed());
        bindAvatar(holder, feed);
        setExternalIndicator(holder, feed);
        bindNameAndTime(holder, feed);
        bindReadStatus(holder, feed);
        setFeedFavorite(holder, feed);
        // Several codes share one binder (3, 20, 21, 23 and 8, 12). Only codes 5, 7, 8, 10, 12 and
        // 28 set count, so only those shape the picture corners below.
        switch (feed.getFeedType()) {
            case 0:
                bindFileTitle(holder, feed);
                count = 0;
                break;
            case 1:
                bindFeedText(holder, feed);
                count = 0;
                break;
            case 2:
                bindMeetFeed(holder, feed);
                count = 0;
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindNoteTitle(holder, feed, context);
                count = 0;
                break;
            case 5:
                bindAudioFeed(holder, feed, context);
                count = 1;
                break;
            case 6:
                bindBinderFeed(holder, feed, context);
                count = 0;
                break;
            case 7:
                bindEmailFeed(holder, feed, context);
                count = 1;
                break;
            case 8:
            case 12:
                bindUploadProgress(holder, feed, context);
                count = 1;
                break;
            case 9:
                bindTodoFeed(holder, feed, context);
                count = 0;
                break;
            case 10:
                bindContactFeed(holder, feed, context);
                count = 1;
                break;
            case 11:
                bindContentText(holder, feed, context);
                count = 0;
                break;
            case 14:
                setFeedPositionComment(holder, feed);
                count = 0;
                break;
            case 15:
                setFeedRichText(holder, feed);
                count = 0;
                break;
            case 18:
                bindFeedContent(holder, feed, context);
                count = 0;
                break;
            case 19:
                bindContentContainer(holder, feed);
                count = 0;
                break;
            case 22:
                bindSignatureFeed(holder, feed);
                count = 0;
                break;
            case 24:
                bindTransactionDetails(holder, feed, context);
                count = 0;
                break;
            case 25:
                bindPrivateChatFeed(holder, feed, context);
                count = 0;
                break;
            case 26:
                bindTransactionInfo2(holder, feed);
                count = 0;
                break;
            case 28:
                bindPictureFeed(holder, feed, context);
                count = 1;
                break;
            case 29:
                bindTransactionFeed(holder, feed, context);
                count = 0;
                break;
            case 30:
                setFeedMissedCall(holder, feed);
                count = 0;
                break;
            case 31:
                bindSimpleFeed(holder, feed);
                count = 0;
                break;
            case 32:
                bindCustomFeed(holder, feed, context);
                count = 0;
                break;
            default:
                bindUnsupportedMessage(holder);
                count = 0;
                break;
        }
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Outgoing bubbles square a right-hand corner and incoming ones a left-hand
        // corner, depending on whether the row starts or ends its group.
        radiusInPx = context2.getResources().getDimension(R.dimen.chat_bubble_radius);
        if (drawable != null) {
            float[] radii;
            if (feed.isMyself()) {
                drawable.setColor(outgoingBackgroundColor);
                if (isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f, radiusInPx, radiusInPx};

                    // From here on radiusInPx and radiusInDp are the picture's top-left and
                    // top-right radii, not the bubble's.
                    radiusInDp = radiusInPx;
                } else if (!isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, 0f, 0f, 0f, 0f, radiusInPx, radiusInPx};

                    radiusInDp = 0f;
                } else if (!isFirstInGroup(pos) && isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, 0f, 0f, radiusInPx, radiusInPx, radiusInPx, radiusInPx};

                    radiusInDp = 0f;
                } else {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f, radiusInPx, radiusInPx};

                    radiusInDp = radiusInPx;
                }
            } else {
                // Zero leaves the drawable's current color unchanged.
                if (incomingBackgroundColor != 0) {
                    drawable.setColor(incomingBackgroundColor);
                }
                if (isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f};

                    radiusInDp = radiusInPx;
                } else if (!isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    // radiusInPx is zeroed only after the radii array is built. Zeroing it first
                    // would square every corner of the bubble, not just the picture's top-left.
                    radii = new float[]{0f, 0f, radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f};
                    radiusInDp = radiusInPx;
                    radiusInPx = 0f;
                } else if (!isFirstInGroup(pos) && isGroupEnd(pos)) {
                    radii = new float[]{0f, 0f, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx};

                    radiusInDp = radiusInPx;
                    radiusInPx = 0f;
                } else {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f};

                    radiusInDp = radiusInPx;
                }
            }
            drawable.setCornerRadii(radii);
        } else {
            // Without a bubble drawable the picture gets square top corners.
            radiusInPx = 0f;
            radiusInDp = 0f;
        }

        // Only the top corners follow the bubble. For example, an incoming middle row gives the
        // picture {0, 0, r, r, 0, 0, 0, 0}.
        if (count != 0) {
            if (holder.picContainer != null) {
                if (holder.picContainer.getBackground() != null) {
                    ((GradientDrawable) holder.picContainer.getBackground()).setCornerRadii(new float[]{radiusInPx, radiusInPx,
                            radiusInDp, radiusInDp, 0f, 0f, 0f, 0f});
                }
            }

            if (holder.pic != null) {
                ((RoundImageView) holder.pic).setRadius(radiusInPx, radiusInDp, 0f, 0f);
            }
        }
        // A new background is built on every bind so the title's top corners match this row's
        // bubble. It replaces the title's background only when the title already has one.
        if (feed.getFeedType() == 29) {
            if (holder.title != null && holder.title.getBackground() != null) {
                GradientDrawable spanBack = new GradientDrawable();
                spanBack.setColor(OrgBranding.getInstance().getChatActionColor());
                spanBack.setCornerRadii(new float[]{radiusInPx, radiusInPx, radiusInDp, radiusInDp, 0f, 0f, 0f, 0f});
                holder.title.setBackgroundDrawable(spanBack);
            }
        }
        // The row whose original feed id matches currentEntity is highlighted. Every other row is
        // reset to transparent so a recycled view drops an earlier highlight.
        if ((currentEntity != null && currentEntity instanceof BinderFeed)
                && currentEntity.getId().equals(feed.getOriginalFeed().getId())) {
            // The dark highlight is used only on Q or later in dark mode.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.highlight_dark));
            }else {
                view.setBackgroundColor(context.getResources().getColor(R.color.highlight_light));
            }
        } else {
            view.setBackgroundColor(0);
        }
    }
    /**
     * Recycled bitmaps must not be drawn again, so each field is nulled after recycle().
     */
    public void cleanup() {
        if (cachedBitmap1 != null) {
            cachedBitmap1.recycle();
            cachedBitmap1 = null;
        }
        if (cachedBitmap2 != null) {
            cachedBitmap2.recycle();
            cachedBitmap2 = null;
        }
        if (cachedBitmap3 != null) {
            cachedBitmap3.recycle();
            cachedBitmap3 = null;
        }
        if (cachedBitmap4 != null) {
            cachedBitmap4.recycle();
            cachedBitmap4 = null;
        }
        // Running tasks are cancelled with interruption. The map becomes null only if it held
        // tasks; an empty map stays non-null.
        if (asyncTasks != null && !asyncTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : asyncTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            asyncTasks = null;
        }
        cachedDrawable1 = null;
        cachedDrawable2 = null;
        cachedDrawable4 = null;
        cachedDrawable3 = null;
        cachedDrawable6 = null;
        cachedDrawable5 = null;
        cachedDrawable8 = null;
        cachedDrawable7 = null;
        cachedDrawable10 = null;
        cachedDrawable9 = null;
    }
    /**
     * Every type other than CHAT maps to the same empty constraint.
     */
    public void filter(FilterType filterType) {
        switch (filterType) {
            case CHAT: {
                super.filter("chat");
                break;
            }
            default: {
                super.filter("");
                break;
            }
        }
    }
    /**
     * Chooses, among members that are not myself, not bots and not disabled, the one with the
     * smallest last accessed time. The first loop seeds the choice and the second keeps the
     * earliest match on ties. An empty list leaves currentMember unchanged.
     */
    public void getFirstEnterUser() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(mDataProvider.getBinderId());
        List<BinderMember> members = binder.getMembers();
        if (!members.isEmpty()) {
           for (BinderMember member : members) {
               if (!member.isMyself() && !member.isBot() && !member.isDisabled()) {
                   currentMember = member;
                   break;
               }
            }
            for (BinderMember member : members) {
                if(!member.isMyself() && !member.isBot() && !member.isDisabled()) {
                    if (currentMember.getLastAccessedTime() > member.getLastAccessedTime()) {
                        currentMember = member;
                    }
                }
            }
        }
    }
    /**
     * Each feed type takes two view types: an even one for outgoing and the next odd one for
     * incoming. For example, type 5 gives 10 when mine and 11 otherwise. A null item maps to -1.
     */
    @Override
    public int getItemViewType(int pos) {
        DecoratedFeed feed = getItem(pos);
        if (feed == null) {
            return -1;
        }
        // Type 16 always uses the even layout, whoever sent it.
        if (feed.getFeedType() == 16) {
            return feed.getFeedType() * 2;
        }
        // For type 30 the parity follows isSingleMemberMeet instead of the sender.
        if (feed.getFeedType() == 30) {
            return (isSingleMemberMeet(feed)) ? feed.getFeedType() * 2 : feed.getFeedType() * 2 + 1;
        }
        return feed.isMyself() ? feed.getFeedType() * 2 : feed.getFeedType() * 2 + 1;
    }
    /**
     * Matches by reference, not equals(). Returns null when the feed is last or not in the list.
     * The scan is linear in getCount().
     */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        for (int k = 0; k < getCount(); k++) {
            if (feed == getItem(k)) {
                if (k == (getCount() - 1)) {
                    return null;
                }
                return getItem(k + 1);
            }
        }
        return null;
    }
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }
}
