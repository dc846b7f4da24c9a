/*
 * Keeps one long-lived subscription to the current user's audit log and turns each pushed record
 * into an AuditLogEvent for a registered callback. init stores the callback. subscribe registers a
 * listener under a fresh id, then sends a long request with that id. cleanup sends the matching
 * unsubscribe and unregisters the listener. subscribeId is the shared state: it is non-empty while
 * subscribed, so repeated subscribe calls are ignored and cleanup without a subscription does
 * nothing.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The implementation for AuditLogInteractor
 */
public class AuditLogInteractorImpl implements AuditLogInteractor {

    private static final String TAG = "AuditLogInteractorImpl";

    private MxBinderSdk binderSdk;
    /**
     * Can be set before or after subscribe; events that arrive while it is null are built and then
     * dropped.
     */
    private OnAuditLogCallback callback;
    /**
     * Used as the request id of both the subscribe and the unsubscribe request, and as the
     * listener key, which ties the three together.
     */
    private String subscribeId;

    public AuditLogInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Returns a single shared instance, created by the holder class on first use.
     */
    public static AuditLogInteractor getInstance() {
        return AuditLogInteractorImpl.InstanceHolder.INSTANCE;
    }

    @Override
    public void cleanup() {

        if (StringUtils.isEmpty(subscribeId)) {
            return;
        }

        Log.i(TAG, "cleanup");

        JsonRequest request = new JsonRequest("UNSUBSCRIBE_USER_AUDIT_LOG");
        request.setRequestId(subscribeId);
        request.setObjectId(binderSdk.getUserId());

        // No listener is passed, so the unsubscribe result is ignored. The listener is removed and
        // the id cleared regardless, which lets a later subscribe start again.
        binderSdk.sendRequest(request, null);

        binderSdk.unregisterSubscribeListener(subscribeId);
        subscribeId = null;
    }

    @Override
    public void init(OnAuditLogCallback cb) {
        callback = cb;
    }

    @Override
    public void subscribe() {
        // Returns early while a subscription is active, so calling subscribe twice never registers
        // a second listener.
        if (!StringUtils.isEmpty(subscribeId)) {
            return;
        }
        subscribeId = UUID.randomUUID().toString();

        JsonRequest req = new JsonRequest("SUBSCRIBE_USER_AUDIT_LOG");
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());

        // The listener is registered before sendLongRequest, so it is already in place before any
        // reply to this request can come in.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                onAuditLogResponse(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }
        });

        Log.i(TAG, "subscribe: req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Responses that are not SUCCESS, or that lack datas or an audit_log node, are dropped without
     * notice.
     */
    private void onAuditLogResponse(JsonResponse response) {

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                data = data.dataWithKey("audit_log");
                if (data != null) {
                    Map<String, String> extraInfoMap = new HashMap<>();
                    int actionId = data.intValueWithKey("action_id");
                    String binderId = data.stringValueWithKey("board_id");
                    long feedId = data.longValueWithKey("feed_id");

                    // extra_info values are read as strings and copied only when non-empty. For
                    // example, keys a="x" and b="" give the map {a=x}.
                    JsonResponseData extraNode = data.dataWithKey("extra_info");
                    if (extraNode != null) {
                        List<String> keySet = extraNode.getKeys();
                        if (keySet != null) {
                            for (String key : keySet) {
                                String value = extraNode.stringValueWithKey(key);
                                if (!StringUtils.isEmpty(value)) {
                                    extraInfoMap.put(key, value);
                                }
                            }
                        }
                    }

                    // Every event carries a map, empty when extra_info is missing, so receivers
                    // need not check extraInfo for null.
                    AuditLogEvent event = new AuditLogEvent();
                    event.actionId = actionId;
                    event.binderId = binderId;
                    event.feedId = feedId;
                    event.extraInfo = extraInfoMap;

                    if (callback != null) {
                        callback.onLogEvent(event);
                    }
                }
            }
        }
    }

    private static class InstanceHolder {
        public static final AuditLogInteractor INSTANCE = new AuditLogInteractorImpl();
    }
}
