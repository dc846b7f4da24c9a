/*
 * Defines an MVP contract for opening a conversation with a contact: a View the screen implements
 * and a Presenter that finds or creates the conversation and reports the outcome back. The
 * presenter's lifecycle runs initialize (build interactors, subscribe the ACL listener),
 * onViewCreate (attach the view, push the invitation text), onViewDestroy (detach) and cleanup
 * (release and unsubscribe). Both createChannel overloads reuse an existing conversation or create
 * one through the relation interactor. When the group enables welcome messages they post the given
 * text into it, then query the binder by id and hand it to the view. Asynchronous results can
 * arrive after detachment, so each callback checks view for null and otherwise drops the result.
 */
package com.belrazo.mepsdk.social;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Groups the screen-side View and the Presenter that drives it, so both sides of this screen share
 * one type name.
 */
public interface ChannelContract {

    interface View extends MvpView {
        void openPendingConversation(UserBinder conversation);
        /**
         * Receives the error code and message exactly as an interactor callback delivered them,
         * for any failed creation or lookup.
         */
        void showFailedMsg(int error, String message);
        void showInvitationMessage(String msg);
        /**
         * The presenter passes null here when the registration lookup fails, so null covers both
         * "not registered" and "request failed".
         */
        void showAccountRegisteredMessage(BizGroupMember bizGroupMember);
        /**
         * Invoked by the presenter's ACL listener whenever group settings are updated, so the view
         * can re-evaluate its welcome message state.
         */
        void checkWelcomeMessageShow();
    }


    /**
     * Takes no initialization argument (Void); initialize must run before any createChannel or
     * check call, since those use the interactors it builds.
     */
    class Presenter implements MvpPresenter<View,Void> {

        private static final String TAG = "ChannelContract";

        /**
         * Set in initialize and nulled in cleanup; several paths test it for null to become no-ops
         * after cleanup.
         */
        private UserRelationInteractorImpl relationInteractor;
        /**
         * Unlike relationInteractor it is never nulled or null-checked, so checkEmailRegistered
         * and checkPhoneNumberRegistered need initialize to have run.
         */
        private BizGroupInteractor groupInteractor;
        /**
         * Null before onViewCreate and after onViewDestroy; callbacks that arrive in those windows
         * are silently discarded.
         */
        private View view;

        /**
         * The same instance is subscribed in initialize and unsubscribed in cleanup, so the two
         * calls pair up on this field.
         */
        ACLManager.Listener aclListener = new ACLManager.Listener() {

            @Override
            public void onUpdated() {
                if (view != null) {
                    view.checkWelcomeMessageShow();
                }
            }
        };

        @Override
        public void onViewCreate(View view) {
            // The view is stored before loading the message because loadInvitationMessage only
            // delivers when view is non-null; reversing the order would drop the text.
            this.view = view;
            loadInvitationMessage();
        }

        @Override
        public void initialize(Void arg) {
            relationInteractor = new UserRelationInteractorImpl();
            groupInteractor = new BizGroupInteractorImpl();
            // Only the relation interactor is initialized with the SDK here; the group interactor
            // is used as constructed.
            relationInteractor.init(SdkFactory.getBinderSdk(), null);
            MEPCoreManager.getInstance().getACLManager().subscribeGroupSettingListeners(aclListener);
        }

        @Override
        public void onViewDestroy() {
            // Only drops the reference; requests already in flight keep running and their results
            // are ignored by the null checks.
            this.view = null;
        }

        @Override
        public void cleanup() {
            if (relationInteractor != null) {
                relationInteractor.cleanup();
                relationInteractor = null;
            }
            // Unsubscribes even if relationInteractor was already null, so a repeated cleanup
            // still passes the same listener instance.
            MEPCoreManager.getInstance().getACLManager().unsubscribeGroupSettingListeners(aclListener);
        }

        /**
         * Chooses among three paths: a known relation with type 0 reuses or creates a private
         * conversation; a known relation with another type reuses or creates a social conversation
         * of that type; no relation creates a social channel from the UserObject fields whatever
         * the type.
         */
        public void createChannel(final UserObject userObject,final int type, final String message) {
            Log.d(TAG, "createChannel(), userObject={}, type={}", userObject, type);
            // A null result here sends the call to the final else branch, which creates the
            // channel from the UserObject's own fields.
            UserRelation userRelation = MEPCoreManager.getInstance().getRelationManager().findRelation(userObject.getUserId());
            Log.d(TAG, "createChannel(),userRelation={}", userRelation);
            if(userRelation != null) {

                if(type == 0) {
                    UserBinder userBinder = MEPCoreManager.getInstance().getConversationManager().findPrivateConversation(userRelation.getUserId());
                    if(userBinder == null) {
                        // relationInteractor is used here without a null check, so this path needs
                        // initialize to have run and cleanup not to have run.
                        relationInteractor.createBelrazoChannel(userRelation, false, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String binderId) {

                                // The welcome text is sent only when the group setting is on and
                                // the message is non-empty; a send failure is only logged and does
                                // not stop the conversation from opening.
                                if(MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
                                    BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
                                    BinderObject binderObj = new BinderObject();
                                    binderObj.setObjectId(binderId);
                                    binderFeedsInteractor.init(binderObj, null);
                                    if(!TextUtils.isEmpty(message)) {
                                        binderFeedsInteractor.forwardTextMessage(message, null, null, new Interactor.Callback<Void>() {
                                            @Override
                                            public void onCompleted(Void object) {
                                                Log.i(TAG, "forwardTextMessage: success");
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                            }
                                        });
                                    }
                                }

                                // Runs right after starting the send without waiting for it, so
                                // the conversation opens whether or not the message has been
                                // posted yet.
                                openBinderById(binderId);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.showFailedMsg(errorCode, errorMessage);
                                }
                            }
                        });
                    }
                    else {


                        // The same welcome posting also applies to an existing private
                        // conversation, so calling again posts the message again.
                        if(MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
                            BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
                            BinderObject binderObj = new BinderObject();
                            binderObj.setObjectId(userBinder.getBinderId());
                            binderFeedsInteractor.init(binderObj, null);
                            if(!TextUtils.isEmpty(message)) {
                                binderFeedsInteractor.forwardTextMessage(message, null, null, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void object) {
                                        Log.i(TAG, "forwardTextMessage: success");
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                    }
                                });
                            }
                        }

                        if (view != null) {
                            // An existing conversation is handed to the view directly, with no
                            // server query as openBinderById does for new ids.
                            view.openPendingConversation(userBinder);
                        }
                    }
                }
                else{
                    // Non-zero types are matched against existing social conversations by peer and
                    // type before any new one is created.
                    UserBinder userBinder = findSocialConversation(userRelation, type);
                    Log.d(TAG, "createChannel(), userBinder={}", userBinder);

                    if(userBinder == null) {
                         // Passes the relation's contact fields plus its user id; if
                         // relationInteractor is null the callback never fires and the view gets
                         // no result.
                         createSocialChannel(userRelation.getEmail(), userRelation.getFirstName(), userRelation.getLastName(), userRelation.getPhoneNum(), userRelation.getUserId(),type,
                                new Interactor.Callback<String>() {
                                    @Override
                                    public void onCompleted(String binderId) {
                                        openBinderById(binderId);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        if (view != null) {
                                            view.showFailedMsg(errorCode, errorMessage);
                                        }
                                    }
                                });
                    }
                    else {
                        if (view != null) {
                            view.openPendingConversation(userBinder);
                        }
                    }
                }
            }
            else {
                createSocialChannel(userObject.getEmail(), userObject.getFirstName(), userObject.getLastName(), userObject.getPhoneNum(), userObject.getUserId(),type,
                        new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String binderId) {
                                openBinderById(binderId);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.showFailedMsg(errorCode, errorMessage);
                                }
                            }
                        });
            }

        }
        /**
         * Fetches the full UserBinder for a freshly created id through a new user-binders
         * interactor, then opens it or reports the failure.
         */
        private void openBinderById(String id) {
            InteractorFactory.getInstance().makeUserBindersInteractor()
                    .queryBinder(id, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            if (view != null) {
                                view.openPendingConversation(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.showFailedMsg(errorCode, errorMessage);
                            }
                        }
                    });
        }

        /**
         * Returns the first active, owned-by-me social conversation of the requested type whose
         * peer has the relation's user id, or null. Example: a type 1 conversation with peer "u1"
         * matches (relation u1, type 1) but not (relation u1, type 2).
         */
        private UserBinder findSocialConversation(UserRelation userRelation,int channelType) {

            List<UserBinder> existingUserBinderList = MEPCoreManager.getInstance().getConversationManager().retrieveRelationConversations();
            for(UserBinder binder: existingUserBinderList) {
                // Inactivated conversations are skipped, so only an active one is reused and
                // otherwise a new channel is created.
                if(binder.isInactivated()) {
                    continue;
                }
                BinderMember member = BinderUtil.findPeerFromPrivateConversation(binder);
                if(member != null && BinderUtil.isSocialConversation(binder) && binder.getOwner().isMyself() && binder.getSocialType() == channelType) {
                    // TextUtils.equals treats two nulls as equal, so a peer without an id matches
                    // a relation without one.
                    if(TextUtils.equals(member.getUserId(), userRelation.getUserId())) {
                        return binder;
                    }
                }
            }
            return null;
        }

        /**
         * Becomes a no-op after cleanup, which also means the callback is never invoked and the
         * view is left without any result.
         */
        private void createSocialChannel(String email, String firstName, String lastName, String phoneNum, String userId, int channelType, Interactor.Callback<String> callback) {
            if(relationInteractor != null) {
                relationInteractor.createSocialChannel(email, firstName, lastName, phoneNum,userId, channelType, callback);
            }
        }

        // Uses the profile's "invitation_message" tag, falling back to the default welcome text.
        void loadInvitationMessage() {
            String myInvitationMessage = null;
            // Only the first tag with the key is used; later duplicates are ignored because of the
            // break.
            List<MxTag> customTagList = MyProfileInteractorImpl.getInstance().getTags();
            if (customTagList != null) {
                for (MxTag tag : customTagList) {
                    if ("invitation_message".equals(tag.getKey())) {
                        myInvitationMessage = tag.getValue();
                        break;
                    }
                }
            }
            // An empty tag value counts as absent, so a tag ("invitation_message", "") still
            // yields the default text.
            if(TextUtils.isEmpty(myInvitationMessage)) {
                myInvitationMessage = ApplicationDelegate.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            }

            if(view != null) {
                view.showInvitationMessage(myInvitationMessage);
            }
        }

        /**
         * Maps any failure to showAccountRegisteredMessage(null), so the view cannot tell "not
         * registered" from a network or server error.
         */
        public void checkEmailRegistered(String email) {
            Log.d(TAG, "checkEmailRegistered(), email={}", email);
            groupInteractor.checkEmailRegistered(email, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember bizgroupMember) {
                    Log.i(TAG, "checkEmailRegistered() onCompleted, bizGroupMember={}", bizgroupMember);
                    if(view != null){
                        view.showAccountRegisteredMessage(bizgroupMember);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "checkEmailRegistered() onError, errorCode={}, message={}", errorCode, errorMessage);
                    if(view != null){
                        view.showAccountRegisteredMessage(null);
                    }
                }
            });
        }

        /**
         * Same flow as checkEmailRegistered, keyed on a phone number instead of an email.
         */
        public void checkPhoneNumberRegistered(String phone) {
            Log.d(TAG, "checkPhoneNumberRegistered(), phoneNumber={}", phone);
            groupInteractor.checkPhoneNumberRegistered(phone, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember bizgroupMember) {
                    Log.i(TAG, "checkPhoneNumberRegistered() onCompleted, bizGroupMember={}", bizgroupMember);
                    if(view != null){
                        view.showAccountRegisteredMessage(bizgroupMember);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "checkPhoneNumberRegistered() onError, errorCode={}, message={}", errorCode, errorMessage);
                    if(view != null){
                        view.showAccountRegisteredMessage(null);
                    }
                }
            });
        }

        /**
         * Unlike the UserObject overload, this never looks for an existing conversation; type 0
         * first creates a relation from the entered fields, and other types create a social
         * channel directly.
         */
        public void createChannel(String firstName, String lastName, String email, String phoneNum, int channelType, String message) {

            Log.d(TAG, "createChannel(). firstName={}, lastName={}, email={}, phoneNum={}, type={}, msg={}",
                    firstName, lastName, email, phoneNum, channelType, message);

            if(channelType == 0) {
                if(relationInteractor == null) {
                    // Returns without any view callback, so after cleanup the caller sees no
                    // success or failure.
                    return;
                }

                relationInteractor.createRelation(firstName, lastName, email, "", phoneNum, null, new Interactor.Callback<UserRelation>() {
                    @Override
                    public void onCompleted(UserRelation userRelation) {
                        // A null relation, or cleanup() having run, ends the flow without any
                        // view callback.
                        if(userRelation == null || relationInteractor == null) {
                            return;
                        }
                        // Runs only after the relation exists, because the channel is created from
                        // the returned UserRelation rather than from the raw fields.
                        relationInteractor.createBelrazoChannel(userRelation, false, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String binderId) {

                                // Same welcome-message rule as the other overload: post only if
                                // enabled and non-empty, log failures, and open the conversation
                                // regardless.
                                if(MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
                                    BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
                                    BinderObject binderObj = new BinderObject();
                                    binderObj.setObjectId(binderId);
                                    binderFeedsInteractor.init(binderObj, null);
                                    if(!TextUtils.isEmpty(message)) {
                                        binderFeedsInteractor.forwardTextMessage(message, null, null, new Interactor.Callback<Void>() {
                                            @Override
                                            public void onCompleted(Void object) {
                                                Log.i(TAG, "forwardTextMessage: success");
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                            }
                                        });
                                    }
                                }

                                openBinderById(binderId);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.showFailedMsg(errorCode, errorMessage);
                                }
                            }
                        });
                    }

                    // A relation-creation failure is reported through the same showFailedMsg path
                    // as a channel failure.
                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.showFailedMsg(errorCode, message);
                        }
                    }
                });
            }else {
                // The user id is null because this contact has no existing account id, so only
                // email, name and phone identify them.
                createSocialChannel(email, firstName, lastName, phoneNum, null,channelType,
                        new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String binderId) {
                                openBinderById(binderId);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.showFailedMsg(errorCode, errorMessage);
                                }
                            }
                        });
            }
        }
    }

}
