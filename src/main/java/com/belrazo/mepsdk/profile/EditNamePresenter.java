/*
 * Holds the user being edited and a group interactor, both created in initialize, which must run
 * before updateGroupMember. The name update runs through the interactor, and its outcome is
 * reported to the attached view as a boolean. cleanup detaches the view and releases the
 * interactor.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

public class EditNamePresenter implements EditNameContract.Presenter {
    private EditNameContract.View view;
    private UserObject user;
    private BizGroupInteractorImpl interactor;


    @Override
    public void cleanup() {
        view = null;

        if (interactor != null) {
            interactor.cleanup();
        }
    }

    /**
     * Intentionally keeps the view reference; it is released only in cleanup.
     */
    @Override
    public void onViewDestroy() {

    }

    @Override
    public void updateGroupMember(String newFirstName, String newLastName) {
        interactor.updateGroupMember(user.getUserId(), newFirstName, newLastName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.updateSuccess(true);
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (view != null) {
                    view.updateSuccess(false);
                }
            }
        });
    }

    @Override
    public void initialize(UserObject user) {
        this.user = user;
        // A new interactor is created on each call to initialize.
        interactor = new BizGroupInteractorImpl();
    }

    @Override
    public void onViewCreate(EditNameContract.View view) {
        this.view = view;
    }
}
