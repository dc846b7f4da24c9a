/*
 * Represents one participant's video, local or remote. Its sender and sent size can be read, and
 * attach and detach control rendering into a ViewGroup at Low or HD quality.
 */
package com.belrazo.meetsdk;

import android.view.ViewGroup;

/**
 * The video of one participant in the session: the local camera (Local) or a peer (Remote).
 * attach renders it into a view at the asked quality; detach stops that.
 */
public interface VideoTrack {

    enum VideoTrackType {
        Local,
        Remote
    }

    enum VideoQuality {
        Low,
        HD
    }

    /**
     * Size in pixels of the video as sent.
     */
    class VideoDimension {
        /**
         * Plain int fields, so both are 0 until set.
         */
        public int width;
        public int height;

        @Override
        public String toString() {
            return "VideoDimension{width=" + width + ", height=" + height + '}';
        }
    }

    /**
     * The participant whose video this is; may be null while the roster entry is unknown.
     */
    Participant getSender();

    /**
     * Null until the size is known.
     */
    VideoDimension getVideoDimension();

    /**
     * RenderViewGroup is the ViewGroup meant for this, as it stretches each child over its full
     * area.
     */
    void attach(ViewGroup renderView, VideoQuality quality);

    void detach(ViewGroup renderView);
}
