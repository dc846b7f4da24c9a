package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.List;

class RoomUsersCallback implements Interactor.Callback<List<SessionRoster>> {

    final MeetRingPresenterImpl presenter;
    final BinderObject binderObject;
    final String meetKey;

    RoomUsersCallback(MeetRingPresenterImpl impl, BinderObject object, String key) {
        this.presenter = impl;
        this.binderObject = object;
        this.meetKey = key;
    }

    @Override
    public void onCompleted(List<SessionRoster> sessionRosters) {
        if (sessionRosters != null && sessionRosters.size() > 0) {
            presenter.joinMeet();
        } else {
            presenter.binderInteractor.createRoomUser(null, new CreateRoomUserCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetRingPresenterImpl.logTag, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
    }
}
