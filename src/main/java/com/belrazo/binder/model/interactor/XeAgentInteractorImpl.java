/*
 * Asks the server to copy an agent entry into a binder with a single BOARD_IMPORT_AGENT_RESOURCE
 * request whose object is the target binder, and passes the outcome to the caller's callback; each
 * import call is independent of the others.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Sends BOARD_IMPORT_AGENT_RESOURCE to the target binder with the agent and entry ids.
 */
public class XeAgentInteractorImpl implements XeAgentInteractor {
    private static final String TAG = "XeAgentInteractorImpl";

    private final MxBinderSdk binderSdk;
    private UserObject user;
    private OnXeAgentCallback callback;

    public XeAgentInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(UserObject user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_IMPORT_AGENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        // The target binder, not the user, is the request's object; the agent and the entry are
        // identified only by their ids.
        req.setObjectId(binderId);
        req.addDataItem("agent_id", agent.getId());
        req.addDataItem("entry_id", entry.getId());
        Log.d(TAG, "importEntryTo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // callback here is the method parameter, which hides the field of the same name;
                // when it is null the response is dropped.
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Success carries no payload, so the callback completes with null.
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        user = null;
        callback = null;
    }
}
