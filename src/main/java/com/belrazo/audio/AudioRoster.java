/*
 * Plain data holder for one audio participant: its roster id, SSRC and mute flag. toString prints
 * the id when present and otherwise the SSRC.
 */
package com.belrazo.audio;

/**
 * Implementation for audio roster
 *
 */
public class AudioRoster {
    /**
     * rosterId stays null here, so toString shows the SSRC.
     */
    public AudioRoster(long rosterSSRC, boolean muted) {
        ssrc = rosterSSRC;
        isMuted = muted;
    }

    public AudioRoster(String pRosterId, long pSrc, boolean pIsMuted) {
        rosterId = pRosterId;
        ssrc = pSrc;
        isMuted = pIsMuted;
    }

    public String rosterId;
    public long ssrc;
    public boolean isMuted;

    @Override
    public String toString() {
        if (null != rosterId)
            return "AudioRoster:{ [rosterId="+rosterId+"] [isMuted=" + isMuted + "]}";
        else
            return "AudioRoster:{ [ssrc="+ssrc+"] [isMuted=" + isMuted + "]}";
    }
}
