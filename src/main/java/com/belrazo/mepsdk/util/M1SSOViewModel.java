/*
 * Holds the SSO options for a login screen in LiveData, fetches them from the login interactor,
 * and keeps a copy in shared preferences for later reads. fetchSsoOption publishes the result,
 * stores its JSON under "moxo_idps" with "idps_valid" set to true, and marks the options as
 * retrieved. readLocalSsoOption returns the stored copy only when that flag is set.
 */
package com.belrazo.mepsdk.util;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class M1SSOViewModel extends AndroidViewModel {
    private static final String TAG = "M1SSOViewModel";

    private MutableLiveData<SsoOption> ssoOptionLiveData = new MutableLiveData<>();
    /**
     * Set only by a successful fetchSsoOption and never cleared, so it tells whether any fetch has
     * succeeded during this view model's life.
     */
    private boolean ssoRetrieved = false;


    public M1SSOViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<SsoOption> getSsoOptionMutableLiveData() {
        return this.ssoOptionLiveData;
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread.
     */
    public void setSsoOption(SsoOption ssoOption) {
        ssoOptionLiveData.setValue(ssoOption);
    }

    /**
     * Never returns null: when nothing has been set, an empty SsoOption is stored and returned.
     */
    public SsoOption getSsoOption() {
        if (ssoOptionLiveData.getValue() == null) {
            setSsoOption(new SsoOption());
        }
        return ssoOptionLiveData.getValue();
    }

    /**
     * On failure nothing is stored or published and the retrieved flag stays false. In both cases
     * the optional callback is called last.
     */
    public void fetchSsoOption(Interactor.Callback<SsoOption> callback) {
        Log.d(TAG, "fetchSsoOption()");
        InteractorFactory.getInstance().makeLoginInteractor().retrieveSsoOptions(new Interactor.Callback<SsoOption>() {
            @Override
            public void onCompleted(SsoOption ssoOption) {
                Log.d(TAG, "fetchSsoOption() onCompleted, {}", ssoOption);
                ssoRetrieved = true;
                setSsoOption(ssoOption);
                String ssoOptionJsonString = SSOHelper.createSsoOptionJSONString(ssoOption);
                saveSsoOptionLocally(ssoOptionJsonString, true);
                if (callback != null) {
                    callback.onCompleted(ssoOption);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "fetchSsoOption() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A null string leaves the previously saved JSON in place, while the validity flag is still
     * written.
     */
    private void saveSsoOptionLocally(String string, boolean isValid) {
        if (string != null) {
            SPUtils.put(getApplication().getApplicationContext(), "moxo_idps", string);
        }
        SPUtils.put(getApplication().getApplicationContext(), "idps_valid", isValid);
    }

    public boolean hasRetrievedSsoOption() {
        return ssoRetrieved;
    }

    /**
     * Returns an empty SsoOption when the flag is missing or false, since its default is false.
     * Otherwise it returns the parsed stored JSON, which is read with an empty default.
     */
    public SsoOption readLocalSsoOption() {
        Context context = getApplication().getApplicationContext();
        boolean isValid = (Boolean) SPUtils.get(context, "idps_valid", Boolean.FALSE);
        String savedJsonString = (String) SPUtils.get(context, "moxo_idps", "");
        SsoOption localSsoOption = SSOHelper.parseSsoOptionJSONString(savedJsonString);
        if (!isValid) {
            return new SsoOption();
        }
        return localSsoOption;
    }
}
