/*
 * Sends a caller-supplied statistics string to the server as an UPDATE_APP_STATISTICS request,
 * using the SDK captured at construction. Success is reported to the callback as true. A failure
 * passes on the server's error code and description.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The implementation of AppInteractor
 */
public class AppInteractorImpl implements AppInteractor {

    /**
     * Final and set once, so a null SDK at construction makes every later updateAppStatistics call
     * throw.
     */
    private final MxBinderSdk binderSdk;

    public AppInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void updateAppStatistics(String appStats, final Callback<Boolean> resultCallback) {
        Log.d("AppInteractorImpl", "updateAppStatistics()");

        // Thrown synchronously, before any callback, so the callback never hears of this case.
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("UPDATE_APP_STATISTICS");
        req.setRequestId(UUID.randomUUID().toString());
        // appStats is sent as given; the string's format is not checked here.
        req.addDataItem("app_stats", appStats);

        Log.v("AppInteractorImpl", "updateAppStatistics(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("AppInteractorImpl", "updateAppStatistics, response={}", response.toString());
                if (response.isRequestSuccess()) {
                    // The Boolean is always true on success; false is never reported, and failures
                    // go to onError instead.
                    if (resultCallback != null)
                        resultCallback.onCompleted(true);
                } else {
                    if (resultCallback != null)
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

}
