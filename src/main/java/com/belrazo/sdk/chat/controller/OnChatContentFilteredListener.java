/*
 * The decision goes back through the filter rather than a return value, so it can come after this
 * call returns.
 */
package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.ChatContent;

/**
 * Asked before content is added to a chat. The listener must answer through the filter.
 */
public interface OnChatContentFilteredListener {
    void onChatContentFiltered(ChatContent content, ChatContentFilter filter);
}
