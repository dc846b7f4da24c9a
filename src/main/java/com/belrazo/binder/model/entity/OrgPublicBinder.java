/*
 * Replaces the badge-clearing request for org public boards and inherits everything else from
 * UserBinder. fromUserBinder wraps an existing user board so that markAsRead can be sent the org
 * way. markAsRead sends one request through the SDK and reports the outcome to an optional
 * callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * A binder the org publishes to its members (is_org_public_board). Its read state is kept through
 * UPDATE_ORG_PUBLIC_BOARD rather than the user-board badge request.
 */
public class OrgPublicBinder extends UserBinder {
    private static final String TAG = "OrgPublicBinder";

    public OrgPublicBinder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * The same user board seen as an org public binder, sharing its ids.
     */
    public static OrgPublicBinder fromUserBinder(UserBinder binder) {
        OrgPublicBinder orgPublicBinder = new OrgPublicBinder(binder.getObjectId(), binder.getId());
        // The inner binder id is copied separately, because the constructor takes only the object
        // and item ids.
        orgPublicBinder.setInnerBinderId(binder.getInnerBinderId());
        return orgPublicBinder;
    }

    /**
     * Clears the unread badge by resetting the accessed time to 0. The org public board request
     * has no option to keep the unread feed timestamp, so keepUnchanged is not sent.
     */
    @Override
    public void markAsRead(boolean keepUnchanged, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mBinderSdk.getUserId());
        // The object id is the current user and the item id is this board, so the request
        // addresses the user's own entry for the board.
        request.setItemId(mId);
        // Sent as a long 0, not an int, to match the accessed_time value.
        request.addDataItem("accessed_time", 0L);
        Log.d(TAG, "markAsRead(), req={}", request);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // Only SUCCESS completes. Every other code type goes to onError, and a null
                // callback ignores the reply either way.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
