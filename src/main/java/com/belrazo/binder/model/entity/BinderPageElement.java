/*
 * Represents an element on a binder page and reads its values from the properties held by
 * EntityBase. Two methods query the SDK directly with a request keyed by this element's id and
 * object id. fetchResourcePath delivers a GET_RESOURCE_PATH answer through a callback, and
 * hasResource sends HAS_RESOURCE and reports the result its listener stored. getResourcePath and
 * hasResource both return whatever their listener has written by the time sendRequest returns.
 * toSignatureElement recasts the element as a BinderSignatureElement with the same ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class BinderPageElement extends EntityBase {

    private UserObject creatorCache;
    /**
     * Written by the hasResource listener and read when hasResource returns; each call resets it
     * to false first.
     */
    private boolean hasResourceResult;

    /**
     * An empty or null resName returns without calling resultCB at all. On success the callback
     * gets properties.resource_path, or null when the response has no data or no properties. Any
     * other response code goes to onError with the SDK's error code and description. A null
     * resultCB is allowed.
     */
    public void fetchResourcePath(final String resName, final Interactor.Callback<String> resultCB) {
        if (StringUtils.isEmpty(resName)) {
            return;
        }

        JsonRequest request = new JsonRequest("GET_RESOURCE_PATH");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("resource_name", resName);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData respData = response.getDatas();
                    String resPath = null;
                    if (respData != null) {
                        JsonResponseData obData = respData.dataWithKey("properties");
                        if (obData != null) {
                            resPath = obData.stringValueWithKey("resource_path");
                        }
                    }

                    if (resultCB != null) {
                        resultCB.onCompleted(resPath);
                    }
                } else {
                    if (resultCB != null) {
                        resultCB.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * The local path of a resource, as the SDK answers the request at once; null when it has no
     * answer yet or fails. fetchResourcePath is the asynchronous form.
     */
    public String getResourcePath(final String resName) {
        final String[] resPath = new String[1];
        fetchResourcePath(resName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String result) {
                resPath[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        return resPath[0];
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Follows the same caching rule as the page creator: the object is reused while the creator id
     * is unchanged, rebuilt when it changes, and null when the id is empty.
     */
    public UserObject getCreator() {
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), creatorId)) {
                creatorCache = new UserObject(mObjectId, creatorId);
            }
        } else {
            creatorCache = null;
        }

        return creatorCache;
    }

    /**
     * The page id comes from element_current_signature_page.
     */
    public String getPageId() {
        return getProperty("element_current_signature_page");
    }

    public String getSvgTag() {
        return super.getProperty("svg_tag");
    }

    public int getType() {
        return (int) super.getPropertyLongValue("svg_tag_type");
    }

    /**
     * Returns false for an empty name. Otherwise the result starts as false. It takes the
     * response's result value only if a successful response with data arrives before sendRequest
     * returns; a failed response leaves it false.
     */
    public boolean hasResource(final String resName) {
        if (StringUtils.isEmpty(resName)) {
            return false;
        }

        hasResourceResult = false;

        JsonRequest request = new JsonRequest("HAS_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("resource_name", resName);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData respData = response.getDatas();
                    if (respData != null) {
                        hasResourceResult = respData.boolValueWithKey("result");
                    }
                }
            }
        });

        return hasResourceResult;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * Only the id and object id are carried over, so the signature element reads its own values
     * from the property store under those ids.
     */
    public BinderSignatureElement toSignatureElement() {
        BinderSignatureElement ele = new BinderSignatureElement();
        ele.setId(getId());
        ele.setObjectId(getObjectId());
        return ele;
    }

}
