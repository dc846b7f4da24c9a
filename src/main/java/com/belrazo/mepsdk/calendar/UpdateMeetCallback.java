/*
 * Final step of the meeting-update chain: success needs no action and errors are only logged under
 * the presenter's tag; the QueryMeetCallback link is held but not read here.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class UpdateMeetCallback implements Interactor.Callback<UserBinder> {
    final QueryMeetCallback queryMeetCallback;

    UpdateMeetCallback(QueryMeetCallback queryMeetCallback) {
        this.queryMeetCallback = queryMeetCallback;
    }

    @Override
    public void onCompleted(UserBinder binder) {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(CallNowPresenterImpl.TAG, "onError updateMeet: errorCode = {}, message = {}", errorCode, errorMsg);
    }
}
