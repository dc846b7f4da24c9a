/*
 * Receives the participant state the presenter pushes. Full lists replace what is shown, while the
 * per-roster calls and the waiting room created, updated and deleted calls apply changes to it.
 * The remaining calls report invite state and messages.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

/**
 * MVP view of the meet's participants (list and grid), driven by ParticipantPresenter.
 */
public interface ParticipantView extends MvpView {

    void setListItems(List<Participant> participants);

    void setActiveSpeakers(List<Participant> activeSpeakers);

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onPresenterChanged();

    void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> qualityData);

    /**
     * Users waiting in the meet's waiting room.
     */
    void setRoomUsers(List<SessionRoster> roomUsers);

    void onRoomUsersCreated(List<SessionRoster> roomUsers);

    void onRoomUsersUpdate(List<SessionRoster> roomUsers);

    void onRoomUsersDeleted(List<SessionRoster> roomUsers);

    /**
     * @param isLocked whether the meet is locked, so that inviting is not possible
     */
    void canInviteMember(boolean isLocked);

    void updateFooterView(boolean willShow);

    void showInviteSuccess();

    /**
     * Both message calls take a string resource id, so the text is resolved on the view side.
     */
    void showAlert(int resId);

    void showToastMessage(int resId);
}
