/*
 * Binds one row of a flow detail list to a feed item and routes the row's clicks. The constructor
 * looks up every possible child view once; any of them may be null, because rows of different view
 * types use different layouts, so each use is null-checked. onBindViewHolder takes the
 * DecoratedFeed for the position from the adapter and picks the adapter's data view type. It then
 * calls one bind method for a comment, a voice comment, an operation, operation info, content or a
 * reference, and several of these call bindActor and bindReference in turn. It also stores the
 * DecoratedFeed as a view tag so that onClick can recover it later. setLines and setTruncateAt
 * only take effect at the next bind.
 */
package com.belrazo.binder.ui.flow;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class FlowItemsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String logTag = "FlowItemsViewHolder";

    /**
     * Receives audio and attachment clicks from onClick; it may be null, and each call is guarded.
     */
    private OnFlowItemListener listener;

    /**
     * Supplies the DecoratedFeed for each position in onBindViewHolder; it is dereferenced there
     * without a null check.
     */
    private FlowDetailsAdapter adapter;
    private NameAndTimeTextView nameAndTimeView;
    private MXAvatarImageView avatarView;
    private ImageView externalIndicator;
    private TextView actorNameView;
    private TextView dateTimeView;
    private FlexibleRichTextView commentView;
    private ImageView playButton;
    private ProgressBar sendingProgress;
    /**
     * Built over the same itemView in every row, whatever its view type, and refreshed from the
     * DecoratedFeed in bindVoiceComment.
     */
    public VoiceFeedHolder mVoiceCommentHolder;
    private TextView timeView;
    private ImageView operationIcon;
    private TextView infoView;
    private TextView subInfoView;

    private TextView deleteInfoView;

    private ImageView attachmentIcon;
    private TextView attachmentNameView;

    private LinearLayout playLayout;
    /**
     * Zero means unset: the comment view's own max-lines setting is then left as it is.
     */
    private int maxLines;
    /**
     * Null leaves the comment view's ellipsize setting unchanged.
     */
    private TextUtils.TruncateAt truncateAt;

    //feed highlight position
    private int highlightPosition = 0;

    /**
     * Callbacks for taps inside a row; the feed argument is whatever DecoratedFeed tag the tapped
     * view carried, or null.
     */
    public interface OnFlowItemListener {

        void onAudioCommentClick(View v, DecoratedFeed feed);

        void onAttachmentClick(View v, DecoratedFeed feed);
    }

    /**
     * readonly is passed negated to the base holder. viewType is accepted but not read here; the
     * layout has already been chosen, and the lookups below simply yield null for views the layout
     * lacks.
     */
    public FlowItemsViewHolder(View itemView, OnFlowItemListener listener, FlowDetailsAdapter adapter, int viewType, int highlightPosition, boolean readonly) {
        super(itemView, !readonly);
        this.listener = listener;
        this.adapter = adapter;
        nameAndTimeView = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        actorNameView = (TextView) itemView.findViewById(R.id.tv_actor_name);
        dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
        commentView = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);

        mVoiceCommentHolder = new VoiceFeedHolder(itemView);

        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        operationIcon = (ImageView) itemView.findViewById(R.id.iv_operation);
        infoView = (TextView) itemView.findViewById(R.id.tv_info);
        subInfoView = (TextView) itemView.findViewById(R.id.tv_sub_info);
        deleteInfoView = (TextView) itemView.findViewById(R.id.tv_delete_info);

        attachmentIcon = (ImageView) itemView.findViewById(R.id.iv_attachment);
        attachmentNameView = (TextView) itemView.findViewById(R.id.tv_attachment_name);
        // Attachment taps go through onClick, which dispatches by view id and reads the
        // DecoratedFeed tag set in onBindViewHolder.
        if (attachmentNameView != null) {
            attachmentNameView.setOnClickListener(this);
        }

        playLayout = (LinearLayout) itemView.findViewById(R.id.btn_play_layout);

        this.highlightPosition = highlightPosition;

        // The play button is wired in readonly rows too; only the long-click forwarding and the
        // play-layout click below depend on editing being allowed.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        // In readonly rows the meeting-recording layout gets no click listener, so
        // playMeetRecording cannot be reached from such a row.
        if (!readonly) {
            if (attachmentNameView != null) {
                attachmentNameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the child's long click after re-firing it on the
                        // row, so the row's own long-click handling runs rather than the child's.
                        itemView.performLongClick();
                        return true;
                    }
                });
            }

            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (commentView != null) {
            // set default text color for commentView
            commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            commentView.setButtonStyle(201);
            commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onMxButtonClick(View view) {
                }

                @Override
                public void onImgClick(ImageView view) {
                    // The image view's tag is read as a URL string; an empty or missing tag does
                    // nothing. A MalformedURLException is only printed, and openURL is still
                    // called with link as it stands.
                    String url = (String) view.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        URL link = null;
                        try {
                            link = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        UIDevice.openURL(ApplicationDelegate.getContext(), link);
                    }
                }

                @Override
                public void onAttClick(Attachment attachment) {

                }

                @Override
                public void onQuoteButtonClick(View view, boolean expanded) {

                }

                @Override
                public void onRootViewClick(View view) {
                }

                @Override
                public boolean onRootViewLongClick(View v) {
                    // Long presses on the rich text root are redirected to the row, as with the
                    // plain long-click listener below.
                    itemView.performLongClick();
                    return true;
                }
            });

            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Type 606 reads getTodoReference as a BinderReference; every other type reads
     * getFlowReference as a FlowReference. The reference class then picks the file-name helper.
     * When the name is empty or the reference is null, attachmentNameView keeps whatever text it
     * already had.
     */
    private void bindReference(final BinderFeed feed) {
        bindActor(feed);
        EntityBase reference = null;
        boolean deleted = false;
        if (feed.getType() == 606) {
            reference = feed.getTodoReference();
            // A missing reference counts as not deleted.
            deleted = (reference != null ? ((BinderReference) reference).isDeleted() : false);
        } else {
            reference = feed.getFlowReference();
            deleted = (reference != null ? ((FlowReference) reference).isDeleted() : false);
        }

        if (reference != null) {
            String name = null;
            if (reference instanceof FlowReference) {
                name = FlowReferenceUtil.getFileName((FlowReference) reference);
            } else if (reference instanceof BinderReference) {
                name = BinderReferenceUtil.getFileName((BinderReference) reference);
            }
            if (attachmentNameView != null && !TextUtils.isEmpty(name)) {
                attachmentNameView.setText(name);
            }
        }

        // A server feed shows the attachment icon. A feed not yet on the server shows the sending
        // spinner instead, and both visibilities are set so a recycled row never shows both.
        if (feed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        // Deleted references show the delete notice and grey text; otherwise the name takes the
        // organisation branding color. Both branches reset these views for recycled rows.
        if (deleted) {
            if (deleteInfoView != null) {
                deleteInfoView.setVisibility(View.VISIBLE);
            }
            attachmentNameView.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
        } else {
            if (deleteInfoView != null) {
                deleteInfoView.setVisibility(View.GONE);
            }
            attachmentNameView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            // From Android Q on, disabling force dark keeps the system from recoloring the
            // branding color in dark theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                attachmentNameView.setForceDarkAllowed(false);
            }
        }


    }

    /**
     * Uses the cached avatar path when there is one. If it is empty and an actor exists, the
     * avatar is downloaded asynchronously and set on completion. A download error falls back to
     * the initials with an empty path, and a null actor goes straight to the else branch with a
     * null path.
     */
    private void bindActor(final BinderFeed feed) {
        BinderMember actor = feed.getActor();
        String avatarPath = actor != null ? UserAvatarUtil.getCachedAvatar(actor) : null;

        if (externalIndicator != null) {
            // The external indicator follows ExtUtils for the actor, including a null actor.
            externalIndicator.setVisibility(ExtUtils.canShowExtIndicator(actor) ? View.VISIBLE : View.GONE);
        }

        if (avatarView != null) {
            if (TextUtils.isEmpty(avatarPath) && actor != null) {
                UserAvatarUtil.downloadAvatar(actor, new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String path, String filePath) {
                        avatarView.setAvatarPicture(filePath, UserNameUtil.getInitials(actor));
                    }

                    @Override
                    public void onProgressUpdate(String path, long progress, long total) {

                    }

                    @Override
                    public void onError(String path, int errCode, String errString) {
                        avatarView.setAvatarPicture("", UserNameUtil.getInitials(actor));
                    }
                });
            } else {
                avatarView.setAvatarPicture(avatarPath, UserNameUtil.getInitials(actor));
            }
        }
        if (actorNameView != null) {
            // The name text comes from the feed, not from the actor object, so it is set even when
            // getActor returns null.
            String fullName = BinderFeedUtil.getActorFullName(feed);
            actorNameView.setText(fullName);
        }
    }

    /**
     * Sets the operation text and then binds the reference, which also binds the actor; a null
     * feed leaves every view untouched.
     */
    private void bindOperationInfo(BinderFeed feed) {
        if (feed == null) return;

        String operationInfo = BinderFlowUtil.getOperationInfo(feed);
        if (infoView != null) {
            infoView.setText(operationInfo);
        }

        bindReference(feed);
    }

    private void bindOperationIcon(BinderFeed feed) {
        int resId = 0;
        boolean useBrandColor = false;
        switch (feed.getType()) {
            case 270:
            case 240:
            case 1202:
            case 602: {
                resId = R.drawable.ic_flow_modify;
                useBrandColor = true;
                break;
            }
            case 104:
            case 262:
            case 611:
                resId = R.drawable.ic_delete_msg;
                useBrandColor = false;
                break;
            case 604: {
                resId = R.drawable.ic_user_s;
                useBrandColor = true;
                break;
            }
            case 608: {
                resId = R.drawable.ic_flow_todo_completed;
                useBrandColor = true;
                break;
            }
            case 609: {
                resId = R.drawable.ic_flow_todo_reopened;
                useBrandColor = true;
                break;
            }
            case 1200: {
                // A missing signature file falls through to the signed icon.
                SignatureFile file = feed.getSignatureFile();
                if (file != null && file.getSignStatus() == 40) {
                    resId = R.drawable.ic_flow_declined;
                } else {
                    resId = R.drawable.ic_flow_signed;
                }
                useBrandColor = false;
                break;
            }
            case 606:
                resId = R.drawable.ic_flow_remove_attachment;
                useBrandColor = false;
                break;
            case 607:
            case 610: {
                resId = R.drawable.mx_ic_calendar;
                useBrandColor = false;
                break;
            }
            case 271:
            case 230: {
                resId = R.drawable.ic_annotation;
                useBrandColor = false;
                break;
            }
            // The meeting cases leave useBrandColor false; their tint is replaced below by the
            // meet color filter.
            case 800:
            case 802:
                resId = R.drawable.ic_flow_start_meeting;
                break;
            case 801:
                resId = R.drawable.ic_flow_reschedule_meeting;
                break;
            case 803:
                resId = R.drawable.ic_flow_end_meeting;
                break;
            case 805:
                resId = R.drawable.ic_flow_canceled_meet;
                break;
            case 806:
                resId = R.drawable.ic_flow_rename_meeting;
                break;
            case 804:
                resId = R.drawable.ic_flow_meeting_recording;
                break;
        }
        if (operationIcon != null && resId != 0) {
            operationIcon.setImageResource(resId);
            // Passing null clears any tint left on a recycled icon view.
            operationIcon.setColorFilter(useBrandColor ? OrgBranding.getInstance().getBrandingColorFilter() : null);

            // meet feeds (800..806) use the meet color
            boolean meetColor = (feed.getType() >= 800 && feed.getType() <= 806);
            if (meetColor) {
                operationIcon.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
            }
        }
    }

    /**
     * Sets the icon first, then resets the info text to black (replacing the color
     * onBindViewHolder set), then applies per-type styling, and finally sets the operation text.
     */
    private void bindOperationStyle(BinderFeed feed) {
        if (feed == null) return;

        bindOperationIcon(feed);

        if (infoView != null) {
            // set default text color for infoView back
            infoView.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
        }

        switch (feed.getType()) {
            case 610: {
                if (infoView != null) infoView.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                break;
            }
            case 1200: {
                SignatureFile signFile = feed.getSignatureFile();
                if (signFile == null) {
                    // Returning here for a 1200 feed without a signature file skips the operation
                    // text at the end, so infoView keeps its earlier text.
                    return;
                }

                // For status 40 the signee's decline reason is wrapped with the double_quotation
                // string resource and shown under the info text. An empty reason hides the line,
                // and with no signee the line stays as onBindViewHolder left it, hidden.
                if (signFile.getSignStatus() == 40) {
                    BinderSignee signee = feed.getSignee();
                    if (subInfoView != null && signee != null) {
                        String reason = signee.getDeclineReason();
                        if (!TextUtils.isEmpty(reason)) {
                            reason = ApplicationDelegate.getString(R.string.double_quotation, reason);
                            subInfoView.setText(reason);
                            subInfoView.setVisibility(View.VISIBLE);
                        } else {
                            subInfoView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 804: {
                // Only type 804 shows the recording play layout; onBindViewHolder hides it
                // beforehand, so other types stay hidden on recycled rows.
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
        }


        String operationInfo = BinderFlowUtil.getOperationInfo(feed);
        if (infoView != null) {
            infoView.setText(operationInfo);
        }
    }

    /**
     * Shows the formatted time and the translated feed content, with the same max-lines and
     * ellipsize rules as bindComment.
     */
    private void bindContent(BinderFeed feed) {
        if (timeView != null) {
            timeView.setText(DateFormatNewUtil.formatTime(feed.getTimestamp()));
        }

        if (commentView != null) {
            if (maxLines != 0) {
                commentView.setMaxLines(maxLines);
            }
            if (truncateAt != null) {
                commentView.setEllipsize(truncateAt);
            }
            commentView.setText(BinderFlowUtil.getTransFeedContent(feed));
        }
    }

    @Override
    public void onBindViewHolder(final int position) {
        // Only the row equal to a non-zero highlightPosition gets the highlight background, so
        // position 0 is never highlighted. With highlightPosition 5, row 5 gets flow_list_item_bg;
        // every other row has its background cleared so a recycled highlight does not linger.
        if (position == highlightPosition && highlightPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        // The tag lets onClick hand the same DecoratedFeed to the attachment listener.
        DecoratedFeed decoratedFeed = adapter.getItem(position);
        if (attachmentNameView != null) {
            attachmentNameView.setTag(decoratedFeed);
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        // A null original feed stops binding after the background and tag are set, leaving the
        // other views as recycling left them.
        if (feed == null) return;

        bindTime(feed.getTimestamp());

        // Resets the info color for recycled rows; bindOperationStyle then overrides it with black
        // for type 105.
        if (infoView != null) {
            // set default text color for infoView back
            infoView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }

        if (nameAndTimeView != null) {
            String fullName = BinderFeedUtil.getActorFullName(feed);
            nameAndTimeView.setValues(fullName, DateFormatNewUtil.formatTime(feed.getTimestamp()));
        }

        // Types not matched below bind only the shared time and name views.
        int viewType = FlowDetailsAdapter.getDataViewType(feed);
        switch (viewType) {
            case 102: {
                bindComment(feed, BinderFeedUtil.getComment(feed));
                break;
            }
            case 103: {
                bindVoiceComment(decoratedFeed);
                break;
            }
            case 105: {
                // Hides the play layout and sub-info line before bindOperationStyle may show them
                // again for this feed; the tag is what onClick reads to find the recording.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(decoratedFeed);
                }
                if (subInfoView != null) {
                    subInfoView.setVisibility(View.GONE);
                }
                bindOperationStyle(feed);
                break;
            }
            case 106: {
                bindOperationInfo(feed);
                break;
            }
            case 107: {
                bindContent(feed);
                break;
            }
            case 104: {
                bindReference(feed);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tag that is not a DecoratedFeed yields null, which is still passed to the listener.
        Object tag = v.getTag();
        DecoratedFeed decoratedFeed = (tag instanceof DecoratedFeed) ? (DecoratedFeed) tag : null;
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onAudioCommentClick(v, decoratedFeed);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(v, decoratedFeed);
            }
        } else if (id == R.id.btn_play_layout) {
            if (decoratedFeed != null) {
                playMeetRecording(decoratedFeed.getOriginalFeed());
            }
        }
    }

    /**
     * Stored for the next bindComment or bindContent call; it does not update a row that is
     * already bound.
     */
    public void setLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.truncateAt = truncateAt;
    }

    /**
     * A modified comment gets a fixed marker string appended, so the rich text view receives it as
     * part of the content. A null comment leaves the comment view's previous text in place.
     */
    private void bindComment(BinderFeed binderFeed, BinderComment comment) {
        bindActor(binderFeed);

        if (commentView != null && comment != null) {
            if (maxLines != 0) {
                commentView.setMaxLines(maxLines);
            }
            if (truncateAt != null) {
                commentView.setEllipsize(truncateAt);
            }

            String content = BinderCommentUtil.getComment(comment);
            if (comment.isModified()) {
                content = content + "~!@#_EDIT_TAG_~!@#";
            }
            commentView.setText(content);
        }
    }

    /**
     * Writes the formatted timestamp into the date view used by layouts that show it separately
     * from the name.
     */
    private void bindTime(long timestamp) {
        if (dateTimeView != null) {
            dateTimeView.setText(DateFormatNewUtil.formatTime(timestamp));
        }
    }

    /**
     * Binds the actor, then lets the voice holder update its playback state from the DecoratedFeed
     * rather than from the raw feed.
     */
    private void bindVoiceComment(DecoratedFeed feed) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        bindActor(binderFeed);
        if (mVoiceCommentHolder != null) {
            mVoiceCommentHolder.updateAudioState(feed);
        }
    }

    /**
     * Plays the feed's meeting recording URL through UIDevice. A null feed or a null URL is only
     * logged, with nothing shown to the user.
     */
    private void playMeetRecording(BinderFeed binderFeed) {
        if (binderFeed != null) {
            String recordUrl = binderFeed.getMeetRecordUrl();
            if (recordUrl != null) {
                Log.d(logTag, "PLAY_MEET_RECORDING, recordUrl: {}", recordUrl);
                UIDevice.playVideo(ApplicationDelegate.getContext(), recordUrl);
            } else {
                Log.e(logTag, "PLAY_MEET_RECORDING, recordUrl is null.");
            }
        } else {
            Log.e(logTag, "PLAY_MEET_RECORDING, binderFeed is null");
        }
    }

    @Override
    public void onItemClick(View v, int position) {

    }
}
