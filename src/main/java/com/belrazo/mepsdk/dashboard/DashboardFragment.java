/*
 * Builds and updates the dashboard screen as a passive view for DashboardPresenter. The presenter
 * is created in onCreate and attached in onViewCreated, then pushes data through the
 * DashboardContract.View callbacks (the set, notify and update methods). Each callback hands its
 * list to an adapter or to a child layout such as srLayout, quickLinkLayout, yourFeedLayout,
 * inboxLayout or acdLayout. Sections can appear or vanish as data changes, so arrangeFeedLayouts
 * and repositionSrLayout move the feed, quick-link and SR views to new positions inside
 * itemContainer. Clicks go back to the presenter, or to Navigator and UIDevice for screen changes.
 * The presenter's timer and connection listener run only between onResume and onPause; the
 * presence callbacks and the action-item observer live between onViewCreated and onDestroyView.
 */
package com.belrazo.mepsdk.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Observable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.am.svg.SvgImageElement;
import com.am.svg.SvgSignTextElement;
import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.sr.SRLayout;
import com.belrazo.mepsdk.subscription.GeneralFeedDetailActivity;
import com.belrazo.mepsdk.subscription.SubscriptionsActivity;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.util.PoweredByUtil;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

import org.parceler.Parcels;

/**
 * One fragment serves as the click target for its own views (onClick switches on the view id), for
 * meet cards, for quick links and for general feeds. The two onItemClick overloads are told apart
 * only by their argument type, QuickLinkData or GeneralFeedData.
 */
public class DashboardFragment extends MvpFragment<DashboardContract.Presenter> implements DashboardContract.View,
        View.OnClickListener, DashboardMeetsAdapter.MeetItemClickListener, DashboardQuickLinksAdapter.OnActionClickListener,
        GeneralFeedsAdapter.OnActionClickListener {

    public static final String TAG = "DashboardFragment";

    private LinearLayout actionItemsLayout;
    private TextView actionItemsText;
    private ConstraintLayout actionItemLayout;
    private ProgressLineView progressLine;
    /**
     * Built lazily by showProcessStatus. errorIcon, retryText, processInfoText and progressLine
     * below are views inside it and stay null until its first showing. updateProcessView therefore
     * calls showProcessStatus before touching any of them.
     */
    private Snackbar processSnackbar;
    private TextView processInfoText;
    private ImageView errorIcon;
    private TextView retryText;
    /**
     * Built lazily by showConnectionStatus, which also fills networkProgressBar from the same
     * inflated view. It is reused for every later status change instead of being rebuilt.
     */
    private Snackbar networkErrorSnackbar;
    private ProgressBar networkProgressBar;
    private RecyclerView teamRecyclerView;
    private RecyclerView projectsRecyclerView;
    private View upcomingMeetLayout;
    private TextView upcomingMeetText;
    private ImageView callIcon;
    private ImageView callBackgroundIcon;
    private EmptyRecyclerView meetsRecyclerView;
    private View emptyMeetsView;
    private ConstraintLayout ongoingMeetLayout;
    private ImageView poweredByLogo;
    private TextView meetCountText;
    private TextView meetInfoText;
    private View headerLayout2;
    private View headerLayout1;
    private TextView welcomeText;
    /**
     * Set by the host through setOnScrollListener and may stay null. When set, it receives the new
     * pixel height of headerLayout2 each time onHeaderLayoutChanged detects a change.
     */
    private OnScrollListener scrollListener;
    private ConstraintLayout welcomeTeamLayout;
    private View introCard;
    private TextView introCardSubtitle;
    private TextView userNameText;
    private View relationMoreLayout;
    private TextView relationMoreCountText;
    private View projectMoreLayout;
    private TextView projectMoreCountText;
    private ExUnreadBadgeTextView relationUnreadBadge;
    private ExUnreadBadgeTextView projectUnreadBadge;
    private ImageView projectArrayIcon;
    private ImageView projectChatIcon;
    private LinearLayout itemContainer;
    private ImageView qrCodeImage;
    private View qrCodeLayout;
    /**
     * Mirrors whether qrCodeLayout is visible. arrangeFeedLayouts reads it to pick the view after
     * which the feed sections are placed.
     */
    private boolean qrCodeShown;
    private TextView totalCountText;
    private TextView updatesText;
    private DashboardRelationsAdapter relationsAdapter;
    private DashboardProjectsAdapter projectsAdapter;
    private DashboardMeetsAdapter meetsAdapter;
    /**
     * The last list given to setOngoingMeetData, kept so that clicks, the chooser dialog and
     * onResume can use it. It is null until the presenter first reports ongoing meets.
     */
    private List<UserBinder> ongoingMeets;
    private NestedScrollView scrollView;
    private SRLayout srLayout;
    private InboxLayout inboxLayout;
    private ACDLayout acdLayout;
    private YourFeedLayout yourFeedLayout;
    private QuickLinkLayout quickLinkLayout;
    private ConstraintLayout actionItemSummaryLayout;
    private ActionItemViewModel actionItemViewModel;
    private TextView yourTeamText;
    private View guideline;
    private View space;
    private TextView yourProjectText;
    private FrameLayout srContainer;
    /**
     * Created once on the first startCallPulse and reused after that. It loops by restarting
     * itself from its end listener, not by setting a repeat count.
     */
    private AnimatorSet callPulseAnimator;
    /**
     * Kept so the dialog's own buttons can dismiss it, and so setOngoingMeetData can rebuild it
     * with the new list while it is still open.
     */
    private AlertDialog meetSelectDialog;
    /**
     * The row picked in the meet chooser. It is reset to 0 every time the chooser is built, to
     * match the row the dialog checks first.
     */
    private int selectedMeetIndex = 0;
    /**
     * The last header height reported to scrollListener. It starts at 0, so the first layout with
     * a nonzero height is always reported.
     */
    private int headerHeight = 0;
    /**
     * Set when the user taps the intro card's button and saved in onSaveInstanceState. It keeps
     * the card hidden even after the fragment is recreated.
     */
    private boolean introCardGotIt;

    /**
     * Registered only when showHeaderPlaceholder is true. It runs on every global layout pass, and
     * onHeaderLayoutChanged drops the passes where the height did not change.
     */
    ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener = () -> onHeaderLayoutChanged();
    /**
     * Decided once in onCreate, and only when the site name is disabled. When true, the header
     * keeps its own background and its height is tracked; when false, onViewCreated paints it with
     * the branding colour.
     */
    private boolean showHeaderPlaceholder = false;

    /**
     * The same callback is added to two observable fields, so the sender check limits it to those
     * fields. The whole relations list is redrawn because any row may show presence or
     * out-of-office state.
     */
    private Observable.OnPropertyChangedCallback presenceChangedCallback = new Observable.OnPropertyChangedCallback() {

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == MEPClientInternal.getUserPresenceField() || sender == MEPClientInternal.getShowOOOOnlyField()) {
                relationsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only true flags are written into the bundle. shouldShowIntroCard and shouldShowWelcome read
     * a missing key as false, so passing false and passing nothing give the same result.
     */
    public static DashboardFragment newInstance(boolean showIntroCard, boolean showWelcome) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        if (showIntroCard) {
            args.putBoolean("show_intro_card", true);
        }
        if (showWelcome) {
            args.putBoolean("show_welcome_msg", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them from
     * saved state; any settings go through newInstance's bundle.
     */
    public DashboardFragment() {

    }

    /**
     * A null binder is ignored. Otherwise the binder's owner becomes the call peer under
     * "call_peer_user", and the binder itself is passed to Navigator wrapped as a MeetImpl.
     */
    @Override
    public void navigateToAudioCall(UserBinder binder) {
        if (binder == null) {
            return;
        }
        Bundle args = new Bundle();

        args.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
        Navigator.navigateToAudioCall(getContext(), new MeetImpl(binder), args);
    }

    /**
     * Starts a call with no meet object. Only the peer is passed, wrapped in a UserImpl under
     * "call_peer_user".
     */
    @Override
    public void navigateToCall(BinderMember peerInfo) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(peerInfo));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    /**
     * Same as navigateToCall, but a null peer is logged and the method returns before any
     * navigation.
     */
    @Override
    public void navigateToAudioCall(BinderMember peerInfo) {
        if (peerInfo == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle args = new Bundle();

        args.putParcelable("call_peer_user", new UserImpl(peerInfo));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    /**
     * Opens the meet screen through Navigator with an empty argument bundle.
     */
    @Override
    public void navigateToMeet(String binderId) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }

    /**
     * Blank or null ids are skipped, so MEPClient.openChat is only called with a non-empty id.
     */
    @Override
    public void openBinder(String binderId) {
        if (!TextUtils.isEmpty(binderId)) {
            MEPClient.openChat(binderId, 0L, null);
        }
    }

    /**
     * Creating, deleting or unsubscribing general feeds can change whether the feed section
     * exists, so these methods end with arrangeFeedLayouts. The update method below leaves the
     * layout order as it is.
     */
    @Override
    public void notifyGeneralFeedsCreated(List<GeneralFeedData> feedData) {
        if (yourFeedLayout != null) {
            yourFeedLayout.notifyGeneralFeedsCreated(feedData);
            arrangeFeedLayouts();
        }
    }

    @Override
    public void notifyGeneralFeedsDeleted(List<BinderFeed> binderFeeds) {
        if (yourFeedLayout != null) {
            yourFeedLayout.notifyGeneralFeedsDeleted(binderFeeds);
            arrangeFeedLayouts();
        }
    }

    @Override
    public void notifyGeneralFeedsUpdated(List<GeneralFeedData> feedData) {
        if (yourFeedLayout != null) {
            yourFeedLayout.notifyGeneralFeedsUpdated(feedData);
        }
    }

    @Override
    public void notifyGeneralSubscriptionsDeleted(Collection<UserBinder> binders) {
        if (yourFeedLayout != null) {
            yourFeedLayout.notifyGeneralSubscriptionsDeleted(binders);
            arrangeFeedLayouts();
        }
    }

    /**
     * These three ACD callbacks use acdLayout without a null check, so they must only arrive after
     * onViewCreated has bound it.
     */
    @Override
    public void notifyItemAdded(List<ACDChannel> acdChannels) {
        acdLayout.notifyItemAdded(acdChannels);
    }

    @Override
    public void notifyItemDeleted(List<ACDChannel> acdChannels) {
        acdLayout.notifyItemDeleted(acdChannels);
    }

    @Override
    public void notifyItemUpdated(List<ACDChannel> acdChannels) {
        acdLayout.notifyItemUpdated(acdChannels);
    }

    /**
     * meetsAdapter is created in onCreate, so meet changes can be applied even while no view
     * exists. The adapter adds, removes or updates entries from each list.
     */
    @Override
    public void notifyMeetsAdded(List<UserBinder> meetBinders) {
        meetsAdapter.addAll(meetBinders);
    }

    @Override
    public void notifyMeetsDeleted(List<UserBinder> meetBinders) {
        meetsAdapter.removeAll(meetBinders);
    }

    @Override
    public void notifyMeetsUpdated(List<UserBinder> meetBinders) {
        meetsAdapter.update(meetBinders);
    }

    /**
     * Quick-link deletions and subscription removals can empty the quick-link section, which is
     * why each of them calls arrangeFeedLayouts after the change.
     */
    @Override
    public void notifyQuickLinkFeedsDeleted(List<BinderFeed> binderFeeds) {
        if (quickLinkLayout != null) {
            quickLinkLayout.notifyQuickLinkFeedsDeleted(binderFeeds);
            arrangeFeedLayouts();
        }
    }

    @Override
    public void notifyQuickLinksCreated(List<QuickLinkData> feedData) {
        if (quickLinkLayout != null) {
            quickLinkLayout.notifyQuickLinksCreated(feedData);
            arrangeFeedLayouts();
        }
    }

    @Override
    public void notifyQuickLinksUpdated(List<QuickLinkData> feedData) {
        if (quickLinkLayout != null) {
            quickLinkLayout.notifyQuickLinksUpdated(feedData);
        }
    }

    /**
     * SR changes pass straight to srLayout. They never rearrange anything; repositionSrLayout only
     * runs from setRelationData.
     */
    @Override
    public void notifySRItemAdded(Collection<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.notifySRItemAdded(binders);
        }
    }

    @Override
    public void notifySRItemDeleted(Collection<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.notifySRItemDeleted(binders);
        }
    }

    @Override
    public void notifySRItemUpdated(Collection<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.notifySRItemUpdated(binders);
        }
    }

    /**
     * Subscription deletions on this path go to the quick-link section. General-feed subscriptions
     * go through notifyGeneralSubscriptionsDeleted.
     */
    @Override
    public void notifySubscriptionsDeleted(Collection<UserBinder> binders) {
        if (quickLinkLayout != null) {
            quickLinkLayout.notifySubscriptionsDeleted(binders);
            arrangeFeedLayouts();
        }
    }

    /**
     * Copies the organisation branding colour and colour filter into static fields of the page and
     * SVG annotation classes. Because these fields are static, the values apply to every instance
     * of those classes in the process, not only to views in this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        ColorFilter brandingColFilter = OrgBranding.getInstance().getBrandingColorFilter();
        PositionView.mBgColor = brandingColor;
        SvgImageElement.mSelectedStrokeColor = brandingColor;
        SvgSignTextElement.mSelectedStrokeColor = brandingColor;
        ActionLayer.mBrandingColorFilter = brandingColFilter;
    }

    /**
     * Handles a meet chosen from the calendar. The meet comes back as a parcelled UserBinderVO
     * under "arg_meet_from_calendar", and "join_meer_flag" chooses between joining it and starting
     * it as a scheduled meet. The join path follows the same steps as joinOngoingMeet, except that
     * a running meet always triggers the in-progress alert and is never brought back to full
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 133 combined with RESULT_OK is handled; every other result is ignored.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            boolean joinMeet = data.getBooleanExtra("join_meer_flag", false);
            // This check comes before the presenter check, so the in-progress alert is shown even
            // when there is no presenter.
            if (LiveMeetManager.isMeetInProgress()) {
                MEPMeetUtil.showMeetInProgressAlert(joinMeet);
                return;
            }
            if (mPresenter == null) {
                return;
            }
            UserBinderVO binderVO = Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
            if (binderVO == null) {
                return;
            }
            UserBinder binder = binderVO.toUserBinder();
            if (joinMeet) {
                // The RSVP is marked accepted before the preview check. If a video preview screen
                // opens, it takes over the join and this method stops.
                MEPMeetUtil.updateRSVPAccepted(binder);
                if (VideoPreviewUtil.showVideoPreview(binder, getContext())) {
                    return;
                }
                // UC meets go through startOrJoinCall, which first checks for an active phone
                // call; all other meets are joined by the presenter.
                if (binder.isUCMeet()) {
                    startOrJoinCall(binder);
                } else {
                    mPresenter.joinMeet(binder);
                }
            } else {
                mPresenter.startScheduledMeet(binder);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_relation_more) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    YourTeamFragment.class.getName(), null, YourTeamFragment.TAG);

        } else if (id == R.id.layout_project_more) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    YourProjectFragment.class.getName(), null, YourProjectFragment.TAG);

        } else if (id == R.id.ex_meet_layout) {
            // Tapping the ongoing-meet card with one meet joins it directly. With two or more
            // meets it opens the chooser instead. An empty or null list only logs a warning.
            if (ongoingMeets == null || ongoingMeets.isEmpty()) {
                Log.w(TAG, "Ongoing meet is empty");
                return;
            }
            if (ongoingMeets.size() == 1) {
                UserBinder binder = ongoingMeets.get(0);
                // If the app has registered a join-meet listener on the client delegate, joining
                // is left entirely to that listener. The cast requires MEPClient's delegate to be
                // an MEPClientDelegateImpl.
                ActionListener<Meet> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getJoinMeetListener();
                if (listener != null) {
                    Log.i(TAG, "Click join button: notify callback");
                    listener.onAction(null, new MeetImpl(binder));
                } else {
                    joinOngoingMeet(binder);
                }
            } else {
                showMeetSelectDialog();
            }

        } else if (id == R.id.layout_action_items) {
            Intent startMain = TransactionListActivity.getStartIntent(getActivity());
            getActivity().startActivity(startMain);

        } else if (id == R.id.tv_try_again) {
            // Retry asks the presenter to process again and removes any pending message 0. Without
            // that removal, the 5-second auto-dismiss queued after a failure would hide the bar in
            // the middle of the retry.
            if (mPresenter != null) {
                mPresenter.retry();
                processHandler.removeMessages(0);
            }

        } else if (id == R.id.powered_by_belrazo) {
            PoweredByUtil.openUrlByBrowser(getActivity(), true);
        } else if (id == R.id.ex_action_item_layout) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    ActionItemFragment.class.getName(), null, "ActionItemFragment");
        } else if (id == R.id.iv_meet_dismiss) {
            showDismissMeetDialog();
        }
    }

    /**
     * Presenter and adapters are created here and not in onCreateView. They therefore outlive view
     * recreation, and the meet callbacks that use meetsAdapter can run before any view exists.
     * introCardGotIt is restored first, so the intro card checks in onViewCreated already see it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        if (savedInstanceState != null) {
            introCardGotIt = savedInstanceState.getBoolean("intro_card_got_it");
        }
        mPresenter = new DashboardPresenter();
        mPresenter.initialize(null);
        // A tap on a relation opens the conversation start screen for that relation. The card's
        // call action goes to startAudioCall, which hands both binder and relation to the
        // presenter.
        relationsAdapter = new DashboardRelationsAdapter(getActivity(),
                new DashboardRelationsAdapter.OnItemClickListener() {
                    @Override
                    public void openStartConversationCard(UserRelation relation) {
                        Intent startMain = OpenChat.ChatActivity.getStartIntent(getActivity(), relation);
                        startActivity(startMain);
                    }

                    @Override
                    public void startOrJoinMeeting(UserBinder binder, UserRelation contact) {
                        startAudioCall(binder, contact);
                    }
                }, DashboardRelationsAdapter.StyleType.Card);
        projectsAdapter = new DashboardProjectsAdapter(getActivity());
        meetsAdapter = new DashboardMeetsAdapter(getActivity(), this);
        // When the site name is enabled, this stays false and the header is always painted with
        // the branding colour.
        if (!AndroidUtils.isSiteNameEnabled(getActivity())) {
            showHeaderPlaceholder = !AndroidUtils.isDrawablePlaceholder(getContext(), R.drawable.dashboard_header);
        }
        // Scoped to the activity, so the same ActionItemViewModel instance is returned to any
        // fragment of that activity that asks for this class.
        actionItemViewModel = ViewModelProviders.of(getActivity()).get(ActionItemViewModel.class);
    }

    /**
     * Inside DashboardActivity, the layout inflates with that activity's theme. In any other host
     * activity, the inflater is cloned with MXAppTheme so the layout's theme attributes still
     * resolve, whatever theme the host uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof DashboardActivity) {
            mRootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        } else {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MXAppTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            mRootView = localInflater.inflate(R.layout.fragment_dashboard, container, false);
        }
        return mRootView;
    }

    /**
     * Removes the two presence callbacks and the action-item observer that onViewCreated adds.
     * Each new view adds them again, so without this step a recreated view would hold duplicate
     * registrations, and the callbacks would still fire after this view is destroyed.
     */
    @Override
    public void onDestroyView() {
        MEPClientInternal.getUserPresenceField().removeOnPropertyChangedCallback(presenceChangedCallback);
        MEPClientInternal.getShowOOOOnlyField().removeOnPropertyChangedCallback(presenceChangedCallback);
        actionItemViewModel.getShowItems().removeObserver(actionItemsObserver);
        super.onDestroyView();
    }

    /**
     * The MORE entry is recognised by identity with the adapter's sentinel and opens the full
     * quick-link list. Any other link goes to the app's quick-link listener; if no listener is
     * registered, the tap does nothing.
     */
    @Override
    public void onItemClick(QuickLinkData quickLinkData) {
        if (quickLinkData == DashboardQuickLinksAdapter.MORE) {
            Log.d(TAG, "onItemClick: click more");
            UIDevice.showAdaptiveUI(getContext(),
                    Navigator.getActivity(8),
                    QuickLinkListFragment.class.getName(), null, QuickLinkListFragment.TAG);
        } else {
            Log.d(TAG, "onItemClick: click item -> {}", quickLinkData);
            MEPClientInternal.QuickLinkListener listener = MEPClientInternal.getQuickLinkListener();
            if (listener != null) {
                listener.onQuickLinkClick(null, null, quickLinkData, null);
            }
        }
    }

    /**
     * Opens the detail screen for the tapped upcoming meet and passes this fragment as the second
     * argument.
     */
    @Override
    public void onMeetItemClick(UserBinder userBinder) {
        MEPMeetUtil.showMeetDetail(getActivity(), this, userBinder, false);
    }

    /**
     * Stops the presenter's timer and connection-status listener. onResume starts both again, so
     * they run only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mPresenter != null) {
            mPresenter.stopTimer();
            mPresenter.unregisterConnectionStatus();
        }
    }

    /**
     * The welcome text is set again on every resume rather than once at view creation. All
     * notifications are cancelled while the dashboard is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        welcomeText.setText(MepAppUtil.getWelcomeString());
        if (mPresenter != null) {
            mPresenter.startTimer();
            mPresenter.registerConnectionStatus();
        }
        MEPNotificationHelper.getInstance().cancelAll();
        // Saved ongoing meets are applied again so the Join or Rejoin text matches whichever meet
        // is running now. The work is posted to a Handler so it runs after onResume returns, not
        // during it.
        if (ongoingMeets != null && !ongoingMeets.isEmpty()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setOngoingMeetData(ongoingMeets);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("intro_card_got_it", introCardGotIt);
    }

    /**
     * Binds every view, applies branding, sets starting visibility, and only then attaches the
     * presenter, because the presenter's callbacks write into these fields. Several sections start
     * hidden and are revealed later by the matching set methods.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");
        itemContainer = view.findViewById(R.id.dashboard_item_container);
        scrollView = view.findViewById(R.id.scrollView);

        welcomeTeamLayout = view.findViewById(R.id.dashboard_welcome_team_layout);
        welcomeText = view.findViewById(R.id.tv_welcome);
        welcomeText.setTextColor(OrgBranding.getInstance().getNewBrandingFgColor());
        // The welcome text and both header layouts appear only when "show_welcome_msg" was passed.
        // yourTeamText further down uses the opposite rule.
        welcomeText.setVisibility(shouldShowWelcome() ? View.VISIBLE : View.GONE);

        userNameText = view.findViewById(R.id.tv_user_name);
        userNameText.setTextColor(OrgBranding.getInstance().getNewBrandingFgColor());
        userNameText.setText(UserNameUtil.getActorFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));

        headerLayout1 = view.findViewById(R.id.ll_dashboard_head1);
        headerLayout1.setVisibility(shouldShowWelcome() ? View.VISIBLE : View.GONE);

        headerLayout2 = view.findViewById(R.id.v_dashboard_head2);
        // With a placeholder header, the height is tracked for the host's scroll handling.
        // Otherwise the header only gets the branding background.
        if (showHeaderPlaceholder) {
            headerLayout2.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);
        } else {
            headerLayout2.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
        }
        headerLayout2.setVisibility(shouldShowWelcome() ? View.VISIBLE : View.GONE);

        ongoingMeetLayout = view.findViewById(R.id.ex_meet_layout);
        ongoingMeetLayout.setOnClickListener(this);
        meetCountText = view.findViewById(R.id.tv_meet_count);
        meetInfoText = view.findViewById(R.id.tv_meet_info);

        actionItemLayout = view.findViewById(R.id.ex_action_item_layout);
        actionItemLayout.setOnClickListener(this);

        acdLayout = view.findViewById(R.id.acd_layout);
        // Whether the ACD section appears depends on the group setting read here.
        acdLayout.setVisibility(MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled() ? View.VISIBLE : View.GONE);
        acdLayout.setOnClickListener(this);
        srLayout = view.findViewById(R.id.sr_layout);
        inboxLayout = view.findViewById(R.id.inbox_layout);

        teamRecyclerView = view.findViewById(R.id.recyclerView_team_members);
        teamRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        teamRecyclerView.setAdapter(relationsAdapter);
        // The team list and srContainer start hidden; setRelationData decides which of them
        // becomes visible.
        teamRecyclerView.setVisibility(View.GONE);
        srContainer = view.findViewById(R.id.sr_container);
        srContainer.setVisibility(View.GONE);

        introCard = view.findViewById(R.id.dashboard_intro_card);
        introCardSubtitle = view.findViewById(R.id.dashboard_intro_card_subtitle);
        // The intro card needs both the "show_intro_card" argument and no earlier dismissal. Its
        // button hides the card and sets introCardGotIt, which keeps it hidden in later
        // setRelationData calls and after recreation.
        if (shouldShowIntroCard()) {
            introCard.setVisibility(View.VISIBLE);
            View btnGotIt = view.findViewById(R.id.dashboard_intro_card_got);
            btnGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    introCard.setVisibility(View.GONE);
                    introCardGotIt = true;
                }
            });
        } else {
            introCard.setVisibility(View.GONE);
        }
        relationMoreLayout = view.findViewById(R.id.layout_relation_more);
        relationMoreLayout.setOnClickListener(this);
        relationMoreLayout.setVisibility(View.GONE);
        relationMoreCountText = view.findViewById(R.id.tv_relation_more_count);
        relationUnreadBadge = view.findViewById(R.id.tv_relation_unread_count);

        projectsRecyclerView = view.findViewById(R.id.recyclerView_projects);
        projectsRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        projectsRecyclerView.setAdapter(projectsAdapter);

        projectMoreLayout = view.findViewById(R.id.layout_project_more);
        projectMoreLayout.setOnClickListener(this);
        projectMoreCountText = view.findViewById(R.id.tv_project_more_count);
        projectUnreadBadge = view.findViewById(R.id.tv_project_unread_count);
        yourProjectText = view.findViewById(R.id.tv_your_project);

        projectArrayIcon = view.findViewById(R.id.iv_project_array);
        projectChatIcon = view.findViewById(R.id.iv_project_chat);

        upcomingMeetLayout = view.findViewById(R.id.layout_upcoming_meet);
        emptyMeetsView = view.findViewById(R.id.empty_view_for_meets);
        meetsRecyclerView = view.findViewById(R.id.recyclerView_meets);
        meetsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        meetsRecyclerView.setAdapter(meetsAdapter);
        // emptyMeetsView is linked to the horizontal meets list, so a placeholder can stand in for
        // it when meetsAdapter has no entries.
        meetsRecyclerView.setEmptyView(emptyMeetsView);

        upcomingMeetText = view.findViewById(R.id.tv_upcoming_meet);
        callIcon = view.findViewById(R.id.iv_call);
        callBackgroundIcon = view.findViewById(R.id.iv_call_bg);

        view.findViewById(R.id.iv_meet_dismiss).setOnClickListener(this);

        actionItemsLayout = view.findViewById(R.id.layout_action_items);
        actionItemsLayout.setOnClickListener(this);
        actionItemsText = view.findViewById(R.id.tv_action_items);

        // The project section starts hidden until setProjectData receives a non-empty list.
        projectMoreLayout.setVisibility(View.GONE);
        projectsRecyclerView.setVisibility(View.GONE);
        yourProjectText.setVisibility(View.GONE);

        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        PoweredByUtil.showPoweredLogo(poweredByLogo, ApplicationDelegate.getContext());
        poweredByLogo.setOnClickListener(this);
        poweredByLogo.setVisibility(Branding.getInstance().shouldHideBelrazoLogo() ? View.GONE : View.VISIBLE);

        quickLinkLayout = view.findViewById(R.id.item_quick_link);
        quickLinkLayout.setOnActionClickListener(this);
        yourFeedLayout = view.findViewById(R.id.item_your_feed);
        yourFeedLayout.setListener(this);

        yourTeamText = view.findViewById(R.id.tv_your_team);
        yourTeamText.setVisibility(shouldShowWelcome() ? View.GONE : View.VISIBLE);

        guideline = view.findViewById(R.id.guideline1);
        space = view.findViewById(R.id.space1);

        qrCodeImage = view.findViewById(R.id.iv_qr_code);
        qrCodeLayout = view.findViewById(R.id.layout_qr_code);

        actionItemSummaryLayout = view.findViewById(R.id.ex_action_item_layout);
        totalCountText = view.findViewById(R.id.tv_total_count);
        updatesText = view.findViewById(R.id.tv_updates);
        // Upcoming meets are treated as enabled when there is no ACL manager. The section is shown
        // only when meetings are enabled and the group can schedule meets; otherwise it is GONE.
        boolean enableUpcomingMeet = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            enableUpcomingMeet = MEPCoreManager.getInstance().getACLManager().isMeetingEnabled();
        }
        boolean canSchedule = MEPCoreManager.getInstance().getGroupManager().getGroupObject().canScheduleMeet();
        if (upcomingMeetLayout != null) {
            upcomingMeetLayout.setVisibility((!enableUpcomingMeet || !canSchedule) ? View.GONE : View.VISIBLE);
        }
        // The presenter is attached last among the view setup steps, so its first callbacks find
        // all fields bound.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        MEPClientInternal.getUserPresenceField().addOnPropertyChangedCallback(presenceChangedCallback);
        MEPClientInternal.getShowOOOOnlyField().addOnPropertyChangedCallback(presenceChangedCallback);
        // The observer is tied to the fragment's lifecycle; onDestroyView removes it explicitly
        // before the next view adds it again.
        actionItemViewModel.getShowItems().observe(this, actionItemsObserver);
    }

    @Override
    public void setAcdData(List<ACDChannel> channels) {
        if (acdLayout != null) {
            acdLayout.setACDData(channels);
        }
    }

    @Override
    public void setGeneralFeedsData(List<GeneralFeedData> feedsData) {
        if (yourFeedLayout != null) {
            yourFeedLayout.setGeneralFeedsData(feedsData);
            arrangeFeedLayouts();
        }
    }

    /**
     * Inbox visibility decides the anchor that findFeedInsertIndex uses, so the feed sections are
     * rearranged after new inbox data.
     */
    @Override
    public void setInboxBinders(List<UserBinder> binders) {
        inboxLayout.setInboxBinders(binders);
        arrangeFeedLayouts();
    }

    /**
     * Lets the host react to header height changes; the listener is called from
     * onHeaderLayoutChanged.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Shows, updates or hides the ongoing-meet card. isShown is captured before any change, so the
     * grow or shrink animation only runs when the card really switches between shown and hidden.
     * With one meet, the card shows its name and Rejoin or Join, depending on whether that meet's
     * session is the one running. With three meets, it shows the Meeting_Started plural for 3 and
     * Tap_To_View.
     */
    @Override
    public void setOngoingMeetData(List<UserBinder> ongoingMeetData) {
        boolean isShown = ongoingMeetLayout.isShown();
        this.ongoingMeets = ongoingMeetData;
        int size = ongoingMeetData.size();
        if (size > 0) {
            if (size == 1) {
                meetCountText.setText(ongoingMeetData.get(0).getName());
                if (LiveMeetManager.isMeetRunning(ongoingMeetData.get(0).getSessionKey())) {
                    meetInfoText.setText(getString(R.string.Tap_To_Rejoin));
                } else {
                    meetInfoText.setText(getString(R.string.Tap_To_Join));
                }
            } else {
                meetCountText.setText(getResources().getQuantityString(R.plurals.Meeting_Started, size, size));
                meetInfoText.setText(getString(R.string.Tap_To_View));

            }
            // The scroll view returns to the top so the card, which sits near the top, is in sight
            // when meets start.
            scrollView.scrollTo(0, 0);
            startCallPulse();
            ongoingMeetLayout.setVisibility(View.VISIBLE);
            if (!isShown) {
                // Grows the card in width from 0 past 1.05 back to 1, and in height from 0 past
                // 88dp×1.05 back to 88dp. At a density of 3, 88dp is 264px and the peak is (int)
                // 277.2 = 277px. The set's 550ms duration replaces the animator's own 500ms. The
                // height is written straight into the layout params, so the card keeps a fixed
                // 88dp height afterwards.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX", 0, 1.05f, 1f);

                float endValue = UIDevice.dip2px(getActivity(), 88);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (endValue * 1.05), (int) endValue);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int currentValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                        ongoingMeetLayout.getLayoutParams().height = currentValue;
                        ongoingMeetLayout.requestLayout();
                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleXAnimator).with(valueAnimator);
                animatorSet.setDuration(550);
                animatorSet.start();
            }
        } else {
            // With no meets left, the pulse stops and the card shrinks on both axes before it
            // becomes GONE. Both scales are reset to 1 at the end, because the grow animation
            // above never animates scaleY.
            stopCallPulse();
            if (isShown) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX", 1, 0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleY", 1, 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                animatorSet.setDuration(550);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ongoingMeetLayout.setVisibility(View.GONE);
                        ongoingMeetLayout.setScaleX(1);
                        ongoingMeetLayout.setScaleY(1);
                    }
                });
                animatorSet.start();
            } else {
                ongoingMeetLayout.setVisibility(View.GONE);
            }
        }
        // If the chooser is open, it is rebuilt from the new list so its rows and
        // selectedMeetIndex match ongoingMeets.
        if (meetSelectDialog != null && meetSelectDialog.isShowing()) {
            showMeetSelectDialog();
        }
    }

    /**
     * A null or empty list hides the title, the list and the more link. Otherwise the more link
     * shows when the user may start a conversation or unreadCount is above 0. unreadCount also
     * switches between the chat icon and the arrow icon, while the badge itself displays
     * projectUnreadCount.
     */
    @Override
    public void setProjectData(List<UserBinder> projects, int unreadCount, int projectUnreadCount) {
        if (projects == null || projects.isEmpty()) {
            projectMoreLayout.setVisibility(View.GONE);
            projectsRecyclerView.setVisibility(View.GONE);
            yourProjectText.setVisibility(View.GONE);
        } else {
            projectsRecyclerView.setVisibility(View.VISIBLE);
            yourProjectText.setVisibility(View.VISIBLE);
            projectsAdapter.setData(projects);
            projectMoreLayout.setVisibility(
                    MEPCoreManager.getInstance().getACLManager().canStartConversation() || unreadCount > 0
                            ? View.VISIBLE
                            : View.GONE);
            projectMoreCountText.setText(ApplicationDelegate.getString(R.string.View_More));
            if (unreadCount > 0) {
                projectUnreadBadge.setVisibility(View.VISIBLE);
                projectUnreadBadge.setUnreadCount(projectUnreadCount);
                projectChatIcon.setVisibility(View.VISIBLE);
                projectArrayIcon.setVisibility(View.GONE);
            } else {
                projectUnreadBadge.setVisibility(View.GONE);
                projectChatIcon.setVisibility(View.GONE);
                projectArrayIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setQuickLinksData(List<QuickLinkData> quickLinksData) {
        if (quickLinkLayout != null) {
            quickLinkLayout.setQuickLinksData(quickLinksData);
            arrangeFeedLayouts();
        }
    }

    /**
     * With no contacts and no extra count, the team section is hidden and srLayout moves into
     * srContainer with its get-started tips. Otherwise the team list is shown, srLayout may move
     * back into itemContainer through repositionSrLayout, and the more link shows the extra count.
     * For example, more = 3 shows the more link with a count of 3, and more = 0 hides it.
     */
    @Override
    public void setRelationData(List<YourTeamData> contacts, int more, int unReadCount) {
        boolean welcome = shouldShowWelcome();
        if (contacts.isEmpty() && more <= 0) {
            relationMoreLayout.setVisibility(View.GONE);
            teamRecyclerView.setVisibility(View.GONE);
            yourTeamText.setVisibility(View.GONE);
            guideline.setVisibility(View.VISIBLE);
            introCard.setVisibility(View.GONE);
            space.setVisibility(welcome ? View.VISIBLE : View.GONE);
            if (srContainer != null) {
                srContainer.setVisibility(View.VISIBLE);
                srLayout.setShowGetStartTips(true);
                // A view can have only one parent, so srLayout is first taken out of
                // itemContainer, and it is added to srContainer only when the container is still
                // empty. Repeated empty updates therefore never add it twice.
                itemContainer.removeView(srLayout);
                if (srContainer.getChildCount() == 0) {
                    srContainer.addView(srLayout);
                }
            }
            return;
        }
        srLayout.setShowGetStartTips(false);
        teamRecyclerView.setVisibility(View.VISIBLE);
        // space follows yourTeamText, so the gap appears only when the team title is visible.
        yourTeamText.setVisibility(welcome ? View.GONE : View.VISIBLE);
        guideline.setVisibility(View.VISIBLE);
        space.setVisibility(yourTeamText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // The intro card may have been hidden by an earlier empty update. It comes back here if
        // the arguments allow it and the user has not dismissed it.
        if (introCard.getVisibility() == View.GONE && shouldShowIntroCard()) {
            introCard.setVisibility(View.VISIBLE);
        }
        if (introCard.getVisibility() == View.VISIBLE) {
            updateIntroCardSubtitle(contacts);
        }
        repositionSrLayout();
        relationsAdapter.setData(contacts);
        relationMoreLayout.setVisibility(more > 0 ? View.VISIBLE : View.GONE);
        // The group's direct-conversation section title chooses the wording: "your_rm" uses the
        // x_more string, and any other title uses the x_Team_Members plural for the same count.
        if ("your_rm".equals(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getClientPortalDirectConversationSectionTitle())) {
            relationMoreCountText.setText(getString(R.string.x_more, more));
        } else {
            relationMoreCountText.setText(getResources().getQuantityString(R.plurals.x_Team_Members, more, more));
        }
        relationUnreadBadge.setUnreadCount(unReadCount);
    }

    @Override
    public void setSRData(List<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.setSRBinders(binders);
        }
    }

    /**
     * Replaces the upcoming meets in meetsAdapter as a whole; single changes come through the
     * notifyMeets methods.
     */
    @Override
    public void setUpcomingMeets(List<UserBinder> binders) {
        meetsAdapter.setData(binders);
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    /**
     * The QR layout shows only when show is true and a bitmap is given. Its visibility changes
     * which view arrangeFeedLayouts places the feed sections after, so the layout is rearranged in
     * every case.
     */
    @Override
    public void showQrCodeImage(Bitmap qrCodeBitmap, boolean show) {
        if (show && qrCodeBitmap != null) {
            qrCodeImage.setImageBitmap(qrCodeBitmap);
            qrCodeLayout.setVisibility(View.VISIBLE);
            qrCodeShown = true;
        } else {
            qrCodeLayout.setVisibility(View.GONE);
            qrCodeShown = false;
        }
        arrangeFeedLayouts();
    }

    /**
     * The SR section needs both the group's SR setting and the presenter's support flag; if either
     * is false, it is GONE.
     */
    @Override
    public void showSRItem(boolean support) {
        if (srLayout != null) {
            srLayout.setVisibility((MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled() && support) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    /**
     * Ignored while the client is not linked. Status 1 hides the bar, 2 shows it without the
     * spinner, 3 shows it with the spinner, and any other value changes nothing.
     */
    @Override
    public void updateConnectionStatus(int status) {
        if (!MEPClient.isLinked()) {
            return;
        }
        switch (status) {
            case 1:
                dismissConnectionStatus();
                break;
            case 2:
                showConnectionStatus(false);
                break;
            case 3:
                showConnectionStatus(true);
                break;
        }
    }

    /**
     * Refreshes the first name in the header and tells the action-item view model about the update
     * with a null argument.
     */
    @Override
    public void updateMyProfile() {
        userNameText.setText(UserNameUtil.getActorFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        actionItemViewModel.onUpdated(null);
    }

    /**
     * Drives the transaction progress bar. For example, total 5, finished 2, failed 1 gives
     * processed 3, so the bar shows 3/5 = 0.6 with the processing text. Total 5, finished 4,
     * failed 1 gives processed 5, which shows the failed count of 1 out of 5, resets the bar to 0
     * and queues an auto-dismiss after 5 seconds. A total of 0 or less, or finished equal to
     * total, hides the bar.
     */
    @Override
    public void updateProcessView(int total, int finished, int failed) {
        Log.d(TAG, "updateProcessView " + total + " - " + finished + " - " + failed);
        if (total > 0) {
            if (total == finished) {
                dismissProcessStatus();
                return;
            }
            Log.d(TAG, "updateProcessView VISIBLE");
            showProcessStatus();
            int processedNumber = finished + failed;
            if (processedNumber < total) {
                errorIcon.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                processInfoText.setText(R.string.Processing_transactions);
                progressLine.setProgress((float) processedNumber / total);
            } else {
                if (finished == total) {
                    dismissProcessStatus();
                } else if (failed > 0) {
                    Log.d(TAG, "updateProcessView Error VISIBLE");
                    errorIcon.setVisibility(View.VISIBLE);
                    retryText.setVisibility(View.VISIBLE);
                    processInfoText.setText(getString(R.string.Failed_processing_out_of, failed, total));
                    progressLine.setProgress(0);
                    processHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        } else {
            dismissProcessStatus();
        }
    }

    @Override
    public void updateRelationData() {
        relationsAdapter.notifyDataSetChanged();
    }

    /**
     * A null or missing transaction list leaves the views untouched, and an empty list hides the
     * section. Otherwise a fresh row is inflated on every call, replacing the previous one. Its
     * two columns summarise the action-required list and the pending list with counts, new counts
     * and unread badges.
     */
    @Override
    public void updateTransactionViews(ActionItemsData actionItemsData) {
        if (actionItemsData == null || actionItemsData.allTransaction == null) {
            return;
        }
        if (actionItemsData.allTransaction.size() <= 0) {
            actionItemsText.setVisibility(View.GONE);
            actionItemsLayout.setVisibility(View.GONE);
        } else {
            actionItemsText.setVisibility(View.VISIBLE);
            actionItemsLayout.setVisibility(View.VISIBLE);
            View transactionView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dashboard_action_item_transaction, null);
            actionItemsLayout.removeAllViews();
            actionItemsLayout.addView(transactionView);

            ImageView imageView = transactionView.findViewById(R.id.iv_action_item);
            TextView info1Text = transactionView.findViewById(R.id.tv_count_1);
            TextView info2Text = transactionView.findViewById(R.id.tv_count_2);
            TextView tx1Text = transactionView.findViewById(R.id.tv_item_1);
            TextView tx2Text = transactionView.findViewById(R.id.tv_item_2);
            TextView tx1DesText = transactionView.findViewById(R.id.tv_info_1);
            TextView tx2DesText = transactionView.findViewById(R.id.tv_info_2);
            ExUnreadBadgeTextView unreadCount1Text = transactionView.findViewById(R.id.tv_unread_count_1);
            ExUnreadBadgeTextView unreadCount2Text = transactionView.findViewById(R.id.tv_unread_count_2);
            TextView tx1NewText = transactionView.findViewById(R.id.tv_new_1);
            TextView tx2NewText = transactionView.findViewById(R.id.tv_new_2);

            // The icon background is tinted with the branding colour through a lighting filter and
            // then made mostly transparent with setAlpha.
            Drawable actionItemsDrawable = imageView.getBackground();
            actionItemsDrawable.setColorFilter(new LightingColorFilter(0x33000000, OrgBranding.getInstance().getBrandingColor()));
            actionItemsDrawable.setAlpha(33);

            // The "new" labels use INVISIBLE rather than GONE, so they keep their space and the
            // row does not shift when a count drops to 0.
            int actionNewMore = actionItemsData.actionNewCount;
            if (actionNewMore > 0) {
                tx1NewText.setText(getString(R.string.New, actionNewMore));
                tx1NewText.setVisibility(View.VISIBLE);
            } else {
                tx1NewText.setVisibility(View.INVISIBLE);
            }
            int pendingNewMore = actionItemsData.pendingNewCount;
            if (pendingNewMore > 0) {
                tx2NewText.setText(getString(R.string.New, pendingNewMore));
                tx2NewText.setVisibility(View.VISIBLE);
            } else {
                tx2NewText.setVisibility(View.INVISIBLE);
            }

            unreadCount1Text.setUnreadCount(actionItemsData.actionUnreadCount);
            unreadCount2Text.setUnreadCount(actionItemsData.pendingUnreadCount);

            info1Text.setText(String.valueOf(actionItemsData.actionList.size()));
            info2Text.setText(String.valueOf(actionItemsData.pendingList.size()));

            // The singular label is used only for exactly one item; a count of 0 uses the plural
            // label, like counts of 2 or more.
            if (actionItemsData.actionList.size() == 1) {
                tx1Text.setText(getString(R.string.Transaction));
            } else {
                tx1Text.setText(getString(R.string.Transactions));
            }
            if (actionItemsData.pendingList.size() == 1) {
                tx2Text.setText(getString(R.string.Transaction));
            } else {
                tx2Text.setText(getString(R.string.Transactions));
            }
            //actionRequired
            if (actionItemsData.actionList.size() > 0) {
                info1Text.setTextColor(OrgBranding.getInstance().getBrandingColor());
                tx1Text.setTextColor(getResources().getColor(R.color.mxGrey90));
                tx1DesText.setTextColor(getResources().getColor(R.color.mxGrey60));
            } else {
                info1Text.setTextColor(getResources().getColor(R.color.mxGrey20));
                tx1Text.setTextColor(getResources().getColor(R.color.mxGrey40));
                tx1DesText.setTextColor(getResources().getColor(R.color.mxGrey40));
            }
            //pending
            if (actionItemsData.pendingList.size() > 0) {
                info2Text.setTextColor(getResources().getColor(R.color.mxGrey60));
                tx2Text.setTextColor(getResources().getColor(R.color.mxGrey90));
                tx2DesText.setTextColor(getResources().getColor(R.color.mxGrey60));
            } else {
                info2Text.setTextColor(getResources().getColor(R.color.mxGrey20));
                tx2Text.setTextColor(getResources().getColor(R.color.mxGrey40));
                tx2DesText.setTextColor(getResources().getColor(R.color.mxGrey40));
            }
        }
    }

    /**
     * Any message hides the process bar. updateProcessView queues message 0 with a 5-second delay
     * after a failure, and the retry click removes it.
     */
    Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProcessStatus();
        }
    };

    /**
     * If a meet is already in progress, the method only reacts: it brings the floating meet to
     * full screen when it is this same session, or shows the in-progress alert otherwise. If not,
     * it accepts the RSVP, gives the video preview first chance, and then joins a UC meet as a
     * call or any other meet through the presenter.
     */
    private void joinOngoingMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            } else {
                MEPMeetUtil.showMeetInProgressAlert(true);
            }
            return;
        }

        MEPMeetUtil.updateRSVPAccepted(binder);
        if (VideoPreviewUtil.showVideoPreview(binder, getActivity())) {
            return;
        }
        if (binder.isUCMeet()) {
            startOrJoinCall(binder);
        } else if (mPresenter != null) {
            mPresenter.joinMeet(binder);
        }
    }

    /**
     * Detaches both feed views before searching, so the index they are later inserted at does not
     * count them. The anchor is inboxLayout when visible, otherwise welcomeTeamLayout. When the
     * anchor is not a child of the container, the loop ends at the child count and that value is
     * returned.
     */
    private int findFeedInsertIndex() {
        itemContainer.removeView(yourFeedLayout);
        itemContainer.removeView(quickLinkLayout);
        int insertIndex = 0;
        View inserView = inboxLayout.getVisibility() == View.VISIBLE ? inboxLayout : welcomeTeamLayout;
        for (; insertIndex < itemContainer.getChildCount(); insertIndex++) {
            View childView = itemContainer.getChildAt(insertIndex);
            if (childView.equals(inserView)) {
                break;
            }
        }
        return insertIndex;
    }

    private void dismissConnectionStatus() {
        if (networkErrorSnackbar != null) {
            networkErrorSnackbar.dismiss();
        }
    }

    private void dismissProcessStatus() {
        if (processSnackbar != null) {
            processSnackbar.dismiss();
        }
    }

    /**
     * Called on every global layout pass, but the listener is told only when the height actually
     * differs from the last reported value. For example, 0 followed by 240 reports 240, and a
     * second 240 reports nothing.
     */
    private void onHeaderLayoutChanged() {
        int height = headerLayout2.getHeight();
        if (headerHeight != height) {
            headerHeight = height;
            if (scrollListener != null) {
                scrollListener.onLayoutChange(height);
            }
        }
    }

    /**
     * Confirms before the presenter dismisses all ongoing meets. Cancel only closes the dialog.
     */
    private void showDismissMeetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Dismiss_meeting_alert))
                .setMessage(getString(R.string.Dismiss_meeting_alert_msg))

                .setPositiveButton(R.string.Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPresenter != null) {
                            mPresenter.dismissAllOngoingMeet();
                        }
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * True only when "show_intro_card" was passed and the user has not yet dismissed the card in
     * this or a saved earlier instance.
     */
    private boolean shouldShowIntroCard() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("show_intro_card", false) && !introCardGotIt;
    }

    /**
     * Builds a single-choice list of the ongoing meet names, with the first one preselected. A
     * chooser that is already open is dismissed before the new one is created, so at most one is
     * shown. The Join button reads ongoingMeets at click time and uses selectedMeetIndex. Like the
     * card click, it hands off to the app's join listener when one is registered.
     */
    private void showMeetSelectDialog() {
        if (ongoingMeets == null || ongoingMeets.isEmpty()) {
            return;
        }
        String[] items = new String[ongoingMeets.size()];
        for (int i = 0; i < ongoingMeets.size(); i++) {
            items[i] = ongoingMeets.get(i).getName();
        }
        selectedMeetIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Select_Meeting));
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedMeetIndex = which;
            }
        });
        builder.setPositiveButton(getString(R.string.Join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                meetSelectDialog.dismiss();
                UserBinder binder = ongoingMeets.get(selectedMeetIndex);
                ActionListener<Meet> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getJoinMeetListener();
                if (listener != null) {
                    Log.i(TAG, "Click join button: notify callback");
                    listener.onAction(null, new MeetImpl(binder));
                } else {
                    joinOngoingMeet(binder);
                    selectedMeetIndex = 0;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                meetSelectDialog.dismiss();
            }
        });
        if (meetSelectDialog != null && meetSelectDialog.isShowing()) {
            meetSelectDialog.dismiss();
        }
        meetSelectDialog = builder.create();
        meetSelectDialog.show();
    }

    /**
     * The snackbar's own first child is hidden and its background cleared, so only the inflated
     * progress view placed at index 0 is visible. This setup runs once; later calls only show the
     * bar again if it is hidden.
     */
    private void showProcessStatus() {
        if (processSnackbar == null) {
            processSnackbar = Snackbar.make(mRootView, "", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) processSnackbar.getView();
            layout.getChildAt(0).setVisibility(View.GONE);
            layout.setBackground(null);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_dashboard_transaction_process, null);
            layout.setPadding(0, 0, 0, 0);
            layout.addView(view, 0);
            errorIcon = view.findViewById(R.id.iv_error);
            retryText = view.findViewById(R.id.tv_try_again);
            retryText.setOnClickListener(this);
            processInfoText = view.findViewById(R.id.tv_process_info);
            progressLine = view.findViewById(R.id.progressLineView);
        }
        if (!processSnackbar.isShown()) {
            processSnackbar.show();
        }
    }

    /**
     * True only when "show_welcome_msg" was passed to newInstance.
     */
    private boolean shouldShowWelcome() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("show_welcome_msg", false);
    }

    /**
     * One pulse scales the background icon from 1 to 1.55 while fading it from opaque to clear
     * over 1500ms. The end listener restarts it with a 250ms delay, so after the first pulse a new
     * one starts every 1750ms. The first start has no delay because setStartDelay is only called
     * from the end listener.
     */
    private void startCallPulse() {
        if (callPulseAnimator == null) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(callBackgroundIcon, "scaleX", 1, 1.55f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(callBackgroundIcon, "scaleY", 1, 1.55f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(callBackgroundIcon, "alpha", 1, 0f);
            callPulseAnimator = new AnimatorSet();
            callPulseAnimator.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
            callPulseAnimator.setDuration(1500);
        }

        // One restart listener at a time; stopCallPulse removes it so that cancel ends the pulse.
        callPulseAnimator.removeAllListeners();
        callPulseAnimator.start();
        callPulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callPulseAnimator.setStartDelay(250);
                callPulseAnimator.start();
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet also fires
     * onAnimationEnd, which would otherwise start the pulse again at once.
     */
    private void stopCallPulse() {
        if (callPulseAnimator != null) {
            callPulseAnimator.removeAllListeners();
            callPulseAnimator.cancel();
        }
    }

    /**
     * Hides the action-item summary for a null or empty list. Otherwise it shows the plural item
     * count and, when the view model's unread count is above 0, a new-updates label. The unread
     * count is read at the moment the list changes, so it only reaches the screen together with a
     * list update.
     */
    private Observer<List<UserBinder>> actionItemsObserver = new Observer<List<UserBinder>>() {
        @Override
        public void onChanged(List<UserBinder> binders) {
            if (binders == null || binders.size() <= 0) {
                actionItemSummaryLayout.setVisibility(View.GONE);
            } else {
                actionItemSummaryLayout.setVisibility(View.VISIBLE);
                totalCountText.setText(getResources().getQuantityString(R.plurals.x_Action_Items, binders.size(), binders.size()));
                int unreadCount = actionItemViewModel.getUnReadCount().get();
                if (unreadCount > 0) {
                    updatesText.setVisibility(View.VISIBLE);
                    updatesText.setText(ApplicationDelegate.getString(R.string.x_New, unreadCount));
                } else {
                    updatesText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The bar is built once and only shown when not already visible, so repeated status 2 or 3
     * updates just toggle the spinner. connecting decides whether the progress spinner is visible.
     */
    private void showConnectionStatus(boolean connecting) {
        if (networkErrorSnackbar == null) {
            networkErrorSnackbar = Snackbar.make(mRootView, "", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) networkErrorSnackbar.getView();
            layout.getChildAt(0).setVisibility(View.GONE);
            layout.setBackground(null);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_dashboard_network_error, null);
            networkProgressBar = view.findViewById(R.id.progressBar);
            layout.setPadding(0, 0, 0, 0);
            layout.addView(view, 0);
        }
        if (!networkErrorSnackbar.isShown()) {
            networkErrorSnackbar.show();
        }
        if (networkProgressBar != null) {
            networkProgressBar.setVisibility(connecting ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The adapter's placeholder, matched by identity, opens the subscriptions screen; any real
     * feed opens its detail screen.
     */
    @Override
    public void onItemClick(GeneralFeedData generalFeedData) {
        if (generalFeedData == GeneralFeedsAdapter.placeholder) {
            startActivity(SubscriptionsActivity.getStartIntent(getContext()));
        } else {
            Intent startMain = GeneralFeedDetailActivity.getStartIntent(getContext(), generalFeedData);
            startActivity(startMain);
        }
    }

    /**
     * Moves srLayout out of srContainer and back into the main list. This happens only while the
     * container is visible, holds a child, and at least one quick-link, feed or ACD section
     * exists. It goes just after the first matching anchor: ACD first, then a lone quick-link
     * section, then a lone feed section, then the inbox. For example, ACD at index 2 puts srLayout
     * at 3. When no anchor matches, index stays -1 and nothing moves.
     */
    private void repositionSrLayout() {
        boolean hasQuickLink = quickLinkLayout != null ? quickLinkLayout.hasQuickLink() : false;
        boolean hasYourFeed = yourFeedLayout != null ? yourFeedLayout.hasYourFeed() : false;
        boolean hasACD = (acdLayout != null && acdLayout.getVisibility() == View.VISIBLE);
        boolean hasInbox = (inboxLayout != null && inboxLayout.getVisibility() == View.VISIBLE);
        if (srContainer.getVisibility() == View.VISIBLE && srContainer.getChildCount() > 0
                && (hasQuickLink || hasYourFeed || hasACD)) {
            int index = -1;
            View insertView = null;
            if (hasACD) {
                insertView = acdLayout;
                index = 0;
                while (index <= itemContainer.getChildCount() - 1 && !itemContainer.getChildAt(index).equals(insertView)) {
                    index++;
                }
            } else if (hasQuickLink && !hasYourFeed) {
                insertView = quickLinkLayout;
                index = 0;
                while (index <= itemContainer.getChildCount() - 1 && !itemContainer.getChildAt(index).equals(insertView)) {
                    index++;
                }
            } else if (!hasQuickLink && hasYourFeed) {
                insertView = yourFeedLayout;
                index = 0;
                while (index <= itemContainer.getChildCount() - 1 && !itemContainer.getChildAt(index).equals(insertView)) {
                    index++;
                }
            } else if (hasInbox) {
                insertView = inboxLayout;
                index = 0;
                while (index <= itemContainer.getChildCount() - 1 && !itemContainer.getChildAt(index).equals(insertView)) {
                    index++;
                }
            }
            if (index >= 0) {
                srContainer.removeView(srLayout);
                itemContainer.addView(srLayout, index + 1);
            }
        }
    }

    /**
     * Refuses to start or join while the phone is in a system call and shows a microphone alert
     * instead; otherwise the presenter joins the audio call.
     */
    private void startOrJoinCall(UserBinder binder) {
        if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), null);
            return;
        }
        mPresenter.joinAudioCall(binder);
    }

    private void startAudioCall(UserBinder binder, UserRelation relation) {
        Log.d(TAG, "startAudioCall()");
        mPresenter.startAudioCall(binder, relation);
    }

    /**
     * The subtitle names the first contact alone for one entry, and the first two contacts for
     * two. For three or more, it names the first contact plus a count taken from the contact
     * manager's full relation list minus one. For example, 5 relations give "name1 and 4 others".
     * An empty list hides the card.
     */
    private void updateIntroCardSubtitle(List<YourTeamData> contacts) {
        if (introCard.getVisibility() != View.VISIBLE) {
            return;
        }
        if (contacts.isEmpty()) {
            introCard.setVisibility(View.GONE);
            return;
        }
        int size = contacts.size();
        String subtitle = null;
        String name1 = UserNameUtil.getActorFullName(contacts.get(0).getRelation());
        if (size == 1) {
            subtitle = getResources().getString(R.string.x_has_been_added_to_your_team, name1);
        } else if (size == 2) {
            String name2 = UserNameUtil.getActorFullName(contacts.get(1).getRelation());
            subtitle = getResources().getString(R.string.x_and_x_have_been_added_to_your_team, name1, name2);
        } else if (size > 2) {
            int others = MEPCoreManager.getInstance().getMEPContactManager().retrieveUnSortedRelations().size() - 1;
            subtitle = getResources().getString(R.string.x_and_n_others_have_been_added_to_your_team, name1, others);
        }
        introCardSubtitle.setText(subtitle);
    }

    /**
     * When both quick links and feeds exist, both are detached and placed right after the QR
     * layout, if shown, or after the upcoming-meet layout, feed first. For example, an anchor at
     * index 4 puts the feed at 5 and the quick links at 6. If the anchor is not found, the loop
     * ends at -1 and they go to positions 0 and 1. When only one section exists, it goes right
     * after the inbox or the welcome-team layout. When neither exists, the views stay where they
     * are.
     */
    private void arrangeFeedLayouts() {
        boolean showQuickLink = quickLinkLayout != null ? quickLinkLayout.hasQuickLink() : false;
        boolean showYourFeed = yourFeedLayout != null ? yourFeedLayout.hasYourFeed() : false;
        if (showQuickLink && showYourFeed) {
            itemContainer.removeView(yourFeedLayout);
            itemContainer.removeView(quickLinkLayout);
            int findIndex = itemContainer.getChildCount() - 1;
            View skipView = qrCodeShown ? qrCodeLayout : upcomingMeetLayout;
            for (; findIndex >= 0; findIndex--) {
                View childView = itemContainer.getChildAt(findIndex);
                if (childView.equals(skipView)) {
                    break;
                }
            }
            if (findIndex != 0) {
                itemContainer.addView(yourFeedLayout, findIndex + 1);
                itemContainer.addView(quickLinkLayout, findIndex + 2);
            }
        } else if (showQuickLink) {
            int insertIndex = findFeedInsertIndex();
            itemContainer.addView(quickLinkLayout, insertIndex + 1);
        } else if (showYourFeed) {
            int insertIndex = findFeedInsertIndex();
            itemContainer.addView(yourFeedLayout, insertIndex + 1);
        }
    }

    /**
     * Implemented by the host to react when the header's height changes; didy is the new height in
     * pixels.
     */
    public interface OnScrollListener {
        void onLayoutChange(int didy);
    }
}
