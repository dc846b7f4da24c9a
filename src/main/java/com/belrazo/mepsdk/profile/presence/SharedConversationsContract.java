/*
 * Declares the two sides of the shared-conversations screen. The presenter is given the user or
 * team and delivers that subject's conversations to the view through showSharedBinders.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * MVP contract of the list of conversations shared with one user or one team.
 */
interface SharedConversationsContract {
    interface View extends MvpView {
        /**
         * A null list means the fetch failed.
         */
        void showSharedBinders(List<UserBinder> binders);
    }

    /**
     * With Void as the initialize argument type, the fragment calls initialize(null).
     */
    interface Presenter extends MvpPresenter<View, Void> {
        /**
         * The fragment calls this from onCreate, before onViewCreate. data is a user relation, a
         * user object or a team, and it is null when the fragment got no usable argument.
         */
        void setData(EntityBase data);
    }
}
