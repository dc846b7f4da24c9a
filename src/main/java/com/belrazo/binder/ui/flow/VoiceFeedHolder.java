/*
 * Binds one voice-comment row's play button, sending spinner, progress bar and timer text to the
 * state held in a DecoratedFeed's VoiceComment. updateAudioState reads the state and duration,
 * then chooses icon, spinner visibility, progress and timer for each AudioFeedState. It tags the
 * button and progress bar with the feed so code handling those views can recover it. needFixed and
 * the timer colour are set separately.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.time.DateFormatUtils;

public class VoiceFeedHolder {
    public final ImageView ivPlay;
    private final ProgressBar sendingProgress;
    private final ProgressBar audioProgress;
    private final TextView timerText;
    /**
     * When true, the progress bar keeps its layout width instead of being sized from the duration
     * in NORMAL state.
     */
    private boolean needFixed = false;

    /**
     * sendingProgress may be absent from a layout, which is why every use of it checks for null.
     */
    public VoiceFeedHolder(View convertView) {
        ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
        timerText = (TextView) convertView.findViewById(R.id.tv_timer_counter);
    }

    public void setNeedFixed(boolean needFixed) {
        this.needFixed = needFixed;
    }

    public void setTimerTextColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }
    }

    public void updateAudioState(final DecoratedFeed feed) {
        /*
         * Handle audio playing states here
         */
        VoiceComment vo = feed.getVoiceComment();
        // With no VoiceComment the state stays null and the duration 0, so the last branch runs:
        // no icon and a "0" timer.
        AudioFeedState state = null;
        long duration = 0;
        if (vo != null) {
            duration = vo.getMediaDuration();
            state = vo.getAudioState();
            if (state == null) {
                state = AudioFeedState.NORMAL;
            } else {
                state = vo.getAudioState();
            }
        }
        boolean isServerFeed = false;
        // A feed not yet on the server keeps its sending spinner visible in NORMAL state.
        if (feed.getOriginalFeed() != null && feed.getOriginalFeed().isServerFeed()) {
            isServerFeed = true;
        }

        ivPlay.setTag(feed);
        audioProgress.setTag(feed);
        if (state == AudioFeedState.NORMAL) {
            ivPlay.setImageResource(R.drawable.ic_play_w);
            // Duration is in milliseconds formatted in UTC, so 75000 becomes "1:15".
            String text = DateFormatUtils.formatUTC(duration, "m:ss");
            timerText.setText(text);
            if (!needFixed) {
                ViewGroup.LayoutParams layoutParams = audioProgress.getLayoutParams();
                // The bar width scales with the clip length through ViewUtil.
                layoutParams.width = ViewUtil.getPbAudioProgressWidth(duration);
                audioProgress.setLayoutParams(layoutParams);
            }
            audioProgress.setProgress(0);

            if (null != sendingProgress) {
                sendingProgress.setVisibility(isServerFeed ? View.GONE : View.VISIBLE);
            }

        } else if (state == AudioFeedState.DOWNLOAD) {
            // The play icon stays while the spinner is shown, whether or not the feed is on the
            // server.
            ivPlay.setImageResource(R.drawable.ic_play_w);
            if (null != sendingProgress) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            String text = DateFormatUtils.formatUTC(duration, "m:ss");
            timerText.setText(text);
            audioProgress.setProgress(0);
        } else if (state == AudioFeedState.PLAYING) {
            // A non-null state exists only when vo does, so vo is safe to use in this branch and
            // the next. Progress and remaining time come from what VoiceFeedHelper wrote during
            // playback.
            ivPlay.setImageResource(R.drawable.ic_stop_w);

            if (null != sendingProgress) {
                sendingProgress.setVisibility(View.GONE);
            }
            audioProgress.setProgress(vo.getProgress());
            // The float duration is truncated, so 7500.9 ms becomes 7500 and shows "0:07".
            String text = DateFormatUtils.formatUTC((long) vo.getDuration(), "m:ss");
            timerText.setText(text);
        } else if (state == AudioFeedState.RECORDING) {

            ivPlay.setImageResource(R.drawable.chat_recording);

            if (null != sendingProgress) {
                sendingProgress.setVisibility(View.GONE);
            }

            audioProgress.setProgress(vo.getProgress());
            String text = DateFormatUtils.formatUTC((long) vo.getDuration(), "m:ss");
            timerText.setText(text);
        } else {
            // Covers any state not handled above: icon cleared, progress reset and spinner hidden.
            ivPlay.setImageResource(0);
            timerText.setText("0");
            audioProgress.setProgress(0);

            if (null != sendingProgress) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
    }

}
