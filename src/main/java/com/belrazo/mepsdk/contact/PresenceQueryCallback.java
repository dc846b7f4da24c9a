/*
 * Handles the online-contacts presence query from fetchRelationContacts. Each online user id is
 * resolved first as a relation, then as a collaborator; unknown ids are skipped, and every user
 * found gets the reported status. The current user is appended when requested and external, then
 * the list goes through removePendingMembers to ContactsCallback, which sorts and shows it.
 * Presence errors show nothing.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;

import java.util.ArrayList;
import java.util.List;

class PresenceQueryCallback implements Interactor.Callback<List<PresenceInteractor.PresenceData>> {
    final ContactListPresenterImpl presenter;
    /**
     * Holds the includePendingMembers argument; when true, removePendingMembers drops pending
     * users.
     */
    final boolean removePending;
    final boolean withBots;

    PresenceQueryCallback(ContactListPresenterImpl presenter, boolean includePendingMembers,
                          boolean includeBots) {
        this.presenter = presenter;
        this.removePending = includePendingMembers;
        this.withBots = includeBots;
    }

    @Override
    public void onCompleted(List<PresenceInteractor.PresenceData> presenceDataList) {
        // Results are dropped if a later fetch or search changed the presenter's type.
        if (presenter.contactType == IContactListController.ContactType.EXTERNAL) {
            List<UserObject> userList = new ArrayList<>();
            for (PresenceInteractor.PresenceData data : presenceDataList) {
                UserObject user = presenter.contactManager.findRelation(data.userId);
                if (user == null) {
                    user = presenter.contactManager.findCollaborator(data.userId);
                }
                if (user == null) continue;
                user.setPresenceStatus(data.status);
                userList.add(user);
            }
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            if (presenter.containsMySelf && me.isExternalUser()) {
                userList.add(me);
            }
            presenter.removePendingMembers(userList, removePending, new ContactsCallback(this));
        }
    }

    @Override
    public void onError(int i, String s) {

    }
}
