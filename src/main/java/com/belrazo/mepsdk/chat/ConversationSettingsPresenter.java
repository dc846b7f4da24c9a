/*
 * Backs the conversation settings screen for one binder. It loads the binder through
 * BinderInteractor, keeps lists of members, deleted members and teams, and pushes sorted member
 * lists, pin counts, presence, and suspended or pending state to a
 * ConversationSettingsContract.View. Calls must come in order: initialize(binder) sets up relation
 * subscriptions, relationInteractor, chatController and pinManager; onViewCreate(view) then starts
 * the load. When binderCallback.onBinderLoadSuccess fires, it subscribes to tags, pins, members
 * and teams. Many can/show/is queries read binderObject once loaded is true and fall back to the
 * cached UserBinder before that. cleanup() removes the subscriptions and releases the managers.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.PinObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.PinManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the tag, team and presence callbacks itself, so the interactor (via init and
 * setOnBinderTeamsCallback) and the presence manager deliver those events straight to this
 * presenter.
 */
class ConversationSettingsPresenter implements ConversationSettingsContract.Presenter,
        BinderInteractor.OnBinderTagCallback, BinderInteractor.OnBinderTeamCallback, PresenceManager.Listener {
    /**
     * Set in onViewCreate and cleared in onViewDestroy; asynchronous callbacks can arrive after
     * that, which is why most view calls are guarded by a null check.
     */
    ConversationSettingsContract.View view;
    BinderObject binderObject;
    /**
     * Binder handed to initialize; it answers queries while loaded is false and is what the
     * notification, leave and resend operations act on.
     */
    UserBinder binder;
    /**
     * False until onBinderLoadSuccess or onBinderUpToDate, and reset to false by onViewCreate; it
     * picks binderObject or binder as the data source in the query methods.
     */
    private boolean loaded = false;
    /**
     * Members that updateMembers classed as human (non-bot, or the owner bot of an inbox); its
     * size is the total passed to the view.
     */
    private final List<BinderMember> memberList = new ArrayList<>();
    /**
     * Deleted members kept for display, rebuilt from scratch on each updateMembers call.
     */
    private final List<BinderMember> deletedMemberList = new ArrayList<>();
    /**
     * Defaults to true and is read from the current user in initialize; when true, members that
     * came from a team are hidden and the teams themselves are listed instead.
     */
    private boolean internalUser = true;
    /**
     * Replaced by the subscribeTeams result and grown or shrunk by the onBinderTeams callbacks.
     */
    private List<BinderMember> teamList = new ArrayList<>();
    /**
     * Set from my own member entry in updateMembers; while true, canLeave returns false.
     */
    private boolean myselfFromTeam = false;
    private final BinderInteractor.OnBinderCallback binderCallback = new BinderInteractor.EmptyOnBinderCallback() {
        @Override
        public void onBinderLoadSuccess(boolean isUpToDate) {
            Log.d("ConversationSettings", "onBinderLoadSuccess, upToDate={}", isUpToDate);
            loaded = true;

            binderInteractor.subscribeTags(new Interactor.Callback<List<BinderTag>>() {
                @Override
                public void onCompleted(List<BinderTag> tags) {
                    handleTags(tags);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
            // pinCount starts from the retrieved pin list and pinListener then moves it by the
            // size of each batch, e.g. 3 retrieved plus a batch of 2 created shows 5.
            pinManager.subscribe(pinListener);
            pinCount = pinManager.retrieve().size();
            if (view != null) {
                view.showPinCount(pinCount);
            }
            autoAcceptBinder(binder);
            if (view != null) {
                view.updateAbstractView();
                view.updateNotificationView();
                view.updateLeaveView();
                view.updateDuplicateView();
                subscribeMembers();
                if (internalUser) {
                    // Teams are subscribed only for internal users, matching refreshMemberList,
                    // which lists teams only for them.
                    subscribeTeams();
                }
                updatePendingState();
            }
        }

        @Override
        public void onBinderUpToDate() {
            Log.d("ConversationSettings", "onBinderUpToDate");
            loaded = true;
            reloadMembers(false);
            autoAcceptBinder(binder);
        }

        @Override
        public void onBinderUpdated() {
            Log.d("ConversationSettings", "onBinderUpdated");
            if (view != null) {
                view.updateAbstractView();
                view.updateNotificationView();
                updatePendingState();
            }
        }

        @Override
        public void onBinderDeleted() {
            Log.d("ConversationSettings", "onBinderDeleted");
            if (view != null) {
                view.exit();
            }
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {
            Log.d("ConversationSettings", "onBinderMembersCreated()");
            reloadMembers(false);
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {
            Log.d("ConversationSettings", "onBinderMembersDeleted()");
            boolean isLeft = false;
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    isLeft = true;
                    break;
                }
            }
            Log.d("ConversationSettings", "isLeft = {}", isLeft);
            reloadMembers(isLeft);
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {
            Log.d("ConversationSettings", "onBinderMembersUpdated()");
            if (view != null) {
                view.updateAbstractView();
            }
            reloadMembers(false);
            updatePendingState();
        }
    };

    private MEPContactManager contactManager;
    private MXObjectsListener2<UserRelation> relationsListener;
    final BinderInteractor binderInteractor;
    private final PresenceManager presenceManager;
    private UserRelation relation;
    /**
     * Orders the member list: myself first, then owners, then the rest. Within owners, active ones
     * come before deleted or disabled ones, and ties are broken by case-insensitive name. For
     * example, [Bob (member), Carl (deleted owner), Alice (owner), me] sorts to [me, Alice, Carl,
     * Bob]. Deleted or disabled status is only compared between two owners.
     */
    final private Comparator<BinderMemberWrapper> memberComparator = new Comparator<BinderMemberWrapper>() {
        @Override
        public int compare(BinderMemberWrapper bm1, BinderMemberWrapper bm2) {
            if (bm1.isMyself())
                return -1;
            if (bm2.isMyself())
                return 1;
            if (bm1.isOwner() && !bm2.isOwner())
                return -1;
            if (!bm1.isOwner() && bm2.isOwner())
                return 1;
            if (bm1.isOwner() && bm2.isOwner()) {
                if ((bm1.isDeleted() || bm1.isDisabled()) && !bm2.isDeleted() && !bm2.isDisabled())
                    return 1;
                if ((!bm1.isDeleted() && !bm1.isDisabled()) && (bm2.isDeleted() || bm2.isDisabled()))
                    return -1;
            }

            return bm1.getName().compareToIgnoreCase(bm2.getName());
        }
    };
    /**
     * Registered in initialize for relation binders only, and removed in cleanup; an update
     * refreshes the header, the member list and the pending flag.
     */
    private final RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
        @Override
        public void onRelationUpdated(UserRelation relation) {
            if (view != null) {
                view.updateAbstractView();
                refreshMemberList();
                updatePendingState();
            }
        }
        @Override
        public void onRelationDeleted(UserRelation relation) {
            updatePendingState();
        }
    };
    private final RelationManager relationManager;
    /**
     * Read once when the presenter is constructed; unlike internalUser, initialize does not
     * refresh it.
     */
    private final boolean externalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
    private final UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
    private UserRelationInteractorImpl relationInteractor;
    /**
     * Mirrors the API_BELRAZO_SOCIAL_SUSPENDED tag; handleTags sets it, and it blocks invites and
     * feeds the pending state.
     */
    private boolean suspended;
    private PinManager pinManager;
    private int pinCount;

    /**
     * Keeps pinCount in step with pin creation and deletion by batch size; updates do not change
     * the count.
     */
    private MXObjectsListener<PinObject> pinListener = new MXObjectsListener<PinObject>() {
        @Override
        public void onCreated(Collection<PinObject> pins) {
            pinCount += pins.size();
            if (view != null) {
                view.showPinCount(pinCount);
            }
        }

        @Override
        public void onUpdated(Collection<PinObject> pins) {

        }

        @Override
        public void onDeleted(Collection<PinObject> pins) {
            pinCount -= pins.size();
            if (view != null) {
                view.showPinCount(pinCount);
            }
        }
    };

    /**
     * The list last passed to queryUserPresence; onPresentitiesUpdated writes the new statuses
     * into these same objects.
     */
    List<BinderMember> presenceMembers;

    /**
     * Registers binderCallback plus this presenter as the second callback with the interactor.
     * Loading waits for initialize and onViewCreate.
     */
    ConversationSettingsPresenter() {
        this.binderInteractor = new BinderInteractorImpl();
        this.binderInteractor.init(binderCallback, this);
        this.presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        this.relationManager = MEPCoreManager.getInstance().getRelationManager();
    }

    @Override
    public boolean canDelete() {
        return !binder.isConversation() && !binder.isRelation() && isOwner() && !binder.isInactivated();
    }

    @Override
    public boolean canDuplicate() {
        boolean allowStartConversation = MEPCoreManager.getInstance().getACLManager().canStartConversation();
        boolean allowShareInternally = MEPCoreManager.getInstance().getACLManager().canShareInternally();
        boolean inboxFlag = (binderObject != null) && binderObject.isInbox();
        return !externalUser &&
                BinderUtil.isProjectConversation(binderObject) &&
                !binder.isInactivated() &&
                allowStartConversation &&
                allowShareInternally &&
                !inboxFlag;
    }

    @Override
    public boolean canInvite() {
        MEPCoreManager.getInstance().getACLManager();
        if (!MEPCoreManager.getInstance().getACLManager().canInviteContactFromConversation()) {
            return false;
        }

        if (loaded) {
            if (BinderUtil.isDeactivated(binderObject)) {
                return false;
            }
            if (BinderUtil.isPendingSocialChannel(binderObject)) {
                return false;
            }
            if (suspended) {
                return false;
            }
            if (isConversation() && !BinderUtil.isCollaboratorConversation(binderObject)) {
                // always can't invite someone in a conversation
                return false;
            }
            if (!isMyselfActive()) {
                // can't invite someone if I have left the binder
                return false;
            }
            // An external user may invite only into a binder they own.
            if (externalUser && !binderObject.getOwner().isMyself()) {
                return false;
            }
            if (binderObject.isRelation() && externalUser) {
                return false;
            }
        } else {
            if (BinderUtil.isDeactivated(binder)) {
                return false;
            }
            if (BinderUtil.isPendingSocialChannel(binder)) {
                return false;
            }
            if (suspended) {
                return false;
            }
            if (isConversation() && !BinderUtil.isCollaboratorConversation(binder)) {
                // always can't invite someone in a conversation
                return false;
            }
            if (!isMyselfActive()) {
                // can't invite someone if I have left the binder
                return false;
            }
            if (externalUser && !binder.isOwner()) {
                return false;
            }
            if (binder.isRelation() && externalUser) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canInviteGuest() {
        if (loaded) {
            return !externalUser && (binderObject.isRelation() || binderObject.isInbox() || BinderUtil.isCollaboratorConversation(binderObject));
        } else {
            return !externalUser && (binder.isRelation() || binder.isInbox() || BinderUtil.isCollaboratorConversation(binder));
        }
    }

    @Override
    public boolean canLeave() {
        if (!FeatureConfig.isLeaveChatEnabled()) {
            return false;
        }
        if (myselfFromTeam) {
            return false;
        }
        if (isOwner()) {
            return false;
        }
        if (externalUser) {
            return false;
        }
        if (BinderUtil.isMyPrivateConversation(binder)) {
            return false;
        }
        return !BinderUtil.isDeactivated(binder);
    }

    @Override
    public void cleanup() {
        binderInteractor.cleanup();
        if (relation != null) {
            relationManager.unsubscribeRelationUpdated(relation, relationListener);
        }
        if (contactManager != null) {
            contactManager.unsubscribeRelations(relationsListener);
        }
        if (relationInteractor != null) {
            relationInteractor.cleanup();
            relationInteractor = null;
        }
        if (pinManager != null) {
            pinManager.cleanup();
            pinManager = null;
        }
        if (presenceManager != null) {
            presenceManager.unsubscribe(this);
        }
        chatController = null;
    }

    @Override
    public void delete() {
        if (binderObject != null && binderObject.isLocal()) {
            LocalBoardUtils.deleteLocalBoard(binderObject.getObjectId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i("ConversationSettings", "deleteLocalBoard: ");
                    if (view != null) {
                        view.exit();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e("ConversationSettings", "deleteLocalBoard: errorCode={}, message={}", errCode, errMsg);

                }
            });
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        binderInteractor.deleteBinder(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i("ConversationSettings", "deleteBinder: ");
                if (view != null) {
                    view.hideProgress();
                    view.exit();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("ConversationSettings", "deleteBinder: errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public List<BinderMember> getAllMembersAndTeams() {
        List<BinderMember> members = new ArrayList<>();
        members.addAll(memberList);
        members.addAll(teamList);
        return members;
    }

    @Override
    public BinderObject getBinderObject() {
        if (binderInteractor == null) {
            return null;
        }
        return binderInteractor.getBinder();
    }

    @Override
    public String getEmail() {
        return binderObject.getEmailAddress();
    }

    @Override
    public int getNotificationLevel() {
        return binder.getNotificationLevel();
    }

    @Override
    public String getTitle() {
        if (loaded) {
            return BinderUtil.getDisplayTitle(binderObject);
        } else {
            return BinderUtil.getDisplayTitle(binder);
        }
    }

    @Override
    public boolean hasExternalUser() {
        return binder.isExternal();
    }

    @Override
    public boolean hasSocialUser() {
        if (loaded) {
            return BinderUtil.isSocialConversation(binderObject);
        } else {
            return BinderUtil.isSocialConversation(binder);
        }
    }

    @Override
    public boolean isBinderDelegate() {
        BinderObject binderObject = binderInteractor.getBinder();
        if (binderObject == null)
            return false;

        for (BinderMember member : binderObject.getMembers()) {
            if (member.isMyself())
                return member.isDelegate();
        }
        return false;
    }

    @Override
    public boolean isConversation() {
        if (loaded) {
            return binderObject.isConversation();
        } else {
            return binder.isConversation();
        }
    }

    @Override
    public boolean isExternal() {
        return externalUser;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isMemberApprovalEnabled() {
        return binderObject.isMemberApproveEnabled();
    }

    @Override
    public boolean isNotificationOff() {
        return binder.isNotificationOff();
    }

    @Override
    public boolean isOwner() {
        if (loaded && binderObject.getOwner() != null) {
            return binderObject.getOwner().isMyself();
        } else {
            return binder.isOwner();
        }
    }

    public boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void leave() {
        if (view != null) {
            view.showProgress();
        }
        binderInteractor.deleteBinder(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("ConversationSettings", "leave conversation[binder={}] successfully.", binder.getBinderId());
                if (view != null) {
                    view.hideProgress();
                    view.exit();
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.d("ConversationSettings", "leave conversation[binder={}] failed, error={}, msg={}.",
                        binder.getBinderId(), errorCode, description);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void makeOwner(BinderMember member) {
        view.showProgress();
        binderInteractor.setMemberAsOwner(member, new MakeOwnerCallback(this, member));
    }

    /**
     * Taken in initialize from the ActionListenerManager registry under the binder id, or created
     * there when nothing is registered.
     */
    private ChatControllerImpl chatController;

    @Override
    public boolean notifyResendRelationInvite() {
        if (chatController == null || chatController.getResendRelationInvitationListener() == null) {
            return false;
        }
        UserObject relation = findResendTarget();
        if (relation == null) {
            return false;
        }
        return chatController.getResendRelationInvitationListener().onResendRelationInvite(new ChatImpl(binder), relation);
    }

    @Override
    public void onBinderTagsCreated(List<BinderTag> tags) {
        handleTags(tags);
    }

    @Override
    public void onBinderTagsDeleted(List<BinderTag> tags) {
        handleTags(tags);
    }

    @Override
    public void onBinderTagsUpdated(List<BinderTag> tags) {
        handleTags(tags);
    }

    @Override
    public void onBinderTeamsCreated(List<BinderMember> teams) {
        teamList.addAll(teams);
        refreshMemberList();
    }

    @Override
    public void onBinderTeamsDeleted(List<BinderMember> teams) {
        teamList.removeAll(teams);
        refreshMemberList();
    }

    @Override
    public void onBinderTeamsUpdated(List<BinderMember> teams) {
        refreshMemberList();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceDataList) {
        if (presenceMembers != null && presenceMembers.size() > 0) {
            for (PresenceInteractor.PresenceData presenceData : presenceDataList) {
                for (UserObject member : presenceMembers) {
                    if (presenceData.userId.equals(member.getUserId())) {
                        member.setPresenceStatus(presenceData.status);
                        break;
                    }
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
    }

    @Override
    public void queryUserPresence(List<BinderMember> members) {
        presenceMembers = members;
        presenceManager.query(members, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("ConversationSettings", "query presence status successfully.");
                if (view != null) {
                    view.notifyPresenceUpdated(members);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.d("ConversationSettings", "query presence status failed, code={}, msg={}", errorCode, description);
            }
        });
    }

    @Override
    public void reactiveSocialConnection(final View anchor) {
        if (relationInteractor != null && BinderUtil.isSocialConversation(binder)) {
            relationInteractor.reactivateSocialConnection(binder.getBinderId(), binder.getSocialType(), new ReactivateSocialCallback(this, anchor));
        }
    }

    @Override
    public void removeMember(BinderMember member) {
        if (member == null) {
            return;
        }
        binderInteractor.removeMember(member, new RemoveMemberCallback(this, member));
    }

    @Override
    public void renameConversation(final String name) {
        if (view != null) {
            view.showProgress();
        }
        Log.d("ConversationSettings", "renameConversation(), name: {}", name);
        binderInteractor.renameBinder(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("ConversationSettings", "rename conversation[binder={}, name={}] successfully.",
                        binder.getBinderId(), name);
                if (view != null) {
                    view.updateAbstractView();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.d("ConversationSettings", "rename conversation[binder={}, name={}] failed, error={}, msg={}.",
                        binder.getBinderId(), name, errorCode, description);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void resendInvitation(final View anchor) {
        if (relationInteractor == null || binder == null) {
            return;
        }
        if (binder.getSocialType() == 0) {
            // When phone sign-up is enabled, there is no relation, or the relation has no email,
            // the user is asked for contact details through the view instead of sending
            // automatically.
            if (isPhoneNumberSignUpEnabled() || relation == null || TextUtils.isEmpty(relation.getEmail())) {
                // Enable phone number sign up
                // OR relation user has no valid email
                // try to show a dialog to input user's email/phone

                if (view != null) {
                    view.openResendInvitationView(anchor);

                }
            } else {
                UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
                relationInteractor.createBelrazoChannel(relation, true, new ResendInvitationCallback(this, anchor));
            }

        } else {

            BinderMember member = RelationManager.findClientMember(binder);
            // Without a client member there is nobody to re-invite, so a failed result is reported
            // at once.
            if (member == null) {
                // didn't found client object
                if (this.view != null) {
                    this.view.updateResendResult(binder, false);
                }
                return;
            }
            relationInteractor.reInviteSocialChannel(member.getUserId(), member.getEmail(),
                    member.getPhoneNum(), binder.getSocialType(), new ResendSocialInvitationCallback(this, anchor));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            refreshMemberList();
            if (view != null) {
                view.updateAbstractView();
                view.updateNotificationView();
                view.updateLeaveView();
                view.updateDuplicateView();
            }
        }
    }

    @Override
    public boolean showClientNotificationSettings() {
        if (FeatureConfig.isChatNotificationsSettingHidden()) {
            Log.d("ConversationSettings", "showClientNotificationSettings: disabled in feature config");
            return false;
        }

        if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().showClientNotificationSettings()) {
            Log.d("ConversationSettings", "showClientNotificationSettings: client notification settings is unchecked");
            return false;
        }

        return binder != null && (binder.isConversation() ||
                binder.isInbox() || binder.isRelation() || binder.isProjectBinder());
    }

    @Override
    public boolean showEmail() {
        if (externalUser) {
            if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().showConversationEmailForClient()) {
                Log.d("ConversationSettings", "showEmail: conversation email address for client users is unchecked");
                return false;
            }

            return binder != null && (binder.isConversation() ||
                    binder.isRelation() || binder.isProjectBinder());

        } else {
            return MEPCoreManager.getInstance().getACLManager().showConversationEmail();
        }
    }

    @Override
    public boolean showResendInviteView() {
        if (chatController != null && chatController.getResendInviteCallback() != null) {
            if (!chatController.getResendInviteCallback().canShowResendInviteView()) {
                return false;
            }
        }

        boolean deactivated;
        if (binderObject != null) {
            deactivated = BinderUtil.isDeactivated(binderObject);
        } else if (binder != null) {
            deactivated = BinderUtil.isDeactivated(binder);
        } else {
            return true;
        }

        return !deactivated;
    }

    @Override
    public boolean showTodo() {
        return MEPCoreManager.getInstance().getACLManager().showToDo() &&
                Flaggr.getInstance().isEnabled(R.bool.enable_todo) && !hasSocialUser();
    }

    @Override
    public void updateNotificationLevel(final int level) {
        if (getNotificationLevel() == level) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        userBindersInteractor.setNotificationLevel(binder, level, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("ConversationSettings", "update notification level[binder={}, level={}] successfully.",
                        binder.getBinderId(), level);
                if (view != null) {
                    view.updateNotificationView();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.d("ConversationSettings", "update notification level[binder={}, level={}] failed, error={}, msg={}",
                        binder.getBinderId(), level, errorCode, description);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void subscribeMembers() {
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                updateMembers(members);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The team list is cleared and then replaced by the subscription result. The new list appears
     * on the next refreshMemberList call, for example from updateMembers.
     */
    private void subscribeTeams() {
        teamList.clear();
        binderInteractor.subscribeTeams(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                Log.d("ConversationSettings", "subscribeTeams teams = {}", members);
                teamList = members;
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }


    /**
     * Builds wrappers with caching on while sorting and turns caching off before unwrapping them.
     * The count passed is memberList.size(), which includes team-derived members even when they
     * are hidden. Example: 5 members (1 from a team), 1 deleted member and 2 teams for an internal
     * user give 7 sorted rows and a total of 5.
     */
    private void refreshMemberList() {
        List<BinderMemberWrapper> smembers = new ArrayList<>();
        List<BinderMember> members = new ArrayList<>();
        for (BinderMember member : memberList) {
            if (internalUser && member.isFromTeam())  {
                continue;
            }
            members.add(member);
            BinderMemberWrapper wrapper = BinderMemberWrapper.wrap(member);
            wrapper.setEnableCache(true);
            smembers.add(wrapper);
        }
        for (BinderMember member : deletedMemberList) {
            if (internalUser && member.isFromTeam())  {
                continue;
            }
            BinderMemberWrapper wrapper = BinderMemberWrapper.wrap(member);
            wrapper.setEnableCache(true);
            smembers.add(wrapper);
        }
        if (internalUser) {
            for (BinderMember member: teamList) {
                BinderMemberWrapper wrapper = BinderMemberWrapper.wrap(member);
                wrapper.setEnableCache(true);
                smembers.add(wrapper);
            }
        }
        if (view != null) {
            Collections.sort(smembers, memberComparator);
            // Holds the wrappers' user objects in the sorted order.
            List result = new ArrayList<>();
            for (BinderMemberWrapper wrapper: smembers) {
                wrapper.setEnableCache(false);
                result.add(wrapper.getUserObject());
            }
            // Relation, inbox and collaborator binders get an owner section and an others section;
            // every other binder gets a single list.
            if (binder.isRelation() || binder.isInbox() || BinderUtil.isCollaboratorConversation(binder)) {
                updateMemberView(result, memberList.size());
            } else {
                view.updateMemberView(result, memberList.size(), null, 0);
            }
            view.hideProgress();
        }
    }

    private void updatePendingState() {
        // Applies only to relation binders. A local binder is never pending; otherwise channel
        // status 10 or 20 means pending, as does a suspended binder that is not inactivated.
        if (view != null && binderObject != null && binderObject.isRelation()) {
            int status = BinderUtil.getChannelStatus(binderObject);
            boolean pending = (!binderObject.isLocal() && (status == 10
                    || status == 20
                    || (suspended && !binderObject.isInactivated())));
            view.onUserRelationPending(pending);
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        this.internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        if (this.binder.isRelation()) {
            this.relation = relationManager.findRelation(this.binder);
            if (relation != null) {
                relationManager.subscribeRelationUpdated(relation, relationListener);
            }
            contactManager = MEPCoreManager.getInstance().getMEPContactManager();
            relationsListener = new MXObjectsListener2<UserRelation>() {
                @Override
                public void onInit(Collection<UserRelation> collection) {

                }

                @Override
                public void onCreated(Collection<UserRelation> relations) {
                    // When the known relation has status 0, it is looked up again so the header
                    // reflects the newly created relation.
                    if (relation != null && relation.getStatus() == 0) {
                        relation = relationManager.findRelation(ConversationSettingsPresenter.this.binder);
                    }
                    if (view != null) {
                        view.updateAbstractView();
                    }
                }

                @Override
                public void onUpdated(Collection<UserRelation> relations) {

                }

                @Override
                public void onDeleted(Collection<UserRelation> relations) {

                }
            };
            contactManager.subscribeRelations(relationsListener);
        }

        // Builds a BinderObject keyed by the binder id; later queries read through this entity.
        binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());

        relationInteractor = new UserRelationInteractorImpl();
        relationInteractor.init(SdkFactory.getBinderSdk(), null);

        chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(this.binder.getBinderId(),
                "ChatController");
        if (chatController == null) {
            chatController = new ChatControllerImpl(new ChatImpl(this.binder), false);
            // Returns true only when a relation object is supplied and the client delegate has a
            // resend listener, which then receives the chat and the relation sequence.
            chatController.setOnResendRelationInviteListener((chat, relationObject) -> {
                if (relationObject != null) {
                    MEPClientDelegateImpl delegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
                    MEPClientDelegate.OnResendInvitationListener listener = delegate.getResendInvitationListener();
                    if (listener != null) {
                        Log.i("ConversationSettings", "click resend invite: notify callback, chat={}, relationID={}", relationObject.getSequence());
                        listener.onResendInvitation(new MEPChatImpl(chat), relationObject.getSequence());
                        return true;
                    }
                }
                return false;
            });
            // Reports true exactly when the client delegate has a resend invitation listener.
            chatController.setOnResendRelationInviteCallback(() -> {
                MEPClientDelegateImpl delegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
                if (delegate.getResendInvitationListener() != null) {
                    return true;
                }
                return false;
            });
        }

        pinManager = new PinManager(SdkFactory.getBinderSdk(), binder.getBinderId());
    }

    @Override
    public void onViewCreate(ConversationSettingsContract.View view) {
        this.view = view;
        view.showProgress();
        loaded = false;
        // The collaborator conversion runs before load, so the load uses the converted binder.
        BinderUtil.convertCollaboratorConversation(binder);
        binderInteractor.load(binder, null);
        if (internalUser) {
            binderInteractor.setOnBinderTeamsCallback(this);
        }
        if (presenceManager != null) {
            presenceManager.subscribe(this);
        }
    }

    /**
     * With checkRemoval set, the screen exits when my own member is missing from the fresh list;
     * otherwise the members are applied as usual. Errors are ignored.
     */
    private void reloadMembers(final boolean checkRemoval) {
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                if (checkRemoval) {
                    boolean removed = true;
                    for (BinderMember member : members) {
                        if (member.isMyself()) {
                            removed = false;
                            break;
                        }
                    }
                    if (removed) {
                        Log.i("ConversationSettings", "I was deleted or leave from this binder");
                        if (view != null) {
                            view.exit();
                        }
                        return;
                    } else {
                        updateMembers(members);
                    }
                } else {
                    updateMembers(members);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    private void updateMembers(List<BinderMember> members) {
        List<BinderMember> bots = new ArrayList<>();
        List<BinderMember> humans = new ArrayList<>();
        if (members != null) {
            for (BinderMember member : members) {
                // Bots are split out, except the owner bot of an inbox, which stays among the
                // human members.
                if (member.isBot() && (!binderObject.isInbox() || !member.isOwner())) {
                    bots.add(member);
                } else {
                    humans.add(member);
                }
                if (member.isMyself()) {
                    myselfFromTeam = member.isFromTeam();
                }
            }
        }
        if (view != null) {
            view.updateBotsView(bots, bots.size());
        }
        memberList.clear();
        memberList.addAll(humans);

        deletedMemberList.clear();
        // An entry survives this loop only if it is an owner, matches the non-owner peer of a
        // private conversation, or is an external user in a relation or inbox seen by an internal
        // user. Every other entry is removed before the list is copied.
        List<BinderMember> deletedMembers = binderObject.getDeletedUsers();
        for (Iterator<BinderMember> it = deletedMembers.iterator(); it.hasNext(); ) {
            BinderMember member = it.next();
            if (member.isOwner()) {
                // ignore the deleted owner
                continue;
            }

            if (isConversation()) {
                BinderMember deletedMember = BinderUtil.findNonOwnerPeerFromPrivateConversation(binderObject);
                if (deletedMember != null && member.getUserId().equals(deletedMember.getUserId())) {
                    // ignore the deleted member of the private conversation
                    continue;
                }
            }

            if ((binderObject.isRelation() || binderObject.isInbox()) && !externalUser && member.isExternalUser()) {
                continue;
            } else {
                it.remove();
            }
        }
        deletedMemberList.addAll(deletedMembers);

        // External viewers of a relation also get the deleted owners, skipping any already
        // present.
        if (binderObject.isRelation() && MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            // External users also see the deleted owners
            for (BinderMember member : binderObject.getDeletedOwners()) {
                if (!deletedMemberList.contains(member)) {
                    deletedMemberList.add(member);
                }
            }
        }

        // Social conversations add every deleted external member not already listed.
        if (BinderUtil.isSocialConversation(binderObject)) {
            // Always include all the deleted externals
            for (BinderMember member : binderObject.getDeletedMembers()) {
                if (!deletedMemberList.contains(member) && member.isExternalUser()) {
                    deletedMemberList.add(member);
                }
            }
        }

        refreshMemberList();
        if (view != null) {
            view.updateAbstractView();
            view.updateLeaveView();
            view.updateDuplicateView();
        }
    }

    /**
     * Before the load this uses the cached binder status; after it, my entry in binderObject. Only
     * status 0 counts as active.
     */
    private boolean isMyselfActive() {
        if (loaded) {
            BinderMember myselfInBinder = binderObject.getMyselfInBinder();
            return myselfInBinder != null && myselfInBinder.getStatus() == 0;
        } else {
            return binder.getStatus() == 0;
        }
    }

    /**
     * Only the suspended tag is read: a value of "1" sets suspended, and any other value clears
     * it. The loop stops at the first match.
     */
    private void handleTags(List<BinderTag> tags) {
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag.getName().equals("API_BELRAZO_SOCIAL_SUSPENDED")) {
                    suspended = "1".equals(tag.getValue());
                    if (view != null) {
                        view.updateSuspendedState(suspended);
                    }
                    refreshMemberList();
                    updatePendingState();
                    break;
                }
            }
        }
    }

    /**
     * Social type 0 resolves the relation through RelationManager; other types look for the client
     * member. Null is returned before initialize or after cleanup.
     */
    private UserObject findResendTarget() {
        if (relationInteractor == null || binder == null) {
            return null;
        }

        UserObject relation = null;

        if (binder.getSocialType() == 0) {
            relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
        } else {
            relation = RelationManager.findClientMember(binder);
        }
        return relation;
    }

    /**
     * Splits the sorted list into owners or external users and the rest. activeCount skips deleted
     * entries, except deleted externals in a social conversation. Example: active owner A, deleted
     * external B in a social chat, deleted owner C, with a total of 5, gives 3 in the first group,
     * 2 active, and 3 passed as the remaining count.
     */
    private void updateMemberView(List<BinderMember> members, int totalMember) {
        if (members == null || members.isEmpty()) {
            return;
        }
        List<BinderMember> owners = new ArrayList<>();
        int activeCount = 0;
        for (BinderMember member : members) {
            if (!member.isOwner() && !member.isExternalUser()) {
                continue;
            }
            owners.add(member);
            if (member.isDeleted() && !(member.isExternalUser() && BinderUtil.isSocialConversation(binder))) {
                continue;
            }
            ++activeCount;
        }
        // Removes the owner group from members, so members now holds only the second section.
        members.removeAll(owners);
        if (view != null) {
            view.updateMemberView(owners, activeCount, members, totalMember - activeCount);
        }
    }

    /**
     * Only a binder with status 10 is accepted automatically; the outcome is only logged, and the
     * cached binder is not updated here.
     */
    private void autoAcceptBinder(UserBinder binder) {
        if (binder.getStatus() == 10) {
            Log.d("ConversationSettings", "acceptBinder(): auto join to the binder");
            UserBindersInteractor interactor = InteractorFactory.getInstance().makeUserBindersInteractor();
            interactor.acceptBinder(binder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i("ConversationSettings", "acceptBinder: success");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.w("ConversationSettings", "acceptBinder: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }
}
