/*
 * Runs the verification requests for the screen and reports each result back to the view.
 * initialize creates a relation interactor on the binder SDK and gets the relation manager from
 * the core manager. Both send methods first show progress, then call an interactor. On completion
 * they call the view's success or error method, then hide progress. mView comes from the base
 * class and is checked for null before every view call.
 */
package com.belrazo.mepsdk.verified;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.util.Log;

public class EmailVerifiedPresenter extends MvpPresenterBase<EmailVerifiedContract.View, Void> implements EmailVerifiedContract.Presenter {

    private UserRelationInteractor relationInteractor;
    /**
     * Both fields stay null until initialize; before then findUserRelation returns null.
     */
    private RelationManager relationManager;

    @Override
    public UserRelation findUserRelation(String userId) {
        if (relationManager != null) {
            return relationManager.findRelation(userId);
        }
        return null;
    }

    @Override
    public void sendVerificationEmail(String userId) {
        Log.d("EmailVerifiedPresenter", "sendVerificationEmail(), userId={}", userId);

        // Progress is shown before the request, and the callbacks below always hide it again.
        if (mView != null) {
            mView.showProgressbar();
        }

        relationInteractor.requestEmailVerification(userId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d("EmailVerifiedPresenter", "sendVerificationEmail, onCompleted");
                if (mView != null) {
                    // onSentSuccess disables the button before hideProgressbar shows it again, so
                    // it comes back disabled.
                    mView.onSentSuccess();
                    mView.hideProgressbar();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("EmailVerifiedPresenter", "sendVerificationEmail, errorCode={}, message={}", errorCode, errorMsg);
                if (mView != null) {
                    // On error the button comes back still enabled, so the user can try again
                    // after closing the dialog.
                    mView.showErrorDialog();
                    mView.hideProgressbar();
                }
            }
        });
    }

    @Override
    public void sendVerificationEmailForSelf() {
        Log.d("EmailVerifiedPresenter", "sendVerificationEmailForSelf()");

        if (mView != null) {
            mView.showProgressbar();
        }

        // Takes no user id and goes through the profile interactor singleton, not the relation
        // interactor used for other users.
        MyProfileInteractorImpl.getInstance().requestEmailVerification(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d("EmailVerifiedPresenter", "sendVerificationEmailForSelf, onCompleted");
                if (mView != null) {
                    mView.onSentSuccess();
                    mView.hideProgressbar();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("EmailVerifiedPresenter", "sendVerificationEmailForSelf, errorCode={}, message={}", errorCode, errorMsg);
                if (mView != null) {
                    mView.showErrorDialog();
                    mView.hideProgressbar();
                }
            }
        });
    }

    @Override
    public void initialize(Void initData) {
        // A new interactor is created each time initialize runs, and the fragment runs it on every
        // onViewCreated.
        relationInteractor = new UserRelationInteractorImpl();
        relationInteractor.init(SdkFactory.getBinderSdk(), null);

        relationManager = MEPCoreManager.getInstance().getRelationManager();
    }

    @Override
    public void onViewCreate(EmailVerifiedContract.View view) {
        super.onViewCreate(view);
    }

}
