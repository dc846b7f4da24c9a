/*
 * Drives the member list of a binder's settings screen, plus invite, remove and make-owner actions
 * and presence status for the listed users. initialize must run first because it sets the
 * UserBinder that onViewCreate and canInvite read. onViewCreate then loads the binder. The load
 * callback subscribes to members, and later binder events re-fetch them. Every fetched list goes
 * through processMembers, which fills members and deletedMembers. rebuildMemberList then merges
 * these with teams, sorts them and hands them to the view, and displayedUsers keeps the last shown
 * list so presence updates can patch it.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConversationSettingMembersPresenter implements ConversationSettingMembersContract.Presenter,
        BinderInteractor.OnBinderTeamCallback, PresenceManager.Listener {

    final static String TAG = "a";

    private UserBinder binder;
    /**
     * Built in initialize with only the binder id set. processMembers, isMyselfActive and
     * RemoveMemberCallback query it for binder type, deleted users and the current user's entry.
     */
    BinderObject binderObject;
    /**
     * Reset to false in onViewCreate and set true once the load succeeds or reports up to date.
     * isMyselfActive uses it to choose between binderObject and the UserBinder.
     */
    private boolean binderLoaded = false;
    private final List<BinderMember> members = new ArrayList<>();
    private final List<BinderMember> deletedMembers = new ArrayList<>();
    ConversationSettingMembersContract.View view;
    /**
     * Stays true until initialize reads the current user. It gates team subscription, team rows
     * and hiding members that joined through a team.
     */
    private boolean internalUser = true;
    /**
     * Not final because subscribeTeams replaces the whole list with the one its callback receives.
     */
    private List<BinderMember> teams = new ArrayList<>();

    /**
     * Sort order is myself first, then owners before non-owners, then among owners the active ones
     * before deleted or disabled ones, then name ignoring case. Example: a disabled owner "bob"
     * and an active owner "alice" sort alice, bob; two plain members "Zed" and "amy" sort amy,
     * Zed.
     */
    private final Comparator<BinderMemberWrapper> memberComparator = new Comparator<BinderMemberWrapper>() {
        @Override
        public int compare(BinderMemberWrapper candidate, BinderMemberWrapper another) {
            if (candidate.isMyself()) {
                return -1;
            }
            if (another.isMyself()) {
                return 1;
            }
            if (candidate.isOwner() && !another.isOwner()) {
                return -1;
            }
            if (!candidate.isOwner() && another.isOwner()) {
                return 1;
            }
            if (candidate.isOwner() && another.isOwner()) {
                if ((candidate.isDeleted() || candidate.isDisabled()) && !another.isDeleted() && !another.isDisabled()) {
                    return 1;
                }
                if ((!candidate.isDeleted() && !candidate.isDisabled()) && (another.isDeleted() || another.isDisabled())) {
                    return -1;
                }
            }

            return candidate.getName().compareToIgnoreCase(another.getName());
        }
    };

    /**
     * A successful load starts the member subscription, and the team subscription for internal
     * users. Up-to-date, update and member create/delete/update events all re-fetch the full list
     * through refreshMembers.
     */
    private final BinderInteractor.OnBinderCallback binderCallback = new BinderInteractor.EmptyOnBinderCallback() {

        @Override
        public void onBinderLoadSuccess(boolean cached) {
            binderLoaded = true;
            subscribeMembers();
            if (internalUser) {
                subscribeTeams();
            }
        }

        @Override
        public void onBinderUpToDate() {
            binderLoaded = true;
            refreshMembers();
        }

        @Override
        public void onBinderUpdated() {
            refreshMembers();
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {
            refreshMembers();
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {
            refreshMembers();
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {
            refreshMembers();
        }
    };

    private boolean showGuest = false;
    final BinderInteractor binderInteractor = new BinderInteractorImpl();
    private final List<BinderMember> displayedUsers = new ArrayList<>();
    private final PresenceManager presenceManager;

    /**
     * The callback is attached before any load, so no binder event is lost. The presence manager
     * comes from the core singleton and is used later in onViewCreate, onViewDestroy and
     * queryPresence.
     */
    public ConversationSettingMembersPresenter() {

        binderInteractor.init(binderCallback);

        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    }

    /**
     * Every condition must hold. The binder must be active and not a pending social channel. A
     * conversation must be a collaborator conversation. The current user must be active in it and
     * the ACL must allow inviting. An external user must own the binder, and a relation allows
     * only internal users.
     */
    @Override
    public boolean canInvite() {
       ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
       boolean can = !binder.isInactivated();
       can = can && !BinderUtil.isPendingSocialChannel(binder);
       can = can && !(binder.isConversation() && !BinderUtil.isCollaboratorConversation(binder));
       can = can && isMyselfActive();
       can = can && aclManager.canInviteContactFromConversation();
       can = can && !(MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser() && !binder.isOwner());
       can = can && (!binder.isRelation() || MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser());
       return can;
    }

    @Override
    public void cleanup() {
        binderInteractor.cleanup();
    }

    @Override
    public List<BinderMember> getAllMembersAndTeams() {
        List<BinderMember> allMemberAndTeams = new ArrayList<>();
        allMemberAndTeams.addAll(members);
        allMemberAndTeams.addAll(teams);
        return allMemberAndTeams;
    }

    @Override
    public BinderObject getBinderObject() {
        if (binderInteractor == null) {
            return null;
        }
        return binderInteractor.getBinder();
    }

    /**
     * Reads the delegate flag from the entry marked as myself in the interactor's binder. Returns
     * false when there is no binder or no such entry.
     */
    @Override
    public boolean isBinderDelegate() {
        if (binderInteractor == null) {
            return false;
        }
        BinderObject binderObject = binderInteractor.getBinder();
        if (binderObject == null) {
            return false;
        }
        List<BinderMember> members = binderObject.getMembers();
        for (BinderMember member : members) {
            if (member.isMyself()) {
                return member.isDelegate();
            }
        }
        return false;
    }

    @Override
    public void makeOwner(final BinderMember member) {
        view.showProgress();
        binderInteractor.setMemberAsOwner(member, new MakeOwnerCallback(this, member));
    }

    @Override
    public void onBinderTeamsCreated(List<BinderMember> teams) {
        this.teams.addAll(teams);
        rebuildMemberList();
    }

    @Override
    public void onBinderTeamsDeleted(List<BinderMember> teams) {
        // Removal matches entries by equals against those already held.
        this.teams.removeAll(teams);
        rebuildMemberList();
    }

    @Override
    public void onBinderTeamsUpdated(List<BinderMember> teams) {
        rebuildMemberList();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presences) {
        for (PresenceInteractor.PresenceData presence : presences) {
            for (UserObject userObject : displayedUsers) {
                if (presence.userId.equals(userObject.getUserId())) {
                    userObject.setPresenceStatus(presence.status);
                    break;
                }
            }
        }

        if (view != null) {
            view.notifyPresenceUpdated(null);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;

        if (presenceManager != null) {
            presenceManager.unsubscribe(this);
        }
    }

    @Override
    public <T extends UserObject> void queryPresence(final List<T> users) {
        presenceManager.query(users, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    view.notifyPresenceUpdated(users);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Keeps the presenter and member so a retry can call removeMember again with the same member.
     * After a removal succeeds in a binder whose requests need approval, it fetches the owner
     * capabilities to decide on the pending-invite tip.
     */
    class RemoveMemberCallback implements Interactor.Callback<Void> {
        final BinderMember member;
        final ConversationSettingMembersPresenter presenter;
        RemoveMemberCallback(ConversationSettingMembersPresenter presenter, BinderMember member) {
            this.presenter = presenter;
            this.member = member;
        }

        @Override
        public void onCompleted(Void vod) {
            Log.i(TAG, "removeMember: completed");
            if (presenter.binderInteractor != null && BinderUtil.requestNeedApproval(presenter.binderObject)) {
                presenter.binderInteractor.fetchOwnerCap(new OwnerCapCallback(this));
            }
        }

        @Override
        public void onError(int code, String msg) {
            Log.e(TAG, "removeMember: errorCode={}, message={}", code, msg);
            if (presenter.view != null) {
                presenter.view.showError(code, new RetryRemoveListener(this));
            }
        }

        class OwnerCapCallback implements Interactor.Callback<Map<String, Object>> {
            final RemoveMemberCallback callback;

            OwnerCapCallback(RemoveMemberCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onCompleted(Map<String, Object> capObj) {
                // The key is checked before the cast, so a missing key shows nothing rather than
                // failing on unboxing null.
                if (capObj.containsKey("has_board_owner_delegate")) {
                    boolean hasBoardOwnerDelegate = (boolean)capObj.get("has_board_owner_delegate");
                    Log.i(TAG, "fetchOwnerCap: value={}", hasBoardOwnerDelegate);
                    if (callback.presenter.view != null && hasBoardOwnerDelegate) {
                        callback.presenter.view.showPendingInviteTip();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }

        class RetryRemoveListener implements DialogInterface.OnClickListener {
            final RemoveMemberCallback callback;
            RetryRemoveListener(RemoveMemberCallback callback) { this.callback = callback; }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The retry goes back through removeMember, which builds a fresh
                // RemoveMemberCallback.
                callback.presenter.removeMember(callback.member);
            }
        }
    }

    @Override
    public void removeMember(BinderMember member) {
        // A null member or interactor makes the call a silent no-op, with no error shown.
        if (member == null) {
            return;
        }
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.removeMember(member, new RemoveMemberCallback(this, member));
    }

    @Override
    public void setShowGuest(boolean show) {
        this.showGuest = show;
    }

    /**
     * Fetches the current member list once and passes it to processMembers. Errors are ignored, so
     * the previously shown list stays.
     */
    private void refreshMembers() {
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.retrieveMembers(true, new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> binderMembers) {
                processMembers(binderMembers);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Same pipeline as refreshMembers but as a subscription. It is started on each successful
     * load.
     */
    private void subscribeMembers() {
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.subscribeMembers(true, new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> binderMembers) {
                processMembers(binderMembers);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * teams is cleared first and then replaced by the callback's list. No rebuild happens here, so
     * subscribed teams appear only at the next rebuild.
     */
    private void subscribeTeams() {
        teams.clear();
        binderInteractor.subscribeTeams(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> teams) {
                Log.d(TAG, "subscribeTeams teams = {}", teams);
                ConversationSettingMembersPresenter.this.teams = teams;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * For internal users, members that joined through a team are skipped and the team itself is
     * listed instead. The total passed on is members.size(), which excludes deleted members and
     * teams. Example: 3 members, 1 kept deleted owner and 1 team give 5 rows with a total of 3.
     */
    private void rebuildMemberList() {
        List<BinderMemberWrapper> resultMembers = new ArrayList<>();

        for (BinderMember member : members) {
            if (internalUser && member.isFromTeam()) {
                continue;
            }
            BinderMemberWrapper bmw = BinderMemberWrapper.wrap(member);
            bmw.setEnableCache(true);
            resultMembers.add(bmw);
        }

        for (BinderMember member : deletedMembers) {
            if (internalUser && member.isFromTeam()) {
                continue;
            }
            BinderMemberWrapper bmw = BinderMemberWrapper.wrap(member);
            bmw.setEnableCache(true);
            resultMembers.add(bmw);
        }

        if (internalUser) {
            for (BinderMember team : teams) {
                BinderMemberWrapper bmw = BinderMemberWrapper.wrap(team);
                bmw.setEnableCache(true);
                resultMembers.add(bmw);
            }
        }

        // Caching is enabled on each wrapper only around this sort and is switched off again
        // before the objects are collected.
        Collections.sort(resultMembers, memberComparator);

        List<BinderMember> userObjects = new ArrayList<>();
        for (BinderMemberWrapper resultMember : resultMembers) {
            resultMember.setEnableCache(false);
            userObjects.add(resultMember.getUserObject());
        }
        // Relations, conversations and inboxes go through the owner/guest filter, and other
        // binders show everything.
        if (binder.isRelation() || binder.isConversation() || binder.isInbox()) {
            showFilteredMembers(userObjects, members.size());
        } else {
            showMembers(userObjects, members.size());
        }
    }

    /**
     * After load, the current user counts as active when they have no entry in binderObject or
     * their entry's status is 0. Before load, the UserBinder's status is checked instead.
     */
    private boolean isMyselfActive() {
        if (binderLoaded) {
            //online chat: check myself in binder whether is deleted or not.
            BinderMember binderMember = binderObject.getMyselfInBinder();
            return binderMember == null || binderMember.getStatus() == 0;
        }
        return binder.getStatus() == 0;
    }

    @Override
    public void initialize(UserBinder userBinder) {
        // binderObject carries only the binder id at this point.
        binder = userBinder;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    /**
     * displayedUsers is updated even when the view is gone, so presence updates patch the list
     * that was last produced.
     */
    private void showMembers(List<BinderMember> members, int total) {
        if (view != null) {
            view.updateMembersView(members, total);
        }

        //update displayed members.
        displayedUsers.clear();
        displayedUsers.addAll(members);
    }

    @Override
    public void onViewCreate(ConversationSettingMembersContract.View view) {
        this.view = view;

        if (internalUser) {
            binderInteractor.setOnBinderTeamsCallback(this);
        }
        binderLoaded = false;
        binderInteractor.load(binder, null);

        presenceManager.subscribe(this);
    }

    /**
     * Bots are dropped except a bot that owns an inbox. Deleted users are kept when they are
     * owners, or when they are external users of a conversation or relation viewed by an internal
     * user. External viewers of a conversation or relation also get all deleted owners. Social
     * conversations also get deleted external members. The contains checks keep each entry once.
     */
    private void processMembers(List<BinderMember> binderMembers) {
        List<BinderMember> bots = new ArrayList<>();
        List<BinderMember> realMembers = new ArrayList<>();
        if (binderMembers != null) {
            for (BinderMember bm : binderMembers) {
                if (bm.isBot() && !(binderObject.isInbox() && bm.isOwner())) {
                    bots.add(bm);
                } else {
                    realMembers.add(bm);
                }
            }
        }

        members.clear();
        members.addAll(realMembers);

        deletedMembers.clear();
        boolean isConversation = binderObject.isConversation();
        boolean isRelation = binderObject.isRelation();
        boolean isInternal = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        List<BinderMember> delMembers = binderObject.getDeletedUsers();

        Iterator<BinderMember> itor = delMembers.iterator();
        while(itor.hasNext()) {
            BinderMember deletedMember = itor.next();
            if (deletedMember.isOwner() || // always keep owners
                    ((isConversation || isRelation) && isInternal && deletedMember.isExternalUser()) ) {
                continue;
            } else {
                // drop every other deleted user
                itor.remove();
            }
        }
        deletedMembers.addAll(delMembers);

        if ((isConversation || isRelation) && !isInternal) {
            // put all deleted owners for external user.
            List<BinderMember> deletedOwners = binderObject.getDeletedOwners();
            for (BinderMember deletedOwner : deletedOwners) {
                if (!deletedMembers.contains(deletedOwner)) {
                    deletedMembers.add(deletedOwner);
                }
            }
        }

        // put all deleted external users for social conversation
        if (BinderUtil.isSocialConversation(binderObject)) {
            List<BinderMember> delUsers = binderObject.getDeletedMembers();
            for (BinderMember deletedMember : delUsers) {
                if (!deletedMembers.contains(deletedMember) && deletedMember.isExternalUser()) {
                    deletedMembers.add(deletedMember);
                }
            }
        }

        rebuildMemberList();
    }

    /**
     * Hides progress on both outcomes. On error it shows the code with a retry that calls
     * makeOwner again for the same member.
     */
    class MakeOwnerCallback implements Interactor.Callback<Void> {
        final ConversationSettingMembersPresenter presenter;
        final BinderMember member;

        MakeOwnerCallback(ConversationSettingMembersPresenter presenter, BinderMember member) {
            this.presenter = presenter;
            this.member = member;
        }

        @Override
        public void onCompleted(Void vod) {
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (presenter.view != null) {
                presenter.view.hideProgress();
                presenter.view.showError(code, new RetryMakeOwnerListener(this));
            }
        }

        class RetryMakeOwnerListener implements DialogInterface.OnClickListener {
            final MakeOwnerCallback callback;
            RetryMakeOwnerListener(MakeOwnerCallback callback) { this.callback = callback; }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.presenter.makeOwner(callback.member);
            }
        }
    }

    /**
     * An empty or null list returns early, so the view and displayedUsers keep their previous
     * contents. Owners and external users are split off from the rest. Example: total 4, with
     * owner A, deleted external B (not social), and internal C and D. The split is [A,B], counted
     * as 1. With showGuest the view gets [C,D] and a total of 3, otherwise [A,B] and 1.
     */
    private void showFilteredMembers(List<BinderMember> members, int totalMembers) {
        if (members == null || members.isEmpty()) {
            return;
        }
        int filteredMembers = 0;
        List<BinderMember> filteredOrGuest = new ArrayList<>();
        for (BinderMember member : members) {
            if (member.isOwner() || member.isExternalUser()) {
                filteredOrGuest.add(member);
                // deleted users are not counted, except external users of a social conversation
                if (member.isDeleted() && !(member.isExternalUser() && BinderUtil.isSocialConversation(binder))) {
                    continue;
                }
                filteredMembers++;
            }
        }
        // This removes entries from the caller's list, which is the local list built in
        // rebuildMemberList.
        members.removeAll(filteredOrGuest);
        if (showGuest) {
            showMembers(members, totalMembers - filteredMembers);
        } else {
            showMembers(filteredOrGuest, filteredMembers);
        }

    }
}
