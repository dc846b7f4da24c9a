/*
 * Tracks presence status for the signed-in user and for other users, and keeps a list of custom
 * presence messages stored as a JSON profile tag. The constructor registers one presence listener
 * on a PresenceInteractorImpl and one tag callback on the profile interactor. Pushed updates from
 * these fan out to the three listener sets, and release() undoes both registrations and empties
 * the sets. A connected flag is set at construction and by onNetworkStateUpdated. It decides
 * whether queries about the user's own id return server data or a fixed local record. Query
 * methods either copy results onto the passed UserObjects or hand them to the caller's callback.
 */
package com.belrazo.core;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.PresenceInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PresenceManager {
    private final static String TAG = PresenceManager.class.getSimpleName();
    /**
     * Key of the profile tag whose value holds the customized messages as a JSON array; every tag
     * lookup, create and callback filter in this class matches on it.
     */
    private final static String CUSTOMIZED_MESSAGES_TAG = "MXPRESENCE_TEMPLATES";

    private final PresenceInteractor presenceInteractor;
    private final MyProfileInteractor myProfileInteractor;

    private final String selfUserId;
    /**
     * Fixed record for the own user, built once in the constructor. It is reported by the query
     * methods and onNetworkStateUpdated in place of server data while connected is false.
     */
    private final PresenceInteractor.PresenceData selfPresenceData;
    /**
     * Read by the query methods; starts from the SDK's state at construction and is overwritten by
     * onNetworkStateUpdated.
     */
    private boolean connected;

    /**
     * ArraySet holds each listener at most once, so subscribing the same instance twice leaves one
     * entry and one callback per event.
     */
    private final Set<SelfListener> selfListeners = new ArraySet<>();
    private final Set<Listener> listeners = new ArraySet<>();
    private final Set<CustomizedMessageListener> customizedMessageListeners = new ArraySet<>();

    private final PresenceInteractor.OnPresenceSubscribeListener presenceSubscribeListener = new PresenceInteractor.OnPresenceSubscribeListener() {
        @Override
        public void onPresenceDatasUpdated(List<PresenceInteractor.PresenceData> presenceDataList) {
            // Scans the batch for the own user's entry; the break stops at the first match, so
            // self listeners get at most one callback per batch.
            for (PresenceInteractor.PresenceData data : presenceDataList) {
                if (data.userId.equals(selfUserId)) { // Handle presence changes of self
                    Log.d(TAG, "Self presence status updated: " + data);
                    for (SelfListener l : selfListeners) {
                        l.onSelfUpdated(data);
                    }
                    break;
                }
            }
            // Dispatch updated datas
            for (Listener l : listeners) {
                l.onPresentitiesUpdated(presenceDataList);
            }
        }
    };

    private final MyProfileInteractor.OnTagCallback tagCallback = new MyProfileInteractor.OnTagCallback() {
        private void notifyListeners(List<CustomizedMessage> messages) {
            for (CustomizedMessageListener l : customizedMessageListeners) {
                l.onCustomizedMessageUpdated(messages);
            }
        }

        @Override
        public void onTagCreated(MxTag tag) {
            // Tags with any other key are ignored, so only changes to the messages tag reach
            // listeners.
            if (!CUSTOMIZED_MESSAGES_TAG.equals(tag.getKey())) {
                return;
            }

            notifyListeners(CustomizedMessage.parseMessages(tag.getValue()));
        }

        @Override
        public void onTagupdated(MxTag tag) {
            if (!CUSTOMIZED_MESSAGES_TAG.equals(tag.getKey())) {
                return;
            }

            notifyListeners(CustomizedMessage.parseMessages(tag.getValue()));
        }

        @Override
        public void onTagDeleted(MxTag tag) {
            if (!CUSTOMIZED_MESSAGES_TAG.equals(tag.getKey())) {
                return;
            }

            // A deleted tag is reported as an empty message list, not null.
            notifyListeners(Collections.emptyList());
        }
    };

    PresenceManager(MxBinderSdk sdk, MyProfileInteractor interactor) {
        // The user id is read once and the field is final, so an instance stays tied to the user
        // signed in at construction.
        selfUserId = sdk.getUserId();
        connected = sdk.getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED;
        selfPresenceData = new PresenceInteractor.PresenceData(selfUserId,
                300,
                0L,
                0L,
                "",
                false,
                0L,
                false,
                0L,
                null);

        presenceInteractor = new PresenceInteractorImpl(sdk);
        // Registration happens here, so pushes can arrive as soon as construction ends; release()
        // is the matching unregister.
        presenceInteractor.subscribe(presenceSubscribeListener);

        myProfileInteractor = interactor;
        myProfileInteractor.addTagCallback(tagCallback);
    }

    /**
     * Deletes every tag with the messages key, not just the first, and passes no callback, so
     * completion and errors are not observed here.
     */
    public void deleteCustomizedMessages() {
        List<MxTag> tags = myProfileInteractor.getTags();
        for (MxTag tag : tags) {
            if (CUSTOMIZED_MESSAGES_TAG.equals(tag.getKey())) { // Found
                myProfileInteractor.deleteUserTag(tag, null);
            }
        }
    }

    /**
     * Keys the users by id, dropping null users and empty ids; for a duplicate id the last user
     * wins. Only the key set is sent. Results reach the callback unchanged and the users are not
     * modified. An empty result is logged and the callback is not called at all.
     */
    public <T extends UserObject> void queryList(List<T> users, final Interactor.Callback<List<PresenceInteractor.PresenceData>> callback) {
        Log.d(TAG, "query, users size = {}", users != null ? users.size() : 0);
        final Map<String, T> userMap = new HashMap<>();
        for (T user : users) {
            if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                userMap.put(user.getUserId(), user);
            }
        }
        presenceInteractor.query(userMap.keySet(), new Interactor.Callback<List<PresenceInteractor.PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceInteractor.PresenceData> datas) {
                // The map is only needed for its key set, so it is emptied as soon as results
                // arrive.
                userMap.clear();
                if (datas.isEmpty()) {
                    Log.w(TAG, "Users({}) presence status query result empty!", users);
                    return;
                }

                if (callback != null) {
                    callback.onCompleted(datas);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Same id map as queryList, but results are written onto the matching UserObjects and the
     * callback only signals completion with null. For example, with users A and B and a result
     * only for A, A gets the new status and data while B keeps its old values.
     */
    public <T extends UserObject> void query(List<T> users, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "query, users size = {}", users != null ? users.size() : 0);
        final Map<String, T> userMap = new HashMap<>();
        for (T user : users) {
            if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                userMap.put(user.getUserId(), user);
            }
        }
        presenceInteractor.query(userMap.keySet(), new Interactor.Callback<List<PresenceInteractor.PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceInteractor.PresenceData> datas) {
                for (PresenceInteractor.PresenceData data : datas) {
                    UserObject user = userMap.get(data.userId);
                    // Result entries for ids that were not requested are skipped.
                    if (user == null) {
                        continue;
                    }
                    // While disconnected, the own user's status comes from the fixed local record
                    // instead of the server reply.
                    if (!connected && TextUtils.equals(selfUserId, user.getUserId())) {
                        user.setPresenceStatus(selfPresenceData.status);
                        user.setPresenceData(selfPresenceData);
                    } else {
                        user.setPresenceStatus(data.status);
                        user.setPresenceData(data);
                    }
                }
                userMap.clear();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * With a non-null callback, an offline query for the own id completes at once with the fixed
     * record and never reaches the interactor. Otherwise only the first entry of the result list
     * is delivered; an empty list is logged and the callback is not called. With a null callback,
     * the request is still sent, with a null list callback.
     */
    public void query(UserObject user, final Interactor.Callback<PresenceInteractor.PresenceData> callback) {
        Interactor.Callback<List<PresenceInteractor.PresenceData>> listCallback = null;
        if (callback != null) {
            if (!connected && TextUtils.equals(selfUserId, user.getUserId())) {
                callback.onCompleted(selfPresenceData);
                return;
            }
            listCallback = new Interactor.Callback<List<PresenceInteractor.PresenceData>>() {
                @Override
                public void onCompleted(List<PresenceInteractor.PresenceData> datas) {
                    if (datas.isEmpty()) {
                        Log.w(TAG, "User({}) presence status query result empty!", user.getUserId());
                        return;
                    }

                    Log.d(TAG, "User({}) presence status query result: {}", user.getUserId(), datas.get(0));
                    callback.onCompleted(datas.get(0));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            };
        }
        // The single id is wrapped in a one-element list, so the list-based interactor query
        // serves this overload too.
        presenceInteractor.query(Collections.singletonList(user.getUserId()), listCallback);
    }

    public void queryOnlineContacts(Interactor.Callback<List<PresenceInteractor.PresenceData>> callback) {
        presenceInteractor.queryContacts(callback);
    }

    public void subscribe(Listener listener) {
        listeners.add(listener);
    }

    public void unsubscribe(Listener listener) {
        listeners.remove(listener);
    }

    public void subscribeSelfListener(SelfListener listener) {
        selfListeners.add(listener);
    }

    public void unsubscribeSelfListener(SelfListener listener) {
        selfListeners.remove(listener);
    }

    public void updateStatus(int status, String customMessage, String duration, String timezone, Interactor.Callback<Void> callback) {
        presenceInteractor.updateStatus(status, customMessage, duration, timezone, callback);
    }

    public void turnOnOOO(long startTime, long endTime, int parentStatus, String message, String timezone, Interactor.Callback<Void> callback) {
        presenceInteractor.updateOOOData(startTime, endTime, parentStatus, message, timezone, callback);
    }

    public void turnOffOOO(Interactor.Callback<Void> callback) {
        // Turning off reuses updateOOOData with zero start and end times, parent status -1, and an
        // empty message and timezone.
        presenceInteractor.updateOOOData(0L, 0L, -1, "", "", callback);
    }

    /**
     * Reads the tag synchronously from the profile's current tag list; when no tag exists, it
     * returns a new mutable empty list.
     */
    public List<CustomizedMessage> getCustomizedMessages() {
        MxTag tag = findPresenceTag();
        if (tag != null) {
            return CustomizedMessage.parseMessages(tag.getValue());
        }
        return new ArrayList<>();
    }

    /**
     * Serializes first, then updates the existing tag or creates one under the fixed key, so the
     * stored value is replaced as a whole.
     */
    public void updateCustomizedMessages(List<CustomizedMessage> messages, Interactor.Callback<Void> callback) {
        MxTag tag = findPresenceTag();
        String value = CustomizedMessage.toJson(messages);
        if (tag != null) {
            myProfileInteractor.updateUserTag(tag, value, callback);
        } else {
            myProfileInteractor.createUserTag(CUSTOMIZED_MESSAGES_TAG, value, callback);
        }
    }

    public void registerCustomizedMessageListener(CustomizedMessageListener listener) {
        customizedMessageListeners.add(listener);
    }

    public void unregisterCustomizedMessageListener(CustomizedMessageListener listener) {
        customizedMessageListeners.remove(listener);
    }

    /**
     * Returns the first tag with the messages key, or null when the profile has none.
     */
    private MxTag findPresenceTag() {
        List<MxTag> tags = myProfileInteractor.getTags();
        for (MxTag tag : tags) {
            if (CUSTOMIZED_MESSAGES_TAG.equals(tag.getKey())) { // Found
                return tag;
            }
        }
        return null;
    }

    /**
     * Unregisters from both interactors before emptying the listener sets, so no later push
     * reaches earlier subscribers.
     */
    void release() {
        presenceInteractor.unsubscribe(presenceSubscribeListener);
        presenceInteractor.cleanup();

        myProfileInteractor.removeTagCallback(tagCallback);

        selfListeners.clear();
        listeners.clear();
        customizedMessageListeners.clear();
    }

    /**
     * Stores the new state first so later queries use it. With no self listeners nothing else
     * happens. On connect, the own presence is fetched through query(UserObject), which sees
     * connected already true and so goes to the server; errors are dropped. On disconnect,
     * listeners get the fixed local record right away.
     */
    void onNetworkStateUpdated(boolean connected) {
        Log.d(TAG, "onNetworkStateUpdated: " + connected);
        this.connected = connected;
        if (selfListeners.isEmpty()) {
            return;
        }

        if (connected) {
            // A temporary UserObject carries just the own id for the lookup.
            query(new UserObject(selfUserId, null), new Interactor.Callback<PresenceInteractor.PresenceData>() {
                @Override
                public void onCompleted(PresenceInteractor.PresenceData status) {
                    for (SelfListener l : selfListeners) {
                        l.onSelfUpdated(status);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Ignore
                }
            });
        } else {
            for (SelfListener l : selfListeners) {
                l.onSelfUpdated(selfPresenceData);
            }
        }
    }

    public interface Listener {
        void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> dates);
    }

    public interface SelfListener {
        void onSelfUpdated(PresenceInteractor.PresenceData data);
    }

    public interface CustomizedMessageListener {
        void onCustomizedMessageUpdated(List<CustomizedMessage> messages);
    }

    /**
     * Immutable entry of the stored message list, written as a JSON object with status, title and
     * an optional description.
     */
    public static final class CustomizedMessage {
        public final int mStatus;
        public final String mTitle;
        public final String mDescription;

        public CustomizedMessage(int status, String title, String description) {
            mStatus = status;
            mTitle = title;
            mDescription = description;
        }

        public boolean isOOOMessage() {
            return mStatus == 400;
        }

        /**
         * Items lacking status or title are skipped, and a missing description becomes an empty
         * string through optString. A JSON error stops the loop and returns the messages collected
         * so far, so a malformed value yields a partial or empty list.
         */
        private static List<CustomizedMessage> parseMessages(String jsonString) {
            final List<CustomizedMessage> messages = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    if (!item.has("status") || !item.has("title")) {
                        // status and title must be contained
                        continue;
                    }

                    messages.add(new CustomizedMessage(item.getInt("status"), item.getString("title"),
                            item.optString("description")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return messages;
        }

        /**
         * Leaves out description when it is null or empty; parseMessages reads that back as an
         * empty string.
         */
        private static String toJson(List<CustomizedMessage> messages) {
            JSONArray array = new JSONArray();
            try {
                for (CustomizedMessage message : messages) {
                    JSONObject json = new JSONObject();
                    json.put("status", message.mStatus);
                    json.put("title", message.mTitle);
                    if (!TextUtils.isEmpty(message.mDescription)) {
                        json.put("description", message.mDescription);
                    }
                    array.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();
        }
    }
}
