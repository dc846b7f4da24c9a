/*
 * Drives the participant screen of a live meeting. It relays mute, unmute, host, presenter,
 * invite, removal and waiting-room approval actions to the LiveMeetManager singleton, its VoIP
 * provider or a BinderInteractorImpl, and forwards their results and event-bus roster, audio and
 * self events to the attached ParticipantView. initialize must run first, because it registers on
 * the event bus and creates the interactor that onViewCreate and subscribeRoomUsers use without a
 * null check. onViewCreate attaches the view, initializes and loads the meeting's binder, and
 * fills the list through refreshParticipants, which caches the host and own rosters and merges
 * RSVP status. Every asynchronous callback rechecks the view field, because onViewDestroy may
 * clear it while a request is still pending.
 */
package com.belrazo.binder.ui.meet.participant;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the teams callback, but it is registered in onViewCreate only for internal users,
 * so only then do onBinderTeamsCreated and onBinderTeamsDeleted reach binderTeams.
 */
public class ParticipantPresenterImpl implements ParticipantPresenter, BinderInteractor.OnBinderTeamCallback {
    private static final String TAG = "ParticipantPresenterImpl";

    /**
     * Null until onViewCreate and again after onViewDestroy; callbacks that finish after the view
     * is gone therefore skip all UI work.
     */
    private ParticipantView view;
    /**
     * Set by refreshParticipants from the participant flagged as myself and kept if a later
     * refresh finds none; the biz mute and unmute paths and sameUserWithHost rely on it.
     */
    private SessionRoster myRoster = null;
    /**
     * Set by refreshParticipants; if several rosters report isHost, the last one in list order
     * wins, and an earlier value survives a refresh that finds no host.
     */
    private SessionRoster hostRoster = null;
    /**
     * Appended to by onRoomUsersUpdated without a duplicate check, so onRemoveApproveRoster has to
     * scan the whole list and remove every entry with a matching user id.
     */
    private List<SessionRoster> approvedRosters = new ArrayList<>();
    /**
     * Handed out by reference through getTeams; loadTeams later swaps in a new list object, so a
     * reference obtained earlier no longer follows later changes.
     */
    private List<BinderMember> binderTeams = new ArrayList<>();

    /**
     * Read once in initialize from the current profile; it decides whether teams are loaded and
     * whether the team callback is registered.
     */
    private boolean isInternalUser = false;
    /**
     * Created in initialize and set to null in cleanup; onApproved, onDenied and
     * retrieveMembersRSVPStatus check for null, while onViewCreate and subscribeRoomUsers require
     * it to exist.
     */
    private BinderInteractorImpl binderInteractor;

    @Override
    public void cleanup() {
        // Unregistering first stops bus events from arriving; after the interactor is released,
        // onViewCreate and subscribeRoomUsers must not be called again.
        MxMeetBusProvider.unregister(this);
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public List<BinderMember> getTeams() {
        // Returns the live list rather than a copy, so the caller sees later additions and
        // removals until loadTeams replaces it.
        return binderTeams;
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    @Override
    public void leaveVoip() {
        if (this.view != null) {
            this.view.showProgress();
        }
        // The progress indicator is hidden on success and on failure alike; a failure shows no
        // alert.
        LiveMeetManager.getInst().leaveAudio(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void mute(SessionRoster sessionRoster) {
        if (this.view != null) {
            this.view.showProgress();
        }
        // Only the own roster with a VoIP provider goes to muteSelf; any other roster, or the own
        // roster without a provider, is wrapped in a one-element list for mutePeers, and only that
        // path alerts on failure.
        if (sessionRoster.isMyself() && LiveMeetManager.getInst().getVoipProvider() != null) {
            Log.i(TAG, "mute: sent mute request to mms.");
            LiveMeetManager.getInst().getVoipProvider().muteSelf(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.i(TAG, "mute: sent mute request to biz.");
            List<Participant> participants = new ArrayList<>();
            participants.add(sessionRoster);
            LiveMeetManager.getInst().mutePeers(participants, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.hideProgress();
                        view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void muteAll() {
        Participant myparticipant = LiveMeetManager.getInst().getMyRoster();
        // Without an own roster the call returns silently, and it also does nothing while no
        // meeting is in progress; no progress indicator is shown, and results appear as a toast or
        // an alert.
        if (myparticipant == null) {
            return;
        }

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            LiveMeetManager.getInst().muteAll(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.showToastMessage(R.string.Muted_Successfully);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.showAlert(R.string.Failed_to_Mute);
                    }
                }
            });
        }
    }

    @Override
    public void muteMyself() {
        // With a provider, a null callback is passed, so no progress is shown and no result
        // reaches the view; the fallback mutes the cached myRoster, which only refreshParticipants
        // sets.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            Log.i(TAG, "muteMyself: send mute request to mms.");
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (this.view != null) {
                this.view.showProgress();
            }
            List<Participant> participants = new ArrayList<>();
            participants.add(myRoster);
            LiveMeetManager.getInst().mutePeers(participants, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.hideProgress();
                        view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void onApproved(SessionRoster sessionRoster) {
        if (this.view != null) {
            this.view.showProgress();
        }

        // Marks the waiting-room user as approved on the server; both outcomes just hide the
        // progress indicator. subscribeRoomUsers also calls this for users who have already
        // joined.
        if (binderInteractor != null) {
            binderInteractor.setRoomUserStatus(sessionRoster, Constants.WaitingStatus.approved, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent bizEvent) {
        // The event tag is passed to the view as a raw List without checking its element type; ids
        // not listed here are ignored.
        switch (bizEvent.getId()) {
            // audio quality updated
            case 1797:
                if (view != null) {
                    view.notifyAudioQualityUpdated((List) bizEvent.getTag());
                }
                break;
            // active speakers updated
            case 1802:
                if (view != null) {
                    view.setActiveSpeakers((List) bizEvent.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBinderTeamsCreated(List<BinderMember> teams) {
        // Appends without checking for entries that are already present.
        binderTeams.addAll(teams);
    }

    @Override
    public void onBinderTeamsUpdated(List<BinderMember> teams) {

    }

    @Override
    public void onBinderTeamsDeleted(List<BinderMember> teams) {
        // Removal depends on BinderMember equality, so only members that compare equal to ones in
        // the list are dropped.
        binderTeams.removeAll(teams);
    }

    @Override
    public void onDenied(SessionRoster sessionRoster) {
        // Without an interactor this is a no-op; the server result is ignored in both branches and
        // nothing is shown to the user.
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.setRoomUserStatus(sessionRoster, Constants.WaitingStatus.denied, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onRemoveApproveRoster(SessionRoster sessionRoster) {
        // A null roster or an empty approved list returns at once, so onDenied is never reached.
        if (sessionRoster == null || approvedRosters.size() <= 0) {
            return;
        }
        // The iterator lets entries be deleted during the scan; every entry whose user id matches
        // is denied on the server and then dropped, and TextUtils.equals also matches two null
        // ids.
        Iterator<SessionRoster> it = approvedRosters.iterator();
        while (it.hasNext()) {
            SessionRoster sameSR = it.next();
            if (TextUtils.equals(sessionRoster.getUserId(), sameSR.getUserId())) {
                onDenied(sameSR);
                it.remove();
            }
        }
    }

    @Override
    public void onRemoveParticipant(SessionRoster sessionRoster) {
        // The outcome is only logged; this method makes no change to the view.
        LiveMeetManager.getInst().expelUser(sessionRoster, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onRemoveParticipant sucess");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent bizEvent) {
        // Dispatches roster events by id to the matching view callback; ids 1028 and 1034 share
        // the onPresenterChanged branch, and without a default branch other ids fall through
        // silently.
        switch (bizEvent.getId()) {
            case 1025:
                if (view != null) {
                    view.onUserRosterEnter(bizEvent.roster);
                }
                break;
            case 1027:
                if (view != null) {
                    view.onUserRosterLeft(bizEvent.roster);
                }
                break;
            case 1026:
                if (view != null) {
                    view.onUserRosterUpdated(bizEvent.roster);
                }
                break;
            case 1028:
            case 1034:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent bizEvent) {
        // param1 is cast to Boolean for id 267, so that event has to carry a Boolean there; all
        // other ids are ignored.
        switch (bizEvent.getId()) {
            case 267:
                if (view != null) {
                    view.canInviteMember((Boolean) bizEvent.param1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the bus registration and the interactor stay in
        // place until cleanup.
        this.view = null;
    }

    @Override
    public void reInvite(SessionRoster sessionRoster) {
        if (sessionRoster == null) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }

        String email = sessionRoster.getEmail();
        String participantId = sessionRoster.getParticipantId();
        String identifyId = sessionRoster.getIdentifyId();
        String phoneNum = sessionRoster.getPhoneNum();
        List<String> emails = new ArrayList<>();
        List<String> participantIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> identifyIds = new ArrayList<>();
        List<String> phoneNumbers = new ArrayList<>();

        // A single roster is invited by exactly one identifier, chosen in the order email, phone
        // number, identify id, participant id; for example, a roster with no email but with both a
        // phone number and a participant id is invited by phone number only.
        if (!sessionRoster.isTeamRoster()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(phoneNum)) {
                phoneNumbers.add(phoneNum);
            } else if (!StringUtils.isEmpty(identifyId)) {
                identifyIds.add(identifyId);
            } else if (!StringUtils.isEmpty(participantId)) {
                participantIds.add(participantId);
            }
        } else {
            // A team roster is invited only by its team id; a missing team or an empty team id
            // leaves every list empty.
            UserTeam userTeam = sessionRoster.getTeam();
            if (userTeam != null && !StringUtils.isEmpty(userTeam.getTeamId())) {
                teamIds.add(userTeam.getTeamId());
            }
        }

        // When no identifier was found, the method warns and returns without calling invite.
        if (emails.size() <= 0 && participantIds.size() <= 0 && teamIds.size() <= 0 && identifyIds.size() <= 0 && phoneNumbers.size() <= 0) {
            Log.w(TAG, "reInvite(), invalid parameters!");
            return;
        }
        // The lists go in the order phone numbers, emails, participant ids, identify ids, team
        // ids; on failure the error is only logged and the view is not told.
        LiveMeetManager.getInst().invite(phoneNumbers, emails, participantIds, identifyIds, teamIds, null,
                null, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.showInviteSuccess();
                        }
                    }

                    @Override
                    public void onFailed(SessionError err) {
                        Log.e(TAG, "invite(), errorCode={}, message={}",
                                err.getErrorCode(), err.getErrorMessage());
                    }
                });
    }

    @Override
    public void reclaimHost() {
        // Neither outcome of the reclaim request changes the view.
        LiveMeetManager.getInst().reclaimHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {

                }
            }
        });
    }

    @Override
    public void retrieveMembersRSVPStatus(final List<Participant> participants, final Interactor.Callback<List<Participant>> callback) {
        List<String> userIds = new ArrayList<>();
        for (Participant participant : participants) {
            SessionRoster sessionRoster = (SessionRoster) participant;
            userIds.add(sessionRoster.getUserId());
        }
        if (binderInteractor != null) {
            BinderObject binder = LiveMeetManager.getInst().getBinderObject();
            // Without a binder the list is returned unchanged and at once, so callers still get
            // their completion.
            if (binder == null) {
                if (callback != null) {
                    callback.onCompleted(participants);
                }
                return;
            }

            // The member snapshot is taken before the request, so the merge uses membership as it
            // was when the call started.
            final List<BinderMember> binderMembers = binder.getMembers(true);

            binderInteractor.retrieveMembersRSVPStatus(binder.getUserBinder(), userIds, false, new Interactor.Callback<Map<String, Integer>>() {
                @Override
                public void onCompleted(Map<String, Integer> result) {
                    Log.d(TAG, "retrieveMembersRSVPStatus: {}", result);
                    for (Participant participant : participants) {
                        SessionRoster sessionRoster = (SessionRoster) participant;
                        String rosterId = sessionRoster.getUserId();
                        // Participants missing from the result map keep their previous RSVP
                        // status.
                        Integer rsvpStatus = result.get(rosterId);
                        if (rsvpStatus != null) {
                            sessionRoster.setRsvpStatus(rsvpStatus);
                            // Worked case: the map gives 0 for user u1 and a binder member u1 has
                            // status 0, so the roster's status becomes 10; if that member's status
                            // is nonzero, the roster keeps 0. All members are checked, with no
                            // early break.
                            if (rsvpStatus.intValue() == 0) {
                                if (binderMembers != null) {
                                    for (BinderMember binderMember : binderMembers) {
                                        String binderMemberId = binderMember.getUserId();
                                        if (TextUtils.equals(binderMemberId, rosterId) && binderMember.getStatus() == 0) {
                                            Log.d(TAG, "retrieveMembersRSVPStatus: {} RSVP_ACCEPTED", sessionRoster.getEmail());
                                            sessionRoster.setRsvpStatus(10);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(participants);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveMembersRSVPStatus: errorCode = {} message = {}", errorCode, message);
                    if (callback != null) {
                        callback.onCompleted(participants);
                    }
                }
            });
        }
    }

    @Override
    public void sameUserWithHost() {
        // Uses the host cached by refreshParticipants; nothing happens until both that host and
        // myRoster are set.
        sameUserWithHost(hostRoster);
    }

    @Override
    public void setHostTo(SessionRoster sessionRoster) {
        LiveMeetManager.getInst().setHostTo(sessionRoster);
    }

    @Override
    public void setPresenterTo(SessionRoster sessionRoster) {
        LiveMeetManager.getInst().setPresenterTo(sessionRoster);
    }

    @Override
    public void subscribeRoomUsers() {
        // Requires initialize to have run. The listener is installed before subscribing, so it is
        // already in place when the subscription starts.
        binderInteractor.setOnRoomUserCallback(new BinderInteractor.OnRoomUserCallback() {
            @Override
            public void onRoomUsersCreated(List<SessionRoster> list) {
                // With no view, the whole batch is dropped, including the auto-approval step
                // below.
                if (view == null) {
                    return;
                }
                List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
                Iterator<SessionRoster> it = list.iterator();
                // Users who are already joined meeting participants, matched by user id, are taken
                // out of the waiting batch and approved; for example, a batch [A, B] where A has
                // joined approves A and shows only B. Users with an empty user id always stay in
                // the batch.
                if (participants != null && participants.size() > 0) {
                    boolean remove = false;
                    while (it.hasNext()) {
                        remove = false;
                        SessionRoster added = it.next();
                        if (!StringUtils.isEmpty(added.getUserId())) {
                            for (Participant meetParticipant : participants) {
                                SessionRoster meetRoster = (SessionRoster) meetParticipant;
                                if (meetRoster.getUserId().equals(added.getUserId())) {
                                    if (meetRoster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                                        remove = true;
                                        break;
                                    }
                                }
                            }
                            //if the roster is in participant list,then remove it from waiting for approve list.
                            if (remove) {
                                it.remove();
                                onApproved(added);
                            }
                        }
                    }
                }
                // If every user in the batch was auto-approved, the view is not called.
                if (list.size() > 0) {
                    view.onRoomUsersCreated(list);
                }
            }

            @Override
            public void onRoomUsersUpdated(List<SessionRoster> list) {
                if (list != null && list.size() > 0) {
                    for (SessionRoster item : list) {
                        // Approved entries are remembered so that onRemoveApproveRoster can deny
                        // them later; the view still receives the whole list, even when it is null
                        // or empty.
                        if (item.getWaitingStatus() == Constants.WaitingStatus.approved) {
                            approvedRosters.add(item);
                        }
                    }
                }
                if (view != null) {
                    view.onRoomUsersUpdate(list);
                }
            }

            @Override
            public void onRoomUsersDeleted(List<SessionRoster> list) {
                if (view != null) {
                    view.onRoomUsersDeleted(list);
                }
            }
        });
        binderInteractor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> result) {
                // The initial snapshot replaces the view's room-user list; an error is only
                // logged.
                if (view != null && result != null) {
                    view.setRoomUsers(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void unmute(SessionRoster sessionRoster) {
        // Unlike mute, this has no own-roster path: every roster goes through unmutePeers, and a
        // failure shows no alert.
        List<Participant> participants = new ArrayList<>();
        participants.add(sessionRoster);

        if (this.view != null) {
            this.view.showProgress();
        }

        LiveMeetManager.getInst().unmutePeers(participants, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unmuteMyself() {
        if (this.view != null) {
            this.view.showProgress();
        }

        // With a provider, a failure only hides the progress indicator; the biz fallback below
        // also shows an alert and unmutes the cached myRoster.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            Log.i(TAG, "unmuteMyself: send unmute request to mms.");
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (this.view != null) {
                this.view.showProgress();
            }
            List<Participant> participants = new ArrayList<>();
            participants.add(myRoster);
            LiveMeetManager.getInst().unmutePeers(participants, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                        view.hideProgress();
                        view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    /**
     * Expects getAllParticipants to return a non-null list of SessionRoster instances. The host
     * and own rosters are cached before the RSVP merge, and the view then receives the same list
     * object, now updated in place.
     */
    private void refreshParticipants() {
        final List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        for (Participant participant : participants) {
            SessionRoster roster = (SessionRoster) participant;
            if (roster.isHost()) {
                hostRoster = roster;
            }

            if (participant.isMyself()) {
                myRoster = roster;
            }
        }

        retrieveMembersRSVPStatus(participants, new Interactor.Callback<List<Participant>>() {
            @Override
            public void onCompleted(List<Participant> result) {
                if (view != null) {
                    view.setListItems(participants);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private void loadTeams() {
        // Between clearing the list and the subscription result, getTeams returns an empty list;
        // the result then replaces the list object rather than being merged into it.
        binderTeams.clear();
        binderInteractor.subscribeTeams(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> result) {
                Log.d(TAG, "subscribeTeams teams = {}", result);
                binderTeams = result;
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void initialize(Void state) {
        // Bus registration happens here, before any view exists; handlers therefore check the view
        // field. The current user must already be available from the profile interactor.
        MxMeetBusProvider.register(this);

        isInternalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;

        // For internal users, teams load only after the binder loads successfully; each RSVP
        // update triggers a full participant refresh, and the other binder events are ignored.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean fullSync) {
                if (isInternalUser) {
                    loadTeams();
                }
            }

            @Override
            public void onBinderRSVPUpdated() {
                Log.d(TAG, "onBinderRSVPUpdated");
                refreshParticipants();
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }
        });

        // Registered only for internal users, so the team created and deleted callbacks never
        // reach binderTeams for anyone else.
        if (isInternalUser) {
            binderInteractor.setOnBinderTeamsCallback(this);
        }

        final BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
        if (binderObject != null) {
            // The load result is ignored; refreshParticipants below runs without waiting for it,
            // so the first RSVP merge uses whatever binder state is available at that moment.
            binderInteractor.load(binderObject.getObjectId(), new Interactor.Callback<Constants.BinderState>() {
                @Override
                public void onCompleted(Constants.BinderState state) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        } else {
            Log.e(TAG, "onViewCreate binder object is null");
        }

        refreshParticipants();
    }

    @Override
    public void sameUserWithHost(SessionRoster sessionRoster) {
        // Updates the footer with whether the given roster is the same user as the local one: the
        // own roster gives false straight away, and any other roster is left to IsSameUser, where
        // success gives true and failure gives false. If either roster is null, nothing happens.
        if (sessionRoster != null && myRoster != null) {
            if (sessionRoster.isMyself()) {
                if (view != null) {
                    view.updateFooterView(false);
                }
            } else {
                LiveMeetManager.getInst().IsSameUser(sessionRoster, myRoster, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.updateFooterView(true);
                        }
                    }

                    @Override
                    public void onFailed(SessionError err) {
                        if (view != null) {
                            view.updateFooterView(false);
                        }
                    }
                });
            }
        }
    }
}
