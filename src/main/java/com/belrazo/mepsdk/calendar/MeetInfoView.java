/*
 * Callbacks through which the meeting details presenter drives its screen: refreshing it for a
 * binder and host flag, showing or appending attendees, reporting progress or failures, closing,
 * and moving to a call or meeting.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetInfoView extends MvpView {
    void updateUI(UserBinder binderObject, boolean isHost);
    void showAttendeeList(List<BinderMember> attendeeList);
    void notifyAttendeeItemsAdded(List<ContactInfo> attendeeList);
    void onClose();
    void showStartMeetProgress();
    void showCallFailedAlert();
    void showAudioCallProgress();
    void navigateToCall(BinderMember binderMember);
    void navigateToMeet(String meetId);
}
