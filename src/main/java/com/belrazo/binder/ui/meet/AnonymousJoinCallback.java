/*
 * Handles the result of the step this callback is registered on, which runs before an anonymous
 * meet join. On success it copies the stored session id, username, email and password into a
 * session config and asks the session manager to join. The join result goes to an
 * AnonymousSessionJoinCallback, which reads these same fields back through its outer reference. On
 * error it reports the failure straight to the caller's join callback.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;

class AnonymousJoinCallback implements Interactor.Callback<Void> {
    final LiveMeetManager manager;
    final String email;
    final String password;
    final String sessionId;
    final String username;
    final LiveMeetManager.OnMeetJoinCallback callback;

    AnonymousJoinCallback(LiveMeetManager manager, String sessionId, String username, String email, String password, LiveMeetManager.OnMeetJoinCallback callback) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.username = username;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void data) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = this.sessionId;
        config.username = this.username;
        config.email = this.email;
        config.password = this.password;
        Log.d("LiveMeetManager", "joinSessionAsAnonymousForApp begin!");
        // The manager's application and session listener are passed through unchanged, and a null
        // second argument is sent as a fixed value.
        MxSessionManager.getInstance().joinSessionAsAnonymousForApp(this.manager.application, null, SdkFactory.getBinderSdk(), config, this.manager.sessionListener, new AnonymousSessionJoinCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.w("LiveMeetManager", "joinSessionAsAnonymousForApp() fetchSessionOwnerCap onError, errorCode={}, message={}", errorCode, errorMessage);
        // The caller's callback is optional, so with none set an error is only logged.
        if (this.callback != null) {
            this.callback.onMeetJoinFailed(errorCode, errorMessage);
        }
    }
}
