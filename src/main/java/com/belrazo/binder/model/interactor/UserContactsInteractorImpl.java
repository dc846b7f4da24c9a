/*
 * Keeps an in-memory map of the signed-in user's contacts, keyed by contact id, and fills and
 * reads it through JSON requests sent with the SDK. init must run first because it supplies the
 * SDK object and the listener for pushed changes. retrieveContacts and the initial reply of
 * subscribe both merge the server list into the map through handleRetrieveContactsResponse. Later
 * subscription pushes go through handleContactsUpdated, which adds or removes map entries and
 * reports each batch to the listener. addContact also inserts its result into the map, while
 * search, getContactByPhoneNum and getContactByUserId only read it, and cleanup drops the
 * subscription.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserContactsInteractorImpl implements UserContactsInteractor {

    private static final String logTag = UserContactsInteractorImpl.class.getSimpleName();

    /**
     * Keyed by the "id" string from server responses, so one id maps to one UserContact shared by
     * every reader; entries are created by retrieve, ADD pushes and addContact, and removed only
     * by DELETE pushes.
     */
    private final Map<String, UserContact> contacts;
    /**
     * Request id of the live contact subscription, or null when there is none; it is also the key
     * used to unregister the listener.
     */
    private String subscribeId;
    private MxBinderSdk binderSdk;
    /**
     * Set by init; it receives the created, updated and deleted batches from subscription pushes,
     * not from one-shot requests.
     */
    private OnUserContactCallback callback;

    public UserContactsInteractorImpl() {
        this.contacts = new HashMap<>();
    }

    /**
     * Only the subscription is dropped; the cached contacts, the SDK and the listener stay in
     * place.
     */
    @Override
    public void cleanup() {
        this.unsubscribe();
    }

    @Override
    public void init(MxBinderSdk binderSdk, OnUserContactCallback callback) {
        this.binderSdk = binderSdk;
        this.callback = callback;
    }

    @Override
    public void inviteExternalUser(final String email, final String uniqueId, final Interactor.Callback<Void> callback) {
        JsonRequest jsonRequest = new JsonRequest("INVITE_EXTERNAL_USER");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (!StringUtils.isEmpty(email)) {
            jsonRequest.addDataItem("email", email);
        }
        if (!StringUtils.isEmpty(uniqueId)) {
            jsonRequest.addDataItem("unique_id", uniqueId);
        }
        Log.d(logTag, "inviteExternalUser(), request={}", jsonRequest);
        this.binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveContacts(final Interactor.Callback<Collection<UserContact>> callback) {
        if (this.binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(this.binderSdk.getUserId());
        jsonRequest.addDataItem("property", "contacts");

        this.binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleRetrieveContactsResponse(response, callback);
            }
        });
    }

    @Override
    public void addContact(final UserContactVO contactVO, final Interactor.Callback<UserContact> callback) {
        JsonRequest jsonRequest = new JsonRequest("ADD_CONTACT");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(this.binderSdk.getUserId());
        if (!StringUtils.isEmpty(contactVO.getEmail())) {
            jsonRequest.addDataItem("email", contactVO.getEmail());
        }
        if (!StringUtils.isEmpty(contactVO.getFirstName())) {
            jsonRequest.addDataItem("first_name", contactVO.getFirstName());
        }
        if (!StringUtils.isEmpty(contactVO.getLastName())) {
            jsonRequest.addDataItem("last_name", contactVO.getLastName());
        }
        Log.d(logTag, "addContact(), request={}", jsonRequest);
        this.binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleAddContactResponse(response, callback);
            }
        });
    }

    @Override
    public void addContactWithUserId(final String userId, final Interactor.Callback<UserContact> callback) {
        // An empty id returns at once: no request is sent and the callback is not called.
        if (StringUtils.isEmpty(userId)) {
            Log.w(logTag, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }
        JsonRequest jsonRequest = new JsonRequest("ADD_CONTACT");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(this.binderSdk.getUserId());
        jsonRequest.addDataItem("contact_user_id", userId);
        Log.d(logTag, "addContactWithUserId(), request={}", jsonRequest);
        this.binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // NIY
            }
        });
    }

    @Override
    public synchronized void search(final String query, final Interactor.Callback<List<UserContactSearchItem>> callback) {
        List<UserContactSearchItem> searchedContacts = new ArrayList<>();
        if (this.contacts != null) {
            for (UserContact c : this.contacts.values()) {
                String phoneNum = c.getPhoneNum();
                String extPhoneNum = c.getExtPhoneNum();
                String workPhoneNum = c.getWorkPhoneNum();

                if (!StringUtils.isEmpty(extPhoneNum) && extPhoneNum.indexOf(query) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(c);
                    searchItem.setIsExtPhoneNumMatched(true);
                    searchedContacts.add(searchItem);
                }
                if (!StringUtils.isEmpty(workPhoneNum) && workPhoneNum.indexOf(query) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(c);
                    searchItem.setIsWorkPhoneNumMatched(true);
                    searchedContacts.add(searchItem);
                }
                if (!StringUtils.isEmpty(phoneNum) && phoneNum.indexOf(query) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(c);
                    searchItem.setIsPhoneNumMatched(true);
                    searchedContacts.add(searchItem);
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(searchedContacts);
        }
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserContact>> callback) {
        if (this.binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Dropping any earlier subscription first keeps at most one contact listener registered.
        this.unsubscribe();

        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        this.subscribeId = UUID.randomUUID().toString();
        // The listener is registered under the same id as the request, before the request is sent.
        // onExecute handles the first full list, and onResponse handles later change pushes.
        this.binderSdk.registerSubscribeListener(this.subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRetrieveContactsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleContactsUpdated(response);
            }
        });
        jsonRequest.setRequestId(this.subscribeId);
        jsonRequest.setObjectId(this.binderSdk.getUserId());
        jsonRequest.addDataItem("property", "contacts");
        jsonRequest.addOptionItem("is_initall_contact", true);
        jsonRequest.setSubscribe(true);
        this.binderSdk.sendLongRequest(jsonRequest);
    }

    private void unsubscribe() {
        // Does nothing when no subscription is active; clearing the id makes repeated calls
        // harmless.
        if (!StringUtils.isEmpty(this.subscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.subscribeId);
            this.subscribeId = null;
        }
    }

    @Override
    public synchronized UserObject getContactByPhoneNum(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            return null;
        }
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (user != null && (PhoneNumberUtils.compare(phoneNum, user.getPhoneNum())
                || PhoneNumberUtils.compare(phoneNum, user.getWorkPhoneNum())
                || PhoneNumberUtils.compare(phoneNum, user.getExtPhoneNum()))) {
            return user;
        }
        synchronized (this.contacts) {
            if (this.contacts == null) {
                return null;
            }
            for (UserContact contact : this.contacts.values()) {
                if (PhoneNumberUtils.compare(phoneNum, contact.getPhoneNum()) ||
                        PhoneNumberUtils.compare(phoneNum, contact.getWorkPhoneNum()) ||
                        PhoneNumberUtils.compare(phoneNum, contact.getExtPhoneNum())) {
                    return contact;
                }
            }
            return null;
        }
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }

        String myUserId = this.binderSdk.getUserId();
        if (StringUtils.equals(myUserId, userId)) {
            return MyProfileInteractorImpl.getInstance().getCurrentUser();
        }

        synchronized (this.contacts) {
            for (UserContact contact : this.contacts.values()) {
                if (StringUtils.equals(contact.getUserId(), userId)) {
                    return contact;
                }
            }
            return null;
        }
    }

    /**
     * Adds a UserContact, built from the owner's user id and the entry id, only for ids not yet in
     * the map; existing entries are reused unchanged. The callback gets the map's live values()
     * view, so later map changes show through it.
     */
    private void handleRetrieveContactsResponse(JsonResponse response, final Interactor.Callback<Collection<UserContact>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            // A success reply with no data still completes, with whatever the map already holds.
            if (datas != null) {
                List<JsonResponseData> contactsJsonObj = datas.datasWithKey("contacts");
                for (JsonResponseData contactJsonObj : contactsJsonObj) {
                    String userId = contactJsonObj.stringValueWithKey("id");
                    UserContact contact = this.contacts.get(userId);
                    if (contact == null) {
                        contact = new UserContact(this.binderSdk.getUserId(), userId);
                        this.contacts.put(userId, contact);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(this.contacts.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Each pushed item carries an id and an operation. ADD creates the entry if it is missing and
     * reports it even when it already existed. UPDATE reports only contacts already in the map and
     * does not change them here. DELETE removes the entry and reports it only if it was present.
     * Other operations and failed replies are ignored.
     */
    private void handleContactsUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleContactsUpdated(), no response content!!");
            return;
        }

        boolean isSuccess = response.isRequestSuccess();

        if (isSuccess) {
            JsonResponseData datas = response.getDatas();
            List<JsonResponseData> source = datas.datasWithKey("contacts");
            if (source != null) {
                // The lists are created only when needed, so a null list means nothing of that
                // kind happened.
                List<UserContact> newContacts = null;
                List<UserContact> updContacts = null;
                List<UserContact> delContacts = null;
                for (JsonResponseData item : source) {
                    String uid = item.stringValueWithKey("id");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        UserContact contact = this.contacts.get(uid);
                        if (contact == null) {
                            contact = new UserContact();
                            contact.setId(uid);
                            contact.setObjectId(this.binderSdk.getUserId());
                            this.contacts.put(uid, contact);
                        }
                        if (newContacts == null) {
                            newContacts = new ArrayList<>();
                        }
                        newContacts.add(contact);
                    } else if ("UPDATE".equals(op)) {
                        UserContact contact = this.contacts.get(uid);
                        if (contact != null) {
                            if (updContacts == null) {
                                updContacts = new ArrayList<>();
                            }
                            updContacts.add(contact);
                        }
                    } else if ("DELETE".equals(op)) {
                        UserContact contact = this.contacts.remove(uid);
                        if (contact != null) {
                            if (delContacts == null) {
                                delContacts = new ArrayList<>();
                            }
                            delContacts.add(contact);
                        }
                    }
                }

                // The listener is notified in the order created, updated, deleted, and only for
                // non-empty batches.
                if (this.callback != null) {
                    if (newContacts != null && !newContacts.isEmpty()) {
                        this.callback.onContactsCreated(newContacts);
                    }
                    if (updContacts != null && !updContacts.isEmpty()) {
                        this.callback.onContactsUpdated(updContacts);
                    }
                    if (delContacts != null && !delContacts.isEmpty()) {
                        this.callback.onContactsDeleted(delContacts);
                    }
                }
            }
        }
    }

    private void handleAddContactResponse(JsonResponse response, final Interactor.Callback<UserContact> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            String contactId = datas.stringValueWithKey("item_id");
            // Reusing an existing entry avoids a second object when a subscription ADD push
            // already inserted the same id.
            UserContact contact = this.contacts.get(contactId);
            if (contact == null) {
                contact = new UserContact();
                contact.setObjectId(this.binderSdk.getUserId());
                contact.setId(contactId);
                this.contacts.put(contactId, contact);
            }
            if (callback != null) {
                callback.onCompleted(contact);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
