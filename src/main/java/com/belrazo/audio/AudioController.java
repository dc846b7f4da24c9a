/*
 * Defines the audio engine's API and owns its single instance: getInstance loads the native
 * mxaudio library and builds the AudioControllerImpl on first use, and releaseInstance drops and
 * releases it. Session state, roster audio status and errors are carried as ints and mapped back
 * through the valueOf(int) helpers. Each call reports its result through its own ApiCallback,
 * while engine events go to the OnACEventListener given at creation.
 */
package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;

import java.util.List;

/**
 * Base type of the audio engine. Only one instance is kept at a time, created through getInstance
 * as an AudioControllerImpl.
 */
public abstract class AudioController {

    /**
     * Read and written only inside the two synchronized static methods. It is null between a
     * release and the next getInstance.
     */
    private static AudioControllerImpl smAudioController = null;

    //Audio session state
    public enum AudioSessionState {
        /**
         * Values 0 to 4 in declaration order. valueOf(int) matches on them, so changing a value
         * changes how incoming ints are read.
         */
        None(0x00),
        Joining(0x01),
        Joined(0x02),
        Leaving(0x03),
        Left(0x04);

        private int mValue = 0;

        AudioSessionState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives None.
         */
        public static AudioSessionState valueOf(int value) {
            for (AudioSessionState state : AudioSessionState.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            return None;
        }
    }

    //Audio status of a roster
    public enum AudioStatus {
        /**
         * valueOf(int) matches incoming ints against these codes, e.g. 2 gives Unmuted and 7 gives
         * NotJoin.
         */
        NotJoin(0x00),
        Muted(0x01),
        Unmuted(0x02);

        private int mValue = 0;

        AudioStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives NotJoin.
         */
        public static AudioStatus valueOf(int value) {
            for (AudioStatus status : AudioStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return NotJoin;
        }
    }

    /**
     * Receives engine events for the single instance. Only the listener passed to the first
     * getInstance call is used.
     */
    public interface OnACEventListener {
        void onACStatusNotification(AudioController controller, AudioSessionState state);

        void onACError(AudioController controller, AudioErrorCode error);

        void onACRosterNetworkInfo(AudioController controller, AudioRosterNetwork[] rostersNetwork);

        void onACActiveSpeakers(AudioController controller, long[] activeRosterSSRCs, String[] activeRosterIds);

        void onACDeviceVolumeLevel(AudioController controller, long speakerVolumeLevel, long microphoneVolumeLevel);

        void onACRostersUpdated(AudioController controller, List<AudioRoster> rosters, long initStatus);

        void onACRostersLeft(AudioController controller, List<AudioRoster> rosters);
    }

    /**
     * Reports the result of one asynchronous call; a failure carries an AudioErrorCode.
     */
    public interface ApiCallback {
        void onSuccess();

        void onFailed(AudioErrorCode error);
    }

    /**
     * Only the first call uses context and listener; later calls return the existing instance until
     * releaseInstance runs. Exceptions from the AudioControllerImpl constructor pass through.
     */
    public static synchronized AudioController getInstance(Context context, OnACEventListener listener) throws Exception {
        if (smAudioController == null) {
            // The library is loaded before the impl is built. If loading fails,
            // UnsatisfiedLinkError propagates and the field stays null, so the next call tries
            // again.
            System.loadLibrary("mxaudio");
            smAudioController = new AudioControllerImpl(context, listener);
        }
        return smAudioController;
    }

    /**
     * The field is cleared before the instance is released. Calling this with no instance does
     * nothing.
     */
    public static synchronized void releaseInstance() {
        if (smAudioController != null) {
            AudioControllerImpl instance = smAudioController;
            // The field is cleared before releaseMe runs, so the static reference is already gone
            // even if releaseMe throws. Both steps run under the class lock, so no getInstance
            // call can see a half-released instance.
            smAudioController = null;
            instance.releaseMe();
        }
    }

    public abstract void joinAudio(AudioConfig audioConfiguration, NetworkProxy proxy, ApiCallback callback);

    public abstract void leaveAudio(ApiCallback callback);

    public abstract void muteSelf(ApiCallback callback);

    public abstract void unmuteSelf(ApiCallback callback);

    public abstract void sendDTMF(char toneChar, ApiCallback callback);

    public abstract void mutePeer(String peerId, ApiCallback callback);

    public abstract void unmutePeer(String peerId, ApiCallback callback);

    public abstract void muteAll(ApiCallback callback);

    public abstract boolean isMuted();

    /**
     * Maps a roster id to NotJoin, Muted or Unmuted.
     */
    public abstract AudioStatus getAudioStatusById(String rosterId);

    public abstract long getSSRC();
}
