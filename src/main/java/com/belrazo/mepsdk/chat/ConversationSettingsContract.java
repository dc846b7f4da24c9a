/*
 * Declares how the conversation settings view and its presenter talk. The view asks the presenter
 * capability and state questions to decide what to show, calls it for actions such as renaming,
 * leaving, deleting, changing the owner or the notification level, and the presenter answers
 * through the View's update and show callbacks. Presence and error retries also come back to the
 * view, the latter carrying a listener that repeats the failed request.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Contract between the conversation settings screen and its presenter, which is initialized with
 * the chat's UserBinder.
 */
public interface ConversationSettingsContract {

    interface View extends MvpView {
        void exit();

        /**
         * Null means every shown member may have changed.
         */
        void notifyPresenceUpdated(List<? extends UserObject> users);

        void onUserRelationPending(boolean pendingOut);

        /**
         * The parameter is written as android.view.View because View inside this contract means
         * the nested interface.
         */
        void openResendInvitationView(android.view.View anchor);

        /**
         * Shows the error of a failed request; retry runs the request again.
         */
        void showError(int errorCode, DialogInterface.OnClickListener retry);

        void showPendingInviteTip();

        void showPinCount(int count);

        void updateAbstractView();

        void updateBotsView(List<BinderMember> bots, int size);

        void updateDuplicateView();

        void updateLeaveView();

        /**
         * members and guests are the rows to show; the counts are the totals.
         */
        void updateMemberView(List<BinderMember> members, int membersCount, List<BinderMember> guests, int guestsCount);

        void updateNotificationView();

        /**
         * conversation is the chat the resend was for; success tells whether it went through.
         */
        void updateResendResult(UserBinder conversation, boolean success);

        void updateSuspendedState(boolean isSuspended);
    }

    /**
     * The type arguments bind the presenter to this View and to a UserBinder as its initialization
     * data, which, as in the members screen, is passed to initialize before onViewCreate.
     */
    interface Presenter extends MvpPresenter<View, UserBinder> {
        boolean canDelete();

        boolean canDuplicate();

        boolean canInvite();

        boolean canInviteGuest();

        boolean canLeave();

        void delete();

        List<BinderMember> getAllMembersAndTeams();

        BinderObject getBinderObject();

        String getEmail();

        int getNotificationLevel();

        String getTitle();

        boolean hasExternalUser();

        boolean hasSocialUser();

        boolean isBinderDelegate();

        boolean isConversation();

        boolean isExternal();

        boolean isLoaded();

        boolean isMemberApprovalEnabled();

        boolean isNotificationOff();

        boolean isOwner();

        boolean isSuspended();

        void leave();

        void makeOwner(BinderMember member);

        /**
         * Hands a resend of the relation invitation to the host when it listens for it; false
         * when the SDK should resend itself.
         */
        boolean notifyResendRelationInvite();

        void queryUserPresence(List<BinderMember> members);

        /**
         * Here too android.view.View is spelled out so it does not resolve to the contract's View.
         */
        void reactiveSocialConnection(android.view.View anchor);

        void removeMember(BinderMember member);

        void renameConversation(String name);

        void resendInvitation(android.view.View anchor);

        void setVisible(boolean visible);

        boolean showClientNotificationSettings();

        boolean showEmail();

        boolean showResendInviteView();

        boolean showTodo();

        void updateNotificationLevel(int level);
    }
}
