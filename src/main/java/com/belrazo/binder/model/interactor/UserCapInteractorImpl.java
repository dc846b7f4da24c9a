/*
 * A singleton that fetches capability limits from the server and caches them as longs in two maps,
 * one for the user and one for a meeting session's owner. Both fetches send a request tagged with
 * the SDK user id and hand the reply to handleUserCapResponse. That method writes a fixed set of
 * keys into whichever map it receives, storing booleans as 1 or 0. getValue reads the user map for
 * USER_CAP_TYPE_MYSELF or while the owner map is empty, and the owner map otherwise. Both maps are
 * plain HashMaps with no locking.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserCapInteractorImpl implements UserCapInteractor {
    private static final String logTag = UserCapInteractorImpl.class.getSimpleName();

    private Map<String, Long> userCaps = new HashMap<>();
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();
    private MxBinderSdk binderSdk;

    /**
     * The instance is built when InstanceHolder is first loaded, which happens on the first
     * getInstance call.
     */
    public static UserCapInteractor getInstance() {
        return UserCapInteractorImpl.InstanceHolder.INSTANCE;
    }

    private UserCapInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void fetchUserCap(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        Log.i(logTag, "fetchUserCap(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleUserCapResponse(resp, userCaps, callback);
            }
        });
    }

    @Override
    public void fetchSessionOwnerCap(final String sessionKey,
            final Callback<Void> callback) {
        fetchSessionOwnerCap(sessionKey, false, callback);
    }

    @Override
    public void fetchSessionOwnerCap(final String sessionKey, boolean useLocal,
            final Callback<Void> callback) {
        // An empty key returns without invoking the callback, so the caller is never notified.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(logTag, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }
        Log.i(logTag, "fetchSessionOwnerCap: useLocal={}", useLocal);
        if (useLocal) {
            // The owner map becomes a copy of the user's caps. Later writes through either
            // field are not seen by the other type.
            sessionOwnerCaps = new HashMap<>(userCaps);
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            // sessionOwnerCaps is read when the reply arrives, not when the request is sent, so a
            // useLocal call in between makes the reply write into that newer copy.
            JsonRequest req = new JsonRequest("GET_MEET_OWNER_USER_CAP");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("session_key", sessionKey);

            Log.i(logTag, "fetchSessionOwnerCap(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    handleUserCapResponse(resp, sessionOwnerCaps, callback);
                }
            });
        }
    }

    @Override
    public long getValue(int type, String key, long defaultValue) {
        Long value;
        // Any type other than USER_CAP_TYPE_MYSELF is treated as the owner. While the owner map is
        // empty, owner lookups fall back to the user map. For example,
        // getValue(USER_CAP_TYPE_MEET_OWNER, "meet_duration_max", 0) before any owner fetch
        // returns the user's value, or 0 if the user map lacks it too.
        Map<String, Long> map = (type == USER_CAP_TYPE_MYSELF || sessionOwnerCaps.isEmpty()) ? userCaps : sessionOwnerCaps;
        value = map.get(key);
        return (value == null ? defaultValue : value);
    }

    /**
     * Merges into caps, overwriting the listed keys and leaving any others in place. If the reply
     * has no user_cap block, the map is unchanged but onCompleted still fires. Boolean flags
     * become 1L or 0L; for example, allow_meet_voip true is stored as 1. resp is dereferenced at
     * once, so it must be non-null.
     */
    protected void handleUserCapResponse(JsonResponse resp, Map<String, Long> caps,
            final Callback<Void> callback) {
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                JsonResponseData userCap = datas.dataWithKey("user_cap");
                if (userCap != null) {
                    caps.put("board_history_max", userCap.longValueWithKey("board_history_max"));
                    caps.put("allow_meet_voip", userCap.boolValueWithKey("allow_meet_voip") ? 1L : 0L);
                    caps.put("allow_meet_telephony", userCap.boolValueWithKey("allow_meet_telephony") ? 1L : 0L);
                    caps.put("team_members_max", userCap.longValueWithKey("team_members_max"));
                    caps.put("user_boards_max", userCap.longValueWithKey("user_boards_max"));
                    caps.put("board_users_max", userCap.longValueWithKey("board_users_max"));
                    caps.put("board_pages_max", userCap.longValueWithKey("board_pages_max"));
                    caps.put("session_users_max", userCap.longValueWithKey("session_users_max"));
                    caps.put("user_cloud_max", userCap.longValueWithKey("user_cloud_max"));
                    caps.put("monthly_upload_max", userCap.longValueWithKey("monthly_upload_max"));
                    caps.put("monthly_upload_current",
                            userCap.longValueWithKey("monthly_upload_current"));
                    caps.put("monthly_upload_time_left",
                            userCap.longValueWithKey("monthly_upload_time_left"));
                    caps.put("client_max_body_size",
                            userCap.longValueWithKey("client_max_body_size"));
                    caps.put("meet_duration_max", userCap.longValueWithKey("meet_duration_max"));
                    caps.put("allow_meet_recording", userCap.boolValueWithKey("allow_meet_recording") ? 1L : 0L);
                    caps.put("user_agent_max", userCap.longValueWithKey("user_agent_max"));
                    caps.put("require_domain_suffix", userCap.boolValueWithKey("require_domain_suffix") ? 1L : 0L);
                    caps.put("group_boards_max", userCap.longValueWithKey("group_boards_max"));
                }
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    private static class InstanceHolder {
        public static final UserCapInteractor INSTANCE = new UserCapInteractorImpl();
    }
}
