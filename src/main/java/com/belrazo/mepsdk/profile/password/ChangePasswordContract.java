/*
 * Declares the MVP contract between ChangePasswordActivity and its presenter. The presenter runs
 * asynchronous verify, change and rules requests, and reports outcomes through View2.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.isdk.protocol.JsonResponseData;

public class ChangePasswordContract {
    interface View2 extends MvpView {
        /**
         * Receives the entered password back so that, on success, the activity can pass it on as
         * the current password.
         */
        void verifyPasswordResult(boolean rightPwd, String lastEnterPwd) ;
        void onSuccess();
        void showAlert(int errorCode, String errorMessage);
        void showVerifyVerificationCodeFragment(String userId, boolean smsChannel, boolean autoSend);
    }

    /**
     * The presenter is parameterized with Void, so initialize takes no data.
     */
    interface Presenter extends MvpPresenter<View2, Void> {
        void changePassword(String originalPassword, String newPassword);
        void getPasswordRule(Interactor.Callback<JsonResponseData> callback);
        void verifyPassword(String password);
    }
}
