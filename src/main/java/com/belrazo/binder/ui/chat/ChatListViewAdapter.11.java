package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.ChatActionColorImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.Comparator;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements
        View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;

    private ChatListViewAdapterNotification notificationListener;
    private BitmapDrawable quoteBadgeIncoming, quoteBadgeMine, fileBadgeIncoming, fileBadgeMine,
            meetBadgeIncoming, meetBadgeMine, todoBadgeIncoming, todoBadgeMine,
            transactionBadgeIncoming, transactionBadgeMine;
    private Context mContext;
    private int mineTextColor = 0, mineQuoteColor = 0;
    private int linkColor = 0;
    private int incomingTextColor = 0;
    private int incomingSpanColor = 0;
    private int defaultTextColor = 0;
    private ChatConfig chatConfig;

    /**
     * Fills the contact card views from a parsed vCard and stores the card on the feed. If the
     * card is null or reading it throws, the feed is switched to type 8 and the list is refreshed
     * so it is drawn as another kind of row.
     */
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, final VCard vCard) {
        if (vCard == null) {
            if (holder.vcfName != null) {
                // The fallback is posted to the view's queue, so the type change and refresh run
                // after the current bind has returned. When vcfName is absent, nothing is posted
                // and the feed keeps its type.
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
                // The save-contact button carries the card in its tag, so its click handler can
                // read it without parsing the file again.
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
                // Only the first photo is used. With no photo, the avatar still shows the initials
                // built from the given and family names.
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
            // The loading spinner is hidden only on success. The exception path leaves it alone
            // and relies on the refresh.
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
     * Looks up the views shared by all row layouts. Any of them may be missing from a given
     * layout, so each view that gets a listener is null-checked first. The adapter itself handles
     * the avatar click, the avatar long-click and the read-status click.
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

    /**
     * The icons are looked up before the color filter is applied, because applyIconColorFilter
     * works on the views stored in the holder.
     */
    private void bindFeedIconViews(DecoratedFeed feed, ViewHolder holder, View view) {
        holder.priorityIv = view.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = view.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = view.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = view.findViewById(R.id.ic_chat_feed_checklist);

        applyIconColorFilter(feed, holder);
    }

    /**
     * Clears dynamically added attachment rows, so a recycled holder does not show the previous
     * feed's attachments. Only the first divider is hidden. Either part is skipped when the holder
     * or the view is absent.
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
     * Inflates the outgoing or incoming attachment row depending on who sent the feed. Both the
     * name tap and the share tap report the same feed and position.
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

                // Whether the share icon stays visible depends on the branding share option.
                boolean canShare = Branding.getInstance().hasShareOption();
                if (chatConfig != null && chatConfig.isShareFileEnabled()) {
                    canShare = canShare && chatConfig.isShareFileEnabled();
                }
                if (!canShare) {
                    share.setVisibility(View.GONE);
                }
            }

            container.addView(view);
            notifyDataSetChanged();
        }
    }

    private void notifyAttachmentClick(final DecoratedFeed feed, Integer pos) {
        // Nothing is reported when no listener is set or the feed is null. The position is passed
        // as the extra data and the view is left null.
        if (notificationListener != null && feed != null) {
            notificationListener.onItemClick(
                    ChatListViewAdapterNotificationType.EMAIL_RESOURCE,
                    feed, null, pos);
        }
    }

    /**
     * Picks the tint from the feed type and, for types 2, 24 and 25, from whether the badge is a
     * quote. It then returns an image span holding the badge for the given kind.
     */
    private ImageSpan getFeedTypeIcon(DecoratedFeed feed, FeedKind kind) {
        // A color of 0 means no filter is applied, so the badge keeps the colors of its bitmap
        // resource. This is why the color fields start at 0.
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

        switch (kind) {
            case QUOTE:
                if (feed.isMyself()) {
                    // Badges are cached per kind and per side (mine or incoming) and reused by
                    // every span built afterwards. A color filter set here therefore changes how
                    // every span already holding the same drawable is drawn.
                    if (quoteBadgeMine == null)
                        quoteBadgeMine = createBadgeDrawable(R.drawable.ic_quote_badge);

                    drawable = quoteBadgeMine;
                    if (color != 0) {
                        // LightingColorFilter with a multiply of 0xff000000 zeroes every RGB
                        // channel and then adds the color, so each pixel becomes the flat tint
                        // while its alpha is kept. Example: a pixel of 0xC86432 tinted with
                        // 0x3366FF draws as 0x3366FF.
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
                // Only the quote badge sits on the bottom of the line; every other badge stays on
                // the text baseline.
                align = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;
            case FILE:
                BinderFeed binderFeed = feed.getOriginalFeed();
                SignatureFile sigFile = binderFeed.getSignatureFile();
                // For this feed type and sign status, and when the file was not signed by this
                // user, the badge is built fresh rather than cached. Its branding filter therefore
                // never reaches the shared file badges.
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
                    // Transaction badges reuse the file icon but keep their own cache, so tinting
                    // them never touches the file badges.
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

        // Callers get null instead of a span when no drawable was chosen.
        if (drawable == null) {
            return null;
        }

        ImageSpan badge = new ImageSpan(drawable, align);
        return badge;
    }

    private BitmapDrawable createBadgeDrawable(int resId) {
        BitmapDrawable result = new BitmapDrawable(mContext.getResources(),
                BitmapFactory.decodeResource(mContext.getResources(), resId));

        // Worked example: a 24 px wide icon at a density of 2.0 gives an offset of 6 px and bounds
        // 30 px wide. Right gravity places the bitmap against the right edge of those bounds. When
        // the bitmap has no size, the bounds collapse to 0 so the span takes no room.
        int w = result.getIntrinsicWidth(), h = result.getIntrinsicHeight();
        final int offset = UIDevice.dip2px(mContext, 3.0F);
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
     * The id is the row position, so ids are not stable: inserting or removing a feed shifts the
     * id of every row after it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every value returned for an item view type must lie between 0 and 65, or the list cannot
     * recycle rows by type.
     */
    @Override
    public int getViewTypeCount() {
        return 66;
    }

    public enum FilterType {
        NONE, CHAT
    }

    /**
     * Selects which badge getFeedTypeIcon draws.
     */
    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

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

    public interface ChatListViewAdapterNotification {
        /**
         * The meaning of extraData depends on the type. For attachment clicks it is the row
         * position.
         */
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object extraData);

        void onProgressbarUpdate(ProgressBar progressBar, TextView status, boolean isCircle);
    }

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
        public ImageView cancelButton;
        public TextView attachmentName;
        public TextView extraInfo1;
        public BrandingStateImageView attachmentIndicator;
        public ImageView attachmentIcon;
        public TextView pageCountTv;
        public ImageView pageIndicator;

        public ImageView favorite;

        /**
         * Releases only the main picture and the avatar; other image views keep their content.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }
}
