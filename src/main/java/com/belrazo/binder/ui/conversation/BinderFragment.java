package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.creation.AddTodoFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.RouterUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.actions.ActionsFragment;
import com.belrazo.mepsdk.contentlibrary.ContentLibraryListFragment;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class BinderFragment extends MvpFragment<BinderPresenter> implements BinderView,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        PageSourceHelper.PageSourceCallback,
        FileImportFragment.OnFileImportEntryListener,
        MXActivity.IBackPressedListener,
        ConversationModelDelegate,
        OnSwipeActionListener,
        TodoController.TodoDetailActionListener {

    public static final String TAG = "BinderFragment";

    /**
     * Tab ids double as child indexes for extra tabs: selectInitialTab, getTabTag and
     * createTabFragment treat an id they do not name as an index into tabGroup, and TAB_NONE makes
     * switchToTab return at once.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    /**
     * selectInitialTab treats any id from this value up, other than TAB_ACTIONS which it checks
     * first, as the child index of a tab button.
     */
    public static final int TAB_OTHER = 3;
    public static final int TAB_ACTIONS = 4;

    /**
     * Bound in onViewCreated; updateTabVisibility, selectInitialTab and the tab switch methods use
     * them without null checks, so they must run after that.
     */
    private RadioGroup tabGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;
    private RadioButton actionsTabButton;

    /**
     * Created lazily by createTabFragment or, after a restore, re-found by tag in onCreate; each
     * stays null until its tab has been shown once.
     */
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;
    private ActionsFragment actionsFragment;

    private View contentView;

    /**
     * Both come from the ActionListenerManager lookup in onActivityCreated and stay null when no
     * controller was registered for this binder, in which case the tab and file defaults apply.
     */
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;

    /**
     * Set by notifyOwnerCapUpdated: false for org public binders, otherwise the presenter's flag
     * combined with the enable_todo feature flag.
     */
    private boolean ownerCapEnabled;

    private int retryCount = 0;

    /**
     * Shared with dismissLargerFileAlertDialog, which uses it to find the shown alert; it is reset
     * to null when that alert is cancelled.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;

    // Tab which will be opened automatically when starting this fragment
    @State
    int mSelectedTab = TAB_CHAT;

    /**
     * Tag of the current fragment, kept in the saved instance state
     */
    @State
    String mCurrentFragmentTag;
    /**
     * Rebuilt from the UserBinderVO argument in onCreate and replaced by switchToNewBinder; the
     * open methods read its binder id when building placeholder entities.
     */
    protected UserBinder mUserBinder;
    protected String mLastCallNum;

    // Fragment of the currently shown tab
    private Fragment currentTabFragment;
    /**
     * Folder the next whiteboard page lands in when whiteboardReceiver fires; set by the FILES
     * whiteboard entry and by a SwitchBinderEvent with the create-whiteboard trigger, and may stay
     * null.
     */
    private BinderFolder whiteboardFolder;
    private BinderTodo pendingTodo = null;
    private Boolean openTodoDetail = true;

    // Ids waiting to be opened once the binder is loaded
    private String pendingFeedId = null;
    /**
     * Shared by openPage and openFile; onBinderLoaded replays whatever is stored here through
     * openPage.
     */
    private String pendingPageId = null;
    private String pendingTodoId = null;
    private String pendingSignatureId = null;
    /**
     * Becomes true in onBinderLoaded and is never reset; while false, the open methods and
     * scrollToFeed(String) only park their ids.
     */
    private boolean binderLoaded = false;
    /**
     * Set by onBinderUpToDate; notifyFeedNotFound uses it to tell a deleted feed, which gets an
     * alert, from one that may still arrive, which gets a delayed retry.
     */
    private boolean binderUpToDate = false;

    protected static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";

    /**
     * Registered on LocalBroadcastManager from onCreate to onDestroy, so it hears the temporary
     * whiteboard action for the whole life of the fragment instance, not only while visible.
     */
    private BroadcastReceiver whiteboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.temp.whiteboard".equals(intent.getAction())) {
                // The page arrives Parceler-wrapped under "pager"; a broadcast without it is
                // ignored.
                BinderPageVO binderPageVO = (BinderPageVO) Parcels.unwrap(intent.getParcelableExtra("pager"));
                if (binderPageVO != null) {
                    // The name is the localized Whiteboard string plus the current local
                    // date-time, the file is sized to the device screen, and it goes into
                    // whiteboardFolder together with the received page.
                    String fileName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" +
                            DateFormatUtil.getLocalDateTimeString(getActivity());
                    int[] wh = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
                    mPresenter.createWhiteboardFile(whiteboardFolder, wh[0], wh[1], fileName,
                            binderPageVO.toBinderPage());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        Bundle args = getArguments();

        // Rebuilds the binder from the Parceler-wrapped UserBinderVO argument; everything below,
        // including the presenter, works on this object.
        mUserBinder = getUserBinderVO().toUserBinder();


        // Paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter("com.belrazo.temp.whiteboard");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(whiteboardReceiver, filter);

        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }

        // After a configuration change or process restore the child fragments already exist in the
        // child manager; they are re-found by the same tags switchToTab adds them under, so
        // createTabFragment reuses them instead of creating duplicates.
        final FragmentManager fm = super.getChildFragmentManager();
        if (savedInstanceState != null) {
            // restore reference for each fragment
            Fragment fragment = fm.findFragmentByTag(getTabTag(TAB_CHAT));
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
            }
            fragment = fm.findFragmentByTag(getTabTag(TAB_TODO));
            if (fragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) fragment;
            }
            fragment = fm.findFragmentByTag(getTabTag(TAB_FILES));
            if (fragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) fragment;
            }
            fragment = fm.findFragmentByTag(getTabTag(TAB_ACTIONS));
            if (fragment instanceof ActionsFragment) {
                actionsFragment = (ActionsFragment) fragment;
            }
        }

        // Whatever fragment already sits in the content container becomes the current tab, so the
        // next switchToTab hides it; on a fresh start this is null.
        currentTabFragment = fm.findFragmentById(R.id.content_container);

        // Brings back mSelectedTab and mCurrentFragmentTag through BinderFragment$$Icepick; a null
        // bundle leaves the field defaults in place.
        Icepick.restoreInstanceState(this, savedInstanceState);

        Log.i(TAG, "Open binder: {}", mUserBinder.getBinderId());

        // A fresh presenter on every create; it receives the view later, in onActivityCreated
        // through onViewCreate, and is made the active presenter for BinderEventListener below and
        // again in onResume.
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);

        // Only a fresh start picks the tab from the arguments; after a restore the saved
        // mSelectedTab is kept.
        if (savedInstanceState == null) {
            // An explicit arg_jump_to_tab wins. Otherwise getDefaultTab reads
            // @BELRAZO_BINDER_TARGET_VIEW@, falling back to 0, which is TAB_CHAT.
            if (args.containsKey("arg_jump_to_tab")) {
                int tag = args.getInt("arg_jump_to_tab");
                mSelectedTab = tag;
            } else {
                mSelectedTab = getDefaultTab();
            }
        }

        Log.i(TAG, "onCreate: mSelectedTab={}", mSelectedTab);

        if (args.containsKey("BinderTodoVO")) {
            BinderTodoVO binderTodoVO = (BinderTodoVO) Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (binderTodoVO != null) {
                pendingTodo = binderTodoVO.toBinderTodo();
            }

            openTodoDetail = args.getBoolean("arg_open_todo_detail", true);
        }

        // Opening the binder clears its pending notifications.
        NotificationHelper.clearNotificationByBinderId(mUserBinder.getBinderId());
        // register this

        EventBus.getDefault().register(this);
        BinderEventListener.setActivePresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On tablets or when used by the SDK, inflate with the app theme instead of the activity's one

        if (AndroidUtils.isTablet(getActivity()) || isFragmentUsedBySDK()) {
            Context context = new ContextThemeWrapper(getActivity(),
                    R.style.MXAppTheme);

            inflater = inflater.cloneInContext(context);
        }
        // mRootView is a field of the superclass.
        mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        MEPNotificationHelper.getInstance().setOpenedBinderId(null);
        EventBus.getDefault().unregister(this);
        pendingTodo = null;
        handler.removeCallbacksAndMessages(null);
        MXProgressHUD.destroy(getActivity());

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(whiteboardReceiver);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Re-marks this binder as opened each time the fragment starts, since onStop clears the
        // application delegate's opened binder.
        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
            MEPNotificationHelper.getInstance().setOpenedBinderId(mUserBinder.getBinderId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        ApplicationDelegate.getInstance().setOpenedBinder(null);
        // Cancels a pending delayed feed retry so it does not fire while the fragment is stopped.
        ThreadHelper.cancel(scrollToFeedTask);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabGroup = view.findViewById(R.id.radio_group);
        chatTabButton = view.findViewById(R.id.btn_chat);
        filesTabButton = view.findViewById(R.id.btn_files);
        todoTabButton = view.findViewById(R.id.btn_todo);
        actionsTabButton = view.findViewById(R.id.btn_actions);
        tabGroup.setOnCheckedChangeListener(this);

        contentView = view.findViewById(R.id.content);
        // Reports header height changes to an SDK callback only when the content's top edge moved
        // and a callback is registered, passing the new local top and the content's y position on
        // screen.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop) {
                    if (MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                        final int coordinate[] = new int[2];
                        contentView.getLocationOnScreen(coordinate);
                        MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, coordinate[1]);
                    }
                }
            }
        });
    }

    /**
     * Returning true makes onCreateView always theme the inflater; a subclass can return false to
     * keep the activity theme on phones.
     */
    protected boolean isFragmentUsedBySDK() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the binder id from onCreate and the tab views from onViewCreated, so it runs after
        // both.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject
                (mUserBinder.getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Without a chat config the tabs stay visible.
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }

        // The built-in buttons are shown or hidden first, then the controller's extra tabs are
        // appended after them, so extra tab buttons always follow the built-in ones in child
        // order.
        updateTabVisibility();
        addExtraTabs();

        if (chatFragment != null) {
            chatFragment.setDelegate(this);
        }

        if (todoFragment != null) {
            Fragment fragment = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if (fragment instanceof TodoListFragment) {
                ((TodoListFragment) fragment).setOnOpenTodoListener(this);
            }
        }

        // Attaches this view to the presenter built in onCreate.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void initView() {
        // Checking the initial button fires onCheckedChanged, which performs the actual
        // switchToTab.
        selectInitialTab();
        if (pendingTodo != null && openTodoDetail) {
            onTaskClick(pendingTodo);
        }

        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }
    }

    @Override
    public void onResume() {
        // Set again on every resume so events go to this fragment's presenter even if another
        // presenter was made active in the meantime.
        BinderEventListener.setActivePresenter(mPresenter);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mSelectedTab, which switchToTab keeps current, and mCurrentFragmentTag for
        // onCreate to read back.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PageSourceHelper sees every result, including cancelled ones, before the RESULT_OK check
        // below; the cases in the switch handle only successful results.
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data, true, mUserBinder, getCurrentFolder());
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // select files from local storage
            case 132: {
                // The result may carry one or many URIs; they are uploaded to the current folder
                // only once the share-warning check runs its click listener.
                final List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
                Log.d(TAG, "Pick files, {}", uriList);
                AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, mUserBinder, getCurrentFolder(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.uploadFiles(uriList, getCurrentFolder());
                    }
                });
            }
            break;

            // doc scan
            case 2012: {
                // The scanned file path is read from the file_name extra inside the dialog
                // callback; nothing is uploaded when the extra is missing or empty.
                AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, mUserBinder, getCurrentFolder(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String filePath = data != null ? data.getStringExtra("file_name") : null;
                                Log.d(TAG, "Doc Scan file created: " + filePath);
                                if (!TextUtils.isEmpty(filePath) && mPresenter != null) {
                                    File file = new File(filePath);
                                    mPresenter.uploadFileScanResource(getCurrentFolder(), file.getPath(), file.getName());
                                }
                            }
                        });
            }
            break;

            // local contact
            case 135: {
                // The picked contact is turned into a file by ContactFileUtil only after the
                // warning check; a null path uploads nothing.
                final Uri uri = data.getData();
                AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, mUserBinder, getCurrentFolder(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String contactFilePath = ContactFileUtil.getContactFilePath(getActivity(), uri);
                                if (contactFilePath != null) {
                                    File file = new File(contactFilePath);

                                    if (mPresenter != null) {
                                        mPresenter.uploadResourceFile(getCurrentFolder(), contactFilePath, file.getName());
                                    }
                                }
                            }
                        });
            }
            break;

            // invite
            case 124:
                // The invitees parcel comes back from the InviteActivity that addTeamMembers
                // starts with request code 124.
                if (data != null) {
                    InviteesVO vo  = data.getParcelableExtra(InviteesVO.NAME);
                    if (mPresenter != null) {
                        mPresenter.invite(vo);
                    }
                    break;
                }
                break;

            // jump to meet from the message list
            case 133: {
                // The meeting arrives as a Parceler-wrapped UserBinderVO; join_meer_flag chooses
                // joining, with the RSVP accepted first, over starting a meeting.
                Bundle args = data.getExtras();
                boolean isJoin = data.getBooleanExtra("join_meer_flag", false);
                if (mPresenter != null) {
                    UserBinderVO meetVO = (UserBinderVO) Parcels.unwrap(args.getParcelable("arg_meet_from_calendar"));
                    if (meetVO != null) {
                        UserBinder userBinder = meetVO.toUserBinder();
                        if (isJoin) {
                            MEPMeetUtil.updateRSVPAccepted(userBinder);
                            // When a video preview is shown, joining is left to it and the method
                            // returns without calling joinMeet.
                            if (VideoPreviewUtil.showVideoPreview(userBinder
                                    , getActivity())) {
                                return;
                            }
                            mPresenter.joinMeet(userBinder);
                        } else {
                            mPresenter.startMeet(userBinder);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBinderLoaded() {
        binderLoaded = true;

        if (pendingFeedId != null) {
            scrollToFeed(pendingFeedId);
        }

        if (pendingPageId != null) {
            openPage(pendingPageId);
        }

        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }

        if (pendingSignatureId != null) {
            openSignature(pendingSignatureId);
        }
    }

    @Override
    public void onBinderClosed() {
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void fetchFeedBySequece(String type, long sequence) {
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }
        if (sequence != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                mPresenter.fetchEntityBySequence("flow", sequence);
            } else if (type.equals("todo")) {
                mPresenter.fetchEntityBySequence("todo", sequence);
            } else if (type.equals("feed")) {
                mPresenter.fetchEntityBySequence("feed", sequence);
            } else if (type.equals("page")) {
                mPresenter.fetchEntityBySequence("page", sequence);
            } else if (type.equals("file")) {
                mPresenter.fetchEntityBySequence("file", sequence);
            } else if (type.equals("signature")) {
                mPresenter.fetchEntityBySequence("signature", sequence);
            }
        }
    }

    @Override
    public void onBinderUpToDate() {
        binderUpToDate = true;
        Log.d(TAG, "onBinderUpToDate()");
        boolean showFeedNotFoundWarning = getArguments() != null && getArguments().getBoolean
                ("show_no_feed_found_warning", false);
        if (showFeedNotFoundWarning) {
            // The binder is up to date now: cancel the delayed scrollToFeedTask and try the pending feed right away.

            ThreadHelper.cancel(scrollToFeedTask);

            if (pendingFeedId != null) {
                scrollToFeed(pendingFeedId);
            }
        }
    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile binderFile) {
        // Only a file whose first page has type 0 opens the page viewer right away; other created
        // files are not opened.
        if (binderFile != null && binderFile.getFirstPage() != null && binderFile.getFirstPage().getType() == 0) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, binderFile);
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMsg) {
    }

    /**
     * Will hide todo detail fragment
     */
    public boolean closeTodoDetail() {
        Fragment todoDetail = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail != null && !todoDetail.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetail, R.anim.push_bottom_out);

            return true;
        }

        return false;
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    @Override
    public void onSwipe(int direction) {

    }

    @Override
    public void onSwitchToTabAction() {
        // Clicking the button checks it, so onCheckedChanged does the switch to TAB_ACTIONS.
        if (actionsTabButton != null) {
            actionsTabButton.performClick();
        }
    }

    public Fragment getCurrentTabFragment() {
        return currentTabFragment;
    }

    /**
     * Shows the fragment for selectedTab in content_container and hides the previous one, so each
     * tab keeps its state. Going from chat to files hides the ChatFragment and looks up
     * FilesFragment by tag; on first use it is created and added under its simple class name,
     * which is what getTabTag returns, so the next switch finds it and only shows it.
     */
    private void switchToTab(int selectedTab) {
        if (selectedTab == TAB_NONE) {
            return;
        }

        UIDevice.hideSoftKeyboard(getActivity());

        mSelectedTab = selectedTab;
        Log.i(TAG, "Switch to tab: {}", selectedTab);

        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final String ftag = getTabTag(mSelectedTab);

        if (currentTabFragment != null) {
            ft.hide(currentTabFragment);
        }

        Fragment fragment = fm.findFragmentByTag(ftag);

        if (fragment == null || !fragment.isAdded()) {
            fragment = createTabFragment(selectedTab);
            ft.add(R.id.content_container, fragment, fragment.getClass().getSimpleName());
        } else {
            if (fragment.isAdded()) {
                ft.show(fragment);
            }
        }

        currentTabFragment = fragment;
        // commitAllowingStateLoss lets a switch run even after the state was saved, at the cost
        // that such a transaction may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns null when the fragment has no arguments; otherwise unwraps the Parceler-wrapped
     * UserBinderVO argument, which switchToNewBinder rewrites.
     */
    public UserBinderVO getUserBinderVO() {
        if (getArguments() == null) {
            return null;
        } else {
            return (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
    }

    /**
     * A digit-only id such as "42" is a sequence number and is resolved through
     * fetchFeedBySequece; any other id is an entity id and opens a placeholder page carrying it
     * and this binder's id.
     */
    public void openPage(String id) {
        if (!binderLoaded) {
            // open page when binder is loaded
            pendingPageId = id;
            return;
        }

        pendingPageId = null;

        if (isNumericId(id)) {
            fetchFeedBySequece("page", Long.parseLong(id));
        } else {
            BinderPage binderPage = new BinderPage();
            binderPage.setId(id);
            binderPage.setObjectId(mUserBinder.getBinderId());
            showBinderPage(binderPage);
        }
    }

    /**
     * Parks its id in the same pendingPageId as openPage, so an id given before the binder loads
     * is replayed later through openPage.
     */
    public void openFile(String id) {
        if (!binderLoaded) {
            // open file when binder is loaded
            pendingPageId = id;
            return;
        }

        pendingPageId = null;

        if (isNumericId(id)) {
            fetchFeedBySequece("file", Long.parseLong(id));
        } else {
            BinderPage binderPage = new BinderPage();
            binderPage.setId(id);
            binderPage.setObjectId(mUserBinder.getBinderId());
            showBinderPage(binderPage);
        }
    }

    @Override
    public void showBinderPage(BinderPage binderPage) {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToPageView(getActivity(), binderObject, binderPage);
    }

    @Override
    public void showDetailFlow(BinderFlow flow) {
        openFlowDetail(flow);
    }

    @Override
    public void notifyOwnerCapUpdated(boolean enabled) {
        // Recomputes ownerCapEnabled and then refreshes the tab buttons.
        if (mUserBinder.isOrgPublicBinder()) {
            ownerCapEnabled = false;
        } else {
            ownerCapEnabled = enabled && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
        }
        updateTabVisibility();
    }

    @Override
    public void notifyFeedNotFound(long feedSequence) {
        // The missing sequence is broadcast first, whatever the warning flag, so other listeners
        // learn of it even when no alert is shown.
        Intent intent = new Intent("action_feed_not_found");
        intent.putExtra("entity_sequence", feedSequence);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        boolean showFeedNotFoundWarning = getArguments() != null && getArguments().getBoolean
                ("show_no_feed_found_warning", false);
        Log.d(TAG, "notifyFeedNotFound(), showFeedNotFoundWarning={}, mBinderUpToDate={}, scrollToFeedTask is done={}",
                showFeedNotFoundWarning, binderUpToDate, scrollToFeedTask.isDone());
        // Example: a link to sequence 57 that misses before the binder is up to date parks "57"
        // and retries after 20 seconds through scrollToFeedTask; if onBinderUpToDate comes first
        // it cancels that task and retries at once, and a miss after that shows the alert.
        if (showFeedNotFoundWarning) {
            if (binderUpToDate) {
                // If onBinderUpToDate has been triggered and notifyFeedNotFound is called,
                // then it means that this feed is deleted. Show the alert.
                showNoLongerExistsAlert(getContext());
            } else {
                // onBinderUpToDate has not been triggered yet, retry the feed later
                if (!scrollToFeedTask.isDone()) {
                    // Stored as a digit string so scrollToFeed treats it as a sequence number; the
                    // delay is scheduled only while the task reports it is not done.
                    pendingFeedId = String.valueOf(feedSequence);
                    ThreadHelper.executeByCpuWithDelay(scrollToFeedTask, 20, TimeUnit.SECONDS);
                }

            }
        }

    }

    @Override
    public void setViewPagerScrollEnable(boolean enable) {
        if (!enable) {
            boolean tabsEnabled = chatConfig != null && chatConfig.isTabsEnabled();
        }
    }

    @Override
    public void showAddButton(final boolean isShowBtn) {
        // Either child may not exist yet; only the ones already created get the update.
        if (this.filesFragment != null) {
            filesFragment.showAddButton(isShowBtn);
        }
        if (this.chatFragment != null) {
            chatFragment.showAddButton(isShowBtn);
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showBidnerFile(BinderFile binderFile) {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(mUserBinder.getBinderId());

        // Files whose parent folder has type 20 open the viewer with both extra flags set to true;
        // all others use the plain overload.
        BinderFolder parent = binderFile.getParent();
        if (parent != null && parent.getType() == 20) {
            Navigator.navigateToPageView(getActivity(), binderObject, binderFile, true, true);
        } else {
            Navigator.navigateToPageView(getActivity(), binderObject, binderFile);
        }
    }

    @Override
    public void showSignature(SignatureFile signature) {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToViewSignAtFile(getActivity(), binderObject, signature, false);
    }

    @Override
    public void showBinderSetting(boolean isShowBinderSetting) {
    }

    /**
     * Same deferral and id rules as openPage: parked until the binder loads, then a digit-only id
     * is fetched by sequence and any other id opens a SignatureFile built with this binder's id.
     */
    public void openSignature(String id) {
        if (!binderLoaded) {
            // open signature when binder is loaded
            pendingSignatureId = id;
            return;
        }

        pendingSignatureId = null;

        if (isNumericId(id)) {
            fetchFeedBySequece("signature", Long.parseLong(id));
        } else {
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(id);
            signatureFile.setObjectId(mUserBinder.getBinderId());
            showSignature(signatureFile);
        }
    }

    /**
     * Digit-only ids are resolved by sequence; other ids become a placeholder BinderTodo carrying
     * only its id and this binder's id, which showTodoDetail opens.
     */
    public void openTodo(String id) {
        if (!binderLoaded) {
            // open todo when binder is loaded
            pendingTodoId = id;
            return;
        }

        pendingTodoId = null;
        if (isNumericId(id)) {
            fetchFeedBySequece("todo", Long.parseLong(id));
        } else {
            BinderTodo binderTodo = new BinderTodo();
            binderTodo.setId(id);
            binderTodo.setObjectId(mUserBinder.getBinderId());
            showTodoDetail(binderTodo);
        }
    }

    @Override
    public void switchToTodo(BinderTodo binderTodo) {
        if (binderTodo == null || mUserBinder == null || !binderTodo.getBinderId().equals(mUserBinder.getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        onTaskClick(binderTodo);
    }

    @Override
    public void openTodo(AbsTodo todo, boolean showDetail) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            TodoImpl todoImpl = new TodoImpl(todo);
            chatController.getOpenTodoActionListener().onAction(null, todoImpl);
        } else {
            onTaskClick(todo, showDetail);
        }
    }

    @Override
    public void showTodoDetail(AbsTodo todo) {
        openTodo(todo, true);
    }

    @Override
    public void addTeamMembers(BinderObject binderObject) {
        // The SDK's member picker, as the settings' Add Members opens it: the members are left out
        // of the list and counted; it hands the people picked back for request 124.
        List<ContactInfo> members = new ArrayList<>();
        ArrayList<Parcelable> initialMembers = new ArrayList<>();
        // Each member is added twice: as a ContactInfo for the picker's start intent and as a
        // wrapped BinderMemberVO under initial_members.
        for (BinderMember member : binderObject.getMembers()) {
            members.add(new ContactInfo<>(member));
            initialMembers.add(Parcels.wrap(BinderMemberVO.from(member)));
        }
        Intent intent = InviteActivity.getStartIntent(getContext(), members, 1);
        intent.putParcelableArrayListExtra("initial_members", initialMembers);
        startActivityForResult(intent, 124);
    }

    @Override
    public void openFlowDetail(BinderFlow flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        Navigator.navigateToFlow(getContext(), flow, false);
    }

    @Override
    public void openTargetBinderAfterCopied(UserBinder targetBinder) {
        if (targetBinder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        // The target binder rides in the dialog's extras under UserBinderVO, and the dialog tag
        // lets onClickPositive recognize this dialog; the negative button adds no handling here.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(R.string.NO, this);
        Bundle extras = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(targetBinder);
        extras.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.setExtras(extras);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the jump dialog is handled; its stored UserBinderVO parcel is forwarded unchanged
        // in an ACTION_OPEN_BINDER local broadcast.
        if ("jump_to_target_binder".equals(dialog.getTag())) {
            Parcelable userBinderVO = dialog.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(SdkIntent.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", userBinderVO);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The file browser starts only once every permission for request 20150 is granted, from
        // the parent fragment when this one is nested; result code 132 is handled in
        // onActivityResult.
        mPermissionHelper.checkAndRequestPermissions(activity, 20150,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int reqCode) {
                        RouterUtil.startFileBrowser(getParentOrThis(), 132, true);
                    }
                });
    }

    protected void openLocalContact() {
        final String TAG = "BinderFragment";

        Log.d(TAG, "openLocalContact()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // After permission, the system contact picker starts with request 135 only if some app can
        // handle ACTION_PICK on contacts; otherwise nothing happens.
        mPermissionHelper.checkAndRequestPermissions(activity, 20130,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int reqCode) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        if (AndroidUtils.isIntentAvailable(getActivity(), intent)) {
                            startActivityForResult(intent, 135);
                        }
                    }
                });
    }

    /**
     * Routes a file-entry event code from the chat or files UI to its action. The entry's args are
     * merged into this fragment's arguments after any old BinderFolderVO is removed, so
     * getCurrentFolder, and the later activity results that call it, see this entry's folder or
     * none.
     */
    @Override
    public void onFileEntryClick(View.OnClickListener clicker, int event, View view, final Bundle args) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        if (getArguments().containsKey("BinderFolderVO")) {
            getArguments().remove("BinderFolderVO");
        }
        getArguments().putAll(args);
        final BinderFolder folder = getCurrentFolder();
        // For several entries REQUEST_FROM decides the target: "CHAT" creates the item without a
        // folder, "FILES" uses the current folder, and any other value does nothing for those
        // entries.
        if (9 == event) {
            openBinderSelector();
        } else if (320 == event) {
            requestTakePhoto();
        } else if (330 == event) {
            requestTakeVideo();
        } else if (300 == event) {
            requestPickPhotos(!Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (310 == event) {
            requestPickVideos();
        } else if (60 == event) {
            String where = args.getString("REQUEST_FROM");
            // Named the same way as in whiteboardReceiver; only the FILES path records
            // whiteboardFolder for later pages.
            final String TEMP_WHITEBOARD_FILE_NAME = ApplicationDelegate.getString(R.string.Whiteboard) + "_" +
                    DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] wh = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(where)) {
                    mPresenter.createWhiteboardFile(null, wh[0], wh[1], TEMP_WHITEBOARD_FILE_NAME);
                } else if ("FILES".equals(where)) {
                    whiteboardFolder = folder;
                    mPresenter.createWhiteboardFile(folder, wh[0], wh[1], TEMP_WHITEBOARD_FILE_NAME);
                }
            }
        } else if (50 == event) {
            String where = args.getString("REQUEST_FROM");
            if ("CHAT".equals(where)) {
                WEditorFragment.createWebNote(getActivity(), getParentOrThis(), 300, null, mUserBinder);
            } else if ("FILES".equals(where)) {
                WEditorFragment.createWebNote(getActivity(), getParentOrThis(), 300, folder, mUserBinder);
            }
        } else if (40 == event) {
            openLocalStorage();
        } else if (80 == event) {
            String where = args.getString("REQUEST_FROM");
            if ("CHAT".equals(where)) {
                WebClipFragment.show(mUserBinder, null);
            } else if ("FILES".equals(where)) {
                WebClipFragment.show(mUserBinder, folder);
            }
        } else if (500 == event) {
            // let the presenter handle it first
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        RepositoriesFragment.class.getName(), args);
            }
        } else if (110 == event) {
            // A host-supplied location callback replaces the built-in picker whenever one is
            // registered and a binder is open.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && mUserBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(mUserBinder.getBinderId(), null);
            } else {
                requestLocation();
            }
        } else if (34 == event) {
            // Copies the whole argument bundle, including the just-merged entry args, so
            // AddTodoFragment gets the same context.
            Bundle todoArgs = new Bundle();
            todoArgs.putAll(getArguments());
            UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, AddTodoFragment.class.getName(), todoArgs,
                    AddTodoFragment.TAG);
        } else if (70 == event) {
            requestBinderClip();
        } else if (10 == event) {
            // create folder
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (100 == event) {
            openLocalContact();
        } else if (11 == event) {
            requestScanDocument();
        } else if (24 == event) {
            // Clears tag_key_2 on the view before passing the click back to the caller's listener,
            // if there is one.
            view.setTag(R.id.tag_key_2, null);

            if (clicker != null) {
                clicker.onClick(view);
            }
        } else if (8 == event) {
            // Builds the content library's options: file entries are off when opened from ACTIONS,
            // e-sign is off for social conversations, and the folder is passed only from FILES.
            Bundle bundle = new Bundle();
            bundle.putString("binder_id", mUserBinder.getBinderId());
            String where = args.getString("REQUEST_FROM");
            bundle.putString("REQUEST_FROM", where);
            if (where.equals("ACTIONS")) {
                bundle.putBoolean("arg_enable_file_in_content_library", false);
            }
            bundle.putBoolean("arg_enable_esign_in_content_library", !BinderUtil.isSocialConversation(mUserBinder));
            if (("FILES".equals(where)) && folder != null) {
                BinderFolderVO folderVO = new BinderFolderVO();
                folderVO.copyFrom(folder);
                bundle.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
            }

            // Transactions are not supported for social, ACD and SR conversations
            boolean enableTransaction = !BinderUtil.isSocialConversation(mUserBinder) && !mUserBinder.isACD() && !mUserBinder.isSR();
            bundle.putBoolean("arg_is_support_transaction", enableTransaction);

            UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, ContentLibraryListFragment.class.getName(),
                    bundle, ContentLibraryListFragment.class.getName());
        } else if (31 == event) {
            // Events 31, 32 and 33 open NewActionActivity for this binder with types 10, 20 and 30
            // respectively.
            startActivity(NewActionActivity.getStartIntent(requireContext(), mUserBinder.getBinderId(), 10));
        } else if (32 == event) {
            startActivity(NewActionActivity.getStartIntent(requireContext(), mUserBinder.getBinderId(), 20));
        } else if (33 == event) {
            startActivity(NewActionActivity.getStartIntent(requireContext(), mUserBinder.getBinderId(), 30));
        } else {
            // Any other entry is passed on to the cloud storage provider
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                CloudStorageServiceProvider cloudStorageProvider = factory.getCloudStorageProvider();
                if (cloudStorageProvider != null) {
                    // The extras name the app data folder for downloads and the origin; the folder
                    // parcel is added only when the origin is FILES, and the event code goes to
                    // the provider unchanged.
                    Bundle extras = new Bundle();
                    extras.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                    String where = args.getString("REQUEST_FROM");
                    extras.putString("REQUEST_FROM", where);
                    extras.putBoolean("flattened", false);
                    if (!"CHAT".equals(where) && "FILES".equals(where)) {
                        extras.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    cloudStorageProvider.startFileChooser(getActivity(), event, extras);
                }
            }
        }
    }

    @Override
    public void scrollToFeed(BinderFeed feed) {
        // Posted sticky, so a subscriber that registers later still receives the scroll request; a
        // null feed is ignored.
        if (feed != null) {
            ActionEvent event = new ActionEvent(feed, 128);
            EventBus.getDefault().postSticky(event);
        }
    }

    @Override
    public void navigateToMeet(String binderId) {
        Bundle args = new Bundle();

        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void navigateToMeet(ArrayList<EntityVO> vos) {
    }

    @Override
    public void navigateToAudioCall(BinderMember audioPeer) {
        if (audioPeer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }

        Bundle args = new Bundle();
        // The peer is wrapped as a UserImpl parcel under call_peer_user.
        args.putParcelable("call_peer_user", new UserImpl(audioPeer));
        Navigator.navigateToAudioCall(getActivity(), null, args);
    }

    @Override
    public void switchToChatTab() {
        // Checking the chat button triggers onCheckedChanged and thus the switch.
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void updateCallButton(boolean enabled) {
    }

    @Override
    public void updateMembersCount(int memCount) {
    }

    @Override
    public void updateViews() {
        // Only broadcasts; receivers of ACTION_BINDER_UPDATED do the refreshing.
        Intent intent = new Intent("com.belrazo.action.ACTION_BINDER_UPDATED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void setBinderCover(String url) {
    }

    /**
     * Update current fragment with new extras
     */
    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }

        // A missing target view key reads as 0, which is TAB_CHAT.
        int tabId = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        switchToTab(tabId);

        BinderFeedVO binderFeedVO = (BinderFeedVO) Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (binderFeedVO != null) {
            BinderFeed binderFeed = binderFeedVO.toBinderFeed();
            // Unlike scrollToFeed(BinderFeed), this event is posted non-sticky, so only current
            // subscribers get it.
            ActionEvent event = new ActionEvent(binderFeed, 128);
            EventBus.getDefault().post(event);
        }

        BinderTodoVO binderTodoVO = (BinderTodoVO) Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (binderTodoVO != null) {
            BinderTodo binderTodo = binderTodoVO.toBinderTodo();
            if (binderTodo != null) {
                onTaskClick(binderTodo);
            }
        }

        if (chatFragment != null) {
            // Copies the open-in parcel into this fragment's arguments before asking the chat
            // fragment to check for it.
            if (extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder",
                        extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }
    }

    @Override
    public void onInviteSentSuccess() {
    }

    @Override
    public void onInviteSentFailed(int status, String error_message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", status, error_message);
    }

    @Override
    public boolean onBack() {
        boolean handled = false; // Default: not handled
        if (mSelectedTab == 0) {
            if (chatFragment != null && chatFragment.onBackPressed()) {
                // Consume the event and not send to super
                handled = true;
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null && filesFragment.onBackPressed()) {
                handled = true;
            }
        } else if (mSelectedTab == TAB_ACTIONS) {
            if (actionsFragment != null && actionsFragment.onBackPressed()) {
                handled = true;
            }
        }

        // todo task detail view
        Fragment todoDetail = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail != null && !todoDetail.isHidden()) {
            handled = true;
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetail, R.anim.push_bottom_out);
        }

        return handled;
    }

    @Override
    public void onBinderDeleted() {
        // A host-app delete listener on the chat controller takes precedence; otherwise only phone
        // layouts close the activity, and only if it is not already finishing.
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (AndroidUtils.isPhone(getActivity()) && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPostExecute(Message msg) {
        dispatchMessage(msg);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Known button ids map to their tabs, logging a click event for all but chat. Extra tab
     * buttons all carry tag 0, so tag plus the number of buttons before the checked one equals its
     * child index: checking the child at index 5 calls switchToTab(5), which getTabTag and
     * createTabFragment resolve through tabGroup.getChildAt(5).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchToTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            switchToTab(TAB_FILES);
            EventTrackManager.getInstance().addClickEvent("binder_view", "files_tab");
        } else if (checkedId == R.id.btn_todo) {
            switchToTab(TAB_TODO);
            EventTrackManager.getInstance().addClickEvent("binder_view", "todo_tab");
        } else if (checkedId == R.id.btn_actions) {
            switchToTab(TAB_ACTIONS);
            EventTrackManager.getInstance().addClickEvent("binder_view", "actions_tab");
        } else {
            int childCount = group.getChildCount();
            for (int i = 0, adjust = 0; i < childCount; i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if (button.isChecked()) {
                    switchToTab((Integer) button.getTag() + adjust);
                    break;
                }
                adjust++;
            }
        }
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null)
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
    }

    @Override
    public void showLargerFileUploadAlert() {
        // One listener is created and reused across alerts; its onCancelled resets the field so a
        // later alert gets a fresh one, and dismissLargerFileAlertDialog uses it to find the
        // alert.
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }

        MXAlertDialog.showAlert(this.getActivity(), this.getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), largerFileAlertListener);
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        AndroidUtils.showUploadFileErrorDialog(getContext(), errorCode, errorMsg);
    }

    /**
     * Registers the open todo listener once the todo list fragment is available
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                if (todoFragment != null && todoFragment.getTodoListFragment() != null) {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this);
                } else {
                    // re-register
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };

    private void requestTakePhoto() {
        final String TAG = "BinderFragment";
        Log.d(TAG, "takePhoto()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Rotation is locked before the camera starts and is unlocked in handleTakenPhoto,
        // whatever the result.
        mPermissionHelper.checkAndRequestPermissions(activity, 20170, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                // lock the screen rotation
                AndroidUtils.lockScreenRotation(true, getActivity());
                CameraUtil.takePhoto(getParentOrThis(), 3);
            }
        });
    }

    private void requestTakeVideo() {
        final String TAG = "BinderFragment";
        Log.d(TAG, "takeVideo()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Same pattern as requestTakePhoto: rotation stays locked until handleTakenVideo unlocks
        // it.
        mPermissionHelper.checkAndRequestPermissions(activity, 20171, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                // lock the screen rotation
                AndroidUtils.lockScreenRotation(true, getActivity());
                CameraUtil.takeVideo(getParentOrThis(), 6);
            }
        });
    }

    private void requestPickPhotos(final boolean allowMulti) {
        Log.d(TAG, "pickPhotos()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The gallery opens from the parent fragment when nested, only after every permission for
        // request 20151 is granted.
        mPermissionHelper.checkAndRequestPermissions(activity, 20151, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                GalleryUtil.pickPhotos(getParentOrThis(), 12, true);
            }
        });
    }

    private void requestPickVideos() {
        Log.d(TAG, "pickVideos()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20152, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                GalleryUtil.pickVideos(getParentOrThis(), 5, false);
            }
        });
    }

    private void requestScanDocument() {
        Log.d(TAG, "scanDoc()");

        Context context = getActivity();
        if (context == null) {
            return;
        }

        // The scan activity reports back to onActivityResult with request 2012, where its
        // file_name extra is uploaded.
        mPermissionHelper.checkAndRequestPermissions(context, 20290, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                Intent intent = new Intent(context, DocScanActivity.class);
                startActivityForResult(intent, 2012);
            }
        });
    }

    private void requestBinderClip() {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(context, 20140, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                // While a meeting is in progress only the concurrent audio alert is shown; without
                // a front camera nothing opens either.
                if (LiveMeetManager.isMeetInProgress()) {
                    MXAlertDialog.showAlert(
                            ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Concurrent_Audio_Device),
                            null
                    );
                    return;
                }
                Log.d(TAG, "all permission already granted, prepare binder clip...");

                if (MXCamerasUtil.getFrontCameraId() == -1) {
                    Log.i(TAG, "no camera can do binder clip...");
                    return;
                }

                Navigator.navigateToBinderClipAtPageView(context, mUserBinder, getCurrentFolder());
            }
        });
    }

    private void requestLocation() {
        Log.d(TAG, "openLocation()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20180, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                UIDevice.showAdaptiveUIForResult(getActivity(), getParentOrThis(), 10,
                        Navigator.getActivity(8),
                        LocationFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * Opens without forcing; see the two-argument overload.
     */
    public boolean onTaskClick(AbsTodo todo) {
        return onTaskClick(todo, false);
    }

    public boolean onTaskClick(AbsTodo todo, boolean forceOpen) {
        ActionEvent event = new ActionEvent(108);
        event.setTag(todo);
        Bundle extras = new Bundle();
        extras.putInt("arg_start_from_tag", 2);
        event.setArguments(extras);
        EventBus.getDefault().post(event);

        Bundle args = new Bundle();
        if (todo instanceof BinderTodo) {
            BinderTodoVO binderTodoVO = new BinderTodoVO();
            binderTodoVO.copyFrom((BinderTodo) todo);
            args.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
            args.putBoolean("extra_need_clear_focus_for_edittext", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
        } else if (todo instanceof BinderFlow) {
            BinderFlowVO binderFlowVO = new BinderFlowVO();
            BinderFlow binderFlow = (BinderFlow) todo;
            binderFlowVO.copyFrom(binderFlow);
            args.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
            Navigator.navigateToFlow(getActivity(), binderFlow, false, forceOpen);
        }

        return false;
    }

    /**
     * Every SwitchBinderEvent first rebinds this fragment to the event's binder; the
     * create-whiteboard trigger then also remembers the folder for whiteboardReceiver and creates
     * the whiteboard there with the new presenter.
     */
    @Subscribe
    public void processEvents(SwitchBinderEvent event) {
        switchToNewBinder(event.getBinder());
        if (event.getTrigger() == SwitchBinderEvent.Trigger.CREATE_WHITEBOARD) {
            if (mPresenter == null) {
                return;
            }
            whiteboardFolder = event.getBinderFolder();
            int[] wh = AndroidUtils.getWidthAndHeight(ApplicationDelegate.getContext());
            mPresenter.createWhiteboardFile(event.getBinderFolder(), wh[0], wh[1], event.getFilename());
        }
    }

    /**
     * Returns null when no BinderFolderVO argument is present, which onFileEntryClick ensures
     * after each entry that did not carry one.
     */
    private BinderFolder getCurrentFolder() {
        return getArguments().containsKey("BinderFolderVO") ?
                ((BinderFolderVO) Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"))).toBinderFolder() : null;
    }

    private String getRequestFrom() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("REQUEST_FROM");
    }

    private void handlePickedVideo(ImageProcessor.VideoInfo videoInfo) {
        final String TAG = "BinderFragment";
        if (videoInfo == null) {
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");
        // The upload goes into the current folder only when the entry came from FILES; from
        // anywhere else the folder stays null.
        String where = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(where)) {
            folder = getCurrentFolder();
        }
        if (mPresenter != null) {
            mPresenter.createVideoFile(videoInfo, folder);
        }
    }

    private void handleTakenPhoto(ImageProcessor.BitmapInfo bitmapInfo) {
        final String TAG = "BinderFragment";
        // Unlocks rotation before the null check so a cancelled capture still releases the lock
        // taken in requestTakePhoto.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (bitmapInfo == null) {
            return;
        }
        Log.d(TAG, "onTakePhoto() succeed");
        String where = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(where)) {
            folder = getCurrentFolder();
        }
        if (mPresenter != null) {
            mPresenter.createImageFile(bitmapInfo, folder);
        }
    }

    private void handleTakenVideo(ImageProcessor.VideoInfo videoInfo) {
        // Same unlock-first order as handleTakenPhoto.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (videoInfo == null) {
            return;
        }
        Log.d(TAG, "onTakeVideo() succeed");
        String where = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(where)) {
            folder = getCurrentFolder();
        }
        if (mPresenter != null) {
            mPresenter.createVideoFile(videoInfo, folder);
        }
    }

    private void handlePickedPhotos(List<ImageProcessor.BitmapInfo> pics) {
        final String TAG = "BinderFragment";
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        BinderFolder folder = null;
        String where = getRequestFrom();
        if ("FILES".equals(where)) {
            folder = getCurrentFolder();
        }
        // A single picked photo goes through createImageFile and several through createImageFiles;
        // an empty list also takes the batch call.
        if (pics.size() == 1) {
            if (mPresenter != null) {
                mPresenter.createImageFile(pics.get(0), folder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(pics, folder);
            }
        }
    }

    private void handleGeoLocation(ImageProcessor.BitmapInfo location) {
        final String TAG = "BinderFragment";

        Log.d(TAG, "onGeoLocation()");
        if (location == null) {
            Log.e(TAG, "Invalid parameters location=" + location);
            return;
        }

        String where = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(where)) {
            folder = getCurrentFolder();
        }
        // The file name is derived from the location by BinderPageUtil.
        String fileName = BinderPageUtil.getGeoLocationFileDefaultName(location, getActivity());
        if (mPresenter != null) {
            mPresenter.createLocationFile(location, folder, fileName);
        }
    }

    /**
     * Dispatches the result of a photo, video or location request by its type in arg1
     */
    private void dispatchMessage(Message msg) {
        // Only messages with what 1012 and a data bundle are handled; arg1 selects the handler and
        // msg.obj is cast to the type that handler expects, with 1 and 6 both treated as a taken
        // photo. Other arg1 values are ignored.
        if (msg.what == 1012 &&
                msg.getData() != null) {

            if (msg.arg1 == 4) {
                ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) msg.obj;
                handlePickedVideo(videoInfo);
            } else if (msg.arg1 == 5) {
                ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) msg.obj;
                handleTakenVideo(videoInfo);
            } else if (msg.arg1 == 1 || msg.arg1 == 6) {
                ImageProcessor.BitmapInfo bmInfo = (ImageProcessor.BitmapInfo) msg.obj;
                handleTakenPhoto(bmInfo);
            } else if (msg.arg1 == 2) {
                List<ImageProcessor.BitmapInfo> photoList = (List<ImageProcessor.BitmapInfo>) msg.obj;
                handlePickedPhotos(photoList);
            } else if (msg.arg1 == 8) {
                ImageProcessor.BitmapInfo locInfo = (ImageProcessor.BitmapInfo) msg.obj;
                handleGeoLocation(locInfo);
            }
        }
    }

    /**
     * Switch to another binder
     */
    private void switchToNewBinder(UserBinder newBinder) {
        // Order matters: the old presenter is detached and cleaned up before the binder changes,
        // the UserBinderVO argument is rewritten so getUserBinderVO and later child fragments see
        // the new binder, and only then is a new presenter initialized, attached and made active.
        // Tab fragments and pending ids are left as they are.
        Log.d(TAG, "switchToNewBinder()");
        // if mPresenter is exists, destroy it and null it
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }

        // switch to the new binder
        mUserBinder = newBinder;
        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(newBinder)));
        }
        ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        MEPNotificationHelper.getInstance().setOpenedBinderId(mUserBinder.getBinderId());

        // create and initialize the mPresenter
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);
        mPresenter.onViewCreate(this);
        BinderEventListener.setActivePresenter(mPresenter);
    }

    private void updateTabVisibility() {
        todoTabButton.setVisibility(View.GONE);
        filesTabButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        actionsTabButton.setVisibility(canShowActions() ? View.VISIBLE : View.GONE);
    }

    /**
     * ACD binders never allow adding files; otherwise the chat config decides, and without a
     * config the answer is true.
     */
    private boolean canAddFile() {
        if (mUserBinder != null && mUserBinder.isACD()) {
            return false;
        }
        return chatConfig != null ? chatConfig.isAddFileEnabled() : true; // Default: it can add file
    }

    /**
     * Social conversations hide actions; otherwise the org group's hideActionEntries setting
     * decides.
     */
    private boolean canShowActions() {
        if (mUserBinder != null && BinderUtil.isSocialConversation(mUserBinder)) {
            return false;
        }
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries() == false;
    }

    /**
     * Opens SelectBinderFragment with this binder as source and shown, with files listed and
     * binder creation off, forwarding the current UserBinderVO and folder arguments.
     */
    private void openBinderSelector() {
        if (mUserBinder == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("sourceBoardId", mUserBinder.getBinderId());
        extras.putBoolean("show_files", true);
        extras.putBoolean("show_create_binder", false);
        extras.putBoolean("show_current_binder", true);
        extras.putBoolean("show_binder_directly", true);
        extras.putInt("action_id", 121);
        extras.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        extras.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), extras, "select_binder_fragment");
    }

    /**
     * Checks the button for mSelectedTab, which fires onCheckedChanged. An id of TAB_OTHER or
     * above other than TAB_ACTIONS is used as a child index and skipped when out of range: with
     * six children, 5 checks the last child and 6 checks nothing; TAB_NONE checks nothing.
     */
    private void selectInitialTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_TODO) {
            todoTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_ACTIONS) {
            actionsTabButton.setChecked(true);
        } else if (mSelectedTab >= TAB_OTHER) {
            int childCount = tabGroup.getChildCount();
            if (mSelectedTab < childCount) {
                RadioButton button = (RadioButton) tabGroup.getChildAt(mSelectedTab);
                button.setChecked(true);
            }
        }
    }

    /**
     * Parks the id until the binder is loaded; then a digit-only id such as "57" is fetched by
     * sequence, and any other id becomes a placeholder feed posted as a non-sticky ActionEvent
     * 128.
     */
    public void scrollToFeed(String feedId) {
        Log.d(TAG, "scrollToFeed(), feedId={}", feedId);
        if (!binderLoaded) {
            // scroll to feed when binder is loaded
            pendingFeedId = feedId;
            return;
        }
        // reset
        pendingFeedId = null;

        if (isNumericId(feedId)) {
            fetchFeedBySequece("feed", Long.parseLong(feedId));
        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(feedId);
            feed.setObjectId(mUserBinder.getBinderId());
            ActionEvent event = new ActionEvent(feed, 128);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Used only as a delayed callback: the background step does nothing and onSuccess retries the
     * parked feed id. notifyFeedNotFound schedules it; onStop and onBinderUpToDate cancel it.
     */
    private final ThreadHelper.Task<Object> scrollToFeedTask = new ThreadHelper.Task<Object>() {
        @Override
        public Object doInBackground() throws Throwable {
            return null;
        }

        @Override
        public void onSuccess(Object obj) {
            if (pendingFeedId != null) {
                scrollToFeed(pendingFeedId);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable th) {
        }
    };

    /**
     * Appends a radio button per controller-supplied tab. Each button carries tag 0, which
     * onCheckedChanged turns into its child index, and its ChatTab under tag_key_1, which
     * getTabTag and createTabFragment read back; a tab whose title resource is 0 gets the Other
     * string.
     */
    private void addExtraTabs() {
        if (chatController != null && chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
            List<ChatController.ChatTab> extraTabs = chatController.getExtraTabs();
            for (ChatController.ChatTab tab : extraTabs) {
                int titleId = R.string.Other;
                if (tab.getTitleResId() != 0) {
                    titleId = tab.getTitleResId();
                }
                // Inflated without a parent, so the layout params are set explicitly.
                RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                button.setText(titleId);
                button.setLayoutParams(params);
                button.setTag(0);
                button.setTag(R.id.tag_key_1, tab);
                if (tabGroup != null) {
                    tabGroup.addView(button);
                }
            }

            if (!extraTabs.isEmpty()) {
                // Every button, built-in and extra, then gets zero width and equal weight so all
                // share the row evenly.
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    View child = tabGroup.getChildAt(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    child.setLayoutParams(params);
                }

                tabGroup.invalidate();
            }
        }
    }

    /**
     * Must match the tag switchToTab adds each fragment under, its simple class name, so onCreate
     * and switchToTab can find existing fragments. For an extra tab the tag is the simple name of
     * its ChatTab fragment's class; a child without a ChatTab gives null.
     */
    private String getTabTag(int tabId) {
        String tag;
        switch (tabId) {
            case TAB_CHAT:
                tag = "ChatFragment";
                break;

            case TAB_TODO:
                tag = "TodoFragment";
                break;

            case TAB_FILES:
                tag = "FilesFragment";
                break;

            case TAB_ACTIONS:
                tag = "ActionsFragment";
                break;

            default:
                // Other tabs
                // Store custom fragment type in tag of RadioButton
                RadioButton child = (RadioButton) tabGroup.getChildAt(tabId);
                if (child != null && child.getTag(R.id.tag_key_1) != null && (child.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab)) {
                    Class<? extends Fragment> tab = ((ChatController.ChatTab) child.getTag(R.id.tag_key_1)).getFragment().getClass();
                    tag = tab.getSimpleName();
                } else {
                    tag = null;
                }
                break;
        }
        return tag;
    }


    /**
     * Returns the cached fragment for a built-in tab, creating it on first use with this
     * fragment's arguments, and marks it user-visible. For an extra tab it returns the ChatTab's
     * own fragment instance, or null when the child has none.
     */
    private Fragment createTabFragment(int tabId) {
        Fragment fragment = null;
        switch (tabId) {
            case TAB_CHAT:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();

                    // A pending non-numeric feed id is passed to the chat fragment as a feed to focus on

                    Bundle args = getArguments();
                    // Only a non-numeric pending feed id is handed over here, put into this
                    // fragment's own argument bundle as a BinderFeedVO and then cleared; a numeric
                    // one stays pending for fetching by sequence.
                    if (pendingFeedId != null && !isNumericId(pendingFeedId)) {
                        BinderFeedVO binderFeedVO = new BinderFeedVO();
                        binderFeedVO.setItemId(pendingFeedId);
                        binderFeedVO.setObjectId(mUserBinder.getBinderId());
                        args.putParcelable("BinderFeedVO", Parcels.wrap(binderFeedVO));
                        pendingFeedId = null;
                    }

                    chatFragment.setArguments(args);
                    Log.i(TAG, "First time to init chat fragment");
                }
                chatFragment.setUserVisibleHint(true);
                chatFragment.setDelegate(this);
                fragment = chatFragment;
                break;
            case TAB_TODO:
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(getArguments());

                }

                if (todoFragment.getTodoListFragment() == null) {
                    handler.sendEmptyMessageDelayed(0, 500);// register the listener later
                } else {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
                }
                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;

            case TAB_FILES:
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;

            case TAB_ACTIONS:
                if (actionsFragment == null) {
                    actionsFragment = new ActionsFragment();
                    actionsFragment.setArguments(getArguments());
                }
                actionsFragment.setUserVisibleHint(true);
                fragment = actionsFragment;
                break;

            default:
                // Extra tab: the fragment comes from the ChatTab stored on its button
                RadioButton child = (RadioButton) tabGroup.getChildAt(tabId);
                if (child != null && child.getTag(R.id.tag_key_1) != null && (child.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab)) {
                    fragment = ((ChatController.ChatTab) child.getTag(R.id.tag_key_1)).getFragment();
                }
                break;
        }
        return fragment;
    }

    /**
     * Without arguments, or without the target view key, the result is 0, which is TAB_CHAT.
     */
    private int getDefaultTab() {
        if (getArguments() == null) {
            // Default tab
            return TAB_CHAT;
        } else {
            return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        }
    }

    /**
     * True only for a non-empty string made entirely of ASCII digits: "123" is numeric, "12a" is
     * not, and null or empty input returns false.
     */
    private boolean isNumericId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return id.matches("[0-9]+");
    }

    /**
     * Returns the parent fragment when this one is nested, otherwise this fragment; pickers are
     * started from it.
     */
    private Fragment getParentOrThis() {
        final Fragment ret = getParentFragment();
        return ret == null ? this : ret;
    }

    /**
     * Shown when a feed is still missing after the binder is up to date; the dialog has only a
     * dismiss button.
     */
    private void showNoLongerExistsAlert(Context context) {
        new BrandingAlertDialog.Builder(context).setTitle(ApplicationDelegate.getString(R.string.No_longer_exists))
                .setMessage(ApplicationDelegate.getString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null).show();
    }
}
