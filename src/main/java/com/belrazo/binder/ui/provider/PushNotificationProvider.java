/*
 * Base class for a push notification backend. Subclasses must implement register and unregister,
 * while init, onUserAgreedPolicies and the integrity check are hooks with empty or fixed defaults.
 * setToken stores the token in mToken, where subclasses can read it.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;

public abstract class PushNotificationProvider {
    public static final int INTEGRITY_IDLE = 0;
    public static final int INTEGRITY_BYPASS = 1;
    public static final int INTEGRITY_TRUE = 2;
    public static final int INTEGRITY_FALSE = 3;

    protected String mToken;

    public PushNotificationProvider() {
    }

    public void init(Context context) {

    }

    public abstract void register(String deviceToken);

    public abstract void unregister();

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * perform basic integrity check
     *
     * @return Integrity Status: INTEGRITY_IDLE, INTEGRITY_BYPASS, INTEGRITY_TRUE, INTEGRITY_FALSE
     */
    public int checkBasicIntegrity() {
        // Unless a subclass overrides this, the result is always BYPASS and no check is done.
        return INTEGRITY_BYPASS;
    }

    public void onUserAgreedPolicies() {

    }
}
