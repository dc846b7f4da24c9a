/*
 * Defines the methods between the edit-name screen and the presenter that saves a group member's
 * first and last name.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface EditNameContract {

    interface View extends MvpView {
        void updateSuccess(boolean success);

    }

    interface Presenter extends MvpPresenter<EditNameContract.View, UserObject> {
        void updateGroupMember(String firstName, String lastName);
    }
}
