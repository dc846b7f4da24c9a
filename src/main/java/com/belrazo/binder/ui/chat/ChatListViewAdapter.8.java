package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.URLUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * List adapter for chat feeds. Each setFeed method fills the views of one ViewHolder and resets
 * what a recycled holder may still show from an earlier feed.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;

    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    protected BinderChatProvider mDataProvider;
    private Context context2;
    private ChatListViewAdapterNotification notificationListener;
    private int outgoingBackgroundColor = OrgBranding.getInstance().getOutgoingMsgBackgroundColor();
    private List<Boolean> expandedStates;
    private ChatConfig chatConfig;
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int expandedCount = 0;
    private int infoColor = 0;
    private int linkColor = 0;
    private int otherTextColor = 0;
    private int expiryColor = 0;
    private int incomingSpanColor = 0;
    private int highlightColor = 0;

    /**
     * Shows the quoted comment either as audio, when it has media, or as text prefixed with the
     * quote icon. A null comment leaves the holder unchanged.
     */
    private void setFeedQuote(ViewHolder viewHolder, DecoratedFeed feed, BinderComment comment) {
        if (comment != null) {
            // A voice comment is quoted by its audio clip instead of text
            if (comment.hasMedia()) {
                if (viewHolder.audioContainer != null) {
                    viewHolder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (viewHolder.voiceCommentHolder != null) {
                    viewHolder.voiceCommentHolder.setNeedFixed(true);
                    viewHolder.voiceCommentHolder.updateAudioState(feed);
                }

            } else {
                String quoteText = "[QUOTE]" + BinderCommentUtil.getComment(comment);
                SpannableStringBuilder span = new SpannableStringBuilder(quoteText);
                // The placeholder is the prefix, so indexOf returns 0 even if the comment text
                // also contains "[QUOTE]". The icon span covers exactly those 7 characters.
                span.setSpan(getFeedTypeIcon(feed, FeedKind.QUOTE), quoteText.indexOf("[QUOTE]"), quoteText.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (viewHolder.replyComment != null) {
                    // The movement method is cleared before links are added, so a recycled view
                    // does not keep one from an earlier bind. Linkify runs first, then the web
                    // links are added, and underline removal runs last so it reaches every link
                    // span.
                    viewHolder.replyComment.setMovementMethod(null);
                    viewHolder.replyComment.setVisibility(View.VISIBLE);
                    if (comment.isModified()) {
                        viewHolder.replyComment.setText(EditTagUtil.getEditTagString(span));
                    } else {
                        viewHolder.replyComment.setText(span);
                    }
                    Linkify.addLinks(viewHolder.replyComment, Linkify.ALL);
                    EditTagUtil.addMXWebLinks(viewHolder.replyComment, span);
                    URLUtil.removeURLUnderLine(viewHolder.replyComment);
                }
            }
        }
    }

    private void setFeedRichText(ViewHolder viewHolder, DecoratedFeed feed) {
        if (viewHolder.flexibleRichTextView == null) {
            return;
        }

        // When the flow has a todo flag, keep the text at least as wide as the name and time line
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderFlow flow = binderFeed.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (viewHolder.mNameAndTimeTextView != null) {
                // This keeps the rich text at least 20dp wider than the name and time line, for
                // example 180px plus 20dp. The other branch resets the value to 0 so a recycled
                // holder loses the old minimum.
                int minW = viewHolder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context2, 20.0F);
                viewHolder.flexibleRichTextView.setMinWidth(minW);
            }
        } else {
            viewHolder.flexibleRichTextView.setMinWidth(0);
        }

        BinderComment bindercomment = binderFeed.getBinderComment();
        if (bindercomment != null) {
            String richText = "";
            if (!TextUtils.isEmpty(bindercomment.getRichText())) {
                richText = bindercomment.getRichText();
            } else {
                richText = bindercomment.getText();
            }
            // The edit marker is appended after the body, so it always comes last in the text.
            if (bindercomment.isModified()) {
                richText = richText + "~!@#_EDIT_TAG_~!@#";
            }
            viewHolder.flexibleRichTextView.setText(richText);

        } else {
            viewHolder.flexibleRichTextView.setText("");
        }

        viewHolder.flexibleRichTextView.setTag(feed);

        if (viewHolder.pbSending != null) {
            // A feed that is not yet a server feed is still being sent, so the progress indicator
            // shows until it is.
            viewHolder.pbSending.setVisibility(binderFeed.isServerFeed() ? View.GONE : View.VISIBLE);
        }

        setFeedTodoIcons(viewHolder, feed);

        if (bindercomment != null) {
            bindUrlPreview(viewHolder, bindercomment);
        }
    }

    /**
     * Binds a comment placed on a page: page preview, text with url spans, and an edit tag when it
     * was modified.
     */
    private void setFeedPositionComment(ViewHolder viewHolder, DecoratedFeed feed) {
        BinderPositionComment positionComment = feed.getOriginalFeed().getPositionComment();
        if (positionComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage page = positionComment.getPage();
        if (viewHolder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                viewHolder.pbSending.setVisibility(View.GONE);
            } else {
                viewHolder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.positionCommentPreview.setVisibility(View.VISIBLE);
        viewHolder.positionCommentPreview.setTag(feed);
        showPositionPreview(viewHolder, page, positionComment);

        String text = BinderCommentUtil.getComment(positionComment);
        if (viewHolder.replyComment != null) {
            viewHolder.replyComment.setTag(feed);
            viewHolder.replyComment.setVisibility(View.VISIBLE);

            if (positionComment.isModified()) {
                viewHolder.replyComment.setText(EditTagUtil.setUrlSpan(EditTagUtil.getEditTagString(new SpannableStringBuilder(text))));
            } else {
                viewHolder.replyComment.setText(EditTagUtil.setUrlSpan(new SpannableStringBuilder(text)));
            }

            URLUtil.removeURLUnderLine(viewHolder.replyComment);
        }

        setFeedTodoIcons(viewHolder, feed);
    }

    /**
     * All four icons are hidden first so a recycled row never keeps icons from its previous feed.
     * A null feed leaves them all hidden, which setTodoTitle relies on.
     */
    private void setFeedTodoIcons(ViewHolder viewHolder, DecoratedFeed feed) {
        if (viewHolder.dueDateIv != null) {
            viewHolder.dueDateIv.setVisibility(View.GONE);
        }
        if (viewHolder.checklistIv != null) {
            viewHolder.checklistIv.setVisibility(View.GONE);
        }
        if (viewHolder.assignIv != null) {
            viewHolder.assignIv.setVisibility(View.GONE);
        }
        if (viewHolder.priorityIv != null) {
            viewHolder.priorityIv.setVisibility(View.GONE);
        }

        if (feed == null) {
            return;
        }

        BinderFeed binderFeed = feed.getOriginalFeed();
        if (feed.getFeedType() == 11) {
            BinderTodo binderTodo = binderFeed.getTodo();
            if (binderTodo == null) {
                return;
            }

            boolean isDone = false;
            if (viewHolder.dueDateIv != null) {
                isDone = binderTodo.isCompleted();
                if (binderTodo.getDueDate() > 0) {
                    viewHolder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dueDateIv.setVisibility(View.GONE);
                }
                // A completed item keeps its icons visible but disabled.
                viewHolder.dueDateIv.setEnabled(!isDone);
            }

            if (viewHolder.assignIv != null) {
                if (binderTodo.getAssignee() != null) {
                    viewHolder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.assignIv.setVisibility(View.GONE);
                }

                viewHolder.assignIv.setEnabled(!isDone);
            }

            if (viewHolder.priorityIv != null) {
                if (binderTodo.isMarked()) {
                    viewHolder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.priorityIv.setVisibility(View.GONE);
                }

                viewHolder.priorityIv.setEnabled(!isDone);
            }

        } else {
            BinderFlow binderFlow = binderFeed.getFlow();
            if (binderFlow == null) {
                return;
            }

            boolean isDone = binderFlow.isCompleted();
            EntityBase baseObject = binderFlow.getBaseObject();
            if (viewHolder.dueDateIv != null) {
                long dueDate = binderFlow.getDueDate();
                if(dueDate == 0 && baseObject != null && baseObject instanceof BinderTodo){
                    dueDate = ((BinderTodo) baseObject).getDueDate();
                }
                if (dueDate > 0) {
                    viewHolder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dueDateIv.setVisibility(View.GONE);
                }
                viewHolder.dueDateIv.setEnabled(!isDone);
            }

            if (viewHolder.checklistIv != null) {
                if (binderFlow.getChecklistCount() > 0) {
                    viewHolder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checklistIv.setVisibility(View.GONE);
                }
                viewHolder.checklistIv.setEnabled(!isDone);
            }

            if (viewHolder.assignIv != null) {
                if (binderFlow.getAssignee() != null) {
                    viewHolder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.assignIv.setVisibility(View.GONE);
                }

                viewHolder.assignIv.setEnabled(!isDone);
            }

            if (viewHolder.priorityIv != null) {
                if (binderFlow.isMarked()) {
                    viewHolder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.priorityIv.setVisibility(View.GONE);
                }

                viewHolder.priorityIv.setEnabled(!isDone);
            }
        }
    }

    /**
     * The missed call text shows the time the meeting ended. The container becomes clickable only
     * for a single-member meeting.
     */
    private void setFeedMissedCall(ViewHolder viewHolder, DecoratedFeed feed) {

        if (viewHolder.missedCallText != null) {
            String timeString = DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getMeetEndedTime());
            String time = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME, timeString);
            viewHolder.missedCallText.setText(time);
        }
        if (viewHolder.missedCallContainer != null) {
            if (isSingleMemberMeet(feed)) {
                viewHolder.missedCallContainer.setOnClickListener(this);
            }
        }
    }

    private void setReplyCommentColor(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null || viewHolder == null) {
            return;
        }
        int textColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor;
        } else {
            textColor = otherTextColor;
        }
        // A colour of 0 means no branded colour was loaded, so the colour from the layout is kept.
        if (textColor != 0) {
            viewHolder.replyComment.setTextColor(textColor);
        }
    }

    private void setExternalIndicator(ViewHolder viewHolder, DecoratedFeed feed) {
        if (viewHolder.externalIndicator != null) {
            if (!feed.isMyself() && feed.getFeedType() != 10) {
                BinderMember member = feed.getOriginalFeed().getActor();
                // The indicator shows only on the last item of a group. The flag must be on, the
                // viewer must be an org member, and the actor's org id must differ from the
                // viewer's.
                if (isGroupEnd(getPosition(feed)) && Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator)
                        && MyProfileInteractorImpl.getInstance().isOrgMember()
                        && !member.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())
                        ) {

                    viewHolder.externalIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.externalIndicator.setVisibility(View.GONE);
                }
            } else {
                viewHolder.externalIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void setFeedFavorite(ViewHolder viewHolder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        int textColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor;
        } else {
            textColor = otherTextColor;
        }

        if (viewHolder.favorite != null) {
            boolean isFavorite = feed.getOriginalFeed().isFavorite();
            viewHolder.favorite.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            if (textColor != 0) {
                ((BrandingStateImageView) viewHolder.favorite).setDefaultColor(textColor);
            }
        }
    }

    /**
     * Nothing changes when the feed has no attachments. Otherwise the feed is marked as showing
     * attachments and the first divider is shown.
     */
    private void setFeedEmailAttachments(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null) {
            return;
        }

        List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
        if (attachments != null && attachments.size() > 0) {
            // resetHolder runs before any attachment view is added. Each view gets its index i in
            // the list.
            resetHolder(viewHolder);
            feed.setShowingAttachment(true);

            for (int i = 0; i < attachments.size(); ++i) {
                addAttachmentView(viewHolder.attachmentContainer, attachments.get(i), feed, i);
            }

            if (null != viewHolder && null != viewHolder.dividers && viewHolder.dividers.length > 0) {
                viewHolder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a bookmark page as cover, title, description and url. The title falls back from the
     * file name to the page name.
     */
    private void setFeedBookmark(ViewHolder viewHolder, DecoratedFeed feed, Context context) {
        if (feed == null || viewHolder == null) {
            return;
        }

        BinderPage page = feed.getOriginalFeed().getFirstPage();
        if (page == null) {
            Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
            setFeedTodoIcons(viewHolder, feed);
            return;
        }

        // Only pages of type 60 are drawn as bookmarks.
        if (page.getType() != 60) {
            Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", page.getType());
            setFeedTodoIcons(viewHolder, feed);
            return;
        }

        String name = null;
        BinderFile file = page.getFile();
        if (file != null) {
            name = file.getName();
        } else {
            name = page.getName();
        }
        String description = page.getDescription();
        String url = page.getUrl();
        Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}", page.hasThumbnail(),
                name, description, url);

        // Without cover, title and description the url is shown in full
        boolean noContent = true;
        if (!page.hasThumbnail()) {
            viewHolder.picContainer.setVisibility(View.GONE);
        } else {
            viewHolder.picContainer.setVisibility(View.VISIBLE);
            viewHolder.pic.setVisibility(View.VISIBLE);
            noContent = false;
            // The page size is scaled by one ratio so the aspect ratio is kept. For example, a
            // 400x300 page with a ratio of 0.5 gives a 200x150 thumbnail, and those same numbers
            // are passed to the image loader.
            float imageDimensionMultiple = ImageUtil.getImageRatioForWebLinkPage((int) page.getWidth(), (int) page.getHeight());
            int imageWidth = (int) (page.getWidth() * imageDimensionMultiple);
            int imageHeight = (int) (page.getHeight() * imageDimensionMultiple);

            if (viewHolder.pic != null) {
                RelativeLayout.LayoutParams imgLP = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
                imgLP.width = imageWidth;
                imgLP.height = imageHeight;

                viewHolder.pic.setLayoutParams(imgLP);
            }

            MXImageLoader.loadPageThumbnail(page, viewHolder.pic, imageWidth, imageHeight);
        }

        if (TextUtils.isEmpty(name)) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            noContent = false;
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(name);
        }

        if (TextUtils.isEmpty(description)) {
            viewHolder.subtext.setVisibility(View.GONE);
        } else {
            noContent = false;
            viewHolder.subtext.setVisibility(View.VISIBLE);
            viewHolder.subtext.setText(description);
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
            viewHolder.weblinkUrl.setVisibility(View.GONE);
        } else {
            viewHolder.weblinkUrl.setVisibility(View.VISIBLE);
            // Auto-link and single-line settings are set on both branches because the view is
            // reused between bindings.
            if (noContent) {
                viewHolder.weblinkUrl.setSingleLine(false);
                viewHolder.weblinkUrl.setEllipsize(null);
                viewHolder.weblinkUrl.setAutoLinkMask(Linkify.ALL);
            } else {
                viewHolder.weblinkUrl.setSingleLine();
                viewHolder.weblinkUrl.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.weblinkUrl.setAutoLinkMask(0);
            }
            viewHolder.weblinkUrl.setText(url);
        }

        setFeedTodoIcons(viewHolder, feed);
    }

    /**
     * Returns null for a null feed. Otherwise it uses the data provider's description of the
     * original feed.
     */
    private String getFeedDescription(DecoratedFeed feed) {
        if (feed == null) {
            return null;
        }

        //show feed description here
        BinderFeed binderFeed = feed.getOriginalFeed();
        return mDataProvider.getBinderDescription(binderFeed);
    }

    private void setTodoTitle(ViewHolder holder, DecoratedFeed feed, String title, boolean todo) {
        if (feed == null || holder == null) {
            return;
        }

        if (holder.todoTitle != null) {
            // Paint flags stay on a recycled TextView, so strikethrough is cleared before every
            // bind and set again only where needed.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        int textColor = 0;
        boolean showTodoIcons = false;
        int todoTitleColor = 0;
        int todoIconColor = 0;
        int spannedTitleColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor;
            todoTitleColor = expandedCount;
            todoIconColor = mineTextColor;
            spannedTitleColor = infoColor;
        } else {
            textColor = otherTextColor;
            todoTitleColor = incomingSpanColor;
            todoIconColor = expiryColor;
            spannedTitleColor = highlightColor;
        }

        String specialText = null;
        int curFeedType = feed.getOriginalFeedType();
        // The spaces around the placeholder keep the icon apart from the words on either side.
        String todoIcon = " [TODOICON] ";
        // Newlines are stripped so the title inside the sentence is one line and matches
        // removeEnter exactly when it is searched for later.
        String removeEnter = title.replaceAll("\n", "");
        String iconTitle = todoIcon + removeEnter;

        boolean isDone = false;
        if (curFeedType == 608) {
            isDone = true;
            specialText = context2.getString(R.string.Completed) + iconTitle;
        } else if (curFeedType == 609) {
            specialText = context2.getString(R.string.Reopened_x, iconTitle);
        } else if (curFeedType == 604) {
            BinderMember effectedUser = feed.getOriginalFeed().getEffectedUser();
            if (effectedUser == null || TextUtils.isEmpty(effectedUser.getName())) {
                specialText = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, iconTitle);
            } else if (effectedUser.isMyself() ){
                specialText = ApplicationDelegate.getString(R.string.Assigned_to_you, iconTitle);
            } else {
                String effectedName = UserNameUtil.getMemberFullName(effectedUser);
                specialText = ApplicationDelegate.getString(R.string.Assigned_to_x_x, effectedName, iconTitle);
            }
        } else if (curFeedType == 602) {
            specialText = ApplicationDelegate.getString(R.string.Updated_x, iconTitle);
        } else {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.VISIBLE);
            }
            if (holder.todoTitle != null && holder.todoCheckbox != null) {
                holder.todoTitle.setText(title);
                TextPaint paint = holder.todoTitle.getPaint();
                int flag = holder.todoTitle.getPaint().getFlags();
                if (todo) {
                    paint.setFlags(flag | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                    if (todoTitleColor != 0) {
                        holder.todoCheckbox.setDisableDefaultColor(todoTitleColor);
                    }
                    holder.todoCheckbox.setActivated(false);
                    holder.todoCheckbox.setEnabled(false);
                } else {
                    paint.setFlags(flag & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                    if (spannedTitleColor != 0) {
                        holder.todoCheckbox.setActivateDefaultColor(spannedTitleColor);
                    }
                    holder.todoCheckbox.setActivated(true);
                    holder.todoCheckbox.setEnabled(true);
                }
            }

            specialText = null;
            showTodoIcons = true;
        }

        if (!TextUtils.isEmpty(specialText)) {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.GONE);
            }
            specialText = specialText + " ";
            SpannableStringBuilder span = new SpannableStringBuilder(specialText);
            span.setSpan(getFeedTypeIcon(feed, FeedKind.TODO), specialText.indexOf("[TODOICON]"), specialText.indexOf("[TODOICON]") + "[TODOICON]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // When no branded colour is set, the fallbacks are mxGrey60 for the title span and
            // mxGrey40 for the text, or chat_text_color in the plain case.
            if (todoTitleColor == 0) {
                todoTitleColor = ApplicationDelegate.getColor(R.color.mxGrey60);
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(todoTitleColor);

            int todoTitleStart = specialText.indexOf("[TODOICON]") + "[TODOICON]".length();
            title = removeEnter;

            // The title is searched for only after the placeholder, so a copy of the same words
            // inside the localized prefix or an assignee name is not the one coloured. The format
            // always embeds iconTitle, so the search finds it.
            todoTitleStart = specialText.indexOf(title, todoTitleStart);
            span.setSpan(colorSpan, todoTitleStart, todoTitleStart + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (isDone) {
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                span.setSpan(strikethroughSpan, todoTitleStart, todoTitleStart + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            // Italic covers the whole sentence, including the icon placeholder and the trailing
            // space.
            span.setSpan(styleSpan, 0, specialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.todoTitle.setText(span);
            if (todoIconColor == 0) {
                todoIconColor = context2.getResources().getColor(R.color.mxGrey40);
            }
            holder.todoTitle.setTextColor(todoIconColor);

            // The sentence form is limited to 2 lines and the plain title to 5.
            holder.todoTitle.setMaxLines(2);
        } else {
            if (textColor == 0) {
                textColor = context2.getResources().getColor(R.color.chat_text_color);
            }
            holder.todoTitle.setTextColor(textColor);

            holder.todoTitle.setMaxLines(5);
        }

        bindFeedDetail(feed, holder);

        if (showTodoIcons) {
            setFeedTodoIcons(holder, feed);
        } else {
            setFeedTodoIcons(holder, null);
        }
    }

}
