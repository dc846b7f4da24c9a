package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

public class MXRemoteNotificationActivity extends Activity {
    private static final String TAG = MXRemoteNotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, "extras = " + intent);
        }

        // Without an initialized app and a logged-in SDK the intent is dropped unprocessed.
        if (!ApplicationDelegate.getInstance().isInitialized() ||
                !SdkFactory.getBinderSdk().isLoggedIn()) {
            return;
        }
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // getCallingActivity() is non-null only when this activity was started for a result, so
        // "null" is the usual value here.
        final String callActivityName = getCallingActivity() == null ? "null" : getCallingActivity().flattenToString();
        Log.i(TAG, "calling activity: " + callActivityName);

        //Don't process notification intent if the activity is launched from history
        //If a meet is in process, ignore notification intent
        if (!isLaunchedFromHistory() && !LiveMeetManager.isMeetInProgress()) {
            // The activity always finishes below, whether or not the intent was handed on.
            MXNotificationHandler.process(this, intent);
        }

        super.finish();
    }

    /**
     * True when the system relaunched this activity from recents, which replays the old
     * notification intent instead of a new one.
     */
    private boolean isLaunchedFromHistory() {
        Intent intent = getIntent();
        if (intent == null) return false;
        int flags = getIntent().getFlags();
        boolean isLaunchedFromHistory = ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
        return isLaunchedFromHistory;
    }
}
