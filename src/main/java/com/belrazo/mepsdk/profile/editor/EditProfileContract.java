/*
 * Contract between the profile editor view and its presenter: the presenter supplies the current
 * Me and saves six text fields, and the view shows the user info, a save success or an error code.
 */
package com.belrazo.mepsdk.profile.editor;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface EditProfileContract {

    interface View extends MvpView {

        void showUserInfo(Me userBinder);

        void onSaveSuccess();

        void showErrorDialog(int errorCode);
    }

    interface Presenter extends MvpPresenter<View, Void> {

        Me getMe();

        void save(String firstName, String lastName, String title, String company, String location, String bio);
    }


}
