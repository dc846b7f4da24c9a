/*
 * Shows the user's timeline of chats and meets in a list, with a search view that switches a
 * ViewFlipper to a second page of user and channel results. A TimelinePresenter built with the
 * fragment does the data work. onViewCreated hands it this fragment as its contract view, and the
 * view methods such as updateDataList, setResults and addResults take lists back in. Taps,
 * context-menu picks and search queries are forwarded to the presenter. One main-thread Handler
 * carries the debounced search, the delayed query clear and the retry after an error.
 */
package com.belrazo.mepsdk.timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.landing.HomeFabHelper;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.util.FragmentVisibilityHelper;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.mepsdk.widget.MXRecyclerView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The ViewFlipper has two pages: child 0 is the timeline list with its placeholder, and child 1 is
 * the search results list. Most branches below check getDisplayedChild() == 1 to decide which
 * adapter a position or update belongs to.
 */
public final class TimelineFragment extends MXFragment implements TimelineContract.View, TimelineFilterAdapter.TimelineFilterListener, SearchView.OnQueryTextListener {
    private static final String logTag = "TimelineFragment";
    public static final String ARG_IS_LITE = "is_lite";
    private MXRecyclerView timelineList;
    private MXRecyclerView filterList;
    private TimelineAdapter timelineAdapter;
    private TimelineFilterAdapter filterAdapter;
    private ViewFlipper contentFlipper;
    private SearchView searchView;
    private ProgressBar searchProgressBar;
    private MXNoDataView noDataView;
    private View placeholderView;
    private FloatingActionButton fab;
    private HomeFabHelper fabHelper;

    /**
     * The tabs flag is only stored in the arguments here. onViewCreated reads it back through
     * hasTabsArgument, together with the ARG_IS_LITE flag, to decide whether the floating action
     * button is shown.
     */
    public final static Fragment newInstance(boolean hasTabs) {
        MXFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_tabs", hasTabs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default target of eventCallback, set in the constructor. Both chat taps from the timeline
     * adapter and chat taps from the search adapter reach these methods unless
     * setOnTimelineEventListener swaps in another listener.
     */
    private final OnTimelineEventListener eventListener = new OnTimelineEventListener() {

        // Opens the chat, then clears the search query half a second later. Clearing the query
        // fires onQueryTextChange with an empty string, which leaves search mode.
        @Override
        public void onChatItemClicked(UserBinder userBinder) {
            new OpenChat(getActivity(), null).execute(userBinder);
            clearSearchQueryDelayed();
        }

        @Override
        public void onChatAcceptedClicked(UserBinder userBinder) {
            new OpenChat(getActivity(), null).execute(userBinder);
        }

        // The steps run in order and each can end the click. First, a join listener registered on
        // the client delegate takes over entirely. Next, a meet already in progress only shows an
        // alert. Otherwise the RSVP is marked accepted, a video preview may handle the join
        // itself, and only then does the presenter join.
        @Override
        public void onMeetJoinClicked(UserBinder item) {
            ActionListener<Meet> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getJoinMeetListener();
            if (listener != null) {
                Log.i(logTag, "Click join button: notify callback");
                listener.onAction(null, new MeetImpl(item));
                return;
            }

            if (LiveMeetManager.isMeetInProgress()) {
                MEPMeetUtil.showMeetInProgressAlert(true);
                return;
            }

            // Runs before the preview check, so the RSVP is recorded as accepted even when the
            // preview screen takes over the join.
            MEPMeetUtil.updateRSVPAccepted(item);
            if (VideoPreviewUtil.showVideoPreview(item, getContext()))
                return;

            // Meets flagged as UC go through the audio-call path. The presenter reports back
            // through openAudioCall, while other meets use joinMeet.
            if (item.isUCMeet()) {
                presenter.joinAudioCall(item);
            } else {
                presenter.joinMeet(item);
            }
        }
    };

    /**
     * Receives row actions from the timeline adapter. Chat taps and meet joins are routed through
     * eventCallback, so a host listener can replace them. Accept, decline, start, remind and
     * dismiss go straight to the presenter.
     */
    private final TimelineAdapter.ChatClickListener itemListener = new TimelineAdapter.ChatClickListener() {

        @Override
        public void onChatClick(ChatWrapper item) {
            Log.d(logTag, "onChatClicked, {}", item);
            if (eventCallback != null) {
                eventCallback.onChatItemClicked(item.userBinder());
            }
        }

        @Override
        public void onMeetAcceptClicked(MeetWrapper meetWrapper) {
            Log.d(logTag, "onMeetAcceptClicked, {}", meetWrapper);
            presenter.acceptMeet(meetWrapper);
        }

        @Override
        public void onMeetRejoinClicked(MeetWrapper meetWrapper) {
            // Rejoining only calls UIDevice.exitFloating(); no presenter call is made here.
            UIDevice.exitFloating();
        }

        @Override
        public void onMeetDeclineClicked(MeetWrapper meetWrapper) {
            Log.d(logTag, "onMeetDeclineClicked, {}", meetWrapper);
            presenter.declineMeet(meetWrapper);
        }

        @Override
        public void onMeetStartClicked(final MeetWrapper meetWrapper) {
            Log.d(logTag, "onMeetStartClicked, {}", meetWrapper);
            // As with joining, a client-level join listener replaces the built-in start flow
            // completely.
            ActionListener<Meet> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getJoinMeetListener();
            if (listener != null) {
                Log.i(logTag, "Click start button: notify callback");
                listener.onAction(null, new MeetImpl(meetWrapper.userBinder()));
                return;
            }

            // isShowEarlyDialog returns true when it has shown a dialog. In that case startMeet
            // runs only from the dialog's click callback. When it returns false, startMeet is
            // called straight away, so the meet is started exactly once on either path.
            if (!MEPMeetUtil.isShowEarlyDialog(meetWrapper.userBinder(), getContext(), (dialog, which) -> {
                presenter.startMeet(meetWrapper);
            })) {
                presenter.startMeet(meetWrapper);
            }
        }

        @Override
        public void onMeetJoinClicked(MeetWrapper meetWrapper) {
            Log.d(logTag, "onMeetJoinClicked, {}", meetWrapper);
            if (eventCallback != null) {
                eventCallback.onMeetJoinClicked(meetWrapper.userBinder());
            }
        }

        @Override
        public void onMeetRemindClicked(MeetWrapper meetWrapper, long period) {
            Log.d(logTag, "onMeetRemindClicked, {} {}", meetWrapper, period);
            presenter.remindMeet(meetWrapper, period);
        }

        @Override
        public void onMeetDismissClicked(MeetWrapper meetWrapper) {
            Log.d(logTag, "onMeetDismissClicked, {}", meetWrapper);
            presenter.updateMeetDismissedTime(meetWrapper);
        }

        @Override
        public void onScrollToTop() {
            timelineList.smoothScrollToPosition(0);
        }
    };

    /**
     * Built as a field initializer, so the presenter exists before onCreate and outlives view
     * recreation. It is released in onDestroy by cleanup().
     */
    private final TimelineContract.Presenter presenter = new TimelinePresenter(InteractorFactory.getInstance().makeUserBindersInteractor(),
            MEPCoreManager.getInstance().getConversationManager(),
            new GlobalSearchInteractorImpl(),
            new UserMeetsInteractorImpl());

    /**
     * Nullable. Every use below checks for null, so setting it to null turns chat taps, meet joins
     * and chat accepts from the adapters into no-ops.
     */
    private OnTimelineEventListener eventCallback;
    /**
     * Combines the lifecycle state, the hidden flag and the user-visible hint into one isVisible()
     * value. That value is pushed to the presenter after each of those changes.
     */
    private final FragmentVisibilityHelper visibilityHelper = new FragmentVisibilityHelper();

    public TimelineFragment() {
        eventCallback = eventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // The adapter is created once per fragment, using the application context, and attached to
        // each new list in onViewCreated. It keeps its data across view recreation.
        timelineAdapter = new TimelineAdapter(ApplicationDelegate.getContext(), presenter.isInternalUser(), itemListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inside MainActivity the host theme is used as-is. In any other host, the inflater is
        // cloned with MXAppTheme so the layout's themed attributes resolve.
        if (getActivity() instanceof MainActivity) {
            mRootView = inflater.inflate(R.layout.mep_fragment_timeline, container, false);
        } else {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MXAppTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            mRootView = localInflater.inflate(R.layout.mep_fragment_timeline, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "onViewCreated");

        fabHelper = new HomeFabHelper(requireActivity());
        fabHelper.reInit();
        fab = view.findViewById(R.id.fab_home);

        fabHelper.setFabFeatures(fab, true);

        // The fab is shown only in tab layout or lite mode.
        if (FeatureConfig.isFABOnTimelineHidden() || !fabHelper.shouldShowFab() || (!hasTabsArgument() && !isLiteMode())) {
            fab.hide();
        } else {
            Log.d(logTag, "onViewCreated: show fab on bottom right");
            fab.show();
        }

        contentFlipper = view.findViewById(R.id.time_flipper);
        searchView =view.findViewById(R.id.timeline_search_view);
        searchView.setOnQueryTextListener(this);
        // Focusing the search box only records a tracking click event; it does not change the
        // page.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    EventTrackManager.getInstance().addClickEvent("timeline","filter_conversation");
                }
            }
        });
        searchProgressBar = view.findViewById(R.id.search_progressbar);
        noDataView = view.findViewById(R.id.no_data_view);
        placeholderView = view.findViewById(R.id.timeline_placeholder);
        timelineList =view.findViewById(R.id.timeline_binder_list);
        timelineList.setLayoutManager(new LinearLayoutManager(getContext()));
        timelineList.setAdapter(timelineAdapter);

        // Registers this fragment as the context-menu creator for long presses on timeline rows.
        // onCreateContextMenu then handles the menu.
        timelineList.setOnCreateContextMenuListener(this);

        timelineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any scroll drops focus from the search box, which closes the keyboard.
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        filterList =view.findViewById(R.id.timeline_binder_filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext()));
        filterList.setOnCreateContextMenuListener(this);

        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (searchView != null) {
                    searchView.clearFocus();
                }

                // Paging check, run only when scrolling stops. When the last visible position
                // equals the last index, the presenter gets search(query, true) as a load-more
                // request. For example, with 20 result rows, stopping with position 19 visible
                // triggers it. The adapter then shows its load-more row until addResults appends
                // the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // Stays -1 when the layout manager is not a LinearLayoutManager.
                    int lastVisibleItem = -1;
                    if (manager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    }

                    // Reached the end of the search results: load more
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (presenter != null) {
                            presenter.search(searchView.getQuery().toString(), true);
                        }

                        if (filterAdapter != null) {
                            filterAdapter.showLoadMore(true);
                        }
                    }
                }
            }
        });

        filterAdapter =new TimelineFilterAdapter(getContext());
        filterAdapter.setListener(this);
        filterList.setAdapter(filterAdapter);

        // Must come last, after every view and adapter field is set. The presenter may call back
        // into updateDataList or the search methods, and those use the fields.
        presenter.onViewCreate(this);
    }

    /**
     * Looks only for the presence of the show_tabs key. A null arguments bundle counts as no tabs.
     */
    private boolean hasTabsArgument(){
        if (getArguments() == null)
            return false;
        return getArguments().containsKey("show_tabs");
    }

    private boolean isLiteMode(){
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean(ARG_IS_LITE, false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 2017 marks the items added in onCreateContextMenu. Other groups go to the
        // superclass. The row is looked up in whichever adapter the flipper is showing, at the
        // position saved in the menu info.
        if (item.getGroupId() == 2017) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ChatWrapper timelineItem;
            if (contentFlipper.getDisplayedChild() == 1) {
                timelineItem = (ChatWrapper) filterAdapter.getItem(menuInfo.position);
            } else {
                timelineItem = timelineAdapter.getChatWrapper(menuInfo.position);
            }
            // Item ids: 100 clears unread, 200 stars, 300 unstars, 400 opens chat settings. Any
            // other id in group 2017 does nothing but is still reported as handled.
            switch (item.getItemId()) {
                case 100: {
                    presenter.clearUnread(timelineItem);
                    break;
                }
                case 200: {
                    presenter.starChat(timelineItem);
                    break;
                }
                case 300: {
                    presenter.unstarChat(timelineItem);
                    break;
                }
                case 400: {
                    openChatSettings(timelineItem.userBinder());
                    break;
                }
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Clears the row highlight set in onCreateContextMenu, on the adapter of the page that is
     * currently displayed.
     */
    public void onContextMenuClose(Menu menu) {
        if (contentFlipper.getDisplayedChild() == 1) {
            if (filterAdapter != null) {
                filterAdapter.cancelSelected();
            }
        } else {
            if (timelineAdapter != null) {
                timelineAdapter.cancelSelected();
            }
        }
    }

    private void openChatSettings(UserBinder binder) {
        new OpenChatSetting(getContext(), null, true).execute(binder);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both branches build the same menu: a title tinted with the branding color, "Mark as
        // read" only when the chat has unread items, and always "Settings". The long-pressed row
        // is then marked selected and redrawn.
        if (contentFlipper.getDisplayedChild() == 1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Search results mix meets and chats as BinderWrapper entries.
            BinderWrapper item = filterAdapter.getItem(info.position);

            // Meet rows get no context menu; only after this check is the entry cast to
            // ChatWrapper.
            if(item.isMeet())
                return;

            ChatWrapper timelineItem = (ChatWrapper) item;
            SpannableString s = new SpannableString(timelineItem.getTitle());
            s.setSpan(new ForegroundColorSpan(OrgBranding.getInstance().getBrandingColor()), 0, s.length(), 0);
            menu.setHeaderTitle(s);

            // The search branch reads the unread count from the binder itself, while the timeline
            // branch below uses the wrapper's getUnreadCount().
            if (timelineItem.userBinder().getUnreadFeedCount() > 0) {
                menu.add(2017, 100, 0, R.string.Mark_As_Read);
            }
            menu.add(2017, 400, 0, R.string.Settings);
            filterAdapter.setSelectedPosition(info.position);
            filterAdapter.notifyItemChanged(info.position);
        } else {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Rows inside the meet group of the timeline get no context menu.
            if (timelineAdapter.isMeetGroupPosition(info.position)) {
                return;
            }

            ChatWrapper timelineItem = timelineAdapter.getChatWrapper(info.position);
            SpannableString s = new SpannableString(timelineItem.getTitle());
            s.setSpan(new ForegroundColorSpan(OrgBranding.getInstance().getBrandingColor()), 0, s.length(), 0);
            menu.setHeaderTitle(s);

            if (timelineItem.getUnreadCount() > 0) {
                menu.add(2017, 100, 0, R.string.Mark_As_Read);
            }
            menu.add(2017, 400, 0, R.string.Settings);
            timelineAdapter.setSelectedPosition(info.position);
            timelineAdapter.notifyItemChanged(info.position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView");
        // Drops the pending debounced search, the delayed query clear and any error retry. All of
        // them touch views that no longer exist after this point.
        searchHandler.removeCallbacksAndMessages(null);
        presenter.onViewDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onViewDestroy has already run in onDestroyView. cleanup() is the presenter's final
        // release when the fragment itself goes away.
        presenter.cleanup();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
        visibilityHelper.setLifecycleVisible(false);
        presenter.setVisible(visibilityHelper.isVisible());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        // Keeps the search box from regaining focus, and the keyboard from opening, when the
        // fragment comes back.
        if (searchView != null) {
            searchView.clearFocus();
        }
        visibilityHelper.setLifecycleVisible(true);
        presenter.setVisible(visibilityHelper.isVisible());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(logTag, "onHiddenChanged: " + hidden);
        Activity activity = getActivity();
        // Hidden changes that arrive while the fragment is detached are ignored and not recorded
        // in the helper.
        if (activity == null) return;

        visibilityHelper.onHiddenChanged(hidden);
        presenter.setVisible(visibilityHelper.isVisible());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(logTag, "setUserVisibleHint: " + isVisibleToUser);
        Activity activity = getActivity();
        // As with onHiddenChanged, a hint that arrives before attachment is not recorded. The
        // helper only learns it on a later call.
        if (activity == null) return;

        visibilityHelper.setUserVisibleHint(isVisibleToUser);
        presenter.setVisible(visibilityHelper.isVisible());
    }

    /**
     * Replaces the default eventListener. Chat taps, chat accepts and meet joins from both
     * adapters then go to this callback, and the built-in open-chat and join logic no longer runs
     * for them.
     */
    public void setOnTimelineEventListener(OnTimelineEventListener eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void updateDataList(ArrayList<ChatWrapper> data, ArrayList<MeetWrapper> meets) {
        // On the search page the timeline's placeholder is left alone. The presenter re-checks the
        // current query against the new data instead. Either way the timeline adapter gets the
        // lists, so it is current when search mode ends.
        if (contentFlipper.getDisplayedChild() == 1) {
            presenter.checkFilterUpdate(searchView.getQuery().toString());
        } else {
            // The placeholder is shown only when both the chat list and the meet list are empty.
            if (data.isEmpty() && meets.isEmpty()) {
                placeholderView.setVisibility(View.VISIBLE);
                timelineList.setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.GONE);
                timelineList.setVisibility(View.VISIBLE);
            }
        }
        timelineAdapter.updateData(data, meets);
        timelineAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when already on page 0. On leaving search, the placeholder is set from the
     * adapter's current item count, since updateDataList may have changed the data while search
     * was shown.
     */
    private void exitSearchMode() {
        if (contentFlipper != null && contentFlipper.getDisplayedChild() != 0) {
            searchView.clearFocus();
            contentFlipper.setDisplayedChild(0);
            if (timelineAdapter != null && timelineAdapter.getItemCount() > 0) {
                placeholderView.setVisibility(View.GONE);
                timelineList.setVisibility(View.VISIBLE);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                timelineList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any message on this handler runs a fresh search for the current query and shows the results
     * page. onQueryTextChange posts such messages as the debounce; Runnables posted by postDelayed
     * run their own code instead.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contentFlipper != null) {
                contentFlipper.setDisplayedChild(1);
            }
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
            if (presenter != null) {
                presenter.search(searchView.getQuery().toString(), false);
            }
        }
    };

    /**
     * Swaps the results list and the progress bar and always hides the no-data view.
     * updateEmptyView sets that view again once results arrive.
     */
    private void setLoading(boolean isLoading) {
        if (filterList != null) {
            filterList.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (searchProgressBar != null) {
            searchProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A channel tap from the search results follows the same eventCallback route as a timeline
     * chat tap. That route also clears the query when the default listener is in place.
     */
    @Override
    public void onChannelNameItemClick(ChatWrapper item) {
        if (eventCallback != null) {
            eventCallback.onChatItemClicked(item.userBinder());
        }
    }

    /**
     * Member taps open the chat directly and never go through eventCallback.
     */
    @Override
    public void onChannelMemberItemClick(UserBinder userBinder) {
        new OpenChat(getActivity(), null).execute(userBinder);
        clearSearchQueryDelayed();
    }

    @Override
    public void onChatAccepted(UserBinder userBinder) {
        if (eventCallback != null) {
            eventCallback.onChatAcceptedClicked(userBinder);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Cancels a pending debounced search so the submitted query is not searched twice. A query
        // of only spaces still switches to the results page but starts no search.
        searchHandler.removeCallbacksAndMessages(null);
        searchView.clearFocus();

        if (contentFlipper != null) {
            contentFlipper.setDisplayedChild(1);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(query.trim())) {
            if (presenter != null) {
                presenter.search(query, false);
            }
        }
        // Returning false lets the SearchView apply its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke cancels what is queued on the handler, so a search runs only 500 ms after
        // the last change. An empty query leaves search mode. A query of only spaces does neither,
        // and the cancel above drops any search still pending.
        searchHandler.removeCallbacksAndMessages(null);
        if (TextUtils.isEmpty(query)) {
            exitSearchMode();
        } else if (!TextUtils.isEmpty(query.trim())) {
            // Debounce the search while the user is typing
            Message msg = new Message();
            searchHandler.sendMessageDelayed(msg, 500);
        }
        return false;
    }

    @Override
    public void setResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList) {
        // A new result set starts from the top. addResults below keeps the scroll position because
        // it appends.
        if (filterList != null) {
            filterList.scrollToPosition(0);
        }
        if (filterAdapter != null) {
            // Gives the adapter the current query text before the rows are set, as setKeywords
            // takes it here.
            filterAdapter.setKeywords(searchView.getQuery().toString());
            filterAdapter.setResults(usersList, channelsList);
            updateEmptyView();
        }
    }

    @Override
    public void addResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList) {
        if (filterAdapter != null) {
            filterAdapter.setKeywords(searchView.getQuery().toString());
            filterAdapter.addResults(usersList, channelsList);
            updateEmptyView();
        }
    }

    /**
     * Posted on the search handler, so onDestroyView cancels it. Setting an empty query triggers
     * onQueryTextChange, which calls exitSearchMode.
     */
    private void clearSearchQueryDelayed() {
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchView != null) {
                    searchView.setQuery("", false);
                }
            }
        }, 500);
    }

    @Override
    public void navigateToMeet(String id) {
        Bundle args = new Bundle();
        // The id parameter is not added to the bundle; navigation gets an empty Bundle.
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void openAudioCall(Meet item, Bundle args) {
        Navigator.navigateToAudioCall(getActivity(), item, args);
    }

    @Override
    public void showProgress() {
        setLoading(true);
    }

    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showSnackbar(int messageId) {
        // Uses the activity's snackbar_holder when there is one. When the fragment is detached or
        // the holder is missing, the timeline list anchors the snackbar.
        View snackbarHolder = getActivity() != null ? getActivity().findViewById(R.id.snackbar_holder) : null;
        SnackbarUtil.show(snackbarHolder != null ? snackbarHolder : timelineList, messageId, 0);
    }

    @Override
    public void showAlert(String content) {
        // Uses the application context rather than the activity's.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), content, null);
    }

    @Override
    public void showError(String errorMessage) {
        // The error message is not shown. Instead the current query is searched again after one
        // second, as a fresh search rather than a load-more. The retry sits on the search handler,
        // so typing or onDestroyView cancels it.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.search(searchView.getQuery().toString(), false);
                }
            }
        }, 1000);
    }

    private void updateEmptyView() {
        // The no-data view appears only when the filter adapter reports exactly one item. Any
        // other count, zero included, shows the results list.
        if (filterAdapter != null && filterAdapter.getItemCount() == 1) {
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            if (filterList != null) {
                filterList.setVisibility(View.GONE);
            }
        } else {
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
            if (filterList != null) {
                filterList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isUserVisible() {
        return visibilityHelper.isVisible();
    }

    /**
     * Callbacks for chat taps, chat accepts and meet joins. The fragment's eventListener is the
     * default implementation, and setOnTimelineEventListener can replace it.
     */
    public interface OnTimelineEventListener {
        void onChatItemClicked(UserBinder userBinder);
        void onChatAcceptedClicked(UserBinder item);
        void onMeetJoinClicked(UserBinder item);
    }
}
