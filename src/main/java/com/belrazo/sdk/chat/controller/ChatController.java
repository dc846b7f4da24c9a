package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * It is used to handle all {@link Chat} attributes and events.
 * <p>
 * You can get a {@link #createChatFragment()} and display it in a {@link Fragment}.
 */
public interface ChatController extends BaseController {

    /**
     * Set AddFilesButton Click ActionListener
     *
     * @param actionListener The action listener for AddFilesButton click.
     */
    void setAddFilesActionListener(ActionListener<Void> actionListener);

    /**
     * Change the attributes of ChatController, such as:
     * {@link ChatConfig#setLocationEnabled(boolean)}, {@link ChatConfig#setVoiceMessageEnabled(boolean)},
     * {@link ChatConfig#setEmojiEnabled(boolean)}, {@link ChatConfig#setAddFileEnabled(boolean)}
     * {@link ChatConfig#setShareFileEnabled(boolean)}, {@link ChatConfig#setChatActorNameTextColor(int)},
     * {@link ChatConfig#setChatBackgroundColor(int)},
     * {@link ChatConfig#setOutgoingChatMessageBackgroundColor(int)}, {@link ChatConfig#setOutgoingChatMessageTextColor(int)}
     * {@link ChatConfig#setIncomingChatMessageBackgroundColor(int)}, {@link ChatConfig#setIncomingChatMessageTextColor(int)}
     *
     * @param config {@link ChatConfig} which will overwrite previous settings.
     */
    void setChatConfig(ChatConfig config);

    /**
     * Set OnChatContentFilteredListener
     *
     * @param onChatContentFilteredListener the listener on chat content
     */
    void setChatContentFilteredListener(OnChatContentFilteredListener onChatContentFilteredListener);

    /**
     * SDK will send this filter before sending the message to server, If you don't want bad
     * words be shown to other, you can do this operation or other operation that you want
     * to the message outgoing.
     *
     * @param filter the filter used to filter the message
     */
    void setChatMessageTextFilter(ChatMessageTextFilter filter);

    /**
     * Set the content provider callback while chat copying files
     *
     * @param eventListener the listener that will be called when chat copying files
     */
    void setCopyFileEventListener(EventListener<Chat> eventListener);

    /**
     * Set the list of extra tabs
     *
     * @param viewPagerFragments the extra tabs
     */
    void setExtraTabs(List<ChatTab> viewPagerFragments);

    /**
     * Set action listener to join meet. If it is not set, then SDK would show its own meet UI to
     * join meet
     *
     * @param actionListener the action listener.
     */
    void setJoinMeetActionListener(ActionListener<Meet> actionListener);

    /**
     * Set the Member Avatar clicked listener
     *
     * @param actionListener the action listener.
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set the Member Avatar long clicked listener
     *
     * @param actionListener the action listener.
     */
    void setMemberAvatarLongClickedActionListener(ActionListener<User> actionListener);


    /**
     * Set more files to be added or not etc actions listner
     *
     * @param moreFilesActionListener more files to be added or not
     */
    void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener);

    /**
     * Set the content provider callback while chat moving files
     *
     * @param eventListener the listener that will be called when chat moving files
     */
    void setMoveFileEventListener(EventListener<Chat> eventListener);

    /**
     * Get the notification when chat was deleted
     *
     * @param eventListener the listener that will get called when chat was deleted
     */
    void setOnChatDeletedEventListener(EventListener<Void> eventListener);

    /**
     * Get the add remove change members event
     *
     * @param eventListener the listener called with the changed members
     */
    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> eventListener);

    /**
     * Set the event listener when the user searched messages that are beyond the user's privilege.
     *
     * @param messageHistoryBeyondPermissionEventListener the event listener. Event parameter Long
     *                                                    is the oldest timestamp in days that the
     *                                                    user is able to view.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener);

    /**
     * Set the 2FA action listener. If it is not set, then SDK would show its own 2FA UI
     *
     * @param actionListener the action listener.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    /**
     * Get the missed call data when care about the missed call
     *
     * @param actionListener the action listener.
     */
    void setOnMissedCallClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set the callback before resending the relation inviting to external people
     *
     * @param onResendRelationInviteCallback the callback
     */
    void setOnResendRelationInviteCallback(OnResendRelationInviteCallback onResendRelationInviteCallback);

    /**
     * Set the listener when the user clicks on resend relation inviting to external people
     *
     * @param onResendRelationInviteListener the listener
     */
    void setOnResendRelationInviteListener(OnResendRelationInviteListener onResendRelationInviteListener);

    /**
     * Set an ActionListener when the user clicks on a transaction
     * @param actionListener the ActionListener which will be invoked.
     */
    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> actionListener);

    /**
     * Get the callback of user's storage space usage exceeded policy
     *
     * @param eventListener the listener called when the user's storage space exceeded
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> eventListener);

    /**
     * Register the opening todo action listener
     *
     * @param op The action listener is invoked when the user opens a todo from a pop-up, push or feeds.
     * The action listener should take care of opening todo properly, e.g. push todo detail page.
     * If the listener is not set or the Activity of listener is recycled, the SDK will pop up a
     * todo detail page.
     */
    void setOpenTodoActionListener(ActionListener<Todo> op);

    /**
     * Set Share Action Listener is used for Set Action Listener for Default Share UI
     * Call back from MEP to Application
     *
     * @param shareActionListener The action listener for Share click.
     */
    void setShareActionListener(ActionListener<ShareData> shareActionListener);

    /**
     * Set UploadFilesDataEventListener
     * This listener is invoked when files have been uploaded/selected/copied/moved.
     *
     * @param uploadFilesDataEventListener the listener to get the uploaded files info
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> uploadFilesDataEventListener);

    /**
     * Create Chat Fragment.
     *
     * @return the fragment for Chat
     */
    Fragment createChatFragment();

    /**
     * Close the todo detail page
     * @return true if closed the todo detail page successfully
     */
    boolean closeTodoDetail();

    /**
     * Open the chat file
     *
     * @param fileId the file with the comment
     */
    void openFile(String fileId);

    /**
     * Open the chat page
     *
     * @param pageId the page with the comment
     */
    void openPage(String pageId);

    /**
     * Open the specified signature
     *
     * @param signatureId the specified signature
     */
    void openSignature(String signatureId);


    /**
     * Open the specified todo
     *
     * @param todoId the specified todo
     */
    void openTodo(String todoId);

    /**
     * Scroll the chat to the specified chat feed.
     *
     * @param feedId the specified chat feed.
     */
    void scrollToFeed(String feedId);

    /**
     * Switch to the specific tab
     * @param subTab {@link TabConstants#CHAT}/{@link TabConstants#FILE}/{@link TabConstants#TODO}
     */
    void switchTab(int subTab);

    /**
     * Tab constants for chat.
     */
    interface TabConstants {
        int CHAT = 0;
        int FILE = 1;
        int TODO = 2;
    }


    /**
     * The returned string is what gets sent in place of messageText. An implementation that wants
     * to leave a message unchanged returns its argument.
     */
    interface ChatMessageTextFilter {
        /**
         * Sdk will send this filter before sending the message to server, If you don't want bad
         * words be shown to other, you can do this operation or other operation that you want
         * to the message outgoing
         *
         * @param messageText the message to be checked
         */
        String filter(String messageText);
    }

    /**
     * The callback to be called before resending the relation inviting to external people, if the
     * {@link #canShowResendInviteView()} returns false, the resending option won't be displayed.
     */
    interface OnResendRelationInviteCallback {
        /**
         * Checks whether we can show the resend invite view to the external people.
         * @return true if allowed to show the resend invite view
         */
        boolean canShowResendInviteView();
    }

    /**
     * The listener to be called when the user clicks on resend relation inviting to external people.
     */
    interface OnResendRelationInviteListener {
        /**
         * Called when the user clicks on resend relation inviting to external people.
         *
         * @param binder the user's binder
         * @param user the external user to invite
         * @return true if consumes the item click
         */
        boolean onResendRelationInvite(Chat binder, UserObject user);
    }

    /**
     * This contains the information about a chat tab.
     */
    class ChatTab {
        /**
         * String resource id for the tab title. It stays 0 until set, and 0 is not a valid Android
         * resource id.
         */
        private int titleResId;
        /**
         * Null until setFragment is called. An Android Fragment instance can be added only once,
         * so each ChatTab needs its own instance rather than one shared across tabs.
         */
        private Fragment fragment;

        public Fragment getFragment() {
            return fragment;
        }

        public int getTitleResId() {
            return titleResId;
        }

        /**
         * Keeps the given instance itself, not a copy.
         */
        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }
    }
}
