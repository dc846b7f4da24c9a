/*
 * Plays the voice comment attached to a feed row, one feed at a time. play() decides whether to
 * stop, switch or start; a CommentDownloader fetches the comment's media file; startPlayback then
 * hands the path to the shared MediaPlayerHelper. Each step moves the feed through DOWNLOAD,
 * PLAYING and NORMAL via applyFeedState, which writes the state into the feed's VoiceComment,
 * toggles the application's user-interaction flag and notifies the listener so the row can redraw.
 * currentFeed marks which feed owns playback, and download and player callbacks act only while
 * their feed is still currentFeed. cleanup() releases the player and downloader and drops the
 * listener.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * A helper class to handle the related logic of voice feed.
 */
public class VoiceFeedHelper {

    private static final String TAG = "VoiceFeedHelper";

    public interface OnVoiceCommentListener {

        void onPlayStateChanged(DecoratedFeed feed);

        void onPlayCompleted(DecoratedFeed feed);
    }

    /**
     * Shared player from MediaPlayerHelper.getInstance; cleanup() nulls it, so play() fetches it
     * again before use.
     */
    private MediaPlayerHelper player;
    /**
     * Feed that owns the pending download or the playback, or null when idle; compared by
     * reference in isCurFeedPlaying(DecoratedFeed) and with equals in CommentDownloader.
     */
    private DecoratedFeed currentFeed;
    private CommentDownloader downloader;
    private OnVoiceCommentListener listener;

    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;

        player = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
    }

    public void cleanup() {
        if (player != null) {
            player.cleanUp();
            player = null;
        }

        if (downloader != null) {
            downloader.clear();
            downloader = null;
        }
        currentFeed = null;
        // Disables interaction as applyFeedState does for NORMAL, but without notifying anyone;
        // the listener is dropped afterwards so no later callback reaches a detached UI.
        ApplicationDelegate.getInstance().setUserInteractionEnabled(false);

        listener = null;
    }

    /**
     * Reference comparison, and true only while the player reports playing, so a feed that is
     * still downloading returns false.
     */
    public boolean isCurFeedPlaying(DecoratedFeed decoratedFeed) {
        if (isPlaying() && decoratedFeed == currentFeed) {
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isScreenOn() {
        if (player != null) {
            return player.isScreenOn();
        }

        return false;
    }

    /**
     * Tapping the feed that is playing stops it and leaves the helper idle. Tapping any other feed
     * first resets the player and returns the old feed to NORMAL if something was playing, then
     * makes the new feed current and downloads its media. The player is re-acquired even when the
     * feed is null.
     */
    public void play(DecoratedFeed decoratedFeed) {

        player = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
        if (decoratedFeed == null) {
            return;
        }
        if (isCurFeedPlaying(decoratedFeed)) {
            if (player != null) {
                player.reset();
            }
            applyFeedState(currentFeed, AudioFeedState.NORMAL);
            currentFeed = null;
        } else {
            if (isPlaying()) {
                if (player != null) {
                    player.reset();
                }
                applyFeedState(currentFeed, AudioFeedState.NORMAL);
            }
            currentFeed = decoratedFeed;

            // Clearing the old downloader nulls its feed, so its late onComplete or onError is
            // ignored.
            if (downloader != null) {
                downloader.clear();

                downloader = null;
            }

            downloader = new CommentDownloader();
            downloader.download(currentFeed);
        }
    }

    public void stop() {
        if (isPlaying()) {
            if (player != null) {
                player.stop();
                player.reset();
            }
            applyFeedState(currentFeed, AudioFeedState.NORMAL);
            currentFeed = null;
        }
    }

    /**
     * Matches by the underlying feed's id and object id rather than by reference, so a BinderFeed
     * obtained elsewhere can still be recognised as the one playing.
     */
    public boolean isCurFeedPlaying(BinderFeed feed) {

        if (isPlaying() && currentFeed != null) {
            if (feed.getId().equals(currentFeed.getOriginalFeed().getId()) && feed.getObjectId()
                    .equals(currentFeed.getOriginalFeed().getObjectId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * One instance per play() request; its feed field is the marker that lets stale callbacks be
     * discarded.
     */
    private class CommentDownloader implements EntityBase.OnDownloadListener {

        private DecoratedFeed feed;

        public CommentDownloader() {
        }

        public void clear() {
            this.feed = null;
        }

        public void download(DecoratedFeed feed) {
            if (feed == null) {
                return;
            }

            // Update the message feed state
            applyFeedState(feed, AudioFeedState.DOWNLOAD);

            // save feed object reference, since the feed may be reused when scrolling
            this.feed = feed;

            BinderComment comment = BinderFeedUtil.getComment(feed.getOriginalFeed());
            // The download, and with it any callback, starts only when the feed's comment has
            // media.
            if (comment != null && comment.hasMedia()) {
                comment.downloadMediaPath(this);
            }
        }

        @Override
        public void onComplete(String requestId, String path) {
            Log.d(TAG, "onComplete(), result = {}", path);
            // The result is used only if the user has not moved on to another feed since the
            // download began.
            if (feed != null && feed.equals(currentFeed)) {
                startPlayback(feed, path);
                clear();
            }

        }

        @Override
        public void onError(String requestId, int errorCode, String errorMsg) {
            Log.d(TAG, "onError(), errorCode = {}", errorCode);
            // Returns the feed to NORMAL and clears currentFeed, so the next tap on it starts a
            // fresh download.
            if (feed != null && feed.equals(currentFeed)) {
                applyFeedState(feed, AudioFeedState.NORMAL);
                currentFeed = null;
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
                clear();
            }
        }

        @Override
        public void onProgressUpdate(String requestId, long downloadedBytes, long totalBytes) {

        }
    }

    /**
     * User interaction is enabled only in PLAYING. The flag is set even for a null feed, so stop
     * paths with no current feed still disable it.
     */
    private void applyFeedState(final DecoratedFeed audioFeed, AudioFeedState feedState) {
        if (feedState == AudioFeedState.PLAYING) {
            ApplicationDelegate.getInstance().setUserInteractionEnabled(true);
        } else {
            ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
        }
        // Update the state in the feed object.
        if (audioFeed != null && audioFeed.getVoiceComment() != null) {
            audioFeed.getVoiceComment().setAudioState(feedState);
        }
        // Update feed player state.
        if (audioFeed != null && audioFeed.getOriginalFeed() != null && listener != null) {
            listener.onPlayStateChanged(audioFeed);
        }

    }

    /**
     * An empty path shows a failure toast and plays nothing. Otherwise the player's listener is
     * replaced, so only the latest target feed receives its callbacks.
     */
    private void startPlayback(final DecoratedFeed targetFeed, final String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }

        if (player != null) {
            player.setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {

                @Override
                public void onPlayPositionChanged(float progress, float completed) {

                    // PLAYING is reapplied on every position tick; progress and remaining time are
                    // written only while this feed is still current.
                    applyFeedState(targetFeed, AudioFeedState.PLAYING);

                    if (isPlaying() && targetFeed != null && targetFeed == currentFeed) {

                        VoiceComment vo = targetFeed.getVoiceComment();
                        if (vo != null) {
                            // When left is 400 or more the bar shows completed as a percentage of
                            // progress: with progress 10000 and completed 2500, left is 7500, the
                            // bar is 25 and the duration is 7500. Below 400 the bar snaps to 100
                            // and the duration to 0.
                            float left = progress - completed;
                            if (left < 400) {
                                vo.setProgress((int) ((100 * progress) / progress));
                                vo.setDuration(progress - progress);
                            } else {
                                vo.setProgress((int) ((100 * completed) / progress));
                                vo.setDuration(left);
                            }
                        }
                        // Update feed player state.
                        if (targetFeed.getOriginalFeed() != null && listener != null) {
                            listener.onPlayStateChanged(targetFeed);
                        }

                    }
                }

                @Override
                public void onPlayCompleted() {
                    // Clearing currentFeed lets the next tap on the same feed start over instead
                    // of stopping.
                    applyFeedState(targetFeed, AudioFeedState.NORMAL);

                    currentFeed = null;
                    if (listener != null) {
                        listener.onPlayCompleted(targetFeed);
                    }
                }

                @Override
                public void showNormal() {
                    // Only the state is reverted here; currentFeed is kept.
                    applyFeedState(targetFeed, AudioFeedState.NORMAL);
                }

            });

            player.playAudio(filePath);
        }
    }
}
