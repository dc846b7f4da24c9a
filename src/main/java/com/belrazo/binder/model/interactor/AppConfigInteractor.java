/*
 * Declares reading a web app configuration, looking up the current web app id, and the isM0App
 * query.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.WebAppConfig;

public interface AppConfigInteractor extends Interactor {
    void fetchAppConfig(String webAppId, Callback<WebAppConfig> resultCallback);
    String getWebAppId();
    void isM0App(String webAppId, Callback<Boolean> resultCallback);
}
