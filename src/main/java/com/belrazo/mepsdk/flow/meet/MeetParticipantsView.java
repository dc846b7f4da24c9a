/*
 * Callbacks the participants presenter uses to show attendees, close the screen and refresh
 * presence.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MeetParticipantsView extends MvpView {
    void showAttendeeList(List<MeetParticipantData> participants);
    void onClose();

    void updatePresenceStatus(List<MeetParticipantData> members);
}
