/*
 * Adds actions to a member row's popup menu: item 1 makes the member an owner and item 2 removes
 * them. Deactivated binders, other deleted-member rows, deleted members, owners and myself (unless
 * a team), and non-collaborator conversations get no items. The remove item then depends on the
 * binder type.
 */
package com.belrazo.mepsdk.chat;

import androidx.appcompat.widget.PopupMenu;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;

final class MemberPopupMenu {

    static void populate(PopupMenu menu, BinderMember member, UserBinder userBinder, BinderObject binderObject,
                         boolean showAllMember, boolean isOtherDeletedMemberRow) {
        if (BinderUtil.isDeactivated(binderObject)) {
            return;
        }
        if (isOtherDeletedMemberRow) {
            return;
        }
        if (member.isDeleted()) {
            return;
        }
        // Passes only when the member is neither an owner nor myself, or when the member is a
        // team.
        if (!(!member.isOwner() && !member.isMyself() || member.isTeam())) {
            return;
        }
        if (userBinder.isConversation() && !BinderUtil.isCollaboratorConversation(userBinder)) {
            return;
        }
        // Only for an ordinary binder owned by the current user with an internal owner, where the
        // member is internal and not disabled. Relations, conversations, ACD, SR and subscription
        // binders are excluded.
        final boolean canChatWithMember = !userBinder.isRelation() && !userBinder.isConversation() && !userBinder.isACD() && !userBinder.isSR() && !userBinder.isSubscription() && userBinder.isOwner() && userBinder.getOwner().isInternalUser() && member.isInternalUser() && !member.isDisabled();
        if (canChatWithMember && FeatureConfig.isMakeOwnerEnabled() && !member.isTeam()) {
            // item id 1: make owner
            menu.getMenu().add(0, 1, 0, R.string.Make_Owner);
        }

        // internal users, binder owners or showAllMember can remove when the ACL allows it
        boolean canRemove = ((MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() || userBinder.isOwner() || showAllMember) &&
                MEPCoreManager.getInstance().getACLManager().canOwnerRemoveMember());

        // When the current user joined through a team, they cannot remove any team they belong to.
        boolean isMyTeam = binderObject.getMyselfInBinder().isFromTeam() &&
                member.isTeam() &&
                MyProfileInteractorImpl.getInstance().getCurrentUser().getTeams().contains(member.getTeam());
        if (isMyTeam) {
            canRemove = false;
        }
        // Each binder type has its own rule for the remove item. Inbox and relation removal add
        // further checks on the member.
        if (canRemove) {

            // item id 2: remove
            if (userBinder.isInbox()) {
                // Only show remove menu for internal members, not for external members or bots.
                if (!member.isExternalUser() && !member.isBot()) {
                    menu.getMenu().add(0, 2, 0, R.string.Remove);
                }
            } else if (userBinder.isRelation()) {
                if (userBinder.isOwner()) {
                    // Don't show remove menu for the relation contact
                    final UserObject relationContact = MEPCoreManager.getInstance().getRelationManager().findRelation(userBinder);
                    if (relationContact == null || !member.getUserId().equals(relationContact.getUserId())) {
                        menu.getMenu().add(0, 2, 0, R.string.Remove);
                    }
                }
            } else if (userBinder.isConversation()) {
                // Only owner can remove the internal users in the conversation.
                if (userBinder.isOwner() && member.isInternalUser()) {
                    menu.getMenu().add(0, 2, 0, R.string.Remove);
                }
            } else {
                // an external owner cannot remove members that come from a team
                if (!(userBinder.getOwner().isMyself() && userBinder.getOwner().isExternalUser() && member.isFromTeam())) {
                    menu.getMenu().add(0, 2, 0, R.string.Remove);
                }
            }
        }
    }
}
