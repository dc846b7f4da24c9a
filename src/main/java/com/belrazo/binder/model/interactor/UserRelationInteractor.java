/*
 * Declares the contract for the user's relations: an SDK-backed subscription or a one-off
 * retrieval that returns a collection of UserRelation, plus operations that create relations,
 * invite users and set up channels. init receives the SDK instance and the callback through which
 * ongoing changes arrive.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserRelationInteractor {
    /**
     * Each method receives one batch of relations for a single kind of change: created, deleted or
     * updated.
     */
    interface OnUserRelationCallback {
        void onRelationsCreated(List<UserRelation> relations);
        void onRelationsDeleted(List<UserRelation> relations);
        void onRelationsUpdated(List<UserRelation> relations);
    }

    void init(final MxBinderSdk binderSdk, final OnUserRelationCallback callback);

    void subscribe(final Interactor.Callback<Collection<UserRelation>> callback);

    void unsubscribe();

    void retrieve(final Interactor.Callback<Collection<UserRelation>> callback);

    /**
     * The email-only form reports a Map.Entry pairing a UserRelation with a String, while the
     * longer forms report the UserRelation alone.
     */
    void createRelation(String email, Interactor.Callback<Map.Entry<UserRelation, String>> callback);

    void createRelation(String firstName, String lastName, String email, String msg, String orgName, String title, Interactor.Callback<UserRelation> callback);

    void createRelation(String firstName, String lastName, String email, String msg, String orgName, String title, String phone, Interactor.Callback<UserRelation> callback);

    void inviteInternalUser(String firstName, String lastName, String email, String msg, String userName, Interactor.Callback<Void> callback);

    void createBelrazoChannel(UserRelation relation, String name, boolean sendSMS, Interactor.Callback<String> callback);

    void resendInvitationForBelrazoChannel(UserRelation relation, boolean sendSMS, boolean sendEmail, Interactor.Callback<String> callback);

    /**
     * This overload differs from the one above only by having no name argument; both report a
     * String result.
     */
    void createBelrazoChannel(UserRelation relation, boolean sendSMS, Interactor.Callback<String> callback);

    void createSocialChannel(String firstName, String lastName, String userName, String profileImgUrl, String msg, int backendType, Interactor.Callback<String> callback);

    void reInviteSocialChannel(String socialConnectionID, String firstName, String msg, int backendType, Interactor.Callback<Void> callback);

    void cleanup();

    void requestEmailVerification(String email, Interactor.Callback<Void> callback);

    void reactivateSocialConnection(String socialConnectionID, int connType, Interactor.Callback<Void> callback);
}
