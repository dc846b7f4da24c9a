/*
 * Manages the pins of one object. It sends create and delete pin requests through the SDK, and as
 * a BaseObjectsManager on "pins" it turns retrieve and subscribe responses into PinObject entries
 * built from the object id and each pin id. Subscribe parsing updates the inherited mObjects
 * collection and sorts each change into created, updated or removed for the base class to report.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.PinObject;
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

public class PinManager extends BaseObjectsManager<PinObject> {
    private static final String TAG = PinManager.class.getSimpleName();

    public static final String MX_ITEM_TYPE_FILE = "file";
    public static final String MX_ITEM_TYPE_TODO = "todo";
    public static final String MX_ITEM_TYPE_COMMENT = "comment";
    public static final String MX_ITEM_TYPE_TRANSACTION = "transaction";
    public static final String MX_ITEM_TYPE_SIGNATURE = "signature";

    private MxBinderSdk sdk;
    private String objectId;

    public PinManager(MxBinderSdk sdk, String objectId) {
        super(sdk, objectId, "pins");
        this.sdk = sdk;
        this.objectId = objectId;
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    public void createPin(String baseObjectType, String baseObject, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_PIN");
        // Each request gets its own random id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addDataItem("base_object_type", baseObjectType);
        req.addDataItem("base_object", baseObject);
        Log.d(TAG, "createPin(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.d(TAG, "createPin(), response={}", jsonResponse);
                // Any code type other than SUCCESS goes to onError with the response's error code
                // and description. A null callback simply drops the result.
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

    public void deletePin(String baseObjectType, String baseObject, final Interactor.Callback<Void> callback) {
        // Built exactly like CREATE_PIN, with the same two data items; only the command differs.
        JsonRequest req = new JsonRequest("DELETE_PIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addDataItem("base_object_type", baseObjectType);
        req.addDataItem("base_object", baseObject);
        Log.d(TAG, "deletePin(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.d(TAG, "deletePin(), response={}", jsonResponse);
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
    protected Collection<PinObject> parseRetrieveResponse(Collection<JsonResponseData> data) {
        Collection<PinObject> c = new ArrayList<PinObject>();
        for (JsonResponseData d : data) {
            String id = d.stringValueWithKey("id");
            PinObject o = new PinObject(mObjectId, id);
            c.add(o);
        }
        return c;
    }

    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> data, Collection<PinObject> created, Collection<PinObject> updated, Collection<PinObject> removed) {
        for (JsonResponseData d : data) {
            String id = d.stringValueWithKey("id");
            PinObject todoItem = new PinObject(mObjectId, id);
            String op = d.stringValueWithKey("operation");
            // ADD and UPDATE are handled the same way: whether mObjects already holds an equal
            // PinObject decides the outcome. For example, an ADD for a pin already held is
            // reported as updated, and an UPDATE for an unknown pin is added and reported as
            // created.
            if ("ADD".equals(op) || "UPDATE".equals(op)) {
                if (mObjects.contains(todoItem)) {
                    updated.add(todoItem);
                } else {
                    mObjects.add(todoItem);
                    created.add(todoItem);
                }
            } else if ("DELETE".equals(op)) {
                // Removes every held element equal to the pin and reports the stored instance, not
                // the freshly built one. A DELETE for an unknown pin reports nothing, and any
                // other operation value is ignored.
                Iterator<PinObject> iter = mObjects.iterator();
                while (iter.hasNext()) {
                    PinObject item = iter.next();
                    if (todoItem.equals(item)) {
                        iter.remove();
                        removed.add(item);
                    }
                }
            }
        }
    }
}
