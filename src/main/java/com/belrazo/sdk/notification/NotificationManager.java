/*
 * Contract for push notifications: the app hands over the device token or starts the built-in
 * service, then passes each Intent a notification opened to one of the fetch methods to get back
 * the chat or meet it refers to.
 */
package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Push notification support: registers the device token, turns on the built-in push service and
 * resolves the chat or meet a notification Intent refers to.
 */
public interface NotificationManager {

    /**
     * The chat is delivered asynchronously through the callback, not returned.
     */
    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback);

    /**
     * The meet is delivered asynchronously through the callback, not returned.
     */
    void fetchMeetFromMeetNotification(Intent intent, ApiCallback<Meet> callback);

    void setNotificationDeviceToken(String deviceToken);

    /**
     * Starts the built-in push service; pushActivity names the class the notifications open.
     */
    void useBuiltInPushNotification(String pushActivity);
}
