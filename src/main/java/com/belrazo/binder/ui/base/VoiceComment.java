/*
 * Wraps a BinderComment with mutable playback fields that the UI updates. Only the media duration
 * is read from the comment; the other fields start at null or zero until set.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.vo.AudioFeedState;

/**
 * A voice comment with its playback state: the audio state, the progress in percent and the
 * time shown beside it (the time left while playing).
 */
public class VoiceComment {

    private final BinderComment mComment;
    private AudioFeedState mAudioState;
    private int mProgress;
    /**
     * Separate from getMediaDuration: this float holds whatever value was last set for display,
     * while the media duration is read through from the comment.
     */
    private float mDuration;

    /**
     * Private, so instances are made only through wrap.
     */
    private VoiceComment(BinderComment comment) {
        mComment = comment;
    }

    public static VoiceComment wrap(BinderComment comment) {
        return new VoiceComment(comment);
    }

    public long getMediaDuration() {
        // A null comment gives 0 instead of throwing, since wrap accepts null.
        return mComment != null ? mComment.getMediaDuration() : 0;
    }

    public AudioFeedState getAudioState() {
        return mAudioState;
    }

    public void setAudioState(AudioFeedState audioState) {
        mAudioState = audioState;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }
}
