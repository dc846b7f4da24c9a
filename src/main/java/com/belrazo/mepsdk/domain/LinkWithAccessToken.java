/*
 * Logs in with an access token and, on success, prepares the session before reporting back. It
 * clears org branding, records the current time as the last active timestamp and removes any
 * stored session timeout for the base domain. If the profile has an org id, it then waits for a
 * subscription to that org's group before reporting success.
 */
package com.belrazo.mepsdk.domain;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class LinkWithAccessToken extends UseCase<String, Void> {

    /**
     * The superclass gets null, so all results go through this field instead of the inherited
     * argument.
     */
    private ApiCallback<Void> callback;

    public LinkWithAccessToken(ApiCallback<Void> callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken) {
        InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                OrgBranding.getInstance().cleanup();
                Log.i("LinkWithAccessToken", "linkWithAccessToken: success");
                MEPClientInternal.setLastActiveTimestamp(System.currentTimeMillis());
                AccountManager.removeSessionTimeout(ChatClientDelegateImpl.getInstance().getBaseDomain());
                // Without an org id, success is reported at once; with one, completion waits for
                // the group subscription to settle.
                if (!TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    final GroupObject group = new GroupObject(SdkFactory.getBinderSdk(), MyProfileInteractorImpl.getInstance().getOrgId());
                    // The group is cleaned up and success is reported in both onSubscribed and
                    // onError, so a failed subscription never fails the login. onUpdated does
                    // nothing.
                    group.subscribe(new GroupObject.OnSubscribeListener() {
                        @Override
                        public void onSubscribed() {
                            group.cleanup();
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onUpdated() {

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            group.cleanup();
                            if (callback != null)
                                callback.onCompleted(null);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onCompleted(null);
                }
            }

            // Login failures are converted to SDK and then MEP error codes, and the message is
            // passed unchanged.
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("LinkWithAccessToken", "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                if (callback != null)
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
            }
        });
    }

    @Override
    public void dispose() {

    }
}
