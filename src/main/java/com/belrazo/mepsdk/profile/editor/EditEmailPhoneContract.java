/*
 * Contract between the email/phone editing screen and its presenter: the presenter sends
 * verification codes and saves a new email or phone, and the view receives send or save results or
 * error codes.
 */
package com.belrazo.mepsdk.profile.editor;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface EditEmailPhoneContract {

    interface View extends MvpView {
        void onSaveSuccess();

        void onSendSuccess(String target, boolean isSMS);

        void showErrorDialog(int errorCode);

        void showSendError(int errorCode);
    }

    interface Presenter extends MvpPresenter<View, Void> {
        void fetchVerificationCode(String email, String phoneNum);

        void updateEmail(String email, String verificationCode);

        void updatePhone(String phoneNum, String verificationCode);
    }
}
