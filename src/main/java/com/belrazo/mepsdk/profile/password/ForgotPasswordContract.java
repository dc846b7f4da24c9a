/*
 * Declares the MVP contract for the forgot-password step. The presenter fetches a verification
 * code, the logged-in user and phone-number settings, and the view learns whether sending
 * succeeded, with the channel used, or failed with a code.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface ForgotPasswordContract {
    interface View extends MvpView {
        void onSendSuccess(String countryCode, boolean smsChannel);

        void showSendError(int error);
    }

    interface Presenter extends MvpPresenter<View, Void> {
        void fetchVerificationCode(String userId, String countryCode);

        Me fetchLoginUserInfo();

        boolean isPhoneNumberEnabled();

        boolean isPhoneNumberPrimary();
    }
}
