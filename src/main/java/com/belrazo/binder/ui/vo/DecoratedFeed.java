/*
 * Wraps a BinderFeed for list display. The constructor calls setFeedType, which maps the feed's
 * raw numeric type onto one of the TYPE_ constants in mType, using page, comment, signature,
 * transaction and meet details where needed. For video, vCard and plain page feeds it also turns
 * on progressBar. The progress and resource queries combine progressBar, whether the feed came
 * from the server, and the resource's numeric status to tell whether an upload or conversion is
 * still running. Per-row view state sits beside the feed but is left out of equals and hashCode,
 * which depend only on the wrapped feed.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.StringUtils;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorator class for {@link BinderFeed}.
 */
public class DecoratedFeed {
    public static final int TYPE_UNKNOWN = -1;

    /**
     * View-type codes held in mType; they are not contiguous, since no constant here takes 4, 17
     * or 27, so code should compare against the constants rather than assume a dense range.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_PAGE_COMMENT = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_ANNOTATION = 6;
    public static final int TYPE_BOOKMARK = 7;
    public static final int TYPE_PAGE = 8;
    public static final int TYPE_MEET = 9;
    public static final int TYPE_EMAIL = 10;
    public static final int TYPE_TODO = 11;
    public static final int TYPE_WEB_DOC = 12;
    public static final int TYPE_DUMMY_FEED_LOADING = 13;
    public static final int TYPE_BEGINNING = 14;
    public static final int TYPE_PAGE_POSITION_COMMENT = 15;
    public static final int TYPE_UNREAD_MESSAGE_LINE = 16;
    public static final int TYPE_OPERATION_INFO = 18;
    public static final int TYPE_CALL = 19;
    public static final int TYPE_PENDING_INVITE = 20;
    public static final int TYPE_PENDING_REMOVE = 21;
    public static final int TYPE_SIGN = 22;
    public static final int TYPE_VIEWTOKEN = 23;
    public static final int TYPE_FLOW_REPLY = 24;
    public static final int TYPE_TODO_COMMENT = 25;
    public static final int TYPE_UPDATE_NOTE = 26;
    public static final int TYPE_VCF = 28;
    public static final int TYPE_TRANSACTION = 29;
    public static final int TYPE_MISSED_CALL = 30;
    public static final int TYPE_TRANSACTION_UPDATE = 31;
    public static final int TYPE_TRANSACTION_APPROVAL = 32;

    /**
     * Public and writable: wrap(feed, type) and createDummyLoadingFeed overwrite the value the
     * constructor computed, and calling setFeedType again recomputes it and discards any such
     * override.
     */
    public int mType = TYPE_UNKNOWN;
    private BinderFeed feed;
    /**
     * Starts at -1, the same value as UNKNOWN; setTimeStamp stores any int it is given and
     * needShowTimeStamp returns it unchecked.
     */
    private int timeStamp = -1;
    // tag used to display some information other than feed.
    private Object tag = null;
    /**
     * Kept only for email rows: setShowingAttachment forces false for every other type, and
     * isShowingAttachment also reports false for them.
     */
    private boolean showingAttachment = false;
    /**
     * Set only by setFeedType, for video, vCard and plain page feeds; isFileUploading also needs
     * the feed to be local, and isUploadDone reads it through that method.
     */
    private boolean progressBar = false;
    /**
     * Records whether the caller's vCard parse succeeded; it is set separately from contactVCard,
     * which this class stores but never parses.
     */
    private boolean vCardParsed = false;
    private boolean extend = false;

    /**
     * Lazily built cache for getVoiceComment; it is reset to null whenever the feed's comment has
     * no media.
     */
    private VoiceComment voiceComment;
    private VCard contactVCard;

    public static final int HIDE_TIMESTAMP = 1;
    public static final int SHOW_TIMESTAMP = 0;
    public static final int UNKNOWN = -1;

    /**
     * The type is resolved once here. A null feed is accepted and leaves mType at TYPE_UNKNOWN,
     * which createDummyLoadingFeed relies on before it overwrites the type.
     */
    public DecoratedFeed(BinderFeed feed) {
        this.feed = feed;
        setFeedType();
    }

    /**
     * Returns the first page's type only for raw feed types 200 and 240, and 1 otherwise,
     * including for a null feed or a missing page. Callers comparing the result with 20 or 60
     * therefore get false in those cases.
     */
    private int getFirstPageType(BinderFeed feed) {
        int type = 1;
        if (feed == null)
            return type;

        if (200 == feed.getType()
                || 240 == feed.getType()) {
            BinderPage page = feed.getFirstPage();
            if (page != null)
                type = page.getType();
        }
        return type;
    }

    private boolean isFirstPageNote(BinderFeed feed) {
        return getFirstPageType(feed) == 20;
    }

    private boolean isFirstPageCompleted(BinderFeed feed) {
        return getFirstPageType(feed) == 60;
    }

    /**
     * True only when a resource with a non-empty id exists and its status is exactly 40.
     */
    private boolean isResourceReady() {
        if (!hasResource())
            return false;

        int status = getOriginalFeed().getResource().getStatus();
        return status == 40;
    }

    /**
     * Unlike isResourceReady, a feed without a resource gives true here; with a resource, only
     * status 30 gives true.
     */
    private boolean isResourceNotPending() {
        if (!hasResource())
            return true;

        int status = getOriginalFeed().getResource().getStatus();
        return status == 30;
    }

    /**
     * Placeholder row with no feed. equals treats all such dummies as equal and hashCode gives 0.
     * Methods that dereference the feed, such as hasResource, isFileFeed and isProgressDone, must
     * not be called on it.
     */
    public static DecoratedFeed createDummyLoadingFeed() {
        DecoratedFeed df = new DecoratedFeed(null);
        df.mType = TYPE_DUMMY_FEED_LOADING;
        return df;
    }

    /**
     * Reported as failed when there is no resource, or when the lower-cased name contains ".zip"
     * anywhere (for example "a.ZIP.pdf" matches), or when the status is 50.
     */
    private boolean isResourceFailed() {
        if (!hasResource()) {
            return true;
        }
        BinderResource resource = getOriginalFeed().getResource();
        if(resource.getName().toLowerCase().indexOf(".zip")!=-1){
            return true;
        }
        return getOriginalFeed().getResource().getStatus() == 50;
    }

    /**
     * Without a resource, the upload is done unless progressBar is set on a local feed. With a
     * resource, statuses 10, 20, 30 and 40 count as done and any other value does not.
     */
    private boolean isUploadDone() {
        if (!hasResource()) {
            return !isFileUploading();
        }

        int status = getOriginalFeed().getResource().getStatus();
        return status == 10
                || status == 20
                || status == 30
                || status == 40;
    }

    /**
     * A null feed is not local.
     */
    private boolean isLocalFeed() {
        return feed != null && !feed.isServerFeed();
    }

    /**
     * Any one of the three is enough. Because isResourceNotPending returns true without a
     * resource, this is true whenever hasResource is false.
     */
    private boolean isResourceFinished() {
        return isResourceReady() || isResourceNotPending() || isResourceFailed();
    }

    /**
     * Static so a raw feed can be tested, and the feed must be non-null. The do/while(false) lets
     * each failed check break out with result still false. A missed call needs all of these: a
     * meet feed not sent by the current user, raw type 803, a meet whose RSVP status is not 20,
     * and an inner binder with a member list.
     */
    public static boolean isMissedCallFeed(BinderFeed feed) {
        boolean result = false;

        do {
            // Apply to meet feed only
            if (!feed.isMeetFeed()) {
                break;
            }

            // Apply to received meet only
            if (feed.isSentFromMyself()) {
                break;
            }

            if (feed.getType() != 803) {
                break;
            }

            UserBinder meet = feed.getMeet();
            if (meet == null) {
                break;
            }

            if (meet.getRSVPStatus() == 20) {
                break;
            }

            InnerBinder internalBinder = meet.getInnerBinder();
            if (internalBinder == null) {
                break;
            }

            List<BinderMember> members = internalBinder.getMembers();
            if (members == null) {
                break;
            }

            for (BinderMember member : members) {
                // Missed call if myself is listed as a non-owner member with status 10
                if (member.isMyself() && !member.isOwner() && member.getStatus() == 10) {
                    result = true;
                    break;
                }
            }
        } while (false);

        return result;
    }

    public static DecoratedFeed wrap(BinderFeed feed) {
        DecoratedFeed df = new DecoratedFeed(feed);
        return df;
    }

    /**
     * Forces the given view type over the computed one; progressBar keeps whatever setFeedType set
     * for the feed.
     */
    public static DecoratedFeed wrap(BinderFeed feed, int type) {
        DecoratedFeed df = new DecoratedFeed(feed);
        df.mType = type;
        return df;
    }

    /**
     * Wraps each feed in order. A null list yields an empty list, and a null element becomes a
     * wrapper with TYPE_UNKNOWN.
     */
    public static List<DecoratedFeed> wrap(List<BinderFeed> feeds) {
        List<DecoratedFeed> list = new ArrayList<DecoratedFeed>();
        if (feeds != null) {
            for (BinderFeed _feed : feeds) {
                list.add(wrap(_feed));
            }
        }

        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DecoratedFeed that = (DecoratedFeed) o;

        // Identity is the wrapped feed alone, so wrappers of the same feed with different mType,
        // tag or view state compare equal; hashCode matches this.
        return feed != null ? feed.equals(that.feed) : that.feed == null;
    }

    public VCard getContactVCard() {
        return contactVCard;
    }

    public int getFeedType() {
        return mType;
    }

    public BinderFeed getOriginalFeed() {
        return feed;
    }

    /**
     * Returns 0 when there is no feed.
     */
    public int getOriginalFeedType() {
        if (feed == null)
            return 0;

        return feed.getType();
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Creates the wrapper on the first call that finds a comment with media and reuses it
     * afterwards. It is cleared whenever the current comment lacks media, so a later call builds a
     * fresh one.
     */
    public VoiceComment getVoiceComment() {
        BinderComment fc = BinderFeedUtil.getComment(getOriginalFeed());
        if (fc != null && fc.hasMedia()) {
            if (voiceComment == null) {
                voiceComment = VoiceComment.wrap(fc);
            }
        } else {
            voiceComment = null;
        }
        return voiceComment;
    }

    public boolean hasProgressBar() {
        return progressBar;
    }

    /**
     * A resource counts only if its id is non-empty; the helpers that call this treat a resource
     * with an empty or null id as absent.
     */
    public boolean hasResource() {
        BinderResource res = getOriginalFeed().getResource();
        return res != null && !StringUtils.isEmpty(res.getId());
    }

    @Override
    public int hashCode() {
        return feed != null ? feed.hashCode() : 0;
    }

    public boolean isChatFeed() {
        return mType == TYPE_CHAT;
    }

    /**
     * A missing feed counts as deleted, as does raw type 603, even though setFeedType maps 603 to
     * TYPE_INFO or TYPE_TRANSACTION_UPDATE.
     */
    public boolean isDeleted() {
        return feed == null || feed.getType() == 603;
    }

    public boolean isExtend() {
        return extend;
    }

    /**
     * Needs a non-null feed. A resource with an empty name, or whose lower-cased extension is not
     * an image type per MimeUtil, counts as a file; no resource gives false.
     */
    public boolean isFileFeed() {
        BinderResource resource = feed.getResource();
        if (resource != null) {
            String fileName = resource.getName();
            String fileSuffix = TextUtils.isEmpty(fileName) ? null : MimeUtil.getExtension(fileName).toLowerCase();
            return fileSuffix == null || !MimeUtil.isImageFile(fileSuffix);
        }

        return false;
    }

    /**
     * True only while a local feed still has progressBar set; a server feed never counts as
     * uploading.
     */
    public boolean isFileUploading() {
        return progressBar && isLocalFeed();
    }

    /**
     * Extracts the suffix after the last dot without lower-casing it, unlike isFileFeed. Non-image
     * suffixes are checked against MimeUtil's supported page-resource types, while images, missing
     * resources and a null feed give false.
     */
    public boolean isFlattenedFeed() {
        if (feed == null)
            return false;

        BinderResource resource = feed.getResource();
        if (resource != null) {
            String name = resource.getName();
            String suffix = null;
            if (name != null && name.length() > 0) {
                int dot = name.lastIndexOf(".");
                // The second test rejects a trailing dot: for "a." dot is 1 and length-1 is 1, so
                // suffix stays null instead of becoming empty; "deck.pptx" gives "pptx".
                if ((dot > -1) && (dot < (name.length() - 1))) {
                    suffix = name.substring(dot + 1);
                }
            }

            if (!MimeUtil.isImageFile(suffix)) {
                return MimeUtil.isSupportFiletypeInBelrazoPageResource(suffix);
            }
        }
        return false;
    }

    public boolean isBelrazoNote() {
        // Only page and video rows qualify, and only when the first page's type is 70; other view
        // types return false without touching the feed.
        if (mType == TYPE_PAGE || mType == TYPE_VIDEO) {
            BinderPage page = feed.getFirstPage();
            return page != null && page.getType() == 70;
        }
        return false;
    }

    public boolean isMyself() {
        return feed != null && feed.isSentFromMyself();
    }

    public boolean isPageFeed() {
        return mType == TYPE_PAGE;
    }

    /**
     * Server feeds are always done. For local feeds, the resource status decides when a resource
     * exists, and the upload state decides otherwise. A local resource in status 10 or 20 with a
     * non-zip name therefore reports not done, while 30, 40 and 50 report done.
     */
    public boolean isProgressDone() {
        if (getOriginalFeed().isServerFeed())
            return true;

        if (hasResource())
            return isResourceFinished();
        else
            return isUploadDone();
    }

    /**
     * Status 10 or 20; this checks only for a null resource, not for an empty id as hasResource
     * does.
     */
    public boolean isResourceConverting() {
        BinderResource res = getOriginalFeed().getResource();
        if (res == null)
            return false;

        int status = getOriginalFeed().getResource().getStatus();
        return status == 20 || status == 10;
    }

    /**
     * True only for status 80; a null resource gives false.
     */
    public boolean isResourceInvalidPassword() {
        BinderResource res = getOriginalFeed().getResource();
        if (res == null)
            return false;

        int status = getOriginalFeed().getResource().getStatus();
        return status == 80;
    }

    public boolean isShowingAttachment() {
        if (mType == TYPE_EMAIL) {
            return showingAttachment;
        } else {
            return false;
        }
    }

    public boolean isVCardHasParse() {
        return vCardParsed;
    }

    public int needShowTimeStamp() {
        return timeStamp;
    }

    public void setContactVCard(VCard vcard) {
        contactVCard = vcard;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    /**
     * Public and callable again: it first resets mType to TYPE_UNKNOWN and then picks a type from
     * the raw feed type. It only ever sets progressBar to true.
     */
    public void setFeedType() {
        mType = TYPE_UNKNOWN;
        if (feed == null) {
            return;
        }

        int type = feed.getType();
        switch (type) {
            // Sub-type 6 becomes an info row. Otherwise the first page decides, in this order:
            // video, vCard, bookmark, web doc, then plain page. For raw type 201 the bookmark and
            // web-doc checks always fail, because getFirstPageType inspects only 200 and 240.
            case 200:
            case 201:
                if ((type == 200 || type == 201)
                        && BinderFeedUtil.getFeedPageCreateSubType(feed) == 6) {
                    mType = TYPE_INFO;
                    break;
                }

                BinderPage firstPage = feed.getFirstPage();
                if (firstPage != null && firstPage.isPlayable()) {
                    mType = TYPE_VIDEO;
                    progressBar = true;
                } else if (BinderFeedUtil.isVCFFeed(feed)) {
                    mType = TYPE_VCF;
                    progressBar = true;
                } else if (isFirstPageCompleted(feed)) {
                    mType = TYPE_BOOKMARK;
                } else if (isFirstPageNote(feed)) {
                    mType = TYPE_WEB_DOC;
                } else {
                    mType = TYPE_PAGE;
                    progressBar = true;
                }

                break;

            case 1210:
            case 1211:
                mType = TYPE_VIEWTOKEN;
                break;

            // Type 100 becomes the beginning row only while the enable_chat_beginning flag is on;
            // otherwise it is handled like the system types listed below.
            case 100:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                    mType = TYPE_BEGINNING;
                    break;
                }
                // falls through to the transaction check
            case 101:
            case 104:
            case 250:
            case 270:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 603:
            case 701:
            case 703:
            case 1201:
            case 1202:
            case 1221:
                // A non-zero transaction type turns any of these system events into a transaction
                // update row; otherwise it is a generic info row.
                if (feed.getTransactionType() != 0) {
                    mType = TYPE_TRANSACTION_UPDATE;
                } else {
                    mType = TYPE_INFO;
                }
                break;

            // The flow-reply check runs before the audio check, so a flow reply that carries audio
            // still shows as a flow reply.
            case 102:
                if (BinderFeedUtil.isFlowReplyComment(feed)) {
                    mType = TYPE_FLOW_REPLY;
                } else if (BinderFeedUtil.isAudioFeed(feed)) {
                    mType = TYPE_AUDIO;
                } else {
                    mType = TYPE_CHAT;
                }
                break;

            case 230:
                mType = TYPE_ANNOTATION;
                break;

            case 240:
                mType = TYPE_UPDATE_NOTE;
                break;

            // Position comments are checked before position-comment replies; anything else is a
            // plain page comment.
            case 260:
                if (feed.isPositionCommentFeed()) {
                    mType = TYPE_PAGE_POSITION_COMMENT;
                } else if (feed.isPositionCommentReplyFeed()) {
                    mType = TYPE_FLOW_REPLY;
                } else {
                    mType = TYPE_PAGE_COMMENT;
                }
                break;

            case 300:
                mType = TYPE_EMAIL;
                break;

            case 805:
                mType = TYPE_INFO;
                break;

            case 1000:
            case 1010:
                mType = TYPE_CALL;
                break;

            case 1100:
                mType = TYPE_PENDING_INVITE;
                break;

            case 1110:
                mType = TYPE_PENDING_REMOVE;
                break;

            case 1225:
            case 1227:
            case 1229:
                mType = TYPE_TRANSACTION_UPDATE;
                break;

            case 271:
            case 272:
                mType = TYPE_OPERATION_INFO;
                break;

            case 600:
            case 601:
            case 602:
            case 604:
                mType = TYPE_TODO;
                break;

            case 605:
                mType = TYPE_TODO_COMMENT;
                break;

            case 606:
                // The attachment event becomes an info row once the attachment is deleted, and a
                // to-do comment row otherwise.
                if (feed.isTodoAttachmentDeleted()) {
                    mType = TYPE_INFO;
                } else {
                    mType = TYPE_TODO_COMMENT;
                }
                break;

            case 608:
            case 609:
                mType = TYPE_TODO;
                break;

            case 610:
                mType = TYPE_OPERATION_INFO;
                break;

            case 700:
            case 702:
                mType = TYPE_OPERATION_INFO;
                break;

            case 1200:
                SignatureFile sig = feed.getSignatureFile();
                // With sign status 30, the row is a sign row only when isSelfSigned is true and an
                // info row otherwise; any other status, or no signature file, gives a sign row.
                if (sig != null && sig.getSignStatus() == 30) {
                    if (!feed.isSelfSigned()) {
                        mType = TYPE_INFO;
                    } else {
                        mType = TYPE_SIGN;
                    }
                } else {
                    mType = TYPE_SIGN;
                }
                break;

            case 1220:
                // getTransaction is dereferenced directly, so a 1220 feed must carry a
                // transaction; a non-zero transaction type selects the approval row.
                if (feed.getTransaction().getType() != 0) {
                    mType = TYPE_TRANSACTION_APPROVAL;
                } else {
                    mType = TYPE_TRANSACTION;
                }
                break;

            case 1222:
                mType = TYPE_TRANSACTION_UPDATE;
                break;

            // Unlisted raw types, 803 among them, land here. A meet feed becomes a missed-call or
            // meet row via isMissedCallFeed, and anything else stays TYPE_UNKNOWN.
            default:
                if (feed.isMeetFeed()) {
                    if (isMissedCallFeed(feed)) {
                        mType = TYPE_MISSED_CALL;
                    } else {
                        mType = TYPE_MEET;
                    }
                }
                break;
        }
    }

    public void setShowingAttachment(boolean showingAttachment) {
        if (mType == TYPE_EMAIL) {
            this.showingAttachment = showingAttachment;
        } else {
            this.showingAttachment = false;
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTimeStamp(int needTimeStamp) {
        timeStamp = needTimeStamp;
    }

    public void setVCardHasParse(boolean successful) {
        vCardParsed = successful;
    }

    @Override
    public String toString() {
        // Shows only the feed and the resolved view type, none of the view-state fields.
        final StringBuffer sb = new StringBuffer("DecoratedFeed{");
        sb.append("mFeed=").append(feed);
        sb.append(", mType=").append(mType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Always false here; nothing in this class marks a row read-only.
     */
    public boolean isReadOnly() {
        return false;
    }
}
