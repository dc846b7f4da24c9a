package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CallNowView extends MvpView {

    /**
     * before start meeting, show progress dialog
     */
    void showStartMeetProgress();

    /**
     * before start audio call, show progress dialog
     */
    void showAudioCallProgress();

    void showAlert();

    /**
     * Shown by the presenter when starting a call or meeting fails with error code 413.
     */
    void showSomethingWentWrong();

    /**
     * navigate to meeting page after starting meeting was success
     */
    void navigateToMeet();

    /**
     * navigate to call page after starting call was success
     */
    void navigateToCall(UserObject userObject);

    void onClose();

    void setAttendeeItems(List<ContactInfo> attendees);

    /**
     * contacts is null after a presence push, or the queried contacts after each completed query
     * page.
     */
    void updatePresenceStatus(List<ContactInfo> contacts);
}
