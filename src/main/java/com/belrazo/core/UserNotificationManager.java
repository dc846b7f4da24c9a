/*
 * Sends user-notification requests to the SDK and relays their results. Dismissing one
 * notification by id, or all of them before a given time, both go out as USER_REMOVE_NOTIFICATIONS
 * requests, and marking notifications as seen stamps the current time through UPDATE_ME. Reading
 * the accessed time goes to the Me object, and listener subscription goes to a NotificationCache
 * built in the constructor and destroyed by cleanup.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserNotification;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.UUID;

public final class UserNotificationManager {
    private static final String LOG_TAG = "UserNotificationManager";
    private final MxBinderSdk sdk;
    private final Me me;
    private final NotificationCache notificationHub;

    UserNotificationManager(MxBinderSdk sdk, Me me) {
        this.sdk = sdk;
        this.me = me;
        this.notificationHub = new NotificationCache(sdk);
    }

    public void dismiss(UserNotification notification, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("USER_REMOVE_NOTIFICATIONS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sdk.getUserId());
        // The id goes in as a one-element collection under notifications, so only this
        // notification's id is sent.
        request.addDataItem("notifications", Collections.singleton(notification.getId()));
        this.sdk.sendRequest(request, (response, reqId) -> {
            Log.d(UserNotificationManager.LOG_TAG, "dismiss: response={}", response);
            if (callback != null) {
                // Success completes with null because there is no payload; failure forwards the
                // response's error code and description, and a null callback skips both.
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    public void dismissAll(long time, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("USER_REMOVE_NOTIFICATIONS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sdk.getUserId());
        // Unlike dismiss, the request names no ids; it carries the given time under before_time.
        request.addDataItem("before_time", time);
        this.sdk.sendRequest(request, (response, reqId) -> {
            Log.d(UserNotificationManager.LOG_TAG, "dismissAll: response={}", response);
            if (callback != null) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Read from the local Me object; no request is sent.
     */
    public long getAccessedTime() {
        return this.me.getUserNotificationAccessedTime();
    }

    public void subscribe(MXObjectsListener2<UserNotification> listener) {
        this.notificationHub.addListener(listener);
    }

    public void unsubscribe(MXObjectsListener2<UserNotification> listener) {
        this.notificationHub.removeListener(listener);
    }

    /**
     * Stamps the current device time as the notification accessed time via UPDATE_ME; the response
     * is only logged, so callers learn nothing of a failure.
     */
    public void updateAccessedTime() {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.sdk.getUserId());
        req.addDataItem("notification_accessed_time", System.currentTimeMillis());
        Log.d(LOG_TAG, "updateActionAccessTime: req={}", req);
        this.sdk.sendRequest(req, (response, reqId) ->
                Log.d(UserNotificationManager.LOG_TAG, "updateAccessedTime: response={}", response));
    }

    /**
     * Destroys the notification cache made in the constructor.
     */
    void cleanup() {
        this.notificationHub.destroy();
    }
}
