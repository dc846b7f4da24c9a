/*
 * Stateless checks on a UserBinder's kind and tags, plus one server lookup. The tag checks require
 * a subscription binder and an exact, case-sensitive tag name. The lookup sends
 * USER_QUERY_USERBOARD_BY_BOARD_ID for the current user and reports once through the callback.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Binder checks and queries shared by the interactors and managers.
 */
public class CoreSdkUtils {
    private static final String TAG = "CoreSdkUtils";

    private CoreSdkUtils() {
    }

    /**
     * A subscription binder tagged as a generic channel (tag API_Is_Generic_Channel).
     */
    public static boolean isGenericSubscriptionBoard(UserBinder binder) {
        // Example: a subscription binder tagged "api_is_generic_channel" does not match, because
        // the name comparison is case-sensitive.
        return binder != null && binder.isSubscription() && hasTag(binder, "API_Is_Generic_Channel");
    }

    /**
     * A subscription binder tagged as a quick-link channel (tag API_IS_QUICK_LINK).
     */
    public static boolean isQuickLinkSubscriptionBoard(UserBinder binder) {
        return binder != null && binder.isSubscription() && hasTag(binder, "API_IS_QUICK_LINK");
    }

    /**
     * The user's default notification level applies to plain binders only: not to meets, ACD,
     * service-request or subscription binders.
     */
    public static boolean canApplyDefaultNotificationSettings(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        return !binder.isMeet() && !binder.isACD() && !binder.isSR() && !binder.isSubscription();
    }

    /**
     * Looks up the current user's binder with the given binder id. Completes with null when the
     * answer carries no data.
     */
    public static void queryWithBinderId(String binderId, final Interactor.Callback<UserBinder> callback) {
        // The SDK is fetched on each call and kept final, so the listener can read the user id
        // when the answer arrives.
        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_BOARD_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("id", binderId);
        Log.d(TAG, "queryWithBinderId(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // The result is made from the current user id and the id the response
                        // returns, not from the requested binderId.
                        binder = new UserBinder(binderSdk.getUserId(), data.stringValueWithKey("id"));
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else if (callback != null) {
                    // Failures pass the server's error code and description through unchanged.
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private static boolean hasTag(UserBinder binder, String name) {
        // A null tag list or a null entry counts as no match, and the first equal name ends the
        // scan.
        List<BinderTag> tags = binder.getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null && name.equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
