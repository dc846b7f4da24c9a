/*
 * Presenter for the email/phone editor: it sends verification codes through the login interactor
 * and saves a new email or phone through the profile interactor. Each request shows progress on
 * the attached view, and each callback hides it and reports either success or the error code. The
 * view reference is set in onViewCreate and cleared in onViewDestroy or cleanup, and callbacks
 * that arrive after that are ignored.
 */
package com.belrazo.mepsdk.profile.editor;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public final class EditEmailPhonePresenter implements EditEmailPhoneContract.Presenter {
    private static final String TAG = "EditEmailPhonePresenter";

    /**
     * Null until onViewCreate and after onViewDestroy or cleanup; every use checks it first.
     */
    private EditEmailPhoneContract.View view;

    private final LoginInteractor loginInteractor;
    private final MyProfileInteractor profileInteractor;

    public EditEmailPhonePresenter() {
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        profileInteractor =  MyProfileInteractorImpl.getInstance();
    }


    @Override
    public void initialize(Void arg) {
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void fetchVerificationCode(final String email, final String phoneNum) {
        Log.d(TAG, "fetchVerificationCode() email={}, phoneNum={}", email, phoneNum);

        if (view != null) {
            view.showProgress();
        }

        // Email is the default route; both empty or both given also go to email. For example,
        // (null, phone) picks SMS, while (email, phone) picks email.
        boolean vis = false;
        // User only provides phone number without email address.
        if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNum)) {
            vis = true;
        }

        // A final copy so the anonymous callback can capture it.
        final boolean smsFlag = vis;

        Interactor.Callback fnp = new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void arg) {
                Log.d(TAG, "fetchVerificationCode() onCompleted");
                if (view != null) {
                    view.hideProgress();
                    // The target echoes whichever value the code was sent to, so the view opens
                    // the matching SMS or email verification screen.
                    view.onSendSuccess(smsFlag ? phoneNum : email, smsFlag);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "fetchVerificationCode() onError, errorCode={}, message={}", code, msg);
                if (view != null) {
                    view.hideProgress();
                    view.showSendError(code);
                }
            }
        };

        // The channel follows smsFlag; the remaining arguments are passed exactly as shown.
        if (!smsFlag) {
            loginInteractor.sendLocalEmailCode(null, null, email, null, 2, fnp);
        } else {
            loginInteractor.sendLocalSmsCode(null, null, phoneNum, null, 2, fnp);
        }
    }

    @Override
    public void onViewCreate(EditEmailPhoneContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * verificationCode is null when the fragment saves an email without verification.
     */
    @Override
    public void updateEmail(String userEmail, String verificationCode) {
        if (view != null)
            view.showProgress();
        if (profileInteractor != null)
            profileInteractor.updateUserEmail(userEmail, verificationCode, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void arg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSaveSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        // Errors go to showErrorDialog, where the fragment turns one code into an
                        // inline already-in-use message.
                        view.showErrorDialog(errorCode);
                    }
                }
            });
    }

    @Override
    public void updatePhone(String phoneNum, String verificationCode) {
        if (view != null)
            view.showProgress();
        if (profileInteractor != null)
            profileInteractor.updateUserPhone(phoneNum, verificationCode, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void arg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSaveSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.showErrorDialog(errorCode);
                    }
                }
            });
    }

}
