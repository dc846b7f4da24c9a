package com.belrazo.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Stands in for the native audio engine (libmxaudio) behind AudioControllerImpl, which cannot be
 * had: every call succeeds, later where the engine would answer later, and no audio is carried. What the audio
 * server knows of the other rosters (who is in the VoIP audio, muted or not; a peer muted by the host) is the
 * meet's on the core stand-in.
 * The constructor's library lookup is skipped (Robolectric has no BaseDexClassLoader).
 */
@Implements(className = "com.belrazo.audio.AudioControllerImpl")
public class ShadowAudioControllerImpl {
    private static final int RET_PENDING = AudioErrorCode.PENDING_CALL.getValue();
    private static final int RET_NO_ERROR = AudioErrorCode.NO_ERROR.getValue();

    @RealObject
    private Object realController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean muted;
    /** The roster that joined through this engine: the engine reports its audio status. */
    private String joinedRosterId;
    /** The audio conference joined: the meet's. */
    private String confId;

    @Implementation
    protected void __constructor__(Context context, AudioController.OnACEventListener listener) {
        // The skipped constructor also held the field initialisers.
        ReflectionHelpers.setField(realController, "mOnACEventListener", listener);
        ReflectionHelpers.setField(realController, "mSessionState", AudioController.AudioSessionState.None);
        ReflectionHelpers.setField(realController, "RET_PENDING", RET_PENDING);
        ReflectionHelpers.setField(realController, "RET_NO_ERROR", RET_NO_ERROR);
        ReflectionHelpers.setField(realController, "mNativeHandle", 1L);
    }

    @Implementation
    protected long nativeCreateNativeProvider(Context context, String libraryDir) {
        return 1;
    }

    @Implementation
    protected void nativeDestroyNativeProvider(long handle) {
    }

    @Implementation
    protected int nativeJoinAudio(long handle, AudioConfig audioConfiguration, NetworkProxy proxy) {
        joinedRosterId = audioConfiguration.tpConfig.rosterId;
        confId = audioConfiguration.tpConfig.meetId;
        muted = audioConfiguration.bJoinMuted;
        status(AudioController.AudioSessionState.Joined);
        return rostersUpdated();   // then it lists who is in the audio
    }

    @Implementation
    protected int nativeLeaveAudio(long handle) {
        joinedRosterId = null;
        return status(AudioController.AudioSessionState.Left);
    }

    @Implementation
    protected int nativeMuteSelf(long handle) {
        muted = true;
        return rostersUpdated();
    }

    @Implementation
    protected int nativeUnmuteSelf(long handle) {
        muted = false;
        return rostersUpdated();
    }

    @Implementation
    protected boolean nativeIsMuted(long handle) {
        return muted;
    }

    @Implementation
    protected int nativeMutePeer(long handle, String peerId, long ssrc) {
        return peerMuted(peerId, true);
    }

    @Implementation
    protected int nativeUnmutePeer(long handle, String peerId, long ssrc) {
        return peerMuted(peerId, false);
    }

    @Implementation
    protected int nativeMuteAll(long handle) {
        try {
            CoreStandIn.voipAudio(confId, null, true);
        } catch (IllegalStateException refused) {
            return AudioErrorCode.UNKNOWN_ERROR.getValue();
        }
        return RET_NO_ERROR;
    }

    @Implementation
    protected int nativeGetPeerAudioStatus(long handle, String peerId, long ssrc) {
        if (joinedRosterId != null && joinedRosterId.equals(peerId)) {
            return (muted ? AudioController.AudioStatus.Muted : AudioController.AudioStatus.Unmuted).getValue();
        }
        Boolean peerMuted = null;
        try {
            peerMuted = joinedRosterId == null || peerId == null ? null : CoreStandIn.voipAudio(confId, peerId, null);
        } catch (IllegalStateException ended) {   // the meet is gone
        }
        return (peerMuted == null ? AudioController.AudioStatus.NotJoin
                : peerMuted ? AudioController.AudioStatus.Muted : AudioController.AudioStatus.Unmuted).getValue();
    }

    @Implementation
    protected long nativeGetSSRC(long handle) {
        return 1;
    }

    @Implementation
    protected int nativeSendDTMF(long handle, char toneChar) {
        return RET_NO_ERROR;
    }

    private int status(AudioController.AudioSessionState state) {
        handler.post(() -> ((AudioControllerImpl) realController).onACStatusNotification(state.getValue()));
        return RET_PENDING;
    }

    /** The audio server mutes or unmutes a peer (where the meet allows it); the engine confirms with a roster update. */
    private int peerMuted(String peerId, boolean mute) {
        try {
            CoreStandIn.voipAudio(confId, peerId, mute);
        } catch (IllegalStateException refused) {
            return AudioErrorCode.UNKNOWN_ERROR.getValue();
        }
        return rostersUpdated();
    }

    /** The engine confirms mute changes with a roster update: the roster that joined here, as it is now. */
    private int rostersUpdated() {
        ArrayList<AudioRoster> rosters = new ArrayList<>();
        if (joinedRosterId != null) {
            rosters.add(new AudioRoster(joinedRosterId, 1, muted));
        }
        handler.post(() -> ((AudioControllerImpl) realController).onACRostersUpdate(rosters, 0));
        return RET_PENDING;
    }
}
