package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ChatListViewAdapter";
    public static final String ICON_TAG = "[ICONTAG]";
    public static final Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", "belrazo"));
    private static final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));
    protected BinderChatProvider mDataProvider;
    protected ChatControllerImpl mChatController;
    private ChatListViewAdapterNotification notificationListener;
    private ColorFilter myColorFilter;
    private ColorFilter incomingColorFilter;
    private BinderMember currentMember;
    private EntityBase currentEntity;
    private int outgoingBackgroundColor = OrgBranding.getInstance().getOutgoingMsgBackgroundColor();
    private int incomingBackgroundColor = OrgBranding.getInstance().getIncomingMsgBackgroundColor();
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int expandedCount = 0;
    private int outgoingTodoColor = 0;
    private int infoColor = 0;
    private int linkColor = 0;
    private int badgeColor = 0;
    private int dueColor = 0;
    private int otherTextColor = 0;
    private int expiryColor = 0;
    private int incomingSpanColor = 0;
    private int dividerColor = 0;
    private int highlightColor = 0;
    private int incomingReplyColor = 0;
    private int failedCount = 0;
    private int hiddenCount = 0;
    private int defaultTextColor = 0;
    private int actorNameTextColor = 0;
    private List<Boolean> expandedStates;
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
    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();
    private boolean hasSocialUser = false;
    private Handler handler = new Handler();
    private Context context2;
    private ChatConfig chatConfig;

    /**
     * The provider may be null. Then there is no controller, no chat config and no social-user
     * flag.
     */
    public ChatListViewAdapter(Context c, BinderChatProvider dataProvider) {
        super(c);
        context2 = c;
        mDataProvider = dataProvider;
        expandedStates = new ArrayList<Boolean>();

        if (dataProvider != null) {
            // The controller is looked up by binder id. Colors are applied only when it and its
            // config are found, and chatConfig stays null otherwise.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(dataProvider.getBinderId(), "ChatController");
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                applyChatConfigColors();
            }

            hasSocialUser = mDataProvider.hasSocialUser();
        }
    }

    /**
     * A plain feed is the transaction header followed by the binder comment.
     */
    private void bindPlainFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindTransactionHeader(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        // Holders are reused, so views from a previous transaction are reset before either the
        // card or the plain-content branch fills them.
        resetTransactionViews(holder, feed, context);

        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (transaction != null) {
            String card = transaction.getCard();
            if (!TextUtils.isEmpty(card)) {
                bindTransactionProgress(holder, feed);
                holder.flexibleRichTextView.setVisibility(View.GONE);
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getChatActionColor());
                View cardView = CardsFactory.createFeedView(context, card, true, null);
                // The card container is cleared before adding, so a reused holder never shows more
                // than one card view.
                holder.tranCardsLayout.removeAllViews();
                holder.tranCardsLayout.addView(cardView);
                holder.tranCardsLayout.setVisibility(View.VISIBLE);
            } else {
                bindTransactionInfo(holder, feed);
                if (holder.flexibleRichTextView != null) {
                    holder.flexibleRichTextView.setVisibility(View.VISIBLE);
                    holder.flexibleRichTextView.setText(transaction.getContent());
                }
                holder.tranCardsLayout.setVisibility(View.GONE);
            }

            int status = transaction.getStatus();
            long expiryDate = transaction.getExpiryDate();
            if (holder.tranExpiryDateTv != null) {
                // The expiry line is shown only when an expiry date is set and the status is below
                // 30.
                holder.tranExpiryDateTv.setVisibility((expiryDate > 0 && status < 30) ? View.VISIBLE : View.GONE);
            }
            // The text is set whenever a date exists, even when the view was just hidden by
            // status, so re-showing it needs no rebinding.
            if (expiryDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_Date_, DateFormatUtil.formatDateTime(expiryDate, false)));
            }
        }
    }

    private void bindContactFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }

        if (holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }

        if (holder.saveContact != null) {
            // The plain tag is set every time. The vCard tag is set only once a parsed vCard
            // exists, so a click before the download finishes finds only the feed.
            holder.saveContact.setTag(feed);
        }


        if (null != feed.getContactVCard()) {
            setVcfInfo(holder, feed, feed.getContactVCard());
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
        } else {
            // vCard not parsed yet: download the resource first
            BinderResource vcfResource = feed.getOriginalFeed().getResource();
            // The listener gets this adapter, the resource, the feed and the holder, because the
            // vCard arrives after this method returns.
            vcfResource.download(new VCardDownloadListener(this, vcfResource, feed, holder));
        }
    }

    private void bindBinderFeed(ViewHolder holder, DecoratedFeed feed) {
        // With a missing holder or feed this only logs and binds nothing.
        if (null == holder || null == feed) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        } else {
            BinderObject binder = feed.getOriginalFeed().getBinderObject();
            if (binder == null) {
                if (holder.itemView != null) {
                    // A feed without a binder object hides the whole row instead of showing empty
                    // fields.
                    holder.itemView.setVisibility(View.GONE);
                }
            } else {
                if (holder.itemView != null) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }

                if (holder.tvBinderTopic != null) {
                    String topic = BinderUtil.getDisplayTitle(feed.getOriginalFeed());
                    holder.tvBinderTopic.setText(topic);
                }

                String binderDescription = feed.getOriginalFeed().getBinderObject().getDescription();
                if (holder.tvDescription != null) {
                    // An empty binder description falls back to the feed's own description.
                    if (TextUtils.isEmpty(binderDescription)) {
                        binderDescription = getFeedDescription(feed);
                    }

                    holder.tvDescription.setText(binderDescription);
                }

                if (holder.tvMembersCount != null) {
                    // The member count is passed both to choose the plural form and as its format
                    // argument, and the result is lowercased.
                    holder.tvMembersCount.setText(ApplicationDelegate.getQuantityString(R.plurals.x_Members, binder.getMemberCount(), binder.getMemberCount()).toLowerCase());
                    holder.tvMembersCount.setVisibility(mDataProvider.isPublicConversation() ? View.GONE : View.VISIBLE);
                }

                if (holder.tvAddMembers != null) {
                    holder.tvAddMembers.setText(ApplicationDelegate.getString(R.string.add_format, context2.getString(R.string.Invite).toUpperCase()));
                }

                if (holder.tvAddMembers != null) {
                    // Public conversations never show the invite action. Otherwise the flag
                    // decides whether write permission or being a conversation allows it.
                    if (mDataProvider.isPublicConversation()) {
                        holder.tvAddMembers.setVisibility(View.GONE);
                    } else {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                            holder.tvAddMembers.setVisibility(BinderUtil.canWrite(binder) ? View.VISIBLE : View.GONE);
                        } else {
                            // Only support invite member for conversation
                            holder.tvAddMembers.setVisibility(binder.isConversation() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is bound when either the feed or the holder is null. Without attachments the holder
     * is reset, so a reused row shows none.
     */
    private void bindEmailFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (null != feed && null != holder) {
            if (null != holder.text) {
                holder.text.setText(feed.getOriginalFeed().getEmailSubject());
            }

            bindFeedHeader(holder, feed);
            bindAvatar(holder, feed);

            List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
            if ((null != attachments) && (!attachments.isEmpty())) {
                setFeedEmailAttachments(feed, holder);
            } else {
                resetHolder(holder);
            }

            setFeedTodoIcons(holder, feed);
            applyTextColors2(feed, holder);
        }
    }

    private void bindFeedText(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        // Every text built below ends with this suffix, e.g. " - 10:30".
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());

        int feedType = originalFeed.getType();

        // Type 603 is shown as a deleted to-do and 805 as a canceled meet. Both put the icon tag
        // in front of the name.
        if (feedType == 603 || feedType == 805) {
            String actorName = BinderFeedUtil.getActorName(originalFeed);
            FeedKind feedKind = null;
            String content = null;
            String formatedContent = "";

            if (feedType == 603) {
                feedKind = FeedKind.TODO;
                content = ICON_TAG + " " + originalFeed.getActivityTodo().getName();
                formatedContent = ApplicationDelegate.getString(R.string.deleted, actorName, content);
            } else if (feedType == 805) {
                feedKind = FeedKind.MEET;
                content = ICON_TAG + " " + originalFeed.getMeetTopic();
                formatedContent = ApplicationDelegate.getString(R.string.canceled_x, actorName, content);
            }

            String formatted = formatedContent + time;

            SpannableString span = new SpannableString(formatted);
            // The span covers exactly the tag: "[ICONTAG]" is 9 characters, so a tag found at
            // index 12 is replaced by the icon over 12 to 21. The format string must keep the
            // content, so the tag is in the text; otherwise indexOf returns -1 and setSpan throws.
            span.setSpan(getFeedTypeIcon(feed, feedKind), formatted.indexOf(ICON_TAG), formatted.indexOf(ICON_TAG) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (null != holder.text) {
                holder.text.setText(span);
            }
        } else if (feedType == 1200) { //Signing completed
            String filename = SignUtils.getSignatureFileName(originalFeed);
            String content = ICON_TAG + " " + filename;
            String formatedContent = ApplicationDelegate.getString(R.string.Signing_completed_, content);
            FeedKind feedKind = FeedKind.FILE;
            String formatted = formatedContent + time;

            SpannableString span = new SpannableString(formatted);
            span.setSpan(getFeedTypeIcon(feed, feedKind), formatted.indexOf(ICON_TAG), formatted.indexOf(ICON_TAG) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable range is the first occurrence of the file name in the final text, so
            // any earlier identical text would take the span instead.
            span.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getChatActionColor(), new ClickableSpanNoUnderline.OnClickListener() {
                @Override
                public void onClick(View view, ClickableSpanNoUnderline span) {
                    if (notificationListener != null) {
                        notificationListener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed, holder.text, null);
                    }
                }
            }), formatted.indexOf(filename), formatted.indexOf(filename) + filename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (null != holder.text) {
                holder.text.setText(span);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (feedType == 1221) { //Transaction deleted
            String actorName = BinderFeedUtil.getActorName(originalFeed);
            String transactionTitle = originalFeed.getTransactionTitle();
            // A missing title still leaves "[ICONTAG] ", so the icon span always has its tag.
            String content = ICON_TAG + " " + (null == transactionTitle ? "" : transactionTitle);
            String formatedContent = ApplicationDelegate.getString(R.string.deleted, actorName, content);
            FeedKind feedKind = FeedKind.TRANSACTION;
            String formatted = String.format("%s%s", formatedContent, time);

            SpannableString span = new SpannableString(formatted);
            span.setSpan(getFeedTypeIcon(feed, feedKind), formatted.indexOf(ICON_TAG), formatted.indexOf(ICON_TAG) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (null != holder.text) {
                holder.text.setText(span);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // All other feed types take their text from the data provider, with the time appended.
            SpannableStringBuilder text = mDataProvider.getFeedContentText(feed);
            text.append(time);
            int status = originalFeed.getStatus();
            if (status == 10 || status == 20 || status == 30) {
                if (holder.text != null) {
                    holder.text.setText(text);
                    holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                holder.text.setText(text);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }


        }
    }


    /**
     * Selects which icon getFeedTypeIcon puts in place of the icon tag.
     */
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Host callback for item taps and for progress updates of a bar and its label.
     */
    public interface ChatListViewAdapterNotification {
        void onItemClick(final ChatListViewAdapterNotificationType adapterNotificationType, DecoratedFeed feed, View view, Object object);

        void onProgressbarUpdate(final ProgressBar progressBar, final TextView textView, final boolean determine);
    }
}
