/*
 * Presenter that only tracks its view: onViewCreate stores it and onViewDestroy sets it back to
 * null, while initialize and cleanup do nothing.
 */
package com.belrazo.mepsdk.invitation;

/**
 * The implement of {@link InvitationPresenter}
 */
public class InvitationPresenterImpl implements InvitationPresenter {
    private InvitationView view;

    @Override
    public void initialize(Void aVoid) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(InvitationView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}
