/*
 * Second step after a meeting starts: with the queried meet binder it updates the meet with the
 * stored topic and recording flag, passing zero times and nulls for the other fields, and routes
 * the result to UpdateMeetCallback.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;

class QueryMeetCallback implements Interactor.Callback<UserBinder> {
    final MeetStartCallback meetStartCallback;

    QueryMeetCallback(MeetStartCallback meetStartCallback) {
        this.meetStartCallback = meetStartCallback;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        // Skipped once the presenter's cleanup has nulled meetsInteractor.
        if (meetStartCallback.presenter.meetsInteractor != null && !TextUtils.isEmpty(meetStartCallback.topic)) {
            UserMeetsInteractor interactor = meetStartCallback.presenter.meetsInteractor;
            interactor.updateMeet(binder, null, 0L, 0L, null, meetStartCallback.topic, meetStartCallback.recordOn, null, null, null, new UpdateMeetCallback(this));
        }
    }

    /**
     * Query errors are ignored, so the update step is simply not attempted.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {

    }
}
