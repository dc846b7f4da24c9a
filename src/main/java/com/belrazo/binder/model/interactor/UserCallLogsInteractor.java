/*
 * Call log lifecycle: init with the user and a change callback, retrieve or subscribe for the
 * list, and cleanup. createCallLog builds an entry from a CallLogParam, updateCallLog sets an int
 * status and may also set a session key and meet binder id, and deleteCallLog and clearLogs remove
 * entries.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * The user's call history. Pushed changes go to the callback given to init.
 */
public interface UserCallLogsInteractor extends Interactor {

    /**
     * Created, updated and deleted logs arrive as separate lists.
     */
    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> logs);

        void onUserCallLogsUpdated(List<UserCallLog> logs);

        void onUserCallLogsDeleted(List<UserCallLog> logs);
    }

    /**
     * The fields of a new call log. Empty ids are left out of the request.
     */
    class CallLogParam {
        /**
         * Type, status and client types are plain ints; the peer is named by user id or SIP
         * address.
         */
        public int callType;
        public int callStatus;
        public int clientType;
        public int peerClientType;
        public String meetBinderId;
        public String meetId;
        public String peerUserId;
        public String peerSipAddress;
    }

    void init(UserObject user, OnUserCallLogCallback callback);

    void cleanup();

    void retrieveCallLogs(Callback<List<UserCallLog>> callback);

    void subscribeCallLogs(Callback<List<UserCallLog>> callback);

    void clearLogs();

    void createCallLog(CallLogParam param, Callback<UserCallLog> callback);

    void updateCallLog(UserCallLog log, int status, Callback<Void> callback);

    void updateCallLog(UserCallLog log, int status, String sessionKey, String meetBinderId,
                       Callback<Void> callback);

    void deleteCallLog(UserCallLog log, Callback<Void> callback);
}
