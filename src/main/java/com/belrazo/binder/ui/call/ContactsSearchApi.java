/*
 * Singleton that answers caller lookups by phone number or user id from one shared contacts
 * interactor, and searches the org directory online. The interactor exists only between initialize
 * and cleanup, and lookups return null outside that window. The field is guarded by the instance
 * lock; addContactWithUserId reads it under the lock but does its work outside it, building a
 * one-off interactor when none is subscribed.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

/**
 * Finds the contact behind a caller's number or user id for the call screens. initialize
 * subscribes to my contacts so the lookups answer from that list; searchOnline asks the org's
 * member directory.
 */
public class ContactsSearchApi {
    private static final String TAG = "ContactsSearchApi";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ContactsSearchApi instance = new ContactsSearchApi();

    /**
     * Non-null only between initialize and cleanup; read and written under the lock on this.
     */
    private UserContactsInteractor contactsInteractor;

    private ContactsSearchApi() {
    }

    public static ContactsSearchApi getInstance() {
        return instance;
    }

    /**
     * Subscribes to my contacts; a second call while subscribed does nothing.
     */
    public synchronized void initialize() {
        if (contactsInteractor != null) {
            return;
        }
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                // The collection may arrive null, which is logged as 0 contacts.
                Log.i(TAG, "initialize: {} contacts", contacts == null ? 0 : contacts.size());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "initialize: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public synchronized void cleanup() {
        // Does nothing when not initialized, so repeated calls are harmless; afterwards initialize
        // can subscribe again.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
    }

    /**
     * Null before initialize or when no contact (nor I) has the number.
     */
    public synchronized UserObject getContactByPhoneNum(String phoneNum) {
        return contactsInteractor == null ? null : contactsInteractor.getContactByPhoneNum(phoneNum);
    }

    public synchronized UserObject getContactByUserId(String userId) {
        return contactsInteractor == null ? null : contactsInteractor.getContactByUserId(userId);
    }

    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        UserContactsInteractor interactor;
        synchronized (this) {
            // Copied under the lock so the add runs outside it: lookups are not held up, and a
            // concurrent cleanup cannot null the local copy mid-call.
            interactor = contactsInteractor;
        }
        if (interactor == null) {
            // Without a subscription a fresh interactor is built just for this add; it is neither
            // kept nor cleaned up here.
            interactor = new UserContactsInteractorImpl();
            interactor.init(SdkFactory.getBinderSdk(), null);
        }
        interactor.addContactWithUserId(userId, callback);
    }

    /**
     * Searches the org's internal members by the keyword (a number or a name).
     */
    public void searchOnline(String keyword, Interactor.Callback<List<BizGroupMember>> callback) {
        // A new interactor per search, sharing nothing with the contacts subscription, so this
        // works before initialize.
        BizGroupInteractor interactor = new BizGroupInteractorImpl();
        interactor.fetchInternalGroupMembers(keyword, callback);
    }
}
