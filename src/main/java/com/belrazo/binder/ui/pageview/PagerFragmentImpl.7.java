package com.belrazo.binder.ui.pageview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.baoyz.actionsheet.ActionSheet;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.branding.widget.BrandingBgTextView;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Pager screen for binder pages that connects the action panel, the presenter, signing, position
 * comments, camera and clip callbacks to the pages shown in the pager.
 */
public class PagerFragmentImpl extends AbsPagerFragment
        implements OnActionPanelListener, ActionPanelCallback, PagerView, AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener,
        PositionCommentLayer.PositionCommentDragListener {
    private static final String TAG = "PageView";

    private static final String PREF_EVER_SHOWN_POSITION_COMMENT_TIPS = "ever_show_position_tips";

    private PagerPresenter presenter;

    private BinderViewModel binderViewModel;

    private final Handler handler = new Handler();
    private AlertDialogFragment alertDialog;
    private PageDetailActionPanel actionPanel;
    private ActionBar actionBar;
    private PopupWindow popupWindow;
    private PingUserAlertsManager pingUserAlertsManager;
    private EntityBase currentEntity;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private BrandingButtonWithBorder actionButton;
    private View mandatoryReadView;
    private BrandingBgTextView readButton;
    private TextView disclaimerText;

    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecyclerView;
    private SigneeListAdapter signeeListAdapter;

    // View used to show contextual alerts
    private View alertAnchorView;
    // View for edit comments text
    private View commentsLayout;

    private boolean clipActionPending = false;
    private boolean actionsSuspended = false;
    private int recordState = 0;
    private boolean showOptionsMenu;

    private boolean isFullScreenCamera = false;
    private FloatingWindowService floatingWindowService;

    private LinearLayout assignFieldsLayout;
    private boolean dragInProgress;
    private boolean isViewOnly = false;
    private boolean isTransactionTc = false;
    private MenuItem menuItem;
    private boolean editModeActive;
    private boolean inConversation = false;
    private long chatId = -1;
    private String[] signerColors;
    private String[] signerHandlerColors;
    private TextView cameraStatusView;
    private int cameraFacing;
    private ChatConfig chatConfig;
    private String creatorName;

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);

        // In sign stages 1 and 4, taps skip position-comment handling and the action panel. In
        // every other stage, pending position comments are finished and the comment editor is
        // hidden before the panel sees the tap.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (!getPrimaryFragment().isElementSelected()) {
                getChildFragmentManager();
            }
        } else {
            // Finish position comments being created
            doneCreatePositionComments();
            if (commentsLayout.getVisibility() == View.VISIBLE) {
                hideCommentsView();
            }
            if (actionPanel != null) {
                actionPanel.onSingleTap();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // REQUESTING shows progress. COMPLETED and FAILED both hide it, and FAILED also shows the
        // generic branded error dialog. Any other state is ignored.
        binderViewModel.getInviteMemberState().observe(this, new Observer<DataState<Boolean>>() {
            @Override
            public void onChanged(DataState<Boolean> status) {
                if (status.getState() == DataState.State.REQUESTING) {
                    showProgress();
                } else if (status.getState() == DataState.State.COMPLETED) {
                    hideProgress();
                } else if (status.getState() == DataState.State.FAILED) {
                    hideProgress();
                    AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);
                }
            }
        });

        binderViewModel.getBinderMembersCreatedState().observe(this, new Observer<List<BinderMember>>() {
            @Override
            public void onChanged(List<BinderMember> members) {
                // Acts only when an alert manager exists and a not-invited backup user is pending.
                // The alert is dismissed once that user shows up in the created member list.
                if (pingUserAlertsManager != null) {
                    final UserObject inNotInvitedBackupUser = pingUserAlertsManager.getNotInvitedBackupUser();
                    if (inNotInvitedBackupUser != null) {
                        final boolean isContains = BinderUtil.containUser(members, inNotInvitedBackupUser);
                        if (isContains) {
                            // If invited the backup user that tried to notify, dismiss the alert
                            pingUserAlertsManager.dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onWebPageEditStarted() {
        if (presenter != null) {
            EntityBase e = getCurrentPage();
            // Only BinderPage entries can be edited as web notes; other entity types are ignored
            // without feedback. Pages that are not editable get an alert instead of an edit
            // request.
            if (e instanceof BinderPage) {
                BinderPage webPage = (BinderPage) e;
                if (!isPageEditable(webPage)) {
                    showUnableToEditAlert();
                } else {
                    presenter.editWebNote(webPage);
                }
            }
        }
    }

    @Override
    public void openWebEditor(BinderPage page, String content) {
        if (presenter != null) {
            presenter.lockWebEditor(page, content, true);
        }
    }

    @Override
    public void onTitleBarClick(View v) {
        openCurrentFileInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alertAnchorView = view.findViewById(R.id.snackbar_holder);
        commentsLayout = view.findViewById(R.id.layout_comments_layout);
        assignFieldsLayout = view.findViewById(R.id.assign_fields_layout);
        assignFieldsLayout.setOnDragListener(this);
        signFieldContainer = view.findViewById(R.id.sign_filed_layout);
        signeeRecyclerView = view.findViewById(R.id.signee_recyclerview);
        LinearLayoutManager ll = new LinearLayoutManager(ApplicationDelegate.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        signeeRecyclerView.setLayoutManager(ll);
        // With no item animator, signee list updates redraw in place without change animations.
        signeeRecyclerView.setItemAnimator(null);
        signeeListAdapter = new SigneeListAdapter();
        signeeListAdapter.setOnItemClickListener(this);
        signeeRecyclerView.setAdapter(signeeListAdapter);

        bindSignViews(view);

        // The action panel is inflated from a stub here, so actionPanel is null until
        // onViewCreated has run. Some callbacks check for null; pickImage, setShapeDrawTool,
        // showActionPanel and the undo and redo setters expect it to exist.
        ViewStub actionPanelStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        View actionPanelContainer = actionPanelStub.inflate();
        actionPanel = (PageDetailActionPanel) actionPanelContainer.findViewById(R.id.MX_PageDetail_ActionPanel);
        actionPanel.setOnActionPanelEventListener(this);
        // Show or hide the annotation, recording and comments buttons
        actionPanel.showPageAnnotationButtonEnabled(isWhiteboardAllowed(), false);
        actionPanel.showPageRecButtonEnabled(isActionPanelVisible());
        actionPanel.showPageCommentsButtonEnabled(isNotSocialConversation());
        actionPanel.setCallback(this);
        // Default pen, highlight and arrow sizes and colors
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setOnRecordStatusListener(this);
        initEmojiconAutoMentionedTextView();

        // The clip flag reaches the panel only here; a later change to clipActionPending needs its
        // own call.
        actionPanel.setVideoClipEnabled(clipActionPending);

        if (chatConfig != null) {
            actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
        }

        mandatoryReadView = view.findViewById(R.id.layout_transaction_tc);
        readButton = (BrandingBgTextView) view.findViewById(R.id.btn_transaction_action);
        disclaimerText = (TextView) view.findViewById(R.id.tv_transaction_info);
        readButton.setOnClickListener(this);

        // getArguments() must not be null, so the fragment has to be created with an arguments
        // bundle. Defaults are: not view-only, chat id -1, options menu shown, and not transaction
        // terms.
        isViewOnly = getArguments().getBoolean("extra_is_view_only", false);

        // This overwrites any value set earlier through setFeedSequence; -1 means no feed sequence
        // was passed.
        chatId = getArguments().getLong("file_page_feed_sequence", -1);
        showOptionsMenu = getArguments().getBoolean("show_options_menu", true);
        actionPanel.setViewOnly(isViewOnly);
        isTransactionTc = getArguments().getBoolean("extra_is_transaction_tc", false);

        inConversation = this.getArguments().getBoolean("extra_is_from_transaction_overview", false);

        Log.i(TAG, "onCreate: isViewOnly={} mTransactionTC={}", isViewOnly, isTransactionTc);

        super.getCurrentItem();

        // The sign colors are handed over before onViewCreate, so they are already present while
        // the presenter attaches to this view.
        if (presenter != null) {
            presenter.setSignColors(signerColors, signerHandlerColors);
            presenter.onViewCreate(this);
        }
        // An action sheet still registered under the tag "action_sheet", as happens when the
        // fragment manager restores fragments after recreation, gets m() called on it.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).m();
        }

        // On every primary page change, page views, then page buttons, then position-comment state
        // are refreshed in that order.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                PagerFragmentImpl.this.refreshPageViews();
                PagerFragmentImpl.this.refreshPageButtons();
                PagerFragmentImpl.this.updatePositionCommentState();
            }
        });

        // Set up the action bar
        FragmentActivity activity = getActivity();
        Toolbar toolbar = actionPanel.getToolbar();
        // The toolbar becomes the support action bar only when the host is an AppCompatActivity.
        // Otherwise actionBar stays null and the options menu is not enabled.
        if (activity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);

            ActionBar ab = appCompatActivity.getSupportActionBar();
            actionBar = ab;
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                // Empty out the title
                ab.setTitle(" ");
            }
            setHasOptionsMenu(true);
        }
        // The title was set to a single space rather than an empty string because Toolbar keeps
        // its title TextView only for non-empty text. Child index 1 is expected to be that
        // TextView; the instanceof check skips this setup if it is not. Middle ellipsizing keeps
        // both ends of a long file name visible.
        View titleView = toolbar.getChildAt(1);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setEllipsize(TextUtils.TruncateAt.MIDDLE);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCurrentFileInfo();
                }
            });
            titleView.setContentDescription("title");
        }
    }

    @Override
    public void openPdf(BinderFile pdf, String path, String password) {
        Bundle args = new Bundle();
        args.putString("PDFPath", path);
        args.putString("PDFPwd", password);
        // Path and password are always put in the bundle, even when null; the name is added only
        // when pdf is non-null.
        if (pdf != null) {
            args.putString("PDFName", pdf.getName());
        }
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        // The viewer runs full screen in its own MXStackActivity. NEW_TASK lets the start succeed
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void setCommentCount(int count) {
        // Updates are dropped once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    @Override
    public void refreshTitle() {
        updateTitle(getCurrentPage());
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFile(final List<BinderFile> files) {
        // files must not be null. Pages of all files are flattened, in order, into one pager list.
        // An empty list leaves the pager with no pages, but index 0 is still selected.
        Log.d(TAG, "showFile, count={}", files.size());
        List<EntityBase> pages = new ArrayList<>();
        for (BinderFile file : files) {
            pages.addAll(file.getPages());
        }

        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        // Setting index 0 alone does not report a selection when the pager is already at 0, so the
        // selection is also notified explicitly.
        setCurrentItem(0);
        notifyPageSelected(0);

        if (isBinderClip()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void pickImage() {
        // Picking is skipped while actionPanel.isLastActiveImage() returns true.
        if (!actionPanel.isLastActiveImage())
            super.pickImage();
    }

    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartCamera: cameraId={}", videoCaptureSource);
        // cameraFacing and isFullScreenCamera have to be set before startCamera, which runs after
        // them.
        cameraFacing = videoCaptureSource.getValue();
        isFullScreenCamera = false;
        startCamera();
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", videoCaptureSource);
        cameraFacing = videoCaptureSource.getValue();
        isFullScreenCamera = true;
        startCamera();
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
        stopCamera();
        // Both the inline camera and the full-screen camera are stopped, so this works whichever
        // mode was started.
        stopFullScreenCamera(false);
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", videoCaptureSource);
        // Without a floating window service, the switch request is dropped.
        if (floatingWindowService != null) {
            floatingWindowService.setFacing(videoCaptureSource.getValue());
        }
    }

    @Override
    public void onStopRec(View actionPanel) {
        // recordState is reset before checkButtons, so the buttons are recomputed for the
        // not-recording state.
        recordState = 0;
        checkButtons(getCurrentPage());
        setRecording(false);
    }

    @Override
    public void onStrokeSizeChanged(int type, int size) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setStrokeWidth(size);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {
        actionPanel.setShapeDrawTool(style);
    }

    @Override
    public void setSignFileName(SignatureFile entity) {
        // Content-library files get no sign title or sign state.
        if (actionPanel != null && !isContentLibrary()) {
            actionBar.setTitle(entity.getName());
            updateSignState(entity);
            refreshPageViews();
        }
    }

    @Override
    public void showFileWasDeletedError(SignatureFile sf) {
        // With a known creator name outside a content library, the named alert closes the view on
        // cancel. Otherwise the generic delete dialog is used.
        if (!TextUtils.isEmpty(creatorName) && (!mBinder.isContentLibrary())) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK,
                    new MXAlertDialog.OnAlertDialogListener() {

                        @Override
                        public void onCancelled() {
                            closeView();
                        }
                    });
        } else {
            showFileDeleteDialog();
        }
    }

    @Override
    public boolean showFileDeleteDialog() {
        // A suspension consumes exactly one request: the first call after it clears the flag and
        // returns false without showing anything.
        if (actionsSuspended) {
            actionsSuspended = false;
            return false;
        }
        // A non-null alertDialog prevents a second dialog; the method still returns true in that
        // case.
        if (alertDialog == null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore));
            builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this);
            builder.setOnDismissListener(this);
            alertDialog = builder.create();
            super.showDialog(alertDialog, "delete_file_alert_dlg");
        }
        return true;
    }

    /**
     * show no network message
     */
    @Override
    public void showNetworkError(SignatureFile sf) {
        MXAlertDialog.showAlert(getActivity(), getString(R.string.No_Internet_Connection),
                getString(R.string.Please_try_again_once_you_have_a_network_connection), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        closeView();
                    }
                });
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
    }

    @Override
    public void showActionPanel() {
        actionPanel.showActionPanel();
    }

    public void showCreateWhiteBoardAnnotationTray() {
        Log.d(TAG, "showCreateWhiteBoardAnnotationTray()");
        if (actionPanel == null) { // the page is not ready
            return;
        }
        // Edit mode is flagged before the tray opens, and the cancel button is shown whether the
        // tray opens now or on the deferred retry.
        editModeActive = true;
        if (getPrimaryFragment() != null) {
            ((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();
            actionPanel.selectLastActiveTool();
            actionPanel.switchToAnnotationTray();
        } else {
            // The primary page is not there yet, try later
            Log.i(TAG, "Primary item is null");
            // The retry runs on a later main-thread message, after the pager may have created the
            // primary page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switchToAnnotationTray(true);
                }
            });
        }
        actionPanel.showCancelButton();
    }

    @Override
    public void showPagesForSign(List<EntityBase> entities) {
        // Reload page view
        mPager.disableAutoReload();
        mPagerAdapter.reload(entities);

        // Go to first page
        setCurrentItem(0);
        notifyPageSelected(0);
    }

    @Override
    public void showInvalidPassword(final BinderFile pdf) {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The post runs later, so the fragment may already be detached; it then logs
                    // and does nothing.
                    if (getActivity() == null) {
                        Log.w(TAG, "showInvalidPassword: activity destroyed!");
                        return;
                    }

                    PageFragment fragment = getPrimaryFragment();
                    if (fragment != null) {
                        fragment.notifyFileUpdated(pdf);
                    }
                    showEnterPasswordDialog(pdf, ApplicationDelegate.getString(R.string.Title_Incorrect_Password), ApplicationDelegate.getString(R.string.Msg_Try_Again));
                }
            });
        }
    }

    @Override
    public void showPinMessage(boolean isSuccess) {
        SnackbarUtil.show(alertAnchorView, isSuccess ? R.string.Pinned_item_added : R.string.Pinned_item_removed, 0);
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    @Override
    public void redo(View actionPanel) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        actionPanel.setRedoEnabled(enabled);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        actionPanel.setUndoEnabled(enabled);
    }

    @Override
    public void setBookmarkActivated(boolean activated) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
    }

    @Override
    public void sharePage(EntityBase entity) {
        shareEntity(entity);
    }

    @Override
    public void showActionBarRightButton(boolean show) {
        // Stage 1 and content libraries always enable the sign menu. Stage 4 enables it only when
        // the presenter reports every element signed, so presenter must be non-null there. Other
        // stages leave the menu untouched.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            updateSignMenu(true);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            updateSignMenu(presenter.isAllElementSigned(null));
        } else if (mBinder.isContentLibrary() || isContentLibrary()) {
            updateSignMenu(true);
        }
    }

    @Override
    public void showPositionComment(BinderPositionComment c) {
        if (presenter != null) {
            presenter.preNavigateToFlow(c, null, false);
        }
    }

    public void showPositionCommentTip() {
        boolean shown = GlobalSettings.read(PREF_EVER_SHOWN_POSITION_COMMENT_TIPS, false);
        // The tip shows only when it has never been shown, no sign file is open, and position
        // comments are allowed. The stored flag then stops it from showing again.
        if (!shown && presenter != null && presenter.getCurrentSignFile() == null && isPositionCommentAllowed()) {
            Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG).show();
            GlobalSettings.write(PREF_EVER_SHOWN_POSITION_COMMENT_TIPS, true);
        }
    }

    @Override
    public void prepareContentLibraryFileCompleted(BinderFile file) {
        // The event is posted before the activity finishes; getActivity() must be non-null here.
        EventBus.getDefault().post(new ActionEvent(file, 213));
        getActivity().finish();
    }

    public void setFeedSequence(long sequence) {
        // If this is called before onViewCreated, the value is replaced by the argument read
        // there.
        this.chatId = sequence;
    }
}
