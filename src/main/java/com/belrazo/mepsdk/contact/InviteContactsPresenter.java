/*
 * Adds a contact by email, and falls back to inviting the address as an external user when it is
 * not found. invite shows progress and calls addContact. A 404 error calls inviteExternalUser with
 * the email as both arguments, and its success calls invite again so the contact can be added.
 * Progress is hidden on a successful add, on any other add error (with its message shown), or on
 * an external-invite error (with no message). initialize must run first, since both entry points
 * throw IllegalStateException on a null interactor; cleanup releases the interactor.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;

public class InviteContactsPresenter implements InviteContactsContract.Presenter {

    private UserContactsInteractor interactor;
    /**
     * May be null; every path checks it before touching the view.
     */
    private InviteContactsContract.View view;

    @Override
    public void initialize(Void data) {
        interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(InviteContactsContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void invite(final String email) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view != null) {
            view.showProgress();
        }

        UserContactVO vo = new UserContactVO();
        vo.setEmail(email);
        interactor.addContact(vo, new Interactor.Callback<UserContact>() {
            @Override
            public void onCompleted(UserContact userContact) {
                if (view != null) {
                    view.inviteSuccess(userContact);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The 404 fallback runs even with no view attached, and progress stays shown
                // because a retry follows.
                if (errorCode == 404) {
                    //not found in our system, try invite it
                    inviteToExternal(email);
                } else if (view != null) {
                    view.hideProgress();
                    view.showError(errorMessage);
                }
            }
        });
    }

    public void inviteToExternal(final String email) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.inviteExternalUser(email, email, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                // Retries the add, which shows progress again.
                invite(email);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }
}
