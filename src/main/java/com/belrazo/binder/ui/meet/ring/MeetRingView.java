package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

public interface MeetRingView extends MvpView {
    void dismiss();

    void enterWaitingRoom(final BinderObject binderObject, final String meetId);

    void navigateToMeet();

    void onMeetEnded();

    void onUserJoined();

    void setBrandName(String name);

    void showNotAvailable(BinderObject room);

    void stopRing();
}
