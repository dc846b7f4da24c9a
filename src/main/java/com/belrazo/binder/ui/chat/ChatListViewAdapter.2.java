package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Adapter for chat feed rows; it also serves as the click and long-click listener.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener
{
    private final static String TAG5;

    protected BinderChatProvider mDataProvider;

    private ChatListViewAdapterNotification notificationListener;

    /**
     * Branding colors are read once, when the adapter is built.
     */
    private int outgoingBackgroundColor = OrgBranding.getInstance().getOutgoingMsgBackgroundColor();
    private int incomingBackgroundColor = OrgBranding.getInstance().getIncomingMsgBackgroundColor();
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int expandedCount = 0;
    private int linkColor = 0;
    private int otherTextColor = 0;
    private int expiryColor = 0;
    private int incomingSpanColor = 0;
    private int extraColor = 0;
    /**
     * A single span shared by every row that falls back to it.
     */
    private static final ForegroundColorSpan colorSpan;

    private Context context2;

    private List<Boolean> expandedStates;

    private ChatConfig chatConfig;

    /**
     * Kinds passed to getFeedTypeIcon to choose a row's type icon.
     */
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION,
    }

    /**
     * Binds a meet feed row. Every meet view is first reset to a known visibility, text style and
     * color, because a reused holder still carries the state of the row it showed before.
     */
    private void bindMeetFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context)
    {
        if (feed != null) {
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

            // Zero in these colors means no override. Each is applied only when non-zero;
            // otherwise the defaults set above stay.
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
                    // The join bar replaces the meet box only when the last meet status is 20 and
                    // the recorded start is no earlier than the meet's start time. Otherwise the
                    // row reads as a start notice.
                    if (bf.getLastMeetStatus() == 20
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
                            // Rejoin is offered when this meet's session is already running, Join
                            // otherwise.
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
                        // The feed is stored as the tag so a click on the play area can tell which
                        // feed it belongs to.
                        holder.playContainer.setTag(feed);
                    }
                    if (holder.meetRecordTv != null && bf.getMeetRecordName() != null) {
                        holder.meetRecordTv.setText(bf.getMeetRecordName());
                    }
                    if (holder.text != null) {
                        // Recording rows allow two lines of text; the reset above limits other
                        // meet rows to one.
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
                // With an empty topic, no color span follows the icon.
                boolean sameBinder = TextUtils.isEmpty(topic);
                // "[ICONTAG]" is replaced by the meet icon span
                String msg = ApplicationDelegate.getString(textRes, " [ICONTAG] " + topic);
                SpannableString spannable = new SpannableString(msg);
                // The icon span replaces exactly the 9 characters of "[ICONTAG]". If the tag
                // starts at index 7, the icon covers 7 to 16 and any color span below runs from 16
                // to the end of msg. textRes must place its argument in the text, or indexOf
                // returns -1 here.
                spannable.setSpan(getFeedTypeIcon(feed, FeedKind.MEET), msg.indexOf("[ICONTAG]"), msg.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!sameBinder) {
                    // spanColor takes precedence. Without it, only types 804 and 801 get the
                    // shared static colorSpan, and the rest keep the plain text color.
                    if (spanColor != 0) {
                        spannable.setSpan(new ForegroundColorSpan(spanColor), msg.indexOf("[ICONTAG]") + 9, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (bf.getType() == 804 || bf.getType() == 801) {
                        spannable.setSpan(colorSpan, msg.indexOf("[ICONTAG]") + 9, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.text.setText(spannable);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                if (holder.title != null) {
                    holder.title.setText(topic);
                    holder.title.setVisibility(View.VISIBLE);
                }
            }

            // Types 802 and 803 show the actual start or end time. Other types show the scheduled
            // start and the scheduled length; for example, a 10:00 to 11:30 slot gives a duration
            // of 5,400,000 ms, which is passed to DurationUtils.format.
            if (showScheduleTime) {
                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setVisibility(View.VISIBLE);
                    if (bf.getType() == 803
                            || bf.getType() == 802) {
                        String start;
                        if (bf.getType() == 802) {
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

            // The repeat rule is shown only for types other than 802 and 803, and it needs both an
            // ical factory and a meet. The view stays hidden unless the rule has a non-zero
            // frequency type, though its text is still set.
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
                                // End type 4 is shown as Never; any other end type reads the end
                                // date.
                                if (entity.getEndType() == 4) {
                                    repEnd = context2.getString(R.string.Never);
                                } else {
                                    repEnd = DateUtils.formatDateTime(context2, entity.getEndDate().getTime(),
                                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                                }
                                builder.append(" \n" + context2.getString(R.string.End_Repeat) + ": ").append(repEnd);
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

            if (holder.picSmall != null) {
                int timeColor = 0, repeatColor = 0;
                // Fresh layout params on every bind keep the alignment rule of an earlier bind
                // from stacking with the new one.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // With a type icon, the due-date glyph is grey and top-aligned, and time and
                // repeat text follow titleColor. Otherwise the meet glyph uses the branding filter
                // and is centered, and the text follows spanColor. Both fall back to fixed colors
                // when their source color is zero.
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
                if (textColor != 0) {
                    // LightingColorFilter multiplies each channel by the first color and adds the
                    // second. A zero RGB multiplier therefore replaces every pixel's color with
                    // textColor's RGB while alpha stays, so a pixel of (200, 50, 50) under
                    // 0xFF336699 becomes (0x33, 0x66, 0x99). This overrides either filter set
                    // above.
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

    private void bindContentText(ViewHolder holder, final DecoratedFeed feed, Context context) {
        BinderFeed bf = feed.getOriginalFeed();
        if (bf.getType() == 610) {
            bindTodo(holder, feed);
            return;
        }

        SpannableStringBuilder spDisplayName = mDataProvider.getFeedContentText(feed);
        if (holder.text != null) {
            // Unlimited lines undo the one- or two-line limit a meet bind may have left on a
            // reused holder. LinkMovementMethod makes clickable spans in the provider's text
            // respond to taps.
            holder.text.setMaxLines(Integer.MAX_VALUE);
            holder.text.setText(spDisplayName);
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void bindUploadProgress(ViewHolder holder, final DecoratedFeed feed, Context context) {
        final BinderFeed bf = feed.getOriginalFeed();
        boolean vFileNotFound = BinderFeedUtil.isVCFFeed(bf) && !feed.isVCardHasParse();
        if (vFileNotFound && holder.pbUploading != null) {
            // The change to mType and the refresh are posted rather than done here, so the data
            // set does not change while this row is still being bound. Returning skips all upload
            // and preview binding for this pass.
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    feed.mType = 28;
                    notifyDataSetChanged();
                }
            });
            return;
        }
        // pbSending is hidden once isProgressDone() returns true.
        boolean bIsSendingMsg = feed.isProgressDone();

        if(holder.pbSending != null) {
            holder.pbSending.setVisibility(bIsSendingMsg ? View.GONE : View.VISIBLE);
        }
        if(holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading()? View.VISIBLE : View.GONE);
        }
        if(holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // The cast drops any fraction of the progress value.
            holder.pbUploading.setProgress((int)bf.getTotalProgress());
        }

        bindFilePreview(holder, feed, true);
        setFileTitle(holder, feed, context);
        setFeedTodoIcons(holder, feed);
        bindPageIndicator(holder, bf);
    }

    private void bindAudioFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFeedHeader(holder, feed);
        setFileTitle(holder, feed, context);

        if (holder.playButton != null) {
            final boolean isUploading = feed.isFileUploading();
            // The play button is hidden during upload and tagged with the feed so its click
            // handler knows the item.
            holder.playButton.setVisibility(isUploading ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }
        Object tag = feed.getTag();
        // The icon changes only when the tag is an AudioFeedState. Stop is shown while PLAYING,
        // and play for any other state.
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
            // A file counts as still sending while it has no first page or that page is not yet a
            // server page; play stays disabled until then.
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

    private void bindCommentFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        // The flow file is bound before the comment quote.
        bindFlowFile(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    private void bindFlowCommentText(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        if (feed == null) return;
        BinderFeed bf = feed.getOriginalFeed();
        BinderFlow bFlow = bf.getFlow();
        if (bFlow == null) return;
        EntityBase base = bFlow.getBaseObject();
        if (!(base instanceof BinderComment)) return;
        BinderComment feedComment = (BinderComment) base;
        // A comment with media is shown as a voice message label instead of its text.
        String desc = feedComment.hasMedia() ? ApplicationDelegate.getString(R.string.Voice_Message) : feedComment.getText();

        setReplyTitle(holder, desc, false);
    }

    private void bindComment(final ViewHolder holder, final DecoratedFeed feed) {
        if (feed == null) return;
        BinderFeed bf = feed.getOriginalFeed();
        BinderComment qComment = bf.getFlowComment();
        // The flow comment is preferred. The binder comment is the fallback and may still be null.
        if (qComment == null) {
            qComment = bf.getBinderComment();
        }

        setFeedQuote(holder, feed, qComment);
    }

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
        // The reply title is set only for a non-empty description; an empty one leaves the title
        // untouched.
        if(!TextUtils.isEmpty(desc)){
            setReplyTitle(holder, desc, true);
        }
        // The preview needs a page that exists and is not deleted; otherwise only a warning is
        // logged.
        if (page != null && !page.isDeleted()) {
            bindPositionCommentPreview(holder, page, comment, feed);
        } else {
            Log.w(TAG5, "setFlowBaseFile: the page that position comment based on is deleted!");
        }
    }

    private void bindBinderComment(ViewHolder holder, DecoratedFeed feed) {
        if(feed == null) return;
        setFeedQuote(holder, feed, feed.getOriginalFeed().getBinderComment());
    }

}
