/*
 * Receives the result of inviting contacts into a freshly started meeting and ends the progress
 * indicator either way, reading the view through the presenter so a destroyed view is skipped. On
 * failure it also logs the error and passes the error code to UserCapUtil for its meeting-limit
 * check.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class InviteCallback implements ApiCallback<Void> {
    final MeetStartCallback meetStartCallback;

    InviteCallback(MeetStartCallback meetStartCallback) {
        this.meetStartCallback = meetStartCallback;
    }

    @Override
    public void onCompleted(Void result) {
        if (meetStartCallback.presenter.view != null)
            meetStartCallback.presenter.view.hideProgress();
    }

    @Override
    public void onFailed(SessionError sessionError) {
        if (meetStartCallback.presenter.view != null)
            meetStartCallback.presenter.view.hideProgress();
        Log.e(CallNowPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
        UserCapUtil.checkMeetLimitationErrorCode(sessionError.getErrorCode());
    }
}
