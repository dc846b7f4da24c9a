/*
 * Reads web app configuration from the server and caches the current web app id. fetchAppConfig
 * sends READ_APP_CONFIG and builds a WebAppConfig from the response. isM0App reuses fetchAppConfig
 * and reports only the config's isUniversal flag. getWebAppId reads an org-scoped property through
 * the SDK, using the org id from MyProfileInteractorImpl. It stores the result in configCache, so
 * later calls on this instance skip the SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.WebAppConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The implementation of AppConfigInteractor
 */
public class AppConfigInteractorImpl implements AppConfigInteractor {

    /**
     * Captured when the instance is created and possibly null; fetchAppConfig throws on null,
     * while getWebAppId returns null.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * The only key ever stored is webapp_id, and entries are never removed, so the first value
     * fetched is returned for the life of this instance.
     */
    private Map<String, Object> configCache = new HashMap<>();

    /**
     * Returns null when no profile interactor is available; that null is then passed on as the org
     * id.
     */
    private String getCurrentOrgId() {
        String currentOrgId = null;
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        if (interactor != null) {
            currentOrgId = interactor.getOrgId();
        }
        return currentOrgId;
    }

    @Override
    public void fetchAppConfig(String webAppId, final Callback<WebAppConfig> resultCallback) {

        Log.d("AppConfigInteractorImpl", "fetchAppConfig(), webAppId={}", webAppId);

        // A missing SDK is reported by throwing right away, before any callback, so callers of
        // fetchAppConfig and isM0App must be ready for the exception.
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("READ_APP_CONFIG");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("webapp_id", webAppId);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("AppConfigInteractorImpl", "fetchAppConfig, response={}",response.toString());
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    String clientId = datas.stringValueWithKey("webapp_client_id");
                    // This local shadows the webAppId parameter, so the config carries the id
                    // echoed by the server rather than the one requested.
                    String webAppId = datas.stringValueWithKey("webapp_id");
                    String webAppName = datas.stringValueWithKey("webapp_name");
                    boolean isUniversal = datas.boolValueWithKey("is_universal");
                    WebAppConfig webAppConfig = new WebAppConfig(clientId, webAppId, webAppName, isUniversal);
                    if (resultCallback != null)
                        resultCallback.onCompleted(webAppConfig);
                } else {
                    if (resultCallback != null)
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public String getWebAppId() {
        String webAppId = null;
        // containsKey is used rather than a null check, so a null result is cached as well. For
        // example, if the first lookup returns null, later calls return null without querying
        // again.
        if (configCache.containsKey("webapp_id")) {
            webAppId = (String) configCache.get("webapp_id");
        } else {
            // With no SDK nothing is cached, so a later call tries the lookup again.
            if (binderSdk != null) {
                webAppId = binderSdk.getPropertyStringValue(getCurrentOrgId(), "", "webapp_id");
                configCache.put("webapp_id", webAppId);
            }
        }

        Log.d("AppConfigInteractorImpl", "getWebAppId(), return {}", webAppId);
        return webAppId;
    }

    @Override
    public void isM0App(String webAppId, final Callback<Boolean> resultCallback) {
        Log.d("AppConfigInteractorImpl", "isM0App(), webAppId={}", webAppId);
        // Delegates to fetchAppConfig and forwards only the isUniversal flag; errors pass through
        // with their code and message unchanged.
        fetchAppConfig(webAppId, new Callback<WebAppConfig>() {
            @Override
            public void onCompleted(WebAppConfig response) {
                Log.d("AppConfigInteractorImpl", "isM0App() onCompleted, resposne={}", response.toString());
                if (resultCallback != null)
                    resultCallback.onCompleted(response.isUniversal());
            }

            @Override
            public void onError(int errCode, String errMessage) {
                Log.w("AppConfigInteractorImpl", "isM0App() onError, errorCode={}, message={}", errCode, errMessage);
                if (resultCallback != null)
                    resultCallback.onError(errCode, errMessage);
            }
        });
    }

}
