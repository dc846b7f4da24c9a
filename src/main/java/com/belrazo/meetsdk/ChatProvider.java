package com.belrazo.meetsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;

import java.util.List;

/**
 * Chat component of a session, obtained through MxSession.joinChat. Listener callbacks receive the
 * provider that raised them, so one listener can serve several providers. sendMessage, uploadFile
 * and quitChat accept a null callback. The content filter listener may be set before the session
 * starts.
 */
public interface ChatProvider {
    /**
     * {@link ChatProvider.OnChatEventListener} used to listener chat events, such as receive new messages
     * or delete some or all existing messages.
     */
    interface OnChatEventListener {

        /**
         * callback when there are some new messages have been received
         *
         * @param chatProvider The current chat provider
         * @param messages     The received messages
         */
        void onReceiveMessages(@NonNull ChatProvider chatProvider, @NonNull List<ChatMessage> messages);

        /**
         * callback when there are some existing messages have been deleted
         *
         * @param chatProvider The current chat provider
         * @param messages     The deleted messages
         */
        void onDeleteMessages(@NonNull ChatProvider chatProvider, @NonNull List<ChatMessage> messages);

    }

    /**
     * set chat filter, so that it producess a filtered chat message list.
     * This method can be called before session started.
     *
     * @param filter
     */
    void setChatContentFilteredListener(@NonNull OnChatContentFilteredListener filter);

    /**
     * Get chat messages
     *
     * @return the chat messages
     */
    List<ChatMessage> getMessages();

    /**
     * Send a text message
     *
     * @param message the text message
     * @param callback the callback to determine success/failure
     */
    void sendMessage(@NonNull String message, @Nullable ApiCallback<Void> callback);



    /**
     * Upload file to chat
     * @param fileInfo
     * @param callback
     */
    void uploadFile(@NonNull FileInfo fileInfo, @Nullable ApiCallback<Void> callback);

    /**
     * Quit chat if you don't want to receive further chat events
     */
    void quitChat(@Nullable ApiCallback<Void> callback);
}
