/*
 * Builds JSON requests that create, sync or delete local boards through the binder SDK and reports
 * the outcome to an optional Interactor callback. Each request gets a fresh random request id.
 * Create and sync share sendBoardRequest, which hands back the "board_id" from the response data,
 * while delete only signals success or failure. Syncing runs asynchronously in two stages: it
 * first queries the binder to find the peer member and any existing conversation with that user,
 * may apply default notification settings, and only then sends the sync request.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class LocalBoardUtils {

    private LocalBoardUtils () {
        super();
    }

    /**
     * Prefers a relation conversation, but only when exactly one of the two users is internal and
     * a contact relation with the peer exists. For example, an internal current user and an
     * external peer with a relation get their relation conversation. In every other case, or when
     * no relation conversation is found, it falls back to the private conversation. Null is
     * returned when neither exists.
     */
    private static UserBinder findBinderForUser(UserObject peerUser) {
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();

        UserBinder existing = null;
        if (currentUser.isInternalUser() != peerUser.isInternalUser()) {
            // check if exist relation conversation
            if (MEPCoreManager.getInstance().getMEPContactManager().findRelation(peerUser.getUserId()) != null) {
                existing = conversationManager.findMyRelationConversation(peerUser.getUserId());
            }
        }

        if(existing == null) {
            // if no relation conversation, then find direct chat
            existing = conversationManager.findPrivateConversation(peerUser.getUserId());
        }

        return existing;
    }

    /**
     * Create ACD board
     *
     * @param callback the callback with the board id.
     * @param acdTopic ACD topic
     * @param routingChannelId ACD routing channel id
     */
    public static void createACDBoard(final Interactor.Callback<String> callback, String acdTopic, long routingChannelId) {
        // ACD boards are identified by topic name and routing channel instead of a peer user. The
        // new board id arrives through sendBoardRequest.
        JsonRequest request = new JsonRequest("CREATE_LOCAL_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("is_acd", true);
        request.addDataItem("name", acdTopic);
        request.addDataItem("routing_channel", routingChannelId);
        Log.d("LocalBoardUtils", "createACDBoard(), request={}", request);
        sendBoardRequest(request, callback);
    }

    /**
     * Create a local board for direct chat or relation conversation.
     *
     * @param peerUser the peer user of a chat or relation conversation.
     * @param callback the callback with the board id.
     */
    public static void createLocalBoard(UserObject peerUser, final Interactor.Callback<String> callback) {
        // A UserRelation peer creates a relation conversation and any other peer a direct chat, so
        // exactly one of the two flags is true.
        final boolean relationConversation = peerUser instanceof UserRelation;
        final boolean directConversation = !relationConversation;
        createLocalBoard(peerUser, relationConversation, directConversation, callback);
    }

    /**
     * Create a local board.
     *
     * @param peerUser               the peer user of a chat or relation conversation.
     * @param relationConversation true for creating relation conversation.
     * @param directConversation   true for creating direct chat conversation.
     * @param callback             the callback with the board id.
     */
    public static void createLocalBoard(UserObject peerUser, boolean relationConversation, boolean directConversation, final Interactor.Callback<String> callback) {
        // A null peer only logs a warning and the callback is never called, so a caller waiting on
        // it gets no answer.
        if (peerUser == null) {
            Log.w("LocalBoardUtils", "createLocalBoard: no peer user!");
            return;
        }

        Log.d("LocalBoardUtils", "createLocalBoard: isRelationConversation={}, isDirectConversation={}", relationConversation, directConversation);

        JsonRequest request = new JsonRequest("CREATE_LOCAL_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("peer_user_id", peerUser.getUserId());
        // Relation takes precedence: if both flags are true only is_relation is sent, and if both
        // are false neither key is added.
        if (relationConversation) {
            request.addDataItem("is_relation", true);
        } else if (directConversation) {
            request.addDataItem("is_conversation", true);
        }
        // The flags below are the same on every request built here; only peer_user_id, is_external
        // and the conversation flag vary with the input.
        request.addDataItem("is_external", peerUser.isExternalUser());
        request.addDataItem("invite_directly", false);
        request.addDataItem("email_off", true);
        request.addOptionItem("supress_invite_feed", true);

        Log.d("LocalBoardUtils", "createLocalBoard(), request={}", request);
        sendBoardRequest(request, callback);
    }

    /**
     * Sync a local board.
     *
     * @param boardId  the id of the board to sync.
     * @param callback the callback for the task status.
     */
    public static void syncLocalBoard(final String boardId, final Interactor.Callback<String> callback) {
        // A null or empty id fails fast by throwing, before any query or request is made.
        if (TextUtils.isEmpty(boardId)) {
            throw new IllegalArgumentException("No board id!");
        }

        final JsonRequest request = new JsonRequest("SYNC_LOCAL_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The request is final and captured by the callbacks below, so a board_id added during the
        // query is included when finish later sends it.
        request.setObjectId(boardId);

        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        // Sends the sync request. Every branch of the query handling calls this exactly once, so
        // the request goes out even when the query or the notification settings fail.
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                Log.d("LocalBoardUtils", "syncLocalBoard(), request={}", request);
                sendBoardRequest(request, callback);
            }
        };
        interactor.queryBinder(boardId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d("LocalBoardUtils", "queryBinder: success==" + userBinder);
                UserObject peerUser = null;
                if (userBinder != null) {
                    // The peer is the first member that is not the current user. With no members,
                    // or with only the current user, no board_id is added.
                    List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (!member.isMyself()) {
                                peerUser = member;
                                break;
                            }
                        }
                        if (peerUser != null) {

                            UserBinder existing = findBinderForUser(peerUser);
                            if (existing != null) {
                                Log.d("LocalBoardUtils", "syncLocalBoard: chat {} already existing.", existing.getBinderId());
                                // Adds the id of the existing chat found for this peer as board_id
                                // on the pending sync request.
                                request.addDataItem("board_id", existing.getBinderId());
                            }
                        }
                    }
                }
                // Default notification settings are applied only when the binder qualifies and has
                // no notification level of its own. The sync is sent after that call ends, whether
                // it succeeded or failed.
                if (CoreSdkUtils.canApplyDefaultNotificationSettings(userBinder) && !userBinder.hasNotificationLevel()) {
                    interactor.applyDefaultNotificationSettings(userBinder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d("LocalBoardUtils", "applyDefaultNotificationSettings: success");
                            finish.run();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("LocalBoardUtils", "applyDefaultNotificationSettings: errorCode={}, message={}", errorCode, errorMsg);
                            finish.run();
                        }
                    });
                } else {
                    // These logs only record which reason skipped the defaults; the sync is sent
                    // in every case.
                    if (userBinder == null) {
                        Log.w("LocalBoardUtils", "queryBinder: invalid board id!");
                    } else if (userBinder.hasNotificationLevel()) {
                        Log.d("LocalBoardUtils", "queryBinder: set notification level manually");
                    }
                    finish.run();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("LocalBoardUtils", "queryBinder: errorCode={}, message={}", errorCode, errorMsg);
                // A failed query still sends the sync, just without a board_id data item.
                finish.run();
            }
        });
    }

    /**
     * Delete a local board.
     *
     * @param boardId  the id of the board to delete.
     * @param callback the callback for the task status.
     */
    public static void deleteLocalBoard(final String boardId, final Interactor.Callback<Void> callback) {
        if (TextUtils.isEmpty(boardId)) {
            throw new IllegalArgumentException("No board id!");
        }
        // Unlike sync, the board id goes into the data as board_id rather than as the object id,
        // and success passes no value.
        JsonRequest request = new JsonRequest("DELETE_LOCAL_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("board_id", boardId);
        Log.d("LocalBoardUtils", "deleteLocalBoard(), request={}", request);
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                // Any code type other than SUCCESS is reported through onError with the response's
                // error code and description. A null callback means the result is dropped.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shared by create and sync. On SUCCESS the callback receives the "board_id" string from the
     * response data, or null if the response carries no data.
     */
    private static void sendBoardRequest(JsonRequest request, final Interactor.Callback<String> callback) {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String boardId = null;
                    JsonResponseData responseData = jsonResponse.getDatas();
                    if (responseData != null) {
                        boardId = responseData.stringValueWithKey("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }
}
