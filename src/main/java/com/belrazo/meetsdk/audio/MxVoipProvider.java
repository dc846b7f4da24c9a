/*
 * Extends the public VoIP contract with what the session core needs. initWith binds the provider
 * to MxBinderSdk and LiveSessionInteractor, and joinVoip joins with a VoipConfig. Host-side calls
 * mute all peers or one, and a DTMF digit can be sent. Separate listeners report my leaving and
 * AudioRoster changes.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

/**
 * The session-internal side of the VoIP component: joining, peer control and the roster events
 * the session core listens to.
 */
public interface MxVoipProvider extends VoipProvider {

    class VoipConfig {
        /**
         * A plain boolean, so it is false unless set.
         */
        public boolean isMuted;

        @Override
        public String toString() {
            return "VoipConfig{isMuted=" + isMuted + '}';
        }
    }

    /**
     * Told once when my audio leaves the conference.
     */
    interface OnVoipLeftListener {
        void onVoipLeft(VoipProvider voipProvider);
    }

    interface OnVoipRosterEventListener {
        /**
         * Rosters arrive in batches as lists, not one at a time.
         */
        void onVoipRostersLeft(List<AudioRoster> rosters);

        void onVoipRostersUpdated(List<AudioRoster> rosters);
    }

    void initWith(MxBinderSdk binderSdk, LiveSessionInteractor sessionInteractor);

    void setOnLeftListener(OnVoipLeftListener listener);

    void setOnRosterEventListener(OnVoipRosterEventListener listener);

    /**
     * Returns a boxed Long, so the return type admits null.
     */
    Long getSelfSSRC();

    void joinVoip(VoipConfig config, VoipProvider.OnVoipEventListener listener, ApiCallback<Void> callback);

    Participant.VoipStatus getAudioStatus(String rosterId);

    /**
     * Peer controls report a Boolean result rather than Void.
     */
    void muteAll(ApiCallback<Boolean> callback);

    void mutePeer(String rosterId, ApiCallback<Boolean> callback);

    void unmutePeer(String rosterId, ApiCallback<Boolean> callback);

    /**
     * Takes a single DTMF digit as a char.
     */
    void sendDTMF(char digit, ApiCallback<Boolean> callback);
}
