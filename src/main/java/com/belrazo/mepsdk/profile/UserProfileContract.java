/*
 * Defines the user profile screen's view callbacks, an ordering for binders shared with the
 * profiled user, and an abstract presenter that loads that user, finds an existing chat binder,
 * and starts chats or audio calls. initialize must run first: it sets userObject, creates the
 * member profile and user binders interactors, subscribes to binder changes, registers the
 * my-profile callback for one's own profile, and subscribes to ACL group settings. cleanup
 * releases all of these. Shared binder lists are sorted with mComparator before they reach the
 * view, and they are fetched again when updated binders involve the profiled user or when binders
 * are deleted.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.ACLManager;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.quicklink.QuickLinkServiceFactory;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface UserProfileContract {

    interface View extends MvpView {
        void showUserInfo(UserObject user);

        void showCallFailedAlert();

        void showAudioCallProgress();

        void showSharedBinders(List<UserBinder> userBinders);

        void navigateToCall(UserObject user);

        void checkWelcomeMessageShow();

        void exitCurrentPage();
    }

    /**
     * Produces three groups: conversations and social-type-0 relations first, then relations with
     * a non-zero social type, then all other binders. Within each group, binders run newest first
     * by last feed timestamp. The checks run in order and the first match returns.
     */
    Comparator<UserBinder> mComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder userBinder1, UserBinder userBinder2) {
            // Both binders are relations with a non-zero social type, so only the timestamps
            // decide.
            if (userBinder1.isRelation() && !(userBinder1.getSocialType() == 0) &&
                    userBinder2.isRelation() && !(userBinder2.getSocialType() == 0)) {
                // Arguments are reversed to sort newest first: timestamps 100 and 200 give
                // Long.compare(200, 100) = 1, so the older first binder goes after.
                return Long.compare(userBinder2.getLastFeedTimestamp(), userBinder1.getLastFeedTimestamp());
            }
            // A conversation and a social-type-0 relation, in either order, are compared only by
            // timestamp.
            if (((userBinder1.isConversation() &&
                    userBinder2.isRelation() && userBinder2.getSocialType() == 0))
                    || (userBinder1.isRelation() && userBinder1.getSocialType() == 0 && userBinder2.isConversation())) {
                return Long.compare(userBinder2.getLastFeedTimestamp(), userBinder1.getLastFeedTimestamp());
            }
            // Both binders are social-type-0 relations, or both are conversations, so both are in
            // the first group and only the timestamps decide.
            if ((userBinder1.isRelation() && userBinder1.getSocialType() == 0) &&
                    (userBinder2.isRelation() && userBinder2.getSocialType() == 0) ||
                    userBinder1.isConversation() && userBinder2.isConversation()) {
                return Long.compare(userBinder2.getLastFeedTimestamp(), userBinder1.getLastFeedTimestamp());
            }
            // Reached only when the two binders are not both conversations or social-type-0
            // relations. A conversation or social-type-0 relation in first position then sorts
            // before the second binder.
            if ((userBinder1.isConversation() || (userBinder1.isRelation() &&
                    userBinder1.getSocialType() == 0)) == true) {
                return -1;
            }
            // Both binders are neither conversations nor relations, so they are in the last group
            // and ordered by timestamp.
            if ((userBinder1.isConversation() || userBinder1.isRelation()) == false &&
                    (userBinder2.isConversation() || userBinder2.isRelation()) == false) {
                return Long.compare(userBinder2.getLastFeedTimestamp(), userBinder1.getLastFeedTimestamp());
            }
            // A non-conversation, non-relation first binder sorts after the second binder. A
            // non-zero social-type relation sorts before a binder that is neither, and after any
            // other.
            return (userBinder1.isRelation() && (userBinder2.isConversation() || userBinder2.isRelation()) == false) ? -1 : 1;
        }
    };

    /**
     * Also acts as the user binders callback: initialize registers this instance with
     * userBindersInteractor.
     */
    abstract class Presenter implements MvpPresenter<View, UserObject>,
            UserBindersInteractor.OnUserBinderCallback {

        private static final String TAG = "UserProfile";

        /**
         * Set in onViewCreate and cleared in onViewDestroy; every asynchronous callback checks it
         * for null first.
         */
        private View view;
        private UserObject userObject;
        private Me currentUser;
        private MemberProfileInteractor memberProfileInteractor;
        private MyProfileInteractor myProfileInteractor;
        private RelationManager relationManager;
        /**
         * Set only by prepareConversation, when exactly one of the signed-in and profiled users is
         * internal and a relation exists. Once set, it routes startChat through the relation.
         */
        private UserRelation relation;
        /**
         * An existing conversation with the profiled user. While it is non-null, canChat returns
         * true and startCall passes it as the call's original binder.
         */
        private UserBinder chatBinder;
        private UserBindersInteractorImpl userBindersInteractor;
        private GroupSettingListener groupSettingListener;

        /**
         * Registered only when the profiled user is oneself. Org and profile updates show
         * currentUser again, the object read in initialize.
         */
        private final MyProfileInteractor.OnMyProfileCallback myProfileCallback = new MyProfileInteractor.OnMyProfileCallback() {
            @Override
            public void onOrgUpToDate() {
                if (view != null) {
                    view.showUserInfo(currentUser);
                }
            }

            @Override
            public void onMeetRoomUpdated(BinderObject binderObject) {

            }

            @Override
            public void onUserLoading() {

            }

            @Override
            public void onUserLoadCompleted() {

            }

            @Override
            public void onUserUpgrading() {

            }

            @Override
            public void onUserUpgradeCompleted() {

            }

            @Override
            public void onUserOrgUpdated() {
                if (view != null) {
                    view.showUserInfo(currentUser);
                }
            }


            @Override
            public void onProfileUpdated() {
                if (view != null) {
                    view.showUserInfo(currentUser);
                }
            }

            @Override
            public void onEmailVerified() {
            }

        };
        /**
         * Subscribed by prepareConversation for a found relation. Deleting that relation closes
         * the page.
         */
        private final RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
            @Override
            public void onRelationUpdated(UserRelation userRelation) {

            }

            @Override
            public void onRelationDeleted(UserRelation userRelation) {
                Log.i(TAG, "onRelationDeleted(), userRelation: {}", userRelation == null ? "" : userRelation.toString());
                if (view != null) {
                    view.exitCurrentPage();
                }
            }
        };

        /**
         * Requires initialize to have run, since it dereferences userObject and relies on
         * relationManager for an existing relation. The interactors are nulled after cleanup, so
         * retrieveSharedBinders then throws.
         */
        @Override
        public void cleanup() {
            if (memberProfileInteractor != null) {
                memberProfileInteractor.cleanup();
                memberProfileInteractor = null;
            }

            if (userObject.isMyself()) {
                myProfileInteractor.removeMyProfileCallback(myProfileCallback);
            }

            if (relation != null) {
                relationManager.unsubscribeRelationUpdated(relation, relationListener);
            }

            if (userBindersInteractor != null) {
                userBindersInteractor.cleanup();
                userBindersInteractor = null;
            }
            MEPCoreManager.getInstance().getACLManager().unsubscribeGroupSettingListeners(groupSettingListener);
        }

        /**
         * Removes the my-profile callback here as well as in cleanup, so profile updates stop once
         * the view is gone.
         */
        @Override
        public void onViewDestroy() {
            if (userObject.isMyself()) {
                myProfileInteractor.removeMyProfileCallback(myProfileCallback);
            }
            view = null;
        }

        /**
         * Progress is hidden on success and on error alike. On success the chat opens through
         * MEPClient even when the view has already been destroyed.
         */
        public void startChat(final boolean isDirectConversation) {
            Log.d(TAG, "startChat: isDirectConversation={}", isDirectConversation);
            if (view != null) {
                view.showProgress();
            }

            CreatePrivateChat privateChat = new CreatePrivateChat(isDirectConversation, new ApiCallback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    MEPClient.openChat(binderId, 0L, null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

            // A known relation takes priority over the plain user object when the private chat is
            // created.
            if (relation != null) {
                privateChat.execute(relation);
            } else {
                privateChat.execute(userObject);
            }
        }

        /**
         * The link service is chosen by quickLinkData, and the generated link or error goes
         * straight to the caller's callback.
         */
        public void createJwtToken(final QuickLinkData quickLinkData, final ApiCallback<String> callback) {
            QuickLinkServiceFactory.getService(quickLinkData).generateLink(quickLinkData, callback);
        }

        /**
         * An existing chat binder allows chat whatever the ACL says. Otherwise the ACL must allow
         * starting conversations and the user must not be social.
         */
        public boolean canChat() {
            if (chatBinder != null) {
                return true;
            }

            ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
            return aclManager.canStartConversation() && !userObject.isSocial();
        }

        public boolean canMeet() {
            return MEPCoreManager.getInstance().getACLManager().canStartMeet() && !userObject.isSocial();
        }

        /**
         * placeholder is passed unchanged to startAudioCall.
         */
        public void startCall(final String placeholder) {
            if (userObject == null) {
                Log.w(TAG, "startMeet: mUserObject is null!");
                return;
            }

            if (view != null) {
                view.showAudioCallProgress();
            }

            // Runs again so that chatBinder and relation reflect conversations created after
            // initialize.
            prepareConversation();

            ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
            CallModel.CallConfig config = new CallModel.CallConfig();
            config.isRecordOn = aclManager.autoRecordMeet();
            config.originalBinder = chatBinder;
            // A binder may be created automatically only for internal-to-internal calls that the
            // ACL allows, as decided by canStartInternalChat.
            config.autoCreateBinder = canStartInternalChat();
            LiveMeetManager.getInst().startAudioCall(placeholder,
                    new UserImpl(userObject), config,
                    new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession result) {
                            // The session is stored before navigation so the call screen can read
                            // it.
                            MXAudioCallManager.getInstance().setCallSession(result);

                            if (view != null) {
                                view.navigateToCall(userObject);
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.showCallFailedAlert();
                                view.hideProgress();
                            }
                        }
                    });
        }

        /**
         * Hands the call button to host listeners: the call button listener first, which also
         * needs a non-null userObject, then the tap-meet-now listener. It returns true when one of
         * them took the click, and false when the caller must handle it. It requires the client
         * delegate to be a MEPClientDelegateImpl, or the cast throws ClassCastException.
         */
        public boolean notifyCallButtonClicked() {
            final MEPClientDelegate.OnCallButtonListener listener =
                    ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getCallButtonListener();
            if (listener != null && userObject != null) {
                Log.i(TAG, "Click call button: notify callback");
                listener.onCallButtonClicked(null,
                        new UserImpl(userObject));
                return true;
            }

            final MEPClientDelegate.OnTapMeetNowListener tapMeetNowListener =
                    ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getTapMeetNowListener();
            if (tapMeetNowListener != null) {
                Log.i(TAG, "notifyCallButtonClicked: didTapMeetNow");
                tapMeetNowListener.onTapMeetNow(null, new UserImpl(userObject));
                return true;
            }

            return false;
        }

        /**
         * Throws before initialize or after cleanup, because memberProfileInteractor is null then.
         */
        public void retrieveSharedBinders() {
            if (memberProfileInteractor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }

            memberProfileInteractor.fetchSharedBinders(new Interactor.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> result) {
                    Log.i(TAG, "onCompleted()");
                    // Sorts the returned list in place with mComparator before showing it.
                    Collections.sort(result, mComparator);
                    if (view != null) {
                        view.showSharedBinders(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        // On error the view receives null, not an empty list, so showSharedBinders
                        // must accept null.
                        view.showSharedBinders(null);
                    }
                }
            });
        }

        /**
         * True only when both users are internal and the ACL allows starting conversations.
         */
        private boolean canStartInternalChat() {
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            return me.isInternalUser() && userObject.isInternalUser() &&
                    MEPCoreManager.getInstance().getACLManager().canStartConversation();
        }

        private void prepareConversation() {
            final UserObject profile = myProfileInteractor.getCurrentUser();
            final ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
            // The relation lookup runs only when the two users differ in being internal: for
            // example, an internal signed-in user viewing an external user.
            if (profile.isInternalUser() != userObject.isInternalUser()) {
                relation = MEPCoreManager.getInstance().getMEPContactManager().findRelation(userObject.getUserId());
                if (relation != null) {
                    chatBinder = conversationManager.findMyRelationConversation(userObject.getUserId());
                    relationManager.subscribeRelationUpdated(relation, relationListener);
                }
            }

            // Falls back to a private conversation only when the relation path found no binder.
            if (chatBinder == null) {
                chatBinder = conversationManager.findPrivateConversation(userObject.getUserId());
            }
        }

        /**
         * Order matters: myProfileInteractor and relationManager must be assigned before
         * prepareConversation uses them.
         */
        @Override
        public void initialize(UserObject userObject) {
            this.userObject = userObject;
            memberProfileInteractor = new MemberProfileInteractorImpl();
            memberProfileInteractor.init(SdkFactory.getBinderSdk(), userObject);
            myProfileInteractor = MyProfileInteractorImpl.getInstance();
            relationManager = MEPCoreManager.getInstance().getRelationManager();
            userBindersInteractor = new UserBindersInteractorImpl();
            userBindersInteractor.setOnUserBinderCallback(this);
            userBindersInteractor.subscribe(true, null);
            if (userObject.isMyself()) {
                myProfileInteractor.addMyProfileCallback(myProfileCallback);
            }
            prepareConversation();
            currentUser = myProfileInteractor.getCurrentUser();
            groupSettingListener = new GroupSettingListener();
            MEPCoreManager.getInstance().getACLManager().subscribeGroupSettingListeners(groupSettingListener);
        }


        @Override
        public void onViewCreate(View view) {
            this.view = view;
            // Requires initialize to have set currentUser.
            this.view.showUserInfo(currentUser);
        }

        @Override
        public void onUserBindersUpdated(List<UserBinder> updateList) {
            // For one's own profile, binder updates trigger no refetch.
            if (!userObject.isMyself()) {
                reloadIfMemberBinder(updateList);
            }
        }

        @Override
        public void onUserBindersCreated(List<UserBinder> createList) {
            // do nothing
        }

        @Override
        public void onUserBindersDeleted(List<UserBinder> deleteList) {
            // Any deletion on another user's profile refetches the shared binders, without
            // checking membership.
            if (!userObject.isMyself()) {
                retrieveSharedBinders();
            }
        }

        /**
         * Stops at the first binder whose meet members include the profiled user, so a batch
         * causes at most one fetch.
         */
        private void reloadIfMemberBinder(List<UserBinder> binderList) {
            for (UserBinder userBinder : binderList) {
                for (BinderMember member : userBinder.getMeetMembers()) {
                    if (member.getUserId().equals(userObject.getUserId())) {
                        retrieveSharedBinders();
                        return;
                    }
                }
            }
        }

        /**
         * Registered in initialize and unsubscribed in cleanup. Each ACL group setting update asks
         * the view to recheck its welcome message.
         */
        private class GroupSettingListener implements ACLManager.Listener {

            @Override
            public void onUpdated() {
                if (null != view) {
                    view.checkWelcomeMessageShow();
                }
            }
        }
    }

}
