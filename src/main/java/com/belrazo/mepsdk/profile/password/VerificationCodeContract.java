/*
 * Declares the view callbacks and presenter calls for a verification-code step. The view side
 * reports verify success with a token and group member, several distinct error kinds,
 * resend-control state and a list of organization domain names. The presenter side requests and
 * verifies codes, answers isViaSms, and looks up organizations or a global code. The Void type
 * argument matches MvpPresenterBase's initialize parameter, as in SetNewPasswordPresenter.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface VerificationCodeContract {

    public interface View extends MvpView {
        void showVerifySuccess(String token, BizGroupMember bizGroupMember);

        void showVerifyFailed();

        void showNetworkError();

        void showCodeError();

        void showWrongCodeError();

        void showExpiredCodeError();

        void refreshVerifyCodeView();

        void enableResendCodeView();

        void disableResendCodeView();

        void showGenericError(int errorCode);

        void onGetOrgList(List<String> orgDomainNameList);
    }

    public interface Presenter extends MvpPresenter<View, Void> {

        void requestCode(int codeType);

        void verifyCode(String verificationCode);

        boolean isViaSms();

        void lookUpOrgsByEmailOrPhoneNumber(String email, String phoneNumber, String countryCode, String firstPassword, String domain);

        void fetchGlobalVerificationCode(String accountName, String password, String domain);
    }
}
