package com.belrazo.sdk.chat.controller;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

public interface BaseSearchController extends BaseController {

    /**
     * Set the action listener for opening binder file
     *
     * @param openBinderFileActionListener Action listener for opening binder file.
     */
    void setOpenBinderFileActionListener(ActionListener<BinderFile> openBinderFileActionListener);

    /**
     * Set the action listener for opening chat
     *
     * @param openChatActionListener Action listener for opening chat.
     */
    void setOpenChatActionListener(ActionListener<Chat> openChatActionListener);

    /**
     * Set the action listener for opening feed
     *
     * @param openFeedActionListener Action listener for opening feed.
     */
    void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener);

    /**
     * This is the action listener for opening a todo
     *
     * @param openTodoActionListener Action listener for opening todo.
     */
    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);

    /**
     * Action listener for opening meeting
     *
     * @param openMeetingActionListener Action listener for opening meeting
     */
    void setOpenMeetingActionListener(ActionListener<UserBinder> openMeetingActionListener);

    /**
     * Set the event listener when the user searched messages that are beyond the user's privilege.
     *
     * @param messageHistoryBeyondPermissionEventListener the event listener. Event parameter Long
     *                                                    is the oldest timestamp in days that the
     *                                                    user is able to view.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener);
}
