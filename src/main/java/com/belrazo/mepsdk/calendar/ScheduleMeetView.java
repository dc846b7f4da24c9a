/*
 * Callbacks the schedule-meeting presenter drives: initial meeting defaults with the user's name,
 * presence refreshes, attendees added by event, and scheduling success, failure and close.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface ScheduleMeetView extends MvpView {
    void updateUI(MeetInfo info, String currentUserName);

    void updatePresenceStatus(List<ContactInfo> contacts);

    void notifyAttendeeItemsAdded(List<ContactInfo> inviteItems);

    void onClose();

    void onScheduleSuccess();

    void onScheduleFailed(int errorCode, String errorMessage);
}
