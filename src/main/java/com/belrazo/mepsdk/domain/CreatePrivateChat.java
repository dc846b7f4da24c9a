/*
 * Opens a one-to-one chat with a given user, reusing an existing conversation when one is found
 * and creating one otherwise. execute first looks up an existing chat. If none is found, it builds
 * a local board when the local-chat flag is on, goes through a relation and channel for external
 * peers, or starts a private conversation. createNonExistingChat is a narrower path that skips the
 * flag and relation routes and can post an opening text message. Every outcome reaches the
 * inherited argument callback as a binder or chat id string.
 */
package com.belrazo.mepsdk.domain;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CreatePrivateChat extends UseCase<UserObject, ApiCallback<String>> {

    /**
     * Both are filled by findExistingChat. execute and createNonExistingChat read binder right
     * after the lookup to decide whether a chat already exists.
     */
    private UserRelation relation;
    private UserBinder binder;
    private RelationManager relationManager;
    private UserRelationInteractor relationInteractor;
    /**
     * Only read by createLocalChat, where it picks which createLocalBoard overload is called.
     */
    private final boolean localChat;

    public CreatePrivateChat(ApiCallback<String> callback) {
        this(false, callback);
    }

    /**
     * Gets the relation manager and sets up a relation interactor against the binder SDK once, so
     * createRelationWithPeer and createBelrazoChannel can use it later.
     */
    public CreatePrivateChat(boolean localChat, ApiCallback<String> callback) {
        super(callback);
        this.localChat = localChat;
        relationManager = MEPCoreManager.getInstance().getRelationManager();
        relationInteractor = new UserRelationInteractorImpl();
        relationInteractor.init(SdkFactory.getBinderSdk(), null);
    }

    /**
     * Builds the invitee list from the peer plus the current user, then starts a conversation. A
     * list with only one entry is rejected with error 500. For example, peer id u1 and current id
     * u2 give [u1, u2] and proceed, while a peer whose id equals the current id gives just [u2]
     * and fails.
     */
    private void startPrivateChat(UserObject user, final String messageText) {
        InviteesVO invitees = new InviteesVO();
        String email = user.getEmail();
        String userId = user.getUserId();
        boolean emailExisted = !TextUtils.isEmpty(email);
        boolean userIdExisted = !TextUtils.isEmpty(userId);
        // The user id is preferred; the email is used only when the peer has no user id. So at
        // most one of the two lists is created.
        if (userIdExisted) {
            invitees.setUserIds(new ArrayList<>());
            invitees.getUserIds().add(userId);
        } else if (emailExisted) {
            invitees.setEmails(new ArrayList<>());
            invitees.getEmails().add(email);
        }
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        String currentUserEmail = myProfileInteractor.getCurrentUser().getEmail();
        String currentUserId = myProfileInteractor.getCurrentUser().getUserId();

        // The current user is added with the same kind of identifier as the peer, so the list
        // never mixes ids and emails.
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            boolean emailExist = false;
            for (String selected : emails) {
                if (selected.equals(currentUserEmail)) {
                    emailExist = true;
                    break;
                }
            }
            if (!emailExist) {
                emails.add(currentUserEmail);
            }
            if (emails.size() <= 1) {
                Log.e("CreatePrivateChat", "Error startPrivateChat emails is less than one");
                if (argument != null) argument.onError(500, null);
                return;
            }
        } else {
            List<String> userIds = invitees.getUserIds();
            boolean idExist = false;
            for (String selected : userIds) {
                if (selected.equals(currentUserId)) {
                    idExist = true;
                    break;
                }
            }
            if (!idExist) {
                userIds.add(currentUserId);
            }
            if (userIds.size() <= 1) {
                Log.e("CreatePrivateChat", "Error startPrivateChat user ids is less than one");
                if (argument != null) argument.onError(500, null);
                return;
            }
        }
        // The result reported to the caller is the new binder id. Sending the optional text is
        // started but not awaited, and its failure is only logged.
        new UserBindersInteractorImpl().startConversation(invitees, false, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder conv) {
                // Null or blank text is skipped; otherwise the trimmed text is forwarded into the
                // new conversation's feed.
                if (messageText != null && !TextUtils.isEmpty(messageText.trim())) {
                    BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
                    BinderObject binder = new BinderObject();
                    binder.setObjectId(conv.getBinderId());
                    feedsInteractor.init(binder, null);
                    feedsInteractor.forwardTextMessage(messageText.trim(), null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i("CreatePrivateChat", "forwardTextMessage: success");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("CreatePrivateChat", "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
                if (argument != null) argument.onCompleted(conv.getBinderId());
            }

            @Override
            public void onError(int errorCode, String message) {
                if (argument != null) argument.onError(errorCode, message);
            }
        });
    }

    /**
     * Order matters: an existing chat is returned before any creation is tried. The local-chat
     * flag wins over both the external-user route and the private-conversation route.
     */
    @Override
    public void execute(UserObject user) {
        findExistingChat(user);
        if (binder != null) {
            if (argument != null) argument.onCompleted(binder.getBinderId());
            return;
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_local_chat)) {
            createLocalChat(user);
            return;
        }

        if (user.isExternalUser()) {
            createRelationWithPeer(user);
        } else {
            startPrivateChat(user, null);
        }
    }

    /**
     * Reuses an existing chat if one is found. Otherwise it always starts a private conversation
     * with the optional opening text, without checking the local-chat flag or creating a relation
     * for external users.
     */
    public void createNonExistingChat(UserObject user, String messageText) {
        findExistingChat(user);
        if (binder != null) {
            Log.i("CreatePrivateChat", "createNonExistingChat: existing");

            if (argument != null) argument.onCompleted(binder.getBinderId());
        } else {
            Log.i("CreatePrivateChat", "createNonExistingChat: create new");
            startPrivateChat(user, messageText);
        }
    }

    /**
     * Chooses where to look by comparing whether the current user and the peer are internal. When
     * exactly one of them is internal, it tries the relation conversation first and falls back to
     * the private one. When both are internal, it looks only for a private conversation. When both
     * are external, no lookup is made and binder keeps whatever value it already had.
     */
    private void findExistingChat(UserObject user) {
        ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();

        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (currentUser.isInternalUser() != user.isInternalUser()) {
            // Internal <-> External relationship
            relation = relationManager.findRelation(user.getUserId());
            if (relation != null) {
                // Look for the relation conversation with this user.
                binder = conversationManager.findMyRelationConversation(user.getUserId());
            }
            // Otherwise fall back to the private conversation.
            if (binder == null) {
                binder = conversationManager.findPrivateConversation(user.getUserId());
            }
        } else {
            // Internal <-> Internal conversation
            // External <-> External is not looked up
            if (currentUser.isInternalUser()) binder = conversationManager.findPrivateConversation(user.getUserId());
        }
    }

    /**
     * For an external peer, creates a relation from the peer's first name, last name and email,
     * then opens a channel for it. A null user is logged and returns without invoking the
     * callback.
     */
    private void createRelationWithPeer(UserObject user) {
        if (user == null) {
            Log.w("CreatePrivateChat", "createRelation: no peer user!");
            return;
        }
        if (relationInteractor != null) {
            relationInteractor.createRelation(user.getFirstName(), user.getLastName(), user.getEmail(), null, null, null, new Interactor.Callback<UserRelation>() {
                @Override
                public void onCompleted(UserRelation relation) {
                    Log.i("CreatePrivateChat", "createRelation: success");
                    createBelrazoChannel(relation);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e("CreatePrivateChat", "createRelation: errorCode={}, message={}", errorCode, message);
                    if (argument != null) argument.onError(errorCode, message);
                }
            });
        }
    }

    /**
     * The chat id passed back by the interactor is handed straight to the caller, and errors are
     * forwarded unchanged.
     */
    private void createBelrazoChannel(UserRelation relation) {
        if (relationInteractor != null) {
            relationInteractor.createBelrazoChannel(relation, false, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String chatID) {
                    Log.i("CreatePrivateChat", "createBelrazoChannel: chatID={}", chatID);
                    if (argument != null) argument.onCompleted(chatID);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e("CreatePrivateChat", "createBelrazoChannel: errorCode={}, message={}", errorCode, message);
                    if (argument != null) argument.onError(errorCode, message);
                }
            });
        }
    }

    /**
     * Both branches forward the resulting binder id or error unchanged. localChat only decides
     * whether the overload with the extra false and true arguments is called or the shorter one.
     */
    private void createLocalChat(UserObject user) {
        if (localChat) {
            Log.d("CreatePrivateChat", "createLocalChat: create direct conversation");

            LocalBoardUtils.createLocalBoard(user, false, true, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    if (argument != null) argument.onCompleted(binderId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (argument != null) argument.onError(errorCode, message);
                }
            });
        } else {
            LocalBoardUtils.createLocalBoard(user, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    if (argument != null) argument.onCompleted(binderId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (argument != null) argument.onError(errorCode, message);
                }
            });
        }
    }

    @Override
    public void dispose() {

    }
}
