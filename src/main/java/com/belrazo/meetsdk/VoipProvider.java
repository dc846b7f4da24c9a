/*
 * Audio component contract: mute state, muting and unmuting oneself, and leaving, each confirmed
 * through an ApiCallback. OnVoipEventListener reports connection changes, the active speakers and
 * per-participant quality as VoipQualityData.
 */
package com.belrazo.meetsdk;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Audio (VoIP) component of a session, obtained through MxSession.joinAudioWithVoip.
 */
public interface VoipProvider {

    /**
     * Audio quality of a participant, as measured by the audio engine (0 best .. 3 worst).
     */
    enum VoipQuality {
        /**
         * The int values follow the engine's scale, which valueOf(int) maps back.
         */
        Good(0),
        Medium(1),
        Weak(2),
        Bad(3);

        private final int value;

        VoipQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown value maps to Good.
         */
        public static VoipQuality valueOf(int value) {
            // Linear search over the four constants; valueOf(2) returns Weak, while valueOf(7) or
            // valueOf(-1) returns Good. It overloads the enum's built-in valueOf(String), which
            // still looks up by name.
            for (VoipQuality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
            return Good;
        }
    }

    /**
     * The audio quality of one participant.
     */
    class VoipQualityData {
        /**
         * Public fields that stay null until set.
         */
        public Participant participant;
        public VoipQuality quality;

        @Override
        public String toString() {
            return "VoipQualityData{participant=" + participant + ", quality=" + quality + '}';
        }
    }

    interface OnVoipEventListener {
        void onVoipConnecting(VoipProvider voipProvider);

        void onVoipConnected(VoipProvider voipProvider);

        void onVoipDisconnected(VoipProvider voipProvider, SessionError error);

        void onActiveSpeakers(VoipProvider voipProvider, List<Participant> activeSpeakers);

        void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipQualityData> qualityData);
    }

    /**
     * Gives the current state; muteSelf and unmuteSelf change it and confirm through their
     * callback.
     */
    boolean isMuted();

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);

    void quitVoip(@NonNull ApiCallback<Void> callback);
}
