/*
 * Declares the host app's hooks into SDK behaviour. Events that need several values or a return
 * value have their own nested interface. The rest use the shared ActionListener, EventListener and
 * PreActionListener types, whose type argument is the payload handed over.
 */
package com.belrazo.mepsdk;

import android.content.Context;

import com.belrazo.mepsdk.data.LeaveMessageData;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.data.MEPLiveChat;
import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.PreActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Where the host app registers its listeners, got by MEPClient.getClientDelegate(). A listener that
 * is set takes over the SDK's own handling of its event; a null one leaves the SDK's handling.
 */
public interface MEPClientDelegate {

    /**
     * Called when the user taps the call button of a chat or of a user; one of the two is null.
     */
    interface OnCallButtonListener {
        void onCallButtonClicked(MEPChat chat, User user);
    }

    /**
     * Called when the user taps "meet now" in a chat, on a user, or on the home button.
     */
    interface OnTapMeetNowListener {
        void onTapMeetNow(MEPChat chat, User user);
    }

    /**
     * Called when the host of a running meet changes.
     */
    interface OnHostChangedListener {
        void onHostChanged(Meet meet, MEPParticipant host);
    }

    /**
     * Called when the user taps "resend invitation" for a relation; relationId is its sequence.
     */
    interface OnResendInvitationListener {
        void onResendInvitation(MEPChat chat, long relationId);
    }

    /**
     * Asked before users can be added to a chat: false hides the add entries.
     */
    interface OnAddUserInChatListener {
        boolean canAddUserInChat(MEPChat chat);
    }

    /**
     * Called instead of the SDK's upgrade dialog when the server asks for a newer app.
     */
    interface OnUpgradeRequestListener {
        void onUpgradeRequested();
    }

    void setOnCallButtonListener(OnCallButtonListener listener);

    void setOnTapMeetNowListener(OnTapMeetNowListener listener);

    /**
     * Scheduling carries no payload, hence Void; the join and edit hooks below hand over the Meet
     * concerned.
     */
    void setOnTapScheduleMeetListener(ActionListener<Void> listener);

    void setOnHostChangedListener(OnHostChangedListener listener);

    void setOnResendInvitationListener(OnResendInvitationListener listener);

    void setOnAddUserInChatListener(OnAddUserInChatListener listener);

    void setOnUpgradeRequestListener(OnUpgradeRequestListener listener);

    void setOnJoinMeetListener(ActionListener<Meet> listener);

    void setOnEditMeetListener(ActionListener<Meet> listener);

    /**
     * Adding hands over a String, while removal hands over a ChatMember.
     */
    void setOnAddChatMemberListener(ActionListener<String> listener);

    void setOnRemoveChatMemberListener(ActionListener<ChatMember> listener);

    /**
     * The close, new chat and logout buttons carry no payload, like schedule meet.
     */
    void setOnCloseButtonListener(ActionListener<Void> listener);

    void setOnNewChatButtonListener(ActionListener<Void> listener);

    void setOnLogoutButtonListener(ActionListener<Void> listener);

    /**
     * EventListener is used for notifications here: a detected meet link delivers a Context, and
     * live chat updates deliver a list of MEPLiveChat.
     */
    void setOnMeetLinkDetectedListener(EventListener<Context> listener);

    void setOnLiveChatsUpdatedListener(EventListener<List<MEPLiveChat>> listener);

    /**
     * Leaving a message for a live chat hands over a LeaveMessageData.
     */
    void setOnLeaveMessageForLiveChatListener(ActionListener<LeaveMessageData> listener);

    /**
     * The only PreActionListener here; it is given a String before an e-sign is submitted.
     */
    void setOnWillSubmitESignListener(PreActionListener<String> listener);
}
