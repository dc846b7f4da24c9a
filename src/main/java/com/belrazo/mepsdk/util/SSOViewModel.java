/*
 * Loads single sign-on options and an organization id for a login domain and keeps both in
 * LiveData held by an Android view model. fetchSsoOption asks the login interactor for the
 * domain's SSO options, stores them, then chains into fetchOrgId, which asks the group manager for
 * a group and stores its group id. Only after both steps succeed does the caller's callback
 * receive the SSO options. getSSOOption and getOrgId return the latest stored values, which are
 * null until the matching fetch has completed. A null callback is allowed, and results are still
 * stored.
 */
package com.belrazo.mepsdk.util;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class SSOViewModel extends AndroidViewModel {
    /**
     * Observers can watch this through getSSOOptionData; it is written with setValue, which
     * LiveData permits only on the main thread.
     */
    private final MutableLiveData<SsoOption> ssoOptionLiveData = new MutableLiveData<>();
    /**
     * No getter exposes this LiveData, so only getOrgId reads it.
     */
    private final MutableLiveData<String> orgIdLiveData = new MutableLiveData<>();

    public SSOViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<SsoOption> getSSOOptionData() {
        return ssoOptionLiveData;
    }

    public void fetchSsoOption(String domain, Interactor.Callback<SsoOption> callback) {
        Log.d("SSOViewModel", "fetchSsoOption(), domain={}", domain);
        InteractorFactory.getInstance().makeLoginInteractor().
                retrieveSsoOptions(domain, new Interactor.Callback<SsoOption>() {
                    @Override
                    public void onCompleted(SsoOption ssoOption) {
                        Log.d("SSOViewModel", "fetchSsoOption() onCompleted, {}", ssoOption);
                        // Stored before the org-id lookup starts, so the SSO options stay set even
                        // when that second step fails.
                        ssoOptionLiveData.setValue(ssoOption);
                        fetchOrgId(domain, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String orgId) {
                                if (callback != null) {
                                    // The org id is dropped here; the caller gets the outer
                                    // ssoOption and must read the id through getOrgId.
                                    callback.onCompleted(ssoOption);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    // Org-id failures go to the same callback as SSO failures, so
                                    // the error codes alone tell the caller which step failed.
                                    callback.onError(errorCode, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e("SSOViewModel", "fetchSsoOption() onError, errorCode={}, message={}", errorCode, message);
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
    }

    public void fetchOrgId(String domain, final Interactor.Callback<String> callback) {
        Log.d("SSOViewModel", "fetchOrgId(), domain={}", domain);
        // The domain is passed unchanged as the group lookup key; the group's id becomes the org
        // id.
        MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(domain, new Interactor.Callback<GroupObject>() {
            @Override
            public void onCompleted(GroupObject groupObject) {
                Log.d("SSOViewModel", "fetchOrgId() onCompleted");
                // Stored before the callback runs, so getOrgId already returns this id inside the
                // callback.
                orgIdLiveData.setValue(groupObject.getGroupId());
                if (callback != null) {
                    callback.onCompleted(groupObject.getGroupId());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("SSOViewModel", "fetchOrgId() onError, errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public String getOrgId() {
        return orgIdLiveData.getValue();
    }

    public SsoOption getSSOOption() {
        return ssoOptionLiveData.getValue();
    }
}
