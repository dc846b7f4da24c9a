/*
 * Declares both sides of the member screen in a chat's settings. The presenter answers queries
 * about the chat, such as the combined member and team list, whether invites are allowed and
 * whether the user is the chat's delegate. It also carries out member actions and presence
 * queries, and reports results back through the View callbacks for rows, presence changes, errors
 * with a retry and the pending-invite tip.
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
 * Contract between the full member list of a chat's settings and its presenter, which is
 * initialized with the chat's UserBinder.
 */
public interface ConversationSettingMembersContract {

    interface View extends MvpView {
        /**
         * members are the rows to show; total is the member count of the chat.
         */
        void updateMembersView(List<BinderMember> members, int total);

        /**
         * Null means every shown member may have changed.
         */
        void notifyPresenceUpdated(List<? extends UserObject> users);

        /**
         * Shows the error of a failed request; retry runs the request again.
         */
        void showError(int errorCode, DialogInterface.OnClickListener retry);

        void showPendingInviteTip();
    }

    interface Presenter extends MvpPresenter<View, UserBinder> {
        boolean canInvite();

        List<BinderMember> getAllMembersAndTeams();

        BinderObject getBinderObject();

        boolean isBinderDelegate();

        void makeOwner(BinderMember member);

        <T extends UserObject> void queryPresence(List<T> users);

        void removeMember(BinderMember member);

        /**
         * true lists the chat's guests (external users), false its members.
         */
        void setShowGuest(boolean show);
    }
}
