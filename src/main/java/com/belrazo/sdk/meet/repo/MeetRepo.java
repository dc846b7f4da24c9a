/*
 * Asynchronous meet repository built on BaseRepo<Meet>. Every operation returns void and delivers
 * its result, or only completion, through an ApiCallback.
 */
package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

public interface MeetRepo extends BaseRepo<Meet> {
    /**
     * The four overloads add an optional agenda and password and an optional Chat group. Each
     * passes the started MeetSession to the callback.
     */
    void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, String agenda, String password, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, Chat group, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, Chat group, String agenda, String password, ApiCallback<MeetSession> callback);

    /**
     * Starts from an existing meet ID rather than a new topic.
     */
    void startMeetWithMeetID(String meetID, ApiCallback<MeetSession> callback);

    void joinMeet(String meetID, ApiCallback<MeetSession> callback);

    void joinMeet(String meetID, String password, ApiCallback<MeetSession> callback);

    void acceptMeet(String meetID, ApiCallback<Meet> callback);

    void declineMeet(String meetID, ApiCallback<Void> callback);

    void deleteMeet(Meet meet, ApiCallback<Void> callback);

    /**
     * Delivers the meets lying between the from and to values.
     */
    void fetchMeets(long from, long to, ApiCallback<List<Meet>> callback);
}
