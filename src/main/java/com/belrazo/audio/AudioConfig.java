/*
 * Plain holder with public fields. The constructor always creates a TPConfig, and toString relies
 * on tpConfig staying non-null.
 */
package com.belrazo.audio;

import com.belrazo.mxtp.TPConfig;

/**
 * Configuration of one audio conference join, read by the native audio engine.
 */
public class AudioConfig {
    //MXTP configuration
    public TPConfig tpConfig;

    //Join with the microphone muted
    public boolean bJoinMuted;

    public AudioConfig() {
        tpConfig = new TPConfig();
    }

    public String toString() {
        return "AudioConfig={tpConfig:" + tpConfig.toString() + "} {[bJoinMuted=" + bJoinMuted + "]}";
    }
}
