/*
 * Presents the participant list of a meet binder and keeps it current with binder member events,
 * RSVP statuses and presence updates. initialize must run before onViewCreate, which uses the
 * binder interactor it creates without a null check. onViewCreate subscribes to presence, decides
 * once whether the meet counts as ended, registers binder callbacks and starts the binder load.
 * Each load success or member change re-subscribes members, and showParticipants turns the
 * returned members into the shared participants list that presence callbacks later update in
 * place. onViewDestroy detaches the view and the presence listener, and cleanup releases the
 * interactors so later callbacks stop issuing binder requests.
 */
package com.belrazo.mepsdk.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MeetParticipantsPresenterImpl implements MeetParticipantsPresenter, PresenceManager.Listener {

    private static final String LOG_TAG = MeetParticipantsPresenterImpl.class.getSimpleName();

    private UserMeetsInteractor userMeetsInteractor;
    private MyProfileInteractor myProfileInteractor;

    private MeetParticipantsView view;
    /**
     * Taken from the core manager when the presenter is constructed; every presence subscribe,
     * unsubscribe and query in this presenter goes through it.
     */
    private PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();

    private UserBinder userBinder;
    private BinderInteractor binderInteractor;

    /**
     * Set only in onViewCreate; it chooses whether showParticipants merges members with the meet
     * roster or fetches RSVP statuses.
     */
    private boolean meetEnded = false;
    /**
     * Package-visible list shared by showParticipants, which rebuilds or replaces it, and
     * onPresentitiesUpdated, which writes presence status onto its users.
     */
    List<MeetParticipantData> participants = new ArrayList<>();
    /**
     * Read only in onViewCreate, so setCanRestart must be called before the view is created to
     * affect meetEnded.
     */
    private boolean canRestart = false;

    @Override
    public void cleanup() {
        // The null checks make repeated cleanup calls harmless, and nulling binderInteractor turns
        // subscribeMembers, removeMembers and the RSVP request in showParticipants into no-ops
        // afterwards.
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }
        if (myProfileInteractor != null) {
            myProfileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> collection) {
        boolean refresh = false;
        // For each presence entry, only the first participant with the same user id is updated;
        // the break moves on to the next entry.
        for (PresenceInteractor.PresenceData presenceData : collection) {
            for (MeetParticipantData participantData : participants) {
                UserObject user = participantData.getUserObject();
                if (presenceData.userId.equals(user.getUserId())) {
                    user.setPresenceStatus(presenceData.status);
                    refresh = true;
                    break;
                }
            }
        }
        // The view is given null rather than a list, and only when at least one participant
        // matched.
        if (refresh && view != null) {
            view.updatePresenceStatus(null);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        // Balances the subscribe in onViewCreate so that presence updates stop reaching this
        // presenter.
        presenceManager.unsubscribe(this);
    }

    @Override
    public void queryPresenceStatus(final List<MeetParticipantData> members) {
        if (members != null && members.size() > 0) {
            List<UserObject> users = new ArrayList<>();
            for (MeetParticipantData data : members) {
                // instanceof also drops participants with no user object, since it is false for
                // null.
                if (data.getUserObject() instanceof UserObject) {
                    users.add(data.getUserObject());
                }
            }
            if (presenceManager != null) {
                presenceManager.query(users, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(LOG_TAG, "queryPresenceStatus onCompleted.");
                        if (view != null) {
                            // The view receives the list the caller passed in, not the
                            // participants field.
                            view.updatePresenceStatus(members);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Failures are only logged, and the view is not refreshed.
                        Log.i(LOG_TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        }
    }

    @Override
    public void removeMembers(BinderMember member) {
        if (binderInteractor != null) {
            // The view is not told of the result here; only the outcome is logged.
            binderInteractor.removeMember(member, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(LOG_TAG, "removeMember success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "removeMember errorCode{} message{}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setCanRestart(boolean flag) {
        canRestart = flag;
    }

    /**
     * Requests the current member list and hands it to showParticipants; errors are ignored, so
     * the view keeps its last list.
     */
    private void subscribeMembers() {
        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    showParticipants(binderMembers);
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    /**
     * A package-visible factory used by initialize, so a subclass can supply a different
     * interactor.
     */
    UserMeetsInteractor createUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        userMeetsInteractor = createUserMeetsInteractor();
        myProfileInteractor = MyProfileInteractorImpl.getInstance();
        userBinder = binder;
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(MeetParticipantsView view) {
        this.view = view;
        presenceManager.subscribe(this);

        // Example: an ended meet with canRestart false is always treated as ended. With canRestart
        // true, it counts as ended only once its scheduled end time is earlier than now, so a
        // restartable meet still inside its window keeps the RSVP-based list.
        if (userBinder != null && userBinder.isMeetEnded()) {
            if (!canRestart || userBinder.getScheduledEndTime() < System.currentTimeMillis()) {
                meetEnded = true;
            }
        }

        // Load success and every member or RSVP change trigger a fresh subscribeMembers call,
        // which rebuilds the list from scratch rather than applying the delta lists passed in.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderDeleted() {
                Log.d(LOG_TAG, "onBinderDeleted");
                if (MeetParticipantsPresenterImpl.this.view != null) {
                    MeetParticipantsPresenterImpl.this.view.onClose();
                }
            }

            @Override
            public void onBinderLoadSuccess(boolean chat) {
                subscribeMembers();
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> membersCreated) {
                subscribeMembers();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> membersDeleted) {
                subscribeMembers();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> membersUpdated) {
                subscribeMembers();
            }

            @Override
            public void onBinderRSVPUpdated() {
                Log.d(LOG_TAG, "onBinderRSVPUpdated");
                subscribeMembers();
            }
        });

        // Success is not handled here; the list then comes from the init callbacks. On failure,
        // the members cached on the inner binder are shown instead.
        binderInteractor.load(userBinder, new Interactor.Callback<Constants.BinderState>() {
            @Override
            public void onCompleted(Constants.BinderState binderState) {

            }

            @Override
            public void onError(int errorCode, String message) {
                // Fall back to the cached members, including deleted users.
                List<BinderMember> list = userBinder.getInnerBinder().getMembers();
                // addAll appends deleted users after the current members in the list returned by
                // getMembers.
                list.addAll(userBinder.getInnerBinder().getDeletedUsers());
                showParticipants(list);
            }
        });
    }

    private void showParticipants(List<BinderMember> members) {
        if (meetEnded) {
            // The merged result replaces the participants field, so later presence updates act on
            // the merged entries.
            List<MeetParticipantData> list = participants = MEPMeetUtil.mergeMeetInviteMemberAndRoster(members, userBinder.getInnerBinder().getMeetRoster());
            if (view != null) {
                view.showAttendeeList(list);
            }
        } else {
            // Rebuilt on every call, with one wrapped entry per member in the order given.
            participants.clear();
            List<String> userIds = new ArrayList<>();
            for (BinderMember member : members) {
                userIds.add(member.getUserId());
                MeetParticipantData data = MeetParticipantData.wrap(member);
                participants.add(data);
            }
            if (binderInteractor != null) {
                // The view gets the list only after the RSVP request returns, whether it succeeds
                // or fails; if binderInteractor is already null, nothing is shown.
                binderInteractor.retrieveMembersRSVPStatus(userBinder, userIds, true, new Interactor.Callback<Map<String, Integer>>() {
                    @Override
                    public void onCompleted(Map<String, Integer> stringIntegerMap) {
                        Log.d(LOG_TAG, "retrieveMembersRSVPStatus: {}", stringIntegerMap);
                        for (BinderMember member : members) {
                            // Members with an empty id, or with no entry in the map, keep their
                            // current RSVP status.
                            if (!TextUtils.isEmpty(member.getUserId())) {
                                Integer rsvp = stringIntegerMap.get(member.getUserId());
                                if (rsvp != null) {
                                    member.setRsvpStatus(rsvp);
                                }
                            }
                        }
                        if (view != null) {
                            view.showAttendeeList(participants);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "retrieveMembersRSVPStatus: errorCode = {} message = {}", errorCode, message);
                        if (view != null) {
                            view.showAttendeeList(participants);
                        }
                    }
                });
            }
        }
    }
}
