/*
 * Turns each sign-in, registration, verification-code, password-reset and lookup call into a
 * JsonRequest with a fresh random request id, sends it through the MxBinderSdk taken from
 * SdkFactory, and reports the reply to an Interactor.Callback. Payload fields go in as data items,
 * while a non-empty domain always goes in as an option item. In the SDK's response listener, a
 * success completes the callback with a value parsed from the reply data: nothing, an access
 * token, a list of strings, a member or an SSO option. A failure passes on the server's error code
 * and description. The only shared mutable setting is the optional loginCallback given at
 * construction, which intercepts every successful login and decides whether the caller's own
 * callback ever completes.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each public method except isLoggedIn builds one request and hands it to the SDK, so callers get
 * results only through the callback they pass in, never as a return value.
 */
public class LoginInteractorImpl implements LoginInteractor {

    /**
     * Log tag taken from the class's simple name and shared by every debug and warning line below.
     */
    private static final String TAG = LoginInteractorImpl.class.getSimpleName();

    /**
     * Fetched once in each constructor and used for every request. Many methods throw
     * IllegalStateException when it is null before building anything, but some go straight to
     * sendRequest without that guard.
     */
    private final MxBinderSdk binderSdk;

    /**
     * Optional hook for successful logins. When it is non-null, each login method passes the
     * caller's callback to it instead of completing that callback, so the caller hears of success
     * only if the hook calls it. Failures skip the hook and go straight to the caller's callback,
     * and registration and verification methods never consult it.
     */
    private Interactor.Callback<Interactor.Callback<Void>> loginCallback = null;

    /**
     * With no hook, a successful login completes the caller's callback directly with null.
     */
    public LoginInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * A null callback here behaves the same as the no-argument constructor, because every login
     * method tests the field for null before using it.
     */
    public LoginInteractorImpl(Interactor.Callback<Interactor.Callback<Void>> callback) {
        loginCallback = callback;
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Log into Binder using Binder login name and pass word.
     *
     * @param email    login email
     * @param password login passcode
     * @param callback login operation callback, if login failed then the error code and description
     *                 are returned
     */
    @Override
    public void loginWithEmail(String email, String password,
                               Interactor.Callback<Void> callback) {
        // Fails fast, before a request is built, so nothing is sent without an SDK. The same guard
        // recurs in most login methods below.
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Every sign-in variant uses the LOGIN request. The type item tells the server which
        // credential fields to read; here it selects email and password.
        JsonRequest request = new JsonRequest("LOGIN");
        // A new random id is made for each call so that the SDK can match the reply to this
        // request. The listener receives the id back but does not use it.
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "email");
        request.addDataItem("email", email);
        request.addDataItem("password", password);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The whole response is logged at debug level before any branching, so both
                // outcomes leave a trace.
                Log.d(TAG, "loginWithEmail(), response={}", response);
                // On success, a non-null hook receives callback and takes charge of completing it.
                // Without a hook, callback completes with null. If both are null, the reply is
                // only logged.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    // Any code type other than SUCCESS counts as failure and forwards the server's
                    // code and description unchanged. A null callback drops the failure silently.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Log into Binder using access token
     *
     * @param token    login access token
     * @param callback login operation callback, if login failed then the error code and description
     *                 are returned
     */
    @Override
    public void loginWithAccessToken(String token,
                                     Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Same flow as email login, but the only credential is a single access token sent under
        // the token type.
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "token");
        request.addDataItem("token", token);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithAccessToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Log into Binder using Facebook token
     *
     * @param fbToken    Facebook access token
     * @param callback login operation callback, if login failed then the error code and description
     *                 are returned
     */
    @Override
    public void loginWithFacebookToken(String fbToken,
                                       Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        // The provider-token logins differ only in the type string and the token value sent. Their
        // reply handling matches email login, including the routing through the hook.
        request.addDataItem("type", "facebook");
        request.addDataItem("token", fbToken);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Log into Binder using Google token
     * @param idToken    Google access token
     * @param callback login operation callback, if login failed then the error code and description
     *                 are returned
     */
    @Override
    public void loginWithGoogleToken(String idToken, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        // The google_v3 type carries the ID token passed in as idToken under the generic token
        // key.
        request.addDataItem("type", "google_v3");
        request.addDataItem("token", idToken);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Log into Binder using Weibo token
     *
     * @param weiboToken Weibo access token
     * @param callback login operation callback, if login failed then the error code and description
     *                 are returned
     */
    @Override
    public void loginWithWeibo(String userId, String weiboToken, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        // Among the provider logins, this type and the Tencent one also send a user_id item next
        // to the token.
        request.addDataItem("type", "weibo");
        request.addDataItem("user_id", userId);
        request.addDataItem("token", weiboToken);


        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Log into Binder using QQ (Tencent) credentials. The arguments are sent as
     * user_id, token and oauth_consumer_key in that order.
     *
     * @param callback    login operation callback, if login failed then the error code and
     *                    description are returned
     */
    @Override
    public void loginWithQQ(String token, String oauthId, String openId,
                            Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        // The type string is sent capitalised exactly as written, unlike the lowercase type values
        // used by the other logins.
        request.addDataItem("type", "Tencent");
        request.addDataItem("user_id", token);
        request.addDataItem("token", oauthId);
        request.addDataItem("oauth_consumer_key", openId);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    /**
     * Log into Binder using userId and client token.
     */
    @Override
    public void loginWithUserId(String userId, String token, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        // The account id and the client token are both added without any emptiness check, so null
        // or empty values are sent as they are.
        request.addDataItem("type", "user_id");
        request.addDataItem("user_id", userId);
        request.addDataItem("token", token);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithUserId(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deprecated login model; always throws.
     */
    @Override
    public void loginWithEmail(String email, String password, String domain, String deviceID,
                               Interactor.Callback<Void> callback) {
        throw new UnsupportedOperationException("The login model is deprecated!");
    }

    /**
     * Sends all five fields unconditionally, even when empty, and completes callback with null on
     * success. The login hook is never consulted, so a successful registration does not pass
     * through it.
     */
    @Override
    public void register(String email, String firstName, String lastName, String passcode, String timezone,
                         Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("REGISTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        request.addDataItem("passcode", passcode);
        request.addDataItem("timezone", timezone);

        Log.d(TAG, "register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timezone);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Works like the five-field register, except that verification_code is added only when
     * non-empty. StringUtils.isEmpty treats both null and "" as empty, so either one leaves the
     * item out.
     */
    @Override
    public void register(String email, String verificationCode, String firstName, String lastName, String passcode,
                         String timezone, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("REGISTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        if (!StringUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        request.addDataItem("passcode", passcode);
        request.addDataItem("timezone", timezone);

        Log.d(TAG, "register(), email={},verifyCode={}, fn={}, ln={}, tz={}", email, verificationCode, firstName, lastName, timezone);

        // A lambda replaces the anonymous listener here, but the success and failure handling is
        // the same as in the other register overload.
        binderSdk.sendRequest(request, (response, requestId) -> {
            Log.d(TAG, "register(), response={}", response);
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks the server to send the confirmation email again. An empty email is left out of the
     * request, but the request is still sent without it.
     */
    @Override
    public void resendConfirmationEmail(String email, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("RESEND_INVITATION_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        if (!StringUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        Log.d(TAG, "resendConfirmationEmail: email={}", email);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "resendConfirmationEmail: response={}", response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * The SMS counterpart of resendConfirmationEmail. TextUtils.isEmpty leaves out a null or empty
     * phone number, and the request is still sent.
     */
    @Override
    public void resendConfirmationSms(String phoneNumber, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("RESEND_INVITATION_SMS");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        Log.d(TAG, "resendConfirmationSms: phoneNumber={}", phoneNumber);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "resendConfirmationSms: response={}", response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Both branches call callback without a null check, so callback must be non-null or the
     * listener throws. There is no SDK guard before sendRequest either.
     */
    @Override
    public void verifyEmail(String email, Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "verifyEmail(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends the email and the code together without emptiness checks. Like verifyEmail, it
     * requires a non-null callback because neither branch tests it.
     */
    @Override
    public void verifyEmailCode(String email, String verificationCode, Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("VERIFY_EMAIL_CODE");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        request.addDataItem("verification_code", verificationCode);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "verifyEmailCode(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Reads the SDK's own login state, so no request is sent. It is the only method here that
     * returns its result directly rather than through a callback.
     */
    @Override
    public boolean isLoggedIn() {
        if (binderSdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        return binderSdk.isLoggedIn();
    }

    /**
     * Shared body of the internal-user and client-user registrations. Role-specific entries from
     * roleOptionMap go in first, then the contact, passcode and names, then an optional
     * verification code, and the domain as an option item. On success the callback receives the
     * access_token string from the reply.
     */
    private void registerWithCodeInternal(String domain, ArrayMap<String, Object> roleOptionMap, String emailOrPhone, boolean isPhoneNumber, String passcode, String fname, String lname, String verificationCode,
                                          final Interactor.Callback<String> callback) {
        // This request type differs from the plain REGISTER used by the register overloads and
        // registerWithToken.
        JsonRequest request = new JsonRequest("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());

        // Each map entry becomes a data item, with values passed as Objects so that booleans and
        // strings go in as given. An empty map adds nothing.
        for (String key : roleOptionMap.keySet()) {
            request.addDataItem(key, roleOptionMap.get(key));
        }
        // isPhoneNumber decides the key for the one contact value: true sends it under
        // phone_number, false under email. Only one of the two keys is ever added.
        if (isPhoneNumber) {
            request.addDataItem("phone_number", emailOrPhone);
        } else {
            request.addDataItem("email", emailOrPhone);
        }
        request.addDataItem("passcode", passcode);
        request.addDataItem("first_name", fname);
        request.addDataItem("last_name", lname);

        // The code is optional, so a registration with no verification code still goes out, just
        // without that item.
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }

        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "registerWithCodeInternal(), domain={}, contact={}", domain, emailOrPhone);

        binderSdk.sendRequest(request,  (response, requestId) -> {
            Log.d(TAG, "registerWithCodeInternal(), response={}", response);

            // A null callback means the reply is ignored after logging, whether it succeeded or
            // failed.
            if (callback == null) {
                return;
            }
            if (response.isRequestSuccess()) {
                JsonResponseData datas = response.getDatas();
                // access_token is read only when the reply carries data. Otherwise the caller
                // still gets success, but with a null token.
                String accessToken = datas != null ? datas.stringValueWithKey("access_token") : null;
                callback.onCompleted(accessToken);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    /**
     * Common RESET_PASSWORD sender. The identifying entries in roleOptionMap, either a contact
     * plus a verification code or a single token, become data items, followed by the new password
     * and an optional domain option. Success completes callback with null, and a null callback
     * ignores the reply.
     */
    private void resetPasswordInternal(String domain, Map<String, String> roleOptionMap, String password,
                                       final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("RESET_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());

        // Every entry is copied as a data item, including entries whose value is null.
        for (String key : roleOptionMap.keySet()) {
            request.addDataItem(key, roleOptionMap.get(key));
        }

        request.addDataItem("password", password);

        // The domain is sent as an option rather than as data, the same split used by every
        // domain-taking method here.
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "resetPassword, domain={}", domain);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "resetPassword(), resp={}", response.toString());

                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
    /**
     * Log into Binder using account name and password.
     *
     * @param deviceId    login deviceId
     */
    @Override
    public void loginWithLocal(String email, String phoneNumber, String password, String clientId, String deviceId, boolean rememberDevice,
                               String verificationCode, String verificationCodeType, Interactor.Callback<Void> callback) {
        // Local-user login in which everything except the password is optional. Email and phone
        // number are each sent only when non-empty, so either one or both may identify the
        // account. There is no SDK guard before sendRequest.
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "local_user");
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        request.addDataItem("password", password);
        if (!TextUtils.isEmpty(clientId)) {
            request.addDataItem("client_id", clientId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            request.addDataItem("device_id", deviceId);
        }
        // remember_device is sent only when true. False is expressed by leaving the item out, not
        // by sending false.
        if (rememberDevice) {
            request.addDataItem("remember_device", rememberDevice);
        }
        // verification_code_type goes out only together with a non-empty code, and is sent as
        // given even if it is null or empty. Without a code, neither item is added.
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
            request.addDataItem("verification_code_type", verificationCodeType);
        }

        Log.d(TAG, "loginWithLocal, email={}, phoneNumber={}", email, phoneNumber);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithLocal(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Success takes the same hook-or-callback route as the other logins.
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        int errCode = response.getErrorCode();
                        // error 2087 passes the whole error payload as the description
                        if (errCode == 2087) {
                            JsonResponseData resp = response.getError();
                            // Falls back to an empty string, never null, when the reply has no
                            // error object.
                            String errMsg = "";
                            if (resp != null) {
                                errMsg = resp.toString();
                            }
                            callback.onError(errCode, errMsg);
                        } else {
                            // Every other error code forwards the server's plain description.
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            }
        });
    }

    /**
     * Shorter local-user login that always sends email and password, and adds client_id only when
     * StringUtils.isEmpty reports it non-empty. Unlike the longer overload, failures always
     * forward the plain description, whatever the error code.
     */
    @Override
    public void loginWithLocal(String email, String password, String clientId, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "local_user");
        request.addDataItem("email", email);
        request.addDataItem("password", password);
        if (!StringUtils.isEmpty(clientId)) {
            request.addDataItem("client_id", clientId);
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithEmail(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Client-credential login. The client id, secret and unique id are always sent, while the
     * clientUserId parameter goes out under the org_id key and only when non-empty. A successful
     * reply passes through the login hook like every other login.
     */
    @Override
    public void loginWithOrgId(String clientId, String clientSecret, String clientUserId, String uniqueId, Interactor.Callback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "client");
        request.addDataItem("client_id", clientId);
        request.addDataItem("secret", clientSecret);
        request.addDataItem("unique_id", uniqueId);
        if (!StringUtils.isEmpty(clientUserId)) {
            request.addDataItem("org_id", clientUserId);
        }


        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "loginWithOrgId(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delegates with a null clientUserId, which StringUtils.isEmpty treats as empty, so the
     * request has no org_id item. Everything else, including the routing through the hook, is
     * shared with loginWithOrgId.
     */
    @Override
    public void loginWithUniqueId(String clientId, String clientSecret, String uniqueId, Interactor.Callback<Void> callback) {
        loginWithOrgId(clientId, clientSecret, null, uniqueId, callback);
    }

    /**
     * Reset by verification code. For example, (true, "c", "123") builds {phone_number=c,
     * verification_code=123}, and with usePhoneNumber false the contact goes under email instead.
     * Both values are put in even if null.
     */
    @Override
    public void resetPassword(String domain, String contact, boolean usePhoneNumber, String verificationCode,
                              String password, Interactor.Callback<Void> callback) {
        // A capacity of 2 matches the at most two entries put in below.
        ArrayMap<String, String> roleOptionMap = new ArrayMap<>(2);
        roleOptionMap.put(usePhoneNumber ? "phone_number" : "email", contact);
        roleOptionMap.put("verification_code", verificationCode);
        resetPasswordInternal(domain, roleOptionMap, password, callback);
    }

    /**
     * Reset by link token. The map holds only token, so no contact or code is sent.
     * resetPasswordInternal then adds the new password and the optional domain.
     */
    @Override
    public void resetPassword(String domain, String token, String password, Interactor.Callback<Void> callback) {
        ArrayMap<String, String> roleOptionMap = new ArrayMap<>(2);
        roleOptionMap.put("token", token);
        resetPasswordInternal(domain, roleOptionMap, password, callback);
    }

    /**
     * Each of email, phone number, verification code and app id is sent only when non-empty, so
     * any subset may go out. The request is sent even when all of them are empty.
     */
    @Override
    public void lookUpOrgsByEmailOrPhoneNumber(String domain, String email, String phoneNumber, String verificationCode,
                                               String appId, Interactor.Callback<List<String>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("LOOKUP_ORG_BY_EMAIL_SMS");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        if (!TextUtils.isEmpty(appId)) {
            request.addDataItem("app_id", appId);
        }

        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "lookUpOrgsByEmailOrPhoneNumber: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "lookUpOrgsByEmailOrPhoneNumber: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The results come from the data string array. A missing array gives an empty
                    // ArrayList, while a present array is wrapped by Arrays.asList, which is
                    // fixed-size, so callers must not add to or remove from the returned list.
                    String[] stringArray = response.stringArrayValueWithKey("data");
                    List<String> list = new ArrayList<>();
                    if (stringArray != null) {
                        list = Arrays.asList(stringArray);
                    }
                    if (callback != null) callback.onCompleted(list);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends email, name and message without checks, plus an optional domain option. There is no
     * SDK guard before sendRequest.
     */
    @Override
    public void contactUs(String domain, String email, String name, String message, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "contactUs(), domain={}, email={}, name={}, message={}", domain, email, name, message);

        JsonRequest request = new JsonRequest("CONTACT_US");

        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        request.addDataItem("name", name);
        request.addDataItem("message", message);
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "contactUs(), response={}", response.toString());

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        // The warning is logged only when a callback exists to receive the error.
                        // With a null callback the failure leaves just the debug line above.
                        Log.w(TAG, "contactUs(), errorCode={}, description={}", response.getErrorCode(), response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Convenience overload that passes a null domain, so the request has no domain option.
     */
    @Override
    public void retrieveSsoOptions(Interactor.Callback<SsoOption> callback) {
        retrieveSsoOptions(null, callback);
    }

    /**
     * Reads the configured identity providers and reduces them to at most one provider for the
     * normal role and one for the local role, returned as an SsoOption. Missing data, an empty
     * idps list or no usable entry all count as success, giving either an empty SsoOption or one
     * whose fields are null.
     */
    @Override
    public void retrieveSsoOptions(String domain, Interactor.Callback<SsoOption> callback) {
        Log.d(TAG, "retrieveSsoOptions: domain={}", domain);

        JsonRequest request = new JsonRequest("READ_SSO_OPTIONS");

        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "retrieveSsoOptions, req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "retrieveSsoOptions, resp={}", response.toString());
                // The null-callback check sits inside the success branch, so a null callback skips
                // all parsing. The error branch checks again on its own.
                if (response.isRequestSuccess()) {
                    if (callback == null) {
                        return;
                    }
                    JsonResponseData data = response.getDatas();
                    if (data == null) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }
                    // Each element of idps is one provider record, read for its name, its id and
                    // its list of role strings.
                    List<JsonResponseData> ssoDatas = data.datasWithKey("idps");
                    if (CollectionUtil.isEmpty(ssoDatas)) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }
                    String normalSignOnName = null;
                    String normalSignOnId = null;
                    String localSignOnName = null;
                    String localSignOnId = null;
                    // take the first identity provider found for each role type
                    for (JsonResponseData d : ssoDatas) {
                        String idName = d.stringValueWithKey("idp_name");
                        String idId = d.stringValueWithKey("idp_id");
                        List<String> roles = d.stringArrayValueWithKey("idp_roles");
                        // An entry without a name, an id or any roles is skipped with a warning
                        // instead of failing the whole reply, and later entries are still
                        // examined.
                        if (TextUtils.isEmpty(idName) || TextUtils.isEmpty(idId)
                                || CollectionUtil.isEmpty(roles)) {
                            Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", response.toString());
                            continue;
                        }

                        int size = roles.size();
                        int[] flags = new int[size];
                        // A role fills its slot only while that slot is empty, so the first
                        // provider listing a role wins, and one provider listing both roles fills
                        // both. Unknown role strings are logged and ignored. Example: A[NORMAL]
                        // followed by B[NORMAL, LOCAL] gives normal from A and local from B.
                        for (int i = 0; i < size; i++) {
                            if ("ROLE_TYPE_NORMAL".equals(roles.get(i))) {
                                if (TextUtils.isEmpty(normalSignOnId)) {
                                    normalSignOnName = idName;
                                    normalSignOnId = idId;
                                }
                            } else if ("ROLE_TYPE_LOCAL".equals(roles.get(i))) {
                                if (TextUtils.isEmpty(localSignOnId)) {
                                    localSignOnName = idName;
                                    localSignOnId = idId;
                                }
                            } else {
                                Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", response.toString());
                            }
                        }
                        // Scanning stops once both slots are filled. Until then every remaining
                        // provider is checked, so a list that never offers one of the roles is
                        // read to the end.
                        if (!TextUtils.isEmpty(normalSignOnId) && !TextUtils.isEmpty(localSignOnId)) {
                            break;
                        }
                    }
                    // Either pair may still be null here if no valid provider listed that role.
                    callback.onCompleted(new SsoOption(normalSignOnName, normalSignOnId, localSignOnName, localSignOnId));
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uses the same RESET_PASSWORD request as resetPasswordInternal but sends only the email, with
     * no password, code, token or domain option. The email is left out when empty, and there is no
     * SDK guard before sendRequest.
     */
    @Override
    public void sendPasswordResetLink(String email, Interactor.Callback<Void> callback) {
        Log.d(TAG, "sendPasswordResetLink(), email={}", email);

        JsonRequest request = new JsonRequest("RESET_PASSWORD");

        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "sendPasswordResetLink(), response={}", response.toString());

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.w(TAG, "sendPasswordResetLink(), errorCode={}, description={}", response.getErrorCode(), response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Fetch global verification code by email and/or SMS.
     * @param domain domain for the user's org
     * @param email the contact email
     * @param phoneNumber the contact phone number
     * @param callback the callback to return the result
     */
    @Override
    public void fetchGlobalVerificationCode(String domain, String email, String phoneNumber, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Email and phone number are independent, so both may be sent in one request. Nothing is
        // checked here, and a request with neither is still sent.
        JsonRequest request = new JsonRequest("RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }
        Log.d(TAG, "fetchGlobalVerificationCode: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "fetchGlobalVerificationCode: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Send a local verification code to the given email.
     * @param action 1 register, 2 reset password, 3 login
     */
    @Override
    public void sendLocalEmailCode(String domain, String userId, String contact, String qrToken, int action, Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());

            // Maps the numeric action to the server's action word. A value that matches none of
            // the three ACTION_TYPE constants leaves actionString null, and the action item is
            // then simply left out.
            String actionString = null;
        if (action == ACTION_TYPE_LOGIN) {
            actionString = "login";
        } else if (action == ACTION_TYPE_REGISTER) {
            actionString = "register";
        } else if (action == ACTION_TYPE_RESET_PASSWORD) {
            actionString = "reset_password";
        }

            if (!TextUtils.isEmpty(actionString)) {
                request.addDataItem("action", actionString);
            }
            if (!TextUtils.isEmpty(userId)) {
                request.addDataItem("user_id", userId);
            }
            // The contact is sent under email here, while the SMS variant sends the same parameter
            // under phone_number.
            if (!TextUtils.isEmpty(contact)) {
                request.addDataItem("email", contact);
            }
            if (!TextUtils.isEmpty(qrToken)) {
                request.addDataItem("qr_token", qrToken);
            }
            // Each of user id, contact, QR token and domain is optional, so a request may identify
            // the user by any one of them.
            if (!TextUtils.isEmpty(domain)) {
                request.addOptionItem("domain", domain);
            }

        Log.d(TAG, "sendLocalEmailCode: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "sendLocalEmailCode: response={}", response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Send a local verification code by SMS to the given phone number.
     * @param action 1 register, 2 reset password, 3 login
     */
    @Override
    public void sendLocalSmsCode(String domain, String userId, String contact, String qrToken, int action, Interactor.Callback<Void> callback) {
        // Mirror of sendLocalEmailCode for SMS. It uses the same action mapping and optional
        // items, but sends the contact as phone_number and has no SDK guard before sendRequest.
        JsonRequest request = new JsonRequest("RESEND_LOCAL_VERIFICATION_CODE_SMS");
        request.setRequestId(UUID.randomUUID().toString());

        String actionString = null;
        if (action == ACTION_TYPE_LOGIN) {
            actionString = "login";
        } else if (action == ACTION_TYPE_REGISTER) {
            actionString = "register";
        } else if (action == ACTION_TYPE_RESET_PASSWORD) {
            actionString = "reset_password";
        }

        if (!TextUtils.isEmpty(actionString)) {
            request.addDataItem("action", actionString);
        }
        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(contact)) {
            request.addDataItem("phone_number", contact);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            request.addDataItem("qr_token", qrToken);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }
        Log.d(TAG, "sendLocalSmsCode: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "sendLocalSmsCode: response={}", response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void verifyLocalEmailCode(String domain, String userId, String contact, String code,final Interactor.Callback<BizGroupMember> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("VERIFY_LOCAL_EMAIL_CODE");
        request.setRequestId(UUID.randomUUID().toString());

        // Every item is optional, including the code itself, so an empty code sends a request with
        // no verification_code.
        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(contact)) {
            request.addDataItem("email", contact);
        }
        if (!TextUtils.isEmpty(code)) {
            request.addDataItem("verification_code", code);
        }

        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "verifyLocalEmailCode: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "verifyLocalEmailCode: response={}", response);
                if (callback == null) {
                    return;
                }

                // Success does not guarantee a member. One is built only when both group_id and
                // group_user_id are non-empty; otherwise the callback completes with null, the
                // same as when the reply has no data.
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    BizGroupMember member = null;
                    if (datas != null) {
                        String groupId = datas.stringValueWithKey("group_id");
                        String groupUserId = datas.stringValueWithKey("group_user_id");
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            member = new BizGroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(member);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void verifyLocalSmsCode(String domain, String userId, String contact, String code,final Interactor.Callback<BizGroupMember> callback) {
        // SMS counterpart of verifyLocalEmailCode, sending the contact as phone_number. It parses
        // the reply the same way but has no SDK guard.
        JsonRequest request = new JsonRequest("VERIFY_LOCAL_SMS_CODE");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(contact)) {
            request.addDataItem("phone_number", contact);
        }
        if (!TextUtils.isEmpty(code)) {
            request.addDataItem("verification_code", code);
        }

        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        Log.d(TAG, "verifyLocalSmsCode: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "verifyLocalSmsCode: response={}", response);
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    BizGroupMember member = null;
                    if (datas != null) {
                        String groupId = datas.stringValueWithKey("group_id");
                        String groupUserId = datas.stringValueWithKey("group_user_id");
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            member = new BizGroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(member);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends DECODE_TOKEN with the token and its type (key). The member is built from the returned
     * group_id and group_user_id, and is null when either is empty.
     */
    @Override
    public void decodeEmailToken(String key, String eToken, final Interactor.Callback<BizGroupMember> callback) {
        JsonRequest request = new JsonRequest("DECODE_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        // The token is sent even when empty or null. Only token_type depends on key being
        // non-empty.
        request.addDataItem("token", eToken);
        if (!TextUtils.isEmpty(key)) {
            request.addDataItem("token_type", key);
        }
        Log.d(TAG, "decodeEmailToken: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "decodeEmailToken: response={}", response);
                // With no callback, the reply is only logged and never parsed.
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    BizGroupMember member = null;
                    if (datas != null) {
                        String groupId = datas.stringValueWithKey("group_id");
                        String groupUserId = datas.stringValueWithKey("group_user_id");
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            member = new BizGroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(member);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Only the rule sub-object of the reply data is passed on. When the reply has no data at all,
     * the callback completes with null, so null from this method means success, not an error.
     */
    @Override
    public void getPasswordRule(String domain, Interactor.Callback<JsonResponseData> callback) {
        JsonRequest request = new JsonRequest("GET_PASSWORD_RULE");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "getPasswordRule(), response={}", response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData resData = response.getDatas();
                    if (resData != null) {
                        JsonResponseData dataWithKey = resData.dataWithKey("rule");
                        if (callback != null) {
                            callback.onCompleted(dataWithKey);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Internal-user version of the shared registration. It marks the account internal, keeps
     * no_relation_board false, adds title only when non-empty, and always sends internalUserId
     * under invitation_token, even if null. The shared helper adds the rest and returns the access
     * token.
     */
    @Override
    public void registerInternalUserWithCode(String domain, String emailOrPhone, boolean isPhoneNumber, String passcode,
                                             String firstName, String lastName, String jobTitle,String internalUserId,String verificationCode, final Interactor.Callback<String> callback) {
        Log.d(TAG, "registerInternalUserWithCode()");
        ArrayMap<String, Object> roleOptionMap = new ArrayMap<>();
        roleOptionMap.put("is_internal_user", true);
        roleOptionMap.put("no_relation_board", false);
        if (!TextUtils.isEmpty(jobTitle)) {
            roleOptionMap.put("title", jobTitle);
        }
        roleOptionMap.put("invitation_token", internalUserId);
        registerWithCodeInternal(domain, roleOptionMap, emailOrPhone, isPhoneNumber, passcode, firstName, lastName,verificationCode, callback);
    }

    /**
     * Plain REGISTER with optional email, phone number, title and invitation token, plus names,
     * passcode and timezone that are always sent. Unlike the other register overloads, it returns
     * the reply's access_token, or null when the reply has no data.
     */
    @Override
    public void registerWithToken(String domain, String email, String phoneNumber, String passcode, String uniqueStr, String firstName, String lastName, String jobTitle, String timezone, final Interactor.Callback<String> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("REGISTER");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }

        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(jobTitle)) {
            request.addDataItem("title", jobTitle);
        }

        if (!TextUtils.isEmpty(uniqueStr)) {
            request.addDataItem("invitation_token", uniqueStr);
        }
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        request.addDataItem("passcode", passcode);
        request.addDataItem("timezone", timezone);

        Log.d(TAG, "registerWithToken(), domain={}, email={}, phoneNumber={}", domain, email, phoneNumber);

        binderSdk.sendRequest(request, (response, requestId) -> {
            Log.d(TAG, "registerWithToken(), resp={}", response);
            // A null callback ends handling here, so neither a token nor an error is delivered.
            if (callback == null) {
                return;
            }
            if (response.isRequestSuccess()) {
                JsonResponseData datas = response.getDatas();
                String accessToken = datas != null ? datas.stringValueWithKey("access_token") : null;
                callback.onCompleted(accessToken);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    /**
     * Client-user version of the shared registration. The account is not internal,
     * no_relation_board is true, token is always sent as qr_token, and no title is added. Only
     * these role entries differ from registerInternalUserWithCode.
     */
    @Override
    public void registerClientUserWithCode(String domain, String emailOrPhone, boolean isPhone, String passcode,
                                           String firstName, String lastName, String token, String verificationCode, Interactor.Callback<String> callback) {
        Log.d(TAG, "registerClientUserWithCode()");
        ArrayMap<String, Object> roleOptionMap = new ArrayMap<>();
        roleOptionMap.put("is_internal_user", false);
        roleOptionMap.put("no_relation_board", true);
        roleOptionMap.put("qr_token", token);
        registerWithCodeInternal(domain, roleOptionMap, emailOrPhone, isPhone, passcode, firstName, lastName, verificationCode, callback);
    }

}
