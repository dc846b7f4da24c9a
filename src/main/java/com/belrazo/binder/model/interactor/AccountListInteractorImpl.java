/*
 * Turns account operations into JSON requests sent through the SDK from SdkFactory, and reports
 * each outcome through the caller's Callback. Adding, deleting, logging out and the two RSVP
 * updates pass a response listener, which turns success into onCompleted and failure into onError
 * with the server's error code. Listing works differently: retrieve calls sendRequest with no
 * listener and reads the response that call returns. Both lookup methods call retrieve again each
 * time and scan the fresh list. No state is kept between calls; each request gets a new random
 * request id.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The implementation for AccountListInteractor
 */
public class AccountListInteractorImpl implements AccountListInteractor {

    private static final String TAG = "AccountListInteractor";

    @Override
    public void addAccount(Account.AccountInfo info, final Callback<Account> resultCallback) {
        Log.d(TAG, "addAccount: info={}", info);
        JsonRequest request = new JsonRequest("ADD_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        // Each text field is added only when non-empty (TextUtils.isEmpty treats null and ""
        // alike), so an unset field is left out of the request instead of being sent as an empty
        // value.
        if (!TextUtils.isEmpty(info.domain)) {
            request.addDataItem("domain", info.domain);
        }
        if (!TextUtils.isEmpty(info.email)) {
            request.addDataItem("email", info.email);
        }
        if (!TextUtils.isEmpty(info.phoneNumber)) {
            request.addDataItem("phone_number", info.phoneNumber);
        }
        if (!TextUtils.isEmpty(info.pass)) {
            request.addDataItem("password", info.pass);
        }
        if (!TextUtils.isEmpty(info.accessToken)) {
            request.addDataItem("access_token", info.accessToken);
        }
        if (!TextUtils.isEmpty(info.deviceId)) {
            request.addDataItem("device_id", info.deviceId);
        }
        // remember_device is sent only when true; false is expressed by leaving the key out.
        if (info.rememberDevice) {
            request.addDataItem("remember_device", info.rememberDevice);
        }
        // verification_code_type goes with the code: it is sent only alongside a non-empty
        // verification code, and then it is always sent, whatever its value.
        if (!TextUtils.isEmpty(info.verificationCode)) {
            request.addDataItem("verification_code", info.verificationCode);
            request.addDataItem("verification_code_type", info.verificationCodeType);
        }
        // The callback runs later from the SDK listener, so addAccount returns before the outcome
        // is known.
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();
                    // The returned Account is built from the server's account_id alone; none of
                    // the submitted info fields are copied into it.
                    String accountId = data.stringValueWithKey("account_id");
                    // A null resultCallback is allowed on both branches: the request is still sent
                    // and the outcome is simply not reported.
                    if (resultCallback != null) {
                        resultCallback.onCompleted(new Account(accountId));
                    }
                } else {
                    if (resultCallback != null) {
                        int errorCode = response.getErrorCode();
                        // for this error code the full error data is passed on as the message
                        if (errorCode == 2087) {
                            // If the response carries no error data, the message becomes an empty
                            // string rather than null.
                            JsonResponseData jobj = response.getError();
                            String message = (jobj != null) ? jobj.toString() : "";
                            resultCallback.onError(errorCode, message);
                        } else {
                            resultCallback.onError(errorCode, response.getErrorDescription());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void deleteAccount(final Account account, final Callback<Void> resultCallback) {
        Log.d(TAG, "deleteAccount: ");

        // A null account is logged and dropped: no request is sent and the callback is never
        // called, so a caller waiting on it gets no answer.
        if (account == null) {
            Log.w(TAG, "deleteAccount: invalid account!");
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("account_id", account.getObjectId());
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (resultCallback != null) {
                        // Callback<Void> has no value to deliver, so success is signalled with
                        // null.
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public Account getAccountById(String accountId) {
        Account ret = null;
        if (!TextUtils.isEmpty(accountId)) {
            List<Account> accountList = retrieve();
            for (Account account : accountList) {
                if (TextUtils.equals(accountId, account.getObjectId())) {
                    ret = account;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Same scan as getAccountById, but it compares against each account's getUserId; if several
     * accounts share the user id, the first in server order wins.
     */
    @Override
    public Account getAccountByUserId(String userId) {
        Account ret = null;
        if (!TextUtils.isEmpty(userId)) {
            List<Account> accountList = retrieve();
            for (Account account : accountList) {
                if (TextUtils.equals(userId, account.getUserId())) {
                    ret = account;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public void logoutAccount(Account account, boolean keepDevice, final Callback<Void> resultCallback) {
        Log.d(TAG, "logoutAccount: ");

        JsonRequest request = new JsonRequest("LOGOUT_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        // Unlike deleteAccount there is no null check, so a null account throws
        // NullPointerException here before any request is sent.
        request.addDataItem("account_id", account.getObjectId());
        // keep_device_token is always sent, true or false, unlike remember_device in addAccount.
        request.addDataItem("keep_device_token", keepDevice);

        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public List<Account> retrieve() {
        Log.d(TAG, "retrieve: ");

        // The capacity of 2 only sizes the initial array; the list grows for more accounts.
        List<Account> accountList = new ArrayList<>(2);

        JsonRequest request = new JsonRequest("LIST_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());

        // No listener is passed, and the result is read from the return value. A null response or
        // a failed request leaves the list empty, so callers get an empty list, never null.
        JsonResponse response = SdkFactory.getBinderSdk().sendRequest(request, null);

        if (response != null && response.isRequestSuccess()) {
            JsonResponseData responseData = response.getDatas();
            if (responseData != null) {
                List<JsonResponseData> accounts = responseData.datasWithKey("accounts");
                if (accounts != null) {
                    for (JsonResponseData accountDatas : accounts) {
                        // Only the id of each entry is read; every other field in the account data
                        // is ignored.
                        String accountId = accountDatas.stringValueWithKey("id");
                        accountList.add(new Account(accountId));
                    }
                }
            }
        }

        return accountList;
    }

    @Override
    public void updateAOSMStatus(String accountId, UserBinder binder, int nRsvpStatus, final Callback<Void> resultCallback) {
        JsonRequest req = new JsonRequest("UPDATE_RSVP_STATUS_BY_ACCOUNT");
        req.setRequestId(UUID.randomUUID().toString());
        // is_aosm is fixed to true in both overloads.
        req.addDataItem("is_aosm", Boolean.TRUE);
        // account_id is omitted when empty, while board_id and rsvp_status are always included.
        if (!TextUtils.isEmpty(accountId)) {
            req.addDataItem("account_id", accountId);
        }
        req.addDataItem("board_id", binder.getBinderId());
        req.addDataItem("rsvp_status", nRsvpStatus);
        Log.d(TAG, "updateAOSMStatus, req=" + req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateAOSMStatus, resp=" + response);
                if (response.isRequestSuccess()) {
                    if (resultCallback != null)
                        resultCallback.onCompleted(null);
                } else {
                    if (resultCallback != null)
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateAOSMStatus(String accountId, MeetBinderObject binder, int nRsvpStatus, final Callback<Void> resultCallback) {
        JsonRequest req = new JsonRequest("UPDATE_RSVP_STATUS_BY_ACCOUNT");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("is_aosm", Boolean.TRUE);
        if (!TextUtils.isEmpty(accountId)) {
            req.addDataItem("account_id", accountId);
        }
        req.addDataItem("board_id", binder.getObjectId());
        req.addDataItem("rsvp_status", nRsvpStatus);
        Log.d(TAG, "updateAOSMStatus, req=" + req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateAOSMStatus, resp=" + response);
                if (response.isRequestSuccess()) {
                    if (resultCallback != null)
                        resultCallback.onCompleted(null);
                } else {
                    if (resultCallback != null)
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
