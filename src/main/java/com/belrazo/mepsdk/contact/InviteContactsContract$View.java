package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpView;

public interface InviteContactsContract$View extends MvpView {

    /**
     * Called with the added contact once the invite flow succeeds.
     */
    void inviteSuccess(UserContact userContact);
}
