/*
 * Sends asynchronous JSON requests through the binder SDK to read an organization's capabilities
 * and whether it has a partner, and reports results through Interactor callbacks. Each method
 * builds a request tagged with a fresh random UUID, sends it, and parses the response in an
 * anonymous listener. Nothing is returned directly, so callers must wait for the callback. The
 * class holds no state, and its private constructor keeps it from being instantiated.
 */
package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BinderOwnerBranding {
    private static final String logTag = "BinderOwnerBranding";

    private BinderOwnerBranding() {
    }

    /**
     * 获取公司的权限，品牌等
     * @param orgId 公司orgId
     * @param callback 回调
     */
    public static void fetchOwnerCap(String orgId, Interactor.Callback<Map<String, Object>> callback) {
        // An empty or null orgId short-circuits with a synthetic 404 error before any request is
        // sent, so the callback still hears back exactly once.
        if (StringUtils.isEmpty(orgId)) {
            Log.w(logTag, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
            return;
        }
        // Filled inside the response listener; if the response succeeds but lacks data or
        // group_cap, the callback still completes with this empty map.
        final Map<String, Object> ownerCap = new HashMap<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest fetchOrgCapReq = new JsonRequest("GET_ORG_GROUP_CAP");
        fetchOrgCapReq.setRequestId(requestId);
        // The request's object id is the current user's id, while group_id names the organization
        // being queried.
        fetchOrgCapReq.setObjectId(SdkFactory.getBinderSdk().getUserId());
        fetchOrgCapReq.addDataItem("group_id", orgId);
        Log.i(logTag, "fetchOrgCap: req={}", fetchOrgCapReq);
        SdkFactory.getBinderSdk().sendRequest(fetchOrgCapReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String dataInfo) {
                Log.i(logTag, "onResponse: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (null != data) {
                        JsonResponseData org_cap = data.dataWithKey("group_cap");
                        if (org_cap != null) {
                            ownerCap.put("has_branding", org_cap.boolValueWithKey("has_branding"));
                            ownerCap.put("has_board_owner_delegate", org_cap.boolValueWithKey("has_board_owner_delegate"));
                            ownerCap.put("is_board_delegate_option_enabled", org_cap.boolValueWithKey("is_board_delegate_option_enabled"));
                            ownerCap.put("hide_belrazo_logo", org_cap.boolValueWithKey("hide_belrazo_logo"));
                            ownerCap.put("has_sip", org_cap.boolValueWithKey("has_sip"));
                            // Each privilege entry wraps a raw long value from the response into a
                            // BinderMemberPrivileges, one each for the owner, editor and viewer
                            // roles.
                            ownerCap.put("board_owner_privileges", new BinderMemberPrivileges(org_cap.longValueWithKey("board_owner_privileges")));
                            ownerCap.put("board_editor_privileges", new BinderMemberPrivileges(org_cap.longValueWithKey("board_editor_privileges")));
                            ownerCap.put("board_viewer_privileges", new BinderMemberPrivileges(org_cap.longValueWithKey("board_viewer_privileges")));

                            // The tags value arrives as a JSON object encoded in a string; each
                            // key is copied with optString, so non-string values become their
                            // string form, e.g. {"Show_Todo":1} yields Show_Todo mapped to "1".
                            String ownerTags = org_cap.stringValueWithKey("tags");
                            if (!StringUtils.isEmpty(ownerTags)) {
                                try {
                                    Map<String, String> tags = new HashMap<>();
                                    JSONObject jsonObject = new JSONObject(ownerTags);
                                    Iterator<String> iterator = jsonObject.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        tags.put(key, jsonObject.optString(key));
                                    }
                                    // The tags key is added only when at least one tag was parsed;
                                    // a malformed string is swallowed by the catch, leaving the
                                    // map without tags while the request still completes.
                                    if (!tags.isEmpty()) {
                                        ownerCap.put("tags", tags);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(ownerCap);
                    }
                } else {
                    if (callback != null) {
                        // Non-success responses forward the SDK's error code and description
                        // unchanged.
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 获取公司partner
     * @param orgId 公司orgId
     * @param callback 回调
     */
    public static void fetchOwnerPartner(String orgId, final Interactor.Callback<Boolean> callback) {
        // Unlike fetchOwnerCap, the request carries only group_id and no object id, and the
        // callback is used without a null guard, so callers must pass one.
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("GET_ORG_HAS_PARTNER");
        req.setRequestId(requestId);
        req.addDataItem("group_id", orgId);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String dataInfo) {
                Log.i(logTag, "response==" + response.toString());
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // The callback completes only when the success response has a data block;
                    // has_partner is read from it as a boolean.
                    if (null != data) {
                        boolean hasPartner = data.boolValueWithKey("has_partner");
                        callback.onCompleted(hasPartner);
                    }
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
