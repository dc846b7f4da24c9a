/*
 * Declares the callbacks that a chat screen implements so its presenter can drive it, on top of
 * MvpView. They cover list changes, meaning added, updated, deleted or replaced BinderFeed items,
 * load-more results and the loading footer. They also cover scrolling, badges, member, typing and
 * bot state, and paired success and failure results for URL, copy, move and URL-preview requests.
 * isLastPosition is the only query: every other method is void and pushes state into the view.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View layer for Chat View.
 */
public interface ChatView extends MvpView {
    void removeLoadingFootView();

    void addLoadingFootView();

    /**
     * Receives the loaded feeds with the direction and the callback flag that
     * ChatPresenter.loadMoreFeeds also takes.
     */
    void onLoadMoreData(List<BinderFeed> feeds, boolean isDown, boolean needCallback);

    void showError(int error, UserBinder binder, boolean isRequest);

    void addPageButtonClicked();

    /**
     * scrollToEnd lets a single call both insert the items and move the list to its end.
     */
    void notifyItemsAdded(List<BinderFeed> items, boolean scrollToEnd);

    void notifyItemsUpdated(List<BinderFeed> items);

    void notifyItemsDeleted(List<BinderFeed> items);

    void notifyListDataChanged();

    void onUserRelationPending(boolean pending);

    void setListItems(List<BinderFeed> feedList);

    void onUserEnterBinder(BinderInteractor.ReadStatus status);

    void updateSuspendedState(boolean suspended);

    void reloadBinderMembers(List<BinderMember> members);

    /**
     * Receives the typing member together with a long timestamp.
     */
    void updateTypingIndicator(BinderMember member, long ts);

    void showDescription(BinderObject binder);

    void scrollToBottom();

    void scrollToFeed(EntityBase feed, boolean smooth);

    void startRecording(BinderFeed item);

    void setTargetFeed(BinderFeed feed);

    void showInboxTip(boolean show);

    void reloadBots(List<Bot> bots);

    /**
     * Each URL request has a success callback that carries the resulting url and a failure
     * callback that carries an int error code and a url.
     */
    void onResourceRequestPublicViewUrlSuccess(BinderFeed resource, String pageName, String id, String url);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String url);

    void onRequestDownloadUrlSuccess(String id, String url,BinderFile file);

    void onRequestDownloadUrlFailed(int errorCode, String url);

    void sendInitMessage();

    void navigateToMeet(String id);

    void navigateToBotAutoLink(String url);

    void onCopyFeedResourceFailed();

    void onFileMoveFailed();

    void updateListUI();

    void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> pages, String title, String content, String url);

    void onPageRequestPublicViewUrlFailed(int errorCode, String url);

    /**
     * Receives the user ids together with the full member list, so both can be compared in one
     * call.
     */
    void checkShowPingUserAlerts(List<String> userIds,  List<BinderMember> userList);

    void onCopyFeedResourceSuccess(UserBinder user, boolean create);

    void onFileMoveSuccess(UserBinder binder);

    /**
     * The new-message line is given as a long.
     */
    void updateNewMessageLine(long newLine);

    void updateResendResult(UserBinder binderEmail, boolean resendSuccess);

    void showBinderEmail(String binderEmail);

    void showPendingInvites(int inviteCount);

    void openResendInvitationView(View view);

    boolean isLastPosition();

    void showActionsItem(List<String> actions, boolean isConf);

    void showNewMessageBadge(boolean isNeedShowBadge, int badgeCount);

    void showSyncLocalBinderError(int syncError);

    /**
     * Four flags arrive together, so one call refreshes write permission, send type, voice and
     * typing state at once.
     */
    void refreshSendChatUI(boolean canWrite, boolean sendTypeState, boolean voiceState, boolean typeState);

    void showRemoveURLPreviewFailed(BinderComment binderComment);

    void showRemoveURLPreviewSuccess();

    /**
     * Receives the BinderObject and an isAnalytics flag. ChatPresenter.updateACDStatus takes only
     * a long id.
     */
    void updateACDStatus(BinderObject actual, boolean isAnalytics);

    void showPinMessage(boolean pinMode);

    void showLeaveMessageSuccess();
}
