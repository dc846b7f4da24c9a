package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CreateRoomUserCallback implements Interactor.Callback<Void> {

    final RoomUsersCallback roomUsersCallback;

    CreateRoomUserCallback(RoomUsersCallback callback) {
        roomUsersCallback = callback;
    }

    @Override
    public void onCompleted(Void entity) {
        if (roomUsersCallback.presenter.view != null) {
            roomUsersCallback.presenter.view.enterWaitingRoom(roomUsersCallback.binderObject, roomUsersCallback.meetKey);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetRingPresenterImpl.logTag, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
    }
}
