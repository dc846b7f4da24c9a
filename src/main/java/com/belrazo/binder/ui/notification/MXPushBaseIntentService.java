/*
 * Abstract IntentService that takes push-message intents on its worker thread and passes only
 * those with action INTENT_FROM_BELRAZO_PUSH_MESSAGE to the subclass's onMessage, with the
 * application context. onHandleIntent is final and completes the wakeful intent in a finally
 * block, so a wake lock taken by WakefulBroadcastReceiver is released even if onMessage throws. A
 * static, settable service class name is also kept.
 */
package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.belrazo.util.Log;

/**
 * Base service for handling received push messages.
 */
public abstract class MXPushBaseIntentService extends IntentService {
    /**
     * Subclasses receive only intents whose action is INTENT_FROM_BELRAZO_PUSH_MESSAGE. All other
     * actions are ignored.
     */
    private static final String TAG = MXPushBaseIntentService.class.getSimpleName();

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    protected abstract void onMessage(Context context, Intent intent);

    private static String pushIntentServiceClassName = null;

    public static final String PERMISSION_BELRAZO_PUSH_SEND = "com.belrazo.push.permission.SEND";
    public static final String PERMISSION_BELRAZO_PUSH_RECEIVE = "com.belrazo.push.permission.RECEIVE";
    public static final String INTENT_FROM_BELRAZO_PUSH_MESSAGE = "com.belrazo.push.intent.RECEIVE";

    public MXPushBaseIntentService() {
        super("PushIntentService");
    }

    public static String getPushIntentServiceClassName() {
        return pushIntentServiceClassName;
    }

    public static void setPushIntentServiceClassName(String className) {
        pushIntentServiceClassName = className;
    }

    /**
     * Processes messages received by the application.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent called with intent:" + intent);
        Context context = getApplicationContext();
        String action = intent.getAction();
        try {
            if (INTENT_FROM_BELRAZO_PUSH_MESSAGE.equals(action)) {
                onMessage(context, intent);
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
