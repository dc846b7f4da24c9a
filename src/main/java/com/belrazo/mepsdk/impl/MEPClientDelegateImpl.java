/*
 * Holds the listeners a host sets on the client and passes user-state detail codes on. Each setter
 * stores its listener in one field, replacing any earlier one, and null clears it. The matching
 * getter returns the field, so every getter returns null until its setter is called, and callers
 * must check. Only onUserStateChanged does more. It logs the new state and hands only the int code
 * to the listener that MEPClientInternal holds at that moment.
 */
package com.belrazo.mepsdk.impl;

import android.content.Context;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.data.LeaveMessageData;
import com.belrazo.mepsdk.data.MEPLiveChat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.PreActionListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Keeps the host's listeners for the screens to read. It is also registered as a user state
 * listener by MEPClient, and passes each state's detail code on to the host.
 */
public class MEPClientDelegateImpl implements MEPClientDelegate, MxBinderSdk.OnUserStateListener {
    private static final String TAG = "MEPClientDelegateImpl";

    /**
     * Every field starts null and changes only through its setter, which simply overwrites it.
     */
    private OnCallButtonListener callButtonListener;
    private OnTapMeetNowListener tapMeetNowListener;
    private ActionListener<Void> tapScheduleMeetListener;
    private OnHostChangedListener hostChangedListener;
    private OnResendInvitationListener resendInvitationListener;
    private OnAddUserInChatListener addUserInChatListener;
    private OnUpgradeRequestListener upgradeRequestListener;
    private ActionListener<Meet> joinMeetListener;
    private ActionListener<Meet> editMeetListener;
    private ActionListener<String> addChatMemberListener;
    private ActionListener<ChatMember> removeChatMemberListener;
    private ActionListener<Void> closeButtonListener;
    private ActionListener<Void> newChatButtonListener;
    private ActionListener<Void> onLogoutButtonListener;
    private EventListener<Context> meetLinkDetectedListener;
    private EventListener<List<MEPLiveChat>> liveChatsUpdatedListener;
    private ActionListener<LeaveMessageData> leaveMessageForLiveChatListener;
    private PreActionListener<String> willSubmitESignListener;

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState, int error) {
        // The state is only logged; the host receives just the detail code.
        Log.i(TAG, "onUserStateChanged: userState={}, detailCode={}", userState, error);
        // The listener is read on each call, so one set later still receives the next codes; with
        // none set the code is dropped.
        MEPClientInternal.UserStateDetailCodeListener listener = MEPClientInternal.getUserStateDetailCodeListener();
        if (listener != null) {
            listener.userStateDetailCode(error);
        }
    }

    public OnCallButtonListener getCallButtonListener() {
        return callButtonListener;
    }

    @Override
    public void setOnCallButtonListener(OnCallButtonListener listener) {
        // A second call replaces the first listener; there is never more than one per field.
        callButtonListener = listener;
    }

    public OnTapMeetNowListener getTapMeetNowListener() {
        return tapMeetNowListener;
    }

    @Override
    public void setOnTapMeetNowListener(OnTapMeetNowListener listener) {
        tapMeetNowListener = listener;
    }

    public ActionListener<Void> getTapScheduleMeetListener() {
        return tapScheduleMeetListener;
    }

    @Override
    public void setOnTapScheduleMeetListener(ActionListener<Void> listener) {
        // The listener type is ActionListener<Void>, so the tap carries no value.
        tapScheduleMeetListener = listener;
    }

    public OnHostChangedListener getHostChangedListener() {
        return hostChangedListener;
    }

    @Override
    public void setOnHostChangedListener(OnHostChangedListener listener) {
        hostChangedListener = listener;
    }

    public OnResendInvitationListener getResendInvitationListener() {
        return resendInvitationListener;
    }

    @Override
    public void setOnResendInvitationListener(OnResendInvitationListener listener) {
        resendInvitationListener = listener;
    }

    public OnAddUserInChatListener getAddUserInChatListener() {
        return addUserInChatListener;
    }

    @Override
    public void setOnAddUserInChatListener(OnAddUserInChatListener listener) {
        addUserInChatListener = listener;
    }

    public OnUpgradeRequestListener getUpgradeRequestListener() {
        return upgradeRequestListener;
    }

    @Override
    public void setOnUpgradeRequestListener(OnUpgradeRequestListener listener) {
        upgradeRequestListener = listener;
    }

    public ActionListener<Meet> getJoinMeetListener() {
        return joinMeetListener;
    }

    @Override
    public void setOnJoinMeetListener(ActionListener<Meet> listener) {
        // Joining and editing a meet use separate listeners of the same ActionListener<Meet> type;
        // setting one leaves the other as it was.
        joinMeetListener = listener;
    }

    public ActionListener<Meet> getEditMeetListener() {
        return editMeetListener;
    }

    @Override
    public void setOnEditMeetListener(ActionListener<Meet> listener) {
        editMeetListener = listener;
    }

    public ActionListener<String> getAddChatMemberListener() {
        return addChatMemberListener;
    }

    @Override
    public void setOnAddChatMemberListener(ActionListener<String> listener) {
        // Adding a member carries a String, while removing one below carries a ChatMember.
        addChatMemberListener = listener;
    }

    public ActionListener<ChatMember> getRemoveChatMemberListener() {
        return removeChatMemberListener;
    }

    @Override
    public void setOnRemoveChatMemberListener(ActionListener<ChatMember> listener) {
        removeChatMemberListener = listener;
    }

    public ActionListener<Void> getCloseButtonListener() {
        return closeButtonListener;
    }

    @Override
    public void setOnCloseButtonListener(ActionListener<Void> listener) {
        closeButtonListener = listener;
    }

    public ActionListener<Void> getNewChatButtonListener() {
        return newChatButtonListener;
    }

    @Override
    public void setOnNewChatButtonListener(ActionListener<Void> listener) {
        newChatButtonListener = listener;
    }

    public ActionListener<Void> getOnLogoutButtonListener() {
        return onLogoutButtonListener;
    }

    @Override
    public void setOnLogoutButtonListener(ActionListener<Void> listener) {
        // Passing null removes the logout listener, and getOnLogoutButtonListener then returns
        // null.
        onLogoutButtonListener = listener;
    }

    public EventListener<Context> getMeetLinkDetectedListener() {
        return meetLinkDetectedListener;
    }

    @Override
    public void setOnMeetLinkDetectedListener(EventListener<Context> listener) {
        // The listener takes an EventListener<Context>, so the event carries a Context.
        meetLinkDetectedListener = listener;
    }

    public EventListener<List<MEPLiveChat>> getLiveChatsUpdatedListener() {
        return liveChatsUpdatedListener;
    }

    @Override
    public void setOnLiveChatsUpdatedListener(EventListener<List<MEPLiveChat>> listener) {
        // The listener receives the whole List<MEPLiveChat> each time it is called.
        liveChatsUpdatedListener = listener;
    }

    public ActionListener<LeaveMessageData> getLeaveMessageForLiveChatListener() {
        return leaveMessageForLiveChatListener;
    }

    @Override
    public void setOnLeaveMessageForLiveChatListener(ActionListener<LeaveMessageData> listener) {
        leaveMessageForLiveChatListener = listener;
    }

    public PreActionListener<String> getWillSubmitESignListener() {
        return willSubmitESignListener;
    }

    @Override
    public void setOnWillSubmitESignListener(PreActionListener<String> listener) {
        // Stored as a PreActionListener<String>, a different type from the ActionListener fields
        // above.
        willSubmitESignListener = listener;
    }
}
