/*
 * Drives a meeting-scheduling screen: it fills default start and end times, keeps the presence
 * status of queried contacts current, and schedules a meeting, then invites the chosen contacts.
 * initialize registers on the default EventBus and stores the start day. onViewCreate attaches the
 * view and subscribes to presence, onViewDestroy detaches and unsubscribes, and cleanup releases
 * the interactor and unregisters. schedule may first sync a local binder through
 * SyncLocalBoardCallback and its BinderQueryCallback, which posts a SwitchBinderEvent and calls
 * schedule again with the queried binder. The view field, the localSyncing flag and the
 * queriedUsers list are the state shared by these paths and their asynchronous callbacks.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScheduleMeetPresenterImpl implements ScheduleMeetPresenter, PresenceManager.Listener {
    final static String TAG = "ScheduleMeetPresenterImpl";

    /**
     * Created per presenter in the constructor and released in cleanup, unlike profileInteractor,
     * which is the shared singleton instance.
     */
    private final UserMeetsInteractor meetsInteractor;
    private final MyProfileInteractor profileInteractor;

    /**
     * Null before onViewCreate and after onViewDestroy. Every asynchronous callback below checks
     * it before use, because results can arrive after the view is gone.
     */
    ScheduleMeetView view;

    private PresenceManager presenceManager;

    /**
     * True from the start of a local binder sync until the replayed schedule call or a sync or
     * query error. It keeps a second sync from starting and decides which call shows or hides
     * progress.
     */
    private boolean localSyncing;
    /**
     * Supplies only the calendar date for the default times. If initialize got 0, the date part
     * comes from epoch time zero in the local zone.
     */
    private long meetStartMillis = 0L;
    /**
     * Presence updates are matched against this list and written into its objects in place. It is
     * only appended to, so the same user can appear more than once.
     */
    private List<UserObject> queriedUsers;

    public ScheduleMeetPresenterImpl() {
        meetsInteractor = new UserMeetsInteractorImpl();
        profileInteractor = MyProfileInteractorImpl.getInstance();

        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        queriedUsers = new ArrayList<>();
    }

    @Override
    public void initialize(Long meetStartMillis) {
        // Registration happens before the zero check, so a call with no data still registers and
        // still needs cleanup to unregister.
        EventBus.getDefault().register(this);

        // The Long is unboxed for this comparison, so a null argument throws. A value of 0 leaves
        // meetStartMillis at 0.
        if (meetStartMillis == 0L) {
            Log.w(TAG, "initialize(), no data");
            return;
        }

        this.meetStartMillis = meetStartMillis;
    }

    @Override
    public void onViewCreate(ScheduleMeetView view) {
        this.view = view;
        MeetInfo info = new MeetInfo();
        // Works on the stored day, not the current one. For example, a stored day of the 12th with
        // the clock at 10:12 gives a start of 10:30 and an end of 11:30 on the 12th.
        applyDefaultTimes(meetStartMillis, info);
        info.setAutoRecordingEnabled(MEPCoreManager.getInstance().getACLManager().autoRecordMeet());
        if (this.view != null) {
            // Passed as currentUserName. It falls back to the full name when the first name is
            // empty.
            String title = MyProfileInteractorImpl.getInstance().getCurrentUser().getFirstName();
            if(TextUtils.isEmpty(title)) {
                title = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
            }
            this.view.updateUI(info, title);
        }

        // Paired with unsubscribe in onViewDestroy. From here on, onPresentitiesUpdated may be
        // called.
        presenceManager.subscribe(this);
    }

    @Override
    public void cleanup() {
        meetsInteractor.cleanup();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isAutoRecordMeetEnable() {
        // Both conditions must hold: an internal current user and the ACL flag. Either one false
        // disables the option.
        return profileInteractor.getCurrentUser().isInternalUser()
                && MEPCoreManager.getInstance().getACLManager().isAutoRecordMeetEnable();
    }

    @Override
    public boolean isMeetRecordingEnable() {
        return profileInteractor.getCurrentUser().isInternalUser()
                && MEPCoreManager.getInstance().getACLManager().isMeetRecordingEnable();
    }

    @Override
    public boolean isPrivateMeetingEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> datalist) {
        boolean changed = false;

        // Each presence entry updates only the first queried user with the same id, because of the
        // break. If a user was queried twice, the later copy keeps its old status.
        for (PresenceInteractor.PresenceData data : datalist) {
            for(UserObject user: this.queriedUsers) {
                if (data.userId.equals(user.getUserId())) {
                    changed = true;
                    user.setPresenceStatus(data.status);
                    break;
                }
            }
        }

        if (changed && view != null) {
            // Passes null rather than a contact list, unlike the success path of
            // queryPresenceStatus. How null is handled is up to the view.
            view.updatePresenceStatus(null);
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only events with id 105 are handled. The source is cast without a check, so a non-List
        // source throws here and wrongly typed elements fail later in the view.
        if (event.getId() == 105) {
            @SuppressWarnings("unchecked")
            List<ContactInfo> attendeeItems = (List<ContactInfo>) event.getSource();
            if (view != null) {
                ScheduleMeetView persistView = view;
                persistView.notifyAttendeeItemsAdded(attendeeItems);
            }
        }
    }

    @Override
    public void onViewDestroy() {
        // Clearing the view makes pending scheduling and presence callbacks skip their UI updates.
        view = null;
        presenceManager.unsubscribe(this);
    }

    @Override
    public void queryPresenceStatus(final List<ContactInfo> contacts) {
        // A null or empty list does nothing, with no query and no view update.
        if (contacts != null && contacts.size() > 0) {
            List<UserObject> query = new ArrayList<>();
            for (ContactInfo c : contacts) {
                // instanceof is false for null and for other object types, so those contacts get
                // no presence query.
                if (c.getUserObject() instanceof UserObject)
                    query.add((UserObject) c.getUserObject());
            }
            // Added before querying so that pushed presence updates for these users can be matched
            // in onPresentitiesUpdated.
            queriedUsers.addAll(query);

            // support pagination
            int total = query.size();
            int pageSize = 500;
            int offset = 0;
            int count;
            while (offset < total) {
                // count is the exclusive end of the page. For 1200 users, the pages are 0-500,
                // 500-1000 and 1000-1200, and the loop ends once offset reaches 1200.
                count = Math.min(total, offset + pageSize);
                // subList is a view over query. query is not changed after this point, so each
                // page stays valid.
                List<UserObject> page = query.subList(offset, count);
                Log.d(TAG, "query presence pagination, {} - {}...", offset, count);
                // Each page gets its own callback, so the view gets the full contact list once for
                // every page that succeeds: up to three times for 1200 users.
                presenceManager.query(page, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "queryPresenceStatus onCompleted.");
                        if (view != null)
                            view.updatePresenceStatus(contacts);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Errors are only logged, and the view keeps whatever status it had.
                        Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, errorMsg);
                    }
                });
                offset = count;
            }
        }
    }

    @Override
    public void schedule(MeetInfo info, final List<ContactInfo> contacts, UserBinder binder, List<BinderMember> binderMembers) {
        String boardId = null;
        // The meeting is tied to the binder only when its members match the invitees. Otherwise
        // boardId stays null and no local sync happens.
        if (binder != null && BinderUtil.isBinderMembersSameAsInvitees(binderMembers, contacts)) {
            boardId = binder.getBinderId();
        }
        Log.i(TAG, "schedule: binderId={}", boardId);
        // A local binder is synced first, and SyncLocalBoardCallback then calls schedule() again
        // with the queried binder. localSyncing stays set until that call, so the re-entrant
        // call skips this branch and the second showProgress below.
        if (binder != null && binder.isLocal() && !TextUtils.isEmpty(boardId) && !localSyncing) {
            if (view != null) {
                view.showProgress();
            }
            localSyncing = true;
            SyncLocalBoardCallback callback = new SyncLocalBoardCallback(this, binder, info,
                    contacts, binderMembers);
            // The callback carries every argument needed to replay this call once the synced
            // binder has been queried.
            LocalBoardUtils.syncLocalBoard(binder.getBinderId(), callback);

            return;
        }
        // True only on the replayed call after a sync, where progress is already showing.
        boolean wasSyncing = localSyncing;
        // Cleared before any return, so a later user-initiated schedule call is not treated as a
        // replay.
        localSyncing = false;
        if (info == null) {
            // Progress was shown here only by the sync branch, so it is hidden only in that case.
            if (wasSyncing && view != null) {
                view.hideProgress();
            }
            return;
        }
        // Duration in milliseconds. Both dates must be set, or this line throws.
        long duration = info.getEndDate().getTime() - info.getStartDate().getTime();
        // A true result stops scheduling here without any view callback, hiding progress shown
        // for a local sync.
        if(UserCapUtil.checkSessionDurationLimitation(duration)) {
            if (wasSyncing && view != null) {
                view.hideProgress();
            }
            return;
        }
        // Makes sure progress is shown exactly once per scheduling attempt: by the sync branch or
        // here.
        if (view != null && !wasSyncing) {
            view.showProgress();
        }

        // Stays null when no flag applies and is passed to scheduleMeet as null. Each flag creates
        // the map on first need, so with video disabled and host video on, it holds two keys, both
        // "1".
        Map<String, String> options = null;
        if (!MEPCoreManager.getInstance().getACLManager().showMeetVideo()) {
            Log.d(TAG, "schedule: video disabled");
            options = new HashMap<>();
            options.put("API_disable_video", "1");
        }

        if (info.isHostVideoOn()) {
            if (options == null) {
                options = new HashMap<>();
            }
            options.put("API_host_video_on", "1");
        }

        if (info.isParticipantVideoOn()) {
            if (options == null) {
                options = new HashMap<>();
            }
            options.put("API_participant_video_on", "1");
        }

        if (info.isHostMuteParticipantOn()) {
            if (options == null) {
                options = new HashMap<>();
            }
            options.put("API_mute_participants_upon_entry", "1");
        }

        meetsInteractor.scheduleMeet(info.getTopic(), info.getStartDate().getTime(), info.getEndDate().getTime(), info.getTimeZone(), boardId, info.getAgenda(),
                info.isAutoRecordingEnabled(), info.getRRule(), info.getReminder(), options, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(final UserBinder meetBinder) {
                        Log.i(TAG, "schedule onCompleted()");

                        // With no contacts, scheduling counts as success at once, and the invite
                        // step is skipped.
                        if (contacts == null || contacts.isEmpty()) {
                            if (view != null) {
                                view.onScheduleSuccess();
                                view.hideProgress();
                                view.onClose();
                            }
                            return;
                        }

                        List<String> emails = new ArrayList<>();
                        List<String> userIds = new ArrayList<>();
                        List<String> teamIds = new ArrayList<>();
                        List<String> phoneNumbers = new ArrayList<>();
                        // Team contacts, either a UserTeam or a BinderMember marked as a team, go
                        // to teamIds. Others are filed by the first non-empty value in the order
                        // userId, email, phone. A contact with both a userId and an email is
                        // invited only by userId, and one with none of the three is dropped.
                        for (ContactInfo info : contacts) {
                            if (info == null) {
                                continue;
                            }
                            if (info.getUserObject() instanceof UserTeam) {
                                UserTeam userTeam = (UserTeam) info.getUserObject();
                                teamIds.add(userTeam.getTeamId());
                                continue;
                            } else if (info.getUserObject() instanceof BinderMember
                                    && ((BinderMember) info.getUserObject()).isTeam()) {
                                BinderMember binderMember = (BinderMember) info.getUserObject();
                                teamIds.add(binderMember.getTeam().getTeamId());
                                continue;
                            }
                            String email = info.getEmail();
                            String userId = info.getUserId();
                            String phoneNumber = info.getPhoneNum();
                            if (!TextUtils.isEmpty(userId)) {
                                userIds.add(userId);
                            } else if (!TextUtils.isEmpty(email)) {
                                emails.add(email);
                            } else if (!TextUtils.isEmpty(phoneNumber)) {
                                phoneNumbers.add(phoneNumber);
                            }
                        }
                        InviteesVO invitees = new InviteesVO();
                        invitees.setEmails(emails);
                        invitees.setUserIds(userIds);
                        invitees.setTeamIds(teamIds);
                        invitees.setPhoneNumbers(phoneNumbers);

                        meetsInteractor.inviteToMeet(meetBinder, null, invitees, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.v(TAG, "inviteToMeet onCompleted()");

                                if (view != null) {
                                    view.onScheduleSuccess();
                                    view.hideProgress();
                                    view.onClose();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(TAG, "inviteToMeet onError(), errorCode={}, message={}", errorCode, errorMessage);
                                // Removes the meeting created above once the invite fails, with no
                                // callback passed. The view then gets the failure, but it stays
                                // open because onClose is not called.
                                meetsInteractor.deleteMeet(meetBinder, null);

                                if (view != null) {
                                    view.onScheduleFailed(errorCode, errorMessage);
                                    view.hideProgress();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, errorMessage);

                        if (view != null) {
                            view.onScheduleFailed(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Takes the date from meetStartMillis and the time of day from the current clock, then rounds
     * up to the next half hour. At 10:12 this gives 10:30; at 10:45, 11:00; at exactly 10:00,
     * 10:30; at 23:45, 00:00 on the next day, since Calendar.add rolls the date.
     */
    private void applyDefaultTimes(Long meetStartMillis, MeetInfo meet) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(meetStartMillis);
        // include time.
        Calendar today = Calendar.getInstance();
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);

        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // auto select next start time.
        if (minute < 30) {
            startCalendar.add(Calendar.MINUTE, 30 - minute);
        } else {
            startCalendar.add(Calendar.MINUTE, 60 - minute);
        }

        if (meet != null)
            meet.setStartDate(startCalendar.getTime());

        // auto select endtime (startTime + 1hour)
        startCalendar.add(Calendar.HOUR_OF_DAY, 1);
        if (meet != null)
            meet.setEndDate(startCalendar.getTime());

    }

    /**
     * Replays a schedule call after a local binder sync. It keeps the presenter and the original
     * arguments, and resets localSyncing and hides progress if the sync fails.
     */
    private static class SyncLocalBoardCallback implements Interactor.Callback<String> {
        final ScheduleMeetPresenterImpl presenter;
        final UserBinder binder;
        final MeetInfo info;
        final List<ContactInfo> contacts;
        final List<BinderMember> binderMembers;

        SyncLocalBoardCallback(ScheduleMeetPresenterImpl presenter,
                               UserBinder binder, MeetInfo info, List<ContactInfo> contacts,
                               List<BinderMember> binderMembers) {
            this.presenter = presenter;
            this.binder = binder;
            this.info = info;
            this.contacts = contacts;
            this.binderMembers = binderMembers;
        }

        @Override
        public void onCompleted(String response) {
            Log.i(TAG, "syncLocalBoard: response={}", response);
            BinderQueryCallback callback = new BinderQueryCallback(this);
            // The sync response is used as the binder id to query, so the replay uses the synced
            // binder rather than the local one.
            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(response,
                    callback);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, errorMessage);
            // Lets a later schedule call start a new sync and hides the progress the sync branch
            // showed.
            presenter.localSyncing = false;
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }

        /**
         * Second stage of the sync. On success it announces the binder switch and replays
         * schedule; on failure it resets the same state as the sync error.
         */
        private static class BinderQueryCallback implements Interactor.Callback<UserBinder> {
            final SyncLocalBoardCallback syncCallback;

            BinderQueryCallback(SyncLocalBoardCallback syncCallback) {
                this.syncCallback = syncCallback;
            }

            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "queryBinder: success");

                // Carries both the old local binder id and the newly queried binder, so
                // subscribers can switch from one to the other.
                SwitchBinderEvent switchBinderEvent = new SwitchBinderEvent(
                        SwitchBinderEvent.Trigger.MEET_SCHEDULED, syncCallback.binder.getBinderId(),
                        userBinder);
                EventBus.getDefault().post(switchBinderEvent);

                // localSyncing is still true here, so the replay skips the sync branch and reuses
                // the progress already shown.
                syncCallback.presenter.schedule(syncCallback.info, syncCallback.contacts, userBinder,
                        syncCallback.binderMembers);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, errorMessage);
                syncCallback.presenter.localSyncing = false;
                if (syncCallback.presenter.view != null) {
                    syncCallback.presenter.view.hideProgress();
                }
            }
        }
    }
}
