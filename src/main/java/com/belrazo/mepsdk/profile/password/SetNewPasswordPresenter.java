/*
 * Runs the server calls for the new-password screen and forwards the results to the attached view.
 * onViewCreate obtains a login interactor from the factory, and fetchPasswordRules and both
 * resetPassword overloads use it, so these calls need onViewCreate to run first. Each callback
 * checks mView for null before calling back, so a result that arrives with no view attached is
 * dropped. fetchGroupObject does not use the interactor; it goes through the core manager's group
 * manager.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class SetNewPasswordPresenter extends MvpPresenterBase<SetNewPasswordContract.View, Void> implements SetNewPasswordContract.Presenter {

    private static final String TAG = "SetNPPresenter";

    /**
     * Null until onViewCreate, and replaced with a fresh instance on each onViewCreate.
     */
    private LoginInteractor loginInteractor;


    @Override
    public void initialize(Void args) {

    }

    @Override
    public void fetchGroupObject(String domain) {
        // A blank domain, such as null or only spaces, returns the group object the group manager
        // already holds, synchronously and without a request.
        if (domain == null || domain.trim().length() == 0) {
            if (mView != null) {
                mView.onGetGroupObject(MEPCoreManager.getInstance().getGroupManager().getGroupObject());
            }
            return;
        }

        if (!domain.startsWith("http")) {
            domain = "https://" + domain;
        }

        MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(domain, new Interactor.Callback<GroupObject>() {
            @Override
            public void onCompleted(GroupObject groupObject) {
                if (mView != null) {
                    mView.onGetGroupObject(groupObject);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Failure is reported as a null group rather than as an error, so the view falls
                // back to its default toggle state.
                if (mView != null) {
                    mView.onGetGroupObject(null);
                }
            }
        });
    }

    @Override
    public void fetchPasswordRules(String domain) {
        loginInteractor.getPasswordRule(domain, new Interactor.Callback<JsonResponseData>() {
            @Override
            public void onCompleted(JsonResponseData responseData) {
                // Both a null response and any error are dropped, so the password view keeps
                // whatever rules it already had.
                if (responseData != null && mView != null) {
                    mView.showPasswordRules(responseData);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void resetPassword(String domain, String account, boolean isPhoneNumber, String verificationCode, String newPassword) {
        Log.d(TAG, "resetP(), account={}, isPhoneNum={}", account, isPhoneNumber);
        if (mView != null) {
            mView.showProgress();
        }
        loginInteractor.resetPassword(domain, account, isPhoneNumber, verificationCode, newPassword, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "resetP onCompleted");
                if (mView != null) {
                    // Progress is hidden before the success call, because the view may finish its
                    // activity on success.
                    mView.hideProgress();
                    mView.onResetPasswordSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "resetP onError, errorCode={}, message={}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                    // Failures of the code-based reset go to showVerificationCodeError, where
                    // session expiry is handled. The token overload sends its failures to
                    // showDeepLinkError instead.
                    mView.showVerificationCodeError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void onViewCreate(SetNewPasswordContract.View view) {
        super.onViewCreate(view);
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
    }

    @Override
    public void resetPassword(String domain, String token, String newPassword) {
        Log.d(TAG, "resetP()");
        if (mView != null) {
            mView.showProgress();
        }
        loginInteractor.resetPassword(domain, token, newPassword, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "resetP onCompleted");
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResetPasswordSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "resetP onError, errorCode={}, message={}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                    mView.showDeepLinkError(errorCode, errorMessage);
                }
            }
        });
    }
}
