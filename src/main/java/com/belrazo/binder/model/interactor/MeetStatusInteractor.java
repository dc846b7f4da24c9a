/*
 * Declares how a caller follows one meeting's status: init sets the meet key and the callback,
 * subscribe starts updates, unsubscribe or cleanup stops them, and the callback receives each
 * change.
 */
package com.belrazo.binder.model.interactor;

public interface MeetStatusInteractor extends Interactor {

    void cleanup();

    void init(String meetKey, OnMeetStatusCallback callback);

    void subscribe();

    void unsubscribe();

    interface OnMeetStatusCallback {
        void onUserNotJoin(int rsvpStatus, long updatedTime);

        void onMeetEnded();

        @Deprecated
        void onUserDeclined();

        void onUserJoined();

        void onRSVPStatusChanged(int rsvpStatus);

        void onSubscribeMeetFailed(int errorCode, String errorDescription);
    }
}
