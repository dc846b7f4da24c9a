/*
 * Second step of startMyVideo when the video session is not joined yet. Once joinVideo completes,
 * it turns on video with the stored source and hands the result to TurnOnVideoCallback; a join
 * failure goes straight to the caller's callback.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class JoinVideoCallback implements ApiCallback<Void> {

    final AbsCallSession session;
    final CameraCapture.VideoCaptureSource source;
    final com.belrazo.sdk.common.ApiCallback callback;
    
    JoinVideoCallback(AbsCallSession session, CameraCapture.VideoCaptureSource source, com.belrazo.sdk.common.ApiCallback callback) {
        this.session = session;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void aVoid) {
        // This callback is passed along so the next step can reach the caller's callback and the
        // session.
        LiveMeetManager.getInst().turnOnMyVideo(source, new TurnOnVideoCallback(this));
    }

    @Override
    public void onFailed(SessionError sessionError) {
        Log.e(AbsCallSession.TAG, "joinVideo(), onFailed errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
        callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
    }

}
