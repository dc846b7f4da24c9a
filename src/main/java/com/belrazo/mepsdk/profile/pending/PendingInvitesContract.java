/*
 * Declares the view, listener and presenter sides of the pending-invites screen. The presenter is
 * bound to a View and a Listener through MvpPresenter; the View receives conversation lists,
 * errors and resend results, and the Listener receives the pending count.
 */
package com.belrazo.mepsdk.profile.pending;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface PendingInvitesContract {
    interface View extends MvpView {
        void showPendingConversations(List<UserBinder> pendingConversations);

        void addPendingConversations(List<UserBinder> addPendingConversations);

        void deletePendingConversations(List<UserBinder> pendingConversations);

        void openChat(String pendingChatId);

        void openResendInvitationView(UserBinder pendingConversation);

        void showError(int errorCode, UserBinder pendingConversation);

        void setGroupMembers(List<BizGroupMember> groupMembers);

        /**
         * Reports the outcome of a resend for one conversation; success is true when it went
         * through.
         */
        void updateResendResult(UserBinder pendingChat, boolean success);
    }

    interface Listener {

        void onPendingInvitesCountChanged(int chatsCount);
    }

    interface Presenter extends MvpPresenter<View, Listener> {
        void resend(UserBinder binder);

        /**
         * Returns a boolean result to the caller, unlike resend, which returns nothing.
         */
        boolean notifyResendRelationInvite(UserBinder binder);

    }
}
