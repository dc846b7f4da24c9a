/*
 * Presents the home timeline: a set of chats kept newest first, a list of meets chosen for
 * display, and member search over those chats. A conversation listener and a meet callback turn
 * change events into edits of the chat set and of meetWrappers/recurringMeetIds. updateMeets then
 * rebuilds displayedMeets from all known meets and schedules its own re-run on the main handler.
 * pushDataToView sends snapshots of both lists to the view. onViewCreate must run first to attach
 * the view and subscribe, and onViewDestroy unregisters and calls cleanup, which detaches the view
 * and clears all state; user actions call interactors or the meet manager and show progress while
 * they wait.
 */
package com.belrazo.mepsdk.timeline;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.collection.ArrayMap;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

public class TimelinePresenter implements TimelineContract.Presenter {

    private static final String TAG = "d";
    /**
     * Offset of the next server search page; a new search resets it to 0 and each completed page
     * advances it.
     */
    private int searchOffset = 0;
    /**
     * Identifies the current search session; each non-append search replaces it with a new random
     * UUID, after passing the old one to clearCache.
     */
    private String searchSessionId;
    private final UserBindersInteractor userBindersInteractor;
    private final GlobalSearchInteractor globalSearchInteractor;
    private final UserMeetsInteractor userMeetsInteractor;
    GlobalSearchInteractor.Criteria searchCriteria;
    /**
     * Server search hits mapped onto timeline chats and accumulated across appended pages;
     * checkFilterUpdate reuses them, and deleted chats are pruned from them.
     */
    private final List<BinderWrapper> searchResults = new ArrayList<>();
    /**
     * Time of the last successful meet-list fetch in epoch millis; the value 0 makes the next
     * visible page fetch.
     */
    private long lastRefreshTime = 0;
    /**
     * Groups occurrences of recurring meets by session key. Each set holds meet ids ordered by
     * scheduled start through recurringComparator, so the first displayable id in a set is the
     * nearest occurrence.
     */
    private final ArrayMap<String, TreeSet<String>> recurringMeetIds = new ArrayMap<>();
    /**
     * All known meets, recurring occurrences included, keyed by item id; updateMeets derives the
     * displayed list from these.
     */
    private final HashMap<String, MeetWrapper> meetWrappers = new HashMap<>();
    private final ConversationManager conversationManager;
    /**
     * Set only between onViewCreate and cleanup; asynchronous callbacks can arrive after cleanup,
     * so every use checks it for null.
     */
    private TimelineContract.View view = null;
    /**
     * Turns conversation events into changes of timelineItems; every event except onInit ends with
     * pushDataToView.
     */
    private final MXObjectsListener2<UserBinder> conversationListener = new MXObjectsListener2<UserBinder>() {
        // When the feature config hides inactive relation chats, inactivated binders are not
        // added; otherwise every binder is wrapped and added.
        private void addChat(UserBinder binder, boolean hideInactivatedBinder, boolean notifyInsert) {
            if (!hideInactivatedBinder || !binder.isInactivated()) {
                timelineItems.add(ChatWrapper.create(binder, notifyInsert));
            }
        }

        @Override
        public void onCreated(Collection<UserBinder> binderList) {
            Log.i(TAG, "onUserBindersCreated: " + binderList);

            // Read on each event, so a config change affects chats added afterwards but leaves
            // chats already listed in place.
            boolean hideInactivatedBinder = FeatureConfig.isInactiveRelationChatHidden();
            for (UserBinder binder : binderList) {
                addChat(binder, hideInactivatedBinder, true);
            }

            pushDataToView();
        }

        @Override
        public void onDeleted(Collection<UserBinder> binderList) {
            Log.i(TAG, "onUserBindersDeleted: " + binderList);
            for (UserBinder binder : binderList) {
                removeChat(binder);
            }

            // Deleted chats are also removed from the accumulated search results, so a later
            // checkFilterUpdate cannot offer them.
            removeBinderEntries(binderList);
            pushDataToView();
        }

        @Override
        public void onInit(Collection<UserBinder> binderList) {
            Log.d(TAG, "onInit, size = {}", binderList.size());

            boolean hideInactivatedBinder = FeatureConfig.isInactiveRelationChatHidden();
            int size = binderList.size();
            if (size > 0) {
                for (UserBinder binder : binderList) {
                    addChat(binder, hideInactivatedBinder, false);
                }
            }

            // Unlike the other events, the initial load does not call pushDataToView: items are
            // added without the insert flag, and only the progress shown by onViewCreate is
            // hidden.
            if (null != view) {
                view.hideProgress();
            }
        }

        @Override
        public void onUpdated(Collection<UserBinder> binderList) {
            Log.i(TAG, "onUserBindersUpdated: " + binderList);

            boolean hideInactivatedBinder = FeatureConfig.isInactiveRelationChatHidden();
            for (UserBinder binder : binderList) {
                // Removed and re-added instead of updated in place: the set orders by sort
                // timestamp, and an element whose timestamp changed would stay at a stale
                // position.
                removeChat(binder);
                addChat(binder, hideInactivatedBinder, true);
            }
            pushDataToView();
        }

        // A linear scan with matches is needed because itemComparator never returns 0, so the
        // set's own remove or contains cannot find an element; only the first match is removed.
        private void removeChat(UserBinder binder) {
            Iterator<ChatWrapper> iterator = timelineItems.iterator();
            while (iterator.hasNext()) {
                BinderWrapper item = iterator.next();
                if (item.matches(binder)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Removes at most one search result for each deleted binder.
        private void removeBinderEntries(Collection<UserBinder> binderList) {
            for (UserBinder binder : binderList) {
                Iterator<BinderWrapper> iterator = searchResults.iterator();
                while (iterator.hasNext()) {
                    BinderWrapper item = iterator.next();
                    if (item.matches(binder)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    };
    /**
     * Keeps meetWrappers and recurringMeetIds in step with meet events and rebuilds the displayed
     * meets once after each batch.
     */
    private final UserMeetsInteractor.OnUserMeetCallback userMeetCallback = new UserMeetsInteractor.OnUserMeetCallback() {
        @Override
        public void onMeetsCreated(List<UserBinder> meetList) {
            Log.d(TAG, "onMeetsCreated: " + meetList);
            for (UserBinder meet : meetList) {
                addMeet(meet);
            }
            updateMeets();
        }

        @Override
        public void onMeetsDeleted(List<UserBinder> meetList) {
            Log.d(TAG, "onMeetsDeleted: " + meetList);
            for (UserBinder meet : meetList) {
                removeMeet(meet);
            }
            updateMeets();
        }

        @Override
        public void onMeetsUpdated(List<UserBinder> meetList) {
            Log.d(TAG, "onMeetsUpdated: " + meetList);
            for (UserBinder meet : meetList) {
                // Removing and then adding re-sorts the occurrence within its series by its new
                // scheduled start.
                removeMeet(meet);
                addMeet(meet);
            }
            updateMeets();
        }
    };
    /**
     * Orders chats newest first by sort timestamp. Equal timestamps return -1 instead of 0, so two
     * chats with the same time are both kept; compare(a, a) is also -1, so an equality lookup
     * through the set never succeeds.
     */
    private final Comparator<ChatWrapper> itemComparator = (item1, item2) -> {
        long time1 = item1.getSortTimestamp();
        long time2 = item2.getSortTimestamp();
        int ret = Long.compare(time2, time1);
        return ret == 0 ? -1 : ret;
    };
    /**
     * Orders displayed meets by the type that shouldDisplayMeet assigned: 0 first, then 1, then 2.
     * Within type 0 the later reminder time comes first. Within type 1 the later start time comes
     * first, using the actual start if started and the scheduled start otherwise. Within other
     * types unmodified meets precede modified ones. Remaining ties go to create time, newest
     * first, and then to -1, so the comparator never reports equality.
     */
    private final Comparator<MeetWrapper> meetComparator = (item1, item2) -> {
        if (item1.getType() < item2.getType()) {
            return -1;
        } else if (item1.getType() > item2.getType()) {
            return 1;
        }

        int ret = 0;
        if (item1.getType() == 0) {
            long time1 = item1.getReminderTime();
            long time2 = item2.getReminderTime();
            ret = Long.compare(time2, time1);
        } else if (item1.getType() == 1) {
            long time1 = item1.isStarted() ? item1.getStartTime() : item1.getScheduledStartTime();
            long time2 = item2.isStarted() ? item2.getStartTime() : item2.getScheduledStartTime();
            ret = Long.compare(time2, time1);
        } else {
            if (item1.hasModified() && !item2.hasModified()) {
                return 1;
            } else if (!item1.hasModified() && item2.hasModified()) {
                return -1;
            }
        }
        if (ret != 0) {
            return ret;
        }

        long time1 = item1.getCreateTime();
        long time2 = item2.getCreateTime();
        ret = Long.compare(time2, time1);
        if (ret != 0) {
            return ret;
        }

        return -1;
    };
    /**
     * Sorts a series' occurrence ids by scheduled start, earliest first. Ids without a wrapper
     * sort last, and equal times return -1, so no id is ever treated as a duplicate.
     */
    private final Comparator<String> recurringComparator = (meetId1, meetId2) -> {
        MeetWrapper meet1 = meetWrappers.get(meetId1);
        MeetWrapper meet2 = meetWrappers.get(meetId2);

        if (meet1 == null)
            return 1;
        if (meet2 == null)
            return -1;

        long time1 = meet1.getScheduledStartTime();
        long time2 = meet2.getScheduledStartTime();

        int ret = Long.compare(time1, time2);
        return ret == 0 ? -1 : ret;
    };

    /**
     * Posted by updateMeets for the nearest time-based change. It recomputes only while a view is
     * attached and visible; otherwise the tick is dropped until another call of updateMeets.
     */
    private final Runnable refreshRunnable = () -> {
        if (view != null && view.isUserVisible()) {
            updateMeets();
        }
    };

    /**
     * Declared after the comparators because field initializers run in textual order; placed above
     * them, these TreeSets would get a null comparator and fall back to natural ordering.
     */
    private final TreeSet<ChatWrapper> timelineItems = new TreeSet<>(itemComparator);
    private final TreeSet<MeetWrapper> displayedMeets = new TreeSet<>(meetComparator);

    TimelinePresenter(UserBindersInteractor userBindersInteractor, ConversationManager conversationManager,
                      GlobalSearchInteractor globalSearchInteractor, UserMeetsInteractor userMeetsInteractor) {
        this.userBindersInteractor = userBindersInteractor;
        this.conversationManager = conversationManager;
        this.globalSearchInteractor = globalSearchInteractor;
        this.userMeetsInteractor = userMeetsInteractor;
        // The meet callback is registered at construction, before onViewCreate calls
        // subscribeMeets.
        userMeetsInteractor.setOnUserMeetCallback(userMeetCallback);
    }

    private void hideProgress() {
        if (this.view != null) {
            this.view.hideProgress();
        }
    }

    private void showProgress() {
        if (this.view != null) {
            this.view.showProgress();
        }
    }

    @Override
    public void initialize(Void view) {
        // do nothing
    }

    @Override
    public void acceptMeet(final MeetWrapper wrapper) {
        showProgress();
        UserBinder meet = wrapper.userBinder();
        // For a recurring occurrence the interactor receives the original recurring meet, not the
        // occurrence itself.
        if (meet.isRecurringMeet()) {
            meet = meet.getOriginalRecurringMeet();
        }

        userMeetsInteractor.acceptMeets(meet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                // Rebuilds the displayed meets from the wrappers as they stand now.
                updateMeets();
                if (view != null) {
                    view.showSnackbar(R.string.Meeting_accepted);
                }
                Log.i(TAG, "Accept meet[id={}] successfully!", wrapper.userBinder().getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Accept meet[id={}] failed!", wrapper.userBinder().getBinderId());
            }
        });
    }

    @Override
    public void checkFilterUpdate(String filter) {
        // Combines local title matches with earlier server results that are not already among
        // them, without starting a new search. Example: chats titled "Design" and "Ops", filter
        // "des", searchResults holding Design and Sales gives matchFilterItems [Design] and
        // moreItems [Sales].
        List<BinderWrapper> matchFilterItems = filterItems(filter);
        List<BinderWrapper> moreItems = new ArrayList<>(searchResults);
        Iterator<BinderWrapper> iterator = moreItems.iterator();
        while (iterator.hasNext()) {
            BinderWrapper item = iterator.next();
            for (BinderWrapper binderItem : matchFilterItems) {
                // remove duplicated entry from search result
                if (item.binder.getBinderId().equals(binderItem.binder.getBinderId())) {
                    iterator.remove();
                }
            }
        }
        if (view != null) {
            view.setResults(matchFilterItems, moreItems);
        }
    }

    @Override
    public void cleanup() {
        // The pending refresh is removed so no timed refresh stays queued on the main handler.
        // Resetting lastRefreshTime to 0 makes the next visible page fetch the meet list again.
        AppExecutors.mainHandler().removeCallbacks(refreshRunnable);
        view = null;
        conversationManager.unsubscribeConversations(conversationListener);
        userBindersInteractor.cleanup();
        timelineItems.clear();
        userMeetsInteractor.cleanup();
        displayedMeets.clear();
        recurringMeetIds.clear();
        meetWrappers.clear();
        lastRefreshTime = 0;
        globalSearchInteractor.cleanup();
    }

    @Override
    public void clearUnread(final ChatWrapper wrapper) {
        showProgress();

        final UserBinder binder = wrapper.userBinder();
        // On success nothing local changes; only the progress indicator is hidden.
        userBindersInteractor.markBinderAsRead(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read failed!", binder.getBinderId());
            }
        });
        // Remove the notification posted by this user binder
        MEPNotificationHelper.getInstance().cancel(binder.getBinderId());
    }

    @Override
    public void declineMeet(final MeetWrapper wrapper) {
        showProgress();
        UserBinder meet = wrapper.userBinder();
        // As in acceptMeet, a recurring occurrence is declined through its original recurring
        // meet.
        if (meet.isRecurringMeet()) {
            meet = meet.getOriginalRecurringMeet();
        }
        userMeetsInteractor.declineMeets(meet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                updateMeets();

                if (view != null) {
                    view.showSnackbar(R.string.Meeting_declined);
                }
                Log.i(TAG, "Decline meet[id={}] successfully!", wrapper.userBinder().getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Decline meet[id={}] failed!", wrapper.userBinder().getBinderId());
            }
        });
    }

    @Override
    public boolean isInternalUser() {
        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    @Override
    public void joinAudioCall(final UserBinder binder) {
        // A system phone call blocks joining: the user sees an alert, and no progress indicator or
        // request is started.
        if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
            Log.w(TAG, "joinMeet: in system phone call, cannot start/join call");
            if (view != null) {
                view.showAlert(ApplicationDelegate.getString(R.string.Unable_to_access_microphone));
            }
            return;
        }

        showProgress();

        final MeetImpl meet = new MeetImpl(binder);

        LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                Log.i(TAG, "joinAudioCall: completed");

                // The session is handed to the audio call manager before the view opens the call
                // screen. The bundle carries the binder owner as the peer user under the key
                // "call_peer_user".
                MXAudioCallManager.getInstance().setCallSession(callSession);
                hideProgress();

                Bundle bundle = new Bundle();
                bundle.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                if (view != null) {
                    view.openAudioCall(meet, bundle);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }

    @Override
    public void joinMeet(final UserBinder binder) {
        // Both meet-joining actions refuse silently when a meet is already in progress; only a log
        // line records it.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId" + binder.getSessionKey());
        String meetId = binder.getSessionKey();
        // Without a session key there is nothing to join, so the method returns before showing
        // progress.
        if (TextUtils.isEmpty(meetId)) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // Join the meeting
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetJoined(String meetId) {
                // Joining always passes false as the second flag, while startMeet computes it from
                // host and video state.
                LiveMeetManager.getInst().setMeetFlags(true, false);
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus pmiStatus) {
            }
        }, null);
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Only these two event ids trigger a rebuild of the displayed meets; other ids are
        // ignored.
        switch (event.getId()) {
            case 257:
            case 259:
                updateMeets();
                return;
        }
    }

    @Override
    public void onViewDestroy() {
        // Unregisters from the event bus before cleanup, undoing the registration at the end of
        // onViewCreate.
        MxMeetBusProvider.unregister(this);
        cleanup();
    }

    @Override
    public void remindMeet(final MeetWrapper wrapper, long time) {
        if (this.view != null) {
            this.view.showProgress();
        }

        userMeetsInteractor.createMeetReminder(wrapper.userBinder(), time, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
                updateMeets();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void search(String keyword, boolean append) {
        // Search does nothing when no search interactor was supplied.
        if (this.globalSearchInteractor == null) {
            return;
        }
        // Local matches are computed from the chats as they are when the search starts. The
        // callback reuses this snapshot to drop server hits that are already shown locally.
        List<BinderWrapper> matchFilterItems = filterItems(keyword);
        // A non-append search starts a new session: the offset and accumulated results reset, the
        // old session's cache is cleared, and a new UUID identifies the criteria.
        if (!append) {
            searchOffset = 0;
            searchResults.clear();
            globalSearchInteractor.clearCache(searchSessionId);
            searchSessionId = UUID.randomUUID().toString();
            searchCriteria = new GlobalSearchInteractor.Criteria(searchSessionId).category("member");
            if (view != null) {
                view.showProgress();
            }
        }
        // An append call made before any new search has no criteria yet, so criteria are built
        // here with whatever session id is current.
        if (searchCriteria == null) {
            searchCriteria = new GlobalSearchInteractor.Criteria(searchSessionId).category("member");
        }
        // Requests pages of 20 starting at searchOffset. The keyword is set again on each call, so
        // an append with a different keyword continues at the old offset with the new keyword.
        searchCriteria.keyword(keyword).number(searchOffset).size(20);
        globalSearchInteractor.search(searchCriteria, new Interactor.Callback<GlobalSearchInteractor.Result>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.Result result) {
                // A null result is ignored entirely, and the progress indicator stays shown.
                if (result != null) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // An empty page adds 0 to the offset, and a non-empty page adds getCount. For
                    // example, offset 20 and a page whose getCount is 20 gives 40.
                    if (result.items().size() == 0) {
                        searchOffset = searchOffset + result.items().size();
                    } else {
                        searchOffset = searchOffset + result.getCount();
                    }
                    List<GlobalSearchInteractor.Item> items = result.items();
                    Iterator<GlobalSearchInteractor.Item> iterator = items.iterator();
                    // Server hits whose board id matches a local title match are removed from the
                    // result list itself, so they are neither mapped nor added to searchResults.
                    while (iterator.hasNext()) {
                        GlobalSearchInteractor.Item item = iterator.next();
                        for (BinderWrapper binderItem : matchFilterItems) {
                            // remove duplicated entry
                            if (item.getBoardId().equals(binderItem.binder.getBinderId())) {
                                iterator.remove();
                            }
                        }
                    }
                    // Hits with no matching timeline chat are dropped by matchSearchItems.
                    List<BinderWrapper> matchItems = new ArrayList<>();
                    if (items.size() > 0) {
                        matchItems = matchSearchItems(items);
                        searchResults.addAll(matchItems);
                    }
                    if (view != null) {
                        // An append adds the page to the view's lists; a new search replaces them.
                        if (append) {
                            view.addResults(matchFilterItems, matchItems);
                        } else {
                            view.setResults(matchFilterItems, matchItems);
                        }
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    // A failed first page shows an error; a failed append only hides progress and
                    // keeps the results already shown.
                    if (!append) {
                        view.showError(errorMsg);
                    } else {
                        view.hideProgress();
                    }
                }
                Log.e(TAG, "errorCode==" + errorCode + ",message=" + errorMsg);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Always cancel old notifications when the page becomes to active
            MEPNotificationHelper.getInstance().cancelAll();
        }

        // A hidden page never fetches. updateMeets runs here only when a fetch was started: once
        // now on the existing wrappers, and again from the fetch callback.
        if (visible && refreshMeetsIfNeeded()) {
            updateMeets();
        }
    }

    @Override
    public void starChat(final ChatWrapper wrapper) {
        showProgress();

        final UserBinder binder = wrapper.userBinder();
        // Star and unstar share this call and differ only in the boolean; no local state changes
        // on completion.
        userBindersInteractor.markBinderAsFavorite(binder, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Star chat[id={}] successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Star chat[id={}] failed!", binder.getBinderId());
            }
        });
    }

    @Override
    public void startMeet(MeetWrapper wrapper) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startMeet(), a meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        final UserBinder binder = wrapper.userBinder();
        // The null argument is passed as is. On start the first flag is true, and the second is
        // true only when the current user hosts and the binder has host video on.
        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetStarted(String meetId) {
                MeetImpl meet = new MeetImpl(binder);
                LiveMeetManager.getInst().setMeetFlags(
                        true,
                        meet.getHost().isMyself() && binder.hasHostVideoOn());
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unstarChat(final ChatWrapper wrapper) {
        showProgress();

        final UserBinder binder = wrapper.userBinder();
        userBindersInteractor.markBinderAsFavorite(binder, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Unstar chat[id={}] successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Unstar chat[id={}] failed!", binder.getBinderId());
            }
        });
    }

    @Override
    public void updateMeetDismissedTime(final MeetWrapper wrapper) {
        if (this.view != null) {
            this.view.showProgress();
        }

        userMeetsInteractor.updateDismissedTime(wrapper.userBinder(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }

                updateMeets();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Fetches the meet list at most once per 24 hours (86,400,000 ms) and returns whether a fetch
     * was started. Math.abs means a clock set back by less than a day also suppresses the fetch;
     * the initial value 0 triggers the first fetch.
     */
    private boolean refreshMeetsIfNeeded() {
        final long now = System.currentTimeMillis();
        if (Math.abs(now - lastRefreshTime) < 24 * 60 * 60 * 1000) {
            Log.d(TAG, "refreshMeetData cancelled, last refreshed at {}", DateFormatNewUtil.formatDate(lastRefreshTime));
            return false;
        }
        Log.d(TAG, "retrieveMeetList...");
        // The window runs from one day before now to 30 days after. The L suffix keeps 30 days
        // (2,592,000,000 ms) from overflowing int.
        userMeetsInteractor.retrieveMeetList(now - 24 * 60 * 60 * 1000L, now + 30 * 24 * 60 * 60 * 1000L, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meetList) {
                Log.d(TAG, "retrieveMeetList, count={}", meetList.size());
                // A successful fetch replaces all meet state. lastRefreshTime is set only here, so
                // a failed fetch is retried the next time the page becomes visible.
                displayedMeets.clear();
                recurringMeetIds.clear();
                meetWrappers.clear();
                lastRefreshTime = now;
                for (UserBinder meet : meetList) {
                    addMeet(meet);
                }
                updateMeets();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "retrieveMeetList failed, code={}, msg={}", errorCode, errorMsg);
            }
        });
        return true;
    }

    @Override
    public void onViewCreate(TimelineContract.View view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }
        Log.d(TAG, "retrieve UserBinder list...");
        // The progress indicator shown above is hidden by the listener's onInit.
        conversationManager.subscribeConversations(conversationListener);
        userMeetsInteractor.subscribeMeets(null);
        MxMeetBusProvider.register(this);
    }

    /**
     * Matches chat titles by case-insensitive substring and skips empty titles; results keep
     * timeline order, newest first. Example: filter "OPS" matches "DevOps Team".
     */
    private List<BinderWrapper> filterItems(String filter) {
        Iterator<ChatWrapper> iterator = timelineItems.iterator();

        List<BinderWrapper> matchFilter = new ArrayList<>();
        while (iterator.hasNext()) {
            BinderWrapper item = iterator.next();
            String title = item.getTitle();
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(filter.toLowerCase())) {
                matchFilter.add(item);
            }
        }
        return matchFilter;
    }

    /**
     * For each server hit, in hit order, takes the first timeline chat with the same binder id and
     * returns that existing wrapper, not a copy; hits with no such chat are skipped.
     */
    private List<BinderWrapper> matchSearchItems(List<GlobalSearchInteractor.Item> items) {
        List<BinderWrapper> matchItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (GlobalSearchInteractor.Item searchItem : items) {
                for (ChatWrapper item : timelineItems) {
                    if (searchItem.getBoardId().equals(item.binder.getBinderId())) {
                        // A new UserBinder is built from the hit's user board id and the current
                        // user's id. When it yields an inner binder, its members and teams are
                        // written onto the wrapper held in timelineItems.
                        final UserBinder binder = new UserBinder();
                        binder.setId(searchItem.getUserBoardId());
                        String userId = SdkFactory.getBinderSdk().getUserId();
                        binder.setObjectId(userId);
                        final InnerBinder innersBinder = binder.getInnerBinder();
                        if (null != innersBinder) {
                            item.setMembers(innersBinder.getMembers());
                            item.setFilteredMembers(innersBinder.getTeams());
                        }
                        matchItems.add(item);
                        break;
                    }
                }
            }
        }

        return matchItems;
    }

    /**
     * Each delay helper logs and returns the time until a meet-specific moment. A moment already
     * reached returns Long.MAX_VALUE, so Math.min in shouldDisplayMeet ignores it.
     */
    private static long getReminderDelay(MeetWrapper meet, long currentTime) {
        final long delay = meet.getReminderTime() - currentTime;
        Log.d(TAG, "update meets, ignore meet({}), will be shown in {}ms", meet, delay);
        return delay <= 0 ? Long.MAX_VALUE : delay;
    }

    private static long getScheduledEndDelay(MeetWrapper meet, long currentTime) {
        final long delay = meet.getScheduledEndTime() - currentTime;
        Log.d(TAG, "update meets, ongoing meet({}) will be hidden in {}ms", meet, delay);
        return delay <= 0 ? Long.MAX_VALUE : delay;
    }

    private static long getScheduledStartDelay(MeetWrapper meet, long currentTime) {
        final long delay = meet.getScheduledStartTime() - currentTime;
        Log.d(TAG, "update meets, ignore meet({}), will be shown ongoing in {}ms", meet, delay);
        return delay <= 0 ? Long.MAX_VALUE : delay;
    }

    private static long getInviteHideDelay(MeetWrapper meet, long currentTime) {
        final long delay = meet.getScheduledEndTime() - currentTime;
        Log.d(TAG, "update meets, invite meet({}) will be hidden in {}ms", meet, delay);
        return delay <= 0 ? Long.MAX_VALUE : delay;
    }

    /**
     * Ticks the countdown at the next whole-hour or whole-minute boundary before the scheduled
     * start. Examples: a start in 2 h 30 min gives 30 min, 5 min 20 s gives 20 s, and 40 s stays
     * 40 s; exactly 2 h gives 0, so this meet adds no refresh.
     */
    private static long getRemindRefreshDelay(MeetWrapper meet, long currentTime) {
        long delay = meet.getScheduledStartTime() - currentTime;
        if (delay > DateUtils.HOUR_IN_MILLIS) {
            delay %= DateUtils.HOUR_IN_MILLIS;
        } else if (delay > DateUtils.MINUTE_IN_MILLIS) {
            delay %= DateUtils.MINUTE_IN_MILLIS;
        }
        Log.d(TAG, "update meets, remind meet({}) will be refresh in {}ms", meet, delay);
        return delay <= 0 ? Long.MAX_VALUE : delay;
    }

    // Decides whether the meet is displayed and sets its display type;
    // finalRefresh[0] keeps the shortest delay until the list must be refreshed again.
    private static boolean shouldDisplayMeet(MeetWrapper meet, long now, long[] finalRefresh) {
        // Ended and declined meets are dropped before any other check and schedule no refresh.
        if (meet.isEnded()) {
            Log.d(TAG, "update meets, ignore meet({}), ended", meet);
            return false;
        }
        if (meet.isDeclined()) {
            Log.d(TAG, "update meets, ignore meet({}), declined", meet);
            return false;
        }
        // For a started meet: if the host joined or the meet runs locally, it shows as type 1 with
        // no timed refresh. Otherwise an acceptable invite shows as type 2 until its scheduled
        // end, and a reminder that has passed also makes it type 1.
        if (meet.isStarted()) {
            if (meet.isDismissed()) {
                Log.d(TAG, "update meets, ignore meet({}), dismissed", meet);
                return false;
            }
            if (meet.isHostJoined() || LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                Log.d(TAG, "update meets, show ongoing meet({})", meet);
                meet.setType(1);
                return true;
            }
            if (meet.canAccept()) {
                finalRefresh[0] = Math.min(finalRefresh[0], getInviteHideDelay(meet, now));
                meet.setType(2);
                return true;
            }
            if (meet.hasReminder() && meet.getReminderTime() <= now) {
                Log.d(TAG, "update meets, show ongoing JBH meet({})", meet);
                meet.setType(1);
                return true;
            }
            if (meet.hasReminder()) {
                // A future reminder schedules a refresh for the moment it falls due; the meet
                // stays hidden until then.
                finalRefresh[0] = Math.min(finalRefresh[0], getReminderDelay(meet, now));
            }
            Log.d(TAG, "update meets, ignore meet({}), JBH without reached reminder", meet);
            return false;
        }
        // Meets not yet started are checked in this order: schedule over, then acceptable invite,
        // then start passed, then reminder. So an acceptable invite shows as type 2 even before
        // its start.
        if (meet.getScheduledEndTime() <= now) {
            Log.d(TAG, "update meets, ignore meet({}), schedule time expired", meet);
            return false;
        }
        if (meet.canAccept()) {
            finalRefresh[0] = Math.min(finalRefresh[0], getInviteHideDelay(meet, now));
            meet.setType(2);
            return true;
        }
        if (meet.getScheduledStartTime() <= now) {
            if (meet.isDismissed()) {
                Log.d(TAG, "update meets, ignore meet({}), dismissed", meet);
                return false;
            }
            // After the scheduled start, a non-dismissed meet with a reminder shows as type 1. A
            // refresh is scheduled at its scheduled end, when the end check above hides it.
            if (meet.hasReminder()) {
                finalRefresh[0] = Math.min(finalRefresh[0], getScheduledEndDelay(meet, now));
                meet.setType(1);
                return true;
            }
            Log.d(TAG, "update meets, ignore meet({}), schedule time up without reminder", meet);
            return false;
        }

        // An upcoming meet without a reminder is hidden and only schedules a refresh at its start;
        // at that point the start-passed check hides it for lacking a reminder.
        if (!meet.hasReminder()) {
            finalRefresh[0] = Math.min(finalRefresh[0], getScheduledStartDelay(meet, now));
            return false;
        }
        // Example: start in 90 min and a reminder 10 min ago gives type 0 and a refresh in 30 min
        // through getRemindRefreshDelay. A reminder still ahead only schedules a refresh at the
        // reminder time.
        if (meet.getReminderTime() < now) {
            finalRefresh[0] = Math.min(finalRefresh[0], getRemindRefreshDelay(meet, now));
            meet.setType(0);
            return true;
        }

        finalRefresh[0] = Math.min(finalRefresh[0], getReminderDelay(meet, now));
        return false;
    }

    private void pushDataToView() {
        if (view == null) {
            return;
        }

        // The view receives fresh list copies, so later changes to the sets do not alter lists it
        // already holds.
        view.updateDataList(new ArrayList<>(timelineItems), new ArrayList<>(displayedMeets));
    }

    private void addMeet(UserBinder meet) {
        // The wrapper is stored before its id enters the series set, because recurringComparator
        // looks wrappers up in meetWrappers during insertion; an id without a wrapper would sort
        // last.
        MeetWrapper wrapper = MeetWrapper.from(meet);

        // A second meet with the same id replaces the first wrapper; only a warning is logged.
        MeetWrapper old = meetWrappers.put(meet.getId(), wrapper);
        if (old != null) {
            Log.w(TAG, "addMeetWrapper, two meets has same item id, new={}, old={}", wrapper, old);
        }

        if (wrapper.isRecurring()) {
            String sessionKey = wrapper.getSessionKey();
            TreeSet<String> recurringMeets = recurringMeetIds.get(sessionKey);
            if (recurringMeets == null) {
                recurringMeets = new TreeSet<>(recurringComparator);
                recurringMeetIds.put(sessionKey, recurringMeets);
            }
            recurringMeets.add(meet.getId());
        }
    }

    private void removeMeet(UserBinder meet) {
        // Ids are removed from the series sets by scanning with an iterator, because the series
        // comparator never returns 0 and remove(object) would not find them.
        for (TreeSet<String> meets : recurringMeetIds.values()) {
            Iterator<String> iterator = meets.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(meet.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Series sets left empty stay in recurringMeetIds; updateMeets simply finds nothing in
        // them.
        meetWrappers.remove(meet.getId());
    }

    /**
     * Rebuilds displayedMeets from scratch on each call, because visibility and display type
     * depend on the current time.
     */
    private void updateMeets() {
        Log.d(TAG, "update meets, count={}", meetWrappers.size());
        displayedMeets.clear();

        final long now = System.currentTimeMillis();
        final long[] finalRefresh = new long[]{Long.MAX_VALUE};
        for (MeetWrapper meet : meetWrappers.values()) {
            // Recurring occurrences are skipped here and handled per series below.
            if (meet.isRecurring()) {
                continue;
            }
            // shouldDisplayMeet sets the type before the add; this order matters because
            // meetComparator sorts by type on insertion.
            if (shouldDisplayMeet(meet, now, finalRefresh)) {
                displayedMeets.add(meet);
            }
        }

        // For each series only the earliest displayable occurrence is shown. Earlier occurrences
        // that are not displayed still add refresh delays, and later ones are not evaluated.
        for (TreeSet<String> recurringMeets : recurringMeetIds.values()) {
            for (String meetId : recurringMeets) {
                MeetWrapper meet = meetWrappers.get(meetId);
                if (meet == null) continue;
                if (shouldDisplayMeet(meet, now, finalRefresh)) {
                    displayedMeets.add(meet);
                    break;
                }
            }
        }

        Log.d(TAG, "update meets, meets({})  displaying...", displayedMeets);
        pushDataToView();

        // One timer at the nearest delay replaces any pending one; when no delay was found, a
        // timer already pending is left in place.
        if (0 < finalRefresh[0] && finalRefresh[0] < Long.MAX_VALUE) {
            Log.d(TAG, "update meets, final refresh in {}ms", finalRefresh[0]);
            AppExecutors.mainHandler().removeCallbacks(refreshRunnable);
            AppExecutors.mainHandler().postDelayed(refreshRunnable, finalRefresh[0]);
        }
    }
}
