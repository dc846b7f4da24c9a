/*
 * Presenter contract for the invitation message screen; its one added action saves the message
 * text.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.ui.base.MvpPresenter;

interface InvitationMessagePresenter extends MvpPresenter<InvitationMessageView,Void> {

    void saveInvitationMessage(String message);
}
