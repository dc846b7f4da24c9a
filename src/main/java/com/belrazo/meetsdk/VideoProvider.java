/*
 * Video component contract: it lists the session's tracks, exposes the camera capture and manages
 * the spotlight and leaving. OnVideoEventListener reports connection changes and per-track events.
 */
package com.belrazo.meetsdk;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Video component of a session, obtained through MxSession.joinVideo.
 */
public interface VideoProvider {

    /**
     * Connection events pass only the provider, plus a SessionError on disconnect. Track events
     * also pass the VideoTrack concerned, and the dimension event passes the new size as a
     * VideoTrack.VideoDimension.
     */
    interface OnVideoEventListener {
        void onVideoConnecting(VideoProvider videoProvider);

        void onVideoConnected(VideoProvider videoProvider);

        void onVideoDisconnected(VideoProvider videoProvider, SessionError error);

        void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension dimension);

        void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean isStuck);

        /**
         * The track is null when the speaker has no video; rosterID names the speaker either way.
         */
        void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, @Nullable VideoTrack videoTrack, String rosterID);

        /**
         * A null track means the spotlight was cleared.
         */
        void onSpotlightVideoTrackChanged(VideoProvider videoProvider, @Nullable VideoTrack videoTrack);
    }

    CameraCapture getCameraCapture();

    List<VideoTrack> getVideoTracks();

    VideoTrack getSpotlightVideoTrack();

    /**
     * A null track clears the spotlight.
     */
    void setSpotlightVideoTrack(@Nullable VideoTrack spotlight, ApiCallback<Void> callback);

    /**
     * The outcome of leaving comes through the callback; a failure arrives as a SessionError in
     * onFailed.
     */
    void quitVideo(ApiCallback<Void> callback);
}
