/*
 * MVP contract for the full team list. The presenter pushes the sorted rows through
 * setRelationData, and presence results through updateRelationData. The view reports the rows on
 * screen through queryPresence and call taps through startAudioCall. The presenter then drives the
 * call UI with progress, navigation or a failure alert.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Contract between the full "your team" list and its presenter.
 */
public interface YourTeamContract {

    interface View extends MvpView {
        /**
         * The whole list, sorted.
         */
        void setRelationData(List<YourTeamData> list);

        /**
         * Presence or the rows' content changed; the shown list is refreshed as it is.
         */
        void updateRelationData();

        void navigateToAudioCall(BinderMember peer);

        void showAudioCallProgress();

        void showCallFailedAlert();
    }

    /**
     * The second type argument is Void; YourTeamFragment passes null to initialize.
     */
    interface Presenter extends MvpPresenter<View, Void> {
        /**
         * Asks for the presence of the users of the rows now on screen.
         */
        void queryPresence(List<YourTeamData> data);

        /**
         * Either argument may come from a row, and a row may lack its chat or its relation.
         */
        void startAudioCall(UserBinder binder, UserRelation relation);
    }
}
