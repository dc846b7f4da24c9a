/*
 * Declares the desktop share API and manages its single instance. getInstance loads the native
 * mxds library and builds the concrete provider on first use, and releaseInstance drops that
 * instance and calls cleanup. Both methods are synchronized on the class, so the shared slot
 * changes as one step. Native status and error ints are mapped to the two enums through their int
 * valueOf methods. Results reach callers through OnDSEventListener and the ApiCallback passed with
 * each call.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;

import java.util.List;

/**
 * Base type of the desktop share (DS) engine. Only one instance is kept at a time, created through
 * getInstance as an MXDSProvider.
 */
public abstract class DSProvider {

    /**
     * Guarded by the class lock that getInstance and releaseInstance hold.
     */
    private static DSProvider smDSProvider = null;

    //DS status
    public enum DSStatus {
        None(0x00),
        NetworkConnecting(0x01),
        NetworkConnected(0x02),
        PresenterStarted(0x03),
        AttendeeJoined(0x04),
        PresenterOrAttendeeStopped(0x05);

        /**
         * Set once per constant; valueOf matches native codes against it.
         */
        private int mValue = 0;

        DSStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives None.
         */
        public static DSStatus valueOf(int value) {
            // Linear scan over the constants: 3 gives PresenterStarted, and 9 gives None.
            for (DSStatus status : DSStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return None;
        }
    }

    //DS errors
    public enum DSErrorCode {
        PENDING_CALL(-2),
        INVALID_PARAM(-1),
        NO_ERROR(0),
        INVALID_STATE(2),
        UNKOWN_ERROR(1000);

        private int mValue = 0;

        DSErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any code not listed maps to UNKOWN_ERROR.
         */
        public static DSErrorCode valueOf(int value) {
            for (DSErrorCode error : DSErrorCode.values()) {
                if (error.getValue() == value) {
                    return error;
                }
            }
            // For example, 7 has no constant and comes back as UNKOWN_ERROR.
            return UNKOWN_ERROR;
        }
    }

    public interface OnDSEventListener {
        void onDSStatusNotification(DSProvider provider, DSStatus status);

        void onDSErrorNotification(DSProvider provider, DSErrorCode error);

        void OnDSAttendeeSize(DSProvider provider, int width, int height);
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(DSErrorCode error);
    }

    /**
     * Only the first call uses context and listener; later calls return the existing instance until
     * releaseInstance runs. Exceptions from the MXDSProvider constructor pass through.
     */
    public static synchronized DSProvider getInstance(Context context, OnDSEventListener listener) throws Exception {
        if (smDSProvider == null) {
            // Loaded before the constructor runs, so native methods can link. A repeat load of the
            // same library does nothing, and a failure throws UnsatisfiedLinkError and leaves the
            // slot null.
            System.loadLibrary("mxds");
            // If the constructor throws, the field stays null and the next call tries again.
            smDSProvider = new MXDSProvider(context, listener);
        }
        return smDSProvider;
    }

    /**
     * The field is cleared before cleanup runs. Calling this with no instance does nothing.
     */
    public static synchronized void releaseInstance() {
        if (smDSProvider != null) {
            DSProvider instance = smDSProvider;
            // Clearing the slot before cleanup means even a getInstance reached from inside
            // cleanup on this thread builds a fresh instance. If cleanup throws, the slot is
            // already empty.
            smDSProvider = null;
            instance.cleanup();
        }
    }

    /**
     * releaseInstance calls this after the slot has been cleared.
     */
    public abstract void cleanup();

    public abstract void startDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callback);

    public abstract void joinDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callback);

    public abstract void stopDSConference(ApiCallback callback);

    public abstract void requestStopPresenter(ApiCallback callback);

    public abstract String getDsId();

    public abstract boolean isSupportAnnotation();

    public abstract boolean isSupportRemoteControl();

    public abstract boolean startCaptureView(View sharedView);

    public abstract boolean startMediaProjection(MediaProjection projection);

    public abstract void setViewContainer(ViewGroup container);

    public abstract void pauseCapture(boolean paused);

    public abstract void setIgnoredViews(List<String> viewClasses);

    public abstract void refreshSharing();

    public abstract Bitmap getAttendeeBitmap();

    public abstract void sendAnnotationCommand(int commandId, int xOri, int yOri, List<Point> pointList);
}
