/*
 * Profile actions, bound by init to an SDK and one user. Email status comes back as an Integer,
 * removeContact returns the user, and startConversation returns the conversation's UserBinder.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * Actions on another user's profile: the binders shared with them, their email status, removing
 * them from contacts and starting a conversation.
 */
public interface MemberProfileInteractor extends Interactor {

    void init(MxBinderSdk binderSdk, UserObject userObject);

    void lookupEmailStatus(Callback<Integer> callback);

    void fetchSharedBinders(Callback<List<UserBinder>> callback);

    void removeContact(Callback<UserObject> callback);

    void startConversation(UserObject userObject, Callback<UserBinder> callback);

    void cleanup();
}
