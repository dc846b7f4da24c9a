/*
 * Asynchronous calling API whose every start or join reports a CallSession through its callback.
 * It extends ChatClientUCCallEx, so the same client also delivers incoming PBX call events to a
 * CallEventListener.
 */
package com.belrazo.sdk2.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Calls between users: starting an audio call with a user or a phone (PBX) call with a number,
 * joining or rejecting an incoming call, and cancelling a call being started.
 */
public interface ChatClient extends ChatClientUCCallEx {

    /**
     * The session arrives through the callback; that same callback's hash code is what cancelCall
     * takes to abandon this attempt.
     */
    void startCall(User user, ApiCallback<CallSession> callback);

    void startPBXCall(String phoneNumber, ApiCallback<CallSession> callback);

    void joinCall(Call call, ApiCallback<CallSession> callback);

    void rejectCall(Call call, ApiCallback<Void> callback);

    /**
     * Cancels the call started or joined with the callback of this hash code.
     */
    void cancelCall(int callbackHash);

    /**
     * The contact with this unique id in the org, added to my contacts when needed.
     */
    void getContactWithUniqueId(String uniqueId, String orgId, ApiCallback<User> callback);

    void cleanup();
}
