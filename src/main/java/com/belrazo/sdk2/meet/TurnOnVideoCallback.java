/*
 * Last step of the join-then-turn-on chain. It reports the outcome of turning on video to the
 * caller's callback held by JoinVideoCallback.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class TurnOnVideoCallback implements ApiCallback<Void> {
    final JoinVideoCallback joinCallback;

    TurnOnVideoCallback(JoinVideoCallback callback) {
        this.joinCallback = callback;
    }

    @Override
    public void onCompleted(Void aVoid) {
        Log.i(AbsCallSession.TAG, "turnOnMyVideo(), success");
        // meetSession is read when video turns on, so it is null if the session was released in
        // the meantime.
        joinCallback.callback.onCompleted(joinCallback.session.meetSession);
    }

    @Override
    public void onFailed(SessionError sessionError) {
        Log.e(AbsCallSession.TAG, "turnOnMyVideo(), code={}, message={}",  sessionError.getErrorCode(), sessionError.getErrorMessage());
        joinCallback.callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
    }
}
