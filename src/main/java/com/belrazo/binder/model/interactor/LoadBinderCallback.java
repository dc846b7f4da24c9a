/*
 * Finishes the owner path of a meet join: once a binder load completes or fails, it adds an
 * "auto_recording" flag to the pending join request and sends it through joinMeet. On success the
 * flag comes from the loaded binder, and on error it is false. The temporary binder interactor is
 * cleaned up after the join is sent.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.util.Log;

class LoadBinderCallback implements Interactor.Callback<Constants.BinderState> {

    final QueryMeetCallback queryMeetCallback;
    final BinderInteractor interactor;

    LoadBinderCallback(QueryMeetCallback queryMeetCallback, BinderInteractor interactor) {
        this.queryMeetCallback = queryMeetCallback;
        this.interactor = interactor;
    }

    @Override
    public void onCompleted(Constants.BinderState result) {
        Log.i(LiveSessionInteractorImpl.TAG, "load: completed");
        // If interactor is null, no flag is added and joinMeet is not called on this path.
        if (interactor != null) {
            boolean autoRecordingEnabled = interactor.isMeetAutoRecordingEnabled();
            queryMeetCallback.request.addDataItem("auto_recording", autoRecordingEnabled);
            queryMeetCallback.liveSessionInteractor.joinMeet(queryMeetCallback.request, queryMeetCallback.callback);
            // Runs after joinMeet returns, because the setting has already been copied into the
            // request.
            interactor.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(LiveSessionInteractorImpl.TAG, "load: errorCode={}, message={}", errorCode, errorMessage);
        // A load failure still lets the join go ahead, with auto recording off.
        queryMeetCallback.request.addDataItem("auto_recording", Boolean.FALSE);
        queryMeetCallback.liveSessionInteractor.joinMeet(queryMeetCallback.request, queryMeetCallback.callback);
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
