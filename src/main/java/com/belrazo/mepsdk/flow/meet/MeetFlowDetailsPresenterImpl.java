/*
 * Drives the details screen for one scheduled meet, held in mBaseObject, and pushes every result
 * to an optional view, mView, which may be null at any time. initialize creates two interactors:
 * one for meet-list operations and one bound to the meet's binder. Data comes in through
 * setMeetData, the binder-load callbacks, the meet-list callbacks and event-bus actions; each path
 * ends in refreshMeetUi or a direct view update. Recurring-meet edits all go the same way:
 * buildMeetInfo copies the series settings, one field is changed, and updateMeet sends the whole
 * set to the server.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ical.values.DateTimeValueImpl;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Implements OnUserMeetCallback so that meet-list changes from userMeetsInteractor (created,
 * updated, deleted) can refresh or close this screen.
 */
public class MeetFlowDetailsPresenterImpl
        extends AbsFlowDetailsPresenter<MeetFlowDetailsView, UserBinder>
        implements UserMeetsInteractor.OnUserMeetCallback {
    static final String logTag = MeetFlowDetailsPresenterImpl.class.getSimpleName();

    /**
     * Set once the meet has ended and its scheduled end is past. Nothing ever clears it, so it
     * stays true for the rest of this presenter's life.
     */
    private boolean meetEnded = false;
    /**
     * Created in initialize and set to null in cleanup. Methods that run after cleanup must check
     * it for null, and most of them do.
     */
    private UserMeetsInteractor userMeetsInteractor;
    /**
     * Separate from the inherited mBinderInteractor. This one loads the meet's own binder and
     * serves record resources, members and copying.
     */
    private BinderInteractor binderInteractor;

    public MeetFlowDetailsPresenterImpl() {
    }

    /**
     * Must run before setMeetData or onViewCreate, because loadBinder uses binderInteractor
     * without a null check.
     */
    @Override
    public void initialize(BinderFlow flow) {
        super.initialize(flow);
        userMeetsInteractor = createUserMeetsInteractor();
        // Registers this presenter for the onMeetsCreated, onMeetsUpdated and onMeetsDeleted
        // callbacks below.
        userMeetsInteractor.setOnUserMeetCallback(this);
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (this.userMeetsInteractor != null) {
            this.userMeetsInteractor.cleanup();
            this.userMeetsInteractor = null;
        }

        if (this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        final List<BinderResource> resources;
        // Event ids are matched as raw numbers. Any id not listed here is ignored.
        switch (event.getId()) {
            case 206:
                // Event 206 closes the screen only when its source is the same meet as
                // mBaseObject. updateMeet posts this same id after it edits an original recurring
                // meet.
                if (BinderUtil.isSameMeet((UserBinder) event.getSource(), mBaseObject)) {
                    if (mView != null) {
                        mView.onClose();
                    }
                }
                break;
            case 212:
                List<EntityBase> meets = (List<EntityBase>) event.getSource();
                if (mView != null) {
                    // Event 212 carries a list of meets, and the restart state is whether that
                    // list contains this meet, compared with equals.
                    mView.updateRestart(meets.contains(mBaseObject));
                }
                break;
            case 107:
                // Event 107 copies one meet recording, plus its chat record if it has one, into
                // the binder given as the source. The folder is optional, but the arguments bundle
                // and the record id are required.
                UserBinder binder = (UserBinder) event.getSource();
                final Bundle args = event.getArguments();
                // If the arguments are missing, the record id is missing, the interactor has been
                // cleaned up or no record matches, the method returns without telling the view
                // anything.
                if (args == null) {
                    return;
                }
                BinderFolder tmpFolder = null;
                BinderFolderVO folder = (BinderFolderVO) Parcels
                        .unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                if (folder != null) {
                    tmpFolder = folder.toBinderFolder();
                }
                // The folder is copied into a final local so that the nested callback can use it.
                final BinderFolder targetFolder = tmpFolder;
                String recordId = event.getArguments().getString("record_id");
                if (recordId == null) {
                    return;
                }
                if (binderInteractor == null) {
                    return;
                }
                // Finds the recording by comparing the id against each meet record resource of the
                // loaded binder. The first match wins.
                resources = binderInteractor.getAllMeetRecordResources();
                BinderResource resource = null;
                for (BinderResource res : resources) {
                    if (recordId.equals(res.getId())) {
                        resource = res;
                        break;
                    }
                }
                if (resource == null) {
                    return;
                }
                final BinderResource chatRecordResource = resource.getMeetChatRecordResources();
                // The two copies run one after the other: the chat record is copied only after the
                // recording has copied. Progress is hidden, and success reported, only once the
                // last copy finishes. An error at either step reports failure, and the chat copy
                // is then skipped.
                copyRecordResource(resource, binder, tmpFolder, args, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (chatRecordResource != null) {
                            copyRecordResource(chatRecordResource, binder, targetFolder, args,
                                    new Interactor.Callback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            if (mView != null) {
                                                mView.hideProgress();
                                                mView.onCopyBoardResourceSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            if (mView != null) {
                                                mView.hideProgress();
                                                mView.onCopyBoardResourceFailed(errorCode,
                                                        errorMsg);
                                            }
                                        }
                                    });
                        } else {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onCopyBoardResourceSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onCopyBoardResourceFailed(errorCode, errorMsg);
                        }
                    }
                });
            default:
                break;
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean success) {
        super.onBinderLoadSuccess(success);
        loadBinder();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
        super.onActivitiesUpdated(activities);
        // Only the newest feed entry, at index 0, is looked at. Types 801 and 806 trigger a full
        // refresh. Any other type, or an empty or null list, does nothing here.
        if (activities == null || activities.isEmpty()) {
            return;
        }
        BinderFeed activity = activities.get(0);
        if (activity == null) {
            return;
        }
        int type = activity.getType();
        if (type == 801 || type == 806) {
            refreshMeetUi();
        }
    }

    /**
     * refreshMembers is asynchronous, so the participant list arrives later. The other view
     * updates happen right away with data already loaded. Requires binderInteractor to be
     * non-null.
     */
    private void refreshMeetUi() {
        refreshMembers();
        if (mView != null) {
            mView.updateUI();
            mView.updateAutoRecordingState(getMeetRecordResources(), isAutoRecordMeetEnable());
            mView.updateMeetOwner(binderInteractor.getBinder().getOwner());
        }
    }

    @Override
    public void onMeetsCreated(List<UserBinder> binder) {
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> meets) {
        // Stops at the first entry for the same meet. It clears the cached data of mBaseObject
        // before refreshing, so the getters read fresh values.
        for (UserBinder meet : meets) {
            if (BinderUtil.isSameMeet(meet, mBaseObject)) {
                mBaseObject.clearCache();
                refreshMembers();
                if (mView != null) {
                    mView.updateUI();
                    mView.updateAutoRecordingState(getMeetRecordResources(), isAutoRecordMeetEnable());
                }
                break;
            }
        }
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> meets) {
        // Closes the screen if the deleted list includes this meet, matched with
        // BinderUtil.isSameMeet.
        for (UserBinder meet : meets) {
            if (BinderUtil.isSameMeet(meet, mBaseObject)) {
                if (mView != null) {
                    mView.onClose();
                }
                break;
            }
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void onViewCreate(MeetFlowDetailsView view) {
        // Subscribes to meet updates after the base class has attached the view. Results come back
        // through the OnUserMeetCallback methods registered in initialize.
        super.onViewCreate(view);
        subscribeMeets();
    }

    /**
     * Replaces the meet being shown and reloads its binder. Requires initialize to have run first.
     */
    public void setMeetData(UserBinder meet) {
        mBaseObject = meet;
        loadBinder();
    }

    private UserMeetsInteractor createUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    /**
     * Chooses the delete mode by its code. 10 removes this occurrence, 20 ends the series before
     * this occurrence, and 30 deletes the meet outright. Any other value does nothing.
     */
    public void deleteRecurringMeet(int recType) {
        if (recType == 10) {
            deleteThisMeetOfRecurringMeet();
        } else if (recType == 20) {
            truncateRecurringMeet();
        } else if (recType == 30) {
            deleteNormalMeet();
        }
    }

    public void acceptRecurringMeet(UserBinder binder, int recType) {
        // Code 10 accepts only the given meet, and code 20 treats the given meet as the series.
        // Any other code accepts the series found through getOriginalRecurringMeet. The
        // one-argument calls resolve to the overload below, not back to this method.
        switch (recType) {
            case 10:
                acceptNormalMeet(binder);
                break;
            case 20:
                acceptRecurringMeet(binder);
                break;
            default:
                acceptRecurringMeet(binder.getOriginalRecurringMeet());
                break;
        }
    }

    public void declineRecurringMeet(UserBinder binder, int recType) {
        // Same routing as acceptRecurringMeet, but for declining.
        switch (recType) {
            case 10:
                declineNormalMeet(binder);
                break;
            case 20:
                declineRecurringMeet(binder);
                break;
            default:
                declineRecurringMeet(binder.getOriginalRecurringMeet());
                break;
        }
    }

    private void truncateRecurringMeet() {
        // The new series end is the previous occurrence's date and time, as given by MEPMeetUtil.
        // If that is null, it falls back to MEPMeetUtil's previous-day value.
        Date endDate = MEPMeetUtil.getPreviousMeetDateTimeWithLaseSecond(mBaseObject);
        if (endDate == null) {
            endDate = MEPMeetUtil.getPreviousDayDateTime(mBaseObject);
        }
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        // Parses the current RRULE, changes only its end date and end type, then turns it back
        // into an RRULE string. All other repeat settings carry over unchanged.
        RepeatEntity entity = icalFactory.getProvider().fromRRule(mBaseObject.getRRule());
        entity.setEndDate(endDate);
        entity.setEndType(5);
        String rRule = icalFactory.getProvider().toRRule(entity);
        // The rewritten rule is sent with the series settings from buildMeetInfo, so the edit
        // applies to the original recurring meet.
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setRRule(rRule);
        updateMeet(meetInfo);
    }

    private void updateMeet(final MeetInfo meetInfo) {
        // Read before the request is sent, so the success callback uses the state of the meet
        // before the update.
        final boolean isRecurringOriginalMeet = MEPMeetUtil.isRecurringOriginalMeet(mBaseObject);
        if (mView != null) {
            mView.showProgress();
        }
        // Sends every field of meetInfo, not just the changed one, because the update call takes
        // the full set. The reminder int is boxed into a Long.
        userMeetsInteractor.updateMeet(
                mBaseObject,
                mBaseObject.getOriginalBinderId(),
                meetInfo.getTopic(),
                meetInfo.getStartDate().getTime(),
                meetInfo.getEndDate().getTime(),
                meetInfo.getTimeZone(),
                meetInfo.getAgenda(),
                meetInfo.isAutoRecordingEnabled(),
                meetInfo.getRRule(),
                meetInfo.getExDates(),
                false,
                false,
                meetInfo.isHostVideoOn(),
                meetInfo.isParticipantVideoOn(),
                Long.valueOf(meetInfo.getReminder()),
                meetInfo.isHostMuteParticipantOn(),
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder o) {
                        // After a successful edit of an original recurring meet, posts event 206
                        // for this meet, which is the id onSubscribeEvent answers by closing the
                        // screen.
                        if (isRecurringOriginalMeet) {
                            EventBus.getDefault()
                                    .post(new ActionEvent(mBaseObject, 206));
                        }
                        if (mView != null) {
                            mView.hideProgress();
                            mView.showSuccessToast();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On failure the error is only logged and progress is hidden. No message
                        // is shown to the user.
                        Log.e(logTag, "updateMeetInfo errorCode{} message{}", errorCode, errorMsg);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                }
        );
    }

    /**
     * Fire and forget: success and failure are both ignored, and nothing happens after cleanup.
     */
    public void setMeetRemind(long interval){
        if(userMeetsInteractor != null){
            userMeetsInteractor.createMeetReminder(mBaseObject, interval, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    private MeetInfo buildMeetInfo() {
        // Copies the settings of the series, not of this occurrence, so every edit built from this
        // targets the original recurring meet. Add to calendar is always on.
        UserBinder originalMeet = mBaseObject.getOriginalRecurringMeet();
        MeetInfo info = new MeetInfo();
        info.setTopic(originalMeet.getMeetTopic());
        info.setAgenda(originalMeet.getAgenda());
        info.setStartDate(new Date(originalMeet.getScheduledStartTime()));
        info.setEndDate(new Date(originalMeet.getScheduledEndTime()));
        info.setRRule(originalMeet.getRRule());
        info.setTimeZone(originalMeet.getTimezone());
        info.setExDates(originalMeet.getMeetExDate());
        info.setAddToCalendarEnabled(true);
        // Auto-recording comes from the inherited mBinderInteractor, not from this class's
        // binderInteractor.
        info.setAutoRecordingEnabled(mBinderInteractor.isMeetAutoRecordingEnabled());
        info.setReminder(originalMeet.getReminderInterval());
        return info;
    }

    private void loadBinder() {
        if (mBaseObject != null) {
            // ownerMeet becomes true when any member of the inner binder has the current user's
            // id, not only the owner. It stays false when there is no current user.
            boolean ownerMeet = false;
            UserBinder meet = mBaseObject;
            for(BinderMember member : meet.getInnerBinder().getMembers()) {
                Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                if (me != null && member.getUserId().equals(me.getUserId())) {
                    ownerMeet = true;
                    break;
                }
            }
            // A member, or any presenter that has a flow, loads the full binder, and every load or
            // update callback ends in refreshMeetUi. Anyone else gets a one-time render from the
            // meet's inner binder, with no live updates.
            if (ownerMeet || mBinderFlow != null) {
                // init is called on each reload, for example from setMeetData and from
                // onBinderLoadSuccess, and each call passes a new callback.
                binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
                    @Override
                    public void onBinderDeleted() {
                        Log.d(logTag, "onBinderDeleted");
                        if (mView != null) {
                            mView.onClose();
                        }
                    }

                    @Override
                    public void onBinderLoadSuccess(boolean success) {
                        refreshMeetUi();
                    }

                    @Override
                    public void onBinderUpdated() {
                        Log.d(logTag, "onBinderUpdated");
                        refreshMeetUi();
                    }

                    @Override
                    public void onBinderUpToDate() {
                        Log.d(logTag, "onBinderUpToDate");
                        refreshMeetUi();
                    }
                });
                binderInteractor.load(mBaseObject, null);
            }else {
                if (mView != null) {
                    // Even with the view checked, showParticipants is still given the inner
                    // binder's members, so meetEnded can be set here as well.
                    showParticipants(mBaseObject.getInnerBinder().getMembers());
                    mView.updateMeetOwner(meet.getInnerBinder().getOwner());
                    mView.updateAutoRecordingState(
                            getMeetRecordResources(),
                            mBaseObject.getInnerBinder().isMeetAutoRecordingEnabled()
                    );
                }
            }
        } else {
            Log.w(logTag, "onBinderLoadSuccess: no base object!");
        }
    }

    private void refreshMembers() {
        if (binderInteractor != null) {
            // Errors are ignored, so the participant list keeps its last value.
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    showParticipants(binderMembers);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    // Once the meet has ended, the invitees are merged with the meet roster.
    private void showParticipants(List<BinderMember> members) {
        // Both conditions must hold: the meet is flagged as ended and its scheduled end time is
        // already past. For example, a meet flagged ended with its scheduled end an hour ahead
        // keeps showing only the members.
        if (mBaseObject != null && mBaseObject.isMeetEnded()
                && mBaseObject.getScheduledEndTime() < System.currentTimeMillis()) {
            meetEnded = true;
        }
        if (meetEnded) {
            // Each merged participant is turned into its UserObject for the view.
            List<MeetParticipantData> participants = MEPMeetUtil.mergeMeetInviteMemberAndRoster(members,
                    mBaseObject.getInnerBinder().getMeetRoster());
            List<UserObject> users = new ArrayList<>();
            for (MeetParticipantData participant : participants) {
                users.add(participant.getUserObject());
            }
            if (mView != null) {
                mView.showMeetParticipant(users);
            }
        } else {
            // Before the meet ends, members are shown as they are. A BinderMember is added
            // directly, as it is used as a UserObject.
            List<UserObject> users = new ArrayList<>();
            for (BinderMember member : members) {
                users.add(member);
            }
            if (mView != null) {
                mView.showMeetParticipant(users);
            }
        }
    }

    /**
     * Deletes the whole meet with no progress indicator. Errors are ignored, and success only
     * shows a toast.
     */
    public void deleteNormalMeet() {
        if (userMeetsInteractor != null && mBaseObject != null) {
            Log.i(logTag, "deleteNormalMeet");
            userMeetsInteractor.deleteMeet(mBaseObject, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    if (mView != null) {
                        mView.showSuccessToast();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    public void deleteThisMeetOfRecurringMeet() {
        // The checks run in this order because a series with a single occurrence would also count
        // as both original and last. That case is caught first and handled with an exclusion date.
        boolean isOnlyOne = MEPMeetUtil.isTheOnlyOneMeetInRecurringMeet(mBaseObject);
        boolean isOriginalMeet = MEPMeetUtil.isRecurringOriginalMeet(mBaseObject);
        boolean isLastMeet = MEPMeetUtil.isLastMeetInRecurringMeet(mBaseObject);
        Log.i(logTag, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}",
                isOnlyOne, isOriginalMeet, isLastMeet);
        if (isOnlyOne) {
            addExDate();
        } else if (isOriginalMeet) {
            // The original occurrence is removed by moving the series start to the next
            // occurrence. Any middle occurrence gets an exclusion date instead, and the last one
            // ends the series early.
            shiftToNextMeet();
        } else if (isLastMeet) {
            truncateRecurringMeet();
        } else {
            addExDate();
        }
    }

    private void addExDate() {
        Calendar cal = new GregorianCalendar();
        // Calendar months count from 0, so one is added to get a calendar month from 1 to 12. For
        // example, MONTH 2 becomes 3. The date-time uses the device's default time zone.
        cal.setTimeInMillis(mBaseObject.getScheduledStartTime());
        DateTimeValueImpl dateTimeValue =
                new DateTimeValueImpl(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        // Appends this occurrence to the comma-separated list of exclusion dates. For example, "X"
        // becomes "X,Y", and an empty list becomes just "Y".
        String exDates = mBaseObject.getMeetExDate();
        if (TextUtils.isEmpty(exDates)) {
            exDates = dateTimeValue.toString();
        } else {
            exDates += "," + dateTimeValue.toString();
        }
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setExDates(exDates);
        updateMeet(meetInfo);
    }

    private void shiftToNextMeet() {
        // Falls back to MEPMeetUtil's next-day start when no next occurrence is found.
        Date startDate = MEPMeetUtil.getNextMeetStartDateTime(mBaseObject);
        if (startDate == null) {
            startDate = MEPMeetUtil.getNextDayStartDateTime(mBaseObject);
        }
        // Keeps the length of the meet. For example, a meet that starts at 10:00 and ends at 10:45
        // lasts 2,700,000 ms, so a new start of 11:00 gives a new end of 11:45.
        Date endDate = new Date(startDate.getTime() +
                (mBaseObject.getScheduledEndTime() - mBaseObject.getScheduledStartTime()));
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setStartDate(startDate);
        meetInfo.setEndDate(endDate);
        updateMeet(meetInfo);
    }

    private void subscribeMeets() {
        if (userMeetsInteractor != null) {
            // Passes no callback. Updates arrive through the OnUserMeetCallback registered in
            // initialize.
            userMeetsInteractor.subscribeMeets(null);
        }
    }

    /**
     * Accepts a single meet. Progress is hidden on both success and failure, and nothing else is
     * reported.
     */
    public void acceptNormalMeet(UserBinder meet) {
        if (userMeetsInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            userMeetsInteractor.acceptMeet(meet, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void args) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Declines a single meet, with the same progress handling as acceptNormalMeet.
     */
    public void declineNormalMeet(UserBinder meet) {
        if (userMeetsInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            userMeetsInteractor.declineMeet(meet, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void args) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Accepts the whole series. userMeetsInteractor is used without a null check, so this must not
     * be called after cleanup.
     */
    public void acceptRecurringMeet(final UserBinder meet) {
        if (mView != null) {
            mView.showProgress();
        }
        userMeetsInteractor.acceptMeets(meet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Declines the whole series. Like acceptRecurringMeet, it needs the interactor still set.
     */
    public void declineRecurringMeet(final UserBinder meet) {
        if (mView != null) {
            mView.showProgress();
        }
        userMeetsInteractor.declineMeets(meet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Refuses to start if a live meet is already running or the base object is missing or not a
     * meet. Both cases only log.
     */
    public void startScheduledMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(logTag, "startScheduledMeet(), meet already started!");
            return;
        }

        if (mBaseObject == null || !mBaseObject.isMeet()) {
            Log.w(logTag, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        startMeet();
    }

    /**
     * Same guards as startScheduledMeet, plus a required session key. Nothing is shown to the user
     * when the key is empty.
     */
    public void joinMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(logTag, "startScheduledMeet(), meet already started!");
            return;
        }

        if (mBaseObject == null || !mBaseObject.isMeet()) {
            Log.w(logTag, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + mBaseObject.getSessionKey());
        if(TextUtils.isEmpty(mBaseObject.getSessionKey()))
            return;
        if (mView != null) {
            mView.showProgress();
        }

        LiveMeetManager.getInst().joinMeet(mBaseObject.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String s) {
                if (mView != null) {
                    // Navigates to the joined meet id first and then hides progress.
                    mView.navigateToMeet(s);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }
        }, null);
    }

    /**
     * Asks LiveMeetManager to start this scheduled meet, then navigates to the id it returns. A
     * failure only hides progress.
     */
    private void startMeet() {
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().startScheduledMeet(mBaseObject, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String binderId) {
                if (mView != null) {
                    mView.navigateToMeet(binderId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Loads dial-in numbers for the given binder id and passes them to the view. Errors are
     * ignored.
     */
    public void getMeetTelConf(String binderId) {
        LiveMeetManager.getInst().getMeetTelConf(binderId, new Interactor.Callback<List<PhoneNumberInfo>>() {
            @Override
            public void onCompleted(List<PhoneNumberInfo> list) {
                if (mView != null) {
                    mView.setTelConf(list);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Returns an empty list after cleanup, so callers never get null from this method.
     */
    List<BinderResource> getMeetRecordResources() {
        if (binderInteractor != null) {
            return binderInteractor.getAllMeetRecordResources();
        }
        return new ArrayList<>();
    }

    /**
     * An ACL that enables auto-recording wins. Otherwise the meet binder's own setting decides.
     */
    public boolean isAutoRecordMeetEnable() {
        boolean enableInACL = MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
        if (enableInACL) {
            return true;
        } else {
            return binderInteractor.isMeetAutoRecordingEnabled();
        }
    }

    /**
     * Shows progress for each copy. The caller's callback is responsible for hiding it.
     */
    private void copyRecordResource(BinderResource resource, UserBinder toBinder,
                                    BinderFolder toFolder, Bundle args,
                                    Interactor.Callback<Void> callback) {
        if (mView != null) {
            mView.showProgressWithMsg();
        }
        // The target name comes from BinderFileUtil.getNextName, using the resource name and the
        // file names listed under "arg_file_list" in the event arguments.
        binderInteractor.copyResource(resource, toBinder, toFolder,
                BinderFileUtil.getNextName(
                        resource.getName(),
                        args.getStringArrayList("arg_file_list")),
                callback);
    }

    /**
     * Looks up the recording by id the same way as event 107. Returns silently if the interactor
     * is gone or no match is found, otherwise passes the fetched public view URL to the view.
     */
    public void shareRecordUrl(String recordId) {
        if (binderInteractor == null) {
            return;
        }
        List<BinderResource> resources = binderInteractor.getAllMeetRecordResources();
        BinderResource targetResource = null;
        for (BinderResource resource : resources) {
            if (recordId.equals(resource.getId())) {
                targetResource = resource;
                break;
            }
        }
        if (targetResource == null) {
            return;
        }
        binderInteractor.fetchPublicViewUrl(targetResource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String url, String code, String msg) {
                if (mView != null) {
                    mView.onPublicViewUrlSuccess(url);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String msg) {
                if (mView != null) {
                    mView.onPublicViewUrlFailed();
                }
            }
        });
    }
}
