/*
 * Declares what a meeting participant screen's presenter must offer to its ParticipantView:
 * actions on the local user's audio and call, actions aimed at one SessionRoster entry, and
 * queries on lock state and teams.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.meetsdk.Participant;

import java.util.List;

public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {

    void leaveVoip();

    void unmuteMyself();

    void muteMyself();

    void muteAll();

    void subscribeRoomUsers();

    void setHostTo(SessionRoster roster);

    void setPresenterTo(SessionRoster roster);

    void mute(SessionRoster roster);

    void unmute(SessionRoster roster);

    void onApproved(SessionRoster roster);

    void onDenied(SessionRoster roster);

    void onRemoveApproveRoster(SessionRoster roster);

    void onRemoveParticipant(SessionRoster roster);

    void reInvite(SessionRoster roster);

    void reclaimHost();

    /**
     * One overload takes a roster entry and the other takes none.
     */
    void sameUserWithHost(SessionRoster roster);

    void sameUserWithHost();

    boolean isMeetLocked();

    List<BinderMember> getTeams();

    /**
     * Returns nothing; the participant list comes back through the callback.
     */
    void retrieveMembersRSVPStatus(final List<Participant> participants, final Interactor.Callback<List<Participant>> callback);
}
