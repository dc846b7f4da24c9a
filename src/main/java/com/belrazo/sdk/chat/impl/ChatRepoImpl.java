/*
 * Turns the SDK's chat calls into requests on one UserBindersInteractor and turns binders that
 * come back into chats. Reads (getList, getChatById) go to UserBinderUtils instead, while create,
 * start, accept, decline and delete use interactor callbacks that end in the caller's ApiCallback.
 * Change events pass through the adapter set in setOnChangedListener and then the toChats filter.
 * Every failure takes one route: the server code goes through ErrorCodeUtils before it reaches the
 * caller.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chats of the current user through one user-binders interactor created in the constructor;
 * cleanup releases it. Chats reach the caller as MEPChatImpl around a ChatImpl, and meets are left
 * out. Every chat passed in must be a MEPChatImpl.
 */
public class ChatRepoImpl implements ChatRepo {
    private static final String TAG = "ChatRepoImpl";

    /**
     * Made once per repo and never replaced; all write requests and the change subscription share
     * it.
     */
    private final UserBindersInteractor userBindersInteractor;

    public ChatRepoImpl() {
        userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
    }

    @Override
    public void cleanup() {
        // The app's listener is detached first, by the same path as passing null, and only then is
        // the interactor released.
        setOnChangedListener(null);
        userBindersInteractor.cleanup();
    }

    /**
     * The list is filled by the binder request; it holds the chats only if that request completed
     * before this method returned.
     */
    @Override
    public List<MEPChat> getList() {
        // Each call builds new wrappers, so chats from two calls are never the same objects, even
        // for one binder.
        return toChats(UserBinderUtils.getAllUserBinders());
    }

    /**
     * Changes arrive once the chats are subscribed, which setting a listener does.
     */
    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<MEPChat> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // A null listener only removes the callback; the subscription made by an earlier call is
        // left as it is.
        if (listener == null) {
            userBindersInteractor.setOnUserBinderCallback(null);
            return;
        }
        // Each event list goes through toChats, so meets never reach the listener and a null list
        // arrives as an empty one.
        userBindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> createdBinders) {
                listener.onCreated(toChats(createdBinders));
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> updatedBinders) {
                listener.onUpdated(toChats(updatedBinders));
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> deletedBinders) {
                listener.onDeleted(toChats(deletedBinders));
            }
        });
        // Subscribing after the callback is set means the first events already have a receiver.
        userBindersInteractor.subscribe(true, null);
    }

    /**
     * An empty orgId selects the unique-id path; any other orgId sends the peer under that org.
     */
    @Override
    public void startIndividualChat(String peerJid, String orgId, final ApiCallback<MEPChat> callback) {
        Log.i(TAG, "startIndividualChat() called with: peer = {}, orgId = {}", peerJid, orgId);
        // The peer goes in one of two ways: orgId "o1" gives the map {"o1": [peerJid]}, while null
        // or "" (TextUtils.isEmpty) gives the unique-id list [peerJid].
        InviteesVO inviteesVO = new InviteesVO();
        List<String> ids = new ArrayList<>();
        ids.add(peerJid);
        if (!TextUtils.isEmpty(orgId)) {
            Map<String, List<String>> orgIds = new HashMap<>();
            orgIds.put(orgId, ids);
            inviteesVO.setOrgIds(orgIds);
        } else {
            inviteesVO.setUniqueIds(ids);
        }
        userBindersInteractor.startConversation(inviteesVO, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "startIndividualChat: success");
                // The new binder is wrapped the same way as list items, MEPChatImpl around
                // ChatImpl, so it can be passed back to accept, decline or delete.
                callback.onCompleted(new MEPChatImpl(new ChatImpl(userBinder)));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startIndividualChat: errorCode = {}, message = {}", errorCode, message);
                notifyError(callback, errorCode);
            }
        });
    }

    @Override
    public void createGroupChat(String topic, final ApiCallback<MEPChat> callback) {
        Log.i(TAG, "createGroupChat() called with: topic = {}", topic);
        // The topic goes straight to the interactor; no check on empty or null text is made here.
        userBindersInteractor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "createGroupChat: success");
                callback.onCompleted(new MEPChatImpl(new ChatImpl(userBinder)));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createGroupChat: errorCode = {}, message = {}", errorCode, message);
                notifyError(callback, errorCode);
            }
        });
    }

    @Override
    public void acceptChat(MEPChat chat, final ApiCallback<Void> callback) {
        // chat.getId() runs before the cast, so a null chat throws NullPointerException and a chat
        // of another type throws ClassCastException, both before any request is sent.
        Log.i(TAG, "acceptChat() called with: chat = {}", chat.getId());
        userBindersInteractor.acceptBinder(((MEPChatImpl) chat).getUserBinder(), voidCallback("acceptChat", callback));
    }

    @Override
    public void declineChat(MEPChat chat, final ApiCallback<Void> callback) {
        Log.i(TAG, "declineChat() called with: chat = {}", chat.getId());
        userBindersInteractor.declineBinder(((MEPChatImpl) chat).getUserBinder(), voidCallback("declineChat", callback));
    }

    /**
     * Sends the one delete request; the chat screens use the same request to leave a chat.
     */
    @Override
    public void deleteOrLeaveChat(MEPChat chat, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteOrLeaveChat() called with: chat = {}", chat.getId());
        userBindersInteractor.deleteBinder(((MEPChatImpl) chat).getUserBinder(), voidCallback("deleteOrLeaveChat", callback));
    }

    /**
     * Returns null when the query has not completed before the return or finds no binder.
     */
    @Override
    public MEPChat getChatById(String binderId) {
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderId);
        return userBinder == null ? null : new MEPChatImpl(new ChatImpl(userBinder));
    }

    /**
     * Shared adapter for the three requests with no result: name only labels log lines, and a null
     * callback is allowed, so those requests may be sent with no callback.
     */
    private static Interactor.Callback<Void> voidCallback(final String name, final ApiCallback<Void> callback) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "{}: success", name);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "{}: errorCode = {}, message = {}", name, errorCode, message);
                notifyError(callback, errorCode);
            }
        };
    }

    /**
     * The server code is converted to an SDK code and the message is derived from it.
     */
    private static void notifyError(ApiCallback<?> callback, int errorCode) {
        // With a null callback the error stays only in the log line written before this call.
        if (callback != null) {
            // The message comes from the converted code, not from the server's message text, which
            // is only logged.
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
        }
    }

    /**
     * One MEPChatImpl per binder that is not a meet, in the same order; a null input gives an
     * empty list.
     */
    private static List<MEPChat> toChats(Collection<UserBinder> binders) {
        // Collections.emptyList() is immutable, so a caller must not add to the list returned for
        // null input.
        if (binders == null) return Collections.emptyList();
        List<MEPChat> chats = new ArrayList<>();
        for (UserBinder binder : binders) {
            // Example: three binders where the second is a meet give two chats, the first and the
            // third, in that order.
            if (binder.isMeet()) continue;
            chats.add(new MEPChatImpl(new ChatImpl(binder)));
        }
        return chats;
    }
}
