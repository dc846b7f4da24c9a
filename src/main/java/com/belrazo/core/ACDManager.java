/*
 * Tracks a collection of UserBinder objects through the inherited retrieve and subscribe machinery
 * under the "acd_boards" key, and also sends one ACD request for leaving a message. Retrieve
 * responses become new UserBinder lists. Subscribe notices are merged into the inherited mObjects
 * collection and sorted into added, updated and removed. leaveMessage does not touch that state:
 * it builds a JsonRequest, sends it through the SDK and reports the result to the caller's
 * callback.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * ACD Manager
 */
public final class ACDManager extends BaseObjectsManager<UserBinder> {

    /**
     * Kept in its own field so leaveMessage can send requests; the same instance is also handed to
     * the superclass.
     */
    private MxBinderSdk sdk;

    public ACDManager(MxBinderSdk sdk) {
        super(sdk, sdk.getUserId(), "acd_boards");
        this.sdk = sdk;
    }

    /**
     * Leave a message
     *
     * @param tempBoardId id of the temporary board
     * @param todoSeqNo   SequenceNo of ToDo
     * @param apiChannel  Routing channel of ACD
     * @param callback    A callback to notify result
     */
    public void leaveMessage(final String tempBoardId, final long todoSeqNo, final long
            apiChannel, final Interactor.Callback<JsonResponse> callback) {
        JsonRequest req = new JsonRequest("ACD_SR_LEAVE_MESSAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("temp_board_id", tempBoardId);
        req.addDataItem("todo_sequence", todoSeqNo);
        req.addDataItem("routing_channel", apiChannel);
        Log.i("ACDManager", "leaveMessage req={}", req);
        // The response arrives asynchronously and callback is only dereferenced there, so a null
        // callback fails when the response comes back, not at this call.
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.i("ACDManager", "leaveMessage response={}", resp);
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(resp);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    protected Collection<UserBinder> parseRetrieveResponse(Collection<JsonResponseData> rspDataList) {
        Collection<UserBinder> objectList = new ArrayList<>();
        // Each entry's "id" becomes one UserBinder, with no de-duplication, so two entries
        // carrying the same id give two list elements.
        for (JsonResponseData rspData : rspDataList){
            String objectId = rspData.stringValueWithKey("id");
            UserBinder object = new UserBinder(mObjectId, objectId);
            objectList.add(object);
        }

        return objectList;
    }

    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> noticeDataList, Collection<UserBinder> added, Collection<UserBinder> updated, Collection<UserBinder> removed) {
        for (JsonResponseData noticeData : noticeDataList) {
            String objectId = noticeData.stringValueWithKey("id");
            UserBinder objectLite = new UserBinder(mObjectId, objectId);
            String operation = noticeData.stringValueWithKey("operation");
            // ADD and UPDATE are handled alike and membership in mObjects picks the bucket, so an
            // UPDATE for an id not yet held is reported as added, and an ADD for a held id is
            // reported as updated.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (mObjects.contains(objectLite)) {
                    updated.add(objectLite);
                } else {
                    mObjects.add(objectLite);
                    added.add(objectLite);
                }
            } else if ("DELETE".equals(operation)) {
                // Removes every held entry equal to the notice and reports the held instance, not
                // the freshly built one; an id not held yields nothing, and any other operation
                // value is ignored.
                Iterator<UserBinder> it = mObjects.iterator();
                while (it.hasNext()) {
                    UserBinder lite = it.next();
                    if (objectLite.equals(lite)) {
                        it.remove();

                        removed.add(lite);
                    }
                }
            }
        }
    }
}
