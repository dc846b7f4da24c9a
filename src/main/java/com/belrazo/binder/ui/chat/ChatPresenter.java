/*
 * Declares the operations that a chat screen's presenter offers, as an MvpPresenter typed on
 * ChatView and UserBinder. Many methods take a BinderFeed from the feed list and delete, update,
 * bookmark, favorite, download or share its content. Others load feeds, send typing indications
 * and voice messages, and handle meets, invitations and pins. Boolean queries such as canWrite,
 * hasAddFile and isDelegateOrOwner let the view decide what to offer. Request methods return void,
 * and ChatView declares the matching success and failure callbacks, such as
 * onRequestDownloadUrlSuccess and onRequestDownloadUrlFailed.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter layer for Chat View.
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    /**
     * Takes a string id together with a boxed Long offline id, so the offline id may be passed as
     * null.
     */
    void setEntityBase(String id, Long id_offline);

    void sendTypeIndication();

    void createTodo(String title, String name, List<String> userIds);

    void createBinderTodoWithMessage(String todo_name, List<String> userIds);

    void reloadFeeds();

    void createUrlFile(String url, BinderFolder parent, String title);

    void setFlowBookmark(BinderFlow feed, boolean isBookmark);

    void deleteFlowAttachment(BinderFeed feed);

    void deleteFlowComment(BinderFeed feed);

    void deletePageFeed(BinderFeed feed);

    void deletePageComment(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    void cancelUploading(BinderFeed feed);

    void createVoiceMessageFeed(String filePath);

    /**
     * Receives the recorded file path, its duration as a long, and a text alongside the feed that
     * createVoiceMessageFeed prepares from a path.
     */
    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String text);

    void deleteTodoComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void createWebAppToken(BinderFeed feed);

    void setFeedMaskAsUnread(BinderFeed feed);

    boolean handleUserProfile(BinderMember member);

    void setTransactionExpirationDate(BinderFeed feed, long date);

    void deleteFeed(BinderFeed feed, boolean recall);

    void deleteTransaction(BinderFeed feed);

    void deleteURLPreview(BinderComment comment);

    void setFavorite(BinderFeed feed, boolean isFav);

    void deletePureTodo(BinderFeed feed);

    void setCopiedFeed(BinderFeed feed);

    void setForwardTodo(BinderTodo todo);

    /**
     * The one-argument form carries only the direction. The three-argument form adds a nullable
     * Integer position and a needCallback flag, and ChatView.onLoadMoreData receives the same
     * isDown and needCallback pair.
     */
    void loadMoreFeeds(boolean isDown);

    void loadMoreFeeds(boolean isDown, Integer position, boolean needCallback);

    void reloadMentionList();

    boolean isPublicConversation();

    void requestBinderEmailAddress();

    boolean isLoadNewest();

    /**
     * This overload covers a single BinderResource. The overload below takes a list of BinderPage
     * items plus a share flag.
     */
    void requestDownloadUrl(final String id, final BinderResource resource);

    boolean canWrite();

    void setCopiedFiles(List<BinderFile> files);

    void requestDownloadUrl(final String id, final List<BinderPage> pages, boolean share);

    /**
     * Receives mentions twice, as the list of ids and as a preformatted mentionString, together
     * with the target entityId and a numeric ownerId.
     */
    void createCommentOffline(String message, String entityId,
                              long ownerId, String mentionString,
                              List<String> mentionIds, String parentId);

    /**
     * Has the same mention inputs as createCommentOffline, plus a remove flag that selects removal
     * instead of an edit of the given feed.
     */
    void updateCommentOffline(BinderFeed comment, String message, List<String> mentionIds,
                              boolean remove, String mentionString);

    void updateTodoComment(BinderFeed feed, String text, List<String> mentions);

    void setSendNotificationOff(boolean send);

    void requestFilePublicViewUrlForShare(BinderFile binderFile, List<BinderPage> pages);

    void setFront(boolean front);

    void setVoiceButtonHold(boolean voiceButtonHold);

    int getSocialType();

    void initateVoiceCall(BinderMember member);

    void botPostBack(BinderFeed feed, String gst, String s, String s1, String s2);

    void addToDoWithFeedResource(BinderFeed item, String title, List<String> ids);

    void fetchPublicViewUrlForShare(BinderFeed item, BinderResource resource);


    /**
     * Both meet methods take the meet as a UserBinder. ChatView.navigateToMeet receives only a
     * string id.
     */
    void joinMeet(UserBinder meetGroup);

    boolean hasAddFile();

    void startScheduledMeet(UserBinder meetGroup);

    void updateInboxTag(boolean isInbox);

    void fetchMeetRecordUrlForShare(BinderFeed item, UserBinder binder, long id);

    void updateFlowComment(BinderFeed comment, String text, List<String> mentionUserids);

    void clearUnreadMessagesNotCareFront(boolean isSocial);

    boolean canShowDescription();

    void updatePageComment(BinderFeed comment, String text, List<String> mentionUserids);

    void uploadOpenInFiles(UserBinder binder);

    void preScrollToNewMessage();

    void updateDescription(String description);

    void updateChatUI();

    boolean canShowReleationTipLayout();

    boolean handleAddButtonClick();

    /**
     * Both take the clicked View, which is the same argument the OnActionListener callbacks of
     * ChatPendingClientTipViewHolder receive. ChatView.openResendInvitationView also takes a View.
     */
    void reactiveSocialConnection(View view);

    boolean notifyResendRelationInvite();

    boolean ownerHasDelegate();

    boolean isDelegateOrOwner();

    boolean hasCopyMoveToAnotherBinder();

    boolean isBinderUpToDate();

    void switchLocalBinder();

    void resendInvitation(View view);

    void updateACDStatus(long id);

    /**
     * Receives the numeric error code and the message. The success counterpart below receives a
     * URL, a title and a text, and both return a boolean to the caller.
     */
    boolean handleShareResourceFailed(int errorCode, String message);

    boolean handleShareResource(String binderPageFileURL, String title, String txt);

    /**
     * Identifies the pin by a binder id and a page id, and uses isDelete to choose between
     * removing and setting it.
     */
    void updatePinStatus(String binderId, String binderPageId, boolean isDelete);
}
