package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface InvitationsContract$Presenter extends MvpPresenter<InvitationsContract$View, Void> {

    /**
     * The resend result is delivered through callback rather than the view.
     */
    void resendInvitation(UserRelation userRelation, Interactor.Callback<String> callback);
}
