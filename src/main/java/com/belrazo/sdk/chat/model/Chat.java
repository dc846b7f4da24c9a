package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * Extends Parcelable so a chat can be passed inside an Android Parcel or Bundle, for example
 * between components.
 */
public interface Chat extends Parcelable {
    /**
     * Membership state of a user in this chat: invited but not yet joined, or a full member.
     */
    enum MemberStatus {
        INVITED,
        MEMBER
    }
    /**
     * Access level of a member in this chat; NONE means the member has no owner, editor or viewer
     * rights.
     */
    enum MemberAccessType {
        NONE,
        OWNER,
        EDITOR,
        VIEWER
    }

    /**
     * Get ID
     *
     * @return ID
     */
    public String getId();

    /**
     * Get timestamp of creating time
     *
     * @return timestamp of creating time
     */
    public long getCreatedTime();


    /**
     * Get topic of the chat
     *
     * @return The topic of the chat
     */
    public String getTopic();


    /**
     * is Individual Chat
     *
     * @return true if the chat is individual chat
     */
    public boolean isIndividualChat();

    /**
     * Get the last feed's member
     *
     * @return member
     */
    public User getLastFeedMember();

    /**
     * Get the last feed's content
     *
     * @return content
     */
    public String getLastFeedContent();

    /**
     * Get time stamp of the last feed
     *
     * @return time stamp of the last feed
     */
    public long getLastFeedTimeStamp();

    /**
     * Get the count of unread feeds
     *
     * @return number value
     */
    public int getUnreadFeedCount();


    /**
     * get individual Peer ChatMember for IndividualChat, only call this method when isIndividualChat is true.
     *
     * @return the peer of this chat
     */
    public ChatMember getIndividualPeerMember();

    /**
     * Get the chat detail
     *
     * @return chat detail
     */
    public ChatDetail getChatDetail();


    public int getTotalTodosCount();

    public int getAssignToMeTodosCount();

    public int getOpenTodosCount();


    public long getSignFilesCount();

    /**
     * Counts sign files where it is the current user's turn to sign.
     */
    public long getMyTurnSignFilesCount();

    /**
     * Get the tags with key by value
     *
     * @return the tags information
     */
    public Map<String, String> getTags();

    /**
     * mark the chat as be read
     *
     * @param callback - callback for Async request.
     */
    public void markAsRead(ApiCallback<Void> callback);

    /**
     * Set the favorite mark for the chat
     *
     * @param favorite - favorite flag
     * @param callback - callback for Async request.
     */
    public void markAsFavorite(boolean favorite, ApiCallback<Void> callback);

    /**
     * Check if the chat is favorite.
     *
     * @return favorite flag
     */
    public boolean isFavorite();

    /**
     * Get the category of the chat.
     *
     * @return the category of the chat
     */
    @Deprecated
    public Category getCategory();

    /**
     * Move the chat into a category.
     *
     * @param callback - callback for Async request.
     */
    public void moveToCategory(Category category, ApiCallback<Void> callback);

    /**
     * Get the owner of the chat.
     *
     * @return the owner of the chat
     */
    public User getOwner();

    /**
     * Get the cover of the chat.
     *
     * @param callback API callback
     */
    public void fetchCover(ApiCallback<String> callback);

    /**
     * Check if the chat is muted.
     *
     * @return the mute flag
     */
    public boolean isMute();

    /**
     * Set the chat mute or unmute.
     *
     * @param mute     - mute or unmute
     * @param callback - callback for synchronous or asynchronous success or asynchronous
     *                 failure.
     */
    public void setMute(boolean mute, ApiCallback<Void> callback);

    /**
     * Compare the content with another chat.
     *
     * @param chat - another chat to compare
     * @return true if the content not changed.
     */
    boolean contentEquals(Chat chat);

    /**
     * Returns if the current user is accepted in this chat or not.
     *
     * @return true if the current user is accepted
     */
    public boolean isAccepted();
}
