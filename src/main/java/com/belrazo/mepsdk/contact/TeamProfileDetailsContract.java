/*
 * Defines the view and presenter for the team profile screen. The view receives the team, a page
 * of members with a more flag and a total count, presence refreshes and shared binders.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TeamProfileDetailsContract {

    interface View extends MvpView {

        void updateTeamProfile(UserTeam team);

        void updateTeamMembers(List<BizGroupMember> data, boolean isMore, int totalCount);

        void updatePresenceStatus(List<BizGroupMember> data);

        void showSharedBinders(List<UserBinder> binders);
    }

    /**
     * The presenter is typed by this View and by UserTeam.
     */
    interface Presenter extends MvpPresenter<View, UserTeam> {
    }
}
