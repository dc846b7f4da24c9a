/*
 * Drives the edit screen for a scheduled meet. It loads the meet's binder, keeps its member, team
 * and presence data, and turns the user's edits or delete choice into requests on the meets and
 * binder interactors. Callers run initialize first, then onViewCreate, which starts the binder
 * load. A successful load reloads members and teams and shows the attendee list with RSVP status.
 * Recurring edits either schedule a new meet, rewrite the original recurring meet (excluded dates,
 * repeat end or start), or do both. A shared pendingCount tracks outstanding requests, and
 * onOperationFinished closes the view only when it brings the count to zero or below.
 */
package com.belrazo.mepsdk.flow.meet;

import android.text.TextUtils;

import com.google.ical.values.DateTimeValueImpl;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.calendar.TimeZoneData;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.util.TimeZoneUtil;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Abstract so subclasses can override onDataReady, which runs after each successful binder load.
 * It also receives team changes from the binder interactor, registered only for internal users.
 * Presence updates come from the presence manager, subscribed in onViewCreate and unsubscribed in
 * onViewDestroy.
 */
public abstract class MeetFlowEditPresenterImpl implements MeetFlowEditPresenter, BinderInteractor.OnBinderTeamCallback, PresenceManager.Listener {

    private static final String TAG = "MeetFlowEditPresenterImpl";
    /**
     * Carries the meet-level requests: delete, update, schedule, invite and reminder. It is
     * created with the presenter and released in cleanup.
     */
    protected final UserMeetsInteractor meetsInteractor = new UserMeetsInteractorImpl();
    private final MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
    protected MeetFlowEditView view;
    /**
     * The occurrence being edited, set in initialize. Most requests and comparisons here read from
     * it.
     */
    protected UserBinder binder;
    /**
     * Captured from the binder in initialize. It is passed to scheduleMeet and read by
     * getOriginalBinderName.
     */
    protected String originalBinderId;
    /**
     * Created in initialize and set to null by cleanup. Most uses check it for null, but
     * onViewCreate and loadTeams call it directly.
     */
    protected BinderInteractor binderInteractor;
    /**
     * Holds only the binder id. It feeds the video tag after load and the original session key
     * sent when scheduling.
     */
    protected BinderObject binderObject;
    /**
     * Set to true by the delete paths and false by the update paths. Its value is passed to
     * showSuccessToast.
     */
    protected boolean deleting = false;
    /**
     * Replaced wholesale by the list from subscribeMembers in reloadMembers. Members that came in
     * through a team are marked by isFromTeam.
     */
    private List<BinderMember> members = new ArrayList<>();
    /**
     * Counts requests in flight for one user action. Each request increments before it is sent and
     * decrements in its callback, and onOperationFinished acts only when its decrement gives zero
     * or less. Example: an all-meets edit with a changed reminder increments for updateMeet and
     * again before setUserRemind, giving 2. The first completion drops it to 1 and does nothing;
     * the second drops it to 0 and closes the view.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    /**
     * Set when the original recurring meet is rewritten. When true, onOperationFinished posts an
     * event with id 206 carrying the binder.
     */
    private boolean recurringOriginalChanged = false;
    /**
     * Set by updateMeet when asked, or by a successful schedule. onOperationFinished posts it once
     * in an event with id 211 and then clears it.
     */
    private UserBinder actionBinder;
    /**
     * Read from the current user in initialize. When true, team-derived members are hidden and
     * team entries are shown in their place, and the team callbacks are registered.
     */
    private boolean internalUser = true;
    private List<BinderMember> teamMembers = new ArrayList<>();
    /**
     * Every UserObject passed to queryPresenceStatus is added here. The list grows with each
     * query, so onPresentitiesUpdated can write statuses onto those objects.
     */
    private List<UserObject> queriedUsers = new ArrayList<UserObject>();

    @Override
    public boolean canWrite() {
        return BinderUtil.canWrite(binder);
    }

    @Override
    public void cleanup() {
        meetsInteractor.cleanup();

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void deleteNormalMeet() {
        deleting = true;
        if (meetsInteractor == null || binder == null) {
            return;
        }
        Log.i(TAG, "deleteNormalMeet");
        if (view != null) {
            view.showProgress();
        }
        // This request is not counted in pendingCount. Completion hides progress and shows the
        // toast directly, without closing the view or posting any ActionEvent.
        meetsInteractor.deleteMeet(binder, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (view != null) {
                    view.hideProgress();
                    view.showSuccessToast(deleting);
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void deleteRecurringMeet(int deleteMeetType) {
        deleting = true;
        Log.i(TAG, "deleteRecurringMeet type = {}", deleteMeetType);
        // 10: this meet, 20: this and following meets, 30: all meets
        if (deleteMeetType == 10) {
            boolean isOnlyOne = MEPMeetUtil.isTheOnlyOneMeetInRecurringMeet(binder);
            boolean isOriginalMeet = MEPMeetUtil.isRecurringOriginalMeet(binder);
            boolean isLastMeet = MEPMeetUtil.isLastMeetInRecurringMeet(binder);
            Log.i(TAG, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}", isOnlyOne, isOriginalMeet, isLastMeet);

            // The only occurrence, or a middle one, is removed by adding its start to the excluded
            // dates. The first occurrence is removed by moving the series start to the next
            // occurrence, and the last by ending the series at the previous one. A sole occurrence
            // that is also the original is still excluded, but it also sets
            // recurringOriginalChanged.
            if (isOnlyOne) {
                if (isOriginalMeet) {
                    recurringOriginalChanged = true;
                }
                addExcludedDate(true);
            } else if (isOriginalMeet) {
                recurringOriginalChanged = true;
                moveOriginalStartToNextMeet(true);
            } else if (isLastMeet) {
                setPreviousMeetAsRepeatEnd(true);
            } else {
                addExcludedDate(true);
            }
        } else if (deleteMeetType == 20) {
            // Ends the series before this occurrence, using the same rewrite as deleting a last
            // occurrence.
            setPreviousMeetAsRepeatEnd(true);
        } else if (deleteMeetType == 30) {
            // Deletes the whole binder through the one-off path. Any other type value sends
            // nothing.
            deleteNormalMeet();
        }
    }


    @Override
    public List<BinderMember> getAllMemberList() {
        List<BinderMember> mList = new ArrayList<>(members);
        mList.addAll(teamMembers);
        return mList;
    }

    @Override
    public List<ContactInfo> getFromTeamMembers(List<BinderMember> deletedTeams) {
        List<String> teamIds = new ArrayList<>();
        if (deletedTeams != null) {
            for (BinderMember b : deletedTeams) {
                if (b.isTeam()) {
                    teamIds.add(b.getTeamId());
                }
            }
        }
        List<ContactInfo> fromTeamInvitees = new ArrayList<>();
        for (BinderMember member : members) {
            if (internalUser && member.isFromTeam() && !teamIds.containsAll(member.getTeamIds())) {
                fromTeamInvitees.add(ContactInfo.wrap(member));
            }
        }
        return fromTeamInvitees;
    }

    @Override
    public String getOriginalBinderName() {
        String meetName = "";
        if (!TextUtils.isEmpty(originalBinderId)) {
            BinderObject b = new BinderObject();
            b.setObjectId(originalBinderId);
            meetName = b.getName();
        }
        return meetName;
    }

    @Override
    public boolean isAutoRecordMeetEnable() {
        return myProfileInteractor.getCurrentUser().isInternalUser() && MEPCoreManager.getInstance().getACLManager().isAutoRecordMeetEnable();
    }

    @Override
    public boolean isMeetInfoChanged(MeetInfo meetInfo) {
        Date startDate = new Date(binder.getScheduledStartTime());
        Date endDate = new Date(binder.getScheduledEndTime());
        String agenda = binder.getAgenda();
        boolean isAutoRecordingEnabled = binderInteractor.isMeetAutoRecordingEnabled();
        MeetImpl meet = new MeetImpl(binder);
        boolean isHostVideoOn = meet.hasHostVideoOn();
        boolean isParticipantVideoOn = meet.hasParticipantVideoOn();
        boolean hostMuteParticipant = meet.hasMuteParticipantOn();
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        String rRule = "";
        if (icalFactory != null) {
            RepeatEntity entity = icalFactory.getProvider().fromRRule(binder.getRRule());
            rRule = icalFactory.getProvider().toRRule(entity);
        }
        return !TextUtils.equals(meetInfo.getTopic(), binder.getName())
                || !DateUtils.isSameInstant(meetInfo.getStartDate(), startDate)
                || !DateUtils.isSameInstant(meetInfo.getEndDate(), endDate)
                || !TextUtils.equals(agenda, meetInfo.getAgenda())
                || isAutoRecordingEnabled != meetInfo.isAutoRecordingEnabled()
                || isHostVideoOn != meetInfo.isHostVideoOn()
                || isParticipantVideoOn != meetInfo.isParticipantVideoOn()
                || hostMuteParticipant != meetInfo.isHostMuteParticipantOn()
                || !TextUtils.equals(meetInfo.getRRule(), rRule)
                || !TextUtils.equals(meetInfo.getTimeZone(), binder.getTimezone())
                || meetInfo.getReminder() != binder.getMeetReminderInterval();
    }

    @Override
    public boolean isMeetRecordingEnable() {
        return myProfileInteractor.getCurrentUser().isInternalUser() && MEPCoreManager.getInstance().getACLManager().isMeetRecordingEnable();
    }

    @Override
    public boolean isPrivateMeetingEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled();
    }

    @Override
    public void onBinderTeamsCreated(List<BinderMember> teams) {
        teamMembers.addAll(teams);
        refreshAttendeeList();
    }

    @Override
    public void onBinderTeamsDeleted(List<BinderMember> teams) {
        teamMembers.removeAll(teams);
        refreshAttendeeList();
    }

    @Override
    public void onBinderTeamsUpdated(List<BinderMember> teams) {
        // No list changes here; rebuilding the list fetches RSVP status again for the current
        // attendees.
        refreshAttendeeList();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceDatas) {
        boolean changed = false;
        for (PresenceInteractor.PresenceData data : presenceDatas) {
            for (UserObject userObject : queriedUsers) {
                if(data.userId.equals(userObject.getUserId())) {
                    userObject.setPresenceStatus(data.status);
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            // Copies view into a local so the null check and the call use the same reference.
            MeetFlowEditView v = view;
            if (v != null) {
                v.updatePresenceStatus(null);
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 194:
            {
                if (view != null) {
                    view.onClose();
                }
            }
            break;
        }
    }

    @Override
    public void onViewDestroy() {
        // Late callbacks check view for null, so they stop updating the screen. Requests already
        // sent still complete and still change pendingCount.
        this.view = null;
        presenceManager.unsubscribe(this);
    }

    @Override
    public void queryPresenceStatus(final List<ContactInfo> contacts) {
        //do nothing when error
        if (contacts != null && contacts.size() > 0) {
            final List<UserObject> queryList = new ArrayList<>();

            for (ContactInfo contactInfo : contacts) {
                if (contactInfo.getUserObject() instanceof UserObject) {
                    queryList.add((UserObject) contactInfo.getUserObject());
                }
            }
            queriedUsers.addAll(queryList);
            int size = queryList.size();
            for (int i = 0; i < size; i = i + 500) {
                int n = Math.min(i + 500, size);
                List<UserObject> sublist = queryList.subList(i, n);
                Log.d(TAG, "query presence pagination, {} - {}...", i, n);
                presenceManager.query(sublist, new Interactor.Callback<Void>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
                    }

                    @Override
                    public void onCompleted(Void value) {
                        Log.d(TAG, "queryPresenceStatus onCompleted.");
                        MeetFlowEditView v = view;
                        if (v != null) {
                            v.updatePresenceStatus(contacts);
                        }
                    }
                });
            }
        }
    }

    //update reminder
    public void setUserRemind(long reminder) {
        if (meetsInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            meetsInteractor.createMeetReminder(binder, reminder, new Interactor.Callback<Void>() {

                @Override
                public void onError(int i, String s) {
                    onOperationFinished();
                }

                @Override
                public void onCompleted(Void aVoid) {
                    onOperationFinished();
                }
            });
        }
    }

    @Override
    public void updateNormalMeetInfo(final MeetInfo meetInfo, final List<ContactInfo> oldInvitees, final List<ContactInfo> addInvitees, final List<BinderMember> removeMembers) {
        deleting = false;
        if (binder == null || meetsInteractor == null || meetInfo == null) {
            return;
        }
        // For non-owners, the meet details in meetInfo are not sent; only removals and invites
        // are.
        if (!binder.isOwner()) {
            Log.d(TAG, "updateNormalMeetInfo attendeeUpdateMembers addInvitees = {} removeMembers = {}", addInvitees, removeMembers);

            attendeeUpdateMembers(meetInfo, oldInvitees, addInvitees, removeMembers);
            return;
        }

        // Returns before any request, and before progress is shown, when
        // checkSessionDurationLimitation reports true for the duration in milliseconds.
        if (UserCapUtil.checkSessionDurationLimitation(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        MEPMeetUtil.checkRepeatEndDateValid(meetInfo.getRRule(), meetInfo);
        // An ended one-off meet that gains a repeat rule is not edited. A new meet is scheduled
        // instead, and skipInvites true makes it invite every old invitee plainly. Member removals
        // are not applied on this path.
        if (binder.isMeetEnded() && !binder.isRecurringMeet() && !TextUtils.isEmpty(meetInfo.getRRule())) {
            Log.d(TAG, "updateNormalMeetInfo edit a ended meet to recurring meet, Schedule a new meet");
            scheduleMeet(meetInfo, oldInvitees, originalBinderId, false, true);
            return;
        }
        final long startTime = meetInfo.getStartDate().getTime();
        final long endTime = meetInfo.getEndDate().getTime();
        // Removal is a separate counted request that runs alongside the update.
        if (removeMembers != null && !removeMembers.isEmpty()) {
            removeMembers(removeMembers);
        }
        // Counted before sending, so the count already includes this update when an earlier
        // request completes.
        pendingCount.incrementAndGet();

        // A changed start, end, time zone or rule makes resetBinderAcceptState true and sends
        // notifications. Otherwise notifications are skipped and the binder's stored rule string
        // is sent in place of the edited one.
        boolean resetBinderAcceptState = isMeetTimeChanged(meetInfo,false);
        boolean skipNotification = !resetBinderAcceptState;
        Log.d(TAG, "updateNormalMeetInfo resetBinderAcceptState = {} shipNotification = {}", resetBinderAcceptState, skipNotification);
        meetsInteractor.updateMeet(binder, binder.getOriginalBinderId(), meetInfo.getTopic(), startTime, endTime, meetInfo.getTimeZone(), meetInfo.getAgenda(), meetInfo.isAutoRecordingEnabled(), resetBinderAcceptState ? meetInfo.getRRule() : binder.getRRule(), meetInfo.getExDates(), resetBinderAcceptState, skipNotification, meetInfo.isHostVideoOn(), meetInfo.isParticipantVideoOn(), meetInfo.getReminder(), meetInfo.isHostMuteParticipantOn(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, message);
                pendingCount.decrementAndGet();
                // A failed update hides progress but shows no toast and keeps the view open.
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(UserBinder binder) {
                // Invites go out only after the update succeeds, and target the presenter's binder
                // rather than the callback's. inviteMembers increments synchronously before
                // onOperationFinished decrements, so the view stays open until the invite returns.
                if (addInvitees != null && !addInvitees.isEmpty()) {
                    inviteMembers(MeetFlowEditPresenterImpl.this.binder, addInvitees);
                }
                onOperationFinished();
            }
        });
        // The reminder is a separate request; this increment is the one setUserRemind's callback
        // consumes.
        if (meetInfo.getReminder() != binder.getMeetReminderInterval()) {
            pendingCount.incrementAndGet();
            setUserRemind(meetInfo.getReminder());
        }
    }

    @Override
    public void updateRecurringMeetInfo(final MeetInfo meetInfo, final List<ContactInfo> oldInvitees, final List<ContactInfo> addInvitees, final List<BinderMember> removeMembers, final int updateMeetType) {
        deleting = false;
        if (binder == null || meetsInteractor == null || meetInfo == null) {
            return;
        }
        if (UserCapUtil.checkSessionDurationLimitation(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // 10: this meet, 20: this and following meets, 30: all meets
        if (updateMeetType == 10) {
            // For this meet only, the time check ignores the rule. The occurrence is split off as
            // a new one-off meet with no rule or excluded dates. The series is then rewritten to
            // drop the occurrence, exactly as deleteRecurringMeet type 10 does, so at least two
            // counted requests run.
            boolean resetBinderAcceptState = isMeetTimeChanged(meetInfo,true);
            meetInfo.setRRule(null);
            meetInfo.setExDates("");
            // isEditRecurringMeet is true and skipInvites is the time-changed flag. If the time is
            // unchanged, old invitees are re-invited grouped by acceptance state. If it changed,
            // everyone is invited plainly.
            scheduleMeet(meetInfo, oldInvitees, originalBinderId, true, resetBinderAcceptState);

            boolean isOnlyOne = MEPMeetUtil.isTheOnlyOneMeetInRecurringMeet(binder);
            boolean isOriginalMeet = MEPMeetUtil.isRecurringOriginalMeet(binder);
            boolean isLastMeet = MEPMeetUtil.isLastMeetInRecurringMeet(binder);
            Log.i(TAG, "updateRecurringMeetInfo TYPE_THIS_MEET isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}", isOnlyOne, isOriginalMeet, isLastMeet);

            if (isOnlyOne) {
                if (isOriginalMeet) {
                    recurringOriginalChanged = true;
                }
                addExcludedDate(true);
            } else if (isOriginalMeet) {
                recurringOriginalChanged = true;
                moveOriginalStartToNextMeet(true);
            } else if (isLastMeet) {
                setPreviousMeetAsRepeatEnd(true);
            } else {
                addExcludedDate(true);
            }
        } else if (updateMeetType == 20) {
            // For this and following meets, a new series starting at the edited occurrence is
            // scheduled with the edited rule. The original series is then ended before this
            // occurrence.
            boolean resetBinderAcceptState = isMeetTimeChanged(meetInfo,false);

            // Checks the repeat end against the binder's stored rule, not the edited one.
            MEPMeetUtil.checkRepeatEndDateValid(binder.getRRule(), meetInfo);
            scheduleMeet(meetInfo, oldInvitees, originalBinderId, true, resetBinderAcceptState);
            Log.i(TAG, "updateRecurringMeetInfo TYPE_THIS_AND_FOLLOWING_MEET");

            setPreviousMeetAsRepeatEnd(true);
        } else if (updateMeetType == 30) {
            Log.i(TAG, "updateRecurringMeetInfo TYPE_ALL_MEET");

            // For all meets, the original series is updated in place, with member removals and a
            // reminder change as separate counted requests.
            if (removeMembers != null && !removeMembers.isEmpty()) {
                removeMembers(removeMembers);
            }

            IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
            String rRule = "";
            if (icalFactory != null) {
                RepeatEntity entity = icalFactory.getProvider().fromRRule(binder.getRRule());
                rRule = icalFactory.getProvider().toRRule(entity);
            }

            // Excluded dates are cleared when the start instant, time zone or re-serialised rule
            // differs. Otherwise the edited excluded dates are sent.
            if (binder.getScheduledStartTime() != meetInfo.getStartDate().getTime() ||
                    !TextUtils.equals(binder.getTimezone(), meetInfo.getTimeZone()) ||
                    !TextUtils.equals(rRule, meetInfo.getRRule())) {

                meetInfo.setExDates("");
            }

            boolean resetBinderAcceptState = isMeetTimeChanged(meetInfo,false);
            boolean skipNotification = !resetBinderAcceptState;
            // When nothing time-related changed, the stored rule string is sent unchanged.
            if (!resetBinderAcceptState) {
                meetInfo.setRRule(binder.getRRule());
            }

            Log.d(TAG, "updateRecurringMeetInfo resetBinderAcceptState = {} shipNotification = {}", resetBinderAcceptState, skipNotification);

            // When the new start falls on the same day as this occurrence, the edit counts as a
            // shift. The same start and end deltas are added to the original series' times.
            // Example: occurrence 10:00–11:00 moved to 10:30–11:45 turns an original 10:00–11:00
            // into 10:30–11:45. On another day, the edited dates are sent as they are.
            if (DateFormatUtil.isSameDay(meetInfo.getStartDate().getTime(), binder.getScheduledStartTime())) {
                long originalStartTime = binder.getOriginalRecurringMeet().getScheduledStartTime() + (meetInfo.getStartDate().getTime() - binder.getScheduledStartTime());
                long originalEndTime = binder.getOriginalRecurringMeet().getScheduledEndTime() + (meetInfo.getEndDate().getTime() - binder.getScheduledEndTime());
                meetInfo.setStartDate(new Date(originalStartTime));
                meetInfo.setEndDate(new Date(originalEndTime));
            }

            MEPMeetUtil.checkRepeatEndDateValid(binder.getRRule(), meetInfo);
            // Flags the series change for onOperationFinished. Passing setActionBinder true makes
            // updateMeet record the original recurring meet for the event posted at the end.
            recurringOriginalChanged = true;
            updateMeet(meetInfo, addInvitees, true, resetBinderAcceptState, skipNotification);

            if (meetInfo.getReminder() != binder.getMeetReminderInterval()) {
                pendingCount.incrementAndGet();
                setUserRemind(meetInfo.getReminder());
            }
        }
    }

    /**
     * Drops the first occurrence by moving the original series start to the next occurrence. When
     * none is found, it uses getNextDayStartDateTime instead. The end keeps this occurrence's
     * duration. Example: a 45-minute occurrence with the next one at 09:00 gives a new start of
     * 09:00 and end of 09:45 that day.
     */
    private void moveOriginalStartToNextMeet(boolean skipNotification) {
        Log.i(TAG, "updateOriginalRecurringMeetStartDateToNextMeetDate skipNotification = {}", skipNotification);
        Date startDateTime = MEPMeetUtil.getNextMeetStartDateTime(binder);
        if (startDateTime == null) {
            startDateTime = MEPMeetUtil.getNextDayStartDateTime(binder);
        }
        Date endDateTime = new Date(startDateTime.getTime() + (binder.getScheduledEndTime() - binder.getScheduledStartTime()));

        MeetInfo meetInfo = buildOriginalMeetInfo();
        meetInfo.setStartDate(startDateTime);
        meetInfo.setEndDate(endDateTime);

        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Copies the original recurring meet's fields into a new MeetInfo, so callers change one field
     * (start, excluded dates or rule) and send the rest unchanged. Auto-recording is read from
     * binderInteractor, not from the original, so binderInteractor must be set.
     */
    private MeetInfo buildOriginalMeetInfo() {
        UserBinder super_rBinder = binder.getOriginalRecurringMeet();
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.setTopic(super_rBinder.getName());
        meetInfo.setAgenda(super_rBinder.getAgenda());
        meetInfo.setStartDate(new Date(super_rBinder.getScheduledStartTime()));
        meetInfo.setEndDate(new Date(super_rBinder.getScheduledEndTime()));
        meetInfo.setRRule(super_rBinder.getRRule());
        meetInfo.setTimeZone(super_rBinder.getTimezone());
        meetInfo.setExDates(super_rBinder.getMeetExDate());
        meetInfo.setAddToCalendarEnabled(true);
        meetInfo.setParticipantVideoOn(super_rBinder.hasParticipantVideoOn());
        meetInfo.setHostVideoOn(super_rBinder.hasHostVideoOn());
        meetInfo.setAutoRecordingEnabled(binderInteractor.isMeetAutoRecordingEnabled());
        meetInfo.setReminder(super_rBinder.getMeetReminderInterval());
        meetInfo.setHostMuteParticipantOn(super_rBinder.hasHostMuteParticipantOn());
        return meetInfo;
    }

    /**
     * For internal users, team-derived members are left out and team entries are appended.
     * External users see every member and no team entries. RSVP status is fetched only for the
     * kept members' user ids and written onto matching attendees. The list is shown on success and
     * on error, unchanged on error. Nothing is shown when binderInteractor is null.
     */
    private void refreshAttendeeList() {
        final List<BinderMember> attendees = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        for (BinderMember member : members) {
            if (internalUser && member.isFromTeam()) {
                continue;
            }
            attendees.add(member);
            userIds.add(member.getUserId());
        }
        if (internalUser) {
            attendees.addAll(teamMembers);
        }
        if (binderInteractor != null) {
            binderInteractor.retrieveMembersRSVPStatus(binder, userIds, true, new Interactor.Callback<Map<String, Integer>>() {

                @Override
                public void onCompleted(Map<String, Integer> value) {
                    Log.d(TAG, "retrieveMembersRSVPStatus: {}", value);
                    for (BinderMember member : attendees) {
                        if (!TextUtils.isEmpty(member.getUserId())) {
                            Integer status = value.get(member.getUserId());
                            if (status != null) {
                                member.setRsvpStatus(status);
                            }
                        }
                    }
                    if (view != null) {
                        view.showAttendeeList(attendees);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveMembersRSVPStatus: errorCode = {} message = {}", errorCode, message);
                    if (view != null) {
                        view.showAttendeeList(attendees);
                    }
                }
            });
        }
    }

    /**
     * Runs after load success and after every member or RSVP change. Errors are only logged,
     * leaving the previous list in place.
     */
    private void reloadMembers() {
        Log.d(TAG, "reloadMembers()");
        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> value) {
                    Log.d(TAG, "reloadMembers onCompleted");
                    members = value;
                    // Teams are fetched only for internal users with no team entries yet. An empty
                    // team result is fetched again on each reload. Otherwise only the list is
                    // rebuilt.
                    if (internalUser && teamMembers.isEmpty()) {
                        loadTeams();
                    } else {
                        refreshAttendeeList();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "reloadMembers error, errorCode={}, messge={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Called only from reloadMembers, after its null check on binderInteractor. The callback
     * replaces teamMembers with the returned list object. On error the cleared list stays empty
     * and nothing is rebuilt.
     */
    private void loadTeams() {
        teamMembers.clear();
        binderInteractor.subscribeTeams(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> teams) {
                Log.d(TAG, "subscribeTeams teams = {}", teams);
                teamMembers = teams;
                refreshAttendeeList();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void initialize(UserBinder binder) {
        // Must run before onViewCreate, which uses binderInteractor without a null check. The
        // EventBus registration here is undone in cleanup.
        EventBus.getDefault().register(this);
        internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();

        this.binder = binder;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        originalBinderId = binder.getOriginalBinderId();

        binderInteractor = new BinderInteractorImpl();
        // Fetches the session owner's capabilities for this session key. Both outcomes are ignored
        // here.
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(binder.getSessionKey(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // do nothing
            }

            @Override
            public void onError(int i, String s) {
                // do nothing
            }
        });
    }

    /**
     * Short form: notifies normally, passes no previous binder id, and finishes through
     * onOperationFinished.
     */
    public void inviteMembers(UserBinder binder, List<ContactInfo> addInvitees) {
        inviteMembers(binder, addInvitees, false, false, null, null);
    }

    /**
     * Sorts invitees into four id lists for one invite request. Null entries and the user's own
     * entry are skipped. Teams give a team id, whether they arrive as UserTeam or as a team
     * BinderMember, and disabled members are dropped. Anyone else is added by user id, else email,
     * else phone; a contact with none of these is left out. The request is sent even when every
     * list is empty.
     */
    public void inviteMembers(UserBinder chatContext, final List<ContactInfo> addInvitees, boolean directly, boolean skipNotification, String previousBinderId, final Runnable next) {
        Log.d(TAG, "inviteMembers addInvitees = {}, directly = {}, skipNotification = {}", addInvitees, directly, skipNotification);
        if (addInvitees == null || chatContext == null) {
            return;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> phoneNumbers = new ArrayList<>();
        for (ContactInfo c : addInvitees) {
            if (c == null || c.isMyself()) {
                continue;
            }
            if (c.getUserObject() instanceof UserTeam) {
                teamIds.add(((UserTeam) c.getUserObject()).getTeamId());
            } else if (c.getUserObject() instanceof BinderMember && ((BinderMember) c.getUserObject()).isTeam()) {
                teamIds.add(((BinderMember) c.getUserObject()).getTeam().getTeamId());
            } else if (c.getUserObject() instanceof BinderMember && ((BinderMember) c.getUserObject()).isDisabled()) {
                continue;
            } else {
                String email = c.getEmail();
                String userId = c.getUserId();
                String phoneNum = c.getPhoneNum();
                if (!TextUtils.isEmpty(userId)) {
                    userIds.add(userId);
                } else if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(phoneNum)) {
                    phoneNumbers.add(phoneNum);
                }
            }

        }
        InviteesVO vo = new InviteesVO();
        vo.setEmails(emails);
        vo.setUserIds(userIds);
        vo.setTeamIds(teamIds);
        vo.setPhoneNumbers(phoneNumbers);

        // With next set, completion and error both just decrement and run next, so a chain of
        // invites keeps the action open. Without next, completion goes through
        // onOperationFinished. An error then hides progress only when the count reaches zero or
        // less, and shows no toast.
        pendingCount.incrementAndGet();
        meetsInteractor.inviteToMeet(chatContext, null, vo, directly, skipNotification, previousBinderId, new Interactor.Callback<Void>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "inviteToMeet errorCode{} message{}", i, s);
                // A chained invite moves on to the next step even when this one fails.
                if (next != null) {
                    pendingCount.decrementAndGet();
                    next.run();
                } else if (pendingCount.decrementAndGet() <= 0) {
                    if (view != null) {
                        view.hideProgress();
                        // session user limit reached
                        if (i == 120) {
                            view.showSessionUserMaxAlert();
                        }
                    }
                }
            }

            @Override
            public void onCompleted(Void r) {
                Log.d(TAG, "inviteToMeet success");
                if (next != null) {
                    pendingCount.decrementAndGet();
                    next.run();
                } else {
                    onOperationFinished();
                }
            }
        });
    }

    @Override
    public void onViewCreate(MeetFlowEditView view) {
        this.view = view;
        presenceManager.subscribe(this);
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                MeetFlowEditView v = MeetFlowEditPresenterImpl.this.view;
                if (v != null) {
                    v.onClose();
                }
            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMsg) {
                MeetFlowEditView v = MeetFlowEditPresenterImpl.this.view;
                if (v != null) {
                    v.updateUI(binder, binderInteractor.isMeetAutoRecordingEnabled());
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                MeetFlowEditView v = MeetFlowEditPresenterImpl.this.view;
                if (v != null) {
                    v.updateUI(binder, binderInteractor.isMeetAutoRecordingEnabled());
                }
            }

            @Override
            public void onBinderLoadSuccess(boolean updated) {
                MeetFlowEditView v = MeetFlowEditPresenterImpl.this.view;
                if (v != null) {
                    // For users allowed to auto-record, the toggle is shown on whatever the
                    // binder's stored setting.
                    v.updateUI(binder, isAutoRecordMeetEnable() ? true : binderInteractor.isMeetAutoRecordingEnabled());
                    v.updateVideoTag(binderObject);
                }
                // Member reload is asynchronous, so onDataReady runs before the attendee list
                // arrives.
                reloadMembers();
                onDataReady();
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> value) {
                reloadMembers();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> value) {
                reloadMembers();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                reloadMembers();
            }

            @Override
            public void onBinderRSVPUpdated() {
                Log.d(TAG, "onBinderRSVPUpdated");
                reloadMembers();
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
                MeetFlowEditView v = MeetFlowEditPresenterImpl.this.view;
                if (v != null) {
                    v.updateUI(binder, binderInteractor.isMeetAutoRecordingEnabled());
                }
            }
        });
        binderInteractor.load(binder, null);
        // Team callbacks are registered only for internal users, after the load has been started.
        if (internalUser) {
            binderInteractor.setOnBinderTeamsCallback(this);
        }
    }

    /**
     * Final step of a counted action, run only by the call that brings pendingCount to zero or
     * less. It shows the toast, posts the action binder event once and clears it, closes the view,
     * and then posts the recurring-change event if flagged. All of this is skipped when the view
     * is already gone, though the count still drops.
     */
    private void onOperationFinished() {
        if (pendingCount.decrementAndGet() <= 0) {
            if (view != null) {
                view.hideProgress();
                view.showSuccessToast(deleting);
                if (actionBinder != null) {
                    EventBus.getDefault().post(new ActionEvent(actionBinder, 211));
                    actionBinder = null;
                }
                view.onClose();
                if (recurringOriginalChanged) {
                    EventBus.getDefault().post(new ActionEvent(binder, 206));
                }
            }
        }
    }

    /**
     * Splits removals into team ids and member ids, both taken from getId. The request is counted
     * only when binderInteractor exists. On error, progress is hidden once the count reaches zero
     * or less, with no toast and no close.
     */
    private void removeMembers(List<BinderMember> removeMembers) {
        Log.d(TAG, "removeMember removeMembers = {}", removeMembers);
        List<String> memberIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        for (BinderMember m : removeMembers) {
            if (m.isTeam()) {
                teamIds.add(m.getId());
            } else {
                memberIds.add(m.getId());
            }
        }
        if (binderInteractor != null) {
            pendingCount.incrementAndGet();
            binderInteractor.removeMember(memberIds, teamIds, new Interactor.Callback<Void>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "removeMember errorCode{} message{}", i, s);
                    if (pendingCount.decrementAndGet() <= 0) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                }

                @Override
                public void onCompleted(Void r) {
                    Log.d(TAG, "removeMember success");
                    onOperationFinished();
                }
            });
        }
    }

    /**
     * Excludes this occurrence by appending its start to the excluded-date list and writing it
     * onto a copy of the original's fields. The existing list is read from this occurrence's
     * binder. The start is split into fields in the meet's own time zone, and Calendar's 0-based
     * month is shifted up by one. Example: 9 March 14:30:00 gives year, 3, 9, 14, 30, 0, joined
     * after any earlier dates with a comma.
     */
    private void addExcludedDate(boolean skipNotification) {
        Log.i(TAG, "tagThisDateInOriginalRecurringMeet skipNotification = {}", skipNotification);
        TimeZoneData timeZoneData = TimeZoneUtil.getTimeZoneDataByID(binder.getTimezone());
        Calendar calendar = new GregorianCalendar(timeZoneData.getTimeZone());
        calendar.setTimeInMillis(binder.getScheduledStartTime());

        DateTimeValueImpl dateTime = new DateTimeValueImpl(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        String originalExDate = binder.getMeetExDate();
        String exDates = TextUtils.isEmpty(originalExDate) ? dateTime.toString() : originalExDate + "," + dateTime.toString();

        MeetInfo meetInfo = buildOriginalMeetInfo();
        meetInfo.setExDates(exDates);
        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Non-owner path. When neither a removal nor an invite was sent, the count is still zero or
     * less, so progress is hidden and the view closed at once. Otherwise the request callbacks
     * finish the action.
     */
    private void attendeeUpdateMembers(final MeetInfo meetInfo, final List<ContactInfo> oldInvitees, final List<ContactInfo> addInvitees, final List<BinderMember> removeMembers) {
        Log.d(TAG, "attendeeUpdateMembers addInvitees = {}, removeMembers = {}", addInvitees, removeMembers);
        if (removeMembers != null && !removeMembers.isEmpty()) {
            removeMembers(removeMembers);
        }
        if (addInvitees != null && !addInvitees.isEmpty()) {
            inviteMembers(binder, addInvitees);
        }
        if (pendingCount.get() <= 0) {
            if (view != null) {
                view.hideProgress();
                view.onClose();
            }
        }
    }

    /**
     * Ends the series at the previous occurrence, or at getPreviousDayDateTime when none is found.
     * It parses the stored rule, sets that end date and end type 5, and sends the re-serialised
     * rule with the original's other fields.
     */
    private void setPreviousMeetAsRepeatEnd(boolean skipNotification) {
        Log.i(TAG, "setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet skipNotification = {}", skipNotification);
        Date previousMeetDateTime = MEPMeetUtil.getPreviousMeetDateTimeWithLaseSecond(binder);
        if (previousMeetDateTime == null) {
            previousMeetDateTime = MEPMeetUtil.getPreviousDayDateTime(binder);
        }

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        RepeatEntity entity = icalFactory.getProvider().fromRRule(binder.getRRule());
        entity.setEndDate(previousMeetDateTime);
        entity.setEndType(5);
        String rRule = icalFactory.getProvider().toRRule(entity);

        MeetInfo meetInfo = buildOriginalMeetInfo();
        meetInfo.setRRule(rRule);

        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Sends one counted update for this binder with its original binder id. Start, end, rule and
     * excluded dates are taken from meetInfo exactly as given, so callers decide whether the rule
     * is edited or stored. With setActionBinder, the original recurring meet, or the binder itself
     * when not recurring, is saved for the event onOperationFinished posts.
     */
    private void updateMeet(final MeetInfo meetInfo, final List<ContactInfo> addInvitees, boolean setActionBinder, boolean resetBinderAcceptState, boolean skipNotification) {
        Log.d(TAG, "updateMeet addInvitees = {}, resetBinderAcceptState = {}, skipNotification = {}", addInvitees, resetBinderAcceptState, skipNotification);
        if (setActionBinder) {
            actionBinder = binder.isRecurringMeet() ? binder.getOriginalRecurringMeet() : binder;
        }
        if (view != null) {
            view.showProgress();
        }
        pendingCount.incrementAndGet();
        meetsInteractor.updateMeet(binder, binder.getOriginalBinderId(), meetInfo.getTopic(), meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(), meetInfo.getTimeZone(), meetInfo.getAgenda(), meetInfo.isAutoRecordingEnabled(), meetInfo.getRRule(), meetInfo.getExDates(), resetBinderAcceptState, skipNotification, meetInfo.isHostVideoOn(), meetInfo.isParticipantVideoOn(), meetInfo.getReminder(), meetInfo.isHostMuteParticipantOn(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "updateMeetInfo errorCode{} message{}", i, s);
                pendingCount.decrementAndGet();
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(UserBinder binder) {
                // Invites go out only after success, and inviteMembers increments before
                // onOperationFinished decrements, so the action stays open until they return.
                if (addInvitees != null && !addInvitees.isEmpty()) {
                    inviteMembers(MeetFlowEditPresenterImpl.this.binder, addInvitees);
                }
                onOperationFinished();
            }
        });
    }

    /**
     * Creates a new meet from meetInfo, then invites addInvitees. Video and mute options travel as
     * extra flags with the value "1", and the original session key from binderObject is always
     * included.
     */
    private void scheduleMeet(final MeetInfo meetInfo, final List<ContactInfo> addInvitees, String originalBinderId, final boolean isEditRecurringMeet, boolean skipInvites) {
        if (meetInfo == null) {
            return;
        }

        Log.d(TAG, "schedule invitees = {}, originalBinderId = {}, isEditRecurringMeet = {}", addInvitees, originalBinderId, isEditRecurringMeet);

        if (UserCapUtil.checkSessionDurationLimitation(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        pendingCount.incrementAndGet();

        Map<String, String> extra = new HashMap<>();
        if (!MEPCoreManager.getInstance().getACLManager().showMeetVideo()) {
            Log.d(TAG, "schedule: video disabled");
            extra.put("API_disable_video", "1");
        }
        if (meetInfo.isHostVideoOn()) {
            extra.put("API_host_video_on", "1");
        }
        if (meetInfo.isParticipantVideoOn()) {
            extra.put("API_participant_video_on", "1");
        }
        if (meetInfo.isHostMuteParticipantOn()) {
            extra.put("API_mute_participants_upon_entry", "1");
        }
        extra.put("API_originalSessionKey", binderObject.getOriginalSessionKey());

        meetsInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(), meetInfo.getTimeZone(), null, meetInfo.getAgenda(), meetInfo.isAutoRecordingEnabled(), meetInfo.getRRule(), meetInfo.getReminder(), extra, new Interactor.Callback<UserBinder>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "schedule onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (pendingCount.decrementAndGet() <= 0) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
                // Error 413 shows a generic alert in the view. Other codes show errorMessage as a
                // toast unless checkMeetLimitationErrorCode returns true for them.
                if (errorCode == 413) {
                    if (view != null) {
                        view.showSomethingWentWrong();
                    }
                } else if (!UserCapUtil.checkMeetLimitationErrorCode(errorCode)) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(), errorMessage);
                }
            }

            @Override
            public void onCompleted(UserBinder binder) {
                // The new meet becomes the action binder, replacing any set earlier, and
                // onOperationFinished posts it.
                actionBinder = binder;
                Log.i(TAG, "schedule onCompleted()");
                if (addInvitees != null) {
                    // Plain invites go out when skipInvites is set or this is not a recurring
                    // edit. Otherwise individual, non-disabled members are split into two groups.
                    // Those with status 0 or RSVP status 10 are sent first, directly and with
                    // notification skipped; the other members follow with notification skipped.
                    // Everyone else, including teams and disabled members (which inviteMembers
                    // then drops), is sent last with notification. Each step starts when the
                    // previous one completes or fails.
                    if (skipInvites || !isEditRecurringMeet) {
                        inviteMembers(binder, addInvitees);
                    } else {
                        final List<ContactInfo> oldAcceptedInvitees = new ArrayList<>();
                        final List<ContactInfo> oldPendingInvitees = new ArrayList<>();
                        final List<ContactInfo> newInvitees = new ArrayList<>();
                        for (ContactInfo contactInfo : addInvitees) {
                            if (contactInfo == null || contactInfo.isMyself()) {
                                continue;
                            }
                            Object userObject = contactInfo.getUserObject();
                            if (userObject instanceof BinderMember) {
                                BinderMember member = (BinderMember) userObject;
                                if (!member.isTeam() && !member.isDisabled()) {
                                    if (member.getStatus() != 0 && member.getRsvpStatus() != 10) {
                                        oldPendingInvitees.add(contactInfo);
                                    } else {
                                        oldAcceptedInvitees.add(contactInfo);
                                    }
                                    continue;
                                }
                            }
                            newInvitees.add(contactInfo);
                        }

                        Runnable inviteAddedNewTask = () -> {
                            if (!newInvitees.isEmpty()) {
                                Log.d(TAG, "inviteMembers newInvitees: " + newInvitees);
                                inviteMembers(binder, newInvitees, false, false, null, null);
                            } else {
                                // With no new invitees, the chain ends here, because chained
                                // invites decrement without finishing the action.
                                onOperationFinished();
                            }
                        };

                        Runnable inviteOldPendingTask = () -> {
                            if (!oldPendingInvitees.isEmpty()) {
                                Log.d(TAG, "inviteMembers oldPendingInvitees: " + oldPendingInvitees);
                                inviteMembers(binder, oldPendingInvitees, false, true, MeetFlowEditPresenterImpl.this.binder.getBinderId(), inviteAddedNewTask);
                            } else {
                                inviteAddedNewTask.run();
                            }
                        };

                        if (!oldAcceptedInvitees.isEmpty()) {
                            Log.d(TAG, "inviteMembers oldAcceptInvitees: " + oldAcceptedInvitees);
                            inviteMembers(binder, oldAcceptedInvitees, true, true, MeetFlowEditPresenterImpl.this.binder.getBinderId(), inviteOldPendingTask);
                        } else {
                            inviteOldPendingTask.run();
                        }
                    }

                }
                // Balances the schedule request's increment. When a first invite was sent, it
                // already incremented, so the action stays open until the chain ends.
                onOperationFinished();
            }
        });
    }

    /**
     * True when the start instant, end instant or time zone differs from the binder. Unless only
     * this occurrence is being edited, a rule that differs from the stored rule's re-serialised
     * form also counts. Example: moving just the end from 11:00 to 11:15 returns true; changing
     * only the agenda returns false.
     */
    private boolean isMeetTimeChanged(final MeetInfo meetInfo, boolean isEditThisMeet) {

        Date startDate = new Date(binder.getScheduledStartTime());
        Date endDate = new Date(binder.getScheduledEndTime());
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        String rRule = "";
        if (icalFactory != null) {
            RepeatEntity entity = icalFactory.getProvider().fromRRule(binder.getRRule());
            rRule = icalFactory.getProvider().toRRule(entity);
        }

        boolean isChanged = !(DateUtils.isSameInstant(meetInfo.getStartDate(), startDate) && DateUtils.isSameInstant(meetInfo.getEndDate(), endDate) && TextUtils.equals(meetInfo.getTimeZone(), binder.getTimezone()));
        if (!isEditThisMeet) {
            isChanged = isChanged || !TextUtils.equals(meetInfo.getRRule(), rRule);
        }
        Log.d(TAG, "isMeetInfoTimeChanged isChanged = {}", isChanged);
        return isChanged;
    }

    /**
     * Hook for subclasses, called after every successful binder load once the UI update and member
     * reload have been started. It does nothing here.
     */
    protected void onDataReady() {
    }
}
