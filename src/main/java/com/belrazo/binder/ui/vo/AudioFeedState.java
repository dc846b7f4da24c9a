/*
 * The four states a voice feed can be in across playback, download and recording.
 */
package com.belrazo.binder.ui.vo;

/**
 * Playback state of a voice feed.
 */
public enum AudioFeedState {
    NORMAL,
    PLAYING,
    DOWNLOAD,
    RECORDING
}
