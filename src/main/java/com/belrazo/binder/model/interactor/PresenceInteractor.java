/*
 * Declares the presence API, with listener subscription, queries by user ids or for contacts,
 * out-of-office and status updates, and cleanup, together with the value types it hands out.
 * PresenceData is a fixed snapshot of one user's presence whose constructor unpacks a JSON message
 * string into title, index, message and type through MessageData. MessageData parses and builds
 * that JSON with org.json, where a "DefaultIndex" of zero or more marks a default message and
 * empties the free-text message.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface PresenceInteractor {

    void subscribe(OnPresenceSubscribeListener listener);

    void unsubscribe(OnPresenceSubscribeListener listener);

    void query(Collection<String> userIds,
               Interactor.Callback<List<PresenceData>> callback);

    void queryContacts(Interactor.Callback<List<PresenceData>> callback);

    void updateOOOData(long startTime,
                       long endTime,
                       int index,
                       String title,
                       String msg,
                       Interactor.Callback<Void> callback);

    void updateStatus(int status, String type, String title, String msg, Interactor.Callback<Void> callback);

    void cleanup();

    final class PresenceData {

        public final String userId;
        public final int status;
        public final long startTime;
        public final long endTime;
        public final String title;
        public final int index;
        public final String message;
        public final String type;
        public final boolean isCustomized;
        public final long accessedTime;
        public final boolean hasPushNtf;
        public final long updatedTime;
        public final UserObject backupUser;

        public PresenceData(String userId,
                            int status,
                            long startTime,
                            long endTime,
                            String jsonMessage,
                            boolean isCustomized,
                            long accessedTime,
                            boolean hasPushNtf,
                            long updateTime,
                            UserObject backupUser) {
            this.userId = userId;
            this.status = status;
            this.startTime = startTime;
            this.endTime = endTime;
            // fromJsonString falls back to "", -1, "", "" for a null, empty or unparseable string,
            // so title, message and type are never null when set from here.
            MessageData messageData = MessageData.fromJsonString(jsonMessage);
            this.title = messageData.title;
            this.index = messageData.index;
            this.message = messageData.message;
            this.type = messageData.type;
            this.isCustomized = isCustomized;
            this.accessedTime = accessedTime;
            this.hasPushNtf = hasPushNtf;
            this.updatedTime = updateTime;


            this.backupUser = backupUser;
        }

        /**
         * True only when the JSON carried a DefaultIndex of zero or more; a missing key gives -1
         * and therefore false.
         */
        public boolean isDefaultOOOMessage() {
            return index >= 0;
        }

        public boolean isOOO() {
            return status == 400;
        }

        /**
         * All four conditions must hold; for example, status 300, not customized and with push
         * notifications but accessedTime 0 gives false.
         */
        public boolean isOfflineWithNtf() {
            return status == 300 && !isCustomized && hasPushNtf && accessedTime > 0;
        }

        @Override
        public String toString() {
            // updatedTime and backupUser are left out of this text.
            return "PresenceData{" +
                    "userId='" + userId + '\'' +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", type='" + type + '\'' +
                    ", index=" + index +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isCustomized=" + isCustomized +
                    ", accessedTime=" + accessedTime +
                    ", hasPushNtf=" + hasPushNtf +
                    '}';
        }
    }

    public interface OnPresenceSubscribeListener {
        void onPresenceDatasUpdated(List<PresenceData> datas);

    }

    public interface OnPresenceQueryCallback {
        void onPresenceDatas(List<PresenceData> datas);
    }

    final class MessageData {
        public final String title;
        public final int index;
        public final String message;
        public final String type;

        /**
         * A null title becomes "", and the message is kept only when index is negative; for
         * example, index 2 with message "x" stores "", while index -1 with a null message stores
         * "". The type is stored as given and may be null.
         */
        MessageData(String title,
                    int index,
                    String message,
                    String type) {
            this.title = title == null ? "" : title;
            this.index = index;
            this.message = index < 0 ? message == null ? "" : message : "";
            this.type = type;
        }

        public static MessageData fromJsonString(String jsonString) {
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    String title = json.optString("title");
                    // getInt throws when DefaultIndex is not a number; the catch below then
                    // returns the all-default value, discarding title, msg and type too.
                    int index = json.has("DefaultIndex") ? json.getInt("DefaultIndex") : -1;
                    String message = json.optString("msg");
                    String type = json.optString("type");
                    return new MessageData(title, index, message, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new MessageData("", -1, "", "");
        }

        /**
         * DefaultIndex is written only for an index of zero or more, and msg and type only when
         * non-empty, so reading the result back with fromJsonString rebuilds the same index,
         * message and type. A JSONException is printed, and the object built so far is still
         * returned.
         */
        String toJsonString() {
            JSONObject jsonObject = new JSONObject();

            try {
                if (!TextUtils.isEmpty("title")) {
                    jsonObject.put("title", title);
                }
                if (index >= 0) {
                    jsonObject.put("DefaultIndex", index);
                }
                if (!TextUtils.isEmpty(message)) {
                    jsonObject.put("msg", message);
                }
                if (!TextUtils.isEmpty(type)) {
                    jsonObject.put("type", type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }
}
