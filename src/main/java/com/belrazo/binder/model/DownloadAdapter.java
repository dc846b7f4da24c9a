/*
 * Adapts one SDK response listener to a download listener, holding only the property name and the
 * target listener, so one adapter serves the stream of responses of one request.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Turns the responses of a property download (RETRIEVE_PROPERTY with report_progress, or
 * GET_DEFAULT_AVATAR) into OnDownloadListener calls. Pending responses report progress from
 * "bytes" and "total_bytes"; the final one reports the local path held under the property name,
 * or the error. A null listener is allowed.
 */
public class DownloadAdapter implements MxBinderSdk.OnResponseListener {

    private final String propertyName;
    private final EntityBase.OnDownloadListener listener;

    public DownloadAdapter(String propertyName, EntityBase.OnDownloadListener listener) {
        this.propertyName = propertyName;
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        // A null listener or response is dropped silently, so callers that do not need progress
        // can pass null.
        if (listener == null || response == null) {
            return;
        }
        JsonResponseData data = response.getDatas();
        // Pending is checked before success and done. A response that is none of these produces no
        // call.
        if (response.isRequestPending()) {
            if (data != null) {
                // Total comes before bytes, e.g. 40 of 100 bytes calls onProgressUpdate(id, 100,
                // 40). A pending response without data reports nothing.
                listener.onProgressUpdate(requestId, data.longValueWithKey("total_bytes"),
                        data.longValueWithKey("bytes"));
            }
        } else if (response.isRequestSuccess()) {
            // A success without data completes with a null path.
            listener.onComplete(requestId, data != null ? data.stringValueWithKey(propertyName) : null);
        } else if (response.isRequestDone()) {
            listener.onError(requestId, response.getErrorCode(), response.getErrorDescription());
        }
    }
}
