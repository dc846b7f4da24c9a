package com.belrazo.mepsdk.contact;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface InviteContactsContract$Presenter extends MvpPresenter<InviteContactsContract$View, Void> {

    /**
     * Success is reported through the view's inviteSuccess.
     */
    void invite(String email);
}
