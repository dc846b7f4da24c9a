/*
 * Declares the resend-invitation exchange. The presenter loads the chat and fills the view through
 * updateViews, then takes the corrected contact from resendInvitation and answers with one of the
 * exists errors, a plain error code or updateResendResult.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

/**
 * Contract between the resend-invitation screen and its presenter, which is initialized with the
 * relation chat's UserBinder.
 */
public interface ResendInviteContract {

    interface View extends MvpView {
        /**
         * The chat has loaded; relation is the invited client, null when the chat is no relation
         * chat.
         */
        void updateViews(BinderObject binderObject, UserRelation relation);

        /**
         * The email belongs to another member of the org.
         */
        void showEmailExistError(BizGroupMember member);

        /**
         * The phone number belongs to another member of the org.
         */
        void showPhoneExistError(BizGroupMember member);

        void showError(int errorCode);

        /**
         * success tells whether the invitation went out.
         */
        void updateResendResult(boolean success);
    }

    interface Presenter extends MvpPresenter<View, UserBinder> {
        /**
         * The fragment shows its phone field only when this is true.
         */
        boolean isPhoneNumberSignUpEnabled();

        boolean isPrimaryPhoneNumberSignUp();

        /**
         * Saves the email or phone on the relation, then sends the invitation again.
         */
        void resendInvitation(boolean isEmail, String email, String phone);
    }
}
