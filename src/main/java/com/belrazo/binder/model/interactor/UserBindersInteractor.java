package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MeetingInfo;
import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Callback is used unqualified because this interface extends Interactor. Binder-list change
 * events go to the listeners set below, not through the per-call callbacks.
 */
public interface UserBindersInteractor extends Interactor {
    void cleanup();
    /**
     * The listener gets batches of created, updated and deleted user binders. The subscribe docs
     * name the update and delete notifications as arriving while subscribed.
     */
    void setOnUserBinderCallback(OnUserBinderCallback callback);

    /**
     * The listener gets onUpdated while an org public binder subscription started by
     * subscribeOrgPublicBinders is active.
     */
    void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback callback);

    /**
     * Superseded by the overload that takes isOneOnOne, where the caller states the conversation
     * kind explicitly.
     */
    @Deprecated
    void startConversation(InviteesVO vo, Callback<UserBinder> callback);

    /**
     * start conversation with user list
     * @param vo user list
     */
    void startConversation(InviteesVO vo,
                           boolean isOneOnOne,
                           Callback<UserBinder> callback);

    /**
     * Each change kind has its own method, and each method gets only the binders of that kind.
     */
    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> createdBinders);
        void onUserBindersUpdated(List<UserBinder> updatedBinders);
        void onUserBindersDeleted(List<UserBinder> deletedBinders);
    }

    /**
     * For every Callback<Void> method here, onCompleted can only receive null, since Void has no
     * instances.
     */
    void setNotificationLevel(UserBinder binder, int level, Callback<Void> callback);
    void setEnabledTime(UserBinder binder, long when, Callback<Void> callback);

    void acceptBinder(UserBinder binder, Callback<Void> callback);

    void declineBinder(UserBinder binder, Callback<Void> callback);

    void markBinderAsRead(UserBinder binder, Callback<Void> callback);

    void markBinderAsFavorite(UserBinder binder, boolean isWatcher, Callback<Void> callback);

    void deleteBinder(UserBinder binder, Callback<Void> callback);

    /**
     * @param binder the user binder to duplicate
     * @param name binder name for duplicated user binder
     * @param callback {@link Callback#onCompleted(Object)} will return the new user binder
     */
    void duplicateBinder(UserBinder binder, String name, Callback<UserBinder> callback);

    /**
     * invite members to the user binder.
     *
     * @param vo     the invitee list
     * @param msg    message info
     */
    void inviteMembers(UserBinder binder, InviteesVO vo,
                       int role, String msg, boolean isFeed, boolean restrictAddMember, Callback<Void> callback);

    /**
     * create temp user board.
     * @param membersCallback {@link Callback#onCompleted(Object)} will return the user binder
     */
    void createTempBoard(Callback<UserBinder> membersCallback);

    /**
     * create temp user binder.
     */
    void createTempBinder(Callback<UserBinder> membersCallback);

    /**
     * delete the temp user board.
     */
    void deleteTempBoard(Callback<Void> callback);

    /**
     * Retrieve the user binders once; meets are left out when exceptMeet.
     */
    void retrieveBinders(boolean exceptMeet, Callback<Collection<UserBinder>> callback);

    /**
     * Create user binder according to the given binder name.
     *
     * @param binderName      binder name
     */
    void createBinder(String binderName, Callback<UserBinder> membersCallback);

    /**
     * Create user binder according to the given binder name.
     *
     * @param binderName      binder name for user binder
     * @param membersCallback {@link Callback#onCompleted(Object)} will return the user binder
     */
    void createBinder(String binderName, boolean enable, boolean restrictAddMember, Callback<UserBinder> membersCallback);

    /** create ACDSR binder
     * @param binderName for new created
     * @param email for new created
     * @param membersCallback callback function
     */
    void createACDSRBinder(String binderName, String email, long paymentTime, boolean enable,
                           boolean isDeleteAfter, Callback<UserBinder> membersCallback);

    /**
     * fetch the user binder
     * @param binderID id for binder to be fetched
     * @param callback {@link Callback#onCompleted(Object)} will return the user binder
     */
    void fetchUserBinder(final String binderID, final Callback<UserBinder> callback);

    /**
     * query the user binder
     * @param binderID id for binder to be queried
     * @param callback {@link Callback#onCompleted(Object)} will return the user binder
     */
    void queryBinder(final String binderID, final Callback<UserBinder> callback);

    /**
     * subscribe user binder, notification onUserBindersUpdated and onUserBindersDeleted will
     * be called when the binders are updated or deleted.
     * @param callback {@link Callback#onCompleted(Object)} will return the user binder list
     */
    void subscribe(boolean includeJustOne, boolean isFetch, Callback<Collection<UserBinder>> callback);

    /**
     * subscribe user binder, notification onUserBindersUpdated and onUserBindersDeleted will
     * be called when the binders are updated or deleted.
     */
    void subscribe(boolean includeJustOne, Callback<Collection<UserBinder>> callback);

    /** stop to subscribe the user binder
     */
    void unsubscribe();

    /** retrieve invited user's similar binders from server
     * @param invites invites for user infor
     * @param callback {@link Callback#onCompleted(Object)} will return the found user binders
     */
    void retrieveSimilarBinders(InviteesVO invites, Callback<List<UserBinder>> callback);

    /** retreive invited user's conversations binders from server
     * @param invites invites for user infor
     * @param callback {@link Callback#onCompleted(Object)} will return the found user binders
     */
    void retrieveConversations(InviteesVO invites, Callback<List<UserBinder>> callback);

    /**
     * start subscription to org public binders of given sortKey. notification onUpdated
     * will be called when the org public binders are updated.
     */
    void subscribeOrgPublicBinders(String sortKey, Callback<Collection<OrgPublicBinder>> callback);

    /**
     * stop to subscribe org public binders
     */
    void unsubscribeOrgPublicBinders();

    /**
     * follow/unfollow org public binder.
     */
    void followOrgPublicBinder(String userId, OrgPublicBinder binder, Callback<Void> callback);
    /**
     * Unlike followOrgPublicBinder, this takes no userId, only the binder.
     */
    void unfollowOrgPublicBinder(OrgPublicBinder binder, Callback<Void> callback);

    /**
     * Queries Library Binder.
     */
    void retrieveContentLibraryBinders(Callback<List<BinderObject>> callback);

    /** apply default notification settings to the user binder
     * @param callback Callback function
     */
    void applyDefaultNotificationSettings(UserBinder binder, Callback<Void> callback);

    /**
     * query meeting info
     */
    void queryMeetingInfo(String userId, String meetId, Callback<MeetingInfo> callback);

    /**
     * query meet information
     * @param userId user id
     * @param meetId meet id
     * @param callback {@link Callback#onCompleted(Object)} will return one user binder
     */
    void queryMeetAnonymous(String userId, String meetId, Callback<UserBinder> callback);

    /**query meet information
     * @param meetId meet id
     * @param callback{@link Callback#onCompleted(Object)} will return one user binder
     */
    void queryMeet(String meetId, Callback<UserBinder> callback);

    /**query meet information
     * @param userId user id
     * @param meetId meet id
     * @param callback{@link Callback#onCompleted(Object)} will return one user binder
     */
    void queryMeet(String userId, String meetId, Callback<UserBinder> callback);

    /** mute or unmute the user binder
     * @param callback Callback function
     */
    void mute(UserBinder binder, boolean doMute, Callback<Void> callback);

    /**
     * Results come as a boolean plus the external invitees rather than through Callback. There is
     * no error method, so callers only ever get onCompleted.
     */
    interface OnRestrictCallback {
        /**
         * Callback when complete to checked external members.
         */
        void onCompleted(boolean isRestrict, InviteesVO externalVO);
    }

    /**
     * Set through setOnOrgPublicBinderCallback. It receives a collection of the same element type
     * that subscribeOrgPublicBinders' callback returns.
     */
    interface OnOrgPublicBinderCallback {
        /**
         * Callback when the org public binders are updated.
         */
        void onUpdated(Collection<OrgPublicBinder> binders);
    }

    /**
     *  Determined whether there are external members
     */
    void checkIfExistExternalMembers(InviteesVO invitees, UserBindersInteractor.OnRestrictCallback callback);
}
