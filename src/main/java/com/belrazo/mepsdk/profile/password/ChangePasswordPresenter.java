/*
 * Connects the change-password view to the profile and login interactors. Verify and change
 * requests go to the MyProfileInteractorImpl singleton, and rules come from a LoginInteractor
 * created on first use. Results are reported to the view stored by onViewCreate, which must run
 * before changePassword, because that method uses the view without a null check. initialize,
 * cleanup and onViewDestroy do nothing.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ChangePasswordPresenter implements ChangePasswordContract.Presenter {
    private static final String LOG_TAG = "ChangePasswordPresenter";
    private ChangePasswordContract.View2 view;
    private LoginInteractor loginInteractor;

    public ChangePasswordPresenter() {
    }

    @Override
    public void initialize(Void param) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(ChangePasswordContract.View2 view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void changePassword(String originalPassword, String newPassword) {
        // Progress is shown before the request, and both callbacks hide it before reporting the
        // outcome.
        view.showProgress();
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        // When getInstance returns null, no request is sent.
        if (myProfileInteractor != null) {
            myProfileInteractor.changePassword(originalPassword, newPassword, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    view.hideProgress();
                    view.onSuccess();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "changePassword: errorCode={}, message={}", errorCode, errorMessage);
                    view.hideProgress();
                    view.showAlert(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void getPasswordRule(Interactor.Callback<JsonResponseData> callback) {
        // The interactor is created once and reused for later rule requests.
        if(loginInteractor == null){
            loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        }
        loginInteractor.getPasswordRule(null, callback);
    }

    @Override
    public void verifyPassword(String password) {
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        if (myProfileInteractor != null) {
            myProfileInteractor.verifyPassword(password, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    if(view != null) {
                        // The password is returned so the activity can store it for the change
                        // step.
                        view.verifyPasswordResult(true, password);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "verify password: errorCode={}, message={}", errorCode, errorMessage);
                    if(view != null) {
                        // Every error, whether a wrong password or any other failure, reaches the
                        // view as rightPwd false.
                        view.verifyPasswordResult(false, password);
                    }
                }
            });
        }
    }
}
