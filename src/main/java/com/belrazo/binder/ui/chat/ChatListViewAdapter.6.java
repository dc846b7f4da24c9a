package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;
import org.parceler.Parcels;

public class ChatListViewAdapter
    extends FilterableDynamicArrayAdapter<DecoratedFeed>
    implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;

    private ColorFilter myColorFilter;

    private ColorFilter incomingColorFilter;

    private Context context2;

    private BinderMember currentMember;

    private EntityBase currentEntity;

    private int outgoingBackgroundColor =
            OrgBranding.getInstance().getOutgoingMsgBackgroundColor();

    private int incomingBackgroundColor =
            OrgBranding.getInstance().getIncomingMsgBackgroundColor();

    private int myTextColor = 0;

    private int mineTextColor = 0;

    private int expandedCount = 0;

    private int outgoingTodoColor =  0;

    private int infoColor = 0;

    private int linkColor =  0;

    private int badgeColor =  0;

    private int dueColor =  0;

    private int otherTextColor =  0;

    private int expiryColor =  0;

    private int incomingSpanColor = 0;

    private int dividerColor = 0;

    private int highlightColor = 0;

    private int incomingReplyColor = 0;

    private int failedCount = 0;

    private int hiddenCount = 0;

    private int defaultTextColor = 0;

    private int actorNameTextColor = 0;

    private ChatConfig chatConfig;

    private List<Boolean> expandedStates;
    private Handler handler = new Handler();

    private void bindCommonViews(ViewHolder holder, DecoratedFeed feed)
    {
        // Holders are recycled, so every optional view is reset on each bind. Otherwise state from
        // the previous row would show. The progress bar stays visible until the feed is a server
        // feed.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
            // The tag lets onClick resolve the feed from this view.
            holder.replyComment.setTag(feed);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment comment = feed.getOriginalFeed().getPageComment();
        BinderPage page = feed.getOriginalFeed().getFirstPage();
        // The uploader is bound for any first page except a type 60 page without a thumbnail.
        if (page != null && (page.getType() != 60 || page.hasThumbnail())) {
            bindUploader(holder, feed, true);
        }

        setReplyTitle(holder, BinderFeedUtil.getFileName(feed.getOriginalFeed()), true);
        setFeedQuote(holder, feed, comment);
    }

    private void bindSignatureFeed(ViewHolder holder, DecoratedFeed feed)
    {
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        BinderFeed binderFeed = feed.getOriginalFeed();
        SignatureFile file = binderFeed.getSignatureFile();

        String fileName = SignUtils.getSignatureFileName(binderFeed);
        int fileNameColor = 0;
        int contentColor = 0;
        if (feed.isMyself()) {
            fileNameColor = this.expandedCount;
            contentColor = this.mineTextColor;

        } else {
            fileNameColor = this.incomingSpanColor;
            contentColor = this.expiryColor;
        }

        // Newlines are removed so the file name stays on one line. The "[TAGICON]" placeholder is
        // nine characters long, and the span below replaces exactly those nine with the file icon.
        String fileNameView = "[TAGICON] "  + fileName.replaceAll("\n", "");
        String name = "";
        boolean showTodoIcons = false;
        // Only feed type 1200 sets a name. For sign status 0, name is set only once the signee has
        // completed. Any other status leaves name empty.
        switch (binderFeed.getType()) {
            case 1200:
                int status = file.getSignStatus();
                switch (status) {
                    case 0:
                        boolean completed = binderFeed.getSignee().isCompleted();
                        if (completed) {
                            name = ApplicationDelegate.getString(R.string.Signed_, fileNameView);
                        }
                        break;
                    case 20:
                        name = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, fileNameView);
                        bindSignature(holder, feed);
                        showTodoIcons = true;
                        break;
                    case 30:
                        if (binderFeed.isSelfSigned()) {
                            name = ApplicationDelegate.getString(R.string.Signed_, fileNameView);
                            showTodoIcons = true;
                        } else {
                            name = ApplicationDelegate.getString(R.string.Signing_completed_, fileNameView);
                        }
                        break;
                    case 40:
                        name = ApplicationDelegate.getString(R.string.Declined_to_sign_, fileNameView);
                        break;
                }
                break;
        }

        SpannableStringBuilder imgIcon = new SpannableStringBuilder(name);
        imgIcon.setSpan(getFeedTypeIcon(feed, FeedKind.FILE), name.indexOf("[TAGICON]"), name.indexOf("[TAGICON]") + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers only the text before the file name, which assumes the formatted
        // string ends with fileNameView. For example, a name of 30 chars with a fileNameView of 16
        // chars colors chars 0 to 14.
        imgIcon.setSpan(
                new ForegroundColorSpan(
                        fileNameColor == 0 ?
                                ApplicationDelegate.getColor(R.color.mxGrey40) :
                                fileNameColor),
                0,
        name.length() - fileNameView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(imgIcon);
        holder.title.setTextColor(contentColor == 0 ? context2.getResources().getColor(R.color.mxGrey60):contentColor);
        if (showTodoIcons) {
            setFeedTodoIcons(holder, feed);
        } else {
            setFeedTodoIcons(holder, null);
        }
    }

    private void bindTodoAttachment(ViewHolder holder, DecoratedFeed feed)
    {
        if (feed == null) {
            return;
        }

        BinderReference ref = feed.getOriginalFeed().getTodoReference();
        if (ref == null) {
            return;
        }

        boolean isDeleted = ref.isDeleted();

        int textColor = 0;
        // The color depends on both direction and deleted state. A value of 0 falls back to grey
        // for deleted references and to the org chat action color otherwise.
        if (feed.isMyself()) {
            if (isDeleted) {
                textColor = outgoingTodoColor;
            } else {
                textColor = infoColor;
            }
        } else {
            if (isDeleted) {
                textColor = dividerColor;
            } else {
                textColor = highlightColor;
            }
        }

        List<EntityBase> files = ref.getFiles();
        // The attachment row stays hidden, as bindCommonViews left it, unless the reference has a
        // non-null first file. Only that first file's name is shown.
        if (files != null && !files.isEmpty()) {
            EntityBase file = files.get(0);
            if (file != null) {
                String fileName = BinderPageUtil.getPageName(file);
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(fileName);
            }
        }

        if (isDeleted) {
            holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
            holder.attachmentName.setTextColor(
                    textColor == 0 ? ApplicationDelegate.getColor(R.color.mxGrey20) : textColor);
        } else {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
            if (textColor == 0) {
                holder.attachmentName.setTextColor(OrgBranding.getInstance().getChatActionColor());
            } else {
                holder.attachmentName.setTextColor(textColor);
            }
        }
    }

    /**
     * This selects which icon getFeedTypeIcon returns for a feed.
     */
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface ChatListViewAdapterNotification {

        public void onProgressbarUpdate(ProgressBar progressBar, TextView txtInfo, boolean megLang);

        /* Only dispatch the item click event on generic area, e.g. avatar, todo reply, pic ImageView.
         * Please check onClick(View v) for specified event handle.
         */
        public void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object data);

    }

    @Override
    public void notifyDataSetChanged() {
        if (handler != null) {
            // Drops every pending callback and message on this handler before the rows are
            // rebound.
            handler.removeCallbacksAndMessages(null);
        }
        super.notifyDataSetChanged();
        // Zero means the chat config gave no color, so the branding colors from the field
        // initialisers stay. dueColor and hiddenCount hold the outgoing and incoming background
        // colors set in applyChatConfigColors.
        if (this.dueColor != 0) {
            this.outgoingBackgroundColor = this.dueColor;
        }
        if (this.hiddenCount != 0) {
            this.incomingBackgroundColor = this.hiddenCount;
        }
    }

    @Override
    public void onClick(View v) {
        int elemId = v.getId();

        // Every clickable view must carry its DecoratedFeed as tag. Any other tag ignores the
        // click.
        if (!(v.getTag() instanceof DecoratedFeed))
            return;

        DecoratedFeed feed=(DecoratedFeed)v.getTag();
        ChatListViewAdapterNotificationType type = null;
        // Cancel is handled before the progress check, so an upload can be cancelled while it is
        // still in progress.
        if (elemId == R.id.iv_cancel) {
            if (notificationListener != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, feed, v, v.getTag());
            }
            return;
        }

        // All other clicks are ignored until the feed's progress is done.
        if (feed != null && !feed.isProgressDone())
            return;

        if (elemId == R.id.iv_play_btn) {
            type = ChatListViewAdapterNotificationType.AUDIO;

        } else if (elemId == R.id.iv_pic_src ||
                elemId == R.id.iv_video_src || elemId == R.id.tv_file_name) {

            // Feeds of original type 250 open nothing from the media or file views.
            if (feed.getOriginalFeed().getType() == 250) {
                return;
            }

            if (feed.getFeedType() == 22) {
                type = ChatListViewAdapterNotificationType.SIGN;
            } else if (feed.getFeedType() == 7) {
                type = ChatListViewAdapterNotificationType.PAGE;
            } else {
                type = ChatListViewAdapterNotificationType.PAGE;
            }
        } else if (elemId == R.id.layout_info_container || elemId == R.id.tv_comment) {
            if (feed == null || feed.isDeleted()) {
                return;
            }

            if (feed.getOriginalFeed().getType() == 250) {
                return;
            }

            if (feed.getOriginalFeed().isTodoFeed()) {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notificationListener != null && todo != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.TODO, feed, v, todo);
                }
                return;
            } else if (feed.getFeedType() == 7) {
                type = ChatListViewAdapterNotificationType.PAGE;
            } else if (feed.getFeedType() == 28) {
                type = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
            } else if (feed.getFeedType() == 29
                    || feed.getFeedType() == 15
                    || feed.getFeedType() == 2
                    || feed.getFeedType() == 31
                    || feed.getFeedType() == 24
                    || feed.getFeedType() == 32) {
                type = ChatListViewAdapterNotificationType.FLOW;
            } else if (feed.getFeedType() == 22) {
                type = ChatListViewAdapterNotificationType.SIGN;
            } else if (feed.getFeedType() == 9) {
                if (feed.getOriginalFeed().isMeetDeleted()) {
                    return;
                }
                type = ChatListViewAdapterNotificationType.FLOW;
            } else if (feed.getFeedType() == 0
                    || feed.getFeedType() == 1) {
                // In a social conversation, a tap on a plain message does nothing. Elsewhere it
                // opens the flow with the keyboard.
                if (BinderUtil.isSocialConversation(feed.getOriginalFeed().getBinderObject())) {
                    return;
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                }
            } else {
                type = ChatListViewAdapterNotificationType.PAGE;
            }

        } else if (elemId == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR;

        } else if (elemId == R.id.tv_add_members) {
            // This is dispatched with a null feed and null data.
            if (notificationListener != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, v, null);
            }
            return;
        } else if (elemId == R.id.btn_action) {
            if (notificationListener != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feed, v, v.getTag());
            }
            return;
        } else if (elemId == R.id.btn_play_layout) {
            if (notificationListener != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, feed, v, v.getTag());
            }
            return;
        } else if (elemId == R.id.iv_video_play_btn) {
            BinderPage page = (BinderPage)v.getTag(R.id.tag_key_1);
            ImageView picSrc = (ImageView)v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, picSrc);
                v.setVisibility(View.GONE);
                return;
            }
            type = ChatListViewAdapterNotificationType.VIDEO;

        } else if (elemId == R.id.tv_reply_title || elemId == R.id.tv_annotation_title || elemId == R.id.iv_position_base || elemId == R.id.iv_position_reply) {
            if (feed.getOriginalFeed().isTodoFeed()) {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notificationListener != null && todo != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.TODO, feed, v, todo);
                }
                return;
            } else {
                type = ChatListViewAdapterNotificationType.FLOW;
            }
        } else if (elemId == R.id.layout_flow_attachment) {
            BinderFeed binderFeed = feed.getOriginalFeed();
            if (binderFeed.getType() == 606) {
                if (!binderFeed.getTodoReference().isDeleted()) {
                    type = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                }
            } else {
                if (!binderFeed.getFlowReference().isDeleted()) {
                    type = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                }
            }
        } else if (elemId == R.id.iv_reply_base_object_pic_src ) {
            if (feed.getFeedType() == 31) {
                type = ChatListViewAdapterNotificationType.FLOW;
            } else {
                type = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
            }
        } else if (elemId == R.id.iv_read_status ) {
            // Read receipt details open directly from here and leave type null, so no listener
            // event follows.
            final DecoratedFeed decoratedFeed = (DecoratedFeed) v.getTag();
            //show read receipts details
            final BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(decoratedFeed.getOriginalFeed());
            Bundle bundle = new Bundle();
            bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),ReadReceiptsDetailFragment.class.getName(),bundle);
        } else if (elemId == R.id.tv_save) {
            type = ChatListViewAdapterNotificationType.SAVE_CONTACT;
        } else if (elemId == R.id.layout_missed_call) {
            type = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
        } else if (elemId == R.id.btn_review) {
            type = ChatListViewAdapterNotificationType.FLOW;
        }

        // Nothing is dispatched without a listener, a feed and a resolved type.
        if (notificationListener != null && feed != null && type != null) {
            notificationListener.onItemClick(type, feed, v, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int elemId = v.getId();
        ChatListViewAdapterNotificationType type = null;
        DecoratedFeed feed=(DecoratedFeed)v.getTag();

        if (elemId == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR_LONG;

            if (notificationListener != null) {
                notificationListener.onItemClick(type, feed, v, null);
            }

            return true;
        } else if (elemId == R.id.layout_info_container ||
                elemId == R.id.tv_talk_content_flex ||
                elemId == R.id.layout_audio_content ||
                elemId == R.id.tv_reply_title ||
                elemId == R.id.iv_reply_base_object_pic_src ||
                elemId == R.id.iv_position_base ||
                elemId == R.id.iv_pic_src ||
                elemId == R.id.layout_flow_attachment ||
                elemId == R.id.iv_position_reply ||
                elemId == R.id.tv_comment ||
                elemId == R.id.row_talk_url_layout) {
            type = ChatListViewAdapterNotificationType.CONTAINER_LONG;

            if (notificationListener != null) {
                notificationListener.onItemClick(type, feed, v, null);
            }

            return true;
        }

        return true;
    }

    /**
     * It only reacts when read status is enabled and the entering member is currentMember.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        Log.d(TAG, "onUserEnterBinder email = {} ", status.member.getEmail());
        if (!isReadStatusEnabled())
            return;
        if (!(currentMember != null && currentMember.getId().equals(status.member.getId())))
            return;
        getFirstEnterUser();
        notifyDataSetChanged();
    }

    private ChatListViewAdapterNotification notificationListener;

    public void registerNotification(ChatListViewAdapterNotification notificationListener)
    {
        this.notificationListener = notificationListener;
    }

    public void setSelectEntity(EntityBase entity) {
        this.currentEntity = entity;
    }

    public void unregisterNotification()
    {
        this.notificationListener = null;
    }

    // Marks, from the newest feed backwards, which feeds start a new day and show a date header.
    public void updateTimeStamp() {
        // Entries are always inserted at index 0, walking from the newest row back. After the
        // final insert, entry k says whether row k starts a new day compared with row k-1. For
        // example, rows dated Mon, Tue, Tue end as [true, true, false]. An empty adapter leaves
        // the list empty.
        expandedStates.clear();
        if (getCount() > 0) {
            DecoratedFeed df = null;
            BinderFeed lastFeed = null;
            // This is the reference day. It starts as the newest row's time and moves back only
            // when a row on a different day is found, so each row is compared with the newest row
            // of the day group after it.
            long timestamp = Long.MAX_VALUE;
            boolean isExpand = false;
            df = getItem(getCount() - 1);
            lastFeed = df.getOriginalFeed();
            if (lastFeed != null) {
                timestamp = lastFeed.getTimestamp();
            }
            for (int i = getCount() - 2; i >= 0; i--) {
                df = getItem(i);
                if (df != null) {
                    lastFeed = df.getOriginalFeed();
                    if (lastFeed == null) {
                        // A row without an original feed still stores false, so the list keeps one
                        // entry per row.
                        expandedStates.add(0, Boolean.valueOf(false));
                        continue;
                    }
                    // Feed types 16 and 14 store true without moving the reference day. Older rows
                    // are still compared against the last dated feed.
                    if (df.getFeedType() == 16) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        continue;
                    } else if (df.getFeedType() == 14) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        continue;
                    }

                    long itemTimeStamp = lastFeed.getTimestamp();
                    isExpand = DateFormatUtil.isSameDay(timestamp, itemTimeStamp);
                    if (!isExpand) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        timestamp = itemTimeStamp;
                    } else {
                        expandedStates.add(0, Boolean.valueOf(false));
                    }
                }
            }
            // The oldest row has nothing before it, so it always starts a day.
            expandedStates.add(0, Boolean.valueOf(true));
        }
    }

    /**
     * A color left at 0 is treated as unset by every bind method, which then falls back to a
     * resource or branding color.
     */
    private void applyChatConfigColors() {
        if (chatConfig != null) {
            defaultTextColor = chatConfig.getSystemMessageTextColor();
            actorNameTextColor = chatConfig.getChatActorNameTextColor();
            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            expiryColor = chatConfig.getIncomingChatMessageTextColor();
            incomingSpanColor = chatConfig.getIncomingChatMessageTextColor();
            dividerColor = chatConfig.getIncomingChatMessageTextColor();
            highlightColor = chatConfig.getIncomingChatMessageTextColor();
            incomingReplyColor = chatConfig.getIncomingChatMessageTextColor();
            failedCount = chatConfig.getIncomingChatMessageTextColor();
            hiddenCount = chatConfig.getIncomingChatMessageBackgroundColor();

            myTextColor = chatConfig.getOutgoingChatMessageTextColor();
            mineTextColor = chatConfig.getOutgoingChatMessageTextColor();
            expandedCount = chatConfig.getOutgoingChatMessageTextColor();
            outgoingTodoColor = chatConfig.getOutgoingChatMessageTextColor();
            infoColor = chatConfig.getOutgoingChatMessageTextColor();
            linkColor = chatConfig.getOutgoingChatMessageTextColor();
            badgeColor = chatConfig.getOutgoingChatMessageTextColor();
            dueColor = chatConfig.getOutgoingChatMessageBackgroundColor();
            if (myTextColor != 0) {
                // LightingColorFilter(BLACK, c) multiplies the source RGB by zero and adds c.
                // Every tinted pixel becomes c and keeps its alpha.
                myColorFilter = new LightingColorFilter(Color.BLACK,myTextColor);
            }
            if (otherTextColor != 0) {
                incomingColorFilter = new LightingColorFilter(Color.BLACK, otherTextColor);
            }
        }
        // This runs after the chat config block, so the resource color replaces the configured
        // outgoing text colors. myColorFilter was already built from the config value, so it keeps
        // that value.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            myTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            mineTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            expandedCount = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            outgoingTodoColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            infoColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            linkColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            badgeColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
        }
    }

    @Override
    public boolean isMatched(DecoratedFeed decoratedFeed, String filter) {
        if (filter.equals("chat")) {
            return decoratedFeed.isChatFeed();
        } else {
            return true;
        }
    }

}
