/*
 * Manages one login session over MxBinderSdk by sending LOGIN and LOGOUT JSON requests and
 * tracking the outcome in loginStatus. Each login connect method stores credentials, attaches a
 * user-state listener, sends a logout and then, whatever that outcome, logs in with the stored
 * credentials: an access token when one is set, otherwise client id, secret and unique id. Later
 * user-state events from the SDK move loginStatus and are forwarded to the OnClientEventListener
 * as connected or disconnected. disconnect logs out and calls cleanup, after which the SDK
 * reference is gone.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class MxLoginImpl {
    private static final String tag = "MxLoginImpl";

    private String clientId;
    private String secret;

    /**
     * When non-empty this takes priority over the client credentials in
     * loginWithStoredCredentials.
     */
    private String accessToken;
    private String uniqueId;
    private String orgId;

    private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;

    /**
     * Status moves None to Logining when a LOGIN is sent, Logining to Logined on success or on an
     * ONLINE event, and back to None on failure or logout; Initialing is not assigned in this
     * class.
     */
    public enum LoginStatus {
        None,
        Initialing,
        Logining,
        Logined
    }

    private LoginStatus loginStatus = LoginStatus.None;

    private OnClientEventListener clientEventListener;
    private MxBinderSdk binderSdk;

    public interface OnClientEventListener {
        void onConnected(MxLoginImpl loginImpl);

        void onDisconnected(MxLoginImpl loginImpl, SessionError error);
    }

    public MxLoginImpl(MxBinderSdk binderSdk) {
        this.binderSdk = binderSdk;
    }

    /**
     * Resets status and user state and drops the SDK while keeping the stored credentials;
     * afterwards logout does nothing and both login methods throw, since binderSdk is only set in
     * the constructor.
     */
    public void cleanup() {
        Log.w(tag, "cleanup");
        loginStatus = LoginStatus.None;
        userState = MxBinderSdk.UserState.NONE;
        binderSdk = null;
    }

    /**
     * Clears uniqueId so the token is the only identity kept for this login.
     */
    public void connectWithAccessToken(final String accessToken, final ApiCallback<Void> callback) {
        Log.i(tag, "connectWithAccessToken ");
        this.uniqueId = null;
        this.accessToken = accessToken;
        setBinderSdkListener(callback);
        // Login starts only from inside the logout response, on success or failure alike; if
        // binderSdk is null, logout returns without calling back and no LOGIN is sent.
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                loginWithStoredCredentials(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                loginWithStoredCredentials(callback);
            }
        });
    }

    /**
     * Attaches the user-state listener only and sends no request, so callback is just logged and
     * any later state is reported through the event listener.
     */
    public void connectWithBinderSdk(Context context, final ApiCallback<Void> callback) {
        Log.i(tag, "connectWithBinderSdk callback=" + callback);
        setBinderSdkListener(callback);
    }

    /**
     * Keeps whatever credentials an earlier connect stored and repeats the logout-then-login
     * sequence with them.
     */
    public void connectWithDomainOnly(final ApiCallback<Void> callback) {
        Log.i(tag, "connectWithDomainOnly ");
        setBinderSdkListener(callback);
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                loginWithStoredCredentials(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                loginWithStoredCredentials(callback);
            }
        });
    }

    public void connectWithUniqueId(final String clientId, final String secret, final String org_id,
                                    final String unique_id, final ApiCallback<Void> callback) {
        Log.i(tag, "connectWithUniqueId ");
        this.accessToken = null;
        this.clientId = clientId;
        this.secret = secret;
        this.orgId = org_id;
        this.uniqueId = unique_id;
        setBinderSdkListener(callback);
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                loginWithStoredCredentials(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                loginWithStoredCredentials(callback);
            }
        });
    }

    /**
     * Does nothing, and never calls back, once cleanup has already dropped the SDK; success is
     * reported as true.
     */
    public void disconnect(final ApiCallback<Boolean> disconnectCallback) {
        Log.i(tag, "disconnect callback=" + disconnectCallback);
        if (binderSdk != null) {
            logout(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    if (disconnectCallback != null) {
                        disconnectCallback.onCompleted(true);
                    }
                    Log.w(tag, "disconnect logout successfully!");
                }

                @Override
                public void onFailed(SessionError error) {
                    if (disconnectCallback != null) {
                        disconnectCallback.onFailed(error);
                    }
                    Log.e(tag, "disconnect onFailed error=" + error);
                }
            });
            // Runs right after the LOGOUT is sent, not when it answers, so status is None and
            // binderSdk is null by the time disconnectCallback hears the result.
            cleanup();
        }
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public boolean isOnline() {
        return userState == MxBinderSdk.UserState.ONLINE;
    }

    /**
     * Sends a LOGOUT with a fresh random request id; success calls onCompleted with null, and a
     * non-success response becomes error code 1 carrying the response text. With no SDK the
     * callback is never called.
     */
    public void logout(final ApiCallback<Boolean> logoutCallback) {
        if (binderSdk == null) {
            Log.w(tag, "logout mBinderSdk is null");
            return;
        }
        Log.i(tag, "logout start currentUserId=" + binderSdk.getUserId());
        String reqid = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(reqid);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.w(tag, "logout->onReponse response=" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (logoutCallback != null) {
                        logoutCallback.onCompleted(null);
                    }
                } else {
                    if (logoutCallback != null) {
                        logoutCallback.onFailed(SessionErrorImp.getError(1, response.toString()));
                    } else {
                        Log.e(tag, "logout error=" + response);
                    }
                }
            }
        });
    }

    public void setOnClientEventListener(OnClientEventListener eventListener) {
        clientEventListener = eventListener;
    }

    /**
     * Sends LOGIN of type token. callback must be non-null, since both outcomes call it without a
     * check; a failure resets status to None and reports error 257 with the response text.
     */
    private void loginWithAccessToken(final ApiCallback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        loginStatus = LoginStatus.Logining;
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "token");
        request.addDataItem("token", accessToken);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.w("loginWithOrgId()", "response={}" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginStatus = LoginStatus.Logined;
                    callback.onCompleted(null);
                } else {
                    loginStatus = LoginStatus.None;
                    callback.onFailed(SessionErrorImp.getError(257, response.toString()));
                }
            }
        });
    }

    /**
     * Sends LOGIN of type client; org_id is added only when orgId is non-empty, so a null or empty
     * org is left out of the request entirely.
     */
    private void loginWithUniqueId(final ApiCallback<Void> callback) {
        Log.i(tag, "loginWithUniqueId");
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        loginStatus = LoginStatus.Logining;
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "client");
        request.addDataItem("client_id", clientId);
        request.addDataItem("secret", secret);
        request.addDataItem("unique_id", uniqueId);
        if (!StringUtils.isEmpty(orgId)) {
            request.addDataItem("org_id", orgId);
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.w("loginWithOrgId()", "response={}" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginStatus = LoginStatus.Logined;
                    callback.onCompleted(null);
                } else {
                    loginStatus = LoginStatus.None;
                    callback.onFailed(SessionErrorImp.getError(257, response.toString()));
                }
            }
        });
    }

    /**
     * Each call adds another listener to the SDK; callback is only logged. The listener keeps
     * userState in step with the SDK and drives loginStatus from its events.
     */
    private void setBinderSdkListener(ApiCallback<Void> callback) {
        Log.w(tag, "setBinderSdkListener callback=" + callback);
        binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {

            @Override
            public void onUserStateChanged(MxBinderSdk.UserState state, int reason) {
                Log.w(tag, "onUserStateChanged state=" + state);

                // binderSdk can be null here after cleanup, since nothing in this class removes
                // the listener.
                if (binderSdk != null) {
                    Log.i(tag, "onUserStateChanged state=" + state + " userId=" + binderSdk.getUserId());
                }
                // A null state is ignored and leaves userState unchanged.
                if (state != null) {
                    userState = state;
                    // Every ONLINE event reports onConnected, even when already Logined.
                    if (userState == MxBinderSdk.UserState.ONLINE) {
                        if (loginStatus == LoginStatus.Logining) {
                            loginStatus = LoginStatus.Logined;
                        }
                        if (clientEventListener != null) {
                            clientEventListener.onConnected(MxLoginImpl.this);
                        }
                    } else {
                        // Losing ONLINE is reported only from Logined. Example: Logined then
                        // OFFLINE gives onDisconnected with 272 and status Logining, so the next
                        // ONLINE sets Logined and fires onConnected again; any other non-ONLINE
                        // state gives 273 and status None.
                        if (loginStatus == LoginStatus.Logined) {
                            if (state == MxBinderSdk.UserState.OFFLINE) {
                                // User Offline
                                if (clientEventListener != null) {
                                    clientEventListener.onDisconnected(MxLoginImpl.this,
                                            SessionErrorImp.getError(272, "User Offline"));
                                }
                                loginStatus = LoginStatus.Logining;
                            } else {
                                // User Logout
                                if (clientEventListener != null) {
                                    clientEventListener.onDisconnected(MxLoginImpl.this,
                                            SessionErrorImp.getError(273, "User Logout"));
                                }
                                loginStatus = LoginStatus.None;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A non-empty token selects loginWithAccessToken; a null or empty one selects
     * loginWithUniqueId.
     */
    private void loginWithStoredCredentials(final ApiCallback<Void> callback) {
        if (!TextUtils.isEmpty(accessToken)) {
            loginWithAccessToken(callback);
        } else {
            loginWithUniqueId(callback);
        }
    }
}
