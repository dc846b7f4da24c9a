/*
 * Keeps a live map of one org's group binders by subscribing to the org's boards property and
 * applying server pushes to that map. init must run first, since it sets the org id, the push
 * callback and the SDK that every other method uses. The first reply, delivered through onExecute,
 * rebuilds the map and hands a list to subscribe's callback. Later pushes through onResponse
 * report last-feed events or ADD, UPDATE and DELETE batches to the callback given to init.
 * subscribeGroupBinder and unsubscribeGroupBinder send one-shot add_integration and
 * remove_integration requests whose outcome goes to their own callbacks.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupBinder;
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
import java.util.UUID;

public class GroupBindersInteractorImpl implements GroupBindersInteractor {

    private static final String logTag = "GroupBindersInteractorImpl";

    /**
     * Doubles as the long request's id and the key of the registered listener, so
     * clearSubscription can unregister exactly this subscription.
     */
    private String subscriptionId;
    private OnGroupBinderCallback callback;
    private String orgId;
    private MxBinderSdk binderSdk;
    /**
     * Keyed by board id and shared by the snapshot and update handlers, so an update finds the
     * same GroupBinder instance the snapshot created.
     */
    private final Map<String, GroupBinder> binders = new HashMap<>();

    public GroupBindersInteractorImpl() {
    }

    @Override
    public void cleanup() {
        clearSubscription();
    }

    @Override
    public void init(String orgId, OnGroupBinderCallback callback) {
        // Only orgId is required; the callback may be null because every use of it checks first.
        if (orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }
        this.orgId = orgId;
        this.callback = callback;
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void subscribe(final Callback<List<GroupBinder>> callback) {
        // Dropping the old listener first keeps at most one subscription listener registered, so a
        // second subscribe does not leave the first reporting.
        clearSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscriptionId = UUID.randomUUID().toString();
        // The listener is registered under the id before the request is sent, so it is in place
        // when responses for that id arrive.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleRetrieveList(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleRetrieveListUpdates(response);
            }
        });
        req.setRequestId(subscriptionId);
        req.setObjectId(orgId);
        req.setSubscribe(true);
        req.addDataItem("property", "boards");
        Log.i(logTag, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeGroupBinder(GroupBinder groupBinder, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("add_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        // The binder is identified to the server by its integration sequence, not its board id.
        req.addDataItem("integration_sequence", groupBinder.getIntegrationSequence());
        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void unsubscribeGroupBinder(GroupBinder groupBinder, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("remove_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("integration_sequence", groupBinder.getIntegrationSequence());
        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    /**
     * A null response is only logged and the callback is not called; on success the map is cleared
     * first so boards missing from the snapshot drop out, and a board id listed twice yields one
     * entry.
     */
    private void handleRetrieveList(JsonResponse response, Callback<List<GroupBinder>> callback) {
        if (response == null) {
            Log.w(logTag, "handleRetrieveListResponse(), no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            binders.clear();
            JsonResponseData datas = response.getDatas();
            // Missing data still completes, with an empty list.
            List<JsonResponseData> boards = datas != null ? datas.datasWithKey("boards") : null;
            if (boards != null) {
                for (JsonResponseData board : boards) {
                    String boardId = board.stringValueWithKey("id");
                    GroupBinder groupBinder = binders.get(boardId);
                    if (groupBinder == null) {
                        groupBinder = new GroupBinder(binderSdk, orgId, boardId);
                        binders.put(boardId, groupBinder);
                    }
                }
            }
            if (callback != null) {
                // Hands out a copy so callers cannot change the map; its order follows the HashMap
                // and is unspecified.
                callback.onCompleted(new ArrayList<>(binders.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleRetrieveListUpdates(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleRetrieveListUpdates(), no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas == null) {
                return;
            }
            // Each GROUP_BOARD_UPDATE event reports the matching binder; for a board id not in the
            // map the callback receives null.
            if (datas.hasKey("event")) {
                List<JsonResponseData> events = datas.datasWithKey("event");
                if (events != null) {
                    for (JsonResponseData event : events) {
                        String eventName = event.stringValueWithKey("name");
                        if ("GROUP_BOARD_UPDATE".equals(eventName)) {
                            String boardId = event.stringValueWithKey("group_board_id");
                            GroupBinder binder = binders.get(boardId);
                            if (callback != null) {
                                callback.onLastFeedUpdated(binder);
                            }
                        }
                    }
                }
            } else {
                // Operations are collected first and then reported as one call per kind, in
                // created, updated, deleted order; e.g. a push with ADD b1 and DELETE b2 (b2
                // known) gives onGroupBindersCreated([b1]) then onGroupBindersDeleted([b2]).
                List<GroupBinder> updated = new ArrayList<>();
                List<GroupBinder> created = new ArrayList<>();
                List<GroupBinder> removed = new ArrayList<>();
                List<JsonResponseData> boards = datas.datasWithKey("boards");
                if (boards != null) {
                    for (JsonResponseData item : boards) {
                        String boardId = item.stringValueWithKey("id");
                        String opcode = item.stringValueWithKey("operation");

                        if ("ADD".equals(opcode)) { // created.
                            GroupBinder binder = binders.get(boardId);
                            // An ADD for a board already in the map reuses that instance and still
                            // reports it as created.
                            if (binder == null) {
                                binder = new GroupBinder(binderSdk, orgId, boardId);
                                binders.put(boardId, binder);
                            }
                            created.add(binder);
                        } else if ("UPDATE".equals(opcode)) { // updated.
                            GroupBinder binder = binders.get(boardId);
                            // UPDATE and DELETE for boards not in the map are ignored, as are
                            // unrecognised operation names.
                            if (binder != null) {
                                updated.add(binder);
                            }
                        } else if ("DELETE".equals(opcode)) { // deleted.
                            GroupBinder binder = binders.remove(boardId);
                            if (binder != null) {
                                removed.add(binder);
                            }
                        }
                    }
                }

                if (callback != null) {
                    if (!created.isEmpty()) {
                        callback.onGroupBindersCreated(created);
                    }

                    if (!updated.isEmpty()) {
                        callback.onGroupBindersUpdated(updated);
                    }

                    if (!removed.isEmpty()) {
                        callback.onGroupBindersDeleted(removed);
                    }
                }
            }
        }
    }

    /**
     * Only unregisters the local listener and forgets the id; the binder map is kept.
     */
    private void clearSubscription() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * With a null callback no listener is created and null is passed to sendRequest; a null
     * response is ignored, and success completes with null because the operation has no value.
     */
    private static MxBinderSdk.OnResponseListener createResponseListener(final Callback<Void> callback) {
        return callback != null ? new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response == null) {
                    return;
                }
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (JsonResponse.ResponseCodeType.SUCCESS == type) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        } : null;
    }
}
