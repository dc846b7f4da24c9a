/*
 * Keeps a live list of the current user's flows over one SDK subscription, and sends one-off
 * access and dismiss requests. subscribe registers a listener under a fresh id and then sends a
 * RETRIEVE_LIST request carrying that same id. The listener's onExecute passes the full list to
 * handleListResponse, and its onResponse passes incremental changes to handleUpdateResponse. Both
 * handlers share the flows cache, keyed by flow id, so one id always maps to one UserFlow
 * instance. Changes are reported only while init has stored a callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserFlow;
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

public class UserFlowsInteractorImpl implements UserFlowsInteractor {

    private final static String TAG = UserFlowsInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk;
    /**
     * Id of the active subscription, used both as the listener key and as the request id; null or
     * empty means nothing is subscribed.
     */
    private String subscribeId;
    // map from flow id -> UserFlow object
    private Map<String, UserFlow> flows = new HashMap<>();
    /**
     * Receives the created, updated and deleted batches from handleUpdateResponse; while it is
     * null, changes still alter the cache but are not reported.
     */
    private OnUserFlowCallback userFlowCallback;

    public UserFlowsInteractorImpl() {
        // The one SDK instance fetched here serves every request and subscription this object
        // makes.
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(OnUserFlowCallback callback) {
        userFlowCallback = callback;
    }

    @Override
    public void subscribe(Interactor.Callback<List<UserFlow>> callback) {
        this.subscribe(false, callback);
    }

    @Override
    public void subscribe(boolean todoOnly, final Interactor.Callback<List<UserFlow>> callback) {
        Log.i(TAG, "subscribe");
        // Drops any earlier listener first, so this object has at most one subscription listener
        // registered and an older one stops receiving responses.
        stopSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A new random id on each call; it is set on the request below so responses can be routed
        // to the listener registered under it.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String subscribeId) {
                handleListResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subscribeId) {
                handleUpdateResponse(response);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        // Asks for the user_flows property of the user object set above; both handlers read the
        // user_flows list back from the response.
        req.addDataItem("property", "user_flows");
        if (todoOnly) {
            req.addFilter("is_todo");
        }
        Log.i(TAG, "subscribe(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void access(final UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "access: flow={}", flow);
        // A null flow is rejected locally with error code 404, and no request is sent.
        if (flow == null) {
            Log.w(TAG, "access: <flow> must not be null!");
            if (null != callback) {
                callback.onError(404, "No flow object");
            }
            return;
        }
        JsonRequest req = new JsonRequest("ACCESS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        // The flow id travels as the item id here, whereas dismiss sends it as a flow_id data
        // item.
        req.setItemId(flow.getId());
        req.setObjectId(binderSdk.getUserId());
        Log.i(TAG, "access: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String srcReq) {
                // Neither outcome touches the flows cache or userFlowCallback; success carries no
                // payload, so onCompleted gets null.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void dismiss(final UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "dismiss: flow={}", flow);
        if (flow == null) {
            Log.w(TAG, "dismiss: <flow> must not be null!");
            if (null != callback) {
                callback.onError(404, "No flow object");
            }
            return;
        }
        JsonRequest req = new JsonRequest("DISMISS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("flow_id", flow.getId());
        Log.i(TAG, "dismiss: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String srcReq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        stopSubscription();
    }

    private void stopSubscription() {
        // Unregisters only when an id is set, so calling cleanup twice, or before subscribe, does
        // nothing; the flows cache is kept, so a later subscribe reuses the same UserFlow
        // instances.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private void handleListResponse(JsonResponse resp, Interactor.Callback<List<UserFlow>> callback) {
        // A null response is only logged, and the callback is never called in that case.
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserFlow> typedFlows = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> dataList = data.datasWithKey("user_flows");
                // A missing data object or an empty user_flows list still ends in onCompleted with
                // an empty list.
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData item : dataList) {
                        String flowId = item.stringValueWithKey("id");
                        // Reuses the cached flow when the id is known; otherwise a new one is tied
                        // to the current user id and cached. For example, ids a, b, a yield three
                        // entries in response order, and the first and third are the same object.
                        UserFlow typedFlow = flows.get(flowId);
                        if (typedFlow == null) {
                            typedFlow = new UserFlow();
                            typedFlow.setObjectId(binderSdk.getUserId());
                            typedFlow.setId(flowId);
                            flows.put(flowId, typedFlow);
                        }
                        typedFlows.add(typedFlow);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(typedFlows);
            }
        } else if (callback != null) {
            // Non-success codes go to onError with the response's error code and description.
            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    private void handleUpdateResponse(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Each list is created only when an item of that kind appears, so kinds with no items
            // stay null and are skipped below.
            List<UserFlow> created = null;
            List<UserFlow> updated = null;
            List<UserFlow> deleted = null;
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> dataList = data.datasWithKey("user_flows");
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData item : dataList) {
                        String flowId = item.stringValueWithKey("id");
                        String op = item.stringValueWithKey("operation");
                        // ADD reuses a cached flow when there is one, so a repeated ADD for a
                        // known id reports the same instance as created again.
                        if ("ADD".equals(op)) {
                            UserFlow typedFlow = flows.get(flowId);
                            if (typedFlow == null) {
                                typedFlow = new UserFlow();
                                typedFlow.setObjectId(binderSdk.getUserId());
                                typedFlow.setId(flowId);
                                flows.put(flowId, typedFlow);
                            }
                            if (created == null) {
                                created = new ArrayList<>();
                            }
                            created.add(typedFlow);
                        } else if ("UPDATE".equals(op)) {
                            UserFlow typedFlow = flows.get(flowId);
                            // UPDATE only reports flows already in the cache, passing them
                            // unchanged; unknown ids are ignored.
                            if (typedFlow != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(typedFlow);
                            }
                        } else if ("DELETE".equals(op)) {
                            // DELETE removes the flow from the cache and reports the removed
                            // instance; unknown ids, and items whose operation is none of the
                            // three values, are ignored.
                            UserFlow typedFlow = flows.remove(flowId);
                            if (typedFlow != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(typedFlow);
                            }
                        }
                    }
                }
            }

            // Batches are reported in the order created, updated, deleted, each only when
            // non-empty; a failed response reports nothing.
            if (userFlowCallback != null) {
                if (created != null && !created.isEmpty()) {
                    userFlowCallback.onUserFlowsCreated(created);
                }
                if (updated != null && !updated.isEmpty()) {
                    userFlowCallback.onUserFlowsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    userFlowCallback.onUserFlowsDeleted(deleted);
                }
            }
        }
    }
}
