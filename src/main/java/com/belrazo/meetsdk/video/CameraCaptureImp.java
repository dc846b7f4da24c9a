/*
 * Adapts the video engine's camera calls to the SDK's CameraCapture. Each call first looks up the
 * engine through the owning MxVideoProviderImp and fails with ERR_SESSION_COMPONENT_INVALID when
 * the engine is absent or not an MXAVProvider. Otherwise the call is forwarded to start or stop my
 * video, with the SDK callback wrapped into the engine's callback. The local track is not created
 * here; the video provider sets it.
 */
package com.belrazo.meetsdk.video;

import androidx.annotation.NonNull;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.mxvideo.MXAVProvider;

/**
 * The local camera of MxVideoProviderImp. Switching the camera on starts my video in the video
 * engine with the chosen camera; the local track appears once the engine reports it.
 */
public class CameraCaptureImp implements CameraCapture {

    private final MxVideoProviderImp videoProvider;
    private VideoTrack localVideoTrack;
    /**
     * Starts as Front and changes only when switchOnCamera reaches the engine.
     */
    private VideoCaptureSource captureSource = VideoCaptureSource.Front;

    public CameraCaptureImp(MxVideoProviderImp videoProvider) {
        this.videoProvider = videoProvider;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public void setLocalVideoTrack(VideoTrack localVideoTrack) {
        this.localVideoTrack = localVideoTrack;
    }

    @Override
    public VideoCaptureSource getCaptureSource() {
        return captureSource;
    }

    /**
     * A null callback is allowed here.
     */
    @Override
    public void switchOffCamera(ApiCallback<Void> callback) {
        MXAVProvider engine = engine();
        if (engine == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            return;
        }
        engine.stopMyVideo(wrap(callback));
    }

    @Override
    public void switchOnCamera(@NonNull VideoCaptureSource captureSource, @NonNull ApiCallback<Void> callback) {
        MXAVProvider engine = engine();
        if (engine == null) {
            callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            return;
        }
        // Stored before the engine call, so a start that later fails still leaves the new source
        // as the reported one.
        this.captureSource = captureSource;
        engine.startMyVideo(captureSource.getValue(), wrap(callback));
    }

    private MXAVProvider engine() {
        AVProvider avProvider = videoProvider.getAvProvider();
        return avProvider instanceof MXAVProvider ? (MXAVProvider) avProvider : null;
    }

    private static AVProvider.ApiCallback wrap(final ApiCallback<Void> callback) {
        if (callback == null) {
            // A null SDK callback is passed to the engine as null rather than wrapped.
            return null;
        }
        return new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode error) {
                // Engine error codes become SessionErrors through SessionErrorImp.fromAVErrorCode;
                // success completes with null.
                callback.onFailed(SessionErrorImp.fromAVErrorCode(error));
            }
        };
    }
}
