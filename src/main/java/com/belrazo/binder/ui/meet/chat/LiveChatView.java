/*
 * Callbacks the chat presenter drives: the full list on open; add, update and remove batches from
 * bus events; host changes; and the outcome of a download link request.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

public interface LiveChatView extends MvpView {
    void setListItems(List<ChatMessage> chatMessageList);

    void notifyItemsAdded(List<ChatMessage> chatMessageList);

    void notifyItemUpdated(List<ChatMessage> chatMessageList);

    void notifyItemRemoved(List<ChatMessage> chatMessageList);

    void onHostChanged(boolean isHost);

    void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile binderFile);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);
}
