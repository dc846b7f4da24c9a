/*
 * Fetches the "sr_channels" list of an organization through a RETRIEVE_LIST request and turns it
 * into ACDChannel objects for a callback. subscribe keeps at most one live subscription in
 * subscribeId: it drops any previous one, registers an SDK subscribe listener, and sends a long
 * subscribe request under the same id. Each push on that subscription triggers a fresh
 * retrieveSRChannels call, so the callback receives the full list rather than a change set.
 * cleanup and each new subscribe both use clearSubscription to unregister the old listener.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SRChannelListInteractorImpl implements SRChannelListInteractor {
    public static final String TAG = SRChannelListInteractorImpl.class.getSimpleName();
    /**
     * Taken from SdkFactory once, when the instance is created.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Id of the active subscription, or null when there is none; set by subscribe and cleared by
     * clearSubscription.
     */
    private String subscribeId;

    @Override
    public void cleanup() {
        clearSubscription();
    }

    @Override
    public void retrieveSRChannels(String orgId, final Interactor.Callback<List<ACDChannel>> callback) {
        // An empty org id fails at once with error code 400, and no request is sent.
        if (TextUtils.isEmpty(orgId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("property", "sr_channels");
        Log.i(TAG, "retrieveChannels(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleResponse(response, callback);
            }
        });
    }

    @Override
    public void subscribe(final String objectId, final Interactor.Callback<List<ACDChannel>> callback) {
        Log.i(TAG, "subscribe");
        if (TextUtils.isEmpty(objectId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
            return;
        }
        // Dropping the old registration first leaves only one listener active, so after switching
        // to another org, pushes for the old org stop reaching this callback.
        clearSubscription();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The push content itself is ignored; each notification re-runs the full retrieval
                // for the same object id and reports through the same callback.
                retrieveSRChannels(objectId, callback);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(objectId);
        req.addDataItem("property", "sr_channels");
        req.setSubscribe(true);
        Log.i(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    private void handleResponse(JsonResponse response, Interactor.Callback<List<ACDChannel>> callback) {
        // A null response is only logged, so the callback is never called in that case.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
            return;
        }
        List<ACDChannel> entities = new ArrayList<>();
        JsonResponseData datas = response.getDatas();
        if (datas != null) {
            // A missing or empty sr_channels array still completes, with an empty list.
            List<JsonResponseData> channels = datas.datasWithKey("sr_channels");
            if (channels != null && !channels.isEmpty()) {
                for (JsonResponseData d : channels) {
                    String id = d.stringValueWithKey("id");
                    ACDChannel channel = new ACDChannel();
                    // Each channel's object id comes from the profile's org id, not from the org
                    // id the request was sent for.
                    channel.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                    channel.setId(id);
                    entities.add(channel);
                }
            }
        }

        if (callback != null) {
            callback.onCompleted(entities);
        }
    }

    private void clearSubscription() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
