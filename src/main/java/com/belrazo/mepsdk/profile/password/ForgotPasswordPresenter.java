/*
 * Backs the forgot-password screen: it supplies the current user, reads the group's phone sign-up
 * settings and requests a verification code by email or SMS. Both interactors are set only in
 * onViewCreate, so fetchLoginUserInfo and fetchVerificationCode depend on the view having been
 * attached first. Each request shows progress. When the interactor calls back, the presenter hides
 * progress and reports either success with the account used or the raw error code. It skips the
 * view if the view has been detached in the meantime.
 */
package com.belrazo.mepsdk.profile.password;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ForgotPasswordPresenter extends MvpPresenterBase<ForgotPasswordContract.View, Void>
        implements ForgotPasswordContract.Presenter {
    private MyProfileInteractor myProfileInteractor;
    private LoginInteractor loginInteractor;

    @Override
    public void initialize(Void arg) {

    }

    @Override
    public Me fetchLoginUserInfo() {
        // The interactor field is null until onViewCreate has run.
        return myProfileInteractor.getCurrentUser();
    }

    @Override
    public void fetchVerificationCode(String email, String phoneNum) {
        Log.d("FPPresenter", "fetchVerificationCode() email={}, phoneNum={}", email, phoneNum);
        if (mView != null) {
            mView.showProgress();
        }
        // SMS is used only when email is empty and a phone number is given. Every other case goes
        // to the email call, including both present and both empty. Example: (null, a number)
        // sends SMS, and (an address, a number) sends email.
        boolean usePhone = TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNum);
        if (!usePhone)
            loginInteractor.sendLocalEmailCode(null, null, email, null, 2, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d("FPPresenter", "fetchVerificationCode() onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        // usePhone is fixed for each branch, so here it is always false and the
                        // email is reported. In the SMS branch it is always true and the number is
                        // reported.
                        mView.onSendSuccess(usePhone ? phoneNum : email, usePhone);
                    }
                }

                @Override
                public void onError(int i, String errMsg) {
                    Log.e("FPPresenter", "fetchVerificationCode() onError, errorCode={}, message={}", i, errMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        // The code is passed on unchanged; the fragment picks the dialog text from
                        // it.
                        mView.showSendError(i);
                    }
                }
            });
        else
            loginInteractor.sendLocalSmsCode(null, null, phoneNum, null, 2, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d("FPPresenter", "fetchVerificationCode() onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onSendSuccess(usePhone ? phoneNum : email, usePhone);
                    }
                }

                @Override
                public void onError(int i, String errMsg) {
                    Log.e("FPPresenter", "fetchVerificationCode() onError, errorCode={}, message={}", i, errMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSendError(i);
                    }
                }
            });
    }

    @Override
    public boolean isPhoneNumberEnabled() {
        // Read from the group object on every call, not cached.
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public boolean isPhoneNumberPrimary() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPhoneNumberSignUpPrimary();
    }

    @Override
    protected void showProgress() {
        super.showProgress();
    }

    @Override
    public void onViewCreate(ForgotPasswordContract.View view) {
        super.onViewCreate(view);
        // The interactors are obtained here, so they are fetched again each time a view attaches.
        myProfileInteractor = MyProfileInteractorImpl.getInstance();
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
    }

}
