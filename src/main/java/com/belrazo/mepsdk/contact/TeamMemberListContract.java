/*
 * MVP contract for a team member screen. The presenter is set up with a UserTeam and asked to look
 * up presence for a list of users, and the view receives presence statuses and the team's member
 * list.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TeamMemberListContract {

    interface Presenter extends MvpPresenter<View, UserTeam> {
        <T extends UserObject> void queryPresence(List<T> userObjects);
    }

    interface View extends MvpView {
        void updatePresenceStatus(List<? extends UserObject> users);
        void updateTeamMembers(List<BizGroupMember> teamMembers);
    }
}
