/*
 * Drives a calendar screen's meet list. It loads the user's meets in date windows through a
 * UserMeetsInteractor, groups them by day into header and child items, and pushes these to a
 * CalendarFragmentView. initialize must run before onViewCreate, which resets the window to 30
 * days back through 30 days ahead and starts the first load. loadPreviousMeets then slides the
 * window back 60 days at a time, and empty windows keep sliding until they pass the user's
 * creation time. Meet actions go through LiveMeetManager or the interactor and touch the view only
 * while one is attached, and interactor callbacks, EventBus events and a five-minute timer forward
 * changes to the view.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the interactor's meet callback, so created, deleted and updated meets arrive
 * through onMeetsCreated, onMeetsDeleted and onMeetsUpdated.
 */
public class CalendarPresenterImpl implements CalendarPresenter, CalendarProvider, UserMeetsInteractor.OnUserMeetCallback {

    private static final String TAG = "CalendarPresenterImpl";
    private CalendarFragmentView view;
    private UserMeetsInteractor userMeetsInteractor;
    private Map<String /** Date key*/, List<UserBinder>> meetsByDate = new HashMap<>();
    private List<String /** Date key*/> dateKeys = new ArrayList<>();
    private List<MeetListChildItem> meetListItems = new ArrayList<>();
    private Timer refreshTimer;
    private Date currentDate;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * presenter, and postRefresh relies on that to leave the Timer thread.
     */
    private Handler handler = new Handler();
    /**
     * Current request window in epoch milliseconds. loadMeets always asks for exactly this range,
     * and loadPreviousMeets moves it backwards so that the new end equals the old start.
     */
    private long reqStartTime = 0;
    private long reqEndTime = 0;

    @Override
    public void initialize(Void params) {
        // createInteractor is package-private, so a subclass in this package can supply a
        // different interactor here.
        userMeetsInteractor = createInteractor();
        userMeetsInteractor.setOnUserMeetCallback(this);
        // Registration is what lets onSubscribeEvent receive ActionEvents, and cleanup undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreate(CalendarFragmentView view) {
        this.view = view;

        // Resetting to now on each view creation makes the title and scroll position start at
        // today.
        currentDate = new Date();

        if (this.view != null) {
            this.view.showProgress();
        }

        if (userMeetsInteractor != null) {
            userMeetsInteractor.subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

        if (meetsByDate != null) {
            meetsByDate.clear();
        }

        if (dateKeys != null) {
            dateKeys.clear();
        }

        // Load meets from 30 days ago up to the show end time
        reqStartTime = CalendarPresenterImpl.minusDays(getTodayStartTime(), 30);
        // Example: at any hour, the window runs from local midnight 30 days ago to 23:59:59.999 on
        // the day 30 days ahead, about 61 days of meets.
        reqEndTime = getShowEndTime();
        Log.d(TAG, "onViewCreate mReqStartTime = {}, mReqEndTime = {}", DateFormatUtil.formatDateTime(reqStartTime), DateFormatUtil.formatDateTime(reqEndTime));
        // Passing true makes populateMeetList replace the view's lists and fill in empty days from
        // today on.
        loadMeets(true);
    }

    @Override
    public long getShowEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 30);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    @Override
    public void onViewDestroy() {
        // With the view cleared, every pending callback skips its UI work. The interactor stays
        // alive until cleanup.
        view = null;
        if (meetsByDate != null) {
            meetsByDate.clear();
        }

        if (dateKeys != null) {
            dateKeys.clear();
        }
    }

    @Override
    public void cleanup() {
        if (userMeetsInteractor != null) {
            // Once the interactor is null, loadMeets, acceptMeet and declineMeet do nothing until
            // initialize runs again.
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getTitle() {
        updateTitle(currentDate);
    }

    @Override
    public void switchToToday() {
        currentDate = new Date();
        updateTitle(currentDate);
    }

    @Override
    public void setCurrentDate(Date date) {
        currentDate = date;
        updateTitle(currentDate);
    }

    @Override
    public Date getCurrentDate() {
        return currentDate;
    }

    @Override
    public void startScheduledMeet(UserBinder userBinder, boolean videoOn) {
        // Only meet binders are handled. A started meet is joined, while a new start is refused if
        // another meet is already in progress.
        if(userBinder != null && userBinder.isMeet()) {
            if (userBinder.isMeetStarted()) {
                //Join a started meet.
                joinMeet(userBinder);
            } else {
                if(LiveMeetManager.isMeetInProgress()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");
                    return;
                }

                BinderMember peer = BinderUtil.getSecondParticipant(userBinder);
                Log.i(TAG, "startScheduledMeet: peer={}", peer);
                startMeetAndNavigate(userBinder, videoOn);
            }
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
        }
    }

    private void startMeetAndNavigate(final UserBinder userBinder, boolean videoOn) {
        if (view != null) {
            view.showStartMeetProgress();
        }
        LiveMeetManager.getInst().startScheduledMeet(userBinder, null, videoOn, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int result, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetStarted(String meetId) {
                if (view != null) {
                    // The second flag is true only when the current user hosts the meet and the
                    // binder has host video on. Flags and navigation are set only while a view is
                    // still attached.
                    if ((new MeetImpl(userBinder)).getHost().isMyself() && userBinder.hasHostVideoOn()) {
                        LiveMeetManager.getInst().setMeetFlags(true, true);
                    } else {
                        LiveMeetManager.getInst().setMeetFlags(true, false);
                    }
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startAdhocMeet() {
        if(LiveMeetManager.isMeetInProgress()){
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        // The subject is the _Meet string resource formatted with the current user's name.
        String subject = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        LiveMeetManager.getInst().startMeet(subject, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int result, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetStarted(String meetId) {
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }
        });
        // Progress is shown after startMeet is called, and either callback hides it.
        if (view != null) {
            view.showProgress();
        }
    }

    @Override
    public void joinMeet(final UserBinder userBinder) {
        // With a meet already in progress, a matching session key brings its floating view to full
        // screen, and any other meet is refused with a warning.
        if (LiveMeetManager.isMeetInProgress()) {
            if (LiveMeetManager.isMeetRunning(userBinder.getSessionKey())) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            } else {
                Log.w(TAG, "startScheduledMeet(), meet already started!");
            }
            return;
        }
        Log.d(TAG, "joinMeet meetId" + userBinder.getSessionKey());
        // A null or empty session key returns before progress is shown, so no spinner is left
        // open.
        if (TextUtils.isEmpty(userBinder.getSessionKey())) {
            // invalid meetId
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(userBinder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoinFailed(int result, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetJoined(String meetId) {
                // A joined meet always sets the flags to (true, false), whatever the host's video
                // setting.
                LiveMeetManager.getInst().setMeetFlags(true, false);
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        }, null);
    }

    @Override
    public void acceptMeet(UserBinder userBinder) {
        // Without an interactor, which is the state after cleanup, nothing happens and no progress
        // is shown.
        if (userMeetsInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            userMeetsInteractor.acceptMeet(userBinder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void declineMeet(UserBinder userBinder, final InviteesVO inviteesVO) {
        if (userMeetsInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            userMeetsInteractor.declineMeet(userBinder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        // On success the view receives the same InviteesVO that was passed in,
                        // after progress is hidden.
                        view.onDeclineMeetSuccess(inviteesVO);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void joinAudioCall(final UserBinder userBinder) {
        if (view != null) {
            view.showProgress();
        }

        MeetImpl meet = new MeetImpl(userBinder);
        LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                Log.i(TAG, "joinAudioCall: completed");
                // The session is stored in MXAudioCallManager before navigation, so the audio call
                // screen can find it. Errors only hide progress.
                MXAudioCallManager.getInstance().setCallSession(result);
                if (view != null) {
                    view.hideProgress();
                    view.navigateToAudioCall(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public String getUserName(BinderObject userBinder) {
        return null;
    }

    @Override
    public void startTimer() {
        // The null check keeps a single timer. The first tick comes after five minutes (300000 ms)
        // and repeats every five minutes.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    postRefresh();
                }
            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }
    }

    @Override
    public void stopTimer() {
        // Expects a timer created by startTimer. Clearing the field lets a later startTimer create
        // a new one.
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
    }

    private void postRefresh() {
        // TimerTask.run executes on the Timer's own thread, so the view is only reached through
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.refreshMeetList();
                }
            }
        });
    }

    UserMeetsInteractor createInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        // Ids 146 and 147 ask the view to update all items by passing null. Id 211 carries a
        // UserBinder as its source, which is opened as a new meet's detail. Other ids are ignored.
        switch (event.getId()) {
            case 146:
            case 147:
                if (view != null) {
                    view.notifyItemsUpdated(null);
                }
                break;
            case 211: {
                UserBinder newMeet = (UserBinder) event.getSource();
                if (view != null) {
                    view.openNewMeetDetail(newMeet);
                }
                break;
            }
        }
    }

    @Override
    public void loadPreviousMeets(boolean clear) {
        // Example: after onViewCreate the window is [today-30d, today+30d end]. One call makes it
        // [today-90d, today-30d], and the next makes it [today-150d, today-90d].
        reqEndTime = reqStartTime;
        reqStartTime = CalendarPresenterImpl.minusDays(reqEndTime, 60);
        Log.d(TAG, "loadPreviousMeets mReqStartTime = {}, mReqEndTime = {}", DateFormatUtil.formatDateTime(reqStartTime), DateFormatUtil.formatDateTime(reqEndTime));
        // Once the window end is no later than the user's creation time there is nothing older to
        // fetch, so an empty list is populated and the view's refresh indicator stops.
        if (reqEndTime > MyProfileInteractorImpl.getInstance().getCurrentUser().getCreatedTime()) {
            loadMeets(clear);
        } else {
            populateMeetList(null, clear);
            if (view != null) {
                view.stopRefresh();
            }
        }
    }

    @Override
    public void onMeetsCreated(List<UserBinder> userBinderList) {
        Log.d(TAG, "onMeetsCreated");
        // Each new binder gets meet caching enabled, as loaded binders do in populateMeetList,
        // before the view adds it.
        for (UserBinder userBinder : userBinderList) {
            userBinder.setMeetCacheEnable(true);
        }
        if (view != null) {
            view.notifyItemsAdded(userBinderList);
        }
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> userBinderList) {
        Log.d(TAG, "onMeetsDeleted");
        if (view != null) {
            view.notifyItemsDeleted(userBinderList);
        }
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> userBinderList) {
        Log.d(TAG, "onMeetsUpdated");
        if (view != null) {
            view.notifyItemsUpdated(userBinderList);
        }
    }

    private long getTodayStartTime() {
        // Local midnight at the start of today.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long minusDays(long time, int days) {
        // Calendar.add on DATE steps whole calendar days, so the local time of day stays the same
        // across daylight-saving changes, unlike subtracting multiples of 86400000 ms.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.DATE, -days);
        return cal.getTimeInMillis();
    }

    private void updateTitle(Date date) {
        // The date is stored even without a view, so getCurrentDate and later titles use it.
        currentDate = date;

        if (view != null) {
            StringBuilder title = new StringBuilder();
            // These flags render the month and year without the day of the month.
            final int dateFormat = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_CAP_AMPM;
            title.append(DateUtils.formatDateTime(ApplicationDelegate.getContext(), date.getTime(), dateFormat));
            view.setTitle(title.toString());
        }
    }

    /**
     * Orders meets ascending by BinderUtil.getSortMeetStartTime, with equal times comparing as 0
     * and the sign taken from the difference.
     */
    private Comparator<UserBinder> meetStartTimeComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            long time1 = BinderUtil.getSortMeetStartTime(lhs);
            long time2 = BinderUtil.getSortMeetStartTime(rhs);
            if (time1 == time2) {
                return 0;
            }
            return (time1 - time2 > 0) ? 1 : -1;
        }
    };

    /**
     * Orders header items ascending by their Date.
     */
    private Comparator<CalendarListItem> listItemDateComparator = new Comparator<CalendarListItem>() {
        @Override
        public int compare(CalendarListItem lhs, CalendarListItem rhs) {
            long time1 = lhs.getDate().getTime();
            long time2 = rhs.getDate().getTime();
            if (time1 == time2) {
                return 0;
            }
            return (time1 - time2 > 0) ? 1 : -1;
        }
    };

    /**
     * Builds one CalendarListItem header per distinct day key and one MeetListChildItem per meet.
     * With clear it also fills the next 31 days and replaces the view's lists. Without clear it
     * prepends to them. A null meetList yields only filler days with clear, or empty inserts
     * without it.
     */
    private void populateMeetList(List<UserBinder> meetList, boolean clear) {
        List<String> keys = new ArrayList<>();
        List<CalendarListItem> listItems = new ArrayList<>();
        List<MeetListChildItem> childItems = new ArrayList<>();
        if (meetList != null) {//Group meets by day
            // Sorting first puts child items in start-time order and creates headers in day order,
            // since a header is made at the first meet of each key. The list is sorted in place.
            Collections.sort(meetList, meetStartTimeComparator);
            for (UserBinder binder : meetList) {
                if (binder == null) {
                    continue;
                }

                binder.setMeetCacheEnable(true);
                long startTime = BinderUtil.getSortMeetStartTime(binder);

                // Meets that start after the last millisecond of the day 30 days ahead are
                // skipped, and the limit is recomputed for each meet.
                if (startTime > getShowEndTime()) {
                    continue;
                }

                String key = CalendarUtils.formatDate(startTime);
                // The Date is parsed back from the day key, so all children of one day carry the
                // key's parsed value rather than each meet's exact start time.
                Date date = CalendarUtils.parseDate(key);
                // A header flagged true is added only for the first meet of each key.
                if (!keys.contains(key)) {
                    keys.add(key);
                    CalendarListItem lI = new CalendarListItem(date, true);
                    listItems.add(lI);
                }

                MeetListChildItem childItem = new MeetListChildItem(date, key, binder);
                childItems.add(childItem);
            }
        }

        if (clear) {//Fill in the days from today on
            GregorianCalendar calendar = new GregorianCalendar();
            Date d1 = calendar.getTime();
            calendar.add(Calendar.DATE, 31);
            Date d2 = calendar.getTime();
            Date d = d1;
            // Example: d1 = now and d2 = now + 31 days, so d takes now, now+1d, up to now+30d, and
            // stops at now+31d because before() is false for equal times. Each day without a meet
            // gets a header flagged false.
            while (d.before(d2)) {
                calendar.setTime(d);
                String key = CalendarUtils.formatDate(d.getTime());
                if (!keys.contains(key)) {
                    keys.add(key);

                    // d == d1 is an identity check that is true only on the first pass. A child
                    // with a null binder for today is therefore added only when today has no meet
                    // and the loaded list is non-empty.
                    if (d == d1 && meetList != null) {
                        if (meetList != null && meetList.size() > 0) {
                            MeetListChildItem childItem = new MeetListChildItem(d, key, null);
                            childItems.add(childItem);
                        }
                    }

                    CalendarListItem lI = new CalendarListItem(d, false);
                    listItems.add(lI);
                }
                calendar.add(Calendar.DATE, 1);
                d = calendar.getTime();
            }

            // Headers are re-sorted because filler days were appended after the meet headers.
            // childItems are left in the order they were added.
            Collections.sort(listItems, listItemDateComparator);
            if (view != null) {
                view.setCalendarListItems(listItems, 0);
                view.setMeetListItems(childItems, 0);
                updateTitle(currentDate);
            }
        } else {
            if (view != null) {
                // Without clear, the older window's items go in at position 0, ahead of what the
                // view already shows, and the view then scrolls back to currentDate.
                view.insertCalendarListItems(listItems, 0);
                view.insertMeetListItems(childItems, 0);
                view.scrollToDate(currentDate);
                updateTitle(currentDate);
            }
        }
    }

    /**
     * Requests [reqStartTime, reqEndTime]. clear passes through unchanged, including into
     * loadPreviousMeets, so an empty first load keeps stepping back and still ends in a full
     * replace.
     */
    private void loadMeets(final boolean clear) {
        if (userMeetsInteractor != null) {
            userMeetsInteractor.retrieveMeetList(reqStartTime, reqEndTime, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {
                    int respCount = userBinders == null ? 0 : userBinders.size();
                    Log.d(TAG, "loadMeets: response = {}", respCount);
                    if (respCount == 0) {
                        // Example: the first window is empty and the user was created before
                        // today-30d, so loadPreviousMeets(true) tries [today-90d, today-30d]. This
                        // repeats until a window has meets or its end reaches the creation time.
                        if (reqEndTime > MyProfileInteractorImpl.getInstance().getCurrentUser().getCreatedTime()) {
                            loadPreviousMeets(clear);
                        } else {
                            populateMeetList(null, clear);
                        }
                    } else {
                        // populateMeetList sorts the list in place, so it receives a new ArrayList
                        // rather than the interactor's collection.
                        populateMeetList(new ArrayList<UserBinder>(userBinders), clear);
                    }

                    // Progress is hidden after every completed response, including each step of an
                    // empty-window chain.
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (!clear) {
                        // Restore the start so the next slide requests this range again.
                        reqStartTime = reqEndTime;
                    }
                    if (view != null) {
                        view.hideProgress();
                        // Only paging loads stop the refresh indicator. A failed first load just
                        // hides progress.
                        if (!clear) {
                            view.stopRefresh();
                        }
                    }
                }
            });
        }
    }
}
