/*
 * Couples a chat screen with a presenter that loads one binder, keeps the screen refreshed from
 * binder callbacks, tracks the chat peer's presence, and starts calls or meetings from the chat.
 * The lifecycle runs initialize, then onViewCreate, which starts the load, then
 * onBinderLoadSuccess, which subscribes members and presence; cleanup undoes those subscriptions.
 * A call action on a local binder is first diverted into a sync of the local board. The two helper
 * callbacks finish that sync and post a SwitchBinderEvent, and switchToNewBinder replays the
 * chosen action with pendingSwitch set so the sync is not repeated. Member lists for calls and
 * scheduling have bots filtered out, optionally lose pending contacts, and get teams appended for
 * internal users.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the chat screen's view and presenter; the helper callbacks in this package read the
 * presenter's package-private fields.
 */
public interface ChatContract {

    /**
     * Screen operations the presenter drives; hideProgress, used after call and meet attempts, is
     * not declared here and so comes from MvpView.
     */
    interface View extends MvpView {

        void updateUI();

        void navigatorToScheduleMeet(List<BinderMember> members);

        void showStartMeetProgress();

        void navigateToMeet(String meetId);

        void navigateToCallNow(List<BinderMember> peerMembers, BinderObject binderObject);

        void showCallFailedAlert();

        void showAudioCallProgress();

        void navigateToAudioCall(BinderMember peerMember);

        void showPresenceInfo(PresenceInteractor.PresenceData data);
    }

    /**
     * Also serves as the binder interactor's listener: initialize registers it, so load results
     * and member changes arrive in the callbacks below.
     */
    class Presenter implements MvpPresenter<View, UserBinder>, BinderInteractor.OnBinderCallback {
        /**
         * Null until onViewCreate and again after onViewDestroy; package-private so
         * QueryBinderCallback and SyncLocalBoardCallback can show alerts on it.
         */
        View view;
        /**
         * Created in initialize with only its object id set here; package-private so the sync
         * callbacks can read that id.
         */
        BinderObject binderObject;
        private BinderInteractor binderInteractor;
        private UserBinder userBinder;
        /**
         * Peer of a two-person chat, chosen by navigateToCallNow or startAudioCall; cleanup is the
         * only place that sets it back to null.
         */
        private BinderMember peerMember;
        /**
         * True once a local board sync has started or switchToNewBinder has run; while it is set,
         * trySyncLocalBoard lets call actions proceed instead of syncing again.
         */
        private boolean pendingSwitch;

        private PresenceManager presenceManager;
        /**
         * User whose presence is shown; while it is null the listener ignores every update.
         */
        private UserObject presenceUser;
        private PresenceManager.Listener presenceListener = new PresenceManager.Listener() {
            @Override
            public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presentities) {
                for (PresenceInteractor.PresenceData data : presentities) {
                    // Updates for other users are skipped; a batch holding several entries for
                    // this user shows each of them in turn.
                    if (presenceUser == null || !data.userId.equals(presenceUser.getUserId()))
                        continue;
                    Log.d("ChatContract.Presenter", "Presence changed, user={}, data={}", presenceUser, data);
                    if (view != null) {
                        view.showPresenceInfo(data);
                    }
                }
            }
        };

        /**
         * Binder id stored by switchToNewBinder; the next binder load result, whether success,
         * error or failure, deletes the local board with this id and clears the field.
         */
        private String newBinderId; // for local board

        public boolean canShowPresenceStatus() {
            boolean enabled = FeatureConfig.isUserPresenceEnabled();
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            if (userBinder == null) {
                return enabled;
            }
            return !userBinder.isLocal() && enabled && (BinderUtil.isMyPrivateConversation(userBinder)
                    || userBinder.isRelation() && !BinderUtil.isSocialConversation(userBinder) && (me.isExternalUser() || userBinder.isOwner()));
        }

        @Override
        public void cleanup() {
            // Resets call and switch state, and releasing and nulling the interactor turns
            // preScheduleMeet and loadMembersForCall into no-ops afterwards.
            peerMember = null;
            pendingSwitch = false;
            if (binderInteractor != null) {
                binderInteractor.cleanup();
                binderInteractor = null;
            }
            // Relies on presenceManager having been set by initialize; the unsubscribe runs even
            // if no subscription was ever made.
            presenceManager.unsubscribe(presenceListener);
        }

        public boolean isPrivateMeetingEnabled() {
            return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
        }

        public void navigateToCallNow() {
            // On a local binder this starts a sync and returns; the action is replayed later
            // through switchToNewBinder.
            if (trySyncLocalBoard(SwitchBinderEvent.Trigger.NAVIGATE_TO_CALL_NOW)) {
                return;
            }

            if (binderObject.isConversation() || binderObject.isRelation()) {
                if (binderObject != null) {
                    List<BinderMember> members = binderObject.getMembers();
                    // Exactly two members means a one-to-one chat, so the call goes straight to
                    // the other member; three members, for example, fall through to
                    // loadMembersForCall, which passes on the full filtered member list.
                    if (members.size() == 2) {
                        for (BinderMember member : members) {
                            if (!member.isMyself()) {
                                peerMember = member;
                                break;
                            }
                        }
                        if (view != null) {
                            List<BinderMember> selectedMembers = new ArrayList<>();
                            selectedMembers.add(peerMember);
                            view.navigateToCallNow(selectedMembers, binderObject);
                        }
                        return;
                    }
                }
            }
            loadMembersForCall();
        }

        @Override
        public void onBinderLoadError(int i, String s) {
            // A load error clears any pending local board, just as success does.
            cleanupLocalBoard();
        }

        @Override
        public void onBinderLoadFailed(int i, String s) {
            cleanupLocalBoard();
        }

        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            Log.d("ChatContract.Presenter", "onBinderLoadSuccess(), upToDate={}", upToDate);
            cleanupLocalBoard();

            binderInteractor.subscribeMembers(null);

            if (view != null) {
                view.updateUI();
            }
            // Presence is wired only after the load, because findPresenceUser inspects the loaded
            // binder's type and members.
            if (canShowPresenceStatus()) {
                presenceUser = findPresenceUser(binderObject);
                if (presenceUser != null) {
                    // Subscribing catches pushed changes, and the one-off query shows the current
                    // status without waiting for an update.
                    presenceManager.subscribe(presenceListener);
                    queryPresence();
                }
            }
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> list) {
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> list) {
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> list) {
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onBinderMemberTyping(BinderMember binderMember, long l) {
            // Nothing to do
        }

        @Override
        public void onBinderDeleted() {
            // Nothing to do
        }

        @Override
        public void onBinderUpdated() {
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onBinderThumbnailUpdated() {
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onBinderRoutingStatusUpdated() {
            // Nothing to do
        }

        @Override
        public void onBinderRSVPUpdated() {
            // Nothing to do
        }

        @Override
        public void onViewDestroy() {
            view = null;
        }

        /**
         * Gathers members for the schedule screen: bots are filtered out, pending contacts are
         * removed when private meetings are on, and teams are added for internal users. It does
         * nothing without an interactor, and an error from the member subscription or the team
         * lookup ends with no view call.
         */
        public void preScheduleMeet() {
            if (binderInteractor != null) {
                binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                    @Override
                    public void onCompleted(List<BinderMember> data) {
                        final List<BinderMember> members = FilterBotUtil.filterBotMembers(data);

                        if (isPrivateMeetingEnabled()) {
                            removePendingMembers(members, new Interactor.Callback<List<BinderMember>>() {
                                @Override
                                public void onCompleted(List<BinderMember> data) {
                                    navigateToScheduleMeet(data);
                                }

                                @Override
                                public void onError(int errorCode, String msg) {

                                }
                            });
                        } else {
                            navigateToScheduleMeet(members);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }
        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            // Nothing to do
        }

        @Override
        public void onBinderUpToDate() {
            // Nothing to do
        }

        @Override
        public void onBinderUpToDateFailed(int i, String s) {
            // Nothing to do
        }

        /**
         * One-off query whose result goes straight to the view; errors are only logged. It is a
         * no-op while presenceUser is null.
         */
        public void queryPresence() {
            if (presenceUser != null) {
                Log.d("ChatContract.Presenter", "queryPresence(), user={}", presenceUser);
                presenceManager.query(presenceUser, new Interactor.Callback<PresenceInteractor.PresenceData>() {
                    @Override
                    public void onCompleted(PresenceInteractor.PresenceData presence) {
                        Log.d("ChatContract.Presenter", "queryPresence() onCompleted, presence={}", presence);
                        if (view != null) {
                            view.showPresenceInfo(presence);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Log.e("ChatContract.Presenter", "queryPresence() onError, errorCode={}, msg={}", errorCode, msg);
                    }
                });
            }
        }

        public void queryPresenceForStartConversation(UserRelation relation) {
            if (canShowPresenceStatus()) {
                // Assigned before the null check, so a null relation clears the tracked user.
                presenceUser = relation;
                if (relation != null) {
                    presenceManager.subscribe(presenceListener);
                    queryPresence();
                }
            }
        }

        /**
         * Starts a one-to-one call from a two-member binder, over VOIP when available and
         * otherwise by starting a meet and inviting the peer. Any other member count, a team
         * member, or no peer found sends the flow to loadMembersForCall instead.
         */
        public void startAudioCall(boolean enableVideo) {
            if (this.binderObject == null) {
                Log.w("ChatContract.Presenter", "startAudioCall: no binder object!");
                return;
            }

            if (trySyncLocalBoard(enableVideo ? SwitchBinderEvent.Trigger.VIDEO_MEET_NOW : SwitchBinderEvent.Trigger.VOICE_MEET_NOW)) {
                return;
            }

            // In a conversation, the first member who isn't me becomes the peer before the member
            // count is checked.
            if (binderObject.isConversation()) {
                List<BinderMember> members = binderObject.getMembers();
                for (BinderMember member : members) {
                    if (!member.isMyself()) {
                        peerMember = member;
                        break;
                    }
                }
            }

            Log.d("ChatContract.Presenter", "startAudioCall: begin");
            if (this.binderObject != null) {
                // Me plus one user gives a direct call; me plus a team also counts as two, but it
                // sets hasTeam and falls back to the member list.
                if (binderObject.getMemberCount() == 2) {
                    boolean autoRecord = MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
                    List<BinderMember> members = this.binderObject.getMembers(true);
                    boolean hasTeam = false;
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (member.isTeam()) {
                                hasTeam = true;
                            } else if (!member.isMyself() && peerMember == null) {
                                peerMember = member;
                            }
                        }
                    }

                    Log.d("ChatContract.Presenter", "startAudioCall: mPeerMember={}", peerMember);
                    if (peerMember == null || hasTeam) {
                        loadMembersForCall();
                    } else {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            if (view != null) {
                                view.showAudioCallProgress();
                            }
                            // Audio is always on, video follows enableVideo, and recording follows
                            // the ACL auto-record setting.
                            CallModel.CallConfig callConfig = new CallModel.CallConfig();
                            callConfig.isAudioOn = true;
                            callConfig.isVideoOn = enableVideo;
                            callConfig.isRecordOn = autoRecord;
                            callConfig.originalBinder = this.userBinder;
                            callConfig.autoCreateBinder = false;
                            LiveMeetManager.getInst().startAudioCall(BinderUtil.getMeetTopic(this.binderObject),
                                    new UserImpl(peerMember),
                                    callConfig,
                                    new ApiCallback<CallSession>() {
                                        @Override
                                        public void onCompleted(CallSession callSession) {
                                            MXAudioCallManager.getInstance().setCallSession(callSession);
                                            if (view != null) {
                                                view.navigateToAudioCall(peerMember);
                                                view.hideProgress();
                                            }
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            if (view != null) {
                                                view.showCallFailedAlert();
                                                view.hideProgress();
                                            }
                                        }
                                    });
                        } else {
                            if (view != null) {
                                view.showStartMeetProgress();
                            }
                            // Snapshot of the peer, so the invite still targets this member if the
                            // field is reassigned or cleared before the meet starts.
                            final BinderMember invitedMember = peerMember;
                            LiveMeetManager.OnMeetStartCallback callback = new LiveMeetManager.OnMeetStartCallback() {
                                @Override
                                public void onMeetStartFailed(int code, String message) {
                                    if (view != null)
                                        view.hideProgress();
                                }

                                @Override
                                public void onMeetStarted(String meetId) {
                                    InviteesVO vo = new InviteesVO();
                                    List<String> list = new ArrayList<>();
                                    list.add(invitedMember.getUserId());
                                    vo.setUserIds(list);
                                    if (list.isEmpty()) {
                                        List<String> emailList = new ArrayList<>();
                                        emailList.add(invitedMember.getEmail());
                                        vo.setEmails(emailList);
                                    }
                                    // The meet was started with no invitees, so the peer is added
                                    // here by user id.
                                    LiveMeetManager.getInst().invite(vo, null, null);

                                    if (view != null) {
                                        view.navigateToMeet(meetId);
                                        view.hideProgress();
                                    }
                                }
                            };
                            LiveMeetManager.getInst().startMeet(
                                    BinderUtil.getMeetTopic(binderObject),
                                    Collections.emptyList(), autoRecord,
                                    callback);
                        }
                    }
                } else {
                    loadMembersForCall();
                }
            }
            Log.d("ChatContract.Presenter", "startAudioCall: end");
        }

        /**
         * Replays a call action after a local board sync. It records the new binder id for later
         * deletion and sets pendingSwitch so trySyncLocalBoard lets the action through; any
         * trigger other than the three handled here only stores that state.
         */
        public void switchToNewBinder(String newBinderId, SwitchBinderEvent.Trigger trigger) {
            this.newBinderId = newBinderId;
            this.pendingSwitch = true;
            if (trigger == SwitchBinderEvent.Trigger.VIDEO_MEET_NOW) {
                startAudioCall(true);
            } else if (trigger == SwitchBinderEvent.Trigger.VOICE_MEET_NOW) {
                startAudioCall(false);
            } else if (trigger == SwitchBinderEvent.Trigger.NAVIGATE_TO_CALL_NOW) {
                navigateToCallNow();
            }
        }

        /**
         * One-off member fetch, not a subscription, with the same bot and pending-contact
         * filtering as preScheduleMeet, ending in navigateToCallNowWithMembers; an error from the
         * fetch or the team lookup ends with no view call.
         */
        private void loadMembersForCall() {
            if (binderInteractor != null) {
                binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                    @Override
                    public void onCompleted(List<BinderMember> data) {
                        final List<BinderMember> members = FilterBotUtil.filterBotMembers(data);

                        if (isPrivateMeetingEnabled()) {
                            removePendingMembers(members, new Interactor.Callback<List<BinderMember>>() {
                                @Override
                                public void onCompleted(List<BinderMember> data) {
                                    navigateToCallNowWithMembers(data);
                                }

                                @Override
                                public void onError(int errorCode, String msg) {

                                }
                            });
                        } else {
                            navigateToCallNowWithMembers(members);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }
        }

        @Override
        public void initialize(UserBinder entity) {
            // A null entity leaves binderObject and the interactor unset, so onViewCreate loads
            // nothing.
            if (entity != null) {
                this.userBinder = entity;
                binderObject = new BinderObject();
                binderObject.setObjectId(this.userBinder.getBinderId());
                binderInteractor = createInteractor();
                binderInteractor.init(this);
            }

            // Fetched even without an entity, because cleanup unsubscribes from it
            // unconditionally.
            presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        }

        @Override
        public void onViewCreate(View view) {
            this.view = view;
            if (binderInteractor != null && userBinder != null) {
                // The load starts only once a view is attached; its result arrives in
                // onBinderLoadSuccess or in the error callbacks.
                binderInteractor.load(userBinder, null);
            }
        }

        /**
         * Package-private, so a subclass in this package can supply a different BinderInteractor.
         */
        BinderInteractor createInteractor() {
            return new BinderInteractorImpl();
        }

        /**
         * Returns true when it takes over the action: for a local binder with no switch pending,
         * it starts the board sync and sets pendingSwitch. A second call made while the sync runs
         * returns false, so that action proceeds without syncing again.
         */
        private boolean trySyncLocalBoard(SwitchBinderEvent.Trigger trigger) {
            if (!pendingSwitch && binderObject.isLocal()) {
                LocalBoardUtils.syncLocalBoard(binderObject.getObjectId(), new SyncLocalBoardCallback(this, trigger));
                pendingSwitch = true;
                return true;
            } else {
                return false;
            }
        }

        private void navigateToScheduleMeet(final List<BinderMember> members) {
            // Internal users also get the binder's teams appended after the members; external
            // users get the members only.
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                binderInteractor.retrieveTeams(new Interactor.Callback<List<BinderMember>>() {
                    @Override
                    public void onCompleted(List<BinderMember> data) {
                        List<BinderMember> allMembers = new ArrayList<>();
                        allMembers.addAll(members);
                        allMembers.addAll(data);

                        if (view != null) {
                            view.navigatorToScheduleMeet(allMembers);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            } else {
                if (view != null) {
                    view.navigatorToScheduleMeet(members);
                }
            }
        }

        /**
         * Drops members whose contact entry is pending. Members are keyed by user id, so those
         * without an id are dropped, a duplicate id keeps the last member, and the result follows
         * HashMap order. For example, A, a pending B and an id-less C give [A]; if the search
         * fails, the unfiltered [A, B, C] is returned instead.
         */
        private void removePendingMembers(List<BinderMember> members, final Interactor.Callback<List<BinderMember>> callback) {
            final Map<String, BinderMember> idToMember = new HashMap<>();
            for (BinderMember member : members) {
                String userId = member.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    idToMember.put(userId, member);
                }
            }

            MEPCoreManager.getInstance().getMEPContactManager().search(new ArrayList<>(idToMember.keySet()), new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> data) {
                    for (BizGroupMember groupMember : data) {
                        if (groupMember.isPending()) {
                            idToMember.remove(groupMember.getUserId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(idToMember.values()));
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onCompleted(members);
                    }
                }
            });
        }

        /**
         * Deletes the local board recorded by switchToNewBinder. The id is cleared at once, so a
         * second load result does not delete again, and the delete outcome is only logged.
         */
        private void cleanupLocalBoard() {
            if (!TextUtils.isEmpty(newBinderId)) {
                LocalBoardUtils.deleteLocalBoard(newBinderId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        Log.i("ChatContract.Presenter", "deleteLocalBoard: ");
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Log.w("ChatContract.Presenter", "deleteLocalBoard: errorCode={}, message={}", errorCode, msg);
                    }
                });
                newBinderId = null;
            }
        }

        /**
         * Finds the peer user whose presence is shown for the given binder.
         *
         * @param binder the binder to inspect
         * @return user object, or null if none
         */
        private UserObject findPresenceUser(BinderObject binder) {
            Log.d("ChatContract.Presenter", "findPresenceUser(), binderObject={}", binder);
            if (binder != null) {
                List<BinderMember> members = binder.getMembers();
                Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                // Conversations are checked first; social relations and other binder types give no
                // presence user.
                if (binder.isConversation()) {
                    return BinderUtil.findPeerFromPrivateConversation(binder);
                }
                if (binder.isRelation() && !BinderUtil.isSocialConversation(binder)) {
                    return BinderUtil.findPeerFromRelationConversation(binder);
                }
            }
            Log.w("ChatContract.Presenter", "findPresenceUser(), presence user is null");
            return null;
        }

        /**
         * Applies the same team-append rule as navigateToScheduleMeet, but ends at the call-now
         * screen with the binder attached.
         */
        private void navigateToCallNowWithMembers(final List<BinderMember> members) {
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                binderInteractor.retrieveTeams(new Interactor.Callback<List<BinderMember>>() {
                    @Override
                    public void onCompleted(List<BinderMember> data) {
                        List<BinderMember> allMembers = new ArrayList<>();
                        allMembers.addAll(members);
                        allMembers.addAll(data);

                        if (view != null) {
                            view.navigateToCallNow(allMembers, binderObject);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            } else {
                if (view != null) {
                    view.navigateToCallNow(members, binderObject);
                }
            }
        }
    }
}
