/*
 * Declares an invite by email whose added contact comes back to the view through inviteSuccess.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface InviteContactsContract {
    interface View extends MvpView {

        /**
         * Called with the added contact once the invite flow succeeds.
         */
        void inviteSuccess(UserContact userContact);
    }

    /**
     * Void means initialize carries no data for this presenter.
     */
    interface Presenter extends MvpPresenter<View, Void> {

        /**
         * Success is reported through the view's inviteSuccess.
         */
        void invite(String email);
    }
}
