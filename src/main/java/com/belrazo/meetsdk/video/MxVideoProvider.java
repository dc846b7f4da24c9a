/*
 * Adds to the public VideoProvider what the session's own classes need: access to the engine
 * behind it and a listener for my video leaving.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.AVProvider;

/**
 * The session-internal side of the video component.
 */
public interface MxVideoProvider extends VideoProvider {

    /**
     * Told when my video leaves the conference, by quitVideo or by an engine error.
     */
    interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider videoProvider);
    }

    /**
     * The video engine, or null while video is not joined.
     */
    AVProvider getAvProvider();

    void setOnLeftListener(OnVideoLeftListener listener);
}
