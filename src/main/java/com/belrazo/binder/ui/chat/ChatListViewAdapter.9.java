package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter for chat feeds that also acts as the click and long-click listener for its row
 * views. A colour field left at 0 counts as "not configured", and the bind code then keeps the
 * layout's own colour.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final ForegroundColorSpan colorSpan;

    private ChatConfig chatConfig;

    private Context context2;
    private BinderMember currentMember;
    private ColorFilter myColorFilter;
    private ColorFilter incomingColorFilter;

    private List<Boolean> mExpandList;

    private boolean hasSocialUser = false;
    private ChatListViewAdapterNotification mChatListViewAdapterNotification;
    private int myTextColor = 0;
    private int myReplyTitleColor = 0;
    private int mySecondaryColor = 0;
    private int myLinkColor = 0;
    private int highlightColor = 0;
    private int otherTextColor = 0;
    private int otherReplyTitleColor = 0;
    private int otherSecondaryColor = 0;
    private int otherLinkColor = 0;
    private int defaultTextColor = 0;
    private int actorNameTextColor = 0;

    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View v, Object extraInfo);

        void onProgressbarUpdate(ProgressBar progressBar, TextView progressTextView, boolean showDuration);
    }

    /**
     * Colours text, email indicator and attachment icons with the sender's palette: own feeds use
     * the "my" colours, everyone else the "other" colours. A colour of 0 leaves the view as it is.
     */
    private void applyTextColors2(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null || viewHolder == null) {
            return;
        }
        int color = feed.isMyself() ? myTextColor : otherTextColor;
        int secondaryColor = feed.isMyself() ? this.mySecondaryColor : this.otherSecondaryColor;
        if (viewHolder.text != null && color != 0) {
            viewHolder.text.setTextColor(color);
        }
        if (viewHolder.emailIndicator != null && secondaryColor != 0) {
            viewHolder.emailIndicator.setDefaultColor(secondaryColor);
        }
        if (viewHolder.attachmentContainer != null && secondaryColor != 0) {
            ViewGroup attachmentContainer = viewHolder.attachmentContainer;
            int attachmentCount = attachmentContainer.getChildCount();
            // Every child of the attachment container must be a ViewGroup, because the cast below
            // does not check.
            for (int i = 0; i < attachmentCount; i++) {
                ViewGroup attachmentView = (ViewGroup) viewHolder.attachmentContainer.getChildAt(i);
                View iconView = attachmentView.findViewById(R.id.iv_file_icon);
                View nameView = attachmentView.findViewById(R.id.tv_attachment_name);
                if (iconView != null && iconView instanceof BrandingStateImageView) {
                    BrandingStateImageView iconImageView = (BrandingStateImageView) iconView;
                    iconImageView.setDefaultColor(secondaryColor);
                    // Multiplying by black clears the icon's RGB and then adds secondaryColor. The
                    // icon becomes solid secondaryColor while its alpha shape stays the same.
                    iconImageView.setColorFilter(new LightingColorFilter(Color.BLACK, secondaryColor));
                }
                if (iconView != null && nameView instanceof TextView) {
                }
            }
        }
    }

    /**
     * The page-count badge gets white text on the sender's text colour, and the title takes that
     * same colour. Nothing changes when no colour is configured.
     */
    private void applyPageCountColors(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null || viewHolder == null) {
            return;
        }
        int color = feed.isMyself() ? myTextColor : otherTextColor;
        if (color == 0) {
            return;
        }
        if (viewHolder.pageCountTv != null) {
            viewHolder.pageCountTv.setTextColor(context2.getResources().getColor(R.color.white));
            viewHolder.pageCountTv.setBackgroundColor(color);
        }
        if (viewHolder.title != null) {
            viewHolder.title.setTextColor(color);
        }
    }

    private void bindFeedHeader(ViewHolder holder, DecoratedFeed feed) {
        bindFilePreview(holder, feed, false);
    }

    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, BinderComment comment) {
        setFeedQuote(holder, feed, comment);
    }

    private void bindFileTitle(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindUploader(holder, feed, true);
        if (holder.title != null) {
            holder.title.setTag(feed);
            String title = BinderFeedUtil.getFileName(feed.getOriginalFeed());
            if (!TextUtils.isEmpty(title))
                holder.title.setText(title);
            else
                holder.title.setText("");
        }
    }

    /**
     * Own feeds never show an avatar. For other feeds the avatar is shown only on the last row of
     * a run from the same sender.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null)
            return;

        if (feed.isMyself()) {
            holder.avatar.setVisibility(View.GONE);
            return;
        }

        holder.avatar.setTag(feed);
        // feed type 10: incoming email
        if (feed.getFeedType() == 10) {
            holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderFeed binderFeed = feed.getOriginalFeed();
            BinderMember actor = binderFeed.getActor();
            if (actor != null) {
                BinderObject binderObj = binderFeed.getBinderObject();
                if (binderObj != null && binderObj.isInbox() && actor.isSystemUser()) {
                    holder.avatar.setTag(R.id.glide_image_view_tag,
                            MEPCoreManager.getInstance().getGroupManager().getGroupObject().getGroupId());
                    MXImageLoader.loadGroupCover(feed, actor, holder.avatar);
                } else {
                    // A cached picture is shown at once, and the loader runs only when there is no
                    // cached picture.
                    String cachedAvatar = UserAvatarUtil.getCachedAvatar(actor);
                    holder.avatar.setAvatarPicture(cachedAvatar, UserNameUtil.getInitials(actor));
                    if (TextUtils.isEmpty(cachedAvatar)) {
                        // For example, object "b1", feed "42" and picture sequence 3 give the tag
                        // "b1/42/3". A new picture sequence gives a new tag.
                        String tag = String.format("%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), actor.getPictureSequence());
                        holder.avatar.setTag(R.id.glide_image_view_tag, tag);
                        MXImageLoader.loadBinderMemberAvatar(feed, actor, holder.avatar);
                    }
                }
            } else {
                // With no actor, only the initials placeholder for a null user is shown.
                holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (actor != null)
                holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
        holder.avatar.setVisibility(isGroupEnd(getPosition(feed)) ? View.VISIBLE : View.GONE);
    }

    /**
     * The uploader is looked up in this order: creator of the feed's first page, then creator of
     * the file's first page, then creator of the file's original resource. If all are missing, the
     * owner line is hidden.
     */
    private void bindUploader(ViewHolder holder, DecoratedFeed feed, boolean bind) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderPage firstPage = binderFeed.getFirstPage();
        BinderFile file = binderFeed.getFile();

        if (firstPage == null && file != null) {
            firstPage = file.getFirstPage();
        }
        UserObject uploader = null;
        if (firstPage != null) {
            uploader = firstPage.getCreator();
        }

        if (uploader == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null) {
                uploader = resource.getCreator();
            }
        }

        if (holder.objectOwner != null) {
            String uploaderFullName = UserNameUtil.getActorFullName(uploader);
            holder.objectOwner.setVisibility(TextUtils.isEmpty(uploaderFullName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(uploaderFullName))
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, uploaderFullName));
        }

        bindReplyPagePreview(holder, file, firstPage, bind);
    }

    private void applyTodoLabelColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }

        ColorFilter labelColorFilter = (feed.isMyself()) ? myColorFilter : incomingColorFilter;
        if (labelColorFilter == null) {
            return;
        }

        if (holder.dueDateIv != null) {
            holder.dueDateIv.setColorFilter(labelColorFilter);
        }
        if (holder.checklistIv != null) {
            holder.checklistIv.setColorFilter(labelColorFilter);
        }
        if (holder.assignIv != null) {
            holder.assignIv.setColorFilter(labelColorFilter);
        }
        if (holder.priorityIv != null) {
            holder.priorityIv.setColorFilter(labelColorFilter);
        }
    }

    /**
     * The share request is dropped when no listener is set or the feed is null.
     */
    private void notifyEmailResourceShare(DecoratedFeed df, Integer resId) {
        if (mChatListViewAdapterNotification != null && df != null) {
            mChatListViewAdapterNotification.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, df, null, resId);
        }
    }

    /**
     * textColor1 is the secondary colour (re-key title, owner line), and textColor2 is the
     * reply-title colour (reply title, deleted-attachment text).
     */
    private void applyTitleColors(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null || viewHolder == null) {
            return;
        }

        int textColor2, textColor1;
        if (feed.isMyself()) {
            textColor2 = myReplyTitleColor;
            textColor1 = mySecondaryColor;
        } else {
            textColor2 = otherReplyTitleColor;
            textColor1 = otherSecondaryColor;
        }

        if (viewHolder.reKeyTitle != null && textColor1 != 0) {
            viewHolder.reKeyTitle.setTextColor(textColor1);
        }
        if (viewHolder.replyTitle != null && textColor2 != 0) {
            viewHolder.replyTitle.setTextColor(textColor2);
        }
        if (viewHolder.objectOwner != null && textColor1 != 0) {
            viewHolder.objectOwner.setTextColor(textColor1);
        }
        if (viewHolder.attachmentDeleteTv != null && textColor2 != 0) {
            viewHolder.attachmentDeleteTv.setTextColor(textColor2);
        }
        if (viewHolder.voiceCommentHolder != null) {
            applyVoiceTimerColor(feed, viewHolder.voiceCommentHolder);
        }
        applyViewTextColor(feed, viewHolder.replyComment);
    }

    /**
     * A row starts a new sender group unless the row before it is an ordinary feed from the same
     * actor and this row is not expanded. Positions 0 and 1, and positions at or past the count,
     * always start a group. Both feeds must have a non-null actor.
     */
    private boolean isFirstInGroup(int position) {
        if (position <= 1 || position >= getCount())
            return true;

        int prevIndex = position - 1;
        BinderFeed prevFeed = getItem(prevIndex).getOriginalFeed();
        BinderFeed currentfeed = getItem(position).getOriginalFeed();
        int feedType = getItem(prevIndex).getFeedType();
        // Feed types 20, 21, 3, 30 and 31 always break a group.
        if (feedType != 20
                && feedType != 21
                && feedType != 3
                && feedType != 30
                && feedType != 31
                && TextUtils.equals(prevFeed.getActor().getUserId(), currentfeed.getActor().getUserId())
                && !mExpandList.get(position))
            return false;
        else
            return true;
    }

    /**
     * The read mark appears only on own feeds, only when read receipts are enabled, and only when
     * at least two members are not disabled.
     */
    private void bindReadStatus(ViewHolder holder, DecoratedFeed feed) {
        if (holder.ivReadStatus == null)
            return;

        BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
        if (binderObject == null)
            return;

        // Disabled members are taken out before counting so they do not keep the mark visible.
        List<BinderMember> members = binderObject.getMembers(true);
        Iterator<BinderMember> it = members.iterator();
        while (it.hasNext()) {
            BinderMember m = it.next();
            if (m.isDisabled())
                it.remove();
        }

        if (!isReadStatusEnabled() || (members.size() <= 1)) {
            holder.ivReadStatus.setVisibility(View.GONE);
            return;
        }

        if (feed.isMyself()) {
            if (holder.ivReadStatus != null) {
                holder.ivReadStatus.setVisibility(View.VISIBLE);
                holder.ivReadStatus.setImageResource(R.drawable.unread_status);

                long lastAccessTime = 0;
                if (currentMember != null)
                    lastAccessTime = currentMember.getLastAccessedTime();

                // The mark takes the action colour only when the member's last access is strictly
                // later than the feed's creation. With no current member the time is 0, so the
                // mark stays grey.
                if (lastAccessTime > feed.getOriginalFeed().getCreatedTime()) {
                    holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getChatActionColorFilter());
                } else {
                    LightingColorFilter lcf = new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxGrey60));
                    holder.ivReadStatus.setColorFilter(lcf);
                }
            }
        }
    }

    /**
     * This is true only for meet feeds (type 30) whose owner exists and is not deleted, whose
     * inner binder has exactly two members, and which have no scheduled start time (0).
     */
    private static boolean isSingleMemberMeet(DecoratedFeed feed) {
        if (feed.getFeedType() == 30) {
            BinderFeed binderFeed = feed.getOriginalFeed();
            if (binderFeed != null && binderFeed.getMeet() != null) {
                UserBinder meet = binderFeed.getMeet();
                BinderMember creator = meet.getOwner();
                if (creator == null || creator.isDeletedUser())
                    return false;
                InnerBinder innerBinder = meet.getInnerBinder();
                if (innerBinder == null)
                    return false;
                List<BinderMember> members = innerBinder.getMembers();
                if (members == null) {
                    return false;
                }
                int size = members.size();
                long scheduledStartTime = meet.getScheduledStartTime();
                return size == 2 && (scheduledStartTime == 0);
            }
        }
        return false;
    }

    private void prepareFeed(ViewHolder holder, DecoratedFeed feed) {
        feed.getOriginalFeed();
    }

    /**
     * Mirrors isFirstInGroup but looks at the next row. The last row always ends a group, and an
     * expanded next row ends it as well.
     */
    private boolean isGroupEnd(int position) {
        if (position >= getCount() - 1)
            return true;

        int nextIndex = position + 1;
        BinderFeed nextFeed = getItem(nextIndex).getOriginalFeed();
        BinderFeed currentfeed = getItem(position).getOriginalFeed();
        int feedType = getItem(nextIndex).getFeedType();
        if (feedType != 20
                && feedType != 21
                && feedType != 3
                && feedType != 30
                && feedType != 31
                && TextUtils.equals(nextFeed.getActor().getUserId(), currentfeed.getActor().getUserId())
                && !mExpandList.get(nextIndex))
            return false;
        else
            return true;
    }

    /**
     * Precedence: when a current user exists, that user's own setting decides. The chat config is
     * consulted only without a current user, and the flag only when there is also no chat config.
     * A missing ACL manager counts as shown, and any social user turns receipts off.
     */
    private boolean isReadStatusEnabled() {
        boolean flagReadReceiptEnabled;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status))
            flagReadReceiptEnabled = true;
        else
            flagReadReceiptEnabled = false;

        //Check whether read receipt feature is enabled in chat config
        boolean chatConfigRead;
        if (chatConfig != null)
            chatConfigRead = chatConfig.isReadReceiptEnabled();
        else
            chatConfigRead = flagReadReceiptEnabled;

        //Check whether read receipt feature is enabled for CURRENT USER
        boolean enableReadReceipt = MyProfileInteractorImpl.getInstance().getCurrentUser() != null ?
                MyProfileInteractorImpl.getInstance().getCurrentUser().enableReadReceipt() : chatConfigRead;

        //Check whether read receipt feature is enabled by ACL
        boolean aclReadReceipt = MEPCoreManager.getInstance().getACLManager() != null ?
                MEPCoreManager.getInstance().getACLManager().isReadReceiptShown() : true;

        return enableReadReceipt && aclReadReceipt && !hasSocialUser;
    }

    private void bindUnsupportedMessage(ViewHolder holder) {
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    /**
     * Newlines are stripped so the name stays on one line. The icon placeholder is then followed
     * by a space and the name.
     */
    private void bindTodoText(DecoratedFeed feed, ViewHolder holder, String content, boolean isCompleted, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(content)) {
                String todoName = content.replaceAll("\n", "");
                final String TODO_ICON = "[TODOICON]";
                String text = TODO_ICON + " " + todoName;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                // the icon span covers the placeholder without the following space
                spannableStringBuilder.setSpan(getFeedTypeIcon(feed, FeedKind.TODO), text.indexOf(TODO_ICON), text.indexOf(TODO_ICON) + TODO_ICON.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    StrikethroughSpan striking = new StrikethroughSpan();
                    spannableStringBuilder.setSpan(striking, text.length() - todoName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(spannableStringBuilder);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * An email feed (type 10) shows the sender name, or the sender address when the name is empty.
     * A system user in an inbox shows the group name.
     */
    private void bindNameAndTime(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderObject objBinder = binderFeed.getBinderObject();
        BinderMember member = binderFeed.getActor();
        long time = binderFeed.getTimestamp();
        String displayName;

        // feed type 10: incoming email
        if (feed.getFeedType() == 10) {
            displayName = feed.getOriginalFeed().getSenderName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = feed.getOriginalFeed().getSenderEmail();
            }
        } else if (objBinder != null && objBinder.isInbox() && member != null && member.isSystemUser()){
            displayName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
        } else {
            displayName = BinderFeedUtil.getActorFullName(binderFeed);
        }

        if (holder.mNameAndTimeTextView != null) {
            ViewGroup.LayoutParams layoutParams = holder.mNameAndTimeTextView.getLayoutParams();
            // The width is set back to WRAP_CONTENT on every bind so the row does not keep a width
            // from an earlier use of the view.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(layoutParams);
            if (defaultTextColor != 0) {
                holder.mNameAndTimeTextView.setTimeTextColor(defaultTextColor);
            }

            // Only the first row of another sender's group shows the name with a " - " separator.
            // Other rows show the time alone.
            if (!feed.isMyself() && isFirstInGroup(getPosition(feed))) {
                if (actorNameTextColor != 0) {
                    holder.mNameAndTimeTextView.setNameTextColor(actorNameTextColor);
                }
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues(displayName, " - " +
                        DateFormatUtil.formatOnlyTime(time));
            } else {
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues("", DateFormatUtil.formatOnlyTime(time));
            }
        }
    }

    /**
     * The indicator is shown only for allowed feed types whose first page has type 20.
     */
    private void bindPageIndicator(ViewHolder holder, BinderFeed binderFeed) {
        if (holder.pageIndicator == null || binderFeed == null)
            return;

        if (!isFeedTypeAllowed(binderFeed)) {
            holder.pageIndicator.setVisibility(View.GONE);
            return;
        }

        BinderPage page = binderFeed.getFirstPage();
        if (page == null) {
            holder.pageIndicator.setVisibility(View.GONE);
            return;
        }

        if (page.getType() == 20)
            holder.pageIndicator.setVisibility(View.VISIBLE);
        else
            holder.pageIndicator.setVisibility(View.GONE);
    }

    private void bindFeedContent(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.pbSending != null) {
            BinderFeed binderFeed = feed.getOriginalFeed();
            // The sending spinner stays visible until the feed comes from the server.
            if (binderFeed.isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }

        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
            holder.replyComment.setTag(feed);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        BinderTodo todo = feed.getOriginalFeed().getTodo();
        BinderComment comment = feed.getOriginalFeed().getTodoComment();
        bindTodoText(feed, holder, todo.getName(), todo.isCompleted(), context);
        if (feed.getOriginalFeed().getType() == 605) {
            bindCommentFeed(holder, feed, comment);
        } else if (feed.getOriginalFeed().getType() == 606) {
            bindTodoAttachment(holder, feed);
        }
    }
}
