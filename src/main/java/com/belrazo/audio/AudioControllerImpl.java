/*
 * Wraps a native audio provider behind a callback-style API. The constructor finds the mxaudio
 * library through the app's dex class loader and creates a native handle; every native call takes
 * that handle, and releaseMe destroys it. Requests such as join, leave and mute/unmute call the
 * native side. A RET_PENDING return parks the caller's ApiCallback in that operation's field, and
 * any other return settles the callback at once. The native layer later calls the public on*
 * methods, which update mSessionState, complete or fail the parked callbacks, and then forward the
 * event to the OnACEventListener.
 */
package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.util.List;

/**
 * Description: This class is implementation for @see com.belrazo.audio.AudioController
 */

class AudioControllerImpl extends AudioController {

    private static final String TAG = "MXAUDIO_JAVA";

    /**
     * Opaque native handle from nativeCreateNativeProvider, passed to every native method. Zero
     * means it was never created or has been released; canMutePeer and canUnmutePeer return false
     * on zero.
     */
    private long mNativeHandle;

    /**
     * Set from native status notifications, and set to Leaving by leaveAudio on a pending return.
     * isStateJoined reads it to gate mute, DTMF and peer operations.
     */
    private AudioSessionState mSessionState = AudioSessionState.None;

    /**
     * Pending callbacks, one slot per operation. A slot is non-null only between a RET_PENDING
     * native return and the notification, error or release that settles or drops it. A set join or
     * leave slot blocks a new joinAudio.
     */
    private ApiCallback mJoinApiCallback = null;
    private ApiCallback mLeaveApiCallback;
    private ApiCallback mMuteSelfApiCallback;
    private ApiCallback mUnmuteSelfApiCallback;
    private ApiCallback mMutePeerApiCallback;
    private ApiCallback mUnmutePeerApiCallback;
    private OnACEventListener mOnACEventListener;

    /**
     * Native return codes: -2 means the result arrives later through the on* callbacks, and 0
     * means immediate success. Any other value is turned into an error through
     * AudioErrorCode.valueOf.
     */
    private int RET_PENDING = -2;
    private int RET_NO_ERROR = 0;

    private native long nativeCreateNativeProvider(Context context, String libraryDir);

    private native void nativeDestroyNativeProvider(long handle);

    private native int nativeJoinAudio(long handle, AudioConfig audioConfiguration, NetworkProxy proxy);

    private native int nativeLeaveAudio(long handle);

    private native int nativeMuteSelf(long handle);

    private native int nativeUnmuteSelf(long handle);

    private native boolean nativeIsMuted(long handle);

    private native int nativeMutePeer(long handle, String peerId, long ssrc);

    private native int nativeUnmutePeer(long handle, String peerId, long ssrc);

    private native int nativeMuteAll(long handle);

    private native int nativeGetPeerAudioStatus(long handle, String peerId, long ssrc);

    private native long nativeGetSSRC(long handle);

    private native int nativeSendDTMF(long handle, char toneChar);

    private native int nativeSetAecmMode(long handle, int aecmMode, boolean cngMode); //not used

    private native int nativeSetEcStatus(long handle, int ecMode); //not used


    //java implement callbacks
    public void onACStatusNotification(int newstate) {
        AudioSessionState newState = AudioSessionState.valueOf(newstate);
        ouputNativeInfoLog("onACStatusNotification state=" + newState);
        outputServerClientLog("onACStatusNotification newState=" + newState + " from State=" + mSessionState);
        // The previous state is kept to detect the Joined to Joining transition checked below.
        AudioSessionState oldState = mSessionState;
        mSessionState = newState;
        // A pending join is reported as success when the session reaches either Joined or Left.
        // The slot is cleared here, so resolveAllPendingAPICallbacks below cannot also fail it.
        if (AudioSessionState.Joined == mSessionState || AudioSessionState.Left == mSessionState) {
            if (null != mJoinApiCallback) {
                mJoinApiCallback.onSuccess();
                mJoinApiCallback = null;
            }
        }

        // Falling back from Joined to Joining fails every pending request with INVALID_STATE.
        if (AudioSessionState.Joining == mSessionState && AudioSessionState.Joined == oldState) {
            resolveAllPendingAPICallbacks();
        }

        // The leave callback succeeds and is cleared first, so the following
        // resolveAllPendingAPICallbacks fails only the other pending requests.
        if (AudioSessionState.Left == mSessionState) {
            if (null != mLeaveApiCallback) {
                mLeaveApiCallback.onSuccess();
                mLeaveApiCallback = null;
            }
            resolveAllPendingAPICallbacks();
        }

        // The listener runs last, after all callbacks are settled, so it observes the new state
        // with no stale pending requests.
        if (null != mOnACEventListener) {
            mOnACEventListener.onACStatusNotification(this, mSessionState);
        }
    }

    public void onACError(int errCode) {
        AudioErrorCode newErrCode = AudioErrorCode.valueOf(errCode);
        ouputNativeInfoLog("AudioControllerImpl::onACError errCode=" + newErrCode);
        outputServerClientLog("onACError errCode=" + newErrCode);
        // Only a recording-device error fails a pending unmuteSelf with its own code. For example,
        // if unmuteSelf and mutePeer are both pending when AUDIO_DEVICE_RECORDING arrives,
        // unmuteSelf gets AUDIO_DEVICE_RECORDING and mutePeer then gets INVALID_STATE.
        if (newErrCode == AudioErrorCode.AUDIO_DEVICE_RECORDING && null != mUnmuteSelfApiCallback) {
            mUnmuteSelfApiCallback.onFailed(newErrCode);
            mUnmuteSelfApiCallback = null;
        }
        // Any error fails all remaining pending requests with INVALID_STATE.
        resolveAllPendingAPICallbacks();

        if (null != mOnACEventListener) {
            mOnACEventListener.onACError(this, newErrCode);
        }
    }


    public void onACRosterNetworkInfo(AudioRosterNetwork[] rostersNetwork) {
        ouputNativeInfoLog("onACError rostersNetwork=" + rostersNetwork);
        if (null != mOnACEventListener) {
            mOnACEventListener.onACRosterNetworkInfo(this, rostersNetwork);
        }
    }


    public void onACActiveSpeakers(long[] activeRosterSSRCs, String[] activeRosterIds) {
        ouputNativeInfoLog("onACActiveSpeakers count=" + activeRosterSSRCs.length +
                activeRosterIds.length);
        if (null != mOnACEventListener) {
            mOnACEventListener.onACActiveSpeakers(this, activeRosterSSRCs, activeRosterIds);
        }
    }


    public void onACDeviceVolumeLevel(long speakerVolumeLevel, long microphoneVolumeLevel) {
        ouputNativeInfoLog("onACDeviceVolumeLevel speaker=" + speakerVolumeLevel + " microPhone=" + microphoneVolumeLevel);
        if (null != mOnACEventListener) {
            mOnACEventListener.onACDeviceVolumeLevel(this, speakerVolumeLevel, microphoneVolumeLevel);
        }
    }

    public void onACRostersUpdate(List<AudioRoster> rosters, long initStatus) {
        ouputNativeInfoLog("onACRostersUpdate rosters size=" + rosters.size());
        outputServerClientLog("onACRostersUpdate rosters size=" + rosters.size());
        // Any roster update completes pending peer mute/unmute requests as successes. Passing 0
        // also completes the self mute/unmute requests, whichever rosters actually changed.
        respondMutePendingAPICallback(0/*0, means clean self pending callback*/);

        if (null != mOnACEventListener) {
            mOnACEventListener.onACRostersUpdated(this, rosters, initStatus);
        }
    }

    public void onACRostersLeft(List<AudioRoster> rosters) {
        ouputNativeInfoLog("onACRostersLeft rosters size=" + rosters.size());
        outputServerClientLog("onACRostersLeft rosters size=" + rosters.size());
        // Same settling as onACRostersUpdate: a roster leaving counts as confirmation for pending
        // peer and self mute/unmute requests.
        respondMutePendingAPICallback(0/*0, means clean self pending callback*/);

        if (null != mOnACEventListener) {
            mOnACEventListener.onACRostersLeft(this, rosters);
        }
    }

    /**
     * Both arguments are required. Throws if either is null, if the class loader is not a
     * BaseDexClassLoader, if the library cannot be found, or if native creation returns a zero
     * handle.
     */
    AudioControllerImpl(Context context, OnACEventListener listener) throws Exception {
        if (context == null || null == listener) {
            throw new Exception("Invalid Context or OnACEventListener");
        }

        mOnACEventListener = listener;

        ClassLoader classLoader = context.getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            String libpath = ((BaseDexClassLoader) classLoader).findLibrary("mxaudio");

            if (null == libpath) {
                throw new Exception("Can not find libmxaudio.so!");
            }

            File path = new File(libpath);
            ouputNativeInfoLog("path of libmxaudio=" + path.getPath());
            // The native side receives the directory that holds the library file, not the file
            // path itself.
            mNativeHandle = nativeCreateNativeProvider(context, path.getParent());
            if (0 == mNativeHandle) {
                throw new Exception("Can't create Native AudioProvider Object!");
            }
        } else {
            throw new Exception("Class loader not BaseDexClassLoader");
        }
    }

    /**
     * The native object is destroyed before the handle is zeroed, so later
     * canMutePeer/canUnmutePeer calls return false. Pending callbacks are dropped without being
     * invoked, so their callers receive no result.
     */
    void releaseMe() {
        ouputNativeInfoLog("releaseMe start");
        outputServerClientLog("releaseMe start");
        nativeDestroyNativeProvider(mNativeHandle);
        mNativeHandle = 0;
        mOnACEventListener = null;
        clearPendingApiCallbacks();
        System.gc();
        ouputNativeInfoLog("releaseMe done");
    }

    public void joinAudio(AudioConfig audioConfiguration, NetworkProxy proxy, ApiCallback callback) {
        ouputNativeInfoLog("joinAudio cfg=" + audioConfiguration + " proxy=" + proxy + " callback=" + callback);
        outputServerClientLog("joinAudio cfg=" + audioConfiguration + " proxy=" + proxy + " callback=" + callback
                + " mNativeHandle=" + mNativeHandle);

        if (null == callback) {
            outputServerClientLog("joinAudio callback can't be null");
            outputNativeErrorLog("joinAudio callback can't be null");
            return;
        }

        // Refused while a join or leave is pending or the session is already Joined.
        if (null != mJoinApiCallback
                || null != mLeaveApiCallback || isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("joinAudio mSessionState=" + mSessionState);
            outputServerClientLog("joinAudio invalid state mSessionState=" + mSessionState);
            return;
        }

        // Only RET_PENDING parks the callback. Every other return is mapped through
        // AudioErrorCode.valueOf and reported through onFailed.
        int nRet = nativeJoinAudio(mNativeHandle, audioConfiguration, proxy);
        if (RET_PENDING == nRet) {
            //register pending callback
            mJoinApiCallback = callback;
        } else {
            outputServerClientLog("joinAudio failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * No session-state check. The native layer decides whether a leave is possible.
     */
    public void leaveAudio(ApiCallback callback) {
        outputServerClientLog("leaveAudio sessionState=" + mSessionState + " callback=" + callback);
        if (null == callback) {
            outputServerClientLog("leaveAudio callback can't be null");
            outputNativeErrorLog("leaveAudio callback can't be null");
            return;
        }

        int nRet = nativeLeaveAudio(mNativeHandle);
        if (RET_PENDING == nRet) {
            // The state moves to Leaving locally, before any native status notification arrives.
            mSessionState = AudioSessionState.Leaving;
            //register pending callback
            mLeaveApiCallback = callback;
        } else {
            outputServerClientLog("leaveAudio failed with error=" + nRet);
            // A failed leave fails all other pending requests with INVALID_STATE first, and only
            // then reports its own error code.
            resolveAllPendingAPICallbacks();
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    public void muteSelf(ApiCallback callback) {
        outputServerClientLog("muteSelf sessionState=" + mSessionState);
        if (null == callback) {
            outputServerClientLog("muteSelf callback can't be null");
            outputNativeErrorLog("muteSelf callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        } else if (isMuted()) {
            callback.onSuccess();
            mMuteSelfApiCallback = null;
            return;
        }

        int nRet = nativeMuteSelf(mNativeHandle);
        if (RET_PENDING == nRet) {
            //register pending callback
            mMuteSelfApiCallback = callback;
        } else {
            outputServerClientLog("muteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    public void unmuteSelf(ApiCallback callback) {
        outputServerClientLog("unmuteSelf sessionState=" + mSessionState);
        ouputNativeInfoLog("unmuteSelf callback=" + callback);
        if (null == callback) {
            outputServerClientLog("unmuteSelf callback can't be null");
            outputNativeErrorLog("unmuteSelf callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        // Mirror of muteSelf: if the native layer already reports unmuted, the request succeeds
        // immediately and clears the slot.
        if (!isMuted()) {
            callback.onSuccess();
            mUnmuteSelfApiCallback = null;
            return;
        }

        int nRet = nativeUnmuteSelf(mNativeHandle);
        if (RET_PENDING == nRet) {
            //register pending callback
            mUnmuteSelfApiCallback = callback;
        } else {
            outputServerClientLog("unmuteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    public void sendDTMF(char toneChar, ApiCallback callback) {
        outputServerClientLog("sendDTMF c=" + toneChar + " sessionState=" + mSessionState);
        if (null == callback) {
            outputServerClientLog("sendDTMF callback can't be null");
            outputNativeErrorLog("sendDTMF callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        // DTMF has no pending path. Only RET_NO_ERROR counts as success, and every other return,
        // RET_PENDING included, goes to onFailed.
        int nRet = nativeSendDTMF(mNativeHandle, toneChar);
        if (RET_NO_ERROR == nRet) {
            //send dtmf tone success
            callback.onSuccess();
        } else {
            outputServerClientLog("sendDTMF failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * Identifies the peer by SSRC only; the id is passed as null.
     */
    public void mutePeer(Long peerSSRC, ApiCallback callback) {
        mutePeer(null, peerSSRC, callback);
    }

    /**
     * Identifies the peer by id only; the SSRC is passed as 0.
     */
    public void mutePeer(String peerId, ApiCallback callback) {
        mutePeer(peerId, 0L, callback);
    }

    private void mutePeer(String peerId, Long peerSSRC, ApiCallback callback) {
        outputServerClientLog("mutePeer peerId=" + peerId + " peerSSRC=" + peerSSRC + " sessionState=" + mSessionState);
        if (null == callback) {
            outputServerClientLog("mutePeer callback can't be null");
            outputNativeErrorLog("mutePeer callback can't be null");
            return;
        }
        // At least one identifier is needed. A null id together with SSRC 0 is rejected as
        // INVALID_PARAM.
        if (peerId == null && peerSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputServerClientLog("mutePeer failed, Audio isn't Joined");
            return;
        }
        // check pending exists,report error
        if (null != mMutePeerApiCallback) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("mutePeer in progress peerId=" + peerId + " peerSSRC=" + peerSSRC);
            return;
        }

        // canMutePeer is false unless the native status is exactly Unmuted. A peer reported as
        // Muted, or a released handle, therefore yields an immediate success with no native call.
        if (!canMutePeer(peerId, peerSSRC)) {
            callback.onSuccess();
            outputServerClientLog("mutePeer-> Peer is muted already");
            return;
        }

        int nRet = nativeMutePeer(mNativeHandle, peerId, peerSSRC);
        if (RET_PENDING == nRet)
            mMutePeerApiCallback = callback;
        else {
            outputServerClientLog("mutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    public void unmutePeer(Long peerSSRC, ApiCallback callback) {
        unmutePeer(null, peerSSRC, callback);
    }

    public void unmutePeer(String peerId, ApiCallback callback) {
        unmutePeer(peerId, 0L, callback);
    }

    private void unmutePeer(String peerId, Long peerSSRC, ApiCallback callback) {
        outputServerClientLog("unmutePeer peerId=" + peerId + " peerSSRC=" + peerSSRC + " sessionState=" + mSessionState);
        if (null == callback) {
            outputServerClientLog("unmutePeer callback can't be null");
            outputNativeErrorLog("unmutePeer callback can't be null");
            return;
        }
        if (peerId == null && peerSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("unmutePeer failed: not joined");
            return;
        }
        // check pending exists,report error
        if (null != mUnmutePeerApiCallback) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("unmutePeer in progress peerId=" + peerId + " peerSSRC=" + peerSSRC);
            return;
        }

        // canUnmutePeer is false unless the status is exactly Muted. Any other status is reported
        // as success without calling the native layer.
        if (!canUnmutePeer(peerId, peerSSRC)) {
            callback.onSuccess();
            outputServerClientLog("unmutePeer-> Peer is unmuted already!");
            return;
        }

        int nRet = nativeUnmutePeer(mNativeHandle, peerId, peerSSRC);
        if (RET_PENDING == nRet)
            mUnmutePeerApiCallback = callback;
        else {
            outputServerClientLog("unmutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }


    public void muteAll(ApiCallback callback) {

        outputServerClientLog("muteAll sessionState=" + mSessionState);
        if (null == callback) {
            outputServerClientLog("muteAll callback can't be null");
            outputNativeErrorLog("muteAll callback can't be null");
            return;
        }
        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }

        // Both RET_PENDING and RET_NO_ERROR count as immediate success. Nothing is parked, so no
        // later event settles this request.
        int nRet = nativeMuteAll(mNativeHandle);
        if (RET_PENDING == nRet || RET_NO_ERROR == nRet) {

            callback.onSuccess();
        } else {
            outputServerClientLog("muteAll error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }


    /**
     * Queried live from the native layer each time. muteSelf and unmuteSelf use it to
     * short-circuit.
     */
    public boolean isMuted() {
        return nativeIsMuted(mNativeHandle);
    }


    public AudioStatus getAudioStatusBySSRC(long peerSSRC) {
        return getAudioStatus(null, peerSSRC);
    }

    public AudioStatus getAudioStatusById(String rosterId) {
        return getAudioStatus(rosterId, 0L);
    }

    /**
     * Either the roster id or the SSRC identifies the peer, with the other passed as null or 0.
     * The native int is mapped through AudioStatus.valueOf.
     */
    private AudioStatus getAudioStatus(String rosterId, long rosterSSRC) {
        int nRet = nativeGetPeerAudioStatus(mNativeHandle, rosterId, rosterSSRC);
        return AudioStatus.valueOf(nRet);
    }

    public long getSSRC() {
        return nativeGetSSRC(mNativeHandle);
    }

    public void setAECMode(int aecMode) {
        outputServerClientLog("setAECMode aecMode=" + aecMode);
    }

    /**
     * Server-side trace through MXTracer. The two helpers below write to the native log at Info
     * and Error level, all under TAG.
     */
    private void outputServerClientLog(String content) {
        MXTracer.outputServerLog(TAG, content);
    }

    private void ouputNativeInfoLog(String content) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, content);
    }

    private void outputNativeErrorLog(String content) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Error, content);
    }

    private boolean isStateJoined() {
        return AudioSessionState.Joined == mSessionState;
    }

    /**
     * Peer mute/unmute callbacks always succeed here. Self callbacks succeed only when rosterSSRC
     * is 0 or equals the native SSRC. For example, with our SSRC 999, an argument of 123 completes
     * only the peer callbacks, while 0 completes all four slots.
     */
    private void respondMutePendingAPICallback(int rosterSSRC) {
        outputServerClientLog("respondMutePendingAPICallback ssrc=" + rosterSSRC
                + " [ssrc=0 means clean self pending callback]");
        if (null != mMutePeerApiCallback) {
            mMutePeerApiCallback.onSuccess();
            mMutePeerApiCallback = null;
        }

        if (null != mUnmutePeerApiCallback) {
            mUnmutePeerApiCallback.onSuccess();
            mUnmutePeerApiCallback = null;
        }

        // getSSRC is evaluated before the zero test, so the native layer is queried even when 0 is
        // passed.
        if (rosterSSRC == getSSRC() || rosterSSRC == 0) {
            if (null != mMuteSelfApiCallback) {
                mMuteSelfApiCallback.onSuccess();
                mMuteSelfApiCallback = null;
            }
            if (null != mUnmuteSelfApiCallback) {
                mUnmuteSelfApiCallback.onSuccess();
                mUnmuteSelfApiCallback = null;
            }
        }
    }

    /**
     * Drops every slot without calling any callback. Called from releaseMe.
     */
    private void clearPendingApiCallbacks() {
        ouputNativeInfoLog("clearPendingApiCallbacks");
        outputServerClientLog("clearPendingApiCallbacks");
        mJoinApiCallback = null;
        mLeaveApiCallback = null;
        mMuteSelfApiCallback = null;
        mUnmuteSelfApiCallback = null;
        mMutePeerApiCallback = null;
        mUnmutePeerApiCallback = null;
    }

    /**
     * Each slot is cleared before its callback runs, so a callback that re-enters this class never
     * sees its own stale entry as still pending. The order is join, mutePeer, unmutePeer, leave,
     * muteSelf, unmuteSelf.
     */
    private void resolveAllPendingAPICallbacks() {
        ouputNativeInfoLog("resolveAllPendingAPICallbacks");
        outputServerClientLog("resolveAllPendingAPICallbacks");
        // fail every pending callback with INVALID_STATE

        if (null != mJoinApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Join");
            ApiCallback callback = mJoinApiCallback;
            mJoinApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (null != mMutePeerApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MutePeer");
            ApiCallback callback = mMutePeerApiCallback;
            mMutePeerApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (null != mUnmutePeerApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmutePeer");
            ApiCallback callback = mUnmutePeerApiCallback;
            mUnmutePeerApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (null != mLeaveApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Leave");
            ApiCallback callback = mLeaveApiCallback;
            mLeaveApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (null != mMuteSelfApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MuteSelf");
            ApiCallback callback = mMuteSelfApiCallback;
            mMuteSelfApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (null != mUnmuteSelfApiCallback) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmuteSelf");
            ApiCallback callback = mUnmuteSelfApiCallback;
            mUnmuteSelfApiCallback = null;
            callback.onFailed(AudioErrorCode.INVALID_STATE);
        }
    }

    /**
     * True only with a live handle and a native status of exactly Unmuted; every other status
     * returns false.
     */
    boolean canMutePeer(String peerId, long peerSSRC) {
        if (0 == mNativeHandle) {
            return false;
        }

        AudioStatus pStatus = getAudioStatus(peerId, peerSSRC);

        return pStatus == AudioStatus.Unmuted;
    }

    /**
     * True only with a live handle and a native status of exactly Muted; every other status
     * returns false.
     */
    boolean canUnmutePeer(String peerId, long peerSSRC) {
        if (0 == mNativeHandle) {
            return false;
        }

        AudioStatus pStatus = getAudioStatus(peerId, peerSSRC);

        return pStatus == AudioStatus.Muted;
    }
}
