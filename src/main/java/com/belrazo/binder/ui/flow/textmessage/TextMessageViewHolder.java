/*
 * Binds one comment row of a flow detail list. The row shows either a voice clip with play
 * controls or rich text with an optional link preview, plus a to-do switch. onBindViewHolder picks
 * the branch by whether the comment has media; the text branch sets the rich text and then runs
 * updateUrlPreview, which checks itself again every ten seconds while the preview is loading.
 * Playback uses the shared MediaPlayerHelper instance: togglePlayback downloads the clip, plays it
 * and registers this holder for position and completion callbacks, which redraw the controls
 * through applyAudioState and updateAudioState. Audio state is stored on the decoratedComment
 * wrapper that setBaseObject builds, while playingComment marks the wrapper this holder started.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.pageview.comment.DecoratedComment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.time.DateFormatUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements the player listener so togglePlayback can register this holder, after which
 * onPlayPositionChanged and onPlayCompleted drive its controls.
 */
public class TextMessageViewHolder extends BaseFlowDetailsViewHolder<BinderComment> implements MediaPlayerHelper.OnAudioPlayListener {
    private static final String TAG = "TextMessageViewHolder";
    /**
     * Ellipsize mode applied to the text view on each bind; null leaves the view's own setting.
     */
    private TextUtils.TruncateAt truncateAt;
    private FlexibleRichTextView commentView;

    public ConstraintLayout urlPreviewLayout;
    public ConstraintLayout urlPreviewLoadingLayout;
    public ConstraintLayout urlPreviewNormalLayout;
    private AppCompatTextView urlLoadStatusText;

    private AppCompatTextView urlNormalStatusTitle;
    private AppCompatTextView urlNormalStatusSubtitle;
    private ImageView urlNormalStatusImage;
    private ImageView urlNormalStatusNoImage;
    private ImageView urlLoadInvalidIcon;

    private ProgressBar urlLoadStatusProgress;
    private LinearLayout audioLayout;
    private ImageView playButton;
    private TextView timerCounter;
    private android.widget.ProgressBar audioProgress;

    /**
     * Set to the shared player instance only in togglePlayback, so it stays null until the first
     * play tap, and stop() does nothing while it is null.
     */
    private MediaPlayerHelper mediaPlayer;
    /**
     * Wrapper around the bound comment that holds its audio state, progress and remaining time;
     * every applyAudioState call writes here.
     */
    private DecoratedComment decoratedComment;
    private android.widget.ProgressBar sendingProgress;
    /**
     * The wrapper this holder asked to play; cleared on stop, completion, download error or a
     * second tap, and compared with equals in isPlayingComment.
     */
    private DecoratedComment playingComment;
    private final View todoOptionView;
    private BrandingSwitch todoSwitch;
    private TextView todoTitle;
    private OnMxButtonListener mxButtonListener;

    @Override
    protected boolean canEdit() {
        // Editing needs write permission and a flow that exists and is not completed, so a null
        // flow means no editing.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    private OnRootViewClickListener rootViewClickListener;
    private OnCheckedChangeListener checkedChangeListener;

    public TextMessageViewHolder(Context context, View rootView, OnItemClickListener itemClickListener, OnMxButtonListener mxButtonListener, OnRootViewClickListener rootViewClickListener, View.OnClickListener moreBtnListener) {
        this(context, rootView, itemClickListener, mxButtonListener, rootViewClickListener, moreBtnListener, false);
    }

    public TextMessageViewHolder(Context context, View rootView, OnItemClickListener itemClickListener, OnMxButtonListener mxButtonListener, OnRootViewClickListener rootViewClickListener, View.OnClickListener moreBtnListener, boolean is24HTimeFormat) {
        super(context, rootView, itemClickListener, is24HTimeFormat, !is24HTimeFormat);
        commentView = rootView.findViewById(R.id.tv_comment);
        commentView.setImgClickable(true);
        commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentView.setButtonStyle(201);
        // Text width is the screen width less 32dp of margin; for a 1080px screen at density 3
        // that is 1080 - 96 = 984px.
        commentView.setContentWidth((int) (UIDevice.getScreenSize(mContext).width) - UIDevice.dip2px(context, 32));
        // Taps on inline images, mx buttons and the root are routed out, while attachment and
        // quote clicks are ignored here.
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView imageView) {
                UIDevice.tapOnBBCodeImage(mContext, imageView);
            }

            @Override
            public void onAttClick(Attachment attachment) {

            }

            @Override
            public void onMxButtonClick(View view) {
                // Reads the field rather than the constructor parameter; the field is assigned at
                // the end of the constructor, before any click can arrive.
                if (TextMessageViewHolder.this.mxButtonListener != null) {
                    TextMessageViewHolder.this.mxButtonListener.onMxButtonClick(view);
                }
            }

            @Override
            public void onRootViewClick(View view) {
                if (rootViewClickListener != null) {
                    rootViewClickListener.onRootViewClick(view);
                }
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                // trigger the parent view's touch event
                rootView.performLongClick();
                return true;
            }

            @Override
            public void onQuoteButtonClick(View view, boolean quote) {

            }
        });
        // Long presses on the text view itself are forwarded too, so the row's long-press handler
        // runs wherever the row is pressed; returning true stops the text view from handling it
        // further.
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // trigger the parent view's touch event
                rootView.performLongClick();
                return true;
            }
        });

        // find the child views
        urlPreviewLayout = rootView.findViewById(R.id.row_talk_url_layout);
        urlPreviewLoadingLayout = rootView.findViewById(R.id.url_load_status_layout);
        urlPreviewNormalLayout = rootView.findViewById(R.id.url_normal_status_layout);
        urlLoadStatusText = rootView.findViewById(R.id.url_load_status_text);
        urlNormalStatusTitle = rootView.findViewById(R.id.url_normal_status_title);
        urlNormalStatusSubtitle = rootView.findViewById(R.id.url_normal_status_subtitle);
        urlNormalStatusImage = rootView.findViewById(R.id.url_normal_status_image);
        urlNormalStatusNoImage = rootView.findViewById(R.id.url_normal_status_no_image);
        urlLoadInvalidIcon = rootView.findViewById(R.id.url_load_invalid_icon);
        urlLoadStatusProgress = rootView.findViewById(R.id.url_load_status_progress);

        audioLayout = (LinearLayout) rootView.findViewById(R.id.layout_audio);
        playButton = rootView.findViewById(R.id.iv_play_btn);
        sendingProgress = rootView.findViewById(R.id.pb_sending);
        audioProgress = rootView.findViewById(R.id.pb_audio_progressing);
        timerCounter = rootView.findViewById(R.id.tv_timer_counter);
        // Cast to RelativeLayout but stored as a View; it may be null, which
        // setTodoOptionVisibility checks.
        todoOptionView = (RelativeLayout) rootView.findViewById(R.id.layout_todo_option);
        todoSwitch = rootView.findViewById(R.id.btn_todo_switch);
        setTodoOptionVisibility();
        todoTitle = rootView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                // Title colour starts from the switch's inflated state and is kept in step by the
                // listener below.
                todoTitle.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            // Clears mNeedAlert when the user touches the switch, before the check change fires;
            // returning false leaves the touch to the switch so it still toggles.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mNeedAlert = false;
                    return false;
                }
            });
            // Also fires when onBindViewHolder calls setChecked with a different value, so the
            // outside listener hears bind-time changes as well as taps.
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (null != checkedChangeListener) {
                        checkedChangeListener.onCheckedChange(compoundButton, isChecked);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(ApplicationDelegate.getColor(isChecked ?
                                R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        // Stored last; the callbacks above read these fields only later, on clicks.
        this.mxButtonListener = mxButtonListener;
        this.rootViewClickListener = rootViewClickListener;
    }

    @Override
    public void setBaseObject(BinderComment flow) {
        // super stores the comment in mBaseObject, and the wrapper is built from that field, so
        // the call must come first.
        super.setBaseObject(flow);
        this.decoratedComment = DecoratedComment.wrap(mBaseObject);
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode the first row is left untouched: no switch update and no base binding.
        if (mIsEditorMode && position == 0) {
            return;
        }
        if (mFlow != null && todoSwitch != null) {
            // Set before super binds, so the title colour and listener see the flow's flag; this
            // can call the checked-change listener.
            todoSwitch.setChecked(mFlow.hasTodoFlag());
        }
        super.onBindViewHolder(position);
        if (mBaseObject != null) {
            // Name and time are hidden for these rows after super has bound them.
            mNameAndTimeTextView.setVisibility(View.GONE);
            // Media comments show only the audio row, and the text and link preview are hidden.
            if (mBaseObject.hasMedia()) {
                audioLayout.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
                urlPreviewLayout.setVisibility(View.GONE);
                updateAudioState();
                // Listener is replaced on each bind and reads the decoratedComment field at tap
                // time, so it plays whatever comment is bound then.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback(v, decoratedComment);
                    }
                });
            } else {
                commentView.setVisibility(View.VISIBLE);
                // A value of 0 keeps whatever line limit the view already has.
                if (maxLines != 0) {
                    commentView.setMaxLines(maxLines);
                }
                if (truncateAt != null) {
                    commentView.setEllipsize(truncateAt);
                }
                String comment = BinderCommentUtil.getComment(mBaseObject);
                // Edited comments get the fixed marker appended to the text passed to the rich
                // text view.
                if (mBaseObject.isModified()) {
                    comment += "~!@#_EDIT_TAG_~!@#";
                }
                commentView.setText(comment);
                // Link preview is refreshed after the text is set; the audio row is hidden because
                // this comment has no media.
                updateUrlPreview();
                audioLayout.setVisibility(View.GONE);
            }
        }
    }

    public interface OnRootViewClickListener {
        void onRootViewClick(View view);
    }

    public interface OnMxButtonListener {
        void onMxButtonClick(View view);
    }

    /**
     * Asks the shared player, not this holder's field, so it is true if any row's clip is playing.
     */
    private boolean isAudioPlaying() {
        return MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    /**
     * Resets the bound wrapper's state, not playingComment's, then drops the playing reference;
     * nothing happens if this holder started nothing.
     */
    private void resetPlayingComment() {
        if (playingComment != null) {
            applyAudioState(AudioFeedState.NORMAL);
            playingComment = null;
        }
    }

    /**
     * Line limit applied on bind; 0 means not set.
     */
    private int maxLines;

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Status 4 hides the preview. Any other status needs preview data; with null data the layout
     * keeps its previous visibility.
     */
    private void updateUrlPreview() {
        int urlStatus = URLPreviewUtil.getURLPreviewStatus(mBaseObject);
        if (urlStatus == 4) {
            urlPreviewLayout.setVisibility(View.GONE);
        } else {
            // find the url preview data
            final URLPreviewUtil.URLPreviewData previewData = URLPreviewUtil.getURLPreviewData(mBaseObject);
            if (previewData != null) {
                urlPreviewLayout.setVisibility(View.VISIBLE);
                // Tapping the card opens the preview's URL; a malformed URL is printed and nothing
                // opens.
                urlPreviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            UIDevice.openURL(ApplicationDelegate.getContext(), new URL(previewData.getUrl()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Status 1 shows the loading row with spinner and host name. Each pass that still
                // sees status 1 posts another check 10000 ms later on the calling thread's looper.
                // The check reads mBaseObject when it runs, so a rebound holder checks its new
                // comment.
                if (urlStatus == 1) {
                    urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    urlPreviewNormalLayout.setVisibility(View.GONE);
                    urlLoadStatusProgress.setVisibility(View.VISIBLE);
                    urlLoadInvalidIcon.setVisibility(View.GONE);
                    urlLoadStatusText.setText(URLPreviewUtil.getHostName(previewData.getUrl()));
                    urlLoadStatusText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
                    // re-check the preview status later while it is still loading
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUrlPreview();
                        }
                    }, 10000);
                } else if (urlStatus == 2) {
                    // Status 2 shows the loading row with the invalid icon in place of the
                    // spinner, and the host name in black.
                    urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    urlPreviewNormalLayout.setVisibility(View.GONE);
                    urlLoadInvalidIcon.setVisibility(View.VISIBLE);
                    urlLoadStatusProgress.setVisibility(View.GONE);
                    urlLoadStatusText.setText(URLPreviewUtil.getHostName(previewData.getUrl()));
                    urlLoadStatusText.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
                } else {
                    // Any other status shows title, subtitle and image; an empty image URL shows
                    // the default link icon instead.
                    urlPreviewLoadingLayout.setVisibility(View.GONE);
                    urlPreviewNormalLayout.setVisibility(View.VISIBLE);
                    if (urlNormalStatusTitle != null) {
                        urlNormalStatusTitle.setText(previewData.getTitle());
                    }
                    if (urlNormalStatusSubtitle != null) {
                        urlNormalStatusSubtitle.setText(previewData.getSubtitle());
                    }
                    if (TextUtils.isEmpty(previewData.getImage())) {
                        urlNormalStatusImage.setVisibility(View.GONE);
                        urlNormalStatusNoImage.setVisibility(View.VISIBLE);
                        urlNormalStatusNoImage.setImageResource(R.drawable.invite_link);
                    } else {
                        urlNormalStatusImage.setVisibility(View.VISIBLE);
                        urlNormalStatusNoImage.setVisibility(View.GONE);
                        // Corners are rounded by the dimen_2 dimension.
                        MXImageLoader.loadRoundImage(previewData.getImage(), urlNormalStatusImage, ApplicationDelegate.getDimen(R.dimen.dimen_2));
                    }
                }

                // adapter for night mode
                if (AndroidUtils.isDarkMode(mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Applied only in dark mode on Android 10 or later. These colours override the
                    // text colours set in each branch above; for example, status 2's black host
                    // name becomes white. The background is cast to GradientDrawable and its fill
                    // colour is changed in place.
                    GradientDrawable gradientDrawable = (GradientDrawable) urlPreviewLayout.getBackground();
                    gradientDrawable.setColor(ApplicationDelegate.getColor(R.color.url_preview_dark_bg));
                    urlPreviewLayout.setBackground(gradientDrawable);
                    urlNormalStatusTitle.setTextColor(Color.WHITE);
                    urlNormalStatusSubtitle.setTextColor(Color.WHITE);
                    urlLoadStatusText.setTextColor(Color.WHITE);
                    urlNormalStatusNoImage.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                    urlLoadInvalidIcon.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                }
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * All state changes go through here: store on the bound wrapper, then redraw the controls.
     */
    private void applyAudioState(final AudioFeedState state) {
        decoratedComment.setAudioState(state);
        updateAudioState();
    }

    @Override
    public void showNormal() {
        applyAudioState(AudioFeedState.NORMAL);
    }

    /**
     * Acts only when this holder has fetched the player and it is playing; stop and reset clear
     * the player before the next play.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            applyAudioState(AudioFeedState.NORMAL);
            playingComment = null;
        }
    }

    @Override
    public void onItemClick(View view, int position) { }

    @Override
    public void onPlayPositionChanged(float total, float current) {
        // Every position tick sets PLAYING on the bound wrapper and redraws, then writes progress
        // and remaining time to playingComment and redraws again.
        applyAudioState(AudioFeedState.PLAYING);
        if (playingComment != null) {
            float remaining = total - current;
            // Under 400 units left counts as finished: progress is pinned to 100 and remaining to
            // 0. For total 10000 and current 9700, 300 is left, so the bar is full and the timer
            // shows 0:00.
            if (remaining < 400.0f) {
                playingComment.setProgress((int) (100.0f * total / total));
                playingComment.setDuration(total - total);
            } else {
                // Otherwise progress is a truncated percentage: total 10000 and current 4000 give
                // 40, with 6000 left, shown as 0:06.
                playingComment.setProgress((int) (current * 100.0f / total));
                playingComment.setDuration(remaining);
            }
            updateAudioState();
        }
    }

    @Override
    public void onPlayCompleted() {
        // Going back to NORMAL resets the bar to 0 and shows the full clip length again.
        applyAudioState(AudioFeedState.NORMAL);
        playingComment = null;
    }

    /**
     * Redraws the audio controls from the bound wrapper; with no wrapper, duration 0 and state
     * NORMAL are used.
     */
    public void updateAudioState() {
        long duration = 0;
        AudioFeedState audioState = null;
        if (decoratedComment != null) {
            duration = decoratedComment.getMediaDuration();
            audioState = decoratedComment.getAudioState();
        }
        // Sending spinner is hidden first, and only DOWNLOAD turns it back on.
        if (sendingProgress != null) {
            sendingProgress.setVisibility(View.GONE);
        }
        if (audioState == null) {
            audioState = AudioFeedState.NORMAL;
        }
        if (audioState == AudioFeedState.NORMAL) {
            playButton.setImageResource(R.drawable.ic_play_w);
            // Duration is formatted as milliseconds in UTC, so 75000 becomes 1:15.
            String ms = DateFormatUtils.formatUTC(duration, "m:ss");
            timerCounter.setText(ms);
            ViewGroup.LayoutParams lp = audioProgress.getLayoutParams();
            // Bar width scales with clip length through ViewUtil; only NORMAL resizes it.
            lp.width = ViewUtil.getPbAudioProgressWidth(duration);
            audioProgress.setLayoutParams(lp);
            audioProgress.setProgress(0);
        } else if (audioState == AudioFeedState.DOWNLOAD) {
            playButton.setImageResource(R.drawable.ic_play_w);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            String ms = DateFormatUtils.formatUTC(duration, "m:ss");
            timerCounter.setText(ms);
            audioProgress.setProgress(0);
        } else if (audioState == AudioFeedState.PLAYING) {
            playButton.setImageResource(R.drawable.ic_stop_w);
            // PLAYING reads the progress and remaining time written by onPlayPositionChanged.
            audioProgress.setProgress(decoratedComment.getProgress());
            String ms = DateFormatUtils.formatUTC((long) decoratedComment.getDuration(), "m:ss");
            timerCounter.setText(ms);
        }
        else {
            // Any other state clears the play icon and shows 0.
            playButton.setImageResource(0);
            timerCounter.setText("0");
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
        // App-wide interaction flag is true only while playing and is set to false on every redraw
        // in any other state.
        if (audioState == AudioFeedState.PLAYING) {
            ApplicationDelegate.getInstance().setUserInteractionEnabled(true);
        } else {
            ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
        }
    }

    /**
     * A second tap on the clip that is playing stops it. A tap on another clip stops whatever the
     * shared player is playing, then downloads and plays this one.
     */
    private void togglePlayback(View view, DecoratedComment comment) {
        if (comment == null) {
            return;
        }
        // The shared instance is fetched on every tap and kept for stop() and the download
        // callback.
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
        if (isPlayingComment(comment)) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            applyAudioState(AudioFeedState.NORMAL);
            playingComment = null;
        } else {
            if (isAudioPlaying()) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                // The other clip may belong to a different holder; only this holder's own
                // playingComment is reset here.
                resetPlayingComment();
            }

            // Set before the download so position callbacks have a target; isPlayingComment still
            // returns false until the player is actually playing.
            playingComment = comment;
            // Download audio: STEP #1
            comment.getComment().downloadMediaPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String key, String path) {
                    // Play audio: STEP #2
                    if (mediaPlayer != null) {
                        // This holder becomes the player's listener only once the file is local,
                        // then playback starts from the downloaded path.
                        mediaPlayer.setOnAudioPlayListener(TextMessageViewHolder.this);
                        mediaPlayer.playAudio(path);
                    }
                }

                @Override
                public void onProgressUpdate(String key, long completedBytes, long totalBytes) {
                    // Download audio: STEP #1.5
                    applyAudioState(AudioFeedState.DOWNLOAD);
                }

                @Override
                public void onError(String key, int errorCode, String message) {
                    // A failed download returns the controls to NORMAL and drops the playing mark.
                    applyAudioState(AudioFeedState.NORMAL);
                    playingComment = null;
                }
            });
        }
    }

    private boolean isPlayingComment(DecoratedComment comments) {
        // True only when the same wrapper, by equals, was started here and the shared player
        // reports that it is playing.
        if (playingComment == null || !playingComment.equals(comments)) {
            return false;
        }
        return MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.truncateAt = truncateAt;
    }

    /**
     * Shown only when the user can write and the to-do feature flag is on; re-evaluated after a
     * role change.
     */
    public void setTodoOptionVisibility() {
        if (todoOptionView != null) {
            todoOptionView.setVisibility((mCanWrite && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)
                    ? View.VISIBLE : View.GONE));
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(CompoundButton compoundButton, boolean isChecked);
    }

    @Override
    public void updateViewsAfterRoleChange(boolean isCollaborator) {
        // super runs first, then the to-do option visibility is re-evaluated from mCanWrite.
        super.updateViewsAfterRoleChange(isCollaborator);
        setTodoOptionVisibility();
    }
}
