package com.belrazo.mepsdk.data;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * MEPChat is the entity object that represent a chat room.
 */
public interface MEPChat extends Parcelable {

    /**
     * Categories reported by getType().
     */
    enum MEPChatType {GroupChat, PrivateChat, RelationChat, WeChat, WhatsApp, LiveChat, ServiceRequest}

    /**
     * Gets the user who is active in this chat or not.
     */
    boolean isActive();

    /**
     * Gets the chat id.
     */
    String getId();

    /**
     * Gets the chat topic.
     */
    String getTopic();

    /**
     * Gets the chat type.
     */
    MEPChatType getType();

    /**
     * Fetch all members in this chat.
     */
    void fetchMembers(ApiCallback<List<ChatMember>> callback);

    /**
     * Fetch the cover of this chat.
     */
    void fetchCover(ApiCallback<String> callback);

    /**
     * Return the unread feed count of this chat.
     */
    int getUnreadFeedCount();

    /**
     * Return the last feed user of this chat.
     */
    User getLastFeedMember();

    /**
     * Return the last feed content of this chat
     */
    String getLastFeedContent();

    /**
     * Return the last feed time stamp of this chat.
     */
    long getLastFeedTimeStamp();

    /**
     * Fetch all tags of this chat.
     */
    void fetchTags(ApiCallback<List<MEPChatTag>> callback);

    /**
     * Adds or updates the given tag to this chat.
     *
     * @param name  The tag name.
     * @param value The tag value.
     */
    void setTag(String name, String value, ApiCallback<Void> callback);

    /**
     * Compares this chat's content with another chat. The argument may be null, so implementations
     * must handle that case.
     */
    boolean contentEquals(@Nullable MEPChat o);

}
