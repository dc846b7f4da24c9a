/*
 * Resolves "stonehage" quick links in two asynchronous steps. First it gets an access token. Then
 * it sends a SEND_HTTP_REQUEST through the binder SDK to the /srltoken endpoint on the link's own
 * host, reads a "token" field from the response content, and substitutes it into the link URL's
 * "$srltoken" placeholder. Every failure reaches the callback as an error: 401 for token problems
 * and 400 for a missing or malformed URL.
 */
package com.belrazo.mepsdk.quicklink;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SRLServiceProvider implements IQuickLinkService {

    @Override
    public void generateLink(QuickLinkData quickLinkData, ApiCallback<String> apiCallback) {
        MyProfileInteractorImpl.generateAccessToken(
                new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        // An empty access token fails with 401 without any network request.
                        if (!TextUtils.isEmpty(s)) {
                            fetchSrlToken(quickLinkData, s, apiCallback);
                        } else {
                            if (apiCallback != null) {
                                apiCallback.onError(401, "invalid access token");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Requires non-null data with a non-empty URL parseable by java.net.URL; otherwise the
     * callback gets 400.
     */
    private void fetchSrlToken(
            QuickLinkData data, String token, ApiCallback<String> apiCallback) {
        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
            try {
                URL url = new URL(data.getUrl());
                // Only the link's host is reused; its path and query are dropped when the token
                // URL is built.
                final String host = url.getHost();
                final JsonRequest request = new JsonRequest("SEND_HTTP_REQUEST");
                // Each call gets a fresh random request id, and the request is tagged with the
                // current user's org id.
                request.setRequestId(UUID.randomUUID().toString());
                request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                request.addDataItem("method", "GET");
                String tokenUrl = "https://{{host}}/srltoken?moxtratoken={{token}}";
                request.addDataItem(
                        "url", tokenUrl.replace("{{host}}", host).replace("{{token}}", token));
                // The request carries the access token, so only the host is logged
                Log.d("SRLServiceProvider", "fetchSRLToken: host={}", host);
                SdkFactory.getBinderSdk()
                        .sendRequest(
                                request,
                                (resp, err) -> {
                                    Log.d("SRLServiceProvider", "fetchSRLToken: resp received");
                                    boolean success = false;
                                    // Success requires all of these: a successful request,
                                    // response data, content that parses as JSON, and a non-empty
                                    // "token" field. Anything else leaves success false.
                                    if (resp.isRequestSuccess()) {
                                        JsonResponseData jsonResponseData = resp.getDatas();
                                        if (jsonResponseData != null) {
                                            String content =
                                                    jsonResponseData.stringValueWithKey("content");
                                            try {
                                                JSONObject respJson = new JSONObject(content);
                                                String tokenStr = respJson.optString("token");
                                                if (!TextUtils.isEmpty(tokenStr)) {
                                                    success = true;
                                                    if (apiCallback != null) {
                                                        // String.replace substitutes every "$srltoken"
                                                        // occurrence. A URL ending in "?t=$srltoken" with
                                                        // token "abc" becomes "?t=abc", and a URL without
                                                        // the placeholder comes back unchanged.
                                                        apiCallback.onCompleted(
                                                                data.getUrl()
                                                                        .replace(
                                                                                "$srltoken",
                                                                                tokenStr));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // Content that is not valid JSON falls through to
                                                // the single 401 error below.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    Log.d(
                                            "SRLServiceProvider",
                                            "fetchSRLToken: success={}",
                                            success);
                                    // The success flag makes sure the callback gets exactly one of
                                    // onCompleted or onError per response.
                                    if (apiCallback != null && !success) {
                                        apiCallback.onError(401, "invalid access token");
                                    }
                                });
            } catch (MalformedURLException e) {
                // A URL that java.net.URL cannot parse, such as one with no scheme, fails before
                // any request is sent.
                if (apiCallback != null) {
                    apiCallback.onError(400, "invalid request");
                }
                e.printStackTrace();
            }
        } else {
            if (apiCallback != null) {
                apiCallback.onError(400, "invalid request");
            }
        }
    }
}
