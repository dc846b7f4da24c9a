package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public abstract class BaseSearchControllerImpl implements ChatSearchController {

    private ActionListener<Chat> openChatActionListener;
    private ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<UserBinder> openMeetingActionListener;
    private ActionListener<BinderFile> openBinderFileActionListener;

    /**
     * Receives a Long value. Unlike the five action listeners, it is set through
     * setOnMessageHistoryBeyondPermissionEventListener.
     */
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    @Override
    public void cleanup() {
        setOpenFeedActionListener(null);
        setOpenChatActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOpenTodoActionListener(null);
        setOpenMeetingActionListener(null);
        setOpenBinderFileActionListener(null);
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    /**
     * Pairs with setOpenBinderFileActionListener even though its name drops "Action".
     */
    public ActionListener<BinderFile> getOpenBinderFileListener() {
        return openBinderFileActionListener;
    }

    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatActionListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    /**
     * Pairs with setOpenMeetingActionListener and returns the same field under a shorter name.
     */
    public ActionListener<UserBinder> getOpenMeetActionListener() {
        return openMeetingActionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        messageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setOpenBinderFileActionListener(ActionListener<BinderFile> listener) {
        openBinderFileActionListener = listener;
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        openChatActionListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    @Override
    public void setOpenMeetingActionListener(ActionListener<UserBinder> listener) {
        openMeetingActionListener = listener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }
}
