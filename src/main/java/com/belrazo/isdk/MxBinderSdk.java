package com.belrazo.isdk;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;

/**
 * {@hide}
 */
public interface MxBinderSdk {

    /**
     * Log level for internal SDK to print debug message.
     */
    enum LogLevel {
        /**
         * Codes run 0 to 3 in declaration order, so they equal ordinal(). getValue reads the
         * stored code, so reordering or inserting a constant changes ordinal() but not getValue().
         */
        NONE(0), ERROR(1), WARN(2), DEBUG(3);

        /**
         * This field is package-private and not final, so code in com.belrazo.isdk can read it
         * directly instead of calling getValue.
         */
        int value;

        /**
         * Stores the code unchanged, and each constant passes its own literal.
         */
        LogLevel(int v) {
            value = v;
        }

        /**
         * Returns the code given to the constructor. For example, WARN gives 2.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The {@link ConnectionState} identifies the current network connection status.
     */
    enum ConnectionState {
        /** If connection state is none, that means not login yet. */
        NONE,
        /** When SDK start login and connection to the server, the state will be changed to CONNECTING. */
        CONNECTING,
        /** When SDK received a disconnect event from core, the current state will be change to DISCONNECTED.*/
        DISCONNECTED,
        /** When core ready, the current state will be change to CONNECTED.*/
        CONNECTED,
        /** When SDK start re-connecting, the current state will be change to RECONNECTING. when re-connect is success, it will be change to CONNECTED*/
        RECONNECTING
    }

    /**
     * The {@link NetworkType} identifies the current network connection type.
     */
    enum NetworkType {
        /**
         * if network not connected, the type will be NONE.
         */
        NONE(0),
        /**
         * if network is wifi.
         */
        WIFI(1),
        /**
         * if network is WAN.
         */
        WAN(2),
        /**
         * if network is MOBILE: the type will be MOBILE.
         */
        MOBILE(3);

        /**
         * Codes 0 to 3 follow declaration order, so NONE is 0 and MOBILE is 3, the same as
         * ordinal().
         */
        private int code;

        NetworkType(final int code) {
            this.code = code;
        }

        /**
         * Returns the stored code. For example, WAN gives 2.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * The {@link ConnectionErrorType} identifies the connection error type.
     */
    enum ConnectionErrorType {
        /** There is no error. */
        NONE(0x00),
        /** It is an application error. */
        ERROR_TYPE_APPLICATION(0x0A),
        /** The network error occurs if it can not be connected to Internet. */
        ERROR_TYPE_NETWORK(0x14),
        /** The proxy error occurs if it can not connect to Internet through proxy. */
        ERROR_TYPE_PROXY(0x1E),
        /** It is a system error. */
        ERROR_TYPE_SYSTEM(0x28),
        /** It is a protobuf error. */
        ERROR_TYPE_PROTOBUF(0x32);

        /**
         * Codes step by ten, written in hex: 0x0A is 10, 0x14 is 20, 0x1E is 30, 0x28 is 40 and
         * 0x32 is 50, with NONE at 0. They differ from ordinal(), which runs 0 to 5.
         */
        private int code;

        ConnectionErrorType(final int code) {
            this.code = code;
        }

        /**
         * Returns the stored code. For example, ERROR_TYPE_PROXY gives 0x1E, which is 30, while
         * its ordinal() is 3.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * The {@link ConnectionErrorReason} identifies the connection error reason.
     */
    enum ConnectionErrorReason {
        /** There is no connection error reason. */
        NONE(0x00),
        /** It is proxy authentication error code. */
        PROXY_PASSWD(0x0D),
        /** It is proxy connection failure. */
        PROXY_FAILED(0x09),
        /** It is a proxy authentication denied. */
        PROXY_DENIED(0x04),
        /** It is other error code. */
        OTHER(0x64);

        /**
         * Codes are not in ascending order: 0x0D is 13, 0x09 is 9, 0x04 is 4 and 0x64 is 100. So
         * compareTo and ordinal() do not follow the codes.
         */
        private int code;

        ConnectionErrorReason(final int code) {
            this.code = code;
        }

        /**
         * Returns the stored code. For example, PROXY_FAILED gives 9. This enum has no lookup from
         * a code back to a constant, so mapping an int means scanning values().
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * The {@link OnConnectionStateListener} used to listen the network connection status.
     */
    interface OnConnectionStateListener {
        /**
         * This method is called once network connection status changed.
         *
         * @param state new connection state
         * @param reason new connection reason if connection state is DISCONNECTED.
         * @param type new connection error type if connection state is DISCONNECTED.
         */
        public void onConnectionStateChanged(ConnectionState state, ConnectionErrorReason reason, ConnectionErrorType type);
    }

    /**
     * Adds a connection state listener; it is called at once with the current state.
     *
     * @param listener the listener to add.
     */
    void addConnectionStateListener(OnConnectionStateListener listener);

    /**
     * Removes a listener added with addConnectionStateListener.
     *
     * @param listener the listener to remove.
     */
    void removeConnectionStateListener(OnConnectionStateListener listener);

    /**
     * This method tells MxBinderSdk with the specified config regarding the app and platform.
     *
     * @param context application context.
     * @param config SDK configuration.
     */
    void init(Context context, BinderSdkConfig config);

    /**
     * This method is used to reconnect to MxBinderSdk with the specified config regarding the proxy.
     *
     * @param sdkConfig proxy configuration.
     */
    void reconnectWithProxy(BinderSdkProxyConfig sdkConfig);

    /**
     * This method notify SDK about app's status switch to background.
     */
    void setAppBackground();

    /**
     * This method cleanup SDK when app kill.
     */
    void cleanup();

    /**
     * This method the API for JSON request.
     *
     * @param jsonRequest json request object.
     * @param listener call back listener
     * @return reture the json response object.
     */
    JsonResponse sendRequest(JsonRequest jsonRequest, OnResponseListener listener);

    /**
     * This method the API to send request of binary form.
     * @param jsonRequest json request object.
     * @param listener call back listener
     * @return the json response object.
     */
    JsonResponse sendBytesRequest(JsonRequest jsonRequest, OnResponseListener listener) ;

    /**
     * This method used to send long request,  which will response later.
     * User should call unregisterLongRequest after get The response by {@link OnResponseListener}
     *
     * @param request request object.
     */
    void sendLongRequest(JsonRequest request);

    /**
     * This method ends a long request sent with sendLongRequest.
     *
     * @param request request object.
     */
    void unregisterLongRequest(JsonRequest request);

    /**
     * This method used to register subscriber list and action list.
     * @param propertyId property id.
     * @param listener subscribe listener.
     */
    void registerSubscribeListener(String propertyId, OnSubscribeListener listener);

    /**
     * This method used to unregister subscriber list response listener.
     *
     * @param propertyId current login user binderId.
     */
    void unregisterSubscribeListener(String propertyId);

    /**
     * This method is used to updateDeviceToken to certain binder.
     *
     * @param deviceToken deviceToken for android
     * @param version     version
     * @param binderId    binder id, if it is not null, set device token to binder level
     * @param userId      user id,should be given when the binder id is null
     * @param listener    OnResponse listener
     */
    void updateDeviceToken(String deviceToken, String version, String binderId, String userId,
                           OnResponseListener listener);

    /**
     * This is internal API for updating device.
     *
     * @param deviceToken GMS token
     * @param version version
     */
    @Deprecated
    void updateDeviceToken(String deviceToken, String version);

    /**
     * This is internal API for updating device.
     *
     * @param deviceToken GMS token
     * @param version version
     * @param email user email
     * @param appId  user's appId
     * @param accountId account id
     * @param listener OnResponse listener
     */
    void updateDeviceTokenWithAccount(String deviceToken, String version, String email, String appId, String accountId, OnResponseListener listener);

    /**
     * This method is used to set the smart notification for a binder.
     *
     * @param binderId binder id.
     * @param off true is off, false is on.
     */
    void setSendNotificationOff(String binderId, boolean off);

    /**
     * This method is used to check whether the smart notification is on or off by certain binder.
     *
     * @param binderId binderId
     * @return true if the notification is off for the binder
     */
    boolean isSendNotificationOff(String binderId);

    /**
     * This method is used to check the network connection status.
     * @return network connection status.
     */
    boolean isNetworkAvailable();

    /**
     * Use this method to clear sort order of all binders manual order.
     *
     */
    interface OnClearSortOrderListener{
        /**
         * The method represents there is a new clear sort in binder.
         *
         * @param binderId the corresponding binder ID.
         */
        void onClearSortOrder(String binderId);
    }

    /**
     * Use this method to set OnClearSortOrderListener to listen clear sort event.
     *
     * @param listener OnClearSortOrderListener listener.
     */
    void setOnClearSortOrderListener(OnClearSortOrderListener listener);

    /**
     * This interface define for getting  init status of SDK.
     *
     */
    interface OnEventsListener{

        /**
         * This method will be called first when init sdk.
         */
        void onInitializing();

        /**
         * This method will be called finally.
         */
        void onInitDone();
    }

    /**
     * Register the listener to get the init status info.
     *
     * @param listener for status.
     */
    void addEventListener(OnEventsListener listener);

    /**
     * Remove the listener which get the init status info.
     *
     * @param listener listener to be removed.
     */
    void removeEventListener(OnEventsListener listener);

    /**
     * This interface to listen and get all push notification data from MxBinderSDK. You can use {@link
     * #setOnNotificationListener(OnNotificationListener)} to register this listener.
     *
     */
    interface OnNotificationListener{

        /**
         * The notification data.
         *
         * @param data {@link Bundle} which stores the notification detail information.
         */
        void onNotification(Bundle data);
    }

    /**
     * This method is used to register the push notification listener to get all notification raw data.
     *
     * @param listener {@link OnNotificationListener} listener which used to listen notification.
     */
    void setOnNotificationListener(OnNotificationListener listener);

    /**
     * User's state change listener.
     *
     */
    interface OnUserStateListener{
        /**
         * This method means user's login/logout event.
         *
         * @param userState user's state.
         * @param error the current error code.
         */
        void onUserStateChanged(UserState userState, int error);
    }

    /**
     * User's login state.
     *
     */
    enum UserState {
        /** User's state, if state is NONE, it means user not login yet.*/
        NONE,
        /** If network can not connect, the user state will be change to OFFLINE.*/
        OFFLINE,
        /** When user login complete, the user state will be change to ONLINE.*/
        ONLINE,
        /** change from disk weak login */
        WEAK_FROM_DISK,
        /** sync with sever change to online */
        SYNC_WITH_SERVER
    }

    /**
     * Register a new user's state change listener to {@link MxBinderSdk}.
     *
     * @param listener {@link OnUserStateListener} listener for listening user's state change.
     */
    void addUserStateListener(OnUserStateListener listener);

    /**
     * Remove existing user's state change listener to {@link MxBinderSdk}.
     *
     * @param listener {@link OnUserStateListener} listener for listening user's state change.
     */
    void removeUserStateListener(OnUserStateListener listener);

    /**
     * This method is used to update language.
     *
     * @param lang string format such as en, ja, zh.
     */
    void changeLanguage(String lang);

    /**
     * This method is used to upload a crash report.
     *
     * @param crashReport crash info.
     */
    void uploadCrashReport(String crashReport);

    /**
     * Get cached property collection.
     *
     * @param categoryKey   The category section.
     * @param sectionKey  The section key.
     * @param label label name.
     * @return value
     */
    String getPropertyStringValue(String categoryKey, String sectionKey, String label);

    /**
     * Get cache property collection of boolean
     *
     * @param categoryKey The category section.
     * @param sectionKey The section key.
     * @param label label name.
     * @return value
     */
    boolean getPropertyBoolValue(String categoryKey, String sectionKey, String label);

    /**
     * Get cached property collection of integer.
     *
     * @param categoryKey The category section.
     * @param sectionKey The section key.
     * @param label label name.
     * @return value
     */
    int getPropertyIntValue(String categoryKey, String sectionKey, String label);

    /**
     * Get cached property of array.
     *
     * @param categoryKey The category section.
     * @param sectionKey The section key.
     * @param label label name.
     * @return value
     */
    ArrayList<String> getPropertyStringArrayValue(String categoryKey, String sectionKey, String label);

    /**
     * Get cached property collection of long.
     *
     * @param categoryKey The category section.
     * @param sectionKey The section key.
     * @param label label name.
     * @return value
     */
    long getPropertyLongValue(String categoryKey, String sectionKey, String label);

    /**
     * Get current login user's id.
     * @return current login user's id.
     */
    String getUserId();

    /**
     * Get current user's login state.
     *
     * @return {@link UserState} of this current user.
     */
    UserState getUserState();

    /**
     * Get current network connection state.
     *
     * @return {@link ConnectionState} of current connection.
     */
    ConnectionState getConnectionState();

    /**
     * check current Device is login
     * @return true , if login, else false.
     */
    boolean isLoggedIn();

    /**
     * User's email is verified state.
     *
     */
    enum EmailVerifiedState {
        /** user's email not verified.*/
        NOT_VERIFIED,
        /** user's email is verified.*/
        VERIFIED
    }

    /**
     * Email verify change listener.
     *
     */
    interface OnEmailVerifyStateListener {
        /**
         * This method is used to send verify emails state change event to listener.
         *
         * @param verifiedState new verified state.
         */
        void onEmailVerifyStateChange(EmailVerifiedState verifiedState);
    }


    /**
     * Reports that the user entered the foreground.
     */
    void statisticUserEnterForground();

    /**
     * This interface uses to send storage usage remind message information.
     *
     */
    interface OnStorageUsageListener {
        /**
         * This callback is fired when a resource upload exceeds the size limitation.
         *
         * @param totalSize
         *            The total storage size.
         * @param binderId
         *            the binder.
         */
        void onResourceUploadExceedSizeLimitation(int totalSize, String binderId);

        /**
         * This callback is fired when a resource upload exceeds the monthly limitation.
         *
         * @param jsonInfo {@link Bundle} data stores the related information.
         */
         void onResourceUploadExceedMonthlyLimitation(Bundle jsonInfo);
    }

    /**
     * This method is used to set call back to get total storage usage information.
     *
     * @param listener {@link OnStorageUsageListener}
     */
    void setOnStorageUsageListener(OnStorageUsageListener listener);

    /**
     * This interface listens for user's organization state changes. You can use {@link
     * #setOnUserOrgStateListener(OnUserOrgStateListener)} to register this listener.
     *
     */
    interface OnUserOrgStateListener {

        /**
         * User's organization state is changed.
         *
         * @param orgId the organization id.
         * @param state the state.
         */
        void onUserOrgStateChanged(String orgId, String state);
    }

    /**
     * This method is used to register the user's organization state listener.
     *
     * @param listener {@link OnUserOrgStateListener} listener which used to listen organization state.
     */
    void setOnUserOrgStateListener(OnUserOrgStateListener listener);

    /**
     * This listener response to web request.
     *
     */
    interface OnResponseListener {
        /**
         * This method means onResponse call back.
         *
         * @param jsonResponse json response object.
         * @param requestId    request id.
         */
        void onResponse(JsonResponse jsonResponse, String requestId);
    }

    /**
     * This listener response to web subscriber request.
     *
     */
    interface OnSubscribeListener extends OnResponseListener {

        /**
         * This method is called with a subscribed response.
         *
         * @param jsonResponse json object.
         * @param requestId    request id.
         */
        void onExecute(JsonResponse jsonResponse, String requestId);
    }

    /**
     * Reset IcalParser which will be used by core for calendar event parsing.
     *
     * @param ip IcalParser
     */
    void setIcalParserImpl(IcalParser ip);

    /**
     * Set MxBinderSDKDB to core.
     *
     * @param db MxBinderSDKDB
     */
    void setMxBinderSdbDbImpl(MxBinderSDKDB db);

    /**
     * This method is called when need to save cache to disk.
     *
     */
    void saveCacheToDisk();

    /**
     * This method is used to get the resource temp folder path.
     *
     * @return resource temp path.
     */
    String getResourceTempFolder();
}
