/*
 * Queries, subscribes to and updates user presence through MxBinderSdk JSON requests, and turns
 * each response's "contacts" array into a PresenceData list via parsePresenceDatas. One-shot
 * queries go out with a random UUID request id, and a failed remote query falls back to a second
 * request limited to local data. The subscription is shared: the first listener added registers
 * one SDK subscribe listener under subscribeId and sends a long request, later listeners just join
 * the set, and the registration is dropped when the set empties or cleanup runs. Status and
 * out-of-office updates wrap their message text in MessageData JSON before sending.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PresenceInteractorImpl implements PresenceInteractor {
    private final static String TAG = PresenceInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk;
    /**
     * Request id of the live presence subscription; it is set when the SDK subscribe listener is
     * registered and reset to null when that listener is unregistered.
     */
    private String subscribeId = null;
    /**
     * Listeners fed by the single shared subscription; ArraySet rejects duplicates, and the set's
     * size going from 0 to 1 is what triggers registration in subscribe.
     */
    private final Set<OnPresenceSubscribeListener> subscribeListeners = new ArraySet<>();

    public PresenceInteractorImpl(MxBinderSdk binderSdk) {
        this.binderSdk = binderSdk;
    }

    @Override
    public void cleanup() {
        // Listeners are cleared first so later pushes reach no one, then the SDK registration is
        // dropped if there is one; a second call finds subscribeId null and only clears the empty
        // set.
        subscribeListeners.clear();
        if (TextUtils.isEmpty(subscribeId)) {
            return;
        }
        binderSdk.unregisterSubscribeListener(subscribeId);
        subscribeId = null;
    }

    @Override
    public void query(@NonNull final Collection<String> userIds, @Nullable final Interactor.Callback<List<PresenceData>> callback) {
        // An empty id list returns at once without invoking the callback, so a caller waiting on
        // it never gets a completion.
        if (userIds.isEmpty()) {
            return;
        }
        JsonRequest req = new JsonRequest("QUERY_USER_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("user_ids", userIds);
        Log.d(TAG, "query(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.v(TAG, "query return " + response.toString());
                // On failure the callback is not called here; queryFromLocal repeats the query
                // with only_query_local set and reports success or the error through the same
                // callback.
                if (response.isRequestSuccess()) {
                    List<PresenceData> datas = parsePresenceDatas(response.getDatas());
                    if (callback != null) {
                        callback.onCompleted(datas);
                    }
                } else {
                    queryFromLocal(userIds, callback);
                }
            }
        });
    }

    @Override
    public void queryContacts(@Nullable final Interactor.Callback<List<PresenceData>> callback) {
        JsonRequest req = new JsonRequest("QUERY_ALL_CONTACTS_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("filter_online", Boolean.TRUE);
        req.addDataItem("filter_client", Boolean.TRUE);
        Log.d(TAG, "queryContacts(), req={}", req);

        // The request asks the server to filter by online state and client; a failed response ends
        // silently, without calling the callback.
        binderSdk.sendRequest(req, (response, requestId) -> {
            Log.d(TAG, "queryContacts return " + response.getCodeType());
            if (!response.isRequestSuccess()) {
                return;
            }
            if (callback != null) {
                // Parsing is skipped when no callback is given. The loop then keeps only entries
                // whose status is 100 and removes the rest through the iterator, so the list can
                // shrink while it is walked; for example, statuses [100, 400, 100] leave two
                // entries.
                List<PresenceData> datas = parsePresenceDatas(response.getDatas());
                //filter out offline contacts
                for (Iterator<PresenceData> iterator = datas.iterator(); iterator.hasNext(); ) {
                    PresenceData data = iterator.next();
                    if (data.status != 100) {
                        iterator.remove();
                    }
                }
                callback.onCompleted(datas);
            }
        });
    }

    @Override
    public void subscribe(@NonNull OnPresenceSubscribeListener listener) {
        // Despite the NonNull annotation, a null listener is ignored rather than stored.
        if (listener == null) {
            return;
        }

        // A listener that is already in the set returns here, so adding it twice registers nothing
        // new.
        if (!subscribeListeners.add(listener)) {
            return;
        }
        // Only the first listener sets up the SDK subscription; while one is active, later
        // listeners just start receiving the existing stream.
        if (subscribeListeners.size() == 1) {
            subscribeId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String requestId) {

                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (!response.isRequestSuccess()) {
                        Log.d(TAG, "subscribe response " + response.getCodeType());
                        return;
                    }
                    Log.d(TAG, "subscribe updated: " + response.responseStr);
                    List<PresenceData> datas = parsePresenceDatas(response.getDatas());
                    //notify all listeners
                    for (OnPresenceSubscribeListener l : subscribeListeners) {
                        // Each listener gets its own copy of the parsed list, so one listener
                        // changing it cannot affect what the next one sees.
                        l.onPresenceDatasUpdated(new ArrayList<>(datas));
                    }
                }
            });

            JsonRequest req = new JsonRequest("SUBSCRIBE_USER_PRESENCE");
            // The request id is subscribeId, the same key the listener above was registered under.
            req.setRequestId(subscribeId);
            req.setObjectId(binderSdk.getUserId());
            req.setSubscribe(true);
            Log.d(TAG, "subscribe(), request={}", req);
            binderSdk.sendLongRequest(req);
        }
    }

    @Override
    public void unsubscribe(OnPresenceSubscribeListener listener) {
        // The SDK registration is dropped only when the last listener leaves; removing an unknown
        // listener while others remain changes nothing.
        subscribeListeners.remove(listener);
        if (!subscribeListeners.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(subscribeId)) {
            return;
        }
        // Only the SDK listener registration is removed here; no request is sent.
        binderSdk.unregisterSubscribeListener(subscribeId);
        subscribeId = null;
    }

    @Override
    public void updateOOOData(long startTime, long endTime, int status, String message, String backupUserId, @Nullable final Interactor.Callback<Void> callback) {
        // The OOO message is wrapped in MessageData with the given status and sent as the JSON
        // string ooo_message, while the backup user id also travels as its own ooo_backup_user_id
        // field.
        MessageData md = new MessageData(null, status, message, null);
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("UPDATE_USER_PRESENCE");
        req.setRequestId(requestId);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("ooo_start_time", startTime);
        req.addDataItem("ooo_end_time", endTime);
        req.addDataItem("ooo_message", md.toJsonString());
        req.addDataItem("ooo_backup_user_id", backupUserId);
        Log.d(TAG, "update OOO: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "update OOO " + response.toString());
                // The callback, if given, receives null on success, or the server's error code and
                // description otherwise.
                if (callback != null) {
                    if (response.isRequestSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateStatus(int status, String oooMessage, String message, String backupUserId, @Nullable final Interactor.Callback<Void> callback) {
        // This MessageData carries the OOO message, the text and the backup user, with -1 in its
        // status slot; the whole JSON string goes out as presence_message next to the plain
        // presence_status.
        MessageData md = new MessageData(oooMessage, -1, message, backupUserId);
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("UPDATE_USER_PRESENCE");
        req.setRequestId(requestId);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("presence_status", status);
        req.addDataItem("presence_message", md.toJsonString());
        Log.d(TAG, "update status: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "update status: " + response.toString());
                if (callback != null) {
                    if (response.isRequestSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    private void queryFromLocal(@NonNull Collection<String> userIds, @Nullable final Interactor.Callback<List<PresenceData>> callback) {
        if (userIds.isEmpty()) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_USER_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("user_ids", userIds);
        req.addDataItem("only_query_local", Boolean.TRUE);
        Log.d(TAG, "queryFromLocal(), req={}", req);

        // With no listener passed, sendRequest hands the response back directly, so it is read in
        // place here instead of in a callback.
        JsonResponse response = binderSdk.sendRequest(req, null);
        Log.d(TAG, "query return " + response);
        if (response != null && response.isRequestSuccess()) {
            List<PresenceData> datas = parsePresenceDatas(response.getDatas());
            if (callback != null) {
                callback.onCompleted(datas);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }


    /**
     * Builds one PresenceData per element of the "contacts" array; a null responseData yields an
     * empty list, never null.
     */
    private List<PresenceData> parsePresenceDatas(final JsonResponseData responseData) {
        List<PresenceData> parsed = new ArrayList<>();
        if (responseData != null) {
            List<JsonResponseData> contacts = responseData.datasWithKey("contacts");
            for (JsonResponseData c : contacts) {
                int status = c.intValueWithKey("presence_status");
                // When presence_status is 400 the message is read from ooo_message, otherwise from
                // presence_message.
                String msg = c.stringValueWithKey(status == 400 ? "ooo_message" : "presence_message");
                String userBackupId = c.stringValueWithKey("ooo_backup_user");
                UserObject backupUser = null;
                if (!TextUtils.isEmpty(userBackupId)) {
                    // A backup user is attached only when ooo_backup_user is non-empty and the
                    // UserObject built from the current user id and that id is not disabled; in
                    // every other case backupUser stays null.
                    UserObject user = new UserObject(binderSdk.getUserId(), userBackupId);
                    if (!user.isDisabled()) {
                        backupUser = user;
                    }
                }
                PresenceData data = new PresenceData(
                        c.stringValueWithKey("user_id"),
                        status,
                        c.longValueWithKey("ooo_start_time"),
                        c.longValueWithKey("ooo_end_time"),
                        msg,
                        c.boolValueWithKey("is_customized"),
                        c.longValueWithKey("accessed_time"),
                        c.boolValueWithKey("has_push_notification"),
                        c.longValueWithKey("updated_time"),
                        backupUser
                );

                parsed.add(data);
            }
        }
        return parsed;
    }

}
