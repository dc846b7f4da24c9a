/*
 * Declares the chat-detail operations. All of them return void and deliver results only through
 * ApiCallback, with Void where an operation brings back nothing but completion.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * Reads and edits the details of a chat: its members, topic, description, cover and tags. Every
 * operation reports its result or failure through the ApiCallback.
 */
public interface ChatDetail extends BaseController {

    void declineSignFile(SignFile signFile, String reason, ApiCallback<Void> callback);

    /**
     * Copies the chat under the given name; the callback gets the copy.
     */
    void duplicateChat(String name, ApiCallback<Chat> callback);

    void getChatDescription(ApiCallback<String> callback);

    void getChatEmailAddress(ApiCallback<String> callback);

    void getMembers(ApiCallback<List<ChatMember>> apiCallback);

    /**
     * This form takes User objects, while the other form takes an org ID and unique IDs.
     */
    void inviteMembers(List<User> users, ApiCallback<Void> callback);

    /**
     * Invites the users with these unique IDs of the org orgId.
     */
    void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> apiCallback);

    /**
     * Argument order here is uniqueId then orgId, the reverse of inviteMembers(orgId, uniqueIds,
     * ...).
     */
    void removeMember(String uniqueId, String orgId, ApiCallback<Void> callback);

    void setTags(Map<String, String> tags, ApiCallback<Void> apiCallback);

    /**
     * Takes a file path, not the file's bytes.
     */
    void updateChatCover(String filePath, ApiCallback<Void> callback);

    void updateChatDescription(String description, ApiCallback<Void> callback);

    void updateChatTopic(String topic, ApiCallback<Void> callback);

    void updateUserAccessType(User user, Chat.MemberAccessType type, ApiCallback<Void> callback);
}
