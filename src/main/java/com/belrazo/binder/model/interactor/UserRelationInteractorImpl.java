/*
 * Manages a user's relations through MxBinderSdk JSON requests. It creates relations directly or
 * from a QR token, confirms relations into channels, creates and reactivates social connections,
 * invites internal users, and resends invitations or email verification. Each request gets a
 * random request id, and each one-shot response is mapped onto the caller's callback as either a
 * result or an error code and description. Relation lists are read once with retrieve or kept live
 * with subscribe, and both paths fill one shared cache keyed by relation id. Changes from the live
 * subscription go to the callback given in init, which must run before any request; cleanup drops
 * the subscription and empties the cache.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.util.CoreSdkUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UserRelationInteractorImpl implements UserRelationInteractor {

    private static final String TAG = "UserRelationInteractorImpl";

    /**
     * Set only by init; request methods read the current user id from it and send through it. Only
     * retrieve and subscribe check it for null before use.
     */
    private MxBinderSdk sdk;

    /**
     * Receives batches of created, updated and deleted relations from subscription updates. It may
     * be null, in which case updates still change the cache but nobody is notified.
     */
    private OnUserRelationCallback relationCallback;

    /**
     * Request id of the active subscription, also used as the key of its registered listener; it
     * is null when no subscription is active.
     */
    private String subscriptionId = null;

    /**
     * Maps relation id to UserRelation so that retrieve, subscribe and updates reuse the same
     * instance for an id. Callers receive values() of this map, so they see its later changes.
     */
    private final Map<String, UserRelation> relationCache = new HashMap<>();

    @Override
    public void cleanup() {
        // Unsubscribing first stops updates from reaching handleRelationsUpdated before the cache
        // it fills is emptied.
        unsubscribe();
        relationCache.clear();
    }

    @Override
    public void createBelrazoChannel(final UserRelation userRelation, String welcomeMessage, final boolean isResendInvitation, final Interactor.Callback<String> callback) {
        // Confirms the given relation; a successful response may carry a board_id, which is passed
        // to the callback.
        JsonRequest req = new JsonRequest("CONFIRM_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("relation_id", userRelation.getId());
        // Sent as an option item rather than a data item, unlike every other field of this
        // request.
        req.addOptionItem("supress_invite_feed", true);
        if (!TextUtils.isEmpty(welcomeMessage)) {
            req.addDataItem("welcome_message", welcomeMessage);
        }
        // A resend adds resend_email and also skips the notification-settings follow-up in the
        // response handler.
        if (isResendInvitation) {
            req.addDataItem("resend_email", true);
        }
        Log.d(TAG, "createBelrazoChannel, req={}", req);
        // A fresh binder interactor per call, captured by the listener and used only for the
        // follow-up query on the new board.
        final UserBindersInteractor binderInteractor = new UserBindersInteractorImpl();
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "createBelrazoChannel(), response={}", response);
                if (response.isRequestSuccess()) {
                    String boardId = null;
                    JsonResponseData responseData = response.getDatas();
                    // Success without a data block leaves boardId null; the callback still
                    // completes, with null.
                    if (responseData != null) {
                        boardId = responseData.stringValueWithKey("board_id");
                    }
                    Log.d(TAG, "createBelrazoChannel: boardId={}, isResendInvitation={}", boardId, isResendInvitation);

                    // Try to apply notification settings to the new created board if any.
                    if (!TextUtils.isEmpty(boardId) && !isResendInvitation) {
                        binderInteractor.queryBinder(boardId, new Interactor.Callback<UserBinder>() {

                            @Override
                            public void onCompleted(UserBinder binder) {
                                Log.d(TAG, "queryBinder: success==" + binder);
                                // The defaults are applied only when CoreSdkUtils allows it for
                                // the queried binder; otherwise nothing else happens.
                                if (CoreSdkUtils.canApplyDefaultNotificationSettings(binder)) {
                                    binderInteractor.applyDefaultNotificationSettings(binder, new Interactor.Callback<Void>() {

                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            Log.d(TAG, "applyDefaultNotificationSettings: success");
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            Log.e(TAG, "applyDefaultNotificationSettings: errorCode={}, message={}", errorCode, message);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    }

                    // Completion is reported as soon as the binder query has been started, without
                    // waiting for it or for the settings; failures of either are only logged and
                    // never reach this callback.
                    if (callback != null) {
                        callback.onCompleted(boardId);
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
    public void createBelrazoChannel(final UserRelation userRelation, final boolean isResendInvitation, final Interactor.Callback<String> callback) {
        // A null welcome message makes the main overload leave out welcome_message.
        createBelrazoChannel(userRelation, null, isResendInvitation, callback);
    }

    @Override
    public void createSocialChannel(String email, String firstName, String lastName, String phoneNumber, String userId, int type, final Interactor.Callback<String> callback) {
        // Reorders the arguments: userId becomes user_id and phoneNumber goes to phone_num. The
        // null resend flag leaves resend_invitation_code out of the request entirely.
        createSocialConnection(userId, firstName, lastName, email, phoneNumber, type, null, callback);
    }

    @Override
    public void reactivateSocialConnection(String boardId, int type, final Interactor.Callback<Void> callback) {
        // Reactivates the connection for a board and reports only success or failure. Success is
        // tested through getCodeType() rather than isRequestSuccess().
        JsonRequest req = new JsonRequest("REACTIVATE_SOCIAL_CONNECTION");
        req.setObjectId(sdk.getUserId());
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("board_id", boardId);
        req.addDataItem("type", type);

        Log.i(TAG, "reactivateSocialConnection: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.i(TAG, "reactivateSocialConnection: response={}", jsonResponse);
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

    @Override
    public void inviteInternalUser(String firstName, String lastName,
                                   String email, String phoneNumber, String displayId,
                                   final Interactor.Callback<Void> callback) {
        // Validation throws synchronously, before any request is built, and the callback is not
        // called.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Email and phone number cannot be empty at the same time!");
        }
        Log.i(TAG, "inviteInternal(), email={}, phoneNumber={}", email, phoneNumber);

        JsonRequest req = new JsonRequest("INVITE_INTERNAL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        // Targets the organization id from the MyProfileInteractorImpl singleton instead of the
        // current user id that the other requests use.
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if(!TextUtils.isEmpty(firstName)) {
            req.addDataItem("first_name", firstName);
        }
        // last_name is sent even when empty or null, while each other field is left out when
        // empty.
        req.addDataItem("last_name", lastName);

        if (!TextUtils.isEmpty(email)) {
            req.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.addDataItem("phone_number", phoneNumber);
        }
        if(!TextUtils.isEmpty(displayId)) {
            req.addDataItem("display_id", displayId);
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.i(TAG, "inviteInternal(), response={}", jsonResponse);
                if (jsonResponse.isRequestSuccess()) {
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

    @Override
    public void reInviteSocialChannel(String objectId, String email, String contactId, int type, final Interactor.Callback<Void> callback) {
        // Adapts the board-id callback of createSocialConnection to a Void callback. A null
        // callback stays null, and createSocialConnection checks for that before calling it.
        Interactor.Callback<String> listener = null;
        if (callback != null){
            listener = new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            };
        }
        // contactId fills the phone_num slot and the names stay null, so they are omitted.
        // Boolean.TRUE adds resend_invitation_code=true.
        createSocialConnection(objectId, null, null, email, contactId, type, Boolean.TRUE, listener);
    }

    /**
     * Shared by createSocialChannel and reInviteSocialChannel. isResendInvitation has three
     * states: null omits the flag, and TRUE or FALSE is sent as given.
     */
    private void createSocialConnection(String objectId, String firstName, String lastName, String email, String contactId, int type, Boolean isResendInvitation, final Interactor.Callback<String> callback) {
        JsonRequest req = new JsonRequest("CREATE_SOCIAL_CONNECTION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("type", type);
        // email is added even when null or empty, unlike the fields below, which are added only
        // when non-empty.
        req.addDataItem("email", email);
        if (!TextUtils.isEmpty(contactId)) {
            req.addDataItem("phone_num", contactId);
        }
        if (!TextUtils.isEmpty(firstName)) {
            req.addDataItem("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.addDataItem("last_name", lastName);
        }
        // objectId is sent as the target user_id; the request object id is always the current
        // user.
        if (!TextUtils.isEmpty(objectId)) {
            req.addDataItem("user_id", objectId);
        }
        if(isResendInvitation != null){
            req.addDataItem("resend_invitation_code", isResendInvitation);
        }
        Log.d(TAG, "createSocialChannel, req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "createSocialChannel(), response={}", response);
                if (response.isRequestSuccess()) {
                    String boardId = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        boardId = responseData.stringValueWithKey("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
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
    public void init(MxBinderSdk sdk, OnUserRelationCallback cb) {
        // No validation; a second call replaces both the sdk and the callback, and an existing
        // subscriptionId is kept as it is.
        this.sdk = sdk;
        this.relationCallback = cb;
    }

    @Override
    public void retrieve(final Interactor.Callback<Collection<UserRelation>> callback) {
        if (this.sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sdk.getUserId());
        // Asks for the relations property of the current user; the response is parsed into
        // relationCache by handleRelationsResponse.
        request.addDataItem("property", "relations");
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Uses the same handler as the first full result of subscribe, so both paths merge
                // into the same cache.
                handleRelationsResponse(response, callback);
            }
        });
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserRelation>> callback) {
        if (this.sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Drops any earlier listener first, so at most one subscription is active and a previous
        // callback no longer receives results.
        unsubscribe();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // The same random id is used as the listener key and as the request id, so the SDK can
        // route responses for this request to the listener.
        subscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {

            // Full results go through handleRelationsResponse to the caller's callback, while
            // incremental changes go through handleRelationsUpdated to relationCallback.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRelationsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleRelationsUpdated(response);
            }
        });
        // The listener is registered before sendLongRequest, so it is already in place when
        // responses for this id arrive.
        request.setRequestId(subscriptionId);
        request.setObjectId(this.sdk.getUserId());
        request.addDataItem("property", "relations");
        request.setSubscribe(true);
        sdk.sendLongRequest(request);
    }

    @Override
    public void unsubscribe() {
        Log.d(TAG, "unsubscribe: ");
        // The sdk is touched only when a subscription exists, so cleanup before init or a repeated
        // unsubscribe does nothing. Only the local listener is removed; no request is sent to stop
        // the subscription.
        if (!TextUtils.isEmpty(subscriptionId)) {
            sdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void createRelation(String firstName, String lastName, String email, String uniqueId, String phoneNumber,
                               String welcomeMessage, Interactor.Callback<UserRelation> callback) {
        // The empty displayId fails the isEmpty check in the full overload, so display_id is
        // omitted.
        createRelation(firstName, lastName, "", email, uniqueId, phoneNumber, welcomeMessage, callback);
    }

    @Override
    public void createRelation(String firstName, String lastName, String displayId, String email, String uniqueId, String phoneNumber,
                               String welcomeMessage, final Interactor.Callback<UserRelation> callback) {

        // Throws synchronously before any request is built, and the callback is not called.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Email and phone number cannot be empty at the same time!");
        }
        Log.i(TAG, "createRelation(), email={}, phoneNumber={}", email, phoneNumber);

        JsonRequest req = new JsonRequest("CREATE_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        if(!TextUtils.isEmpty(firstName)) {
            req.addDataItem("first_name", firstName);
        }
        req.addDataItem("last_name", lastName);
        if(!TextUtils.isEmpty(displayId)) {
            req.addDataItem("display_id", displayId);
        }
        if (!TextUtils.isEmpty(email)) {
            req.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(uniqueId)) {
            req.addDataItem("unique_id", uniqueId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(welcomeMessage)) {
            req.addDataItem("welcome_message", welcomeMessage);
        }
        req.addDataItem("no_relation_board", true);
        req.addOptionItem("supress_invite_feed", true);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "createRelation(), response={}", response);
                if (response.isRequestSuccess()) {
                    // On success without a data block the callback gets a null relation. The new
                    // relation is not added to relationCache here; it only enters the cache
                    // through a list result or an ADD update.
                    UserRelation ur = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        final String relationId = responseData.stringValueWithKey("relation_id");
                        ur = new UserRelation(sdk.getUserId(), relationId);
                    }
                    if (callback != null) {
                        callback.onCompleted(ur);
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
    public void createRelation(final String qrToken, final Interactor.Callback<Map.Entry<UserRelation, String>> callback) {

        JsonRequest req = new JsonRequest("CREATE_RELATION_VIA_QR_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("no_relation_board", true);
        req.addDataItem("qr_token", qrToken);
        Log.d(TAG, "createRelation, req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // With no callback the response is ignored entirely, including errors, and nothing
                // is logged.
                if (callback == null) {
                    return;
                }
                if (!response.isRequestSuccess()) {
                    Log.d(TAG, "createRelation failed, error response[{}] received", response);
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }
                JsonResponseData responseData = response.getDatas();
                if (responseData == null) {
                    Log.d(TAG, "createRelation failed, no data field in response[{}]", response);
                    // -1 is a local error code for a successful response that lacks the expected
                    // data.
                    callback.onError(-1, "no relation nor board found");
                    return;
                }
                final String relationId = responseData.stringValueWithKey("relation_id");
                // Only relation_id is required; board_id may be absent. For example, a response
                // with relation_id "r1" and no board_id completes with the entry (relation r1,
                // null).
                final String boardId = responseData.stringValueWithKey("board_id");
                if (TextUtils.isEmpty(relationId)) {
                    Log.d(TAG, "createRelation failed, no relation in response[{}]", response);
                    callback.onError(-1, "no relation found");
                    return;
                }
                final UserRelation ur = new UserRelation(sdk.getUserId(), relationId);
                // The entry's key is the new relation and its value is the board id, which may be
                // null.
                callback.onCompleted(new AbstractMap.SimpleEntry<UserRelation, String>(ur, boardId));
            }
        });
    }

    @Override
    public void requestEmailVerification(String userId, final Interactor.Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // The user to verify is passed as client_user_id, while the request object is the current
        // user.
        req.addDataItem("client_user_id", userId);
        Log.d(TAG, "requestEmailVerification(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Unlike the other handlers, this response is not logged before it is dispatched.
                if (response.isRequestSuccess()) {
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

    /**
     * Uses the same CONFIRM_RELATION request as createBelrazoChannel but applies no notification
     * settings. With both flags false, no resend flag is sent at all. A null relation throws
     * before any request.
     */
    @Override
    public void resendInvitationForBelrazoChannel(final UserRelation relation, boolean email, boolean sms, final Interactor.Callback<String> callback) {
        if (relation == null) {
            throw new IllegalArgumentException("relation cannot be empty!");
        }
        JsonRequest req = new JsonRequest("CONFIRM_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("relation_id", relation.getId());
        req.addOptionItem("supress_invite_feed", true);
        // The two flags are independent; when both are true, resend_email and resend_sms are both
        // sent.
        if (email) {
            req.addDataItem("resend_email", true);
        }
        if (sms) {
            req.addDataItem("resend_sms", true);
        }
        Log.d(TAG, "resendInvitationForBelrazoChannel, req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "resendInvitationForBelrazoChannel: response={}", response);
                if (response.isRequestSuccess()) {
                    String boardId = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        boardId = responseData.stringValueWithKey("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shared by retrieve and the first subscription result. On success the callback receives the
     * live values() view of relationCache, not a snapshot of this response.
     */
    private void handleRelationsResponse(JsonResponse response, final Interactor.Callback<Collection<UserRelation>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            Log.d(TAG, "handleRelationsResponse: {}", response);
            Collection<UserRelation> relations  = parseRelations(response.getDatas());
            if (callback != null) {
                callback.onCompleted(relations);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies incremental relation changes to relationCache and reports them to relationCallback.
     * A failed response is ignored with no callback and no log.
     */
    private void handleRelationsUpdated(JsonResponse response) {
        if (response.isRequestSuccess()) {
            JsonResponseData responseData = response.getDatas();
            if (responseData == null) {
                Log.w(TAG, "handleRelationsUpdated: no response content!");
                return;
            }
            List<JsonResponseData> relationsData = responseData.datasWithKey("relations");
            if (relationsData == null) {
                Log.w(TAG, "handleRelationsUpdated: no relations data!");
                return;
            }
            List<UserRelation> added = null;
            List<UserRelation> updated = null;
            List<UserRelation> deleted = null;
            // Each entry carries an operation and a relation id. Entries with a missing or unknown
            // operation are skipped.
            for (JsonResponseData relationData : relationsData) {
                String op = relationData.stringValueWithKey("operation");
                String relationId = relationData.stringValueWithKey("id");
                if ("ADD".equals(op)) {
                    // A repeated ADD reuses the cached instance instead of replacing it, but is
                    // still reported as created.
                    UserRelation ur = relationCache.get(relationId);
                    if (ur == null) {
                        ur = new UserRelation(sdk.getUserId(), relationId);
                        relationCache.put(relationId, ur);
                    }
                    if (added == null) {
                        added = new ArrayList<UserRelation>();
                    }
                    added.add(ur);
                } else if ("UPDATE".equals(op)) {
                    // UPDATE changes no fields here; it only reports the cached instance. An id
                    // that is not cached is neither added nor reported.
                    UserRelation ur = relationCache.get(relationId);
                    if (ur != null) {
                        if (updated == null) {
                            updated = new ArrayList<UserRelation>();
                        }
                        updated.add(ur);
                    }
                } else if ("DELETE".equals(op)) {
                    // DELETE removes the id from the cache and is reported only if the id was
                    // cached.
                    UserRelation ur = relationCache.remove(relationId);
                    if (ur != null) {
                        if (deleted == null) {
                            deleted = new ArrayList<UserRelation>();
                        }
                        deleted.add(ur);
                    }
                }
            }
            // Callbacks fire in the order created, updated, deleted, at most once each per
            // response, and only for non-empty lists. For example, ADD a, UPDATE b (cached) and
            // DELETE c (not cached) produce onRelationsCreated([a]) and onRelationsUpdated([b]),
            // with no delete call.
            if (relationCallback != null) {
                if (added != null && !added.isEmpty()) {
                    relationCallback.onRelationsCreated(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    relationCallback.onRelationsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    relationCallback.onRelationsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Merges listed relation ids into relationCache by adding new ids and keeping existing
     * instances. Ids missing from the response stay cached, and null data returns the current
     * cache unchanged.
     */
    private Collection<UserRelation> parseRelations(JsonResponseData responseData) {
        if (responseData != null) {
            List<JsonResponseData> users = responseData.datasWithKey("relations");
            for (JsonResponseData info : users) {
                final String id = info.stringValueWithKey("id");
                UserRelation relation = relationCache.get(id);
                if (relation == null) {
                    relation = new UserRelation(sdk.getUserId(), id);
                    relationCache.put(id, relation);
                }
            }
        }
        // values() is a view backed by the HashMap, so later additions and removals by either
        // handler show through in the collection callers hold.
        return relationCache.values();
    }
}
