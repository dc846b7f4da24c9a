/*
 * Declares repository operations on MEPChat objects: starting one-to-one chats by peer JID and
 * org, creating topic-based group chats, and accepting, declining or leaving a chat, each
 * reporting through an asynchronous ApiCallback.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

public interface ChatRepo extends BaseRepo<MEPChat> {
    public void startIndividualChat(String peerJid, String orgId, ApiCallback<MEPChat> callback);

    public void createGroupChat(String topic, ApiCallback<MEPChat> callback);

    public void acceptChat(MEPChat chat, ApiCallback<Void> callback);

    public void declineChat(MEPChat chat, ApiCallback<Void> callback);

    public void deleteOrLeaveChat(MEPChat chat, ApiCallback<Void> callback);

    /**
     * Unlike the other methods, this returns synchronously, with no callback.
     */
    public MEPChat getChatById(String binderId);
}
