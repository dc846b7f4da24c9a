/*
 * Decides how to join a meet after the meet's binder is queried. When the current user owns the
 * binder, it loads the binder first so LoadBinderCallback can add the auto-recording setting.
 * Otherwise, and on any query error, it sends the join request as it is.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.util.Log;

class QueryMeetCallback implements Interactor.Callback<UserBinder> {

    final LiveSessionInteractorImpl liveSessionInteractor;
    final JsonRequest request;
    final Interactor.Callback callback;

    QueryMeetCallback(LiveSessionInteractorImpl liveSessionInteractor, JsonRequest request, Interactor.Callback callback) {
        this.liveSessionInteractor = liveSessionInteractor;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        Log.d(LiveSessionInteractorImpl.TAG, "queryMeet-onCompleted");
        // A null binder or a non-owner skips the binder load, so the request carries no
        // "auto_recording" item.
        if (binder != null && binder.isOwner()) {
            Log.i(LiveSessionInteractorImpl.TAG, "queryMeet-onCompleted: i'm original host");
            BinderInteractor interactor = new BinderInteractorImpl();
            interactor.init(null);
            // Passes this callback so LoadBinderCallback can reach the same request, the caller's
            // callback and the interactor it must clean up.
            interactor.load(binder, new LoadBinderCallback(QueryMeetCallback.this, interactor));
        } else {
            liveSessionInteractor.joinMeet(request, callback);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Errors are not passed to the caller here; joinMeet receives the caller's callback and
        // reports the outcome of the join itself.
        liveSessionInteractor.joinMeet(request, callback);
    }
}
