/*
 * Tracks the organization (group) the SDK is logged into, and falls back to a mock group fetched
 * over HTTP for a domain when no real group is set. The constructor sets the real group from a
 * non-empty domain. Once the network is connected, either at once or through a one-shot listener,
 * it loads the default-domain mock group and the SSO options. getGroupObject picks the real group,
 * then the mock group, then an empty placeholder, and the office-hour parsers read whichever group
 * it returns. retrieveMockGroup normalizes the domain, serves from a per-domain cache when asked,
 * and coalesces default-domain fetches. The other methods each send one JSON request and report
 * through their callback.
 */
package com.belrazo.core;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.MockGroupObject;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.OfficeHourConfig;
import com.belrazo.binder.model.vo.SpecialHourConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupManager {
    private static final String TAG = "GroupManager";

    /**
     * Callbacks waiting on the in-flight default-domain mock fetch. They are added in
     * retrieveMockGroup and all notified, then cleared, when that fetch succeeds or fails.
     */
    private final ArrayList<Callback<GroupObject>> pendingCallbacks = new ArrayList<>();
    private final ArrayMap<String, GroupObject> groupCache = new ArrayMap<>(8);

    private final MxBinderSdk sdk;
    private final String defaultDomain;

    /**
     * Real logon group. It is null when the constructor got an empty domain, until
     * refreshGroupObject fills it, and release clears it.
     */
    private GroupObject group;

    /**
     * Mock group for the default domain, set only by a successful fetch whose normalized URL
     * equals defaultDomain.
     */
    private volatile MockGroupObject mockGroup;

    /**
     * SystemClock.elapsedRealtime() value at the last successful default-domain fetch, compared in
     * isMockGroupExpired.
     */
    private volatile long mockGroupFetchTime = 0;

    /**
     * True while a default-domain fetch is in flight, so further default-domain calls only queue
     * their callbacks.
     */
    private volatile boolean mockGroupRequesting = false;

    /**
     * Cached after the first successful retrieveSsoOptions and never cleared by this class.
     */
    private SsoOption ssoOption;

    GroupManager(MxBinderSdk sdk, String defaultDomain, String domain) {
        this.sdk = sdk;
        this.defaultDomain = defaultDomain;
        if (TextUtils.isEmpty(domain)) {
            group = null;
        } else {
            group = new GroupObject(sdk, domain, true);
        }

        // When offline, the mock group and SSO fetches are deferred to networkStateListener, which
        // runs them on the first connected event. At construction mockGroup is null, so
        // retrieveMockGroup(null) passes useCacheFirst=false and really fetches.
        if (MEPCoreManager.getInstance().isNetworkStateConnected()) {
            retrieveMockGroup(null);
            retrieveSsoOptions(null);
        } else {
            MEPCoreManager.getInstance().registerNetworkStateChangedListener(networkStateListener);
        }
    }

    /**
     * check domain is exists on the server side
     */
    public void checkDomain(String domainUrl, Callback<Void> callback) {
        Log.d(TAG, "getGroupObject(), domain={}", domainUrl);

        // Only success or failure is reported; any response data is ignored. An empty domainUrl
        // sends the request with no domain item.
        JsonRequest req = new JsonRequest("READ_ORG_BY_DOMAIN");

        req.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domainUrl)) {
            req.addDataItem("domain", domainUrl);
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String newReqId) {
                Log.d(TAG, "getGroupObject(), response={}", resp.toString());

                if (resp.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * get logon group
     */
    public GroupObject getGroupObject() {
        // Lookup order is the real group, then the mock group, then a new GroupObject with an
        // empty id, so the result is never null.
        if (group != null) {
            return group;
        }

        if (mockGroup != null) {
            // An expired mock group is still returned now, while a forced fetch
            // (useCacheFirst=false, no callback) runs in the background. That fetch replaces
            // mockGroup only if the normalized URL equals defaultDomain.
            if (isMockGroupExpired()) {
                retrieveMockGroup(defaultDomain, false, null);
            }
            return mockGroup;
        }

        return new GroupObject(sdk, "");
    }

    /**
     * get a group object from the default domain
     */
    public void getGroupObjectWithDefaultDomain(Callback<GroupObject> groupCallback) {
        getGroupObjectWithDomain(defaultDomain, groupCallback);
    }

    /**
     * get a group object from domain
     */
    public void getGroupObjectWithDomain(String domainUrl, Callback<GroupObject> groupCallback) {
        Log.d(TAG, "getGroupObject(), domain={}", domainUrl);

        // Unlike checkDomain, this never calls onError. A failed request or missing data both
        // complete with an empty-id GroupObject, so callers must check the id.
        JsonRequest req = new JsonRequest("READ_ORG_BY_DOMAIN");

        req.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domainUrl)) {
            req.addDataItem("domain", domainUrl);
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String newReqId) {
                Log.d(TAG, "getGroupObject(), response={}", resp.toString());

                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();

                    if (null != data) {
                        String orgId = data.stringValueWithKey("org_id");
                        GroupObject group = new GroupObject(sdk, orgId);
                        if (groupCallback != null) {
                            groupCallback.onCompleted(group);
                        }
                    } else {
                        if (groupCallback != null) {
                            groupCallback.onCompleted(new GroupObject(sdk, ""));
                        }
                    }

                } else {
                    if (groupCallback != null) {
                        groupCallback.onCompleted(new GroupObject(sdk, ""));
                    }
                }

            }
        });
    }

    /**
     * get group office hours
     *
     * @return blank list if parsing error or office hours was not set
     */
    public List<OfficeHourConfig> getOfficeHours() {
        // The JSON comes from whichever group getGroupObject returns, which may be the mock group.
        // Missing keys in an entry become "" or false through optString/optBoolean. For example,
        // {"weekdays":[{"is_close":true}]} yields one config that is closed and has empty day and
        // times.
        String officeHours = getGroupObject().getOfficeHours();
        if (TextUtils.isEmpty(officeHours)) {
            return Collections.emptyList();
        }
        try {
            JSONObject json = new JSONObject(officeHours);
            List<OfficeHourConfig> list = new ArrayList<>(7);

            JSONArray weekDays = json.optJSONArray("weekdays");
            Log.d(TAG, "getOfficeHours: weekDays={}", weekDays);
            if (weekDays != null) {
                for (int i = 0; i < weekDays.length(); i++) {
                    OfficeHourConfig config = new OfficeHourConfig();
                    JSONObject cfg = weekDays.optJSONObject(i);
                    config.setDayOfWeek(cfg.optString("day_of_week"));
                    config.setClosed(cfg.optBoolean("is_close"));
                    config.setStartTime(cfg.optString("start_time"));
                    config.setEndTime(cfg.optString("end_time"));
                    list.add(config);
                }
                // When the weekdays array is present, the list is returned even if it is empty.
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when there is no weekdays array or the string does not parse as a JSON object.
        return Collections.emptyList();
    }

    /**
     * get group special hours
     *
     * @return blank list if parsing error or office hours was not set
     */
    public List<SpecialHourConfig> getSpecialHours() {
        // Parses the same office-hours string as getOfficeHours, but reads its special_days array.
        String officeHours = getGroupObject().getOfficeHours();
        if (TextUtils.isEmpty(officeHours)) {
            return Collections.emptyList();
        }
        try {
            JSONObject json = new JSONObject(officeHours);
            List<SpecialHourConfig> list = new ArrayList<>(7);

            JSONArray specialDays = json.optJSONArray("special_days");
            Log.d(TAG, "getSpecialHours: specialDays={}", specialDays);
            if (specialDays != null) {
                for (int i = 0; i < specialDays.length(); i++) {
                    JSONObject cfg = specialDays.optJSONObject(i);
                    String date = cfg.optString("date");
                    // Entries whose date is the string "0" are skipped. For example, two entries
                    // with dates "0" and anything else produce a one-item list.
                    if (!"0".equals(date)) {
                        SpecialHourConfig config = new SpecialHourConfig();
                        config.setDayOfYear(date);
                        config.setClosed(cfg.optBoolean("is_close"));
                        config.setStartTime(cfg.optString("start_time"));
                        config.setEndTime(cfg.optString("end_time"));
                        list.add(config);
                    }
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * get group sso config
     *
     * @return blank SsoOption if has not valid sso options
     */
    public SsoOption getSsoOption() {
        // When nothing is cached, a new empty SsoOption is returned rather than null. Use
        // hasValidSsoOption to tell the two cases apart.
        if (ssoOption != null) {
            return ssoOption;
        }
        return new SsoOption();
    }

    public boolean hasValidGroup() {
        // Without either group, getGroupObject returns only an empty placeholder.
        return group != null || mockGroup != null;
    }

    public boolean hasValidSsoOption() {
        return ssoOption != null;
    }

    /**
     * read office hour status
     */
    public void readOfficeHourStatus(Callback<Integer> callback) {
        Log.d(TAG, "readOfficeHourStatus: ");
        JsonRequest req = new JsonRequest("READ_OFFICE_HOUR");
        req.setRequestId(UUID.randomUUID().toString());

        // getGroupObject never returns null, so the object id is always set, though it may be
        // empty.
        GroupObject group = getGroupObject();
        if (null != group) {
            req.setObjectId(group.getGroupId());
        }

        Log.d(TAG, "readOfficeHourStatus: req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String newReqId) {
                Log.d(TAG, "readOfficeHourStatus(), response={}", resp.toString());

                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    // Status stays 0 when the response has no data or the status value is not an
                    // integer, because Integer.valueOf throws NumberFormatException for both null
                    // and non-numeric strings.
                    int status = 0;
                    if (null != data) {
                        try {
                            status = Integer.valueOf(data.stringValueWithKey("status"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(status);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * refresh a group object
     *
     * @param orgId organization id
     */
    public void refreshGroupObject(String orgId) {
        // This only fills an absent group and never replaces an existing one. An empty orgId is
        // ignored.
        if (!TextUtils.isEmpty(orgId) && group == null) {
            group = new GroupObject(sdk, orgId, true);
        }
    }

    public void refreshMockGroup(Callback<GroupObject> callback) {
        // Forces a network fetch for the default domain and skips the cache.
        retrieveMockGroup(defaultDomain, false, callback);
    }

    public void retrieveMockGroup(Callback<GroupObject> callback) {
        // Uses the cache only while a mock group exists and is under 24 hours old. On that cache
        // path, a null callback makes the call do nothing.
        retrieveMockGroup(defaultDomain, mockGroup != null && !isMockGroupExpired(), callback);
    }

    public void retrieveSsoOptions(Callback<SsoOption> callback) {
        final Callback<SsoOption> requestCallback = callback;
        // A cached value is returned synchronously. Otherwise each call starts its own request, so
        // concurrent calls each hit the network.
        if (null != ssoOption) {
            if (null != requestCallback) {
                requestCallback.onCompleted(ssoOption);
            }
            return;
        }

        LoginInteractorImpl loginInteractor = new LoginInteractorImpl();
        loginInteractor.retrieveSsoOptions(new Callback<SsoOption>() {
            @Override
            public void onCompleted(SsoOption ssoOption) {
                GroupManager.this.ssoOption = ssoOption;
                if (null != requestCallback) {
                    requestCallback.onCompleted(ssoOption);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                // On failure ssoOption stays null, so the next call retries.
                if (null != requestCallback) {
                    requestCallback.onError(errorCode, error);
                }
            }
        });
    }

    public void updateUserEmailOrPhoneNum(UserObject userObject, String email, boolean emailOff,
                                          String phone, boolean phoneOff, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_MEMBER_EMAIL_PHONE");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the profile's org id, not this manager's group id.
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("user_id", userObject.getUserId());
        // An empty email or phone is left out, but both off flags are always sent.
        if (!TextUtils.isEmpty(email))
            req.addDataItem("email", email);
        req.addDataItem("email_off", emailOff);
        if (!TextUtils.isEmpty(phone))
            req.addDataItem("phone_number", phone);
        req.addDataItem("sms_off", phoneOff);

        Log.d(TAG, "updateUserEmailOrPhoneNum: req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String newReqId) {
                Log.d(TAG, "updateUserEmailOrPhoneNum: response={}", resp);
                if (resp.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    private boolean isMockGroupExpired() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is 24 hours on the elapsedRealtime clock. It
        // is false when there is no mock group.
        return (mockGroup != null && (SystemClock.elapsedRealtime() - mockGroupFetchTime) >= 24 * 60 * 60 * 1000L);
    }

    private final MEPCoreManager.OnNetworkStateChangedListener networkStateListener = new MEPCoreManager.OnNetworkStateChangedListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            if (connected) {
                // The listener unregisters itself before fetching, so only the first connection
                // triggers the fetches. Disconnect events are ignored.
                MEPCoreManager.getInstance().unregisterNetworkStateChangedListener(networkStateListener);
                retrieveMockGroup(null);
                retrieveSsoOptions(null);
            }
        }
    };

    void release() {
        // Safe to call even if the listener was never registered. The mock group, the cache and
        // ssoOption are kept.
        MEPCoreManager.getInstance().unregisterNetworkStateChangedListener(networkStateListener);
        if (group != null) {
            group.cleanup();
            group = null;
        }
    }

    public void refreshMockGroup(String domain, Callback<GroupObject> callback) {
        retrieveMockGroup(domain, false, callback);
    }

    public void retrieveMockGroup(String domain, Callback<GroupObject> callback) {
        // Cache-first variant. With a null callback it returns without fetching.
        retrieveMockGroup(domain, true, callback);
    }

    public void retrieveMockGroup(String domain, boolean useCacheFirst, Callback<GroupObject> callback) {
        if (!TextUtils.isEmpty(domain) && !domain.startsWith("http")) {
            domain = "https://" + domain;
        }
        if (TextUtils.isEmpty(domain)) {
            if (callback != null) {
                // An empty domain and an offline network both report error code 3000.
                callback.onError(3000, "Domain url is null");
            }
            return;
        }
        if (useCacheFirst) {
            // The cache is only consulted when someone will receive the answer, so a cache-first
            // call without a callback is a no-op. A cache miss falls through to the network.
            if (callback == null) {
                return;
            }
            GroupObject groupObject = groupCache.get(domain);
            if (groupObject != null) {
                Log.d(TAG, "retrieveGroup, use cache instead");
                callback.onCompleted(groupObject);
                return;
            }
        }

        if (NetworkNotifier.getInstance().getNetworkType() == MxBinderSdk.NetworkType.NONE) {
            Log.d(TAG, "retrieveGroup, network disconnected: aborted");
            if (callback != null) {
                callback.onError(3000, "network disconnected");
            }
            return;
        }

        // requests for the default domain are coalesced; later callers wait for the pending one
        boolean isDefaultDomain = domain.equals(defaultDomain);
        // The comparison uses the normalized domain, so a defaultDomain without a scheme never
        // matches here.
        if (isDefaultDomain) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            // The callback is queued before this check, so a second caller joins the in-flight
            // fetch instead of starting another.
            if (mockGroupRequesting) {
                Log.d(TAG, "retrieveGroup, already requesting {}", pendingCallbacks.size());
                return;
            }
            mockGroupRequesting = true;
        }

        Log.d(TAG, "retrieveGroup, domain={}", domain);

        final String domainKey = domain;
        fetchMockGroup(domain, new Callback<MockGroupObject>() {
            @Override
            public void onCompleted(MockGroupObject inGroup) {
                // Every successful domain is cached, including the default one. Other domains
                // bypass the queue and answer only their own callback.
                groupCache.put(domainKey, inGroup);
                if (isDefaultDomain) {
                    mockGroup = inGroup;
                    mockGroupFetchTime = SystemClock.elapsedRealtime();
                    // Notifies every queued caller, including those that joined mid-flight, then
                    // clears the queue and resets the flag so the next call fetches again.
                    for (Callback<GroupObject> listener : pendingCallbacks) {
                        listener.onCompleted(inGroup);
                    }
                    pendingCallbacks.clear();
                    mockGroupRequesting = false;
                } else if (callback != null) {
                    callback.onCompleted(inGroup);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                // On failure the existing mockGroup, its fetch time and the cache are left
                // untouched.
                if (isDefaultDomain) {
                    for (Callback<GroupObject> listener : pendingCallbacks) {
                        listener.onError(errorCode, error);
                    }
                    pendingCallbacks.clear();
                    mockGroupRequesting = false;
                } else if (callback != null) {
                    callback.onError(errorCode, error);
                }
            }
        });
    }

    /// send http request on server side
    private void sendHttpRequest(String httpUrl, Callback<String> callback) {
        // Asks the server to POST a fixed payload to httpUrl, and passes back the response's
        // content string, or null when the response has no data. callback is invoked without a
        // null check, so it must not be null.
        JsonRequest req = new JsonRequest("SEND_HTTP_REQUEST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("method", "POST");
        req.addDataItem("url", httpUrl);
        req.addDataItem("payload", "{\"type\":\"GROUP_REQUEST_READ\"}");

        Log.d(TAG, "sendHttpRequest: req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String newReqId) {
                Log.d(TAG, "sendHttpRequest: resp received");
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    String content = null;
                    if (null != data) {
                        content = data.stringValueWithKey("content");
                    }
                    callback.onCompleted(content);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }


    private void fetchMockGroup(final String domain, final Callback<MockGroupObject> callback) {
        // The mock group is read from the domain URL with "/group" appended.
        sendHttpRequest(domain + "/group", new Callback<String>() {
            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }

            @Override
            public void onCompleted(String body) {
                try {
                    // The body must look like {"object":{"group":{...}}}. A missing level reports
                    // -1 with its field name, and any exception while parsing reports -1, "body is
                    // not JSON".
                    JSONObject jsonResp = new JSONObject(body);
                    JSONObject objectJSON = jsonResp.optJSONObject("object");
                    if (objectJSON == null) {
                        callback.onError(-1, "object field not found");
                        return;
                    }
                    JSONObject groupJSON = objectJSON.optJSONObject("group");
                    if (groupJSON == null) {
                        callback.onError(-1, "group field not found");
                        return;
                    }
                    MockGroupObject inGroup = new MockGroupObject(sdk, domain, groupJSON);
                    callback.onCompleted(inGroup);
                    Log.d(TAG, "retrieveGroup({}), data received.", domain);
                } catch (Exception e) {
                    callback.onError(-1, "body is not JSON");
                }
            }
        });
    }
}
