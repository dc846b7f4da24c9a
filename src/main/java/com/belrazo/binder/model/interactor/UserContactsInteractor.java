/*
 * Contact API: init with an SDK and a change callback, retrieve or subscribe for the full
 * collection, add a contact from a value object or by user id, invite an external user by email
 * and unique id, search, and cleanup. The two lookups return a UserObject directly rather than
 * through a callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * Full contact sets come back as a Collection, while search results and pushed changes come back
 * as Lists.
 */
public interface UserContactsInteractor {
    /**
     * Receives pushed contact changes, given to init.
     */
    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contacts);

        void onContactsDeleted(List<UserContact> contacts);
    }

    void init(MxBinderSdk binderSdk, OnUserContactCallback callback);

    void cleanup();

    void inviteExternalUser(String email, String uniqueId, Interactor.Callback<Void> callback);

    void retrieveContacts(Interactor.Callback<Collection<UserContact>> callback);

    void addContact(UserContactVO contactVO, Interactor.Callback<UserContact> callback);

    void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback);

    void search(String query, Interactor.Callback<List<UserContactSearchItem>> callback);

    void subscribe(Interactor.Callback<Collection<UserContact>> callback);

    UserObject getContactByPhoneNum(String phoneNum);

    UserObject getContactByUserId(String userId);
}
