/*
 * Carries out requests about one other user's profile through the binder SDK: looking up their
 * email registration status, listing the boards shared with them, deleting them as a contact and
 * opening a conversation. init has to run first, because every method uses binderSdk and all but
 * startConversation read mUserObject. Each method builds a JsonRequest with a random request id,
 * sends it, and turns the response into a single onCompleted or onError call on a callback that
 * may be null. cleanup has nothing to release.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreSdkUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MemberProfileInteractorImpl implements MemberProfileInteractor {

    private static final String TAG = MemberProfileInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * The profile being acted on, set by init; it is protected, so subclasses can read it.
     */
    protected UserObject mUserObject;

    @Override
    public void init(MxBinderSdk binderSdk, UserObject userObject) {
        this.binderSdk = binderSdk;
        this.mUserObject = userObject;
    }

    @Override
    public void lookupEmailStatus(final Callback<Integer> callback) {
        JsonRequest req = new JsonRequest("LOOKUP_EMAIL_REGISTER_STATUS");
        // The request is made as the signed-in user, while the email being looked up belongs to
        // the profile user.
        req.setObjectId(binderSdk.getUserId());
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", mUserObject.getEmail());
        Log.d(TAG, "lookupEmailStatus(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "lookupEmailStatus(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The register_status integer is passed to the callback as the server sent it.
                    int status = response.getDatas().intValueWithKey("register_status");
                    if (callback != null) {
                        callback.onCompleted(status);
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
    public void fetchSharedBinders(final Callback<List<UserBinder>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // The object id is the signed-in user and user_id is the profile user whose shared boards
        // are wanted.
        req.addDataItem("user_id", mUserObject.getUserId());
        Log.d(TAG, "fetchSharedBinders(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "fetchSharedBinders(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<UserBinder> results = new ArrayList<>();
                    // A success response without data completes with an empty list.
                    List<JsonResponseData> binders =
                            data != null ? data.datasWithKey("boards") : new ArrayList<>();
                    // When the response has data but no boards list and datasWithKey gives null,
                    // neither onCompleted nor onError is called.
                    if (binders != null) {
                        for (JsonResponseData binder : binders) {
                            String bid = binder.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(bid);
                            // Each board's object id is the signed-in user's id, the same as in
                            // handleConversationResponse.
                            userBinder.setObjectId(binderSdk.getUserId());
                            //filter the GS, QLS, ACD, SR boards
                            if (CoreSdkUtils.isGenericSubscriptionBoard(userBinder) ||
                                    CoreSdkUtils.isQuickLinkSubscriptionBoard(userBinder) ||
                                    userBinder.isACD() ||
                                    userBinder.isSR()) {
                                // Matching boards are dropped, so, for example, three returned
                                // boards of which one is an ACD board complete with a list of two.
                                continue;
                            }
                            results.add(userBinder);
                        }

                        if (callback != null) {
                            callback.onCompleted(results);
                        }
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
    public void removeContact(final Callback<UserObject> callback) {
        final JsonRequest req = new JsonRequest("DELETE_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id comes from the contact's own object, and the contact is named by its id.
        req.setObjectId(mUserObject.getObjectId());
        req.addDataItem("contact_id", mUserObject.getId());
        Log.d(TAG, "removeContact(), request={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses that are not final are ignored, so the callback fires once, for the
                // final response.
                if (!response.isRequestDone()) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Success completes with null rather than with the removed contact.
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
    public void startConversation(final UserObject userObject, final Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("CREATE_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        String email = userObject.getEmail();
        // The email and the user id are each added as a one-item list only when they are
        // non-empty; if both are empty, the request is still sent with neither.
        if (!StringUtils.isEmpty(email)) {
            List<String> emails = new ArrayList<String>();
            emails.add(email);
            req.addDataItem("emails", emails);
        }
        String userId = userObject.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(userId);
            req.addDataItem("user_ids", userIds);
        }
        req.addOptionItem("supress_invite_feed", Boolean.TRUE);

        Log.d(TAG, "startConversation(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleConversationResponse(response, callback);
            }
        });
    }

    /**
     * Builds a UserBinder from the id in the response and gives it the signed-in user's id as its
     * object id.
     */
    private void handleConversationResponse(JsonResponse response, Callback<UserBinder> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            String bid = response.getDatas().stringValueWithKey("id");
            UserBinder binder = new UserBinder();
            binder.setId(bid);
            binder.setObjectId(binderSdk.getUserId());
            if (callback != null) {
                callback.onCompleted(binder);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * No subscriptions or listeners outlive a single request, so there is nothing to release.
     */
    @Override
    public void cleanup() {
    }
}
