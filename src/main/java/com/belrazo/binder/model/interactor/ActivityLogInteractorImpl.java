/*
 * Posts user activity records to the server through the SDK captured when the instance is built.
 * The shorter postActivityLog overload forwards with a null account id. The longer one builds a
 * POST_USER_ACTIVITY request tagged with the current user id and a fixed Android platform, then
 * maps the response code to the callback. A lazily created shared instance is available through
 * getInstance, and cleanup does nothing.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The implementation for ActivityLogInteractor
 */
public class ActivityLogInteractorImpl implements ActivityLogInteractor {

    private static final String TAG = "ActivityLogInteractorImpl";

    /**
     * Read once in the constructor, so the shared instance keeps whatever SDK SdkFactory returned
     * when it was first created.
     */
    private MxBinderSdk binderSdk;

    public ActivityLogInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * The holder class is loaded only on the first getInstance call, and class initialization
     * guarantees INSTANCE is created exactly once.
     */
    public static ActivityLogInteractor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void postActivityLog(String group_id, String type_id, String ip, String binder_id, String detail, final Callback<Void> callback) {
        postActivityLog(null, group_id, type_id, ip, binder_id, detail, callback);
    }

    @Override
    public void postActivityLog(String account_id, String group_id, String type_id, String ip, String binder_id, String detail, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("POST_USER_ACTIVITY");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the current user id, read from the SDK each time a log is posted.
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("action_group_id", group_id);
        req.addDataItem("action_type_id", type_id);
        req.addDataItem("platform", "Android");
        req.addDataItem("client_ip", ip);
        // board_id and account_id are added only when non-empty; group, type, ip and detail are
        // always added, even when null.
        if (!TextUtils.isEmpty(binder_id)) {
            req.addDataItem("board_id", binder_id);
        }
        if (!TextUtils.isEmpty(account_id)) {
            req.addDataItem("account_id", account_id);
        }
        req.addDataItem("detail", detail);

        Log.i(TAG, "subscribe: req={}", req);

        // The callback is used without a null check, so callers must pass a non-null Callback or
        // the listener throws when the response arrives.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // Success is judged by getCodeType equalling SUCCESS, not by isRequestSuccess as
                // in the other interactors.
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private static class InstanceHolder {
        private static final ActivityLogInteractor INSTANCE = new ActivityLogInteractorImpl();
    }
}
