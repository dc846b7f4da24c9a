/*
 * Turns push-notification intents into SDK chat and meet objects, registers the device token, and
 * starts the built-in push service with the configured domains. The two fetch methods read an id
 * extra from the intent and look up a UserBinder asynchronously. They wrap the result in ChatImpl
 * or MeetImpl and report through the ApiCallback, mapping lower-level error codes to SDK codes and
 * messages first. The three domain fields are shared state: setBaseDomain and setDomain need to
 * run before useBuiltInPushNotification, which reads them through the getters and hands them to
 * the remote service.
 */
package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

public class NotificationManagerImpl implements NotificationManager {
    private static final String TAG = NotificationManagerImpl.class.getSimpleName();

    /**
     * The domain fields stay null until their setters are called.
     */
    private String baseDomain;

    private String httpsDomain;

    private String wssDomain;

    @Override
    public void fetchChatFromChatNotification(Intent intent, final ApiCallback<Chat> callback) {
        Log.d(TAG, "fetchChatFromMeetNotification called.");
        // The chat is found by the "board_id" extra; if the intent lacks it, getStringExtra
        // returns null and that null id goes straight to queryBinder.
        String boardID = intent.getStringExtra("board_id");
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(boardID, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d(TAG, "fetchChatFromMeetNotification fetch chat success.");
                // A successful query can still deliver no binder, and that case is reported as an
                // error with code 8 rather than as a completion with null.
                if (null != userBinder) {
                    Chat chat = new ChatImpl(userBinder);
                    callback.onCompleted(chat);
                } else {
                    callback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", code, message);
                // The code is converted first and the message is derived from the converted code,
                // so the interactor's own message text is only logged and never forwarded.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, errorMessage);
            }
        });
    }

    @Override
    public void fetchMeetFromMeetNotification(Intent intent, ApiCallback<Meet> callback) {
        Log.d(TAG, "fetchMeetFromMeetNotification called.");
        // The meet is found by the "session_key" extra of the notification intent.
        String meetID = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d(TAG, "fetchMeetFromMeetNotification() fetch meet success.");
                Meet meet = new MeetImpl(userBinder);
                callback.onCompleted(meet);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });

    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setBaseDomain(String domain) {
        baseDomain = domain;
    }

    /**
     * The HTTPS and WSS domains are always set together, while the base domain has its own setter.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }


    @Override
    public void setNotificationDeviceToken(String deviceToken) {
        Log.i(TAG, "setNotificationDeviceToken() called with: token = {}", deviceToken);
        // A null or empty token is logged and dropped, so nothing is sent to the binder SDK.
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(TAG, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        // The token is registered together with the app's package name.
        SdkFactory.getBinderSdk().updateDeviceToken(deviceToken, ApplicationDelegate.getPackageName());
    }

    @Override
    public void useBuiltInPushNotification(String pushActivity) {
        Log.i(TAG, "useBuiltInPushNotification() called with: intentServiceClassName = {}", pushActivity);
        // The domains are read at call time, so any domain not yet set is passed to the service as
        // null.
        ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), pushActivity, getBaseDomain(), getHttpsDomain(), getWssDomain());
    }

}
