package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.ChatActionColorImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.mepsdk.R;
import java.util.List;

/**
 * Adapter for chat rows built from DecoratedFeed items. It is itself the click and long-click
 * listener for the row subviews, so its handlers must tell the clicked views apart.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;
    private static final ForegroundColorSpan FOREGROUND_COLOR_SPAN;
    /**
     * Receives row clicks. Every call site checks it for null first, so rows still work with no
     * listener set.
     */
    private ChatListViewAdapterNotification notificationListener;
    private Context context;
    private List<Boolean> expandedStates;

    // Inflates the row layout matching the feed type and wires up its click handling.
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        DecoratedFeed feed = getItem(position);
        GradientDrawable bg = null;
        // A fresh holder for every row. Each branch fills only the fields its layout has, and the
        // rest stay null.
        ViewHolder holder = new ViewHolder();

        View view;
        // The feed type picks the layout, and for most types isMyself() picks the "_to" (own) or
        // "_from" (other) variant. Both variants of a pair must contain every id that the branch
        // looks up without a null check.
        switch (feed.getFeedType()) {
            case 0:
                if (feed.isMyself()) {
                    // Inflating with a null root means the layout_* attributes on the XML root are
                    // not applied. The list gives the row its own layout params.
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }

                // The play button has no null check. Both audio layouts must contain iv_play_btn.
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                bindFeedIconViews(feed, holder, view);
                // This runs after the VoiceFeedHolder is created, because it colors that holder's
                // timer.
                applyVoiceTimerColor(feed, holder.voiceCommentHolder);

                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    // The cast throws ClassCastException if the container's background is not a
                    // GradientDrawable. Every layout that reaches this line must give the
                    // container a shape drawable background.
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 1:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }

                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                // The rich text is capped at the chat message max width from resources, so long
                // messages wrap inside the bubble.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setButtonStyle(202);
                final FlexibleRichTextView.OnViewClickListener listener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView iv) {
                        UIDevice.tapOnBBCodeImage(getContext(), iv);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onMxButtonClick(View view) {
                        // The feed is read from the rich text view's tag when the click happens,
                        // not taken from the creation-time variable. The same view is shown again
                        // for other positions. Before the tag is set, the tag is null and the
                        // click is dropped.
                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.notificationListener != null && feedView != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feedView, view, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View view) {

                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (feedView == null)
                            return;
                        // Taps on rows in a social conversation are ignored. So are taps on rows
                        // whose progress is not done.
                        if (BinderUtil.isSocialConversation(feedView.getOriginalFeed().getBinderObject())) {
                            return;
                        }

                        if (!feedView.isProgressDone()) {
                            return;
                        }
                        // Plain talk rows report FLOW_SHOW_KEYBOARD on a root tap. The transaction
                        // listener below reports FLOW instead.
                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                        if (ChatListViewAdapter.this.notificationListener != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(type, feedView, view, null);
                        }
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean i) {
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        if (ChatListViewAdapter.this.notificationListener != null) {
                            // This long click passes the feed captured when the row was created,
                            // and the rich text view as the anchor view. Long clicks on the
                            // container go through this adapter's onLongClick instead.
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        // Returning true consumes the long press, so no further long-click
                        // handling runs for this view.
                        return true;
                    }
                };
                // Mention-me highlighting is off. Links and inline images are made clickable, and
                // image taps open through UIDevice.
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true); //Enable link
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true); //Enable image
                applyViewTextColor(feed, holder.flexibleRichTextView);

                bindFeedIconViews(feed, holder, view);

                //urlPreview view
                holder.urlPreviewLayout = (ConstraintLayout) view.findViewById(R.id.row_talk_url_layout);
                holder.urlPreviewLoadingLayout = (ConstraintLayout) view.findViewById(R.id.url_load_status_layout);
                holder.urlPreviewNormalLayout = (ConstraintLayout) view.findViewById(R.id.url_normal_status_layout);
                holder.nameTv = (AppCompatTextView) view.findViewById(R.id.url_load_status_text);
                holder.contentTv = (AppCompatTextView) view.findViewById(R.id.url_normal_status_title);
                holder.timeTv = (AppCompatTextView) view.findViewById(R.id.url_normal_status_subtitle);
                holder.iconIv = (ImageView) view.findViewById(R.id.url_normal_status_image);
                holder.statusIv = (ImageView) view.findViewById(R.id.url_normal_status_no_image);
                holder.badgeIv = (ImageView) view.findViewById(R.id.url_load_invalid_icon);
                holder.loadingBar = (com.belrazo.binder.ui.widget.ProgressBar) view.findViewById(R.id.url_load_status_progress);

                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;

            // Types 2, 24 and 25 share the flow-reply layout. All the views looked up below are
            // used without null checks, except the comment view.
            case 2:
            case 24:
            case 25:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }

                holder.pic = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.replyTitle = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) view.findViewById(R.id.tv_re);
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.objectOwner = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) view.findViewById(R.id.layout_audio);
                // The play button for an inline voice reply has no null check, so both flow-reply
                // layouts must contain it.
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                // The voice holder is built from the same row view, so its views must come from
                // this layout too.
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                applyTitleColors(feed, holder);

                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                // This null check comes after replyComment was already dereferenced elsewhere in
                // the flow-reply setup. Either way, the same view gets the adapter's click and
                // long-click handlers.
                if (holder.replyComment != null) {
                    holder.replyComment.setOnClickListener(this);
                    holder.replyComment.setOnLongClickListener(this);
                }
                break;

            case 15:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }

                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                // Only email, phone and map addresses are auto-linked in position comments. Web
                // URLs are not in this mask.
                holder.replyComment.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);

                bindFeedIconViews(feed, holder, view);
                setReplyCommentColor(feed, holder);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                if (holder.replyComment != null) {
                    holder.replyComment.setOnClickListener(this);
                    holder.replyComment.setOnLongClickListener(this);
                }
                break;

            // Types 3, 20, 21 and 23 share one centered info layout. They have no bubble, no click
            // listeners and no background tag.
            case 3:
            case 20:
            case 21:
            case 23:
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyContentTextColor(feed, holder);
                break;

            case 16:
                // The unread-messages divider has no holder fields and no listeners.
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 18:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                applyViewTextColor(feed, holder.text);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 19:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                bindCommonViews(holder, view);
                bindFeedPlaceholder(feed, holder);
                // Unlike the other bubble types, this line has no null check. The call above must
                // have found a content container in both call layouts, or this throws. Type 19
                // registers no click or long-click listeners at all.
                bg = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            case 30:
                // A missed single-member meet uses the missed-call layout. Any other missed meet
                // uses the missed-meet layout. Neither registers click listeners here.
                if (isSingleMemberMeet(feed)) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = view.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) view.findViewById(R.id.tv_missed_call);
                bindCommonViews(holder, view);
                break;
            case 31:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_activity_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_activity_from, null);
                }
                holder.transactionTitle = (TextView) view.findViewById(R.id.tv_transaction_title);
                holder.transactionIcon = (ChatActionColorImageView) view.findViewById(R.id.iv_icon);
                holder.transactionInfo = (TextView) view.findViewById(R.id.tv_transaction_info);
                holder.transactionTime = (TextView) view.findViewById(R.id.tv_time);
                // This branch sets the container directly from layout_info_container and does not
                // call bindCommonViews. Any other common fields stay unset, and bg stays null.
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.layout_info_container);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            case 13:
                // This uses the method's context parameter, which shadows the field, not
                // parent.getContext(). The row is a bare ProgressBar with no holder fields and no
                // listeners.
                view = new ProgressBar(context);
                break;

            case 5:
            case 8:
            case 12:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbUploading = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                // The cancel button exists in only some of the picture layouts, so it is
                // null-checked. The play button above is not, so both picture layouts must contain
                // it.
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // The page count is drawn at 60% opacity.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                bindFeedIconViews(feed, holder, view);
                applyPageCountColors(feed, holder);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;

            case 6:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }

                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.title = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.title.setOnClickListener(this);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                applyViewTextColor(feed, holder.title);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 7:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.title = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) view.findViewById(R.id.tv_weblink_url);

                bindFeedIconViews(feed, holder, view);
                applyTextColors(feed, holder);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 10:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }

                holder.text = (TextView) view.findViewById(R.id.tv_email);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) view.findViewById(R.id.email_indicator);
                // The email row has a single divider, kept in an array.
                holder.dividers = new View[] {view.findViewById(R.id.attachment_divider)};
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);

                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 11:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 9:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.title = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.subtext = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) view.findViewById(R.id.tv_repeat);
                holder.meetScheduledTime = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.joinContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.picSmall = (ImageView) view.findViewById(R.id.miv_indicator);

                holder.playContainer = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.playContainer.setOnClickListener(this);
                holder.meetSubInfoContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) view.findViewById(R.id.tv_record_title);

                holder.meetCancelInfo = (TextView) view.findViewById(R.id.tv_meet_cancel_info);

                holder.space = (Space) view.findViewById(R.id.space);

                // Here the common views are bound before the icon views, the reverse of most other
                // branches.
                bindCommonViews(holder, view);
                bindFeedIconViews(feed, holder, view);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 28:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.vcfAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) view.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) view.findViewById(R.id.tv_save);
                // The save-contact button may be missing from one of the vCard layouts. Its click
                // goes to this adapter's onClick.
                if (holder.saveContact != null) {
                    holder.saveContact.setOnClickListener(this);
                }

                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.pbLoading = (ProgressBar)view.findViewById(R.id.progress);

                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 14:
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                // Only the add-members text on the beginning-of-chat row is clickable. The topic,
                // description and count are display only.
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = (View) view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case 22:
            case 26:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);

                bindFeedIconViews(feed, holder, view);
                applyViewTextColor(feed, holder.title);
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 29:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setButtonStyle(202);
                // This is a second listener for transaction rows. It matches the talk listener
                // except for the root tap type and the missing social-conversation check.
                final FlexibleRichTextView.OnViewClickListener transactionListener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView iv) {
                        UIDevice.tapOnBBCodeImage(getContext(), iv);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onMxButtonClick(View view) {
                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.notificationListener != null && feedView != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feedView, view, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View view) {
                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // A null tag is let through here, but the check below still stops it from
                        // reaching the listener. Only a feed whose progress is done is reported.
                        if (feedView != null && !feedView.isProgressDone()) {
                            return;
                        }

                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                        if (ChatListViewAdapter.this.notificationListener != null && feedView != null && type != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(type, feedView, view, null);
                        }
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean i) {
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        if (ChatListViewAdapter.this.notificationListener != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true); //Enable link
                holder.flexibleRichTextView.setOnViewClickListener(transactionListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true); //Enable image
                applyViewTextColor(feed, holder.flexibleRichTextView);

                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.tranExpiryDateTv = (TextView) view.findViewById(R.id.tv_expiry_date);
                // The review button has no null check, so both transaction layouts must contain
                // btn_review.
                holder.reviewButton = (TextView) view.findViewById(R.id.btn_review);
                holder.reviewButton.setOnClickListener(this);
                holder.transProcessLayout = view.findViewById(R.id.layout_process);
                holder.transInfoLayout = view.findViewById(R.id.layout_bottom_info);
                holder.transactionProgressView = (TransactionProgressView) view.findViewById(R.id.transaction_progress);
                holder.transactionStepInfo1 = (TextView) view.findViewById(R.id.tv_info_1);
                holder.transactionStepInfo2 = (TextView) view.findViewById(R.id.tv_info_2);
                holder.tranCardsLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.tranProgressIv = (ImageView) view.findViewById(R.id.iv_progress);
                holder.tranCardsLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) view.findViewById(R.id.tran_status);

                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                // Transaction rows wire container clicks but never read the background, so their
                // bg tag stays null.
                if(holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            case 32:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_approval_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_approval_from, null);
                }

                // Approval rows have no rich text view. Their title, type, attachment and progress
                // views come from the approval layouts.
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.type = (TextView) view.findViewById(R.id.tv_type);
                holder.transTypeIv = (ImageView) view.findViewById(R.id.iv_type);
                holder.subtext = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.tranExpiryDateTv = (TextView) view.findViewById(R.id.tv_expiry_date);
                holder.reviewButton = (TextView) view.findViewById(R.id.btn_review);
                holder.reviewButton.setOnClickListener(this);
                holder.transProcessLayout = view.findViewById(R.id.layout_process);
                holder.transInfoLayout = view.findViewById(R.id.layout_bottom_info);
                holder.transactionProgressView = (TransactionProgressView) view.findViewById(R.id.transaction_progress);
                holder.transactionStepInfo1 = (TextView) view.findViewById(R.id.tv_info_1);
                holder.transactionStepInfo2 = (TextView) view.findViewById(R.id.tv_info_2);
                holder.tranProgressIv = (ImageView) view.findViewById(R.id.iv_progress);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment);
                holder.attachmentCount = (TextView)view.findViewById(R.id.tv_attachment_count);
                holder.attachmentIcon = (ImageView)view.findViewById(R.id.iv_attachment);
                holder.attachmentSpace = view.findViewById(R.id.attachment_space);

                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                if(holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            // Unknown feed types fall back to a generic rich-text row. It only takes long clicks
            // and has no view click listener or button style set.
            default:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
        }
        // The tag under tag_key_1 is the bubble's GradientDrawable, or null. It stays null for
        // rows with no content container (info, unread line, missed call, the progress row) and
        // for types 29, 31 and 32. Code that reads this tag must handle null.
        view.setTag(R.id.tag_key_1, bg);
        // Every row, even one whose holder has no fields set (the unread line and the progress
        // row), gets a ViewHolder under tag_key_2. A cast on this tag never sees a missing holder
        // for a view built here.
        view.setTag(R.id.tag_key_2, holder);
        // Every created row, including the bare progress row, is registered with ImageRecycler
        // against this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

}
