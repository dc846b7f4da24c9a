/*
 * Per-chat controller that stores host-supplied callbacks and configuration for a single Chat and
 * drives the chat screen once it exists. The constructor can register the instance in the
 * ActionListenerManager singleton under the chat id and the key "ChatController".
 * createChatFragment builds a BinderFragment from the chat's UserBinder and the chosen start tab,
 * and keeps a reference to it. The open and scroll methods forward to that fragment and do nothing
 * before it exists or after cleanup. cleanup clears the stored references and removes the
 * registration.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Holds plain fields with no synchronization, so each setter just replaces the previous value and
 * each getter returns null until the matching setter is called with a value or after cleanup.
 */
public class ChatControllerImpl implements ChatController {

    /**
     * Tag passed to every Log call in this class, so all of its messages can be filtered together.
     */
    private static final String TAG = "ChatController";

    /**
     * Fixed at construction; its id is the registration key, and createChatFragment reads its
     * UserBinder.
     */
    private final Chat chat;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ActionListener<ShareData> shareActionListener;
    private EventListener<Void> onChatDeletedEventListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    private OnChatContentFilteredListener chatContentFilteredListener;
    private EventListener<Void> onUserStorageExceededEventListener;

    /**
     * Set only by createChatFragment and cleared by cleanup; every forwarding method checks it for
     * null first.
     */
    private BinderFragment binderFragment;

    private ChatConfig chatConfig;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ActionListener<UserBinder> resendInvitationActionListener;
    private ActionListener<Meet> editMeetActionListener;
    /**
     * Stored as the caller passed it, without copying, so later changes the caller makes to the
     * list are visible through getExtraTabs.
     */
    private List<ChatTab> extraTabs;
    private ChatMessageTextFilter chatMessageTextFilter;

    private ActionListener<TransactionData> onTransactionButtonClickedActionListener;

    private ActionListener<User> onMissedCallClickedActionListener;
    private List<ChatConfig.AddFileEntry> quickLinkEntries;
    private OnResendRelationInviteListener resendRelationInviteListener;
    private OnResendRelationInviteCallback resendRelationInviteCallback;

    /**
     * Start tab for the next fragment; it is read only when createChatFragment builds its
     * arguments.
     */
    private int currentTabIndex = 0;

    /**
     * Equivalent to passing register = true, so the instance is always placed in the
     * ActionListenerManager.
     */
    public ChatControllerImpl(Chat chat) {
        this(chat, true);
    }

    /**
     * With register = false the instance is not placed in the manager; cleanup still issues the
     * matching removeObject call.
     */
    public ChatControllerImpl(Chat chat, boolean register) {
        this.chat = chat;
        if (register) {
            // The pair (chat id, "ChatController") is the lookup key, so a second registered
            // controller for the same chat id uses that same key.
            ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
        }
    }

    @Override
    public void cleanup() {
        // Every listener, config and list field ends up null after this method, so any getter
        // called afterwards returns null; chat and currentTabIndex keep their values.
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);
        setChatContentFilteredListener(null);
        setOnResendRelationInviteListener(null);
        setOnResendRelationInviteCallback(null);
        setEditMeetActionListener(null);
        setResendInvitationActionListener(null);
        // Uses the same chat id and key as the constructor's putObject call.
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");

        // Dropping the fragment makes the open, scroll and closeTodoDetail calls no-ops until
        // createChatFragment is called again.
        binderFragment = null;
        extraTabs = null;
        quickLinkEntries = null;
    }

    /**
     * @return close result, true if success.
     */
    @Override
    public boolean closeTodoDetail() {
        // Delegates to the fragment's own result; without a fragment nothing can be closed, so the
        // method reports false.
        if (binderFragment != null) {
            return binderFragment.closeTodoDetail();
        }
        return false;
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");
        // Returns null instead of throwing, so callers must handle a null Fragment.
        if (chat == null) {
            Log.i(TAG, "Chat item is null!");
            return null;
        }
        // Requires the chat to be a ChatImpl; any other Chat implementation makes this cast throw
        // ClassCastException.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        if (userBinder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
            return null;
        }

        // The fragment gets a copy of the UserBinder data in a UserBinderVO rather than the
        // entity, wrapped with Parceler so it fits in a Bundle.
        Bundle bundle = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        // The tab chosen through switchTab is passed here; for example, switchTab(2) before this
        // call stores 2 under "arg_jump_to_tab".
        bundle.putInt("arg_jump_to_tab", currentTabIndex);
        // A new fragment is built on every call and replaces the stored one, so later open and
        // scroll calls reach only the newest fragment.
        binderFragment = new BinderFragment();
        binderFragment.setArguments(bundle);
        Log.i(TAG, "createChatFragment() returned: " + binderFragment);
        return binderFragment;
    }

    /**
     * Returns the listener last given to set2FAActionListener; like the other getters below it
     * returns the stored field directly.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public OnChatContentFilteredListener getChatContentFilteredListener() {
        return chatContentFilteredListener;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageTextFilter;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeletedEventListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedActionListener;
    }

    /**
     * Returns whatever was passed to the deprecated setOnTransactionButtonClickedActionListener.
     */
    @Deprecated
    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedActionListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public List<ChatConfig.AddFileEntry> getQuickLinkEntries() {
        return quickLinkEntries;
    }

    public ActionListener<UserBinder> getResendInvitationActionListener() {
        return resendInvitationActionListener;
    }

    /**
     * The getter names here differ from their setters: setOnResendRelationInviteCallback feeds
     * this method, and setOnResendRelationInviteListener feeds
     * getResendRelationInvitationListener.
     */
    public OnResendRelationInviteCallback getResendInviteCallback() {
        return resendRelationInviteCallback;
    }

    public OnResendRelationInviteListener getResendRelationInvitationListener() {
        return resendRelationInviteListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    @Override
    public void openFile(String fileId) {
        Log.i(TAG, "openFile() called with: fileId = {}", fileId);
        // Called before createChatFragment or after cleanup, the request is logged and dropped,
        // not queued for a later fragment.
        if (binderFragment == null) {
            Log.i(TAG, "openFile(), BinderFragment is null");
            return;
        }
        binderFragment.openFile(fileId);
    }

    @Override
    public void openPage(String pageId) {
        Log.i(TAG, "openPage() called with: pageId = {}", pageId);
        // Same guard as openFile: without a fragment the page id is only logged.
        if (binderFragment == null) {
            Log.i(TAG, "openPage(), BinderFragment is null");
            return;
        }
        binderFragment.openPage(pageId);
    }

    @Override
    public void openSignature(String fileId) {
        Log.i(TAG, "openSignature() called with: fileId = {}", fileId);
        // Same guard: with no fragment the signature request is only logged.
        if (binderFragment == null) {
            Log.i(TAG, "openSignature(), BinderFragment is null");
            return;
        }
        binderFragment.openSignature(fileId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo() called with: todoId = {}", todoId);
        if (binderFragment == null) {
            Log.i(TAG, "openTodo(), BinderFragment is null");
            return;
        }
        binderFragment.openTodo(todoId);
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed() called with: feedId = {}", feedId);
        // Same guard: with no fragment the scroll request is only logged.
        if (binderFragment == null) {
            Log.i(TAG, "scrollToFeed(), BinderFragment is null");
            return;
        }
        binderFragment.scrollToFeed(feedId);
    }

    /**
     * Passing null clears the listener; cleanup relies on this for each setter it calls.
     */
    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFAActionListener = listener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> l) {
        this.addFilesActionListener = l;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        this.chatContentFilteredListener = listener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageTextFilter) {
        this.chatMessageTextFilter = chatMessageTextFilter;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> l) {
        this.copyFileEventListener = l;
    }

    /**
     * Like the other setters, it stores the reference as given, and cleanup resets it through this
     * method.
     */
    public void setEditMeetActionListener(ActionListener<Meet> editMeetActionListener) {
        this.editMeetActionListener = editMeetActionListener;
    }

    /**
     * Keeps the caller's list reference; cleanup sets the field to null directly rather than
     * through this setter.
     */
    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        extraTabs = tabs;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> l) {
        this.memberAvatarClickedActionListener = l;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> l) {
        this.memberAvatarLongClickedActionListener = l;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> l) {
        this.moreFilesActionListener = l;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> l) {
        this.moveFileEventListener = l;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> l) {
        this.onChatDeletedEventListener = l;
    }

    @Override
    public void setOnMembersChangedEventListener(
            EventListener<List<ChangedChatMemberInfo>> eventListener) {
        this.onMembersChangedEventListener = eventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.onMessageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> l) {
        this.onMissedCallClickedActionListener = l;
    }

    @Override
    public void setOnResendRelationInviteCallback(OnResendRelationInviteCallback callback) {
        this.resendRelationInviteCallback = callback;
    }

    @Override
    public void setOnResendRelationInviteListener(OnResendRelationInviteListener listener) {
        this.resendRelationInviteListener = listener;
    }

    @Deprecated
    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> l) {
        this.onTransactionButtonClickedActionListener = l;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> l) {
        this.onUserStorageExceededEventListener = l;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> l) {
        this.openTodoActionListener = l;
    }

    /**
     * Takes an ArrayList but stores it in a List field; cleanup clears it directly, not through
     * this setter.
     */
    public void setQuickLinkEntries(ArrayList<ChatConfig.AddFileEntry> entries) {
        this.quickLinkEntries = entries;
    }

    public void setResendInvitationActionListener(
            ActionListener<UserBinder> resendInvitationActionListener) {
        this.resendInvitationActionListener = resendInvitationActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> l) {
        this.shareActionListener = l;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> l) {
        this.uploadFilesDataEventListener = l;
    }

    @Override
    public void switchTab(int index) {
        Log.i(TAG, "switchTab() called with: tabIndex = {}", index);
        // Only tab indexes 0..2 are accepted; others are ignored.
        if (index <= 2 && index >= 0) {
            // Only the stored index changes; an already created fragment keeps the tab from its
            // arguments, and the new value applies from the next createChatFragment call.
            this.currentTabIndex = index;
        }
    }
}
