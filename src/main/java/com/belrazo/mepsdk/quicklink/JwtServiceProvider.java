/*
 * Gets a signed token for a quick link whose identity is "JWT". The token is built from the JSON
 * payload already stored on the link. Both success and error are forwarded to the caller's
 * callback when one is given.
 */
package com.belrazo.mepsdk.quicklink;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.concurrent.TimeUnit;

public class JwtServiceProvider implements IQuickLinkService {

    @Override
    public void generateLink(QuickLinkData quickLinkData, ApiCallback<String> apiCallback) {
        // The payload is filled in by QuickLinkCallback.buildPayload before this provider is
        // called, so it holds the binder id, one user identifier, org_id and app_language.
        String payload = quickLinkData.getPayload();
        Log.i("JwtServiceProvider", "generateLink: {}", payload);
        // The token is requested with a 15-minute lifetime, passed on as 900000 milliseconds. The
        // result is the token itself, not a URL; QuickLinkCallback puts it in the "jwt" extra.
        MyProfileInteractorImpl.createJWT(
                TimeUnit.MINUTES.toMillis(15),
                payload,
                new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(s);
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
}
