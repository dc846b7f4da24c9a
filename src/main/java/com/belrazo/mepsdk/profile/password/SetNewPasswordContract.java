/*
 * Defines the view and presenter pair for setting a new password. resetPassword has an
 * account-plus-code form and a link-token form, matching the two modes the activity builds. The
 * view gets separate callbacks for code errors and link errors, plus callbacks for password rules,
 * the group object and success.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.isdk.protocol.JsonResponseData;

public interface SetNewPasswordContract {
    interface View extends MvpView {
        void showVerificationCodeError(int errorCode, String errorMsg);
        void showDeepLinkError(int errorCode, String errorMsg);
        void showPasswordRules(JsonResponseData passwordRules);
        void onGetGroupObject(GroupObject groupObject);
        void onResetPasswordSuccess();
    }

    interface Presenter extends MvpPresenter<View, Void> {
        void resetPassword(String domain, String account, boolean isPhoneNum, String verificationCode, String newPassword);
        void resetPassword(String domain, String token, String newPassword);
        void fetchPasswordRules(String domain);
        void fetchGroupObject(String domain);
    }
}
