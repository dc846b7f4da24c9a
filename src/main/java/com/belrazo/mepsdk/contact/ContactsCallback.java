/*
 * Last step of the online-only external list: takes the users left after pending filtering, sorts
 * them by display name and hands them, with PresenceQueryCallback's bot setting, to the presenter
 * to show; errors are ignored.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class ContactsCallback implements Interactor.Callback<List<UserObject>> {

    final PresenceQueryCallback queryCallback;

    ContactsCallback(PresenceQueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public void onCompleted(List<UserObject> userObjects) {
        List<UserObject> userList = ContactListPresenterImpl.sortByName(userObjects);
        queryCallback.presenter.setListItemsWithBots(userList, queryCallback.withBots);
    }

    @Override
    public void onError(int i, String s) {

    }
}
