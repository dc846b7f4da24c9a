/*
 * Declares the video conference API and keeps its single instance. getInstance loads the mxvideo
 * native library and builds the concrete provider on first use, and releaseInstance clears the
 * slot and then calls release. Both are synchronized on the class. A join passes a VideoConfig
 * with its TPConfig and an optional NetworkProxy. Native status and error ints are mapped through
 * the two enums' valueOf and reported to the IAVProviderSink or to the call's ApiCallback.
 */
package com.belrazo.mxvideo;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;

/**
 * Base type of the video engine. Only one instance is kept at a time, created through getInstance
 * as an MXAVProvider.
 */
public abstract class AVProvider {

    /**
     * Guarded by the class lock that getInstance and releaseInstance hold.
     */
    private static AVProvider smAVProvider = null;

    //Video session status
    public enum MXVideoStatus {
        kAVVideoStatusNone(0x00),
        kAVVideoStatusJoining(0x01),
        kAVVideoStatusJoined(0x02),
        KAVVideoStatusLeft(0x03);

        private int mValue = 0;

        MXVideoStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives kAVVideoStatusNone.
         */
        public static MXVideoStatus valueOf(int value) {
            for (MXVideoStatus status : MXVideoStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            // For example, 7 gives kAVVideoStatusNone, the same as 0.
            return kAVVideoStatusNone;
        }
    }

    //Video errors. The native side returns 0 for done and -2 for pending; the rest are errors.
    public enum AVErrorCode {
        /**
         * Neither 0 nor -2 has a constant, so valueOf maps both to INTERNAL. Callers must handle
         * the done and pending codes before mapping.
         */
        INVALID_PARAM(-1),
        INVALID_STATE(2),
        INTERNAL(3),
        ERR_VIDEO_NO_DEVICE(4);

        private int mValue = 0;

        AVErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any code not listed maps to INTERNAL.
         */
        public static AVErrorCode valueOf(int value) {
            for (AVErrorCode error : AVErrorCode.values()) {
                if (error.getValue() == value) {
                    return error;
                }
            }
            // For example, 5 comes back as INTERNAL.
            return INTERNAL;
        }
    }

    /**
     * Configuration of one video conference join, read by the native video engine.
     */
    public static class VideoConfig {
        //MXTP configuration
        public TPConfig tpConfig = new TPConfig();
        /**
         * isBroadcast and isPresenter default to false, and quality to null, until set.
         */
        public boolean isBroadcast;
        public boolean isPresenter;
        public VideoQuality quality;
    }

    public interface IAVProviderSink {
        void onAVStatus(AVProvider provider, MXVideoStatus status, boolean isSubscriber);

        void onAVError(AVProvider provider, AVErrorCode errorCode);

        void onAVBroadcasted(AVProvider provider, boolean broadcasted, String rosterID);

        void onAVBlockedStatus(AVProvider provider, boolean isBlocked, String rosterID);

        void onAVSizeChanged(AVProvider provider, int width, int height, String rosterID);

        void onAVActiveSpeakerChanged(AVProvider provider, String rosterID);

        void onAVSpotlightChanged(AVProvider provider, String rosterID);

        void onAVSelfVideoEnabled(AVProvider provider, boolean enabled);
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AVErrorCode error);
    }

    /**
     * Only the first call uses context and sink; later calls return the existing instance until
     * releaseInstance runs. Exceptions from the MXAVProvider constructor pass through.
     */
    public static synchronized AVProvider getInstance(Context context, IAVProviderSink sink) throws Exception {
        if (smAVProvider == null) {
            // Loaded before the constructor, so native methods can link. A repeat load does
            // nothing, and a failure throws UnsatisfiedLinkError and leaves the slot null.
            System.loadLibrary("mxvideo");
            // If the constructor throws, the field stays null and the next call tries again.
            smAVProvider = new MXAVProvider(context, sink);
        }
        return smAVProvider;
    }

    /**
     * The field is cleared before the instance is released. Calling this with no instance does
     * nothing.
     */
    public static synchronized void releaseInstance() {
        if (smAVProvider != null) {
            AVProvider instance = smAVProvider;
            // Clearing the slot before release means a getInstance reached from inside release on
            // this thread builds a fresh instance. If release throws, the slot is already empty.
            smAVProvider = null;
            instance.release();
        }
    }

    /**
     * releaseInstance calls this after the slot has been cleared.
     */
    public abstract void release();

    public abstract void joinVideo(VideoConfig videoConfig, NetworkProxy proxy, ApiCallback callback);

    public abstract void leaveVideo(ApiCallback callback);

    public abstract void setSpotlight(String rosterID, ApiCallback callback);
}
