/*
 * Callback interface for reports that a user action passed a limit on chat history, chat or meet
 * members, file size, meet time or storage.
 */
package com.belrazo.binder.sdk;

public interface UserActionExceededCallback {

    void onChatHistoryExceeded(long start);

    void onNumberOfChatMemberExceeded();

    void onSizeOfFileExceeded(String name, long size);

    void onNumberOfMeetMemberExceeded(long currentCount, long maxCount);

    void onMeetWillExpired(String meetId, long startTime, long duration);

    void onMeetExpired(String meetId, long startTime);

    void onStorageExceeded();

}
