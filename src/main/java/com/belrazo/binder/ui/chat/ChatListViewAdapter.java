/*
 * Turns each DecoratedFeed of a chat into a list row and routes taps on rows to a host listener.
 * newView picks a layout from the feed type and the sender's side, collects its child views into a
 * ViewHolder, and stores that holder and the bubble's GradientDrawable as view tags. bindView
 * reads both back, fills the shared parts (date header, avatar, name and time, read mark,
 * favorite), hands the content to one bind method per feed type, and then rounds the bubble and
 * picture corners by the row's place in its sender group. onClick and onLongClick turn the clicked
 * view id and the feed type into a ChatListViewAdapterNotificationType for the registered
 * listener. Colors are copied once from ChatConfig in the constructor. Grouping reads
 * expandedStates by position, so updateTimeStamp must have rebuilt it for the current item count
 * before rows are bound.
 */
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
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.RepeatEntity;
import android.net.Uri;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import org.json.JSONObject;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import com.belrazo.binder.ui.widget.RoundImageView;
import java.util.Map;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.ChatActionColorImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import android.graphics.Color;
import android.os.Bundle;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import org.parceler.Parcels;
import android.text.style.StrikethroughSpan;
import com.belrazo.binder.model.entity.UserObject;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.mepsdk.util.URLUtil;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.core.MEPCoreManager;
import java.util.Iterator;
import android.graphics.drawable.Drawable;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import java.net.MalformedURLException;
import java.net.URL;
import android.graphics.BitmapFactory;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.Comparator;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ChatListViewAdapter";
    /**
     * Placeholder that text builders put into a string and then cover with the ImageSpan from
     * getFeedTypeIcon. "[ICONTAG]" is nine characters long, which is why the setSpan calls below
     * end their range at indexOf(...) + 9. When the span is set it replaces the placeholder's
     * characters on screen, so the literal text is not drawn.
     */
    public static final String ICON_TAG = "[ICONTAG]";
    public static final Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", "belrazo"));
    /**
     * One shared grey span, built when the class is first loaded, so ApplicationDelegate must
     * already resolve colors at that point. bindMeetFeed attaches this same instance to the text
     * after the meet icon for feed codes 804 and 801 when no span color is configured.
     */
    private static final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));
    /**
     * Supplies the binder id, the social-user flag, feed content text and binder descriptions. The
     * constructor accepts null, but bindFeedText, bindContentText, bindBinderFeed,
     * getFirstEnterUser and getFeedDescription call it directly, so rows of those kinds need a
     * provider.
     */
    protected BinderChatProvider mDataProvider;
    /**
     * Controller registered under the binder id with the key "ChatController". The adapter only
     * uses it to get chatConfig. It is null when the provider is null or nothing is registered,
     * and then no ChatConfig colors are applied.
     */
    protected ChatControllerImpl mChatController;
    /**
     * The single listener that receives every click, long click and attachment event as an
     * onItemClick call. Each dispatch checks for null, so events that arrive between
     * unregisterNotification and registerNotification are dropped.
     */
    private ChatListViewAdapterNotification notificationListener;
    private ColorFilter myColorFilter;
    private ColorFilter incomingColorFilter;
    /**
     * Member chosen by getFirstEnterUser: the other, non-bot, enabled member with the smallest
     * last-accessed time. bindReadStatus compares that time with a message's creation time, and
     * onUserEnterBinder reacts only when this member enters.
     */
    private BinderMember currentMember;
    /**
     * Entity set through setSelectEntity. bindView paints the row whose BinderFeed id equals this
     * entity's id with the highlight color and clears the background of every other row.
     */
    private EntityBase currentEntity;

    /**
     * Bubble fill colors, starting from org branding. notifyDataSetChanged replaces them with
     * dueColor and hiddenCount (the ChatConfig background colors) when those are non-zero.
     * bindView always applies the outgoing value, but applies the incoming one only when it is
     * non-zero and otherwise keeps the layout's own fill.
     */
    private int outgoingBackgroundColor = OrgBranding.getInstance().getOutgoingMsgBackgroundColor();
    private int incomingBackgroundColor = OrgBranding.getInstance()
            .getIncomingMsgBackgroundColor();

    /**
     * The color fields below stay 0 unless applyChatConfigColors sets them. Every reader treats 0
     * as "not configured" and keeps the layout or resource default. myTextColor, mineTextColor,
     * expandedCount, outgoingTodoColor, infoColor, linkColor and badgeColor all receive the same
     * outgoing text color.
     */
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int expandedCount = 0;

    private int outgoingTodoColor =  0;
    private int infoColor = 0;

    private int linkColor =  0;

    private int badgeColor =  0;

    private int dueColor =  0;

    /**
     * otherTextColor, expiryColor, incomingSpanColor, dividerColor, highlightColor,
     * incomingReplyColor and failedCount all receive the incoming text color from ChatConfig.
     * hiddenCount receives the incoming background color and dueColor the outgoing background
     * color.
     */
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
    /**
     * One Boolean per list position, filled by updateTimeStamp; true means the row shows a date
     * header and starts a new group. isFirstInGroup and isGroupEnd index it by position without a
     * size check, so it must be rebuilt whenever the item count changes. bindTimestamp is the only
     * reader that checks the size.
     */
    private List<Boolean> expandedStates;
    /**
     * Bitmap and drawable slots released by cleanup, which recycles the four bitmaps and sets all
     * ten drawable references to null.
     */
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
    /**
     * vCard parse tasks that are still running, keyed by the downloaded file path.
     * VCardDownloadListener adds entries, VCardLoadCallback removes them on success, and cleanup
     * cancels what is left and sets the map to null. Both callbacks check for null, so after
     * cleanup new tasks are simply not tracked.
     */
    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();
    /**
     * Read once from the provider in the constructor. When true, isReadStatusEnabled returns
     * false, so read marks stay hidden.
     */
    private boolean hasSocialUser = false;
    /**
     * Handler on the looper of the thread that built the adapter. bindUrlPreview posts its delayed
     * re-checks here, and notifyDataSetChanged removes all of them before each refresh.
     */
    private Handler handler = new Handler();
    /**
     * Context passed to the constructor, used for resources, string formatting and dip conversions
     * during binding.
     */
    private Context adapterContext;
    /**
     * ChatConfig of the controller. Besides colors, it decides read receipts in
     * isReadStatusEnabled and file sharing in addAttachmentView. When it is null, those checks
     * fall back to feature flags or branding.
     */
    private ChatConfig chatConfig;

    public ChatListViewAdapter(Context c, BinderChatProvider dataProvider) {
        super(c);
        adapterContext = c;
        mDataProvider = dataProvider;
        expandedStates = new ArrayList<Boolean>();

        // A null provider leaves the controller, chatConfig and every configured color unset, so
        // all color fields stay 0 and the defaults are used. applyChatConfigColors is also
        // skipped, including its feature-flag override for outgoing text colors.
        if (dataProvider != null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(dataProvider.getBinderId(), "ChatController");
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                // Colors are copied into the int fields only here, so the adapter keeps the values
                // ChatConfig had at construction.
                applyChatConfigColors();
            }

            hasSocialUser = mDataProvider.hasSocialUser();
        }
    }

    /**
     * Binds a flow whose base object type is 80: the transaction header in the reply area, then
     * the flow's binder comment as a quote.
     */
    private void bindPlainFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindTransactionHeader(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        // Resets the transaction views first, because the row may be recycled from another
        // transaction. The reset also fills the title and subtitle.
        resetTransactionViews(holder, feed, context);

        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (transaction != null) {
            String card = transaction.getCard();
            // A non-empty card string takes over the body: the step progress is shown, the rich
            // text view is hidden, and the card view built by CardsFactory goes into
            // tranCardsLayout. Without a card, the textual step summary and the transaction
            // content are shown instead.
            if (!TextUtils.isEmpty(card)) {
                bindTransactionProgress(holder, feed);
                holder.flexibleRichTextView.setVisibility(View.GONE);
                // The branding color is set on CardsFactory before createFeedView, so the card is
                // built with the current chat action color.
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getChatActionColor());
                View cardView = CardsFactory.createFeedView(context, card, true, null);
                // removeAllViews comes first because a recycled row may still hold another feed's
                // card; without it, cards would pile up in the layout.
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
            // The expiry line is visible only when an expiry date exists and the status is below
            // 30. bindTransactionProgress uses 30, 40 and 50 for the completed, canceled and
            // expired states, so closed transactions hide the line.
            if (holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setVisibility((expiryDate > 0 && status < 30) ? View.VISIBLE : View.GONE);
            }
            if (expiryDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_Date_, DateFormatUtil.formatDateTime(expiryDate, false)));
            }
        }
    }

    /**
     * Binds a contact row (type 28). Name and avatar are hidden first and shown again by
     * setVcfInfo once a parsed vCard exists. The save button carries the feed as its tag and the
     * vCard under tag_key_2 for the SAVE_CONTACT click.
     */
    private void bindContactFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }

        if (holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }

        if (holder.saveContact != null) {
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
            // Starts the download of the contact resource. On completion, VCardDownloadListener
            // parses the file in a ContactFileLoadTask, and its callback calls setVcfInfo with
            // this holder and feed. setVcfInfo also caches the vCard on the feed, so the next bind
            // takes the branch above.
            vcfResource.download(new VCardDownloadListener(this, vcfResource, feed, holder));
        }
    }

    /**
     * Binds the conversation beginning row (type 14): topic, description, member count and the
     * invite link. A feed without a binder object hides the whole row.
     */
    private void bindBinderFeed(ViewHolder holder, DecoratedFeed feed) {
        if (null == holder || null == feed) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        } else {
            BinderObject binder = feed.getOriginalFeed().getBinderObject();
            if (binder == null) {
                if (holder.itemView != null) {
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
                    if (TextUtils.isEmpty(binderDescription)) {
                        // An empty binder description falls back to the provider's description for
                        // the feed.
                        binderDescription = getFeedDescription(feed);
                    }

                    holder.tvDescription.setText(binderDescription);
                }

                if (holder.tvMembersCount != null) {
                    // The member count comes from a plural resource and is lower-cased. The count
                    // is hidden in public conversations.
                    holder.tvMembersCount.setText(ApplicationDelegate.getQuantityString(R.plurals.x_Members, binder.getMemberCount(), binder.getMemberCount()).toLowerCase());
                    holder.tvMembersCount.setVisibility(mDataProvider.isPublicConversation() ? View.GONE : View.VISIBLE);
                }

                // The invite label wraps the upper-cased Invite string in the add_format resource.
                if (holder.tvAddMembers != null) {
                    holder.tvAddMembers.setText(ApplicationDelegate.getString(R.string.add_format, adapterContext.getString(R.string.Invite).toUpperCase()));
                }

                if (holder.tvAddMembers != null) {
                    // Invite link rule: hidden in public conversations. Otherwise, with the
                    // enable_invite_members_for_all flag on it is shown to anyone who can write to
                    // the binder, and with the flag off only for conversations.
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

    private void bindEmailFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (null != feed && null != holder) {
            if (null != holder.text) {
                holder.text.setText(feed.getOriginalFeed().getEmailSubject());
            }

            bindFeedHeader(holder, feed);
            bindAvatar(holder, feed);

            List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
            // Attachment views are rebuilt on every bind. Without attachments, resetHolder still
            // clears the child views and divider left over from a recycled row.
            if ((null != attachments) && (!attachments.isEmpty())) {
                setFeedEmailAttachments(feed, holder);
            } else {
                resetHolder(holder);
            }

            setFeedTodoIcons(holder, feed);
            // Colors are applied after the attachments are added, because applyTextColors2 tints
            // the icons of the attachment child views present at that moment.
            applyTextColors2(feed, holder);
        }
    }

    /**
     * Binds centered info rows (types 3, 20, 21 and 23); each message ends with " - " and the time
     * of day. Feed codes 603, 805, 1200 and 1221 get a sentence with an inline type icon, and
     * every other code uses the provider's content text.
     */
    private void bindFeedText(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());

        int feedType = originalFeed.getType();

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
            // The icon span covers the nine placeholder characters. Example: if formatted is "X
            // deleted [ICONTAG] Plan - 10:30", indexOf returns 10 and the span runs from 10 to 19,
            // so only the placeholder becomes the icon. The format resource must keep the
            // placeholder; otherwise indexOf returns -1 and setSpan throws.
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
            // The file name becomes a clickable span in the chat action color. Tapping it sends a
            // SIGN event with this feed and holder.text as the view. The clickable range starts at
            // the first occurrence of the file name in the formatted text.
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
                // LinkMovementMethod lets the ClickableSpan receive taps. Without it the text
                // still renders, but the span never fires.
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (feedType == 1221) { //Transaction deleted
            String actorName = BinderFeedUtil.getActorName(originalFeed);
            String transactionTitle = originalFeed.getTransactionTitle();
            // A missing title becomes an empty string, so the sentence shows only the icon where
            // the title would be.
            String content = ICON_TAG + " " + (null == transactionTitle ? "" : transactionTitle);
            String formatedContent = ApplicationDelegate.getString(R.string.deleted, actorName, content);
            FeedKind feedKind = FeedKind.TRANSACTION;
            // The deleted sentence is followed by the time suffix. The TRANSACTION kind makes
            // getFeedTypeIcon draw the file icon.
            String formatted = String.format("%s%s", formatedContent, time);

            SpannableString span = new SpannableString(formatted);
            span.setSpan(getFeedTypeIcon(feed, feedKind), formatted.indexOf(ICON_TAG), formatted.indexOf(ICON_TAG) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (null != holder.text) {
                holder.text.setText(span);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // Other codes use the provider's text builder, and the time suffix is appended to that
            // builder in place.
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
     * Selects the badge drawn by getFeedTypeIcon. Each kind has one lazily created drawable per
     * side, and TRANSACTION reuses the file icon.
     */
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Callback implemented by the screen that hosts the list. The adapter handles only a few taps
     * itself: read-receipt details, inline GIF playback, URL preview opening and image taps in
     * rich text. Everything else goes through onItemClick.
     */
    public interface ChatListViewAdapterNotification {

        public void onProgressbarUpdate(ProgressBar progressBar, TextView txtInfo, boolean megLang);

        /* Only dispatch the item click event on generic area, e.g. avatar, todo reply, pic ImageView.
         * Please check onClick(View v) for specified event handle.
         */
        public void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object data);

    }
    private int extraColor = 0;

    /**
     * Binds a meet row (type 9). Views are reset first, then the raw feed code chooses which parts
     * show: the plain topic, a formatted line with the meet icon, a join button, a recording play
     * panel, the scheduled time and the repeat rule.
     */
    private void bindMeetFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context)
    {
        if (feed != null) {
            // Everything below goes back to its default, because rows are reused across meet feeds
            // of different codes.
            if (holder.meetRepeat != null) {
                holder.meetRepeat.setVisibility(View.GONE);
            }
            if (holder.text != null) {
                holder.text.setVisibility(View.GONE);
                holder.text.setMaxLines(1);
                holder.text.setTypeface(holder.text.getTypeface(), Typeface.ITALIC);
            }
            if (holder.title != null) {
                holder.title.setVisibility(View.GONE);
                holder.title.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
            }
            if (holder.playContainer != null) {
                holder.playContainer.setVisibility(View.GONE);
            }
            if (holder.meetContainer != null) {
                holder.meetContainer.setVisibility(View.VISIBLE);
            }
            if (holder.joinContainer != null) {
                holder.joinContainer.setVisibility(View.GONE);
            }

            if (holder.meetSubInfoContainer != null) {
                holder.meetSubInfoContainer.setVisibility(View.VISIBLE);
            }
            if (holder.meetCancelInfo != null) {
                holder.meetCancelInfo.setVisibility(View.GONE);
            }
            if (holder.meetScheduledTime != null) {
                holder.meetScheduledTime.setVisibility(View.GONE);
            }
            if (holder.space != null) {
                holder.space.setVisibility(View.VISIBLE);
            }
            if (holder.picSmall != null) {
                holder.picSmall.clearColorFilter();
            }

            int titleColor = 0, textColor = 0, spanColor = 0;
            boolean showTodoIcons = false;
            boolean showScheduleTime = false;
            boolean showTypeIcon = false;
            int textRes = 0;
            boolean showTypeText = false;

            BinderFeed bf = feed.getOriginalFeed();
            String name = BinderFeedUtil.getActorFullName(bf);
            final UserBinder meet = bf.getMeet();
            String topic = meet != null ? meet.getName() : null;
            if (TextUtils.isEmpty(topic)) {
                topic = bf.getMeetTopic();
            }
            if (bf.isMeetDeleted()) {
                String title = bf.getMeetTopic();
                if (holder.meetCancelInfo != null) {
                    holder.meetCancelInfo.setVisibility(View.VISIBLE);
                }
                if (holder.title != null) {
                    holder.title.setText(title);
                    holder.title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
                    holder.title.setVisibility(View.VISIBLE);
                }
                holder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
                holder.picSmall.setVisibility(View.GONE);
                if (holder.space != null) {
                    holder.space.setVisibility(View.GONE);
                }
                setFeedTodoIcons(holder, null);
                return;
            } else {
                holder.meetCancelInfo.setVisibility(View.GONE);
            }

            // Outgoing rows take their colors from myTextColor, expandedCount and mineTextColor,
            // incoming rows from otherTextColor, incomingSpanColor and expiryColor. All of them
            // stay 0 without ChatConfig, which keeps the defaults set above.
            if (feed.isMyself()) {
                titleColor = myTextColor;
                textColor = expandedCount;
                spanColor = mineTextColor;
            } else {
                titleColor = otherTextColor;
                textColor = incomingSpanColor;
                spanColor = expiryColor;
            }
            switch (bf.getType()) {
                case 802:
                    // The join panel appears only when the last meet status is 20 and the recorded
                    // start is not earlier than the meet's own start time. Otherwise the started
                    // line is shown, as for the other codes.
                    if (bf.getLastMeetStatus() == 20 && meet != null
                            && bf.getMeetStartedTime() >= meet.getMeetStartTime()) {
                        if (holder.meetContainer != null) {
                            holder.meetContainer.setVisibility(View.GONE);
                        }
                        if (holder.joinContainer != null) {
                            holder.joinContainer.setVisibility(View.VISIBLE);
                        }

                        if (holder.actionButton != null) {
                            holder.actionButton.setMeetStyle();
                            holder.actionButton.setTag(feed);
                            // The button reads Rejoin when LiveMeetManager reports this meet's
                            // session as running, and Join otherwise. Its tag is the feed for the
                            // JOIN_MEET click.
                            if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                                holder.actionButton.setText(R.string.Rejoin);
                            } else {
                                holder.actionButton.setText(R.string.Join);
                            }
                        }
                        if (holder.subtext != null) {
                            holder.subtext.setText(ApplicationDelegate.getString(R.string.x_is_calling_to_meet, name));
                        }
                        showScheduleTime = true;
                    } else {
                        if (holder.meetContainer != null) {
                            holder.meetContainer.setVisibility(View.VISIBLE);
                        }
                        if (holder.joinContainer != null) {
                            holder.joinContainer.setVisibility(View.GONE);
                        }
                        textRes = R.string.Stared_x;
                        showTypeText = showTodoIcons = showTypeIcon = showScheduleTime = true;
                    }
                    break;

                case 803:
                    textRes = R.string.Ended_x;
                    showTypeIcon = showScheduleTime = showTypeText = true;
                    break;

                case 800:
                    showScheduleTime = showTodoIcons = true;
                    break;

                case 801:
                    textRes = R.string.Rescheduled_x;
                    showTypeText = showScheduleTime = showTypeIcon = true;
                    break;

                case 804:
                    textRes = R.string.flow_available_recording_for;
                    if (holder.meetSubInfoContainer != null) {
                        holder.meetSubInfoContainer.setVisibility(View.GONE);
                    }
                    if (holder.playContainer != null) {
                        holder.playContainer.setVisibility(View.VISIBLE);
                        // The play panel carries the feed as its tag, and onClick forwards it as
                        // PLAY_MEET_RECORDING.
                        holder.playContainer.setTag(feed);
                    }
                    if (holder.meetRecordTv != null && bf.getMeetRecordName() != null) {
                        holder.meetRecordTv.setText(bf.getMeetRecordName());
                    }
                    if (holder.text != null) {
                        holder.text.setMaxLines(2);
                    }
                    showTypeText = showTypeIcon = true;
                    break;

                case 805:
                    textRes = R.string.Removed_x;
                    showTypeText = showScheduleTime = showTypeIcon = true;
                    break;

                case 806:
                    textRes = R.string.Renamed_x;
                    showTypeText = showScheduleTime = showTypeIcon = true;
                    break;

                default:
                    showScheduleTime = showTypeIcon = true;
                    break;
            }

            if (holder.title != null && titleColor != 0) {
                holder.title.setTextColor(titleColor);
            }
            if (holder.text != null && textColor != 0) {
                holder.text.setTextColor(textColor);
            }
            if (showTypeText && holder.text != null) {
                // sameBinder is true when there is no topic; in that case the text after the icon
                // is left uncolored.
                boolean sameBinder = TextUtils.isEmpty(topic);
                // "[ICONTAG]" is replaced by the meet icon span
                String msg = ApplicationDelegate.getString(textRes, " [ICONTAG] " + topic);
                SpannableString spannable = new SpannableString(msg);
                // The resource textRes must place its argument in the text, or indexOf returns -1
                // and setSpan throws. The icon covers the nine placeholder characters. The color
                // span then runs from the end of the placeholder to the end of the message,
                // covering the topic.
                spannable.setSpan(getFeedTypeIcon(feed, FeedKind.MEET), msg.indexOf("[ICONTAG]"), msg.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!sameBinder) {
                    // A configured span color wins. Without one, codes 804 and 801 use the shared
                    // grey span, and the other codes leave the topic in the text color.
                    if (spanColor != 0) {
                        spannable.setSpan(new ForegroundColorSpan(spanColor), msg.indexOf("[ICONTAG]") + 9, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (bf.getType() == 804 || bf.getType() == 801) {
                        spannable.setSpan(colorSpan, msg.indexOf("[ICONTAG]") + 9, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.text.setText(spannable);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                // Without a formatted line, the topic goes into the title view instead.
                if (holder.title != null) {
                    holder.title.setText(topic);
                    holder.title.setVisibility(View.VISIBLE);
                }
            }

            // 802 shows the actual start time and 803 the end time. All other codes show the
            // scheduled start followed by the duration; for example, a start at 10:00 and an end
            // at 10:45 pass a difference of 2,700,000 ms to DurationUtils.
            if (showScheduleTime) {
                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setVisibility(View.VISIBLE);
                    if (bf.getType() == 803
                            || bf.getType() == 802) {
                        String start;
                        if (bf.getType() == 802) {
                            // The flags from AndroidUtils.getSystemHourFormat are combined with
                            // time, year and date, so the string carries the full date as well as
                            // the time.
                            start = DateUtils.formatDateTime(getContext(), bf.getMeetStartedTime(),
                                    AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);

                            holder.meetScheduledTime.setText(start);
                        } else {
                            String end = DateUtils.formatDateTime(getContext(), bf.getMeetEndedTime(),
                                    AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
                            holder.meetScheduledTime.setText(end);
                        }
                    } else {
                        String start = DateUtils.formatDateTime(getContext(), bf.getMeetScheduledStartTime(),
                                AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_SHOW_DATE);
                        long startTime = bf.getMeetScheduledStartTime();
                        long endTime = bf.getMeetScheduledEndTime();
                        long duration = endTime - startTime;
                        holder.meetScheduledTime.setText(String.format("%s - %s", start,
                                DurationUtils.format(getContext(), duration)));
                    }
                }
            } else {
                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setVisibility(View.GONE);
                }
            }

            // The repeat line is hidden first. It is shown only when an ICS factory exists, the
            // meet's repeat rule parses and the frequency type is non-zero; for 802 and 803 it
            // stays hidden. The text is still built for a zero frequency, but the view remains
            // hidden.
            if (showScheduleTime) {
                if (holder.meetRepeat != null) {
                    holder.meetRepeat.setVisibility(View.GONE);
                    if (bf.getType() != 803
                            && bf.getType() != 802) {
                        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
                        if (icalFactory != null && meet != null) {
                            RepeatEntity entity = icalFactory.getProvider().fromRRule(meet.getRRule());
                            if (entity != null) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(ApplicationDelegate.getString(R.string.Repeat) + " ");
                                if (entity.getFreqType() != 0) {
                                    builder.append(BinderUtil.getRepeatMeetFrequencyDescription(entity));
                                    holder.meetRepeat.setVisibility(View.VISIBLE);
                                }

                                String repEnd;
                                // End type 4 renders as Never. Any other end type formats the
                                // rule's end date with an abbreviated weekday and month.
                                if (entity.getEndType() == 4) {
                                    repEnd = adapterContext.getString(R.string.Never);
                                } else {
                                    repEnd = DateUtils.formatDateTime(adapterContext, entity.getEndDate().getTime(),
                                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                                }
                                // Frequency and end are separated by a line break, so the repeat
                                // view shows two lines.
                                builder.append(" \n" + adapterContext.getString(R.string.End_Repeat) + ": ").append(repEnd);
                                holder.meetRepeat.setText(builder.toString());
                            }
                        }
                    }
                }
            } else {
                if (holder.meetRepeat != null) {
                    holder.meetRepeat.setVisibility(View.GONE);
                }
            }

            // The small indicator shows either the due-date icon in grey aligned to the top (when
            // showTypeIcon is set) or the meet icon tinted with the branding action color and
            // centered. The schedule and repeat text take the matching color, falling back to the
            // chat text color or grey.
            if (holder.picSmall != null) {
                int timeColor = 0, repeatColor = 0;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (showTypeIcon) {
                    holder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                    holder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxGrey40));
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    timeColor = titleColor != 0 ? titleColor : ApplicationDelegate.getColor(R.color.chat_text_color);
                    repeatColor = titleColor != 0 ? titleColor : ApplicationDelegate.getColor(R.color.chat_text_color);
                } else {
                    holder.picSmall.setImageResource(R.drawable.ic_meet);
                    holder.picSmall.setColorFilter(OrgBranding.getInstance().getChatActionColorFilter());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    timeColor = spanColor != 0 ? spanColor : ApplicationDelegate.getColor(R.color.mxGrey60);
                    repeatColor = spanColor != 0 ? spanColor : ApplicationDelegate.getColor(R.color.mxGrey60);
                }
                holder.picSmall.setLayoutParams(params);
                holder.picSmall.setVisibility(View.VISIBLE);
                // A configured text color overrides either tint. LightingColorFilter(0xFF000000,
                // c) multiplies each RGB channel by zero and adds c, so every visible pixel
                // becomes exactly c while its alpha is kept.
                if (textColor != 0) {
                    holder.picSmall.setColorFilter(new LightingColorFilter(0xFF000000, textColor));
                }
                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setTextColor(timeColor);
                }
                if (holder.meetRepeat != null) {
                    holder.meetRepeat.setTextColor(repeatColor);
                }
            }

            if (showTodoIcons) {
                setFeedTodoIcons(holder, feed);
            } else {
                setFeedTodoIcons(holder, null);
            }
        }
    }

    /**
     * Binds types 18 and 19. Code 610 is drawn by bindTodo with its two-line limit. Everything
     * else removes the line limit again, since a recycled row may still carry bindTodo's limit.
     */
    private void bindContentText(ViewHolder holder, final DecoratedFeed feed, Context context) {
        BinderFeed bf = feed.getOriginalFeed();
        if (bf.getType() == 610) {
            bindTodo(holder, feed);
            return;
        }

        SpannableStringBuilder spDisplayName = mDataProvider.getFeedContentText(feed);
        if (holder.text != null) {
            holder.text.setMaxLines(Integer.MAX_VALUE);
            holder.text.setText(spDisplayName);
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void bindUploadProgress(ViewHolder holder, final DecoratedFeed feed, Context context) {
        final BinderFeed bf = feed.getOriginalFeed();
        // A vCard feed whose contact has not been parsed is not shown as an upload. The runnable
        // switches the feed to type 28 and refreshes, so the row is rebuilt with the contact
        // layout. Posting to the view defers the type change and refresh until the current bind
        // has returned.
        boolean vFileNotFound = BinderFeedUtil.isVCFFeed(bf) && !feed.isVCardHasParse();
        if (vFileNotFound && holder.pbUploading != null) {
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    feed.mType = 28;
                    notifyDataSetChanged();
                }
            });
            return;
        }
        // isProgressDone hides the sending spinner. The cancel button and upload bar appear only
        // while the file is uploading, and the total progress is truncated to an int.
        boolean bIsSendingMsg = feed.isProgressDone();

        if(holder.pbSending != null) {
            holder.pbSending.setVisibility(bIsSendingMsg ? View.GONE : View.VISIBLE);
        }
        if(holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading()? View.VISIBLE : View.GONE);
        }
        if(holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int)bf.getTotalProgress());
        }

        bindFilePreview(holder, feed, true);
        setFileTitle(holder, feed, context);
        setFeedTodoIcons(holder, feed);
        bindPageIndicator(holder, bf);
    }

    /**
     * Binds an audio row (type 5): preview and title, the play button tagged with the feed, and
     * the upload state.
     */
    private void bindAudioFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFeedHeader(holder, feed);
        setFileTitle(holder, feed, context);

        if (holder.playButton != null) {
            final boolean isUploading = feed.isFileUploading();
            holder.playButton.setVisibility(isUploading ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }
        Object tag = feed.getTag();
        // The feed tag holds the playback state: PLAYING shows the stop image and any other state
        // the play image. A tag that is not an AudioFeedState leaves the image from the layout or
        // a previous bind.
        if (tag instanceof AudioFeedState) {
            AudioFeedState state = (AudioFeedState) tag;
            if (holder.playButton != null) {
                if (state == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }
        if(holder.pbSending != null){
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            // Until the first page exists as a server page, the message counts as sending: the
            // spinner shows and the play button is disabled.
            final boolean isSending = page == null || !page.isServerPage();
            holder.pbSending.setVisibility(isSending ? View.VISIBLE: View.GONE);
            if (holder.playButton != null){ holder.playButton.setEnabled(!isSending); }
        }
        if(holder.cancelButton != null){
            holder.cancelButton.setVisibility(feed.isFileUploading()? View.VISIBLE : View.GONE);
        }
        if(holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int)feed.getOriginalFeed().getTotalProgress());
        }

        setFeedTodoIcons(holder, feed);
    }

    /**
     * Flow base type 10: shows the base file header, then the flow's binder comment as a quote.
     */
    private void bindCommentFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindFlowFile(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    /**
     * For a flow based on a comment, the reply title shows the comment text, or the Voice_Message
     * string when the comment has media. A missing feed, flow or comment base returns without
     * touching the view.
     */
    private void bindFlowCommentText(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        if (feed == null) return;
        BinderFeed bf = feed.getOriginalFeed();
        BinderFlow bFlow = bf.getFlow();
        if (bFlow == null) return;
        EntityBase base = bFlow.getBaseObject();
        if (!(base instanceof BinderComment)) return;
        BinderComment feedComment = (BinderComment) base;
        String desc = feedComment.hasMedia() ? ApplicationDelegate.getString(R.string.Voice_Message) : feedComment.getText();

        setReplyTitle(holder, desc, false);
    }

    /**
     * Quotes the flow comment, falling back to the binder comment. When both are null,
     * setFeedQuote shows nothing.
     */
    private void bindComment(final ViewHolder holder, final DecoratedFeed feed) {
        if (feed == null) return;
        BinderFeed bf = feed.getOriginalFeed();
        BinderComment qComment = bf.getFlowComment();
        if (qComment == null) {
            qComment = bf.getBinderComment();
        }

        setFeedQuote(holder, feed, qComment);
    }

    /**
     * For a flow based on a position comment, the reply title gets the comment text. When the page
     * still exists, the page preview with the comment's marker replaces the picture container.
     */
    private void bindPositionComment(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        if (feed == null) return;
        BinderFeed bf = feed.getOriginalFeed();
        BinderFlow bFlow = bf.getFlow();
        if (bFlow == null) return;
        EntityBase base = bFlow.getBaseObject();
        if (!(base instanceof BinderPositionComment)) return;
        BinderPositionComment comment = (BinderPositionComment) base;
        BinderPage page = comment.getPage();
        String desc = BinderCommentUtil.getComment(comment);
        if(!TextUtils.isEmpty(desc)){
            setReplyTitle(holder, desc, true);
        }
        if (page != null && !page.isDeleted()) {
            bindPositionCommentPreview(holder, page, comment, feed);
        } else {
            Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
        }
    }

    /**
     * Quotes the feed's binder comment. It runs after the header binders of plain, comment,
     * reference and collection flows.
     */
    private void bindBinderComment(ViewHolder holder, DecoratedFeed feed) {
        if(feed == null) return;
        setFeedQuote(holder, feed, feed.getOriginalFeed().getBinderComment());
    }

    private int incomingMsgBackgroundColor = OrgBranding.getInstance().getIncomingMsgBackgroundColor();
    private int firstState = 0;
    private int secondState = 0;
    private int thirdState = 0;
    private int fourthState = 0;
    private int fifthState = 0;
    private int sixthState = 0;
    private int seventhState = 0;
    private int eighthState = 0;
    private int ninthState = 0;
    private int tenthState = 0;
    private int eleventhState = 0;
    private int twelfthState = 0;
    private int thirteenthState = 0;

    /**
     * Collection flow header (base type 50). When the base object is a SignatureFile, its name
     * becomes the reply title and the owner line shows Created_by_ with its creator. The first
     * page is previewed without GIF playback.
     */
    private void bindSignatureFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        SignatureFile file = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof SignatureFile) {
            file = (SignatureFile) baseObject;
        }
        if (file == null) {
            return;
        }
        String name = file.getName();
        if (!TextUtils.isEmpty(name)) {
            setReplyTitle(holder, name, true);
        }

        // The same base object is read as a BinderFile to get its first page.
        BinderFile binderFile = (BinderFile) baseObject;
        BinderPage firstPage = binderFile.getFirstPage();
        BinderMember creator = file.getCreator();
        final TextView objectOwner = holder.objectOwner;
        if (objectOwner != null) {
            objectOwner.setVisibility(View.VISIBLE);
            String full_name = UserNameUtil.getActorFullName(creator);
            final String createdBy = ApplicationDelegate.getString(R.string.Created_by_, full_name);
            objectOwner.setText(createdBy);
        }
        // reply page preview
        bindReplyPagePreview(holder, binderFile, firstPage, false);
    }

    /**
     * Transaction header for flow base type 80: the title in the reply area, a type-specific icon
     * in place of the page preview, and the creator line.
     */
    private void bindTransactionHeader(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();

        if (flow == null) {
            return;
        }
        BinderTransaction transaction = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof BinderTransaction) {
            transaction = (BinderTransaction) baseObject;
        }
        if (transaction == null) {
            return;
        }

        String desc = transaction.getTitle();
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(desc)) {
                holder.replyTitle.setText(desc);
            } else {
                holder.replyTitle.setText("");
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            // The page-style background is removed so the icon shows bare. bindFeed sets the
            // background back at the start of every bind, so other flows keep it.
            holder.picContainer.setBackgroundDrawable(null);
        }

        // transaction types: 10 approval, 20 acknowledgement, 30 file request
        if (holder.pic != null) {
            if (transaction.getType() == 10) {
                holder.pic.setImageResource(R.drawable.ic_action_type_approval);
            } else if (transaction.getType() == 20) {
                holder.pic.setImageResource(R.drawable.ic_action_type_ackownledgement);
            } else if (transaction.getType() == 30) {
                holder.pic.setImageResource(R.drawable.ic_action_type_file_request);
            } else {
                holder.pic.setImageResource(R.drawable.ic_trans_logo);
            }
            holder.pic.setVisibility(View.VISIBLE);
        }

        final TextView objectOwner = holder.objectOwner;
        if (objectOwner != null) {
            objectOwner.setVisibility(View.VISIBLE);
            String full_name = UserNameUtil.getMemberFullName(transaction.getCreator());
            final String createdBy = ApplicationDelegate.getString(R.string.Created_by_, full_name);
            objectOwner.setText(createdBy);
        }
    }

    /**
     * Binds reply rows (types 2 and 24). The shared views are reset first. Then code 102
     * dispatches on the flow's base object type and code 260 handles position comment replies;
     * other codes keep only the reset state.
     */
    private void bindFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        // hide audio view
        holder.audioContainer.setVisibility(View.GONE);
        // hide attachment
        holder.attachmentContainer.setVisibility(View.GONE);
        // hide reply comment button
        holder.replyComment.setVisibility(View.GONE);
        // The comment view carries the feed, so onClick can map taps on it to a flow event.
        holder.replyComment.setTag(feed);

        if (holder.pbSending != null) {
            // Local feeds not yet confirmed by the server show the sending spinner.
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.pic != null) {
            holder.pic.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            // Restores the page background that bindTransactionHeader removes for transaction
            // flows.
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed binderFeed = feed.getOriginalFeed();

        switch (binderFeed.getType()) {
            case 102:
                BinderFlow flow = binderFeed.getFlow();
                if (flow == null) {
                    break;
                }
                // Base object types map to binders: 10 comment, 70 flow, 20 file, 60 reference, 50
                // collection, 80 plain. Any other type leaves the reset views.
                int flowType = flow.getBaseObjectType();
                switch (flowType) {
                    case 10:
                        bindCommentFeed(holder, feed, context);
                        break;
                    case 70:
                        bindFlow(holder, feed, context);
                        break;
                    case 20:
                        bindFileFeed(holder, feed, context);
                        break;
                    case 60:
                        bindReferenceFeed(holder, feed, context);
                        break;
                    case 50:
                        bindCollectionFeed(holder, feed, context);
                        break;
                    case 80:
                        bindPlainFeed(holder, feed, context);
                        break;
                }
                break;
            case 260:
                // Code 260 is bound only when it is a position comment reply; otherwise the reset
                // state remains.
                if (binderFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentReplyFeed(holder, feed, context);
                }
                break;
        }

    }

    /**
     * Base type 20: the file header plus the quoted flow or binder comment.
     */
    private void bindFileFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindFlowFile(holder, feed, context);
        bindComment(holder, feed);
    }

    /**
     * Code 260 position comment reply: the marker preview plus the quoted comment.
     */
    private void bindPositionCommentReplyFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindPositionComment(holder, feed, context);
        bindComment(holder, feed);
    }

    /**
     * Base type 60: the reference name with the meet icon, plus the binder comment.
     */
    private void bindReferenceFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindFlowName(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    /**
     * Base type 50: the signature file header plus the binder comment.
     */
    private void bindCollectionFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindSignatureFeed(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    /**
     * Title from BinderFeedUtil.getFileName. A null title view or a null feed leaves the title
     * unchanged.
     */
    private void setFileTitle(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (holder.title != null && feed != null) {
            String title = BinderFeedUtil.getFileName(feed.getOriginalFeed());
            holder.title.setText(title);
        }
    }

    private void bindTodoFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        BinderTodo todo = feed.getOriginalFeed().getTodo();
        if (todo == null) {
            return;
        }
        setTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
    }

    /**
     * Binds transaction activity rows (type 31): title, icon, time and a code-specific info line.
     * Title and icon are re-enabled first, because code 1221 disables them on a shared row.
     */
    private void bindTransactionInfo2(ViewHolder holder, DecoratedFeed feed) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        BinderFeed originalFeed = feed.getOriginalFeed();
        // title
        if (holder.transactionTitle != null) {
            if (transaction != null) {
                holder.transactionTitle.setText(transaction.getTitle());
            }
            holder.transactionTitle.setEnabled(true);
        }
        // icon
        if (holder.transactionIcon != null) {
            holder.transactionIcon.setEnabled(true);
        }
        // time
        if (holder.transactionTime != null) {
            String text = DateFormatUtil.formatOnlyTime(originalFeed.getTimestamp());
            holder.transactionTime.setText(text);
        }
        // content
        switch (originalFeed.getType()) {
            case 1225:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info
                if (transaction.getType() == 0) {
                    // Transaction type 0 prefixes the submitted message with You or the actor's
                    // full name. Other types use the action-specific message alone.
                    String submittedMsg = BinderFeedUtil.getSubmittedFeedMsg(originalFeed);
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(String.format("%1$s %2$s",
                                feed.getOriginalFeed().isSentFromMyself() ? adapterContext.getString(R.string.You)
                                        : BinderFeedUtil.getActorFullName(originalFeed), submittedMsg));
                    }
                } else {
                    String submittedMsgForAction = BinderFeedUtil.getSubmittedFeedMsgForAction(originalFeed);
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(submittedMsgForAction);
                    }
                }
                break;
            case 1222:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info

                List<BinderTransaction.Step> steps = originalFeed.getSteps();

                // Info text per transaction type. Approval reports completed for status 30 and
                // canceled for 40; any other status leaves the text unchanged. Acknowledgement
                // always reports completed. A file request reports ready for review when the feed
                // carries steps, and completed otherwise.
                if (transaction.getType() == 10) {
                    if (originalFeed.getTransactionStatus() == 30) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(adapterContext.getString(R.string.Approval_completed));
                        }
                    } else if (originalFeed.getTransactionStatus() == 40) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(adapterContext.getString(R.string.Approval_canceled));
                        }
                    }
                } else if (transaction.getType() == 20) {
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(adapterContext.getString(R.string.Acknowledgement_completed));
                    }
                } else if (transaction.getType() == 30) {
                    if (originalFeed.getSteps() != null) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(adapterContext.getString(R.string.File_Request_ready_for_review));
                        }
                        break;
                    } else {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(adapterContext.getString(R.string.File_Request_completed));
                        }
                    }
                } else {
                    // For other types, a status update with steps lists each step's assignee as
                    // @Full Name, separated by spaces; for example, two steps give "@A @B" inside
                    // Main_Chat_Transaction_Action_Required. Otherwise the text field of the
                    // display-status JSON goes into Transaction_Updated.
                    if (originalFeed.isTransactionStatusUpdated() && steps != null) {
                        String[] usernameArray = new String[steps.size()];
                        // A one-element array serves as the counter, because a lambda may only
                        // capture effectively final locals. Each step fills the next slot in list
                        // order.
                        int[] index = {0};
                        steps.forEach(s -> usernameArray[index[0]++] = String.format("@%s", UserNameUtil.getMemberFullName(s.getAssignee())));
                        String action_req = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, String.join(" ", usernameArray));
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(action_req);
                        }
                        break;
                    }
                    JSONObject jsonObject = originalFeed.getTransactionDisplayStatus();
                    if (jsonObject != null) {
                        String updateText = ApplicationDelegate.getString(R.string.Transaction_Updated, jsonObject.optString("text"));
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(updateText);
                        }
                    }
                }
                break;
            // Deleted transaction: the title comes from the feed rather than from the transaction
            // object, and title and icon are shown disabled. The sentence depends on the
            // transaction type and stays empty for other types.
            case 1221:
                if (holder.transactionTitle != null) {
                    holder.transactionTitle.setText(originalFeed.getTransactionTitle());
                    holder.transactionTitle.setEnabled(false);
                }
                if (holder.transactionIcon != null) {
                    holder.transactionIcon.setEnabled(false);
                }
                String actor;
                if (feed.getOriginalFeed().isSentFromMyself()) {
                    actor = adapterContext.getString(R.string.You);
                } else {
                    actor = BinderFeedUtil.getActorFullName(originalFeed);
                }
                // info
                int transactionType = originalFeed.getTransactionType();
                String deleted = "";
                if (transactionType == 10) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_Approval, actor);
                } else if (transactionType == 20) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_Acknowledgement, actor);
                } else if (transactionType == 30) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_File_Request, actor);
                }
                if (holder.transactionInfo != null) {
                    holder.transactionInfo.setText(deleted);
                }
                break;
            case 1229:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info
                if (holder.transactionInfo != null) {
                    // You when the feed came from this user; otherwise the actor's full name.
                    String reopenedBy = feed.getOriginalFeed().isSentFromMyself() ? adapterContext.getString(R.string.You)
                            : BinderFeedUtil.getActorFullName(originalFeed);
                    holder.transactionInfo.setText(adapterContext.getString(R.string.x_reopened_a_File_Request, reopenedBy));
                }
                break;
            case 1227:
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);

                String dueText;
                // Non-zero types show Due_today or Due_on_x from the feed's expiry date. Type 0
                // shows Transaction_expired.
                if (transaction.getType() != 0) {
                    final long dueDate = originalFeed.getExpiryDate();
                    dueText = DateFormatUtil.isToday(dueDate) ? ApplicationDelegate.getString(R.string.Due_today) :
                            ApplicationDelegate.getString(R.string.Due_on_x, DateFormatNewUtil.formatDate(dueDate, false));
                } else {
                    dueText = ApplicationDelegate.getString(R.string.Transaction_expired);
                }

                if (holder.transactionInfo != null) {
                    holder.transactionInfo.setText(dueText);
                }

                break;
        }

    }

    /**
     * Binds approval-style transaction rows (type 32): step progress, a type label and icon, the
     * first attachment and the due line.
     */
    private void bindTransactionDetails(final ViewHolder holder, DecoratedFeed decoratedFeed, Context ctx) {
        resetTransactionViews(holder, decoratedFeed, ctx);
        BinderTransaction transaction = decoratedFeed.getOriginalFeed().getTransaction();
        if (transaction == null) {
            return;
        }
        bindTransactionProgress(holder, decoratedFeed);
        // Other types keep the icon and label from the layout or a previous bind.
        if (transaction.getType() == 10) {
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_approval);
            holder.type.setText(adapterContext.getString(R.string.Approval));
        } else if (transaction.getType() == 20) {
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_ackownledgement);
            holder.type.setText(adapterContext.getString(R.string.Acknowledgement));
        } else if (transaction.getType() == 30) {
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_file_request);
            holder.type.setText(adapterContext.getString(R.string.File_Request));
        }

        List<BinderReference> referenceList = transaction.getReferences();
        // Attachments are hidden for file requests and when there are no references. Otherwise the
        // first file of the first reference names the attachment.
        if (referenceList.isEmpty() || transaction.getType() == 30) {
            holder.attachmentIcon.setVisibility(View.GONE);
            holder.attachmentName.setVisibility(View.GONE);
            holder.attachmentCount.setVisibility(View.GONE);
            holder.attachmentSpace.setVisibility(View.GONE);
        } else {
            holder.attachmentSpace.setVisibility(View.VISIBLE);
            List<EntityBase> referenceFiles = referenceList.get(0).getFiles();
            EntityBase firstFile = null;
            if (referenceFiles != null && !referenceFiles.isEmpty()) {
                firstFile = referenceFiles.get(0);
            }
            BinderPage firstPage = null;
            String fileName = null;
            if (firstFile != null) {
                // A BinderFile supplies its own name and first page; a BinderPage supplies its own
                // name.
                if (firstFile instanceof BinderFile) {
                    firstPage = ((BinderFile) firstFile).getFirstPage();
                    fileName = ((BinderFile) firstFile).getName();
                } else if (firstFile instanceof BinderPage) {
                    firstPage = (BinderPage) firstFile;
                    fileName = firstPage.getName();
                }
                if (TextUtils.isEmpty(fileName)) {
                    // web clip pages are named after their host
                    if (firstPage.getType() == 60) {
                        Uri uri = Uri.parse(firstPage.getUrl());
                        fileName = uri.getHost();
                    } else {
                        fileName = BinderPageUtil.getDefaultFileName(firstPage);
                    }
                }
                // showing attachment info
                holder.attachmentIcon.setVisibility(View.VISIBLE);
                holder.attachmentName.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(fileName);
            }
            // Extra-reference badge: 2 references show "+1", 10 show "+9", and more than 10 show
            // "9+". A single reference hides the badge.
            if (referenceList.size() > 1) {
                holder.attachmentCount.setVisibility(View.VISIBLE);
                if (referenceList.size() > 10) {
                    holder.attachmentCount.setText("9+");
                } else {
                    holder.attachmentCount.setText(String.format("+%d", referenceList.size() - 1));
                }
            } else {
                holder.attachmentCount.setVisibility(View.GONE);
            }
        }

        int status = transaction.getStatus();
        final long dueDate = transaction.getExpiryDate();

        if (holder.tranExpiryDateTv != null) {
            // The due line shows only for open transactions (status below 30) that have a due
            // date. The formatter receives whether the status is 30 or above.
            holder.tranExpiryDateTv.setVisibility(((dueDate > 0L) && (status < 30)) ? View.VISIBLE : View.GONE);
        }
        if (dueDate > 0L) {
            if (holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setTextColor(adapterContext.getResources().getColor(R.color.mxCommon3_60));
                holder.tranExpiryDateTv.setText(DateFormatNewUtil.formatTransactionNewActionDueDate(adapterContext, dueDate, status >= 30));
            }
        }
    }

    /**
     * Hides the review button, status badge, due line, and progress and info blocks, then fills
     * title and subtitle from the transaction. The binders show the blocks again as needed. An
     * empty subtitle hides its view.
     */
    private void resetTransactionViews(final ViewHolder holder, DecoratedFeed feed, Context ctx) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (holder.reviewButton != null) {
            holder.reviewButton.setVisibility(View.GONE);
        }
        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }
        if (holder.tranExpiryDateTv != null) {
            holder.tranExpiryDateTv.setVisibility(View.GONE);
        }
        if (holder.transProcessLayout != null) {
            holder.transProcessLayout.setVisibility(View.GONE);
        }
        if (holder.transInfoLayout != null) {
            holder.transInfoLayout.setVisibility(View.GONE);
        }

        if (transaction != null) {
            if (holder.title != null) {
                holder.title.setText(transaction.getTitle());
            }

            String txtSubText = transaction.getSubtitle();
            if (TextUtils.isEmpty(txtSubText)) {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.GONE);
                }
            } else {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setText(txtSubText);
                }
            }
        }
    }
    /**
     * CHAT narrows the list to chat feeds through isMatched. NONE passes an empty filter, which
     * isMatched accepts for every item.
     */
    public enum FilterType {
        NONE,
        CHAT
    }

    /**
     * Fills a row that newView created for position pos. Common parts come first, the switch binds
     * the type-specific content, and then bubble and picture corners are shaped from the row's
     * place in its sender group. Last, the selection highlight is set or cleared.
     */
    @Override
    protected void bindView(View view, Context context, int pos) {
        // Both tags are set in newView: tag_key_2 holds the ViewHolder and tag_key_1 the bubble's
        // GradientDrawable. The drawable is null for layouts without a bubble container.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
        GradientDrawable drawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
        DecoratedFeed feed = getItem(pos);
        float radiusInDp, radiusInPx;
        // non-zero when the bubble's picture corners follow the bubble's corners
        int count = 0;
        if (feed == null) {
            return;
        }
        // Every clickable child is tagged with the current feed. onClick and onLongClick read the
        // feed back from the clicked view's tag, and a recycled view may now show a different
        // item.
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
        // Several codes share one binder (2, 24; 3, 20, 21, 23; 8, 12; 18, 19). Only codes 5, 7, 8,
        // 10, 12 and 28 set count, so only those shape the picture corners below.
        switch (feed.getFeedType()) {
            case 0:
                bindContentContainer(holder, feed);
                count = 0;
                break;
            case 1:
                setFeedRichText(holder, feed);
                count = 0;
                break;
            case 2:
            case 24:
                bindFeed(holder, feed, context);
                count = 0;
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindFeedText(holder, feed, context);
                count = 0;
                break;
            case 5:
                bindAudioFeed(holder, feed, context);
                count = 1;
                break;
            case 6:
                bindFileTitle(holder, feed, context);
                count = 0;
                break;
            case 7:
                setFeedBookmark(holder, feed, context);
                count = 1;
                break;
            case 8:
            case 12:
                bindUploadProgress(holder, feed, context);
                count = 1;
                break;
            case 9:
                bindMeetFeed(holder, feed, context);
                count = 0;
                break;
            case 10:
                bindEmailFeed(holder, feed, context);
                count = 1;
                break;
            case 11:
                bindTodoFeed(holder, feed, context);
                count = 0;
                break;
            case 14:
                bindBinderFeed(holder, feed);
                count = 0;
                break;
            case 15:
                setFeedPositionComment(holder, feed);
                count = 0;
                break;
            case 18:
            case 19:
                bindContentText(holder, feed, context);
                count = 0;
                break;
            case 22:
                bindSignatureFeed(holder, feed);
                count = 0;
                break;
            case 25:
                bindFeedContent(holder, feed, context);
                count = 0;
                break;
            case 26:
                bindNoteTitle(holder, feed);
                count = 0;
                break;
            case 28:
                bindContactFeed(holder, feed, context);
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
                bindTransactionInfo2(holder, feed);
                count = 0;
                break;
            case 32:
                bindTransactionDetails(holder, feed, context);
                count = 0;
                break;
            default:
                bindUnsupportedMessage(holder);
                count = 0;
                break;
        }
        // Corner radius from chat_bubble_radius. radiusInPx and radiusInDp end up as the picture's
        // top-left and top-right radii.
        radiusInPx = adapterContext.getResources().getDimension(R.dimen.chat_bubble_radius);
        if (drawable != null) {
            float[] radii;
            // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. Outgoing first-of-group and single bubbles square the bottom-right
            // corner, a middle bubble squares top-right and bottom-right, and a last bubble
            // squares top-right. Only first and single bubbles keep a rounded top-right picture
            // corner.
            if (feed.isMyself()) {
                drawable.setColor(outgoingBackgroundColor);
                if (isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f, radiusInPx, radiusInPx};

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
                // Incoming bubbles mirror the rule on the left: first and single bubbles square
                // the bottom-left, a middle bubble squares top-left and bottom-left, and a last
                // bubble squares top-left. For middle and last bubbles radiusInPx becomes 0 after
                // the radii are built, so the picture's top-left turns square; a middle bubble
                // gives the picture {0,0,r,r,0,0,0,0}.
                if (incomingBackgroundColor != 0) {
                    drawable.setColor(incomingBackgroundColor);
                }
                if (isFirstInGroup(pos) && !isGroupEnd(pos)) {
                    radii = new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, 0f, 0f};

                    radiusInDp = radiusInPx;
                } else if (!isFirstInGroup(pos) && !isGroupEnd(pos)) {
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
            radiusInPx = 0f;
            radiusInDp = 0f;
        }

        // For these rows the container's GradientDrawable gets the two top radii. pic gets the
        // same top radii with square bottom corners; it is cast to RoundImageView, so those
        // layouts must use one.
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
        // Transaction rows (type 29) get a fresh title background in the chat action color with
        // the picture's top radii. newView takes no bubble drawable for that layout, so both radii
        // are 0 here.
        if (feed.getFeedType() == 29) {
            if (holder.title != null && holder.title.getBackground() != null) {
                GradientDrawable spanBack = new GradientDrawable();
                spanBack.setColor(OrgBranding.getInstance().getChatActionColor());
                spanBack.setCornerRadii(new float[]{radiusInPx, radiusInPx, radiusInDp, radiusInDp, 0f, 0f, 0f, 0f});
                holder.title.setBackgroundDrawable(spanBack);
            }
        }
        // The selected entity's row is highlighted, with a dark variant only on Android Q and
        // later in dark mode. Every other row gets background 0, so a recycled highlighted view is
        // cleared.
        if ((currentEntity != null && currentEntity instanceof BinderFeed)
                && currentEntity.getId().equals(feed.getOriginalFeed().getId())) {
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
     * Releases resources when the adapter is done. It recycles the cached bitmaps, cancels running
     * vCard parse tasks with interruption allowed, sets the task map to null and drops the cached
     * drawables. After this, the download and parse callbacks stop tracking tasks because they
     * check for a null map.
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
     * FilterType.CHAT passes "chat" to the base filter; any other value passes an empty string.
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
     * Picks the member that drives read marks. It takes the first eligible member (not me, not a
     * bot, not disabled), then any eligible member with an earlier last-accessed time. Example:
     * eligible members last accessed at 500, 300 and 800 leave the one at 300. An empty list, or
     * no eligible member, keeps the previous choice.
     */
    public void getFirstEnterUser() {
        // A new BinderObject with only the binder id set is used to read the member list for that
        // binder.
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
     * Each feed type maps to two view types, type * 2 for outgoing and type * 2 + 1 for incoming,
     * so a recycled view always keeps the side newView chose. Example: a meet (9) is 18 when mine
     * and 19 when incoming. The unread line (16) has one layout, missed calls (30) split by
     * isSingleMemberMeet to match newView, and a missing item returns -1.
     */
    @Override
    public int getItemViewType(int pos) {
        DecoratedFeed feed = getItem(pos);
        if (feed == null) {
            return -1;
        }
        if (feed.getFeedType() == 16) {
            return feed.getFeedType() * 2;
        }
        if (feed.getFeedType() == 30) {
            return (isSingleMemberMeet(feed)) ? feed.getFeedType() * 2 : feed.getFeedType() * 2 + 1;
        }
        return feed.isMyself() ? feed.getFeedType() * 2 : feed.getFeedType() * 2 + 1;
    }
    /**
     * Finds feed by identity and returns the item after it. The last item, or a feed not in the
     * list, gives null. It scans the list, so the cost grows with the item count.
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

    // Inflates the row layout matching the feed type and wires up its click handling.
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        // The type read here must match getItemViewType for this position, because the view is
        // later reused for any item of the same view type.
        DecoratedFeed feed = getItem(position);
        GradientDrawable bg = null;
        ViewHolder holder = new ViewHolder();

        View view;
        // Each case inflates the outgoing (_to) or incoming (_from) layout, stores the children it
        // finds in the holder, and registers this adapter for clicks and long clicks. Cases with a
        // bubble container also capture its GradientDrawable as bg for bindView's corner shaping.
        switch (feed.getFeedType()) {
            case 0:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }

                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                // VoiceFeedHolder wraps this layout's audio controls; bindContentContainer updates
                // it with the feed's audio state.
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                bindFeedIconViews(feed, holder, view);
                // The voice timer is colored once, at inflate time. getItemViewType keeps outgoing
                // and incoming rows in separate pools, so this view never changes side.
                applyVoiceTimerColor(feed, holder.voiceCommentHolder);

                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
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
                // Text width is capped at chat_message_max_width. For outgoing messages,
                // bindUrlPreview later switches the width between wrap content and this maximum.
                holder.flexibleRichTextView.setMaxWidth(this.adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.adapterContext.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setButtonStyle(202);
                // The listener reads the feed from the rich text view's tag on each event, because
                // the view is reused. setFeedRichText and bindView keep that tag current.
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
                        // Taps on the text body are ignored in social conversations and while the
                        // message is still in progress. Otherwise FLOW_SHOW_KEYBOARD goes to the
                        // listener.
                        if (BinderUtil.isSocialConversation(feedView.getOriginalFeed().getBinderObject())) {
                            return;
                        }

                        if (!feedView.isProgressDone()) {
                            return;
                        }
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
                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.notificationListener != null && feedView != null) {
                            // This long click passes the feed read from the rich text view's tag,
                            // and the rich text view as the anchor view. Long clicks on the
                            // container go through this adapter's onLongClick instead.
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feedView, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };
                // Mention highlighting is off, and links and images are tappable. Long clicks on
                // the view also reach this adapter's onLongClick, which maps tv_talk_content_flex
                // to CONTAINER_LONG.
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true); //Enable link
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true); //Enable image
                applyViewTextColor(feed, holder.flexibleRichTextView);

                bindFeedIconViews(feed, holder, view);

                //urlPreview view
                holder.urlPreviewLayout = (ConstraintLayout) view.findViewById(R.id.row_talk_url_layout);
                // The remaining url-preview children are found here. bindUrlPreview uses all of
                // them directly when a comment has preview data.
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

            case 2:
            case 24:
            case 25:
                // Reply rows for types 2, 24 and 25 share one layout. bindView routes 2 and 24 to
                // bindFeed and 25 to bindFeedContent.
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
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                // Title, owner and comment colors are set once, here, for the same reason as the
                // voice timer: a view type never changes side.
                applyTitleColors(feed, holder);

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

            case 15:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }

                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                // Comment text auto-links email addresses, phone numbers and map addresses;
                // setFeedPositionComment adds URL spans on top.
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

            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows have no bubble, avatar or common views. bg stays null, so bindView
                // skips corner shaping, and only the text and timestamp views are found.
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyContentTextColor(feed, holder);
                break;

            case 16:
                // The unread separator needs no child views, so the holder stays empty.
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
                // This case reads the container's background directly, so the row_uc_call layouts
                // must contain layout_info_container.
                bg = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            case 30:
                // The missed call and missed meet layouts are chosen by isSingleMemberMeet, the
                // same test getItemViewType uses. setFeedMissedCall attaches the click only in the
                // single-member case.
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
                // The transaction activity layout has no bubble. The container is found directly
                // instead of through bindCommonViews, so there is no avatar, no name line and no
                // bg.
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.layout_info_container);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            case 13:
                // Type 13 is a bare ProgressBar with an empty holder. bindView falls through to
                // its default case, which finds no rich text view and changes nothing.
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
                // Picture rows for types 5, 8 and 12 share one layout. The play button serves as
                // the video and GIF play control.
                holder.pbUploading = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // The page-count label is drawn at 60% opacity.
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
                // The annotation title is colored by side. bindFileTitle tags it, and clicks on
                // tv_annotation_title map to FLOW.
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
                // Bookmark title, abstract and URL take the side's text colors; setFeedBookmark
                // fills them.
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
                // The single attachment divider is kept in an array; resetHolder hides it and
                // setFeedEmailAttachments shows it.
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
                // Join button for running meets; onClick sends JOIN_MEET with its tag.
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
                // Contact card children. setVcfInfo fills avatar and name, and the save button
                // sends SAVE_CONTACT.
                holder.vcfAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) view.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) view.findViewById(R.id.tv_save);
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
                // Invite link; onClick sends BEGINNING_ADD_MEMBERS with no feed.
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case 22:
            case 26:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                // Signature (22) and note (26) rows share this layout; bindSignatureFeed and
                // bindNoteTitle write a spanned title into it.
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
                holder.flexibleRichTextView.setMaxWidth(this.adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.adapterContext.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setButtonStyle(202);
                // Same listener shape as for type 1, but a root tap sends FLOW, and social
                // conversations are not excluded.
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
                        // Only an unfinished feed stops here. A missing feed falls through, and
                        // the final check then requires a feed before dispatching.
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
                        DecoratedFeed feedView = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.notificationListener != null && feedView != null) {
                            ChatListViewAdapter.this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feedView, holder.flexibleRichTextView, null);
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
                holder.reviewButton = (TextView) view.findViewById(R.id.btn_review);
                // Review button. bindTransactionProgress and bindTransactionInfo show it and set
                // its tag when it is this user's turn, and onClick maps btn_review to FLOW.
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

                // No bubble drawable is taken for transaction layouts, so bindView leaves their
                // background as inflated.
                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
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
                // Attachment summary children; bindTransactionDetails uses all four directly for
                // this layout.
                holder.attachmentSpace = view.findViewById(R.id.attachment_space);

                bindFeedIconViews(feed, holder, view);
                bindCommonViews(holder, view);
                if(holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            // Unknown types get a rich text bubble, which bindUnsupportedMessage fills with the
            // update-app notice. Only long clicks are wired.
            default:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.adapterContext.getResources().getColor(R.color.chat_text_color));
                bindCommonViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    bg = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
        }
        // The bubble drawable and the holder are stored under two tag keys; bindView reads both
        // back.
        view.setTag(R.id.tag_key_1, bg);
        view.setTag(R.id.tag_key_2, holder);
        // Registers the row with ImageRecycler together with this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Resets the shared reply views for a feed, then fills the uploader, the file-name reply title
     * and the quoted page comment. The uploader and preview are bound only when the first page
     * exists and either is not a web link page (type 60) or has a thumbnail.
     */
    private void bindCommonViews(ViewHolder holder, DecoratedFeed feed)
    {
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
        if (page != null && (page.getType() != 60 || page.hasThumbnail())) {
            bindUploader(holder, feed, true);
        }

        setReplyTitle(holder, BinderFeedUtil.getFileName(feed.getOriginalFeed()), true);
        setFeedQuote(holder, feed, comment);
    }

    /**
     * Binds signature rows (type 22) for feed code 1200: the title is a sentence with a file icon,
     * worded by the file's sign status. Outgoing rows use expandedCount and mineTextColor,
     * incoming rows incomingSpanColor and expiryColor.
     */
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

        // Line breaks are removed from the file name. "[TAGICON]" is nine characters long and is
        // later replaced by the file icon.
        String fileNameView = "[TAGICON] "  + fileName.replaceAll("\n", "");
        String name = "";
        boolean showTodoIcons = false;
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
        // The color span runs from 0 to the length before the file part, which relies on the
        // format putting the file at the end. Example: "Signed [TAGICON] a.pdf" is 22 characters
        // and the file part is 15, so the span covers the first 7, "Signed ".
        if (name.contains("[TAGICON]")) {
            imgIcon.setSpan(getFeedTypeIcon(feed, FeedKind.FILE), name.indexOf("[TAGICON]"), name.indexOf("[TAGICON]") + 9,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            imgIcon.setSpan(
                    new ForegroundColorSpan(
                            fileNameColor == 0 ?
                                    ApplicationDelegate.getColor(R.color.mxGrey40) :
                                    fileNameColor),
                    0,
            name.length() - fileNameView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.title.setText(imgIcon);
        holder.title.setTextColor(contentColor == 0 ? adapterContext.getResources().getColor(R.color.mxGrey60):contentColor);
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
        if (files != null && !files.isEmpty()) {
            EntityBase file = files.get(0);
            if (file != null) {
                String fileName = BinderPageUtil.getPageName(file);
                // attachmentContainer, attachmentName and attachmentDeleteTv are used directly, so
                // the row must come from the reply layout that newView fills them for.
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
     * Drops every pending url-preview re-check before refreshing, so only checks posted by the
     * coming binds remain. Afterwards the ChatConfig background colors, when set, replace the
     * bubble colors used by later binds.
     */
    @Override
    public void notifyDataSetChanged() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.notifyDataSetChanged();
        if (this.dueColor != 0) {
            this.outgoingBackgroundColor = this.dueColor;
        }
        if (this.hiddenCount != 0) {
            this.incomingBackgroundColor = this.hiddenCount;
        }
    }

    /**
     * Maps a click to an event type from the view id and the feed's type, then notifies the
     * listener; views without a DecoratedFeed tag are ignored. Cancel-upload is sent even for
     * unfinished feeds, but every other click is ignored until the feed's progress is done.
     */
    @Override
    public void onClick(View v) {
        int elemId = v.getId();

        if (!(v.getTag() instanceof DecoratedFeed))
            return;

        DecoratedFeed feed=(DecoratedFeed)v.getTag();
        ChatListViewAdapterNotificationType type = null;
        if (elemId == R.id.iv_cancel) {
            if (notificationListener != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, feed, v, v.getTag());
            }
            return;
        }

        if (feed != null && !feed.isProgressDone())
            return;

        if (elemId == R.id.iv_play_btn) {
            type = ChatListViewAdapterNotificationType.AUDIO;

        } else if (elemId == R.id.iv_pic_src ||
                elemId == R.id.iv_video_src || elemId == R.id.tv_file_name) {

            // Picture taps on code 250 feeds do nothing.
            if (feed.getOriginalFeed().getType() == 250) {
                return;
            }

            // Signature rows open SIGN; every other picture opens PAGE.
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
                // Meet rows open the flow unless the meet was deleted.
                if (feed.getOriginalFeed().isMeetDeleted()) {
                    return;
                }
                type = ChatListViewAdapterNotificationType.FLOW;
            } else if (feed.getFeedType() == 0
                    || feed.getFeedType() == 1) {
                // Audio (0) and text (1) bubbles open the keyboard flow, except in social
                // conversations.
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
            // The invite link sends no feed. The view still needs a feed tag to pass the check at
            // the top of the method, and bindView sets one.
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
            // The video play button carries the page and picture under the tag keys set by
            // bindFilePreview or bindReplyPagePreview. For a GIF, the original is loaded into the
            // picture in place and the button hides; otherwise the VIDEO event is sent.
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
            // Read-mark taps open ReadReceiptsDetailFragment directly, with a parcel-wrapped copy
            // of the feed under the key BinderFeedVO. type stays null, so no listener event
            // follows.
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

        // The general dispatch needs a listener, a feed and a chosen type; its data argument is
        // null.
        if (notificationListener != null && feed != null && type != null) {
            notificationListener.onItemClick(type, feed, v, null);
        }
    }

    /**
     * Long clicks always consume the event. The avatar sends AVATAR_LONG and the listed content
     * views send CONTAINER_LONG, both with the feed from the view's tag; other views send nothing.
     */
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
     * Runs when a member enters the binder. When read receipts are on and that member is the
     * tracked one, getFirstEnterUser chooses the member with the earliest access again and the
     * list refreshes, so the read marks are recomputed.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        Log.d(TAG, "onUserEnterBinder email = {} ", status.member.getEmail());
        if (!isReadStatusEnabled())
            return;
        // Only the tracked member matters, because read marks depend on the earliest access alone.
        // A null currentMember also returns here.
        if (!(currentMember != null && currentMember.getId().equals(status.member.getId())))
            return;
        getFirstEnterUser();
        notifyDataSetChanged();
    }

    public void registerNotification(ChatListViewAdapterNotification notificationListener)
    {
        this.notificationListener = notificationListener;
    }

    /**
     * The selection takes effect at the next bind; this method does not refresh the list.
     */
    public void setSelectEntity(EntityBase entity) {
        this.currentEntity = entity;
    }

    public void unregisterNotification()
    {
        this.notificationListener = null;
    }

    // Marks, from the newest feed backwards, which feeds start a new day and show a date header.
    public void updateTimeStamp() {
        // The list is rebuilt from newest to oldest with add(0, ...), and the final add(0, true)
        // shifts every entry by one, so the value computed for item i lands in slot i + 1. Slot p
        // is therefore true when p is 0 or item p - 1 is on a different day than the later items.
        // Example: days D1, D1, D2 give [true, false, true].
        expandedStates.clear();
        if (getCount() > 0) {
            DecoratedFeed df = null;
            BinderFeed lastFeed = null;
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
                        expandedStates.add(0, Boolean.valueOf(false));
                        continue;
                    }
                    // When the item is the unread line (16) or the beginning row (14), the next
                    // position starts a new group with a header, and the day reference does not
                    // move.
                    if (df.getFeedType() == 16) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        continue;
                    } else if (df.getFeedType() == 14) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        continue;
                    }

                    long itemTimeStamp = lastFeed.getTimestamp();
                    isExpand = DateFormatUtil.isSameDay(timestamp, itemTimeStamp);
                    // A different day makes this item the new day reference, so the next
                    // comparison uses its timestamp.
                    if (!isExpand) {
                        expandedStates.add(0, Boolean.valueOf(true));
                        timestamp = itemTimeStamp;
                    } else {
                        expandedStates.add(0, Boolean.valueOf(false));
                    }
                }
            }
            expandedStates.add(0, Boolean.valueOf(true));
        }
    }

    /**
     * Copies ChatConfig colors into the adapter's fields. The incoming text color goes into
     * otherTextColor and six related fields, the outgoing text color into myTextColor and six
     * others, and the two background colors into hiddenCount and dueColor. Tint filters are built
     * from the non-zero text colors.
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
                myColorFilter = new LightingColorFilter(Color.BLACK,myTextColor);
            }
            if (otherTextColor != 0) {
                incomingColorFilter = new LightingColorFilter(Color.BLACK, otherTextColor);
            }
        }
        // The feature flag overrides the outgoing text colors with a resource color. myColorFilter
        // was already built from the ChatConfig value, so label icon tints keep that value.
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

    /**
     * "chat" keeps only chat feeds; any other filter string keeps everything.
     */
    @Override
    public boolean isMatched(DecoratedFeed decoratedFeed, String filter) {
        if (filter.equals("chat")) {
            return decoratedFeed.isChatFeed();
        } else {
            return true;
        }
    }
    /**
     * Read by bindNoteTitle for the text before the file name in outgoing notes; while it is 0,
     * the grey default is used.
     */
    private int mineSpanColor = 0;

    /**
     * Shows a transaction's state for row types 29 and 32. A display status from the server wins
     * and only sets the status badge. Without one, status 50 shows the expired badge, 30 and 40
     * show the completed or canceled icon, and any other status draws a progress ring with step
     * counts and this user's position.
     */
    private void bindTransactionProgress(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderTransaction tran = feed.getTransaction();
        int status = tran.getStatus();

        String stepInfo1 = null;
        String stepInfo2 = null;

        BinderTransaction.DisplayStatus displayStatus = tran.getDisplayStatus();
        if (displayStatus != null) {
            if (holder.transactionStatusView != null) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(displayStatus);
            }
        } else {
            switch (status) {
                case 50:
                    // expired
                    if (holder.transactionStatusView != null) {
                        holder.transactionStatusView.setVisibility(View.VISIBLE);
                        holder.transactionStatusView.setExpiredStyle();
                    }
                    break;
                case 30:
                case 40:
                    if (holder.transInfoLayout != null) {
                        holder.transInfoLayout.setVisibility(View.VISIBLE);
                    }
                    // transactionProgressView and tranProgressIv are used directly, so callers
                    // must pass holders from the type 29 or 32 layouts.
                    holder.transactionProgressView.setVisibility(View.GONE);
                    holder.tranProgressIv.setVisibility(View.VISIBLE);
                    int resID = R.drawable.ic_trans_canceled;
                    // stepInfo2 is empty, so the second line is cleared but still made visible
                    // below.
                    stepInfo2 = "";
                    if (status == 30) {
                        stepInfo1 = ApplicationDelegate.getString(R.string.Completed);
                        resID = R.drawable.ic_trans_completed;
                    } else if (status == 40) {
                        stepInfo1 = ApplicationDelegate.getString(R.string.Canceled);
                        resID = R.drawable.ic_trans_canceled;
                    }
                    holder.tranProgressIv.setImageResource(resID);
                    if (holder.transProcessLayout != null) {
                        holder.transProcessLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (holder.transInfoLayout != null) {
                        holder.transInfoLayout.setVisibility(View.VISIBLE);
                    }
                    if (holder.transactionStatusView != null) {
                        holder.transactionStatusView.setVisibility(View.GONE);
                    }
                    holder.transactionProgressView.setVisibility(View.VISIBLE);
                    holder.tranProgressIv.setVisibility(View.GONE);

                    // First pass over the steps in list order; getSteps must not return null.
                    // Statuses 0, 10 and 50 count as pending. leftIndex is the order number of the
                    // first pending step, and bfIndex the 1-based position of the last pending
                    // step with that order. myStepOrder and myIndex follow this user's step and
                    // move to a later own step only once the earlier one reached 20, 30 or 40.
                    List<BinderTransaction.Step> steps = tran.getSteps();
                    int leftIndex = Integer.MIN_VALUE;
                    int bfIndex = 0;
                    int myIndex = 0;
                    int myStepOrder = Integer.MIN_VALUE;
                    boolean hasFinishedStep = false;
                    int currIndex = 0;
                    for (BinderTransaction.Step step : steps) {
                        currIndex++;
                        switch (step.getStatus()) {
                            // steps still waiting for input
                            case 0:
                            case 10:
                            case 50:
                                if (leftIndex == Integer.MIN_VALUE || leftIndex == step.getOrderNumber()) {
                                    leftIndex = step.getOrderNumber();
                                    bfIndex = currIndex;
                                }
                                break;
                            case 30:
                                hasFinishedStep = true;
                                break;
                        }

                        BinderMember assignee = step.getAssignee();
                        if (assignee != null && assignee.isMyself()) {
                            if (myStepOrder == Integer.MIN_VALUE) {
                                myStepOrder = step.getOrderNumber();
                                myIndex = currIndex;
                            } else {
                                // move on to my next step only once my previous one is finished
                                if (steps.get(myIndex - 1).getStatus() == 20
                                        || steps.get(myIndex - 1).getStatus() == 30
                                        || steps.get(myIndex - 1).getStatus() == 40) {
                                    myStepOrder = step.getOrderNumber();
                                    myIndex = currIndex;
                                }
                            }
                        }
                    }

                    // DONE when nothing is pending, DISABLE when this user has no step, and
                    // PROGRESS otherwise.
                    TransactionProgressView.Status progressStatus = leftIndex == Integer.MIN_VALUE ?
                            TransactionProgressView.Status.DONE
                            : myStepOrder == Integer.MIN_VALUE ?
                            TransactionProgressView.Status.DISABLE : TransactionProgressView.Status.PROGRESS;
                    // done_num counts the non-pending steps; beforeCount counts pending steps
                    // whose order number is below this user's.
                    int done_num = 0;
                    int beforeCount = 0;
                    for (BinderTransaction.Step step : steps) {
                        if (step.getStatus() != 0 && step.getStatus() != 10 && step.getStatus() != 50) {
                            done_num++;
                        } else if (myStepOrder != Integer.MIN_VALUE && myStepOrder > step.getOrderNumber()) {
                            beforeCount++;
                        }
                    }

                    holder.transProcessLayout.setVisibility(View.VISIBLE);
                    String content1 = ApplicationDelegate.getString(R.string.In_Progress);
                    String content2 = null;
                    // Without an own step, the line reads done/total: 2 of 5 steps finished gives
                    // "2/5", and a fully finished list gives "5/5".
                    if (myStepOrder == Integer.MIN_VALUE) {
                        String unReadCount = leftIndex == Integer.MIN_VALUE ? steps.size() + "" : done_num + "";
                        content2 = unReadCount + "/" + steps.size();
                    } else {
                        if (leftIndex == Integer.MIN_VALUE)
                            content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                        else {
                            // When this user's order is the active one and their step has status
                            // other than 20 or 30, the counters give way to the review button,
                            // which is visible only while the transaction status is 10. File
                            // requests whose first pending group ends at list position 2 label it
                            // Review_Confirm; others use Waiting_on_your_input.
                            if (myStepOrder == leftIndex) {
                                if (steps.get(myIndex - 1).getStatus() == 20) {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                } else if (steps.get(myIndex - 1).getStatus() == 30) {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                } else {
                                    holder.transProcessLayout.setVisibility(View.GONE);
                                    if (holder.reviewButton != null) {
                                        holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                                        holder.reviewButton.setTag(decoratedFeed);
                                        if (tran.getType() == 30 && bfIndex == 2) {
                                            holder.reviewButton.setText(adapterContext.getString(R.string.Review_Confirm));
                                        } else
                                            holder.reviewButton.setText(adapterContext.getString(R.string.Waiting_on_your_input));
                                    }
                                }
                            } else {
                                // A later order than the active one reports how many pending steps
                                // come first; an earlier one means this user is done. Example:
                                // orders [1, 1, 2] with statuses [30, 10, 0], this user on the
                                // third step, give leftIndex 1, one step before and progress 1 of
                                // 3.
                                if (myStepOrder > leftIndex) {
                                    content2 = ApplicationDelegate.getString(R.string.before_you, beforeCount);
                                } else {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                }
                            }
                        }
                    }

                    // The ring's maximum is the step count. Its progress is done_num, or the full
                    // count when nothing is pending.
                    holder.transactionProgressView.setMaxNum(steps.size());
                    holder.transactionProgressView.setProgressNum(leftIndex == Integer.MIN_VALUE ? steps.size() : done_num);
                    holder.transactionProgressView.setStartAngle(-90f);
                    holder.transactionProgressView.setStatus(progressStatus);
                    stepInfo1 = content1;
                    stepInfo2 = content2;
                    break;
            }
        }

        if (stepInfo1 != null && holder.transactionStepInfo1 != null)
            holder.transactionStepInfo1.setText(stepInfo1);
        // Null texts leave both lines as they were; a non-null second line is also made visible.
        if (stepInfo2 != null && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepInfo2);
        }
    }

    /**
     * Textual variant used for type 29 rows without a card. Statuses 30 and above show a closed
     * state with an icon and two fixed lines. Lower statuses count a step as done once it has an
     * action log, and report the remaining steps and this user's turn.
     */
    private void bindTransactionInfo(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderTransaction tran = feed.getTransaction();
        int status = tran.getStatus();

        String stepInfo1 = null;
        String stepInfo2 = null;

        if (status >= 30) {
            BinderTransaction.DisplayStatus displayStatus = tran.getDisplayStatus();
            if (displayStatus != null) {
                // transactionStatusView, transactionProgressView and tranProgressIv are used
                // directly, so the holder must come from the type 29 layout.
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(displayStatus);
            }

            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);
            // Status 30 switches to the completed icon. 40 and 50 keep the canceled icon and style
            // the badge as canceled or expired.
            int resID = R.drawable.ic_trans_canceled;
            if (status == 30) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_required);
                resID = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }
            holder.tranProgressIv.setImageResource(resID);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);

            List<BinderTransaction.Step> steps = tran.getSteps();
            int leftIndex = Integer.MIN_VALUE;
            int myIndex = 0;
            int myStepOrder = Integer.MIN_VALUE;

            int doneStepCount = 0;
            int currIndex = 0;
            // A step with any action log counts as done. leftIndex is the order number of the
            // first step without a log. myStepOrder is the order of this user's first step in list
            // order, and myIndex its 1-based position.
            for (BinderTransaction.Step step : steps) {
                currIndex++;

                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastActionLog = null;
                if (actionLogs != null && actionLogs.size() > 0)
                    lastActionLog = actionLogs.get(actionLogs.size() - 1);
                if (lastActionLog != null) {
                    doneStepCount++;
                } else {
                    if (leftIndex == Integer.MIN_VALUE || leftIndex == step.getOrderNumber()) {
                        leftIndex = step.getOrderNumber();
                    }
                }

                BinderMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (myStepOrder == Integer.MIN_VALUE) {
                        myStepOrder = step.getOrderNumber();
                        myIndex = currIndex;
                    }
                }
            }

            TransactionProgressView.Status progressStatus = leftIndex == Integer.MIN_VALUE ?
                    TransactionProgressView.Status.DONE : myStepOrder == Integer.MIN_VALUE ? TransactionProgressView.Status
                    .DISABLE : TransactionProgressView.Status.PROGRESS;

            // steps without an action log that come before my step
            int beforeCount = 0;
            for (BinderTransaction.Step step : steps) {
                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastActionLog = null;
                if (actionLogs != null && actionLogs.size() > 0)
                    lastActionLog = actionLogs.get(actionLogs.size() - 1);
                if (lastActionLog == null && myStepOrder != Integer.MIN_VALUE) {
                    if (myStepOrder > step.getOrderNumber()) {
                        beforeCount++;
                    }
                }
            }

            // remaining is the number of steps without a log; for example, 4 steps with 1 logged
            // give 3.
            if (leftIndex == Integer.MIN_VALUE) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_required);
            } else {
                if (myStepOrder == Integer.MIN_VALUE) {
                    stepInfo1 = ApplicationDelegate.getString(R.string.In_progress_);
                    stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                } else {
                    if (myStepOrder == leftIndex) {
                        if (steps.get(myIndex - 1).getStatus() == 20) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Youre_done);
                            stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                        } else if (steps.get(myIndex - 1).getStatus() == 20) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Canceled);
                            stepInfo2 = ApplicationDelegate.getString(R.string.Process_canceled);
                        } else {
                            // It is this user's turn: the review button appears while the
                            // transaction status is 10 and carries the feed for the FLOW click.
                            stepInfo1 = ApplicationDelegate.getString(R.string.Its_your_turn);
                            stepInfo2 = ApplicationDelegate.getString(R.string.Waiting_on_your_input);
                            if (holder.reviewButton != null) {
                                holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                                holder.reviewButton.setTag(decoratedFeed);
                            }
                        }
                    } else {
                        // A later order than the active one shows Awaiting_Input with the number
                        // of unlogged steps before this user. An earlier order means this user is
                        // done.
                        if (myStepOrder > leftIndex) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Awaiting_Input);
                            stepInfo2 = ApplicationDelegate.getString(R.string.before_you, beforeCount);
                        } else {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Youre_done);
                            stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                        }
                    }
                }
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            holder.transactionProgressView.setProgressNum(leftIndex == Integer.MIN_VALUE ? steps.size() : doneStepCount);
            holder.transactionProgressView.setStartAngle(-90f);
            holder.transactionProgressView.setStatus(progressStatus);
        }

        // Empty strings skip the update, whereas bindTransactionProgress also writes an empty
        // second line.
        if (!TextUtils.isEmpty(stepInfo1) && holder.transactionStepInfo1 != null)
            holder.transactionStepInfo1.setText(stepInfo1);
        if (!TextUtils.isEmpty(stepInfo2) && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepInfo2);
        }
    }

    /**
     * Reference flow header: for a UserBinder base object, its name (line breaks removed) is
     * prefixed with the meet icon in the reply title. An empty name leaves the title as it was.
     */
    private void bindFlowName(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        if (decoratedFeed == null)
            return;

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        UserBinder binder = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof UserBinder) {
            binder = (UserBinder) baseObject;
        }
        if (binder == null)
            return;

        String txt = binder.getName();
        if (!TextUtils.isEmpty(txt)) {
            txt = "[ICONTAG] " + txt.replaceAll("\n", "");
            SpannableString ss = new SpannableString(txt);
            ss.setSpan(getFeedTypeIcon(decoratedFeed, FeedKind.MEET), txt.indexOf("[ICONTAG]"),
                    txt.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(ss)) {
                    holder.replyTitle.setText(ss);
                } else
                    holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Previews the first page of the signature file with GIF playback. Without a signature file
     * the page stays null, and bindReplyPagePreview hides the preview.
     */
    private void bindSignature(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed originFeed = decoratedFeed.getOriginalFeed();

        SignatureFile signedFile = originFeed.getSignatureFile();
        BinderPage page = null;
        if (signedFile != null) {
            page = originFeed.getFirstPage();
        }

        bindReplyPagePreview(holder, signedFile, page, true);
    }

    /**
     * Note row (type 26): Updated_a_note_ with a file icon before the name. The text before the
     * name takes mineSpanColor or incomingSpanColor (grey when 0), and the whole title takes the
     * side's text color. Example: if the resource renders "Updated a note [TAGICON] x", removing
     * the 11-character "[TAGICON] x" leaves 15 colored characters.
     */
    private void bindNoteTitle(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        String filename = BinderFeedUtil.getFileName(decoratedFeed.getOriginalFeed());
        filename = "[TAGICON] " + filename.replaceAll("\n", "");
        String result = ApplicationDelegate.getString(R.string.Updated_a_note_, filename);

        int textCl = 0;
        int fileNCl = 0;
        if (decoratedFeed.isMyself()) {
            textCl = mineTextColor;
            fileNCl = mineSpanColor;
        } else {
            textCl = otherTextColor;
            fileNCl = incomingSpanColor;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(result);
        int start = result.indexOf("[TAGICON]");
        int end = result.indexOf("[TAGICON]") + 9;
        ssb.setSpan(getFeedTypeIcon(decoratedFeed, FeedKind.FILE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(fileNCl == 0 ? ApplicationDelegate.getColor
                (R.color.mxGrey40) : fileNCl);
        ssb.setSpan(greenSpan, 0, result.length() - filename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(ssb);
        holder.title.setTextColor(textCl == 0 ? adapterContext.getResources().getColor(R.color.mxGrey60) : textCl);
    }

    /**
     * Makes the reply title visible and sets it from the transaction title, or to blank when there
     * is none.
     */
    private void bindTransactionTitle(final ViewHolder holder, final DecoratedFeed feed, BinderTransaction
            tran) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = tran.getTitle();
            if (!TextUtils.isEmpty(title))
                holder.replyTitle.setText(title);
            else
                holder.replyTitle.setText("");
        }
    }

    /**
     * File flow header: the base object is a file or a page. The reply title shows the file name,
     * the owner line shows Uploaded_by_ with the page creator or the original resource's creator,
     * and the first page is previewed with GIF playback.
     */
    private void bindFlowFile(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        if (decoratedFeed == null)
            return;
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;
        BinderFile resource = null;
        BinderPage page = null;
        EntityBase baseObject = flow.getBaseObject();
        String filename = "";
        if (baseObject instanceof BinderFile) {
            resource = (BinderFile) baseObject;
            page = resource.getFirstPage();
            filename = resource.getName();
        } else if (baseObject instanceof BinderPage) {
            page = (BinderPage) baseObject;
            resource = page.getFile();
            filename = resource.getName();
        }

        UserObject creator = null;
        if (page != null) {
            creator = page.getCreator();
        }

        // The original resource's creator is used only when the page has no creator.
        if (creator == null && resource != null) {
            BinderResource originalResource = resource.getOriginalResource();
            if (originalResource != null)
                creator = originalResource.getCreator();
        } else if (resource == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setReplyTitle(holder, filename, true);

        if (holder.objectOwner != null) {
            String name = UserNameUtil.getActorFullName(creator);
            holder.objectOwner.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name))
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
        }
        bindReplyPagePreview(holder, resource, page, true);
    }

    private void bindFlow(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        bindFlowCommentText(holder, decoratedFeed, context);

        bindComment(holder, decoratedFeed);
    }

    private void bindTodo(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        FeedKind type = null;
        String content = "";
        long date = 0;
        int len = 0;
        boolean complete = false;
        if (feed.getType() == 610) {
            //ActivityTodo
            type = FeedKind.TODO;
            String namne = feed.getActivityTodo().getName();
            content = " [ICONTAG] " + namne;
            date = feed.getTodoDueDate();
            complete = feed.getActivityTodo().isCompleted();
            len = namne.length();
        } else {
            //Flow
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                date = feed.getDueDate();
                type = FeedKind.TODO;
                String name = flow.getName();
                complete = flow.isCompleted();
                len = name.length();
                if (type != null) {
                    content = " [ICONTAG] " + name;
                } else {
                    content = " " + name;
                }

            }
        }

        // The due string is built even when date stays 0, which happens when the feed is not 610
        // and has no flow.
        String dueDate = adapterContext.getString(R.string.due_x, AndroidUtils.formatDueDate(date));

        String text = dueDate + content;

        SpannableString ss = new SpannableString(text);
        if (type != null)
            ss.setSpan(getFeedTypeIcon(decoratedFeed, type), text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color
                .mxGrey40));
        ss.setSpan(greenSpan, 0, text.length() - content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (complete) {
            ss.setSpan(new StrikethroughSpan(), text.length() - len,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(ss);
        }
    }

    /**
     * Shows a quoted comment under a reply. A voice comment reveals the audio container and
     * updates its holder. A text comment becomes "[QUOTE]" plus the text, with the quote icon over
     * the first seven characters. A null comment leaves the views as the caller reset them.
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
                span.setSpan(getFeedTypeIcon(feed, FeedKind.QUOTE), quoteText.indexOf("[QUOTE]"), quoteText.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (viewHolder.replyComment != null) {
                    // The movement method is cleared before the new text is set. Linkify.addLinks
                    // installs one again only if it finds links, so plain comments carry no link
                    // handling.
                    viewHolder.replyComment.setMovementMethod(null);
                    viewHolder.replyComment.setVisibility(View.VISIBLE);
                    if (comment.isModified()) {
                        viewHolder.replyComment.setText(EditTagUtil.getEditTagString(span));
                    } else {
                        viewHolder.replyComment.setText(span);
                    }
                    // Links are added after setText, because Linkify works on the text already in
                    // the view. addMXWebLinks then adds further spans from span, and underlines
                    // are removed last, so the removal covers every added link.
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
                int minW = viewHolder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(adapterContext, 20.0F);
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
            // A modified comment gets a fixed marker string appended before the text is set.
            if (bindercomment.isModified()) {
                richText = richText + "~!@#_EDIT_TAG_~!@#";
            }
            viewHolder.flexibleRichTextView.setText(richText);

        } else {
            viewHolder.flexibleRichTextView.setText("");
        }

        // The tag is set here as well, because the listeners wired in newView read the feed from
        // it.
        viewHolder.flexibleRichTextView.setTag(feed);

        if (viewHolder.pbSending != null) {
            viewHolder.pbSending.setVisibility(binderFeed.isServerFeed() ? View.GONE : View.VISIBLE);
        }

        setFeedTodoIcons(viewHolder, feed);

        if (bindercomment != null) {
            bindUrlPreview(viewHolder, bindercomment);
        }
    }

    /**
     * Position comment row (type 15): the page preview with the comment's marker, plus the comment
     * text with URL spans and an edit tag for modified comments. It needs positionCommentPreview,
     * which only the position comment and reply layouts provide.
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
     * Missed call row: the Miss_Call_AT_TIME string with the meet's end time. Only single-member
     * meets get the click, which onClick maps to INITIATE_AUDIO_CALL.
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
        if (textColor != 0) {
            viewHolder.replyComment.setTextColor(textColor);
        }
    }

    /**
     * The external badge appears only on the last bubble of an incoming, non-email group. It also
     * requires the enable_chat_external_indicator flag, this user belonging to an org, and an
     * actor whose org id differs from that org.
     */
    private void setExternalIndicator(ViewHolder viewHolder, DecoratedFeed feed) {
        if (viewHolder.externalIndicator != null) {
            if (!feed.isMyself() && feed.getFeedType() != 10) {
                BinderMember member = feed.getOriginalFeed().getActor();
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

    /**
     * Shows the bookmark icon for favorite feeds, recolored to the side's text color when one is
     * configured. favorite is cast to BrandingStateImageView for that recoloring.
     */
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
     * Rebuilds the email attachment list: clears the old views, marks the feed as showing
     * attachments, inflates one view per resource with its index, and shows the divider.
     */
    private void setFeedEmailAttachments(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null) {
            return;
        }

        List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
        if (attachments != null && attachments.size() > 0) {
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
     * Web link row (type 7), which requires a first page of type 60. The cover is sized by
     * ImageUtil's ratio for web link pages, the name comes from the file or the page, and the
     * description and URL follow.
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
            // Page width and height are scaled by the same factor, so the cover keeps its aspect
            // ratio. The picture is sized to that box before the thumbnail loads.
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
            // With nothing else describing the link, the URL spans several lines with Linkify.ALL.
            // Otherwise it is one ellipsized line with no auto-link mask.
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
     * Description from the data provider; a null feed gives null.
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
            // The strike-through paint flag is cleared first, because it persists on a recycled
            // view.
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
        String todoIcon = " [TODOICON] ";
        // Line breaks are removed from the title before it is embedded in the sentence.
        String removeEnter = title.replaceAll("\n", "");
        String iconTitle = todoIcon + removeEnter;

        boolean isDone = false;
        if (curFeedType == 608) {
            isDone = true;
            // 608 concatenates Completed with the icon title and marks the item done, so the name
            // is struck through; 609 uses Reopened_x. 604 names the new assignee with
            // Assigned_to_you or Assigned_to_x_x, or Removed_the_assignee_x when the user is
            // missing or unnamed. 602 uses Updated_x.
            specialText = adapterContext.getString(R.string.Completed) + iconTitle;
        } else if (curFeedType == 609) {
            specialText = adapterContext.getString(R.string.Reopened_x, iconTitle);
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

            if (todoTitleColor == 0) {
                todoTitleColor = ApplicationDelegate.getColor(R.color.mxGrey60);
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(todoTitleColor);

            int todoTitleStart = specialText.indexOf("[TODOICON]") + "[TODOICON]".length();
            title = removeEnter;

            todoTitleStart = specialText.indexOf(title, todoTitleStart);
            span.setSpan(colorSpan, todoTitleStart, todoTitleStart + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (isDone) {
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                span.setSpan(strikethroughSpan, todoTitleStart, todoTitleStart + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            span.setSpan(styleSpan, 0, specialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.todoTitle.setText(span);
            if (todoIconColor == 0) {
                todoIconColor = adapterContext.getResources().getColor(R.color.mxGrey40);
            }
            holder.todoTitle.setTextColor(todoIconColor);

            // Sentences are limited to two lines; a plain title may use five.
            holder.todoTitle.setMaxLines(2);
        } else {
            if (textColor == 0) {
                textColor = adapterContext.getResources().getColor(R.color.chat_text_color);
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
    /**
     * Per-side reply-title, secondary and link colors, read by applyTitleColors and
     * applyTextColors2. While they are 0, the layout colors stay.
     */
    private int myReplyTitleColor = 0;
    private int mySecondaryColor = 0;
    private int myLinkColor = 0;
    private int otherReplyTitleColor = 0;
    private int otherSecondaryColor = 0;
    private int otherLinkColor = 0;

    /**
     * Email row colors: the subject takes the side's text color. The email indicator and each
     * attachment icon take the secondary color, applied both as default color and as a
     * LightingColorFilter.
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
            for (int i = 0; i < attachmentCount; i++) {
                ViewGroup attachmentView = (ViewGroup) viewHolder.attachmentContainer.getChildAt(i);
                View iconView = attachmentView.findViewById(R.id.iv_file_icon);
                View nameView = attachmentView.findViewById(R.id.tv_attachment_name);
                if (iconView != null && iconView instanceof BrandingStateImageView) {
                    BrandingStateImageView iconImageView = (BrandingStateImageView) iconView;
                    iconImageView.setDefaultColor(secondaryColor);
                    iconImageView.setColorFilter(new LightingColorFilter(Color.BLACK, secondaryColor));
                }
                if (iconView != null && nameView instanceof TextView) {
                }
            }
        }
    }

    /**
     * Picture rows: when a side color is configured, the page count becomes white on that color
     * and the title takes the same color. Otherwise the layout colors stay.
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
            viewHolder.pageCountTv.setTextColor(adapterContext.getResources().getColor(R.color.white));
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

    /**
     * Annotation row (type 6): uploader and preview, then the file name as the title, tagged with
     * the feed for clicks.
     */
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
     * Avatar for incoming rows: the email avatar for email rows, the org group cover for system
     * users in an inbox binder, and otherwise the cached avatar or the actor's initials while
     * loading. It is shown only on the last bubble of a group, and outgoing rows hide it.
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
                    String cachedAvatar = UserAvatarUtil.getCachedAvatar(actor);
                    holder.avatar.setAvatarPicture(cachedAvatar, UserNameUtil.getInitials(actor));
                    if (TextUtils.isEmpty(cachedAvatar)) {
                        // Before the network load, the view's glide tag is set to
                        // objectId/feedId/pictureSequence for this feed and actor.
                        String tag = String.format("%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), actor.getPictureSequence());
                        holder.avatar.setTag(R.id.glide_image_view_tag, tag);
                        MXImageLoader.loadBinderMemberAvatar(feed, actor, holder.avatar);
                    }
                }
            } else {
                holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (actor != null)
                holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
        holder.avatar.setVisibility(isGroupEnd(getPosition(feed)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds who uploaded the feed's file (the first page's creator, else the original resource's
     * creator) for the Uploaded_by_ line, then binds the reply page preview. bind is passed on as
     * the GIF playback flag.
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

    private void applyIconColorFilter(DecoratedFeed feed, ViewHolder holder) {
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
     * Sends EMAIL_RESOURCE_SHARE with the attachment index as data and no view.
     */
    private void notifyEmailResourceShare(DecoratedFeed df, Integer resId) {
        if (notificationListener != null && df != null) {
            notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, df, null, resId);
        }
    }

    /**
     * Reply layout colors: replyTitle and the delete label take the reply-title color, reKeyTitle
     * and the owner line the secondary color. The voice timer and the comment take the side's text
     * color.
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
     * A bubble continues its group (returns false) only when the previous item is not an info,
     * missed call or transaction activity row (3, 20, 21, 30, 31), has the same actor user id, and
     * this position shows no date header. Positions 0 and 1, and positions out of range, always
     * start a group.
     */
    private boolean isFirstInGroup(int position) {
        if (position <= 1 || position >= getCount())
            return true;

        int prevIndex = position - 1;
        BinderFeed prevFeed = getItem(prevIndex).getOriginalFeed();
        BinderFeed currentfeed = getItem(position).getOriginalFeed();
        int feedType = getItem(prevIndex).getFeedType();
        if (feedType != 20
                && feedType != 21
                && feedType != 3
                && feedType != 30
                && feedType != 31
                && TextUtils.equals(prevFeed.getActor().getUserId(), currentfeed.getActor().getUserId())
                && !expandedStates.get(position))
            return false;
        else
            return true;
    }

    /**
     * Read mark on outgoing bubbles, hidden when read receipts are off or the binder has at most
     * one enabled member. The mark is branded when currentMember accessed the binder after this
     * message was created, and grey otherwise. Example: a last access of 2000 and a creation time
     * of 1500 give the branded mark.
     */
    private void bindReadStatus(ViewHolder holder, DecoratedFeed feed) {
        if (holder.ivReadStatus == null)
            return;

        BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
        if (binderObject == null)
            return;

        List<BinderMember> members = binderObject.getMembers(true);
        // Disabled members are removed before counting, so they do not count toward the one-member
        // threshold.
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
     * A missed call counts as single-member when the meet has a non-deleted owner, an inner binder
     * with exactly two members, and a scheduled start time of 0. Any missing piece returns false.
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
     * Mirror of isFirstInGroup looking forward. The group ends when this is the last item, or the
     * next item is an info-type row, has another actor, or shows a date header.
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
                && !expandedStates.get(nextIndex))
            return false;
        else
            return true;
    }

    /**
     * Read receipts need the user's own setting, the ACL (true when there is no ACL manager), and
     * no social user in the binder. Without a current user, the user setting falls back to the
     * ChatConfig value. Without a ChatConfig, that value falls back to the
     * enable_read_unread_status flag.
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

    /**
     * Used by the default bind case for unknown types. Holders without a rich text view stay
     * unchanged.
     */
    private void bindUnsupportedMessage(ViewHolder holder) {
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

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
     * Name and time line. Email rows show the sender name or, if it is empty, the sender email;
     * system users in an inbox show the group name; all others show the actor's full name. Only
     * the first incoming bubble of a group shows the name, and the rest show only the time.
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
            // The width is reset to wrap content on every bind, undoing any width a previous feed
            // left.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(layoutParams);
            if (defaultTextColor != 0) {
                holder.mNameAndTimeTextView.setTimeTextColor(defaultTextColor);
            }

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
     * The page indicator shows only for pages of type 20, on feed codes that isFeedTypeAllowed
     * accepts.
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

    /**
     * Codes 100-102, 250, 270-272, 500-506 and 700-703 return false. Code 200 returns true unless
     * its page-create subtype is 5 or 6, and any other code returns true.
     */
    private boolean isFeedTypeAllowed(BinderFeed feed) {
        if (feed == null) return false;

        int feedType = feed.getType();
        if (feedType == 200) {
            // page sub types 5 and 6 are excluded
            int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
            return 5 != subType && 6 != subType;
        }
        switch (feedType) {
            case 100:
            case 101:
            case 102:
            case 250:
            case 270:
            case 271:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
            default:
                return true;
        }
    }

    /**
     * Writes the title with line breaks removed, or blank for an empty title.
     */
    private void setReplyTitle(ViewHolder holder, String title, boolean fold) {
        if (null == holder.replyTitle) return;

        if (!TextUtils.isEmpty(title)) {
            title = title.replaceAll("\n", "");
            holder.replyTitle.setText(title);
        } else {
            holder.replyTitle.setText("");
        }
    }

    /**
     * Shows the link preview under a message according to URLPreviewUtil's status: 4 means no
     * preview, 1 preparing, 2 failed, and any other value a loaded card. Outgoing messages use
     * wrap-content width without a preview and the full chat_message_max_width with one.
     */
    private void bindUrlPreview(final ViewHolder holder, final BinderComment comment) {
        int status = URLPreviewUtil.getURLPreviewStatus(comment);

        /*no preview to show*/
        if (status == 4) {
            holder.urlPreviewLayout.setVisibility(View.GONE);

            // make the text layout not full width for myself.
            if (comment.getCommenter().isMyself()) {
                LinearLayout text = holder.flexibleRichTextView;
                if (text != null) {
                    LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) text.getLayoutParams();
                    textLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    textLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.flexibleRichTextView.setLayoutParams(textLP);
                }
            }
        } else { /*preview data may be present*/
            final URLPreviewUtil.URLPreviewData data = URLPreviewUtil.getURLPreviewData(comment);
            if (data != null) {
                if (comment.getCommenter().isMyself()) {
                    LinearLayout text = holder.flexibleRichTextView;
                    if (text != null) {
                        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) text.getLayoutParams();
                        textLP.width = ApplicationDelegate.getDimen(R.dimen.chat_message_max_width);
                        textLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        holder.flexibleRichTextView.setLayoutParams(textLP);
                    }
                }

                holder.urlPreviewLayout.setVisibility(View.VISIBLE); /*url layout is visible*/

                // Tapping the card opens the preview URL; a malformed URL only prints its stack
                // trace.
                holder.urlPreviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            UIDevice.openURL(ApplicationDelegate.getContext(), new URL(data.getUrl()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Long clicks on the card go to this adapter, which maps row_talk_url_layout to
                // CONTAINER_LONG.
                holder.urlPreviewLayout.setOnLongClickListener(this);

                if (status == 1) { /*preparing...*/
                    holder.urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    holder.urlPreviewNormalLayout.setVisibility(View.GONE);

                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.badgeIv.setVisibility(View.GONE);

                    holder.nameTv.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
                    holder.nameTv.setText(URLPreviewUtil.getHostName(data.getUrl()));

                    // While the preview is preparing, the bind runs again after 10 * 1000 ms (10
                    // s). It keeps repeating every 10 s while the status stays 1 and the row still
                    // shows the same feed.
                    final Object boundTag = holder.flexibleRichTextView.getTag();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /*rebind to check the status again*/
                            if (holder.flexibleRichTextView.getTag() == boundTag) {
                                bindUrlPreview(holder, comment);
                            }
                        }
                    }, 10 * 1000);
                } else if (status == 2) { /*failed*/
                    // A failed preview shows the host with an error badge in black text instead of
                    // the spinner.
                    holder.urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    holder.urlPreviewNormalLayout.setVisibility(View.GONE);

                    holder.loadingBar.setVisibility(View.GONE);
                    holder.badgeIv.setVisibility(View.VISIBLE);

                    holder.nameTv.setText(URLPreviewUtil.getHostName(data.getUrl()));
                    holder.nameTv.setTextColor(Color.BLACK);
                } else {
                    /*success*/
                    holder.urlPreviewLoadingLayout.setVisibility(View.GONE);
                    holder.urlPreviewNormalLayout.setVisibility(View.VISIBLE);

                    if (holder.contentTv != null) {
                        holder.contentTv.setText(data.getTitle());
                    }
                    if (holder.timeTv != null) {
                        holder.timeTv.setText(data.getSubtitle());
                    }
                    // A loaded card shows its image, rounded with dimen_2, or the placeholder icon
                    // when there is no image.
                    if (TextUtils.isEmpty(data.getImage())) {
                        holder.iconIv.setVisibility(View.GONE);
                        holder.statusIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconIv.setVisibility(View.VISIBLE);
                        holder.statusIv.setVisibility(View.GONE);
                        if (holder.iconIv != null) {
                            MXImageLoader.loadRoundImage(data.getImage(), holder.iconIv, ApplicationDelegate.getDimen(R.dimen.dimen_2));
                        }
                    }
                }

                // Dark mode on Android Q and later gives the card's existing background drawable
                // the dark color and turns the texts white.
                if (AndroidUtils.isDarkMode(adapterContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    GradientDrawable drawable = (GradientDrawable) holder.urlPreviewLayout.getBackground();
                    drawable.setColor(ApplicationDelegate.getColor(R.color.url_preview_dark_bg));
                    holder.urlPreviewLayout.setBackground(drawable);

                    holder.urlPreviewLayout.setBackground(drawable);

                    holder.contentTv.setTextColor(Color.WHITE);
                    holder.timeTv.setTextColor(Color.WHITE);
                    holder.nameTv.setTextColor(Color.WHITE);

                    holder.statusIv.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                    holder.badgeIv.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                }
            }
        }
    }

    /**
     * The voice timer takes the side's text color when one is configured.
     */
    private void applyVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder holder) {
        if (feed == null || holder == null) return;

        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }

        if (color != 0) {
            holder.setTimerTextColor(color);
        }
    }

    /**
     * Bookmark colors: title and abstract use myTextColor or otherTextColor, while the URL and its
     * link color use mineTextColor or expiryColor.
     */
    private void applyTextColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) return;
        int color = 0;
        int weblinkColor = 0;
        if (feed.isMyself()) {
            color = myTextColor;
            weblinkColor = mineTextColor;
        } else {
            color = otherTextColor;
            weblinkColor = expiryColor;
        }

        if (holder.title != null && color != 0) {
            holder.title.setTextColor(color);
        }

        if (holder.subtext != null && color != 0) {
            holder.subtext.setTextColor(color);
        }

        if (holder.weblinkUrl != null && weblinkColor != 0) {
            holder.weblinkUrl.setTextColor(weblinkColor);
            holder.weblinkUrl.setLinkTextColor(weblinkColor);
        }
    }

    private void bindFilePreview(ViewHolder holder, DecoratedFeed decoratedFeed, boolean playIfGif) {

        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderFlow flow = feed.getFlow();
        int todoMinWidth = (int) adapterContext.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int dimen = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(adapterContext, 40);
                holder.picContainer.setMinimumWidth(dimen > todoMinWidth ? dimen : todoMinWidth);
            }
        } else {
            holder.picContainer.setMinimumWidth(todoMinWidth);
        }

        if (holder.pageCountTv != null)
            holder.pageCountTv.setVisibility(View.GONE);

        BinderPage page = feed.getFirstPage();
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);

        BinderFile file = null;
        // Signature rows read the original signature file; the others read the feed's file.
        if (decoratedFeed.getFeedType() == 22) {
            file = feed.getOriginalSignatureFile();
        } else {
            file = feed.getFile();
        }
        if (page == null) {
            // With no page, the container gets 1.2 times the minimum width and the minimum height.
            // The picture shows the file-type icon of the feed's file or of its resource's file,
            // or the default icon.
            holder.picContainer.setMinimumWidth((int) (todoMinWidth * 1.2));
            holder.picContainer.setMinimumHeight(todoMinWidth * 1);

            holder.pic.setVisibility(View.VISIBLE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {

                RelativeLayout.LayoutParams daLP = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                daLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                daLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                holder.pic.setLayoutParams(daLP);
            }

            BinderResource resource = feed.getResource();
            if (file == null && resource != null) {
                file = resource.getFile();
            }
            if (file != null) {
                int resId = CoreFileUtil.getFileTypeIcon(file, true);
                holder.pic.setImageResource(resId);
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.picContainer.setMinimumWidth(todoMinWidth);
            holder.picContainer.setMinimumHeight(todoMinWidth);

            holder.pic.setVisibility(View.VISIBLE);

            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }

            // The page count label appears only for files with more than one page.
            if (holder.pageCountTv != null && pageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages, pageCount));
            }

            int width, height;
            // Pages rotated by an amount that is not a multiple of 180 degrees swap width and
            // height, so the box matches what is displayed.
            if (page.getRotation() % 180 == 0) {
                width = (int) page.getWidth();
                height = (int) page.getHeight();
            } else {
                width = (int) page.getHeight();
                height = (int) page.getWidth();
            }
            float ratio = ImageUtil.getImageRatioForFeedPage(width, height);

            int clientWidth = width;
            int clientHeight = height;
            width = (int) (width * ratio);
            height = (int) (height * ratio);
            int maxWidth = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A zero size falls back to a square of chat_page_max_width_h. Otherwise an oversized
            // box is clamped on its longer side, and the other side is derived from the unscaled
            // size: 2000×1000 scaled to 600×300 with a maximum of 400 becomes 400×200.
            if (width == 0 || height == 0) {
                width = height = maxWidth;
            } else {
                // make sure it is not larger than the max size, keeping the aspect ratio
                if (width > maxWidth || height > maxWidth) {
                    if (width > height) {
                        width = maxWidth;
                        height = (int) ((float) clientHeight / (float) clientWidth * width);
                    } else {
                        height = maxWidth;
                        width = (int) ((float) clientWidth / (float) clientHeight * height);
                    }
                }
            }

            if (holder.pic != null) {
                RelativeLayout.LayoutParams daLP = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                daLP.width = width;
                daLP.height = height;

                holder.pic.setLayoutParams(daLP);
            }
            final Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(width, height);

            // GIFs animate from the original unless that needs a large download. Off Wi-Fi, with
            // no local original and an original larger than 2 MB (2 × 1024 × 1024 = 2,097,152
            // bytes), the play button is shown instead and tagged with the page and picture for
            // onClick.
            if (playIfGif && page.isGif()) {
                if (!AndroidUtils.isWifiConnected()
                        && !page.existOriginalImage()
                        && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null)
                        holder.playButton.setVisibility(View.GONE);
                    BinderPageUtil.showOriginalResource(page, holder.pic, holderDrawable);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, width, height);
            }
        }
    }

    private void bindContentContainer(ViewHolder holder, DecoratedFeed feed) {
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.contentContainer != null) {
                int dimen = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(adapterContext, 40);
                holder.contentContainer.setMinimumWidth(dimen);
            }
        } else {
            holder.contentContainer.setMinimumWidth(0);
        }

        if (holder.voiceCommentHolder != null) {
            holder.voiceCommentHolder.updateAudioState(feed);
        }

        setFeedTodoIcons(holder, feed);
    }

    /**
     * Info rows use the system message text color when one is configured.
     */
    private void applyContentTextColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) return;

        if (holder.text != null && defaultTextColor != 0) {
            holder.text.setTextColor(defaultTextColor);
        }
    }

    /**
     * Draws the page preview with the comment's marker, from the thumbnail path when there is one
     * and otherwise from a whiteboard placeholder bitmap of the page. Both draws are posted to the
     * preview view's queue, so they run after the current bind. A deleted or missing page is only
     * logged.
     */
    private void showPositionPreview(ViewHolder holder, final BinderPage page, final BinderPositionComment positionComment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        final String thumbnailUrl = page.getThumbnailPath();
        if (TextUtils.isEmpty(thumbnailUrl)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable pageDrawable = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(AndroidUtils.toBitmap(pageDrawable),
                            positionComment.getPagePosition(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(thumbnailUrl,
                            positionComment.getPagePosition(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        }
    }

    /**
     * The marker preview replaces the picture container for position comment replies.
     */
    private void bindPositionCommentPreview(ViewHolder holder, final BinderPage page, final BinderPositionComment positionComment, DecoratedFeed feed) {
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);
        holder.positionCommentPreview.setTag(feed);

        showPositionPreview(holder, page, positionComment);
    }

    /**
     * Reply page preview. No page hides the preview and the owner line. A web link page without a
     * thumbnail shows the weblink icon at wrap size. Other pages are scaled by the reply ratio,
     * get the small default box when the size is zero, and the container is kept at least
     * chat_reply_page_min_size on each side.
     */
    private void bindReplyPagePreview(ViewHolder holder, BinderFile firstFile, BinderPage page, boolean playIfGif) {
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);
        if (holder.picContainer != null)
            holder.picContainer.setVisibility(View.VISIBLE);

        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");

            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            //weblink
            ViewGroup.LayoutParams vp = holder.picContainer.getLayoutParams();
            vp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.picContainer.setLayoutParams(vp);
            holder.pic.setImageResource(R.drawable.weblink);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
        } else {
            holder.pic.setVisibility(View.VISIBLE);

            int width, height;
            if (page.getRotation() % 180 == 0) {
                width = (int) page.getWidth();
                height = (int) page.getHeight();
            } else {
                width = (int) page.getHeight();
                height = (int) page.getWidth();
            }
            float ratio = ImageUtil.getImageRatioForReplyFeedPage(width, height);

            width = (int) (width * ratio);
            height = (int) (height * ratio);

            if (width == 0 || height == 0) {
                width = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                height = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                int minPageSize = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                ViewGroup.LayoutParams vp = holder.picContainer.getLayoutParams();
                // Example: a computed height of 30 with a minimum of 48 gives a 48-pixel
                // container, while 30 stays the height used for the placeholder and thumbnail
                // load.
                vp.width = width < minPageSize ? minPageSize : width;
                vp.height = height < minPageSize ? minPageSize : height;
                holder.picContainer.setLayoutParams(vp);
            }
            final Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(width, height);

            if (playIfGif && page.isGif()) {
                if (!AndroidUtils.isWifiConnected()
                        && !page.existOriginalImage()
                        && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null)
                        holder.playButton.setVisibility(View.GONE);
                    BinderPageUtil.showOriginalResource(page, holder.pic, holderDrawable);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, width, height);
            }
        }
    }

    /**
     * Date header above a row: shown when expandedStates marks the position and hidden otherwise.
     * Positions outside the list leave the header as it was.
     */
    private void bindTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        if (holder.timestamp != null && position < expandedStates.size()) {
            if (defaultTextColor != 0) {
                holder.timestamp.setTextColor(defaultTextColor);
            }

            if (expandedStates.get(position)) {
                long timestamp = feed.getTimestamp();
                holder.timestamp.setText(DateFormatNewUtil.formatDate(timestamp));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text color by side. FlexibleRichTextView is checked first because it is a LinearLayout, not
     * a TextView, and has its own setTextColor.
     */
    private void applyViewTextColor(DecoratedFeed feed, View view) {
        if (feed == null || view == null) return;

        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }

        if (view instanceof FlexibleRichTextView) {
            if (color != 0) {
                ((FlexibleRichTextView) view).setTextColor(color);
            }
        } else if (view instanceof TextView) {
            if (color != 0) {
                ((TextView) view).setTextColor(color);
            }
        }
    }
    /**
     * Badge drawables created on first use, one per kind and side, and shared by every row that
     * shows that badge. A configured color sets their filter on every call; with color 0, a
     * drawable keeps whatever filter it was last given.
     */
    private BitmapDrawable quoteBadgeIncoming, quoteBadgeMine, fileBadgeIncoming, fileBadgeMine,
            meetBadgeIncoming, meetBadgeMine, todoBadgeIncoming, todoBadgeMine,
            transactionBadgeIncoming, transactionBadgeMine;
    private int mineQuoteColor = 0;
    private int incomingTextColor = 0;

    /**
     * Fills a contact card from a parsed vCard. It stores the vCard on the save button and the
     * feed, shows the formatted name and an avatar from the first photo or from the structured
     * name's initials, and hides the spinner. A null vCard, or any exception, turns the feed into
     * type 8 and refreshes, so it shows as a plain file.
     */
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, final VCard vCard) {
        if (vCard == null) {
            if (holder.vcfName != null) {
                // The type change is posted, so it happens after the current bind or callback
                // returns.
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }

        try {
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, vCard);
            }
            feed.setContactVCard(vCard);

            String fullName = "", firstName = "", lastName = "";
            FormattedName formattedName = vCard.getFormattedName();
            if (formattedName != null) {
                fullName = formattedName.getValue();
            }
            StructuredName structuredName = vCard.getStructuredName();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            List<Photo> photoList = vCard.getPhotos();
            if (photoList != null && !photoList.isEmpty()) {
                byte[] imageData = photoList.get(0).getData();
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar
                            .setImageByte(imageData, UserNameUtil.getInitials(firstName, lastName));
                }
            } else {
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setAvatarPicture(null,
                            UserNameUtil.getInitials(firstName, lastName));
                }
            }

            if (holder.vcfName != null) {
                holder.vcfName.setText(fullName);
                holder.vcfName.setVisibility(View.VISIBLE);
            }
            if (holder.pbLoading != null) {
                holder.pbLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Finds the children that most bubble layouts share and wires avatar and read-mark clicks to
     * this adapter. Missing children stay null, and the binders skip them.
     */
    private void bindCommonViews(ViewHolder holder, View view) {
        holder.externalIndicator = view.findViewById(R.id.external_indicator);
        holder.pbSending = view.findViewById(R.id.pb_chat_sending);
        holder.contentContainer = view.findViewById(R.id.layout_info_container);
        holder.avatar = view.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            holder.avatar.setBorder(2,
                    getContext().getResources().getColor(R.color.mxGrey04));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }
        holder.timestamp = view.findViewById(R.id.tv_timer_stamp);
        holder.mNameAndTimeTextView = view.findViewById(R.id.tv_actor_name);
        holder.ivReadStatus = view.findViewById(R.id.iv_read_status);
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setOnClickListener(this);
        }
        holder.favorite = view.findViewById(R.id.iv_chat_bookmark);
    }

    private void bindFeedIconViews(DecoratedFeed feed, ViewHolder holder, View view) {
        holder.priorityIv = view.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = view.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = view.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = view.findViewById(R.id.ic_chat_feed_checklist);

        applyIconColorFilter(feed, holder);
    }

    /**
     * Clears inflated email attachments and hides the divider; it does nothing for holders without
     * them.
     */
    private void resetHolder(ViewHolder holder) {
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }
        if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
            holder.dividers[0].setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one email attachment row for the feed's side. Tapping the name sends EMAIL_RESOURCE
     * and the share icon sends EMAIL_RESOURCE_SHARE, both with this attachment's index. The share
     * icon is hidden when branding has no share option.
     */
    private void addAttachmentView(ViewGroup container, BinderResource resource,
            final DecoratedFeed feed, final int position) {
        View view = null;
        if (feed.isMyself()) {
            view = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            view = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }

        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_attachment_name);
            if (textView != null) {
                textView.setText(resource.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyAttachmentClick(feed, position);
                    }
                });
            }

            ImageView share = view.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResourceShare(feed, position);
                    }
                });

                boolean canShare = Branding.getInstance().hasShareOption();
                if (chatConfig != null && chatConfig.isShareFileEnabled()) {
                    canShare = canShare && chatConfig.isShareFileEnabled();
                }
                if (!canShare) {
                    share.setVisibility(View.GONE);
                }
            }

            container.addView(view);
        }
    }

    private void notifyAttachmentClick(final DecoratedFeed feed, Integer pos) {
        if (notificationListener != null && feed != null) {
            notificationListener.onItemClick(
                    ChatListViewAdapterNotificationType.EMAIL_RESOURCE,
                    feed, null, pos);
        }
    }

    /**
     * Builds the inline icon span for a placeholder, colored by row type. Reply rows use
     * mineQuoteColor or incomingSpanColor for quotes and mineTextColor or incomingTextColor
     * otherwise. Info rows use defaultTextColor, and all other rows use mineTextColor or
     * incomingTextColor.
     */
    private ImageSpan getFeedTypeIcon(DecoratedFeed feed, FeedKind kind) {
        int color = 0;
        switch (feed.getFeedType()) {
            case 2:
            case 24:
            case 25:
                if (kind == FeedKind.QUOTE) {
                    if (feed.isMyself()) {
                        color = mineQuoteColor;
                    } else {
                        color = incomingSpanColor;
                    }
                } else {
                    if (feed.isMyself()) {
                        color = mineTextColor;
                    } else {
                        color = incomingTextColor;
                    }
                }
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                color = defaultTextColor;
                break;
            default:
                if (feed.isMyself()) {
                    color = mineTextColor;
                } else {
                    color = incomingTextColor;
                }
                break;
        }

        BitmapDrawable drawable = null;
        int align = DynamicDrawableSpan.ALIGN_BASELINE;

        // Quote icons align to the text bottom; the others align to the baseline.
        switch (kind) {
            case QUOTE:
                if (feed.isMyself()) {
                    if (quoteBadgeMine == null)
                        quoteBadgeMine = createBadgeDrawable(R.drawable.ic_quote_badge);

                    drawable = quoteBadgeMine;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                } else {
                    if (quoteBadgeIncoming == null)
                        quoteBadgeIncoming = createBadgeDrawable(R.drawable.ic_quote_badge);

                    drawable = quoteBadgeIncoming;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                }
                align = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;
            case FILE:
                BinderFeed binderFeed = feed.getOriginalFeed();
                SignatureFile sigFile = binderFeed.getSignatureFile();
                // A completed signature that was not self-signed gets a fresh file icon in the
                // chat action color instead of the shared badge, so the shared badge's tint is not
                // changed.
                if (binderFeed.getType() == 1200 &&
                        null != sigFile && sigFile.getSignStatus() == 30 &&
                        !binderFeed.isSelfSigned()) {
                    drawable = createBadgeDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(OrgBranding.getInstance().getChatActionColorFilter());
                } else {
                    if (feed.isMyself()) {
                        if (fileBadgeMine == null)
                            fileBadgeMine = createBadgeDrawable(R.drawable.ic_chat_file);

                        drawable = fileBadgeMine;
                        if (color != 0) {
                            drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                        }
                    } else {
                        if (fileBadgeIncoming == null)
                            fileBadgeIncoming = createBadgeDrawable(R.drawable.ic_chat_file);

                        drawable = fileBadgeIncoming;
                        if (color != 0) {
                            drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                        }
                    }
                }
                break;
            case MEET:
                if (feed.isMyself()) {
                    if (meetBadgeMine == null)
                        meetBadgeMine = createBadgeDrawable(R.drawable.ic_chat_meet);

                    drawable = meetBadgeMine;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                } else {
                    if (meetBadgeIncoming == null)
                        meetBadgeIncoming = createBadgeDrawable(R.drawable.ic_chat_meet);

                    drawable = meetBadgeIncoming;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                }
                break;
            case TODO:
                if (feed.isMyself()) {
                    if (todoBadgeMine == null)
                        todoBadgeMine = createBadgeDrawable(R.drawable.ic_chat_to_do);

                    drawable = todoBadgeMine;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                } else {
                    if (todoBadgeIncoming == null)
                        todoBadgeIncoming = createBadgeDrawable(R.drawable.ic_chat_to_do);

                    drawable = todoBadgeIncoming;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                }
                break;
            case TRANSACTION:
                if (feed.isMyself()) {
                    if (transactionBadgeMine == null)
                        transactionBadgeMine = createBadgeDrawable(R.drawable.ic_chat_file);

                    drawable = transactionBadgeMine;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                } else {
                    if (transactionBadgeIncoming == null)
                        transactionBadgeIncoming = createBadgeDrawable(R.drawable.ic_chat_file);

                    drawable = transactionBadgeIncoming;
                    if (color != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
                    }
                }
                break;
            default:
                drawable = null;
                break;
        }

        if (drawable == null) {
            return null;
        }

        ImageSpan badge = new ImageSpan(drawable, align);
        return badge;
    }

    /**
     * Decodes the resource into a drawable whose bounds are 3 dp wider than the bitmap. With
     * gravity RIGHT, the bitmap is drawn against the right edge of those bounds. Zero intrinsic
     * sizes give empty bounds.
     */
    private BitmapDrawable createBadgeDrawable(int resId) {
        BitmapDrawable result = new BitmapDrawable(adapterContext.getResources(),
                BitmapFactory.decodeResource(adapterContext.getResources(), resId));

        int w = result.getIntrinsicWidth(), h = result.getIntrinsicHeight();
        final int offset = UIDevice.dip2px(adapterContext, 3.0F);
        // extra horizontal space on the right of the icon
        result.setBounds(0, 0, w > 0 ? w + offset : 0, h > 0 ? h : 0);
        result.setGravity(Gravity.RIGHT);

        return result;
    }

    private void bindFeedPlaceholder(DecoratedFeed feed, ViewHolder holder) {
    }

    private void bindFeedDetail(DecoratedFeed feed, ViewHolder holder) {
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 66 view types cover getItemViewType's range of 0 to 65, since incoming feed type 32 gives 32
     * × 2 + 1 = 65.
     */
    @Override
    public int getViewTypeCount() {
        return 66;
    }

    /**
     * Events delivered to ChatListViewAdapterNotification.onItemClick. The adapter picks them in
     * onClick, onLongClick, the rich text listeners and the attachment callbacks.
     */
    public static enum ChatListViewAdapterNotificationType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE,
        EDIT_PAGE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        CONTAINER_LONG,
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING,
        JOIN_MEET,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN, FLOW, FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT,
        TODO_ATTACHMENT,
        FLOW_BASE_OBJECT_PAGE,
        SAVE_CONTACT,
        SHOW_CONTACT_DETAILS,
        INITIATE_AUDIO_CALL
    }

    /**
     * Child views of one row. Each newView case fills only the fields its layout has, and the rest
     * stay null; the binders check for null where a field may be missing. recycle releases the
     * picture and the avatar through ImageRecycler.
     */
    public static class ViewHolder {

        public ViewGroup itemView;
        public ConstraintLayout urlPreviewLayout;
        public ConstraintLayout urlPreviewNormalLayout;
        public FlexibleRichTextView flexibleRichTextView;
        public MXAvatarImageView vcfAvatar;
        public TextView vcfName;
        public TextView saveContact;
        public ConstraintLayout urlPreviewLoadingLayout;
        public BrandingStateImageView emailIndicator;
        public BrandingTextView updateLatestVersion;
        public LinearLayout audioContainer;
        public PositionCommentPreview positionCommentPreview;
        public ImageView transTypeIv;
        public ChatActionColorImageView transactionIcon;
        public TextView transactionTitle;
        public TextView transactionTime;
        public View transProcessLayout;
        public TransactionProgressView transactionProgressView;
        public TransactionStatusView2 transactionStatusView;
        public TextView transactionStepInfo1;
        public TextView transactionStepInfo2;
        public TextView transactionInfo;
        public LinearLayout tranCardsLayout;
        public ImageView tranProgressIv;
        public TextView tranExpiryDateTv;
        public View transInfoLayout;

        public View attachmentSpace;
        public View reContainer;
        public TextView reKeyTitle;
        public TextView replyComment;
        public ProgressBar pbSending;
        public View missedCallContainer;

        public ViewGroup layoutInfoHolder;
        public TextView missedCallText;
        public ViewGroup contentContainer;
        public MXAvatarImageView avatar;
        public ImageView ivPlay;
        public ViewGroup attachmentContainer;
        public ViewGroup playContainer;
        private AppCompatTextView timeTv;
        public NameAndTimeTextView mNameAndTimeTextView;
        private ImageView iconIv;
        public TextView title;
        public TextView text;
        public TextView type;
        public TextView subtext;
        private AppCompatTextView nameTv;
        public TextView meetCancelInfo;
        public TextView meetScheduledTime;
        public TextView meetRecordTv;
        public TextView meetRepeat;
        private AppCompatTextView contentTv;
        public View lineView;
        public TextView weblinkUrl;
        public ImageView pic;
        public ImageView picSmall;
        public ImageView share;
        public ImageView note;
        public TextView timestamp;
        public View[] dividers;
        private com.belrazo.binder.ui.widget.ProgressBar loadingBar;
        public TextView attachmentCount;
        public BrandingStateButton actionButton;
        public TextView reviewButton;

        public ImageView checklistIv;
        public TextView todoTitle;
        public ViewGroup picContainer;
        public ViewGroup meetContainer;
        public ViewGroup meetSubInfoContainer;
        public TextView attachmentDeleteTv;

        public TextView tvDescription;
        public TextView tvMediaLen;
        public ImageView ivReadStatus;
        public ImageView playButton;
        private ImageView decoImgView;
        public TextView tvBinderTopic;
        public TextView tvMembersCount;
        public TextView replyTitle;
        public ProgressBar pbUploading;
        public TextView tvAddMembers;
        public LinearLayout assignContainer;
        public ImageView assignIv;
        public ImageView priorityIv;
        public ViewGroup joinContainer;
        public TextView objectOwner;
        public VoiceFeedHolder voiceCommentHolder;
        public ProgressBar pbAudioProgress;
        public ImageView dueDateIv;
        public Space space;
        public ImageView externalIndicator;
        public BrandingStateImageView todoCheckbox;
        public ProgressBar pbLoading;
        private ImageView statusIv;
        private ImageView badgeIv;
        public ImageView cancelButton;
        public TextView attachmentName;
        public TextView extraInfo1;
        public BrandingStateImageView attachmentIndicator;
        public ImageView attachmentIcon;
        public TextView pageCountTv;
        public ImageView pageIndicator;

        public ImageView favorite;

        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    /**
     * Receives the contact resource download and starts parsing: the file at path goes to a
     * ContactFileLoadTask, whose callback updates the row.
     */
    static class VCardDownloadListener implements EntityBase.OnDownloadListener {
        ChatListViewAdapter adapter;
        DecoratedFeed feed;
        ChatListViewAdapter.ViewHolder holder;
        BinderResource resource;

        VCardDownloadListener(ChatListViewAdapter adapter, BinderResource resource, DecoratedFeed feed, ChatListViewAdapter.ViewHolder holder) {
            this.adapter = adapter;
            this.resource = resource;
            this.feed = feed;
            this.holder = holder;
        }

        @Override
        public void onComplete(String id, String path) {
            // Large contact files are parsed differently by the load task
            AsyncTask<String, Void, VCard> task = new ContactFileLoadTask(this.resource.getContentLength() > 64000L, new VCardLoadCallback(this, path));
            // THREAD_POOL_EXECUTOR lets several contact files parse in parallel instead of queuing
            // on AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { path });
            HashMap<String, AsyncTask> tasks = this.adapter.asyncTasks;
            // The task is registered under its path so cleanup can cancel it. After cleanup the
            // map is null, and the task is not tracked.
            if (tasks != null) {
                tasks.put(path, task);
            }
        }

        @Override
        public void onError(String id, int code, String message) {}

        @Override
        public void onProgressUpdate(String id, long totalSize, long downloadedSize) {}

        /**
         * Parse result handler: marks the feed's vCard as parsed, which stops bindUploadProgress
         * from converting the feed again. It then binds the card through setVcfInfo and removes
         * the finished task from the map.
         */
        static class VCardLoadCallback implements ContactFileLoadTask.CallBack {
            final VCardDownloadListener listener;
            String key = null;

            VCardLoadCallback(VCardDownloadListener listener, String key) {
                this.listener = listener;
                this.key = key;
            }

            @Override
            public void onLoadSuccess(VCard vcard) {
                this.listener.feed.setVCardHasParse(true);
                this.listener.adapter.setVcfInfo(this.listener.holder, this.listener.feed, vcard);
                HashMap<String, AsyncTask> tasks = this.listener.adapter.asyncTasks;
                if (tasks != null) {
                    tasks.remove(key);
                }
            }
        }
    }
}
