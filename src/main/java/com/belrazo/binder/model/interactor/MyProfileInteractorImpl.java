/*
 * Implements the signed-in user's profile operations as a lazily built singleton over the binder
 * SDK. Most methods build a JsonRequest with a random UUID request id, usually aimed at the
 * current user or org, send it, and turn the SDK reply into one onCompleted or onError call on the
 * given Callback. getInstance() creates the instance and calls subscribe(), which opens long-lived
 * streams for user events and tags and fetches the user role. Pushed user events pass through
 * handleUserUpdated(), which updates load and upgrade status and fans out to profile, role and
 * pending org callbacks. Tags live in tagMap, and org tags are cached in shared preferences set up
 * by setApplication(). release() unsubscribes, clears listeners and drops the singleton so the
 * next getInstance() starts fresh.
 */
package com.belrazo.binder.model.interactor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile callbacks are guarded by the instance lock, while the tag and role callback sets and the
 * other instance fields are read and written without it.
 */
public class MyProfileInteractorImpl implements MyProfileInteractor {

    private static final String TAG = "MyProfileInteractorImpl";

    /**
     * Volatile so the double-checked creation in getInstance() publishes a fully built object;
     * release() sets it back to null.
     */
    private static volatile MyProfileInteractor instance;
    /**
     * Both static fields are set only by setApplication() and stay null until it runs, in which
     * case cacheTags() and getOrgTags() skip the preference cache.
     */
    private static Application application;
    private static SharedPreferences preferences;

    /**
     * Built lazily by getCurrentUser() and replaced when the SDK reports another user id;
     * downloadUserInitials() and downloadUserSignature() read this field directly and stop if it
     * is still null.
     */
    private Me currentUser;
    /**
     * Null until getUserRole() derives a default or a GET_USER_ROLE reply arrives; release()
     * clears it. Whether it is null decides how a USER_ROLE_UPDATED event is handled.
     */
    private UserRole userRole;

    /**
     * ArraySet keeps one entry per listener. This set and the role set are walked directly, not
     * through a copy, and without the instance lock used for the profile callbacks.
     */
    private Set<OnTagCallback> tagCallbacks = new ArraySet<>();
    private Set<OnUserRoleCallback> userRoleCallbacks = new ArraySet<>();
    /**
     * Null until the first USER_LOADING or USER_LOAD_COMPLETE event arrives.
     */
    private UserLoadStatus userLoadStatus;
    /**
     * Set by subscribe() before the streams open and cleared by unsubscribeUser(), so repeated
     * getInstance() calls open each subscription once.
     */
    private boolean subscribed;
    /**
     * Callbacks of createOrg() whose request succeeded before the user had an org id; all are
     * completed and the list emptied on the next SUBCRIBE_ORG_CHANGED event.
     */
    private List<Callback<Void>> pendingOrgCallbacks = new ArrayList<>();
    /**
     * Group from fetchMockOrgId(); getOrgId() uses its id only while the SDK has no user id.
     */
    private GroupObject mockGroup;
    /**
     * Moves to UPGRADING and UPGRADE_COMPLETED through user events and is not reset in this class;
     * a fresh instance after release() starts again at NONE.
     */
    private DataUpgradeStatus dataUpgradeStatus = DataUpgradeStatus.NONE;

    /**
     * Asks the server to sign a token for the current user, with expire and payload as data items,
     * and reads the token from the reply. A null or empty payload is answered with onError(400)
     * and nothing is sent. A successful reply without data still completes, with a null token.
     * Being static, it looks up the SDK on each call and throws IllegalStateException when none is
     * available.
     */
    public static void createJWT(long expire, String payload, final Callback<String> callback) {
        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk == null)
            throw new IllegalStateException("The SDK must not be null");

        if (TextUtils.isEmpty(payload)) {
            if (callback != null) {
                callback.onError(400, "invalid payload");
            }
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_JWT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("expire", expire);
        request.addDataItem("payload", payload);
        // The method returns at once; the reply arrives later on this listener, and the callback,
        // when given, receives exactly one of onCompleted or onError.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    String token = null;
                    if (datas != null) {
                        token = datas.stringValueWithKey("token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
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
     * The status field is set before the lock is taken, so getUserLoadStatus() already reports the
     * new state inside the callbacks. The loop holds the same lock as addMyProfileCallback() and
     * removeMyProfileCallback(). The lock is reentrant, so a callback may add or remove profile
     * callbacks from inside the loop, which walks a copy of the list.
     */
    private void notifyUserLoadCompleted() {
        userLoadStatus = UserLoadStatus.LOAD_COMPLETE;
        synchronized (this) {
            // Because the loop walks a copy, a callback removed during the loop is still called in
            // this round and one added during it is not.
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onUserLoadCompleted();
            }
        }
    }

    /**
     * Fires onUserUpgradeCompleted on every profile callback; handleUserUpdated() calls it after
     * asking the group manager to refresh the org group object.
     */
    private void notifyUserUpgradeCompleted() {
        // Same order as notifyUserLoadCompleted(): status first, so listeners reading
        // getDataUpgradeStatus() already see UPGRADE_COMPLETED.
        dataUpgradeStatus = DataUpgradeStatus.UPGRADE_COMPLETED;
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onUserUpgradeCompleted();
            }
        }
    }

    /**
     * Resolves an invitation token without needing a logged-in user: the token is sent as data and
     * the domain only as an option when non-empty. A successful reply yields a BizGroupMember
     * built from group_id and group_user_id, or null when the reply carries no data. Throws
     * IllegalStateException when the SDK cannot be obtained.
     */
    public static void decodeInvitationToken(String domain, String token,
                                             final Callback<BizGroupMember> callback) {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk == null)
            throw new IllegalStateException("The SDK must not be null");

        JsonRequest request = new JsonRequest("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            request.addOptionItem("domain", domain);
        }
        request.addDataItem("token", token);
        Log.d(TAG, "decodeInvitationToken: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "decodeInvitationToken: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BizGroupMember member = null;
                    if (datas != null) {
                        String orgId = datas.stringValueWithKey("group_id");
                        String alias = datas.stringValueWithKey("group_user_id");
                        member = new BizGroupMember(orgId, alias);
                    }
                    if (callback != null) {
                        callback.onCompleted(member);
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
     * Sets LOADING before notifying, as the other status notifiers do; handleUserUpdated() calls
     * it for USER_LOADING before the core manager is cleaned up.
     */
    private void notifyUserLoading() {
        userLoadStatus = UserLoadStatus.LOADING;
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onUserLoading();
            }
        }
    }

    /**
     * Marks the upgrade as running, then tells each profile callback from a snapshot of the list
     * taken under the lock.
     */
    private void notifyUserUpgrading() {
        dataUpgradeStatus = DataUpgradeStatus.UPGRADING;
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onUserUpgrading();
            }
        }
    }

    /**
     * Fetches an access token for the current user from the access_token field of the reply; a
     * success with no data completes with null. Throws IllegalStateException when the SDK cannot
     * be obtained.
     */
    public static void generateAccessToken(final Callback<String> callback) {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk == null)
            throw new IllegalStateException("The SDK must not be null");

        JsonRequest request = new JsonRequest("GET_ACCESS_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    String token = null;
                    if (datas != null) {
                        token = datas.stringValueWithKey("access_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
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
     * Private constructor
     */
    private MyProfileInteractorImpl() {
        // binderSdk is already set here: Java runs every field initializer, including the one
        // declared below this constructor, before the constructor body.
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", binderSdk.getUserId());
        // tagMap is final and gets its only assignment here; the LinkedHashMap keeps tags in
        // insertion order, which getTags() passes on.
        subscribeIds = new ArrayList<>();
        tagMap = new LinkedHashMap<>();
        meetRoomRequestIds = new HashMap<>();
    }

    /**
     * Gets the shared instance and makes sure it is subscribed.
     *
     * @return the instance of MyProfileInteractor
     */
    public static MyProfileInteractor getInstance() {
        // Double-checked locking: the unlocked check keeps the common path cheap, and the second
        // check under the class lock stops two threads from both building an instance.
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (instance == null) {
                    instance = new MyProfileInteractorImpl();
                }
            }
        }
        // subscribe() runs on every call, not only on creation; it returns early while already
        // subscribed or while no user is logged in, so the first call after login opens the
        // subscriptions.
        instance.subscribe();
        return instance;
    }

    /**
     * Captured once per instance when it is built; the static helpers instead ask SdkFactory on
     * each call.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Guarded by this: every add, remove, clear and notification loop on it runs inside a
     * synchronized method or block on the instance.
     */
    private List<OnMyProfileCallback> myProfileCallbacks = new ArrayList<>();
    /**
     * Request ids of the long-lived user and tag streams, kept so unsubscribeUser() can cancel
     * each one and unregister its listener.
     */
    private List<String> subscribeIds;
    /**
     * Tag key to tag. Within this class only storeTags() and handleTagUpdates() change it; the tag
     * create, update and delete requests leave it alone, and the change arrives through the tag
     * subscription.
     */
    private final HashMap<String, MxTag> tagMap;
    /**
     * Meet key to the request id used by subscribeMeetRoom(), so unsubscribeMeetRoom() can cancel
     * the same subscription.
     */
    private Map<String, String> meetRoomRequestIds;

    /**
     * Opens a long-lived RETRIEVE_LIST subscription on the user's tags property. Results delivered
     * through onExecute go to storeTags(), which merges the whole list into tagMap silently, and
     * those through onResponse go to handleTagUpdates(), which applies per-tag add, update and
     * delete operations and tells the tag callbacks. Failed results are ignored.
     */
    private void subscribeTags() {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String reqId = UUID.randomUUID().toString();
        req.setRequestId(reqId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "tags");
        // The listener is registered and the id recorded before the request is sent, so the
        // listener is in place before any reply and unsubscribeUser() can find the stream.
        binderSdk.registerSubscribeListener(reqId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    storeTags(response.getDatas());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    handleTagUpdates(response.getDatas());
                }
            }
        });
        subscribeIds.add(reqId);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Get the user's role
     */
    private void retrieveUserRole() {
        // One-shot request; when it succeeds with data, the new role replaces userRole and every
        // role callback is told. A failure is only logged and leaves the previous role in place.
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("GET_USER_ROLE");
        req.setRequestId(requestId);
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "retrieve user role: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "retrieve user role: response={}", response);
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        UserObject userObj = getCurrentUser();
                        // UserRole.from() receives the server data together with whether the
                        // current user is internal.
                        boolean isInternalUser = (userObj != null && userObj.isInternalUser());
                        userRole = UserRole.from(datas, isInternalUser);
                        Log.d(TAG, "retrieve user role, " + userRole);
                        for (OnUserRoleCallback callback : userRoleCallbacks) {
                            callback.onUserRoleUpdated(userRole);
                        }
                    }
                } else {
                    Log.i(TAG, "retrieve user role failed!");
                }
            }
        });
    }

    /**
     * Opens the long-lived SUBSCRIBE_USER stream for the logged-in user; each event it pushes is
     * handled by handleUserUpdated().
     */
    private void subscribeUser() {
        JsonRequest request = new JsonRequest("SUBSCRIBE_USER");
        String requestId = UUID.randomUUID().toString();
        // The listener is registered before the request id is set and the long request is sent, so
        // no pushed update can be missed. All user events are routed to handleUserUpdated().
        binderSdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            // Execute results are not used; only onResponse carries user events.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleUserUpdated(response);
            }
        });
        request.setRequestId(requestId);
        request.setSubscribe(true);
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "subscribe(), req={}", request);
        binderSdk.sendLongRequest(request);
        // Recorded so unsubscribeUser() can cancel this stream.
        subscribeIds.add(requestId);
    }

    /**
     * Cancels every stream listed in subscribeIds, the tag subscription included, by sending
     * UNSUBSCRIBE_USER with its id and no listener, then drops its SDK listener. Clearing
     * subscribed first lets a later subscribe() open fresh streams.
     */
    private void unsubscribeUser() {
        Log.d(TAG, "unsubscribe");
        subscribed = false;
        for (String reqId : subscribeIds) {
            // Null and empty ids are both skipped, since StringUtils.isNotEmpty is false for
            // either.
            if (!StringUtils.isNotEmpty(reqId)) continue;
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_USER");
            request.setRequestId(reqId);
            binderSdk.sendRequest(request, null);
            binderSdk.unregisterSubscribeListener(reqId);
        }
        // Emptied so the same ids are not cancelled twice by a later call.
        subscribeIds.clear();
    }

    /**
     * Mark the given user binders as read
     *
     * @param userBinderIds binder id list
     * @param callback      the callback
     */
    public static void markUserBindersAsRead(List<String> userBinderIds,
                                             final Callback<Void> callback) {
        // Looked up per call, since this static method has no instance; IllegalStateException when
        // the SDK is not yet available. The id list is sent to the server unchanged.
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk == null)
            throw new IllegalStateException("The SDK must not be null");

        JsonRequest request = new JsonRequest("USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("userboard_ids", userBinderIds);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Set Application instance
     *
     * @param app Application
     */
    public static void setApplication(Application app) {
        // Must be given a non-null Application: application.getSharedPreferences would throw
        // NullPointerException otherwise.
        application = app;
        // Both fields are static, so every instance, including one rebuilt after release(), shares
        // this preference store.
        preferences = application.getSharedPreferences("mock_org_cache", Context.MODE_PRIVATE);
    }

    /**
     * Accepts the invitation to the org orgId. An empty id is only logged: no request goes out and
     * the callback is never called. The request's object id is the user's current org when there
     * is one; otherwise it is left unset.
     */
    @Override
    public void acceptOrgInvitation(String orgId, final Callback<Void> callback) {
        if (StringUtils.isEmpty(orgId)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("GROUP_ACCEPT");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            request.setObjectId(getOrgId());
        }
        request.addDataItem("id", orgId);
        Log.d(TAG, "acceptOrgInvitation(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Synchronized on the instance, like every notification loop, so an add never overlaps a
     * snapshot being taken; a listener already present by equals() is not added twice.
     */
    @Override
    public synchronized void addMyProfileCallback(OnMyProfileCallback callback) {
        if (!myProfileCallbacks.contains(callback)) {
            myProfileCallbacks.add(callback);
        }
    }

    /**
     * No lock is taken here; duplicates are dropped by the ArraySet.
     */
    @Override
    public void addTagCallback(OnTagCallback callback) {
        tagCallbacks.add(callback);
    }

    /**
     * Role listeners are told from retrieveUserRole() and from USER_ROLE_UPDATED events; release()
     * clears them.
     */
    @Override
    public void addUserRoleCallback(OnUserRoleCallback callback) {
        userRoleCallbacks.add(callback);
    }

    /**
     * Sends the old and new password for the current user; the server decides whether the old one
     * matches, and no local state changes on either outcome.
     */
    @Override
    public void changePassword(String oldPassword, String newPassword,
                               final Callback<Void> callback) {

        JsonRequest req = new JsonRequest("CHANGE_PASSWORD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("old_password", oldPassword);
        req.addDataItem("new_password", newPassword);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Asks whether meetKey belongs to a personal room. On success with data, the callback receives
     * a BinderObject whose object id is the returned board_id; a success without data calls no
     * callback at all.
     */
    @Override
    public void checkIsMeetRoom(String meetKey, final Callback<BinderObject> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("CHECK_PERSONAL_ROOM");
        request.setRequestId(requestId);
        request.addDataItem("meet_key", meetKey);
        Log.d(TAG, "checkIsMeetRoom: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String binderId = datas.stringValueWithKey("board_id");
                        BinderObject binder = new BinderObject();
                        binder.setObjectId(binderId);
                        if (callback != null) {
                            callback.onCompleted(binder);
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

    /**
     * Clears the stored initials of the current user; no local field is changed, and only the
     * server outcome is reported.
     */
    @Override
    public void clearUserInitials(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserInitials(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Removes the profile picture; like the other clear and update calls, it changes no field here
     * and reports only the server outcome.
     */
    @Override
    public void clearUserProfilePicture(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserProfilePicture(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends two requests: first deleteSignature() with no callback, then
     * UPDATE_ME_CLEAR_SIGNATURE. The second goes out right away without waiting for the first, and
     * the given callback reports only the second one's outcome.
     */
    @Override
    public void clearUserSignature(final Callback<Void> callback) {
        // Its outcome is not observed, so a failure of this request never reaches the caller.
        deleteSignature(null);

        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserSignature(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Creates or renews an invitation token for the user's org, read from invitation_token in the
     * reply; success without data completes with null. The org id comes from getOrgId(), so a mock
     * group's id is used when no user is logged in.
     */
    @Override
    public void createInviteToken(final Callback<String> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        Log.i(TAG, "createInviteToken: ");
        JsonRequest request = new JsonRequest("CREATE_UPDATE_INVITATION_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getOrgId());
        Log.d(TAG, "createInviteToken: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "createInviteToken: response={}");
                if (response.isRequestSuccess()) {
                    String inviteToken = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        inviteToken = datas.stringValueWithKey("invitation_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(inviteToken);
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
     * Creates an org with the given name and plan code. Success is reported at once only if the
     * user already has an org id; otherwise the callback waits in pendingOrgCallbacks until
     * handleUserUpdated() sees SUBCRIBE_ORG_CHANGED, so getOrgId() can be read when it fires.
     * Errors go straight to onError.
     */
    @Override
    public void createOrg(String orgName, String planCode, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", orgName);
        req.addDataItem("plan_code", planCode);
        Log.d(TAG, "createOrg(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Example: a user with no org creates one, the reply arrives while getOrgId()
                    // is still empty, and the callback is parked instead of completed.
                    if (!StringUtils.isEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        // A null callback is parked too; handleUserUpdated() skips nulls when
                        // draining the list.
                        pendingOrgCallbacks.add(callback);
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
     * Creates a personal meeting room on the given topic, always flagged as flexible, and hands
     * back meet_session_key from the reply.
     */
    @Override
    public void createPersonalRoom(final Callback<String> callback, String topic) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("CREATE_PERSONAL_ROOM");
        request.setRequestId(reqId);
        request.addDataItem("topic", topic);
        request.addDataItem("is_flexible", Boolean.TRUE);
        Log.d(TAG, "createPersonalRoom(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String meetKey = response.getDatas().stringValueWithKey("meet_session_key");
                    if (callback != null) {
                        callback.onCompleted(meetKey);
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
     * Same flow as createInviteToken(), but aimed at the current user and reading qr_token from
     * the reply.
     */
    @Override
    public void createQRToken(final Callback<String> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        Log.i(TAG, "createQRToken: ");
        JsonRequest request = new JsonRequest("CREATE_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "createQRToken: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "createQRToken: response={}");
                if (response.isRequestSuccess()) {
                    String token = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        token = datas.stringValueWithKey("qr_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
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
     * Adds one key and value tag to the current user. An empty key or value fails fast with
     * onError(400) and sends nothing. tagMap is not changed here; it learns the new tag from the
     * ADD operation pushed on the tag subscription.
     */
    @Override
    public void createUserTag(String key, String tagValue, final Callback<Void> callback) {
        Log.d(TAG, "createUserTag(), key={}, value={}", key, tagValue);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) callback.onError(400, "Invalid request");
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        JsonRequest request = new JsonRequest("USER_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The server takes a list, so the single tag is wrapped as a list of one JSON object
        // holding key and value.
        List<JSONObject> tags = new ArrayList<>();
        JSONObject tag = new JSONObject();
        try {
            tag.put("key", key);
            tag.put("value", tagValue);
            tags.add(tag);
            request.addDataItem("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "createUserTag(), response={}", response);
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
     * Mirror of acceptOrgInvitation(): an empty id returns without calling the callback, and the
     * current org, when present, is the object id.
     */
    @Override
    public void declineOrgInvitation(String orgId, final Callback<Void> callback) {
        if (StringUtils.isEmpty(orgId)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("GROUP_DECLINE");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            request.setObjectId(getOrgId());
        }
        request.addDataItem("id", orgId);
        Log.d(TAG, "declineOrgInvitation(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Deletes the stored signature of the current user; a null callback is allowed, which
     * clearUserSignature() relies on.
     */
    @Override
    public void deleteSignature(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_DELETE_SINGATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Deletes a tag by its server id. A null tag fails with onError(400) before anything is sent.
     * The entry stays in tagMap until a DELETE operation for that id arrives through the tag
     * subscription.
     */
    @Override
    public void deleteUserTag(MxTag tag, final Callback<Void> callback) {
        if (tag == null) {
            if (callback != null) callback.onError(400, "Invalid request");
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        JsonRequest request = new JsonRequest("USER_DELETE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("usertag_id", tag.getId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Downloads the initials property of the current profile with progress reporting;
     * DownloadAdapter relays progress and results to listener. It reads the currentUser field
     * directly, so until getCurrentUser() has built the profile it returns without telling
     * listener anything.
     */
    @Override
    public void downloadUserInitials(final EntityBase.OnDownloadListener listener) {
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addDataItem("properties", Arrays.asList("initials"));
        request.setReportProgress(true);
        binderSdk.sendRequest(request, new DownloadAdapter("initials", listener) {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // The adapter sees every response, progress included, before the completion is
                // logged.
                super.onResponse(response, reqId);
                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    /**
     * Same flow as downloadUserInitials(), for the signature property.
     */
    @Override
    public void downloadUserSignature(final EntityBase.OnDownloadListener listener) {
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addDataItem("properties", Arrays.asList("signature"));
        request.setReportProgress(true);
        binderSdk.sendRequest(request, new DownloadAdapter("signature", listener) {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                super.onResponse(response, reqId);
                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    /**
     * Lists the bot users of the current org. Each entry becomes a BizGroupMember with its id and
     * the org as object id; when the reply has no group_bot_users list, the callback receives an
     * empty list rather than null.
     */
    @Override
    public void fetchAllBots(final Callback<List<BizGroupMember>> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(getOrgId());
        request.addDataItem("property", "group_bot_users");
        Log.d(TAG, "fetchAllBots(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> members = new ArrayList<>();
                    JsonResponseData datas = response.getDatas();
                    List<JsonResponseData> list = datas.datasWithKey("group_bot_users");
                    if (list != null) {
                        for (JsonResponseData item : list) {
                            String userId = item.stringValueWithKey("id");
                            BizGroupMember orgMember = new BizGroupMember();
                            orgMember.setId(userId);
                            orgMember.setObjectId(getOrgId());
                            members.add(orgMember);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(members);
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
     * Loads the mock group through the core group manager and keeps it for getOrgId() and
     * getOrgTags(). An error clears any earlier mock group, so getOrgId() falls back to the user's
     * own org id. Throws IllegalStateException when this instance has no SDK.
     */
    @Override
    public void fetchMockOrgId(final String mockOrgId, final Callback<GroupObject> callback) {
        if (binderSdk == null)
            throw new IllegalStateException("The SDK must not be null");

        MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(
                new Callback<GroupObject>() {
                    @Override
                    public void onCompleted(GroupObject group) {
                        // A fetched mock group supplies the org id through getOrgId() while no
                        // user is logged in, and its tags are cached for getOrgTags().
                        mockGroup = group;
                        // Nothing is written when setApplication() has not run, when the tags are
                        // null, or when they match what is already stored.
                        cacheTags(mockGroup.getTags());

                        if (callback != null) {
                            callback.onCompleted(mockGroup);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        mockGroup = null;
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Looks up a personal room by org alias and org member alias. If either alias is empty it
     * fails with onError(404) and sends nothing. On success the callback receives a
     * PersonalRoomData holding board_id and meet_session_key.
     */
    @Override
    public void fetchPersonalRoom(String orgAlias, String orgUserAlias,
                                  final Callback<PersonalRoomData> callback) {
        if (StringUtils.isEmpty(orgAlias) || StringUtils.isEmpty(orgUserAlias)) {
            if (callback != null) {
                callback.onError(404, "No org/user alias");
            }
            return;
        }
        JsonRequest request = new JsonRequest("GET_PERSONAL_ROOM_BY_ALIAS");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("org_alias", orgAlias);
        request.addDataItem("org_member_alias", orgUserAlias);
        Log.d(TAG, "fetchPersonalRoom: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();

                    String binderId = datas.stringValueWithKey("board_id");
                    String meetKey = datas.stringValueWithKey("meet_session_key");
                    PersonalRoomData roomData = new PersonalRoomData();
                    roomData.binderId = binderId;
                    roomData.meetKey = meetKey;
                    if (callback != null) callback.onCompleted(roomData);
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Fetches plan package info, which the server returns as a JSON string in plan_pack_info, and
     * parses it. A reply without data, or text that JSONObject cannot parse, completes with null
     * rather than an error.
     */
    @Override
    public void fetchPlanPackage(final Callback<JSONObject> callback) {
        JsonRequest request = new JsonRequest("GET_PLAN_PACK_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "fetchPlanPackage(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    JSONObject jsonObject = null;
                    if (datas != null) {
                        String strPackInfo = datas.stringValueWithKey("plan_pack_info");
                        Log.d(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        try {
                            // Example: a value of {"plan":"x"} yields a JSONObject with the key
                            // plan; malformed text throws JSONException, which is caught and
                            // leaves jsonObject null.
                            jsonObject = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(jsonObject);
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
     * Requests an anonymous user id, returned from user_id; a success without data calls no
     * callback.
     */
    @Override
    public void getAnonymousUser(final Callback<String> callback) {
        JsonRequest request = new JsonRequest("GET_ANOYMOUS_USER");
        request.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "getAnonymousUser: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "getAnonymousUser: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String userId = datas.stringValueWithKey("user_id");
                        if (callback != null) {
                            callback.onCompleted(userId);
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

    /**
     * Reads the org's content_editable_interval from the SDK's property store; 0 when the user has
     * no org id.
     */
    @Override
    public long getContentEditInterval() {
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getContentEditInterval: not an org user!");
            return 0;
        }

        return binderSdk.getPropertyLongValue(orgId, "", "content_editable_interval");
    }

    /**
     * Returns the cached Me, building a new one whose object id is the SDK's user id when none
     * exists or when the cached one belongs to another user. Example: after a switch from user A
     * to user B, the first call sees A's id differ from B's and replaces the object. It never
     * returns null.
     */
    @Override
    public Me getCurrentUser() {
        if (currentUser == null ||
                !StringUtils.equals(currentUser.getUserId(), binderSdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new Me();
            currentUser.setObjectId(binderSdk.getUserId());
        }

        return currentUser;
    }

    @Override
    public DataUpgradeStatus getDataUpgradeStatus() {
        return dataUpgradeStatus;
    }

    /**
     * Reads the default_notification_settings tag as an int. Example: a value of "3" returns 3; an
     * empty map, a missing tag or a non-numeric value such as "on" returns 0.
     */
    @Override
    public int getDefaultNotificationSettings() {
        if (tagMap == null || tagMap.isEmpty()) return 0;

        MxTag tag = null;
        if (tagMap.containsKey("default_notification_settings")) {
            tag = tagMap.get("default_notification_settings");
        }
        if (tag != null) {
            try {
                // Integer.valueOf throws NumberFormatException for null or non-numeric text, which
                // is caught and falls through to 0.
                return Integer.valueOf(tag.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * These getters read from the Me returned by getCurrentUser(), so they follow the SDK's
     * current user id.
     */
    @Override
    public String getInitials() {
        return getCurrentUser().getInitials();
    }

    @Override
    public String getInitialsText() {
        return getCurrentUser().getInitialsText();
    }

    @Override
    public String getLegalName() {
        return getCurrentUser().getLegalName();
    }

    /**
     * Reads the alias property of the current org from the SDK; null when there is no org id.
     */
    @Override
    public String getOrgAlias() {
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }

        return binderSdk.getPropertyStringValue(orgId, "", "alias");
    }

    /**
     * The user's own org id, unless the SDK has no user id and a mock group was fetched. Example:
     * before login, after fetchMockOrgId() succeeded, this returns the mock group's id; once a
     * user is logged in, the mock group is ignored even if still set.
     */
    @Override
    public String getOrgId() {
        String orgId = getCurrentUser().getOrgId();
        if (binderSdk != null && StringUtils.isEmpty(binderSdk.getUserId()) && mockGroup != null) {
            orgId = mockGroup.getGroupId();
            Log.w(TAG, "getOrgId: use mocked orgId!");
        }
        return orgId;
    }

    @Override
    public String getOrgName() {
        return getCurrentUser().getOrgName();
    }

    /**
     * Downloads an org resource by sequence number. resource must hold a decimal integer, or
     * Integer.valueOf throws NumberFormatException to the caller. With no org id, or a success
     * without a properties block, the callback is never called.
     */
    @Override
    public void getOrgResource(String resource, final Callback<String> callback) {
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgResource: not an org user!");
            return;
        }

        JsonRequest request = new JsonRequest("DOWNLOAD_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        request.addDataItem("sequence", Integer.valueOf(resource));
        Log.d(TAG, "getOrgResource: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "getOrgResource: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (response.getDatas() != null &&
                            response.getDatas().dataWithKey("properties") != null) {
                        if (callback != null) {
                            callback.onCompleted(
                                    response.getDatas().dataWithKey("properties")
                                            .stringValueWithKey("resource")
                            );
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

    /**
     * With a logged-in user, reads org_tags from the user object and refreshes the preference
     * cache; without one, returns the cached copy, which fetchMockOrgId() may have written. An
     * empty string or text that does not parse as JSON gives null.
     */
    @Override
    public JSONObject getOrgTags() {
        String jsonStr = null;
        String userId = binderSdk.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            jsonStr = binderSdk.getPropertyStringValue(userId, "", "org_tags");
            cacheTags(jsonStr);
        } else if (preferences != null) {
            jsonStr = preferences.getString("tags", null);
            Log.i(TAG, "getOrgTags: use cache");
        }
        Log.i(TAG, "getOrgTags(), json={}", jsonStr);

        try {
            if (!StringUtils.isEmpty(jsonStr))
                return new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getOrgType() {
        return getCurrentUser().getOrgType();
    }

    /**
     * Reads org_member_alias from the current user's object; getOriginalPersonalUrl() and
     * getPersonalUrl() combine it with getOrgAlias() to build alias-based room URLs.
     */
    @Override
    public String getOrgUserAlias() {
        return binderSdk.getPropertyStringValue(binderSdk.getUserId(), "", "org_member_alias");
    }

    @Override
    public String getOriginalPersonalUrl() {
        UserBinder binder = getPersonalRoom();
        String url = (binder == null) ? null : binder.getMeetUrl();
        if (!TextUtils.isEmpty(url)) {
            String orgAlias = getOrgAlias();
            String orgUserAlias = getOrgUserAlias();
            String domain = url.substring(0, url.lastIndexOf("/"));
            if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)) {
                url = String.format("%s/room/%s/%s", domain, orgAlias, orgUserAlias);
            }
        }
        return url;
    }

    /**
     * Builds a UserBinder for the personal_room id stored on the current user, with the user as
     * object id; null when the property is empty. A new object is made on each call.
     */
    @Override
    public UserBinder getPersonalRoom() {
        String id = binderSdk.getPropertyStringValue(binderSdk.getUserId(), "", "personal_room");
        UserBinder binder = null;
        if (!StringUtils.isEmpty(id)) {
            binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(binderSdk.getUserId());
        }
        return binder;
    }

    @Override
    public String getPersonalUrl() {
        UserBinder binder = getPersonalRoom();
        String url = (binder == null) ? null : binder.getMeetUrl();
        String domain = null;
        String roomUrl = null;
        if (url != null) {
            if (url.indexOf("www") != -1) {
                // The offset of 4 skips the three letters www and the dot after them.
                domain = url.substring(url.indexOf("www") + 4, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("www") + 4);
            } else if (url.indexOf("://") != -1) {
                domain = url.substring(url.indexOf("://") + 3, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("://") + 3);
            }
        }

        if (StringUtils.isEmpty(domain)) return "";

        String orgAlias = getOrgAlias();
        String orgUserAlias = getOrgUserAlias();
        Log.d(TAG, "getPersonalUrl: domain={}, roomUrl={}, orgAlias={}, orgUserAlias={}", domain,
                roomUrl, orgAlias, orgUserAlias);
        if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)) {
            roomUrl = String.format("%s/room/%s/%s", domain, orgAlias, orgUserAlias);
        }
        return roomUrl;
    }

    @Override
    public String getSIPConfiguration() {
        return getCurrentUser().getSIPConfiguration();
    }

    @Override
    public String getSignature() {
        return getCurrentUser().getSignature();
    }

    @Override
    public int getSignatureStyle() {
        return getCurrentUser().getSignatureStyle();
    }

    @Override
    public String getSipRegistrationMessage() {
        return getCurrentUser().getSipRegistrationMessage();
    }

    /**
     * Null for an unknown key; keys here are tag keys, while findTagById() searches by server id.
     */
    @Override
    public MxTag getTag(String key) {
        if (tagMap.containsKey(key)) {
            return tagMap.get(key);
        }
        return null;
    }

    /**
     * A new list on each call, in tagMap's insertion order, so callers may change it freely.
     */
    @Override
    public List<MxTag> getTags() {
        return new ArrayList<>(tagMap.values());
    }

    /**
     * Returns the live map itself, not a copy, so changes made by the caller alter the tags this
     * class sees.
     */
    @Override
    public HashMap<String, MxTag> getTagsMap() {
        return tagMap;
    }

    /**
     * The value of the MXSoftPhoneRegisteredDeviceIdentifier tag, or null when that tag is absent.
     */
    @Override
    public String getUCDeviceIdentifier() {
        MxTag tag = null;
        if (tagMap.containsKey("MXSoftPhoneRegisteredDeviceIdentifier")) {
            tag = tagMap.get("MXSoftPhoneRegisteredDeviceIdentifier");
        }
        if (tag != null) {
            Log.d(TAG, "Current device tag is " + tag.getValue());
            return tag.getValue();
        }
        return null;
    }

    @Override
    public int getUnreadVoiceMailCount() {
        return getCurrentUser().getUnreadVoiceMailCount();
    }

    @Override
    public int getUserLevelType() {
        return getCurrentUser().getLevelType();
    }

    @Override
    public UserLoadStatus getUserLoadStatus() {
        return userLoadStatus;
    }

    /**
     * Before any server role has arrived, derives a default from empty data and the internal-user
     * flag and caches it. From then on userRole is non-null, so a USER_ROLE_UPDATED event fetches
     * the role again instead of reporting a null one.
     */
    @Override
    public UserRole getUserRole() {
        if (userRole == null) {
            UserObject user = getCurrentUser();
            boolean isInternalUser = (user != null && user.isInternalUser());
            userRole = UserRole.from(null, isInternalUser);
        }
        return userRole;
    }

    /**
     * Reads org_has_board_owner_delegate from the org; false without asking the SDK when the user
     * has no org.
     */
    @Override
    public boolean hasDelegate() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId))
            return binderSdk.getPropertyBoolValue(orgId, "", "org_has_board_owner_delegate");

        return false;
    }

    @Override
    public boolean hasInitials() {
        return getCurrentUser().hasInitials();
    }

    @Override
    public boolean hasInitialsText() {
        return getCurrentUser().hasInitialsText();
    }

    /**
     * Reads org_has_sip from the org; false without asking the SDK when the user has no org.
     */
    @Override
    public boolean hasSIPCall() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId))
            return binderSdk.getPropertyBoolValue(orgId, "", "org_has_sip");

        return false;
    }

    @Override
    public boolean hasSignature() {
        return getCurrentUser().hasSignature();
    }

    @Override
    public boolean hasUnreadVoiceMail() {
        return getCurrentUser().hasUnreadVoiceMail();
    }

    /**
     * Adds members to the current org by email, by user id or both; each list is sent only when
     * non-null. A null invitees returns at once with no request and no callback.
     */
    @Override
    public void inviteOrgMembers(InviteesVO invitees, final Callback<Void> callback) {
        if (invitees == null) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("GROUP_ADD_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            request.setObjectId(getOrgId());
        }
        if (invitees.getEmails() != null) {
            request.addDataItem("emails", invitees.getEmails());
        }
        if (invitees.getUserIds() != null) {
            request.addDataItem("user_ids", invitees.getUserIds());
        }
        Log.d(TAG, "inviteOrgMembers(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
    public boolean isOrgInvited() {
        return getCurrentUser().isOrgInvited();
    }

    @Override
    public boolean isOrgMember() {
        return getCurrentUser().isOrgMember();
    }

    @Override
    public boolean isOrgOwner() {
        return getCurrentUser().isOrgOwner();
    }

    /**
     * True only when the user has a non-empty SIP configuration and the org allows SIP.
     */
    @Override
    public boolean isSIPConfigured() {
        return !StringUtils.isEmpty(getSIPConfiguration()) && hasSIPCall();
    }

    /**
     * Parses the SIP configuration as JSON and looks for a SipVoicemail value. optString returns
     * an empty string for a missing key, so a missing key and an empty value both give false, as
     * does text that is not valid JSON.
     */
    @Override
    public boolean isSIPVoiceMailConfigured() {
        if (!isSIPConfigured()) {
            return false;
        }

        String sipVoicemail = "";
        try {
            sipVoicemail = new JSONObject(getSIPConfiguration()).optString("SipVoicemail");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return !StringUtils.isEmpty(sipVoicemail);
    }

    @Override
    public boolean isSipRegistered() {
        return getCurrentUser().isSipRegistered();
    }

    /**
     * Always returns 0 at once; the real outcome reaches the callback when the server answers.
     * Subscriptions and listeners are not touched here; release() handles those.
     */
    @Override
    public int logout(final Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(reqId);
        Log.d(TAG, "logout(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "logout(), response={}", response);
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
        return 0;
    }

    /**
     * Same as logout() but with the LOGOUT_WITH_NOFITICATION request; it also returns 0
     * immediately.
     */
    @Override
    public int logoutWithNotification(final Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT_WITH_NOFITICATION");
        request.setRequestId(reqId);
        Log.d(TAG, "logout(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "logout(), response={}", response);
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
        return 0;
    }

    /**
     * Public so other code can broadcast a meet room change; inside this class it runs when the
     * resubscription in handleUserUpdated() succeeds. Each profile callback is called from a
     * snapshot taken under the lock.
     */
    @Override
    public void notifyMeetRoomUpdated(BinderObject meetRoom) {
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onMeetRoomUpdated(meetRoom);
            }
        }
    }

    /**
     * Asks the SDK to fetch an app resource by URL and reports the local file_path from the
     * reply's properties. An empty path completes with null rather than an error and sends
     * nothing; a success without properties also completes with null.
     */
    @Override
    public void readAppResource(String path, final Callback<String> callback) {
        if (StringUtils.isEmpty(path)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        JsonRequest request = new JsonRequest("READ_APP_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("url", path);
        Log.d(TAG, "readAppResource: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String filePath = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        datas = datas.dataWithKey("properties");
                        if (datas != null) {
                            filePath = datas.stringValueWithKey("file_path");
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(filePath);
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
     * Tears the singleton down: drops the cached role and every listener, cancels the user and tag
     * streams, cancels the personal meet room subscription if one was recorded, and finally clears
     * instance so the next getInstance() builds a new object.
     */
    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        userRole = null;
        myProfileCallbacks.clear();
        tagCallbacks.clear();
        userRoleCallbacks.clear();
        unsubscribeUser();
        // The personal room is read from the SDK before instance is cleared; unsubscribeMeetRoom()
        // sends nothing unless subscribeMeetRoom() recorded an id for that session key.
        UserBinder personalRoom = getPersonalRoom();
        if (personalRoom != null) {
            unsubscribeMeetRoom(personalRoom.getSessionKey());
        }
        instance = null;
    }

    /**
     * Same lock as the notification loops; a removal during a running loop takes effect from the
     * next notification, since that loop walks a copy.
     */
    @Override
    public synchronized void removeMyProfileCallback(OnMyProfileCallback callback) {
        myProfileCallbacks.remove(callback);
    }

    @Override
    public void removeTagCallback(OnTagCallback callback) {
        tagCallbacks.remove(callback);
    }

    @Override
    public void removeUserRoleCallback(OnUserRoleCallback callback) {
        userRoleCallbacks.remove(callback);
    }

    /**
     * Asks the server to resend the verification email. A later EMAIL_VERIFY_CHANGED event with
     * is_verified true is what calls onEmailVerified() on the profile callbacks.
     */
    @Override
    public void requestEmailVerification(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("RESEND_VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "requestEmailVerification(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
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
     * Requests the business pro information email for the current user; only the outcome is
     * reported.
     */
    @Override
    public void sendBusinessProInfo(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "sendBusinessProInfo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends feedback from the current user. Subject and message must be non-empty, or the call
     * returns with no request and no callback; name and email are sent without checks.
     */
    @Override
    public void sendFeedback(String subject, String message, String name, String email,
                             final Callback<Void> callback) {
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("USER_SEND_FEEDBACK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("subject", subject);
        request.addDataItem("message", message);
        request.addDataItem("name", name);
        request.addDataItem("email", email);
        Log.d(TAG, "sendFeedback(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Records a call log entry on a binder: tokenKey goes out as from_user_id, userId as
     * to_user_id, the two times as start_time and end_time, and callType as status.
     */
    @Override
    public void sendUCCallFeed(String tokenKey, String userId, String binderId,
                               long callBeginTime, long callEndTime, int callType,
                               final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("USER_CREATE_BOARD_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("from_user_id", tokenKey);
        request.addDataItem("to_user_id", userId);
        request.addDataItem("board_id", binderId);
        request.addDataItem("start_time", callBeginTime);
        request.addDataItem("end_time", callEndTime);
        request.addDataItem("status", callType);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * This setter and the two after it each send UPDATE_ME carrying a single field for the current
     * user.
     */
    @Override
    public void setBinderNotificationLevel(int level, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("board_notification_level", level);
        Log.d(TAG, "setBinderNotificationLevel: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void setEmailNotificationEnabled(boolean enabled, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("enable_notification_emails", enabled);
        Log.d(TAG, "setEmailNotificationEnabled: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void setMeetNotificationLevel(int level, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("session_notification_level", level);
        Log.d(TAG, "setMeetNotificationLevel: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Only for org users: with no org id it returns without a request or callback. The alias
     * request targets the user object, not the org.
     */
    @Override
    public void setOrgUserAlias(String alias, final Callback<Void> callback) {
        if (TextUtils.isEmpty(getOrgId())) {
            Log.w(TAG, "setOrgUserAlias: not an org user!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_GROUP_MEMBER_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("alias", alias);
        Log.d(TAG, "setOrgUserAlias: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Opens the user stream, then the tag stream, then fetches the role, once per login. The flag
     * is set before the streams open, so a nested or repeated call returns early; with no user id
     * nothing happens and the flag stays false, so a later call after login still subscribes.
     */
    @Override
    public void subscribe() {
        String currentUserId = binderSdk.getUserId();
        if (TextUtils.isEmpty(currentUserId) || subscribed) {
            if (TextUtils.isEmpty(currentUserId))
                Log.w(TAG, "subscribe: user id is empty!");
            return;
        }
        Log.d(TAG, "subscribe: ");
        subscribed = true;

        subscribeUser();
        subscribeTags();
        retrieveUserRole();
    }

    /**
     * Subscribes to a personal meet room by key, reusing the request id already recorded for that
     * key so that repeated calls and unsubscribeMeetRoom() agree on one id. On success with data
     * the callback receives a BinderObject with the returned board_id; a success without data
     * calls nothing.
     */
    @Override
    public void subscribeMeetRoom(String meetKey, final Callback<BinderObject> callback) {
        String reqId = meetRoomRequestIds.get(meetKey);
        if (StringUtils.isEmpty(reqId)) {
            reqId = UUID.randomUUID().toString();
            meetRoomRequestIds.put(meetKey, reqId);
        }
        JsonRequest req = new JsonRequest("SUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(reqId);
        req.addDataItem("meet_key", meetKey);
        Log.d(TAG, "subscribeMeetRoom: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String binderId = datas.stringValueWithKey("board_id");
                        BinderObject binder = new BinderObject();
                        binder.setObjectId(binderId);
                        if (callback != null) {
                            callback.onCompleted(binder);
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

    /**
     * Cancels the meet room subscription recorded for meetKey and forgets its id, so the next
     * subscribeMeetRoom() makes a new one; an unknown key is ignored.
     */
    @Override
    public void unsubscribeMeetRoom(String meetKey) {
        String reqId = meetRoomRequestIds.get(meetKey);
        if (StringUtils.isEmpty(reqId)) return;

        JsonRequest req = new JsonRequest("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(reqId);
        req.addDataItem("meet_key", meetKey);
        binderSdk.sendRequest(req, null);
        binderSdk.unregisterSubscribeListener(reqId);
        meetRoomRequestIds.remove(meetKey);
    }

    /**
     * Stamps the action access time with the device clock in milliseconds since the epoch; the
     * reply is only logged and there is no callback.
     */
    @Override
    public void updateActionAccessTime() {
        final JsonRequest request = new JsonRequest("UPDATE_ACTION_ITEM");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("action_accessed_time", System.currentTimeMillis());
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "updateActionAccessTime: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "updateActionAccessTime: response={}", response);
                // nothing to do here...
            }
        });
    }

    /**
     * Stores settings in the default_notification_settings tag: it is created when tags are empty
     * or the tag is missing, and updated when its value differs. Example: an existing tag holding
     * "2" and settings 5 sends an update with "5"; settings 2 sends nothing and the callback is
     * never called. An empty tagMap may only mean the tag list has not arrived yet, and a new tag
     * is then created.
     */
    @Override
    public void updateDefaultNotificationSettings(final int settings,
                                                  final Callback<Void> callback) {
        Log.d(TAG, "updateDefaultNotificationSettings: ");
        final Runnable createNewTag = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateDefaultNotificationSettings: create new tag");
                createUserTag("default_notification_settings", String.valueOf(settings), callback);
            }
        };

        if (tagMap == null || tagMap.isEmpty()) {
            createNewTag.run();
        } else {
            MxTag tag = null;
            if (tagMap.containsKey("default_notification_settings")) {
                tag = tagMap.get("default_notification_settings");
            }

            // Values are compared as strings, so a stored "02" and settings 2 count as different
            // and trigger an update.
            if (tag != null && !TextUtils.equals(tag.getValue(), String.valueOf(settings))) {
                Log.d(TAG, "updateDefaultNotificationSettings: update existing tag");
                updateUserTag(tag, String.valueOf(settings), callback);
            } else if (tag == null) {
                createNewTag.run();
            } else {
                Log.d(TAG, "updateDefaultNotificationSettings: tag value not changed");
            }
        }
    }

    /**
     * Turns the digest email on or off through UPDATE_ME; the reply is logged before the callback
     * runs.
     */
    @Override
    public void updateEnableDigestEmail(boolean enableDigest, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("enable_digest_email", enableDigest);
        Log.d(TAG, "updateEnableDigestEmail(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "updateEnableDigestEmail(), response={}", response);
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
     * Updates only the title field of the current user.
     */
    @Override
    public void updateJobTitle(String title, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("title", title);
        Log.d(TAG, "updateJobTitle(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Changes the email without a verification code. Unlike most setters here, an empty email
     * throws IllegalArgumentException instead of returning quietly.
     */
    @Override
    public void updateUserEmail(String email, final Callback<Void> callback) {
        if (StringUtils.isEmpty(email))
            throw new IllegalArgumentException("<email> must not be null!");

        JsonRequest request = new JsonRequest("UPDATE_ME_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("email", email);
        Log.d(TAG, "updateUserEmail(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends all three fields on every call, null or not; the five-argument overload adds only
     * non-null fields.
     */
    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNumber,
                               final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("phone_number", phoneNumber);
        Log.d(TAG, "updateUserInfo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sets only initials_text through UPDATE_ME; the two-argument overload uses
     * UPDATE_ME_UPDATE_INITIALS and can also send the initials themselves.
     */
    @Override
    public void updateUserInitials(String initialsText, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("initials_text", initialsText);
        Log.d(TAG, "updateUserInitials(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Validation runs after the request is built; an empty name returns with no request and no
     * callback.
     */
    @Override
    public void updateUserLegalName(String legalName, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        if (StringUtils.isEmpty(legalName)) {
            Log.w(TAG, "<legalName> must not be null!");
            return;
        }
        req.addDataItem("legal_name", legalName);
        Log.d(TAG, "updateUserInfo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Changes the phone number together with its verification code, both sent as given.
     */
    @Override
    public void updateUserPhone(String phone, String verificationCode,
                                final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_PHONE_NUMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("phone_number", phone);
        req.addDataItem("verification_code", verificationCode);
        Log.d(TAG, "updateUserPhone(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends the three thumbnail paths of the new profile picture in one request.
     */
    @Override
    public void updateUserProfilePicture(String thumbnailPath, String thumbnail2xPath,
                                         String thumbnail4xPath, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("thumbnail_path", thumbnailPath);
        req.addDataItem("thumbnail2x_path", thumbnail2xPath);
        req.addDataItem("thumbnail4x_path", thumbnail4xPath);
        Log.d(TAG, "updateUserProfilePicture(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Uploads the signature at absolutePath together with its style. An empty path returns with no
     * request and no callback.
     */
    @Override
    public void updateUserSignature(String absolutePath, int style, final Callback<Void> callback) {
        if (StringUtils.isEmpty(absolutePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("signature", absolutePath);
        req.addDataItem("signature_style", style);

        Log.d(TAG, "updateUserSignature(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Changes the value of an existing tag, addressed by its id as item id and keeping its key. A
     * null tag fails with onError(400). tagMap is left to the UPDATE operation pushed through the
     * tag subscription.
     */
    @Override
    public void updateUserTag(MxTag tag, String tagValue, final Callback<Void> callback) {
        if (tag == null) {
            if (callback != null) callback.onError(400, "Invalid request");
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        Log.d(TAG, "updateUserTag(), key={}, value={}", tag.getKey(), tagValue);
        JsonRequest req = new JsonRequest("USER_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.setItemId(tag.getId());
        req.addDataItem("key", tag.getKey());
        req.addDataItem("value", tagValue);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Sends the time zone string as given in the timezone field.
     */
    @Override
    public void updateUserTimeZone(String timeZone, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("timezone", timeZone);
        Log.d(TAG, "updateUserTimeZone(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Checks a password for the current user; success means the server accepted it.
     */
    @Override
    public void verifyPassword(String password, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("VERIFY_PASSWORD");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("password", password);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Fired for USER_LOCAL_UPDATED events; like the other notifiers, it calls a snapshot of the
     * profile callbacks under the lock.
     */
    private void notifyProfileUpdated() {
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onProfileUpdated();
            }
        }
    }

    /**
     * Fired for ORG_UPTODATE events.
     */
    private void notifyOrgUpToDate() {
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onOrgUpToDate();
            }
        }
    }

    /**
     * Dispatches each event in a pushed user update by its name, in the order the events are
     * listed. Failed or empty responses and unknown names are ignored. Status fields change before
     * listeners hear of them, and some events also drive the core manager, the meet room
     * subscription or the pending createOrg callbacks.
     */
    private void handleUserUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> eventDatas = datas.datasWithKey("event");
                if (eventDatas != null) {
                    for (JsonResponseData event : eventDatas) {
                        String eventName = event.stringValueWithKey("name");
                        if ("EMAIL_VERIFY_CHANGED".equals(eventName)) {
                            // Only a change to verified reaches the listeners; losing verification
                            // is ignored.
                            boolean verified = event.boolValueWithKey("is_verified");
                            if (verified) {
                                notifyEmailVerified();
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(eventName)) {
                            notifyProfileUpdated();
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(eventName)) {
                            // Org listeners hear only of a successful change, but the createOrg
                            // callbacks below are completed either way.
                            boolean isSuccessed = event.boolValueWithKey("is_successed");
                            if (isSuccessed) {
                                synchronized (this) {
                                    for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                                        callback.onUserOrgUpdated();
                                    }
                                }
                            }

                            // Each parked callback gets onCompleted even when is_successed is
                            // false, then the list is emptied so none fires twice.
                            if (pendingOrgCallbacks.size() > 0) {
                                for (Callback<Void> pending : pendingOrgCallbacks) {
                                    if (pending != null) {
                                        pending.onCompleted(null);
                                    }
                                }
                                pendingOrgCallbacks.clear();
                            }
                        } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(eventName)) {
                            UserBinder personalRoom = getPersonalRoom();
                            if (personalRoom != null) {
                                // Unsubscribing first removes the recorded request id, so the
                                // subscription that follows uses a new one.
                                unsubscribeMeetRoom(personalRoom.getSessionKey());
                                subscribeMeetRoom(
                                        personalRoom.getSessionKey(),
                                        new Callback<BinderObject>() {
                                            @Override
                                            public void onCompleted(BinderObject meetRoom) {
                                                notifyMeetRoomUpdated(meetRoom);
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, errorMsg);
                                            }
                                        });
                            }
                        } else if ("USER_UPGRADING".equals(eventName)) {
                            notifyUserUpgrading();
                        } else if ("USER_UPGRADE_COMPLETE".equals(eventName)) {
                            // getInstance() returns the current singleton and calls subscribe(),
                            // which returns early while subscribed; the refresh is requested
                            // before the upgrade listeners are told.
                            MEPCoreManager.getInstance().getGroupManager().refreshGroupObject(
                                    getInstance().getOrgId()
                            );
                            notifyUserUpgradeCompleted();
                        } else if ("ORG_UPTODATE".equals(eventName)) {
                            notifyOrgUpToDate();
                        } else if ("USER_ROLE_UPDATED".equals(eventName)) {
                            // The role is fetched again only if one was already cached.
                            // retrieveUserRole() notifies the role listeners once the new role
                            // has arrived. Without a cached role, listeners get the current value.
                            if (userRole != null) {
                                retrieveUserRole();
                            } else {
                                for (OnUserRoleCallback callback : userRoleCallbacks) {
                                    callback.onUserRoleUpdated(userRole);
                                }
                            }
                        } else if ("USER_LOADING".equals(eventName)) {
                            // Listeners hear of LOADING before the core manager is cleaned up.
                            notifyUserLoading();
                            MEPCoreManager.getInstance().cleanup();

                        } else if ("USER_LOAD_COMPLETE".equals(eventName)) {
                            // The role request only starts here; its result reaches the role
                            // callbacks later, after notifyUserLoadCompleted() has already run.
                            retrieveUserRole();
                            // The core manager is reinitialised before the profile callbacks are
                            // told the load is complete.
                            MEPCoreManager.getInstance().reInit();

                            notifyUserLoadCompleted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the initials and the initials text together; each is sent only when non-empty, so
     * passing null or an empty string for one leaves it out of the request.
     */
    @Override
    public void updateUserInitials(String strInitials, String strInitialsText,
                                   final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        if (!StringUtils.isEmpty(strInitials)) {
            req.addDataItem("initials", strInitials);
        }

        if (!StringUtils.isEmpty(strInitialsText)) {
            req.addDataItem("initials_text", strInitialsText);
        }

        Log.d(TAG, "updateUserInitials(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Applies the operations of a tag push to tagMap and tells the tag callbacks. Entries without
     * an id are skipped, and each id is matched against known tags with findTagById().
     */
    private void handleTagUpdates(JsonResponseData datas) {
        if (datas == null) return;
        List<JsonResponseData> tags = datas.datasWithKey("tags");
        for (JsonResponseData tagData : tags) {
            String id = tagData.stringValueWithKey("id");
            String op = tagData.stringValueWithKey("operation");
            if (TextUtils.isEmpty(id)) continue;
            MxTag tag = findTagById(id);
            // DELETE removes by the known tag's key and tells listeners with the removed tag; an
            // unknown id is ignored.
            if ("DELETE".equals(op)) {
                if (tag != null) {
                    tagMap.remove(tag.getKey());
                    for (OnTagCallback callback : tagCallbacks) {
                        callback.onTagDeleted(tag);
                    }
                }
            } else if ("ADD".equals(op)) {
                // ADD for an id already known is ignored. A new tag is built from the user id and
                // the server id, and its key and update time are read from it afterwards.
                if (tag == null) {
                    tag = new MxTag();
                    tag.setObjectId(binderSdk.getUserId());
                    tag.setId(id);
                    String key = tag.getKey();
                    if (tagMap.containsKey(key)) {
                        MxTag existsTag = tagMap.get(key);
                        long updatedTime = existsTag == null ? 0 : existsTag.getUpdatedTime();
                        // When the key already holds another tag, the later update time wins.
                        // Example: an existing tag at 100 is replaced by a new one at 150 and
                        // listeners are told; a new one at 90 is dropped silently. A null value
                        // under the key counts as time 0.
                        if (tag.getUpdatedTime() > updatedTime) {
                            tagMap.put(key, tag);
                            for (OnTagCallback callback : tagCallbacks) {
                                callback.onTagCreated(tag);
                            }
                        }
                    } else {
                        tagMap.put(key, tag);
                        for (OnTagCallback callback : tagCallbacks) {
                            callback.onTagCreated(tag);
                        }
                    }
                }
            } else if ("UPDATE".equals(op)) {
                // UPDATE leaves tagMap as is and only notifies with the known tag object; an
                // unknown id is ignored.
                if (tag != null) {
                    Log.d(TAG, "Tag update and current decice tag key is " + tag.getKey() + "tag value is " + tag.getValue());
                    for (OnTagCallback callback : tagCallbacks) {
                        callback.onTagupdated(tag);
                    }
                }
            }
        }
    }

    /**
     * Partial update: each field is sent only when non-null, so null leaves a field out of the
     * request while an empty string is still sent.
     */
    @Override
    public void updateUserInfo(String firstName, String lastName, String jobTitle, String phone,
                               String extensionPhone, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        if (firstName != null) {
            req.addDataItem("first_name", firstName);
        }

        if (lastName != null) {
            req.addDataItem("last_name", lastName);
        }

        if (jobTitle != null) {
            req.addDataItem("title", jobTitle);
        }

        if (phone != null) {
            req.addDataItem("phone_number", phone);
        }

        if (extensionPhone != null) {
            req.addDataItem("extension_phone_number", extensionPhone);
        }

        Log.d(TAG, "updateUserInfo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Changes the email, adding verification_code only when one is given; unlike the one-argument
     * overload, the email itself is not checked here.
     */
    @Override
    public void updateUserEmail(String email, String verificationCode,
                                final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ME_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("email", email);
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        Log.d(TAG, "updateUserEmail(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
     * Linear scan over the tag values comparing server ids; null for an empty id or when nothing
     * matches.
     */
    private MxTag findTagById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (MxTag tag : tagMap.values()) {
                if (tag.getId().equals(id)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Fired for EMAIL_VERIFY_CHANGED events whose is_verified is true.
     */
    private void notifyEmailVerified() {
        synchronized (this) {
            for (OnMyProfileCallback callback : new ArrayList<>(myProfileCallbacks)) {
                callback.onEmailVerified();
            }
        }
    }

    /**
     * Merges a full tag list into tagMap without telling any tag callback. Each tag is built from
     * its id and the user id, and a key already present is replaced only by a tag with a later
     * update time, as in handleTagUpdates(). Tags are never removed here.
     */
    private void storeTags(JsonResponseData datas) {
        if (datas == null) return;
        List<JsonResponseData> tags = datas.datasWithKey("tags");
        for (JsonResponseData tagData : tags) {
            String id = tagData.stringValueWithKey("id");
            if (TextUtils.isEmpty(id)) continue;
            MxTag tag = new MxTag();
            tag.setId(id);
            tag.setObjectId(binderSdk.getUserId());
            String key = tag.getKey();
            if (tagMap.containsKey(key)) {
                MxTag existsTag = tagMap.get(key);
                long updatedTime = existsTag == null ? 0 : existsTag.getUpdatedTime();
                if (tag.getUpdatedTime() > updatedTime) {
                    tagMap.put(key, tag);
                }
            } else {
                tagMap.put(key, tag);
            }
        }
    }

    /**
     * Writes json under the preference key tags only when preferences exist, json is non-null and
     * it differs from what is stored, so repeated calls with the same tags cause no write. apply()
     * updates the in-memory copy at once and writes to disk in the background.
     */
    private void cacheTags(String json) {
        if (preferences != null) {
            String cachedJson = preferences.getString("tags", null);
            if (json != null && !json.equals(cachedJson)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tags", json);
                editor.apply();
            }
        }
    }
}
