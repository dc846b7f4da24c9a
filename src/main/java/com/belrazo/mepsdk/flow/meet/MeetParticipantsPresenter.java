/*
 * Presenter contract for the participants screen, initialized with a UserBinder. It takes the
 * restart flag, looks up presence for a slice of participants and removes a member.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface MeetParticipantsPresenter extends MvpPresenter<MeetParticipantsView, UserBinder> {
    void setCanRestart(boolean canRestart);

    void queryPresenceStatus(List<MeetParticipantData> dataList);

    void removeMembers(BinderMember member);
}
