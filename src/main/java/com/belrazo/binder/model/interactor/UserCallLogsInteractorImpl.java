/*
 * Keeps the current user's call logs in step with the server through the binder SDK. It supports a
 * one-shot listing, a long-lived subscription, and create, update and delete requests. Each
 * operation sends a JsonRequest, and its reply arrives later on an SDK listener. Listing and
 * subscription replies pass through handleCallLogsResponse, which fills the shared callLogs cache
 * keyed by log id. Subscription pushes go to handleCallLogsUpdate, which adds, looks up or removes
 * cache entries and reports them to the listener given to init. Every request except createCallLog
 * with a null param reads currentUser, so init must run first, and cleanup ends the subscription
 * and drops the cache and listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {
    private static final String logTag = UserCallLogsInteractorImpl.class.getSimpleName();

    private final MxBinderSdk binderSdk;
    /**
     * clearLogs, handleCallLogsResponse and handleCallLogsUpdate lock on this map while
     * iterating, reading or filling it.
     */
    private final Map<String, UserCallLog> callLogs = new HashMap<>();

    /**
     * Id of the live subscription, or null when there is none. It is both the key the subscribe
     * listener is registered under and the request id of the long request.
     */
    private String subscribeId;
    private UserObject currentUser;
    private OnUserCallLogCallback listener;

    public UserCallLogsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Returns false, with a warning, only while init has not supplied a user; callers then return
     * without sending anything or invoking any callback.
     */
    private boolean checkUserValid() {
        if (currentUser == null) {
            Log.w(logTag, "checkUserValid: current user object is null!");
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no subscription is active, so it can be called repeatedly or before any
     * subscribe.
     */
    private void unregisterSubscription() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Only stores the user and callback; no request is sent. Calling it again replaces both, but
     * an active subscription keeps running.
     */
    @Override
    public void init(UserObject user, OnUserCallLogCallback logCallback) {
        currentUser = user;
        listener = logCallback;
    }

    @Override
    public void cleanup() {
        // Unregisters first so subscription updates stop being routed here. The listener is then
        // nulled, so handleCallLogsUpdate reports nothing, but currentUser stays set.
        unregisterSubscription();
        callLogs.clear();
        listener = null;
    }

    @Override
    public void retrieveCallLogs(Callback<List<UserCallLog>> resultCallback) {
        // No checkUserValid here, so currentUser must already be set by init, or getObjectId
        // throws. The result goes through handleCallLogsResponse, so the returned logs are the
        // same objects held in the cache.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());

        req.addDataItem("property", "call_logs");

        Log.i(logTag, "subscribeCallLogs: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCallLogsResponse(resp, resultCallback);
            }
        });
    }

    @Override
    public void subscribeCallLogs(Callback<List<UserCallLog>> resultCallback) {
        if (!checkUserValid()) {
            return;
        }

        // Drops any earlier subscription first, so this instance has at most one registered, and
        // the old listener gets no further pushes.
        unregisterSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent. onExecute carries the initial
        // list to resultCallback, and onResponse carries later pushes to handleCallLogsUpdate.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleCallLogsResponse(resp, resultCallback);
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCallLogsUpdate(resp);
            }
        });
        // The request reuses subscribeId as its id, the same key the listener was registered under
        // above.
        req.setRequestId(subscribeId);
        req.setObjectId(currentUser.getObjectId());
        req.setSubscribe(true);

        req.addDataItem("property", "call_logs");

        Log.i(logTag, "subscribeCallLogs: req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Sends one delete request per cached log, with no callback, and leaves the map itself
     * untouched. Entries leave the cache only when DELETE pushes reach handleCallLogsUpdate. With
     * an empty cache nothing is sent.
     */
    @Override
    public void clearLogs() {
        synchronized (callLogs) {
            Set<Map.Entry<String, UserCallLog>> sets = callLogs.entrySet();
            if (sets != null) {
                for (Map.Entry<String, UserCallLog> entry : sets) {
                    UserCallLog log = entry.getValue();
                    deleteCallLog(log, null);
                }
            }
        }
    }

    @Override
    public void createCallLog(final CallLogParam param, final Callback<UserCallLog> resultCallback) {
        if (param == null) {
            Log.w(logTag, "createCallLog: <param> cannot be null!");
            return;
        }

        // A null param returns before this point without invoking resultCallback. Call type,
        // status and both client types are always sent, while board id, session key, peer id and
        // SIP address are added only when non-empty.
        JsonRequest req = new JsonRequest("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());

        req.addDataItem("call_type", param.callType);
        req.addDataItem("call_status", param.callStatus);
        req.addDataItem("call_client_type", param.clientType);

        if (!StringUtils.isEmpty(param.meetBinderId)) {
            req.addDataItem("board_id", param.meetBinderId);
        }

        if (!StringUtils.isEmpty(param.meetId)) {
            req.addDataItem("session_key", param.meetId);
        }

        if (!StringUtils.isEmpty(param.peerUserId)) {
            req.addDataItem("peer_user_id", param.peerUserId);
        }

        req.addDataItem("peer_client_type", param.peerClientType);
        if (!StringUtils.isEmpty(param.peerSipAddress)) {
            req.addDataItem("peer_sip_address", param.peerSipAddress);
        }

        Log.i(logTag, "createCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // A null reply returns without invoking resultCallback, so the caller is never
                // notified.
                if (resp == null) {
                    Log.w(logTag, "onResponse: no response content!");
                    return;
                }

                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the returned log carries only its new id and the owner's object
                    // id; if the reply has no data, onCompleted receives null. The log is not put
                    // into callLogs; it reaches the cache through a subscription ADD push or a
                    // later listing.
                    UserCallLog log = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String logId = datas.stringValueWithKey("call_log_id");
                        log = new UserCallLog();
                        log.setObjectId(currentUser.getObjectId());
                        log.setId(logId);
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(log);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateCallLog(final UserCallLog log, final int status,
            final Callback<Void> resultCallback) {
        // A null log or missing user returns without invoking resultCallback.
        if (log == null) {
            Log.w(logTag, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(log.getId());
        req.setObjectId(currentUser.getObjectId());

        req.addDataItem("call_status", status);
        // The client type is sent as the fixed value 10, not taken from the log or a parameter.
        req.addDataItem("call_client_type", 10);

        Log.i(logTag, "updateCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.i(logTag, "updateCallLog: response={}", resp);
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same as the two-argument update, except that board id and session key are sent only when
     * non-empty and are omitted otherwise.
     */
    @Override
    public void updateCallLog(final UserCallLog log, final int status, final String sessionKey,
            final String meetBinderId, final Callback<Void> resultCallback) {
        if (log == null) {
            Log.w(logTag, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(log.getId());
        req.setObjectId(currentUser.getObjectId());

        req.addDataItem("call_status", status);
        if (!StringUtils.isEmpty(meetBinderId)) {
            req.addDataItem("board_id", meetBinderId);
        }

        if (!StringUtils.isEmpty(sessionKey)) {
            req.addDataItem("session_key", sessionKey);
        }

        req.addDataItem("call_client_type", 10);

        Log.i(logTag, "updateCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deleting here does not touch callLogs. The cached entry is removed only when a DELETE push
     * arrives for its id.
     */
    @Override
    public void deleteCallLog(final UserCallLog log, final Callback<Void> resultCallback) {
        if (log == null) {
            Log.w(logTag, "deleteCallLog: <log> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_DELETE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());

        req.addDataItem("call_log_id", log.getId());

        Log.i(logTag, "deleteCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Builds the result in reply order, reusing cached objects for known ids and caching new ones.
     * For example, with cache {a} and reply [a, b], the list is [a (same object), b (new)] and the
     * cache becomes {a, b}. Cached ids missing from the reply stay cached. If the reply lacks data
     * or call_logs, the callback gets null, not an empty list.
     */
    private void handleCallLogsResponse(JsonResponse resp, Callback<List<UserCallLog>> callback) {
        if (resp == null) {
            Log.w(logTag, "handleCallLogsResponse: no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCallLog> callLogList = null;

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> logsJsonArray = datas.datasWithKey("call_logs");
                if (logsJsonArray != null) {
                    callLogList = new ArrayList<>();
                    synchronized (callLogs) {
                        for (final JsonResponseData itemJson : logsJsonArray) {
                            String callLogId = itemJson.stringValueWithKey("id");
                            UserCallLog log = callLogs.get(callLogId);
                            if (log == null) {
                                log = new UserCallLog();
                                log.setId(callLogId);
                                // New entries take their object id from MyProfileInteractorImpl's
                                // current user, not from the currentUser field.
                                log.setObjectId(MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId());
                                callLogs.put(callLogId, log);
                            }
                            callLogList.add(log);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(callLogList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies a push entry by entry: ADD creates or reuses, UPDATE reports only ids already
     * cached, DELETE removes, and any other operation is ignored. For example, cache {a} and push
     * [ADD b, UPDATE a, UPDATE c, DELETE a] give created [b], updated [a], deleted [a] and cache
     * {b}. Non-success replies are dropped silently.
     */
    private void handleCallLogsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleCallLogsUpdate(), no response content!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCallLog> updates = null;
            List<UserCallLog> deletes = null;

            List<UserCallLog> creates = null;

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> callLogArray = datas.datasWithKey("call_logs");
                if (callLogArray != null) {
                    synchronized (callLogs) {
                        for (final JsonResponseData data : callLogArray) {
                            String callLogId = data.stringValueWithKey("id");
                            String op = data.stringValueWithKey("operation");
                            UserCallLog log = null;

                            // An ADD for an id already cached reuses that entry but still reports
                            // it as created.
                            if ("ADD".equals(op)) {
                                log = callLogs.get(callLogId);
                                if (log == null) {
                                    log = new UserCallLog();
                                    log.setId(callLogId);
                                    log.setObjectId(currentUser.getObjectId());
                                    callLogs.put(callLogId, log);
                                }

                                if (creates == null) {
                                    creates = new ArrayList<>();
                                }
                                creates.add(log);
                            } else if ("UPDATE".equals(op)) {
                                log = callLogs.get(callLogId);
                                if (log != null) {
                                    if (updates == null) {
                                        updates = new ArrayList<>();
                                    }
                                    updates.add(log);
                                }
                            } else if ("DELETE".equals(op)) {
                                log = callLogs.remove(callLogId);
                                if (log != null) {
                                    if (deletes == null) {
                                        deletes = new ArrayList<>();
                                    }
                                    deletes.add(log);
                                }
                            }
                        }
                    }
                }
            }

            // Listener calls happen after the lock is released, in the order created, updated,
            // deleted, and only for non-empty lists. After cleanup, listener is null and nothing
            // is reported.
            if (listener != null) {
                if (creates != null && !creates.isEmpty()) {
                    listener.onUserCallLogsCreated(creates);
                }

                if (updates != null && !updates.isEmpty()) {
                    listener.onUserCallLogsUpdated(updates);
                }

                if (deletes != null && !deletes.isEmpty()) {
                    listener.onUserCallLogsDeleted(deletes);
                }
            }
        }
    }
}
