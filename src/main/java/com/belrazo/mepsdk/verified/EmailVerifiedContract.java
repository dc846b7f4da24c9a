/*
 * Pairs the verification screen's progress, success and error callbacks with the presenter calls
 * that drive them: relation lookup, a request for another user, and a request for the current
 * user.
 */
package com.belrazo.mepsdk.verified;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface EmailVerifiedContract {
    interface View extends MvpView {
        void showProgressbar();

        void hideProgressbar();

        void onSentSuccess();

        void showErrorDialog();
    }

    interface Presenter extends MvpPresenter<View, Void> {
        UserRelation findUserRelation(String userId);

        void sendVerificationEmail(String userId);

        void sendVerificationEmailForSelf();
    }
}
