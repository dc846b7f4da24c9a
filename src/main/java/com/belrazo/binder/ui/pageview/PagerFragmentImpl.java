package com.belrazo.binder.ui.pageview;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingBgTextView;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.rearrange.RearrangeFileFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import org.parceler.Parcels;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import java.util.List;
import android.app.Activity;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Gravity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import org.greenrobot.eventbus.EventBus;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import androidx.lifecycle.ViewModelProviders;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import java.util.ArrayList;
import android.widget.PopupMenu;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.pageview.sign.SelectSignersForContentFragment;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.TempWhiteBoardUtil;
import com.belrazo.sdk.chat.model.ShareData;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.util.IOUtilsCompat;
import ext.org.apache.commons.lang3.time.DateFormatUtils;
import java.io.FileInputStream;
import android.view.ViewStub;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.baoyz.actionsheet.ActionSheet;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mepsdk.data.DataState;
import android.graphics.BitmapFactory;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ESignDownloadConfirmDialog;
import com.belrazo.core.MEPCoreManager;
import java.io.File;
import java.io.IOException;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.PreActionCallback;
import com.belrazo.sdk.common.PreActionListener;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.graphics.Color;
import android.util.DisplayMetrics;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;

/**
 * Besides the pager view contract, the fragment serves as the action panel listener and callback,
 * the dialog view delegate, the signee list click listener, the clip client's record listener, the
 * floating camera window listener and the drag listener for position comment markers, so many of
 * its public methods are entry points called from those collaborators rather than from here.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView,
        AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    public static final String TAG = "PageView";
    /**
     * Request code 102 is also the value of REQUEST_CODE_EDIT_WEB_NOTE, so onActivityResult sends
     * any result with this code into the web note branch.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;
    /**
     * Requested height and width handed to the bitmap decoders in onCreateVideoWatermark when the
     * clip watermark image is loaded, which keeps the decoded logo small before it is composed
     * onto video frames.
     */
    public static final int WATERMARK_REQ_HEIGHT = 520;
    public static final int WATERMARK_REQ_WIDTH = 320;

    private ProgressBar progressBar;
    private BrandingButtonWithBorder actionButton;
    /**
     * Set to true when a sign field button starts a drag and cleared in notifyFieldStateChange;
     * while it is true setupSignButtons returns at once, so the button row is not rebuilt under a
     * drag in progress.
     */
    private boolean dragInProgress;
    /**
     * Set only by showCreateWhiteBoardAnnotationTray; onPageDoneClick does nothing unless it is
     * true, so the done action publishes a whiteboard page only after the annotation tray was
     * opened that way.
     */
    private boolean editModeActive;
    /**
     * The action menu item found in onCreateOptionsMenu; it stays null until the options menu is
     * built, and updateSignMenu and setBackProgressState relabel it as Send, Use or Finish or swap
     * in a spinner.
     */
    private MenuItem menuItem;
    /**
     * The more menu item; sign flows hide it while the sign action item is shown, and
     * updateSignProgress hides it during signing.
     */
    private MenuItem backMenuItem;
    /**
     * Bound floating camera service, set in the floating connection's onServiceConnected and
     * cleared in onServiceDisconnected; isFloatingCameraOpened and getFloatingCameraFacing read
     * it.
     */
    private FloatingWindowService floatingWindowService;
    /**
     * Created once on the first startFloatingCamera and reused for later binds; stopFloatingCamera
     * unbinds with it and then nulls it so a second stop does not unbind again.
     */
    private ServiceConnection floatingServiceConnection;
    /**
     * Full name of the creator of the current sign file, refreshed by updateSignFile, showSign and
     * the decline popup; showFileWasDeletedError uses a non-empty value to name the creator in its
     * alert.
     */
    private String creatorName;
    /**
     * Camera facing value taken from the VideoCaptureSource in onStartCamera or
     * onStartFullScreenCamera and used when the permission or overlay grant arrives later.
     */
    private int cameraFacing;
    private EmojiconAutoMentionedTextView mentionTextView;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View positionCommentsLayout;
    /**
     * Looked up by binder id from ActionListenerManager in onCreate and may be null; chatConfig
     * comes from it and also stays null when it is absent.
     */
    private ChatControllerImpl chatController;
    /**
     * Optional chat configuration; a null value places no limits in isWhiteboardAllowed,
     * isSignAllowed and isPositionCommentAllowed, while a present one can turn off annotation,
     * e-sign or position comments.
     */
    private ChatConfig chatConfig;
    /**
     * The "file deleted" alert; while it is non-null showFileDeleteDialog does not build another,
     * and onDismiss clears it before closing the view.
     */
    private AlertDialogFragment alertDialog;
    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecyclerView;
    private SigneeListAdapter signeeListAdapter;
    private LinearLayout assignFieldsLayout;

    private SignFieldButton signatureButton;
    private SignFieldButton initialsButton;
    private SignFieldButton signFieldButton;
    private SignFieldButton dateFieldButton;
    private SignFieldButton checkboxFieldButton;
    private View mandatoryReadView;
    private BrandingBgTextView readButton;
    private TextView disclaimerText;
    /**
     * Read lazily from the fragment arguments under "MandatoryReadAttachmentVO.KEY" the first time
     * updateMandatoryReadView runs with isTransactionTc set, then reused for the read button
     * label, disclaimer and the event posted from onClick.
     */
    private MandatoryReadAttachmentVO mandatoryReadAttachment;
    /**
     * Created on the first checkShowPingUserAlerts call and anchored to the snackbar holder view;
     * the members observer in onStart dismisses its alert once the backup user joins.
     */
    private PingUserAlertsManager pingUserAlertsManager;
    private AlertDialogFragment alertDialog2;

    /**
     * Page or file shown when recording started, captured in onRecordStarted, so onRecordStopped
     * attaches the clip to that entity even if the user swiped to another page meanwhile.
     */
    private EntityBase currentEntity;
    private ActionBar actionBar;
    /**
     * Inflated from a view stub in onViewCreated and set to null in onDestroy after its listener
     * is removed; calls made after that must check for null.
     */
    private PageDetailActionPanel actionPanel;
    // View for edit comments text
    private View commentsLayout;
    private BinderViewModel binderViewModel;
    /**
     * Created and initialized with the binder in onCreate and set to null in onDestroy after
     * cleanup, which is why most callers test it first.
     */
    private PagerPresenter presenter;

    // View used to show contextual alerts
    private View alertAnchorView;

    /**
     * Bound to the looper of the thread that constructs the fragment; posting through it defers UI
     * work to a later loop pass, after the pager or its reloaded pages have had a chance to
     * settle.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate to true only on API 21 and later; setRecording returns early while it is
     * false, and it also decides whether RecordService is bound, whether the screen capture prompt
     * may appear and whether cameras are torn down when recording ends.
     */
    private boolean clipActionPending = false;
    /**
     * One-shot flag set before a delete or move started by the user; the next showFileDeleteDialog
     * call consumes it and returns false instead of telling the user that the file was deleted.
     */
    private boolean actionsSuspended = false;
    /**
     * onStart runs on every start, but the LiveData observers must be registered only once for
     * this fragment, so the first onStart sets this and later calls return early.
     */
    private boolean stateObserversAdded = false;

    /**
     * Bound in onPageRecordClick with BIND_AUTO_CREATE and unbound in onDestroy; the RecordService
     * it delivers receives the screen capture result and is handed to VideoClipClientImpl in
     * setRecording.
     */
    private ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // A bind can complete after the fragment has lost its activity; the service reference
            // is then left unset.
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }

            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Cleared on disconnect, so the screen capture result branch in onActivityResult skips
            // the service while it is absent.
            recordService = null;
        }
    };

    /**
     * Current camera preview view, taken either from the floating window service or from the
     * action panel's full-screen camera and cleared when both stop; setCameraView forwards every
     * change to the clip client.
     */
    private CameraView cameraView = null;

    // recording state: 0 -> normal, 1 -> reach max size limit
    private int recordState = 0;

    private boolean isFullScreenCamera = false;
    private boolean isViewOnly = false;
    private boolean isTransactionTc = false;
    private boolean inConversation = false;
    /**
     * Feed sequence passed in as "file_page_feed_sequence" or through setFeedSequence; -1 means
     * the viewer was not opened from a chat feed, and many menu items appear only for one of those
     * two cases.
     */
    private long chatId = -1L;

    /**
     * Registered on LocalBroadcastManager in onCreate and unregistered in onDestroyView; an
     * "action_kill_activity" broadcast finishes the hosting activity.
     */
    BroadcastReceiver killActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_kill_activity")) {
                getActivity().finish();
            }
        }
    };

    /**
     * Read from the "show_options_menu" argument, default true; onCreateOptionsMenu inflates the
     * menu only when it is set.
     */
    private boolean showOptionsMenu;
    private BelrazoClipClient clipClient;
    private PopupWindow popupWindow;
    private RecordService recordService;
    private ConstraintLayout constraintLayout;
    private TextView infoText;
    private TextView cameraStatusView;
    /**
     * Signer colors and the matching handler colors are loaded from resource arrays and indexed by
     * signee position modulo the array length, so each signee keeps a stable color pair.
     */
    private String[] signerColors;
    private String[] signerHandlerColors;

    /**
     * Shows the more item and hides the action item, each only if the menu has already been
     * created.
     */
    private void updateMenuItemsVisibility() {
        if (backMenuItem != null) {
            backMenuItem.setVisible(true);
        }
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private void showPrimaryOriginalImage() {
        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment != null) {
            pageFragment.showOriginalImage();
        }
    }

    /**
     * Picks the entity to rearrange the same way openCurrentFileInfo does: the sign file in sign
     * stage 3, otherwise the current page or file. A page is replaced by its file, the file is
     * copied into a BinderFileVO marked as a sign file when the entity is one, and
     * RearrangeFileFragment opens with it under "vo". A page without a file opens nothing.
     */
    private void performRearrange() {
        EntityBase entity = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            entity = presenter.getCurrentSignFile();
        } else {
            entity = getCurrentPage();
        }
        if (entity != null) {
            Bundle bundle = new Bundle();
            BinderFile binderFile = null;
            if (entity instanceof BinderFile) {
                binderFile = (BinderFile) entity;
            } else if (entity instanceof BinderPage) {
                binderFile = ((BinderPage) entity).getFile();
            }
            if (binderFile != null) {
                BinderFileVO vo = new BinderFileVO();
                vo.setSignFile(entity instanceof SignatureFile);
                vo.copyFrom(binderFile);
                bundle.putParcelable("vo", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, RearrangeFileFragment.class, bundle);
            }
        } else {
            Log.w(TAG, "performRearrange: invalid file!");
        }
    }

    /**
     * Enters signing for the presenter's current sign file: it reloads and forces the signee list,
     * pushes the pager below the action bar, switches to edit mode and prepares annotation labels
     * before asking the presenter to initialize signing. Called for the
     * REQUEST_CODE_DELETE_ASSIGN_FIELDS result and when a saved sign stage 4 is restored; errors
     * are only logged.
     */
    private void startSignNow() {
        refreshSigneeList(true);

        applyActionBarTopMargin();
        onEditMode(true);
        initAnnotationData();

        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startSignNow: success");
                // The callback can arrive after the fragment has been detached, so the UI steps
                // run only while an activity is still attached.
                if (getActivity() != null) {
                    updateSignFile(presenter.getCurrentSignFile());
                    // Runs on a later loop pass, after the page reload started by updateSignFile,
                    // then puts the primary page into signing with the Finish item disabled and
                    // hides the main toolbar.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getPrimaryFragment().startSign(true);
                                updateSignMenu(false);
                                updatePagination();
                                actionBar.setTitle(ApplicationDelegate.getString(R.string.Sign_Document));
                                actionPanel.hideMainToolBar();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "startSignNow: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Requests the permissions under code 20210 and, once all are granted, starts the full-screen
     * camera if isFullScreenCamera is set or the floating camera otherwise; onStartCamera and
     * onStartFullScreenCamera set that flag and cameraFacing before calling here.
     */
    private void startFullscreenCamera() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        PermissionHelper.ResultListener listener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
                if (isFullScreenCamera) {
                    startFullScreenCamera(cameraFacing);
                } else {
                    startFloatingCamera(cameraFacing);
                }
            }
        };

        mPermissionHelper.checkAndRequestPermissions(activity, 20210, listener);
    }

    /**
     * Called from onPageRecordClick just after the RecordService bind is started; because binding
     * completes asynchronously, the capture result branch in onActivityResult only proceeds when
     * recordService has been connected by then.
     */
    private void requestScreenCapture() {
        if (clipActionPending) {
            // The system screen-capture prompt is shown only for a pending clip action with
            // fullscreen clipping enabled; its result returns to this fragment with request code
            // REQUEST_CODE_SCREEN_CAPTURE. Every other path starts recording directly.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
            } else {
                setRecording(true);
            }
        } else {
            setRecording(true);
        }
    }

    /**
     * Returns early when no floating service is bound. The camera is stopped and the service
     * unbound only while a connection object exists, and that object is cleared afterwards so a
     * repeated call does not unbind twice; stopService is sent whenever a context is available.
     */
    private void stopFloatingCamera() {
        if (floatingWindowService == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }

        Context context = getContext();
        if (context != null) {
            if (floatingServiceConnection != null) {
                floatingWindowService.stopCamera();
                context.unbindService(floatingServiceConnection);
                floatingServiceConnection = null;
            }

            Intent intent = new Intent(context, FloatingWindowService.class);
            context.stopService(intent);
        }
    }

    /**
     * Posted to a later loop pass, then puts the primary page into the mode for the current sign
     * stage: stage 1 assigns fields, stage 2 signs with startSign(false) and stage 4 with
     * startSign(true). Other stages change nothing.
     */
    private void updateAccordingToSignStatus() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    /**
     * Sets the pager's top margin to the action bar height so sign mode pages start below the
     * toolbar; the cast requires the pager to sit in a LinearLayout.
     */
    private void applyActionBarTopMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPager.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    /**
     * For a BinderPage inside a file with pages, the index and total are counted within that file
     * rather than across the pager. For example, pager position 7 showing the third page of a
     * five-page file yields "3 of 5", while a file entry or a page without a file falls back to
     * pager position plus one over the adapter count.
     */
    private void updatePagination() {
        // check pagination
        int currentPosition = mPager.getCurrentItem();
        int totalCount = mPagerAdapter.getCount();
        EntityBase entityBase = mPagerAdapter.getPage(currentPosition);
        if (entityBase instanceof BinderPage) {
            BinderFile file = ((BinderPage) entityBase).getFile();
            if (file != null && file.getPageCount() > 0) {
                currentPosition = file.getPages().indexOf(entityBase);
                totalCount = file.getPageCount();
            }
            actionPanel.showPaginationView(true);
        } else {
            actionPanel.showPaginationView(false);
        }

        // The bottom margin keeps the pagination bar above whatever panel covers the page: a fixed
        // dimension in sign stages 2 and 1, else the measured height of the mandatory read bar
        // while it is shown, else 0.
        int margin = 0;
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_86);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_188);
        } else if (mandatoryReadView != null && mandatoryReadView.isShown()) {
            margin = mandatoryReadView.getMeasuredHeight();
        }

        //update pagination
        actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, currentPosition + 1, totalCount),
                (totalCount != 1 && mPagerVO != null && mPagerVO.getTransaction() == null), margin);

        // Previous and next buttons are refreshed only while a sign file is open.
        if (presenter.getCurrentSignFile() != null) {
            actionPanel.updatePaginationButtons(currentPosition, totalCount);
        }
    }

    /**
     * Shows how many of my signee's elements are filled. The bar's maximum is the element count
     * times 100 so animateProgress can move smoothly; with 4 elements the maximum is 400 and 3
     * signed animates to 300. With nothing signed the progress is set to the element count (4 of
     * 400, a sliver). The button reads Submit once every element is signed and Next before that,
     * and onNextSign depends on that text.
     */
    private void updateSignProgress() {
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderSignee signee = presenter.getCurrentSignFile().mySignee();
            if (signee != null) {
                if (backMenuItem != null) {
                    backMenuItem.setVisible(false);
                }

                if (constraintLayout != null && constraintLayout.getVisibility() == View.GONE) {
                    constraintLayout.setVisibility(View.VISIBLE);
                }
                if (infoText != null) {
                    String typeString = getResources().getQuantityString(R.plurals.number_items_to_fill_in,
                            signee.getElementCount(), signee.getElementCount());
                    infoText.setText(typeString);
                }
                int signedCount = presenter.getSignedElementCount();

                if (cameraStatusView != null) {
                    cameraStatusView.setText(ApplicationDelegate.getString(R.string.signed_count_format, signedCount, signee.getElementCount()));
                }
                if (progressBar != null) {
                    progressBar.setMax(signee.getElementCount() * 100);
                    if (signedCount == 0) {
                        progressBar.setProgress(signee.getElementCount());
                    } else {
                        animateProgress(progressBar, signedCount);
                    }
                }
                if (actionButton != null) {
                    if (signedCount == signee.getElementCount()) {
                        actionButton.setText(ApplicationDelegate.getString(R.string.Submit));
                    } else {
                        actionButton.setText(ApplicationDelegate.getString(R.string.Next));
                    }
                }
            }
        }
    }

    /**
     * Re-applies the sign menu of the current sign stage, keeping the menu item's enabled state.
     */
    private void refreshActionBarMenu() {
        updateSignMenu(menuItem == null || menuItem.isEnabled());
    }

    /**
     * The title follows the page now shown.
     */
    private void refreshPageViews() {
        updateTitle(getCurrentPage());
    }

    /**
     * Sign mode for the signer: the Finish menu starts disabled and the pagination bar makes room
     * for the sign bar.
     */
    private void enterSignMode() {
        updateSignMenu(false);
        updatePagination();
    }

    /**
     * Menu action 8 is offered by no menu here.
     */
    private void showMoreActions() {
        Log.w(TAG, "showMoreActions: no more actions");
    }

    /**
     * Write access is false before the presenter exists and after onDestroy has cleared it.
     */
    private boolean canWrite() {
        return (presenter != null) ? presenter.canWrite() : false;
    }

    /**
     * While the clip action panel is open, a tap only hides pending comment markers and adds
     * nothing. Otherwise a bundle with binder id, page id and the tap's x and y becomes the tag of
     * the comment input, which the IME send action reads and onDragChanged updates; when mBinder
     * is null the bundle stays empty and send reads 0 for both coordinates.
     */
    @Override
    public void addPositionComment(float x, float y) {
        if (actionPanel != null && actionPanel.isClipActionPanelShown()) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle bundle = new Bundle();
        if (mBinder != null) {
            bundle.putString("binderId", mBinder.getObjectId());

            bundle.putString("pageId", getCurrentPage().getId());
            bundle.putFloat("x", x);
            bundle.putFloat("y", y);
        }

        if (mentionTextView != null && positionCommentsLayout != null) {
            positionCommentsLayout.setVisibility(View.VISIBLE);
            mentionTextView.requestFocus();
            mentionTextView.setTag(bundle);
            UIDevice.showSoftKeyboard(getActivity(), mentionTextView);
        }
    }

    @Override
    public boolean canAddPage() {
        // Java groups this as (write permission and presenter present) ? presenter.hasAddFile() :
        // false, so the result is true only when all three hold.
        return hasWritePermission() && (presenter != null) ? presenter.hasAddFile() : false;
    }

    @Override
    public boolean canCreateToDo() {
        // Grouped like canAddPage: true only with write permission, a presenter and
        // presenter.hasTodo().
        return hasWritePermission() && (presenter != null) ? presenter.hasTodo() : false;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    /**
     * Rotation is refused in social conversations, without write permission and for whole-file
     * entries; for a page the decision goes to BinderPageUtil.canRotate.
     */
    @Override
    public boolean canRotatePage() {
        if (BinderUtil.isSocialConversation(mBinder)) {
            return false;
        }
        if (!hasWritePermission()) {
            return false;
        }
        EntityBase entityBase = getCurrentPage();
        if (entityBase instanceof BinderFile) {
            return false;
        }
        return BinderPageUtil.canRotate((BinderPage) entityBase);
    }

    /**
     * Sets which action panel buttons are enabled for a page or file. Checks run in order and
     * several return early: a content library hides the toolbar and goes view only; SR binders
     * turn off crop, comments, recording, annotation and sign; a null entity turns off annotation,
     * comments and recording; a sign file in stage 3 leaves only comments, behind a feature flag.
     * Otherwise annotation, laser and crop follow the page and member privileges, recording
     * follows clip support, and the main toolbar is refreshed only outside stages 1, 2 and 4.
     */
    protected void checkButtons(EntityBase entityBase) {
        boolean isAnnotationAvailable = false;
        boolean isLaserAvailable = false;
        boolean isCropAvailable = false;

        if (actionPanel == null) {
            return;
        }

        if (mBinder.isContentLibrary() || isContentLibrary()) {
            actionPanel.hideMainToolBar();
            actionPanel.setViewOnly(true);
            return;
        }

        if (mBinder.isSR()) {
            actionPanel.showCropButton(false);
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showPageRecButtonEnabled(false);
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showSignBtnEnabled(false);
            return;
        }

        // ACD binders keep the sign button hidden but continue through the remaining checks.
        if (mBinder.isACD()) {
            actionPanel.forceHideSignButton(true);
        }

        BinderMemberPrivileges memberPrivileges = null;
        if (presenter != null) {
            memberPrivileges = presenter.getBinderMemberPrivileges();
        }
        boolean hasWritePermission = hasWritePermission();

        if (entityBase == null) {
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showPageRecButtonEnabled(false);

            return;
        }

        if (presenter != null) {
            presenter.checkBookmarkFlag(getCurrentSignEntity());
        }

        // A sign file in view stage 3 has its own fixed set; outside stage 3 the sign button
        // depends on write permission and isSignAllowed.
        if (entityBase instanceof SignatureFile || presenter.getCurrentSignFile() != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                actionPanel.showPageAnnotationButtonEnabled(false, false);
                actionPanel.showPageCommentsButtonEnabled(Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) && isNotSocialConversation());
                actionPanel.showPageRecButtonEnabled(false);
                actionPanel.showSignBtnEnabled(false);
                actionPanel.showCropButton(false);
                actionPanel.updateMainToolbar();
                return;
            }
        } else {
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(hasWritePermission && isSignAllowed());
            }
        }

        // File
        if (entityBase instanceof BinderFile && ((BinderFile) entityBase).isResourceConverting()) {
            actionPanel.showPageCommentsButtonEnabled(false);
        } else {
            actionPanel.showPageCommentsButtonEnabled(isNotSocialConversation());
        }

        // Page
        if (entityBase instanceof BinderPage) {
            BinderPage page = (BinderPage) entityBase;

            // Type 20 pages are gated by canCreateNote() instead of the whiteboard setting.
            if (page.getType() == 20) {
                isAnnotationAvailable = canCreateNote();
            } else {
                isAnnotationAvailable = isWhiteboardAllowed();
            }

            if (memberPrivileges != null) {
                // When privileges are known, annotation additionally needs page support and the
                // member's annotate right; without privileges the whiteboard or note decision
                // stands alone.
                isAnnotationAvailable = BinderPageUtil.isAnnotationAvailable(page) && memberPrivileges.canAnnotate() && isAnnotationAvailable;
            }
            isLaserAvailable = BinderPageUtil.isLaserAvailable(page);
            isCropAvailable = BinderPageUtil.isCropAvailable(page);
        }

        // The laser pointer also needs write permission, unlike the annotation button itself.
        actionPanel.showPageAnnotationButtonEnabled(isAnnotationAvailable, hasWritePermission && isLaserAvailable);
        actionPanel.showCropButton(hasWritePermission && isCropAvailable);

        // While a recording runs the record button keeps its current state.
        if (!actionPanel.isRecStarted()) {
            actionPanel.showPageRecButtonEnabled(isActionPanelVisible());
        }

        // If the new page does not support annotation, an annotation session already in progress
        // is stopped.
        if (entityBase instanceof BinderPage) {
            if (!BinderPageUtil.isAnnotationAvailable(((BinderPage) entityBase))) {
                if (isEditingMode()) {
                    actionPanel.stopAnnotation();
                }
            }
        }

        // Disable recording where clip is not supported.
        if (entityBase instanceof BinderPage) {
            if (!presenter.isClipSupported(((BinderPage) entityBase))) {
                actionPanel.showPageRecButtonEnabled(false);
            }
        } else if (entityBase instanceof BinderFile) {
            if (!presenter.isClipSupported(((BinderFile) entityBase).getFirstPage())) {
                actionPanel.showPageRecButtonEnabled(false);
            }

            if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)) {
                actionPanel.showPageCommentsButtonEnabled(false);
                Log.w(TAG, "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
            }
        }
        // update main toolbar if not in Sign mode
        if (AnnotationDataMgr.getInstance().getSignStage() != 2 &&
                AnnotationDataMgr.getInstance().getSignStage() != 4 &&
                AnnotationDataMgr.getInstance().getSignStage() != 1) {
            if (isViewOnly) {
                actionPanel.showActionPanel();
            } else {
                actionPanel.updateMainToolbar();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                String defaultText = args.getString("defaultText", "");
                editText.setText(defaultText);
            }
            editText.selectAll();
            return view;
        } else if ("add_to_do_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);
            editText.setAdapter(mentionedPeopleAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPopupShowing() {
                    if (mentionedPeopleAdapter != null) {
                        MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                    }
                }

                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionedPeopleAdapter != null) {
                        mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }
            });
            Bundle args = dialog.getArguments();
            if (args != null) {
                String defaultText = args.getString("defaultText", "");
                editText.setText(defaultText);
            }
            // The to-do dialog opens with its positive button disabled (showAddToDoDialog sets
            // that), and this watcher enables it only while the trimmed text is non-empty, so
            // whitespace alone cannot be submitted.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = s.toString().trim();
                    if (content.length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        } else if ("enter_password_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_password, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Hint_Enter_Password);
            return view;
        }
        return null;
    }

	/**
	 * True only while a clip client exists and reports recording started.
	 */
	protected boolean isRecordingStarted() {
		if (null != clipClient && clipClient.isRecordingStarted()) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Runs when field assignment is finished. For an anonymous binder it broadcasts
     * ACTION_COMPLETE_SIGN and closes the viewer; otherwise it navigates to the sign file view and
     * re-attaches the adapter on a later loop pass. With needPostLog the creation activity log is
     * posted and SignSendFragment opens.
     */
    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile signatureFile, boolean needPostLog) {
        if (assignFieldsLayout != null) {
            assignFieldsLayout.setVisibility(View.GONE);
        }
        hideSelectContextMenu();
        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment == null) {
            Log.w("PageView", "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            pageFragment.doneEdit(false);
        }
        if(mBinder.isAnonymousBinder()){
            Intent intent = new Intent(SdkIntent.ACTION_COMPLETE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            onPageCloseClick(null);
        }else{
            Navigator.navigateToViewSignAtFile(getContext(), mBinder, signatureFile, false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter is set again after the navigation call has returned.
                    mPager.setAdapter(mPagerAdapter);
                }
            });
        }
        if (needPostLog) {
            PostActivityUtil.postSignatureCreatedActivityLog(signatureFile, mBinder.getObjectId());
            UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8),
                    SignSendFragment.class, null);
        }
    }

    @Override
    public void checkSigneeHasElement(BinderPageElement element) {
        if (signeeListAdapter != null) {
            signeeListAdapter.checkSigneeHasElement();
        }
    }

    @Override
    public void getSelectElement(SvgElement element) {
        if (SignUtils.isSignElement(element.getElementType())) {
            if (signeeListAdapter != null) {
                signeeListAdapter.checkSelectSignee(element);
            }
        }
    }

    /**
     * Opens the sign file view after a decline, passing chatId so the view keeps its feed context,
     * and re-attaches the adapter on a later loop pass.
     */
    @Override
    public void declinedSuccess() {
        Navigator.navigateToViewSignAtFile(getContext(), mBinder, presenter.getCurrentSignFile(), false, chatId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPager.setAdapter(mPagerAdapter);
            }
        });
    }

    /**
     * For anonymous binders the decline broadcast goes out before the viewer closes, so listeners
     * outside this screen hear about it.
     */
    @Override
    public void closeView() {
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        onPageCloseClick(null);
    }

    /**
     * Returns silently without a network connection; doneAssignFieldsConfirmed checks the
     * connection again.
     */
    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        doneAssignFieldsConfirmed();
    }

    @Override
    public void deleteSelectedElement() {
        getPrimaryFragment().deleteSelectedElement();
    }

    @Override
    public boolean isFloatingCameraOpened() {
        return floatingWindowService != null && floatingWindowService.isCameraOpened();
    }

    /**
     * Returns -1 when no floating camera service is bound.
     */
    @Override
    public int getFloatingCameraFacing() {
        if (null != floatingWindowService) {
            return floatingWindowService.getCameraFacing();
        }
        return -1;
    }

    /**
     * Reports 0 unless the action panel's toolbar exists and is visible.
     */
    @Override
    public float getToolBarHeight() {
        if (actionPanel.getToolbar() != null
                && actionPanel.getToolbar().getVisibility() == View.VISIBLE) {
            return actionPanel.getToolbar().getHeight();
        } else {
            return 0;
        }
    }

    /**
     * The primary page finishes its assigned fields before the presenter saves them, and edit mode
     * ends last; if copying the signature fails the presenter reports back through
     * copySignatureFailed, which can retry the same call.
     */
    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField(false, null, null);
        onEditMode(false);
    }

    /**
     * Shows an alert that users in the list may need a ping; its invite action adds the backup
     * user unless the board member limit would be exceeded. Progress and failure of that
     * invitation come back through the view model states observed in onStart.
     */
    @Override
    public void checkShowPingUserAlerts(List<String> userList, List<BinderMember> members) {
        if (pingUserAlertsManager == null) {
            pingUserAlertsManager = new PingUserAlertsManager(getActivity(), alertAnchorView);
        }
        // Without a binder no alert is shown.
        if (mBinder != null)
        pingUserAlertsManager.checkIfNeedShowAlert(mBinder.getUserBinder(), userList, members,
                new PingUserAlertsManager.OnActionListener() {
                    @Override
                    public void inviteMember(final UserObject user) {
                        if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), members.size())) {
                            binderViewModel.inviteBackupUser(user.getUserId());
                        }
                    }
                });
    }

    /**
     * Hides the assign layout and the sign bar before the primary page finishes signing, then
     * leaves edit mode.
     */
    @Override
    public void doneSign() {
        if (assignFieldsLayout != null) {
            assignFieldsLayout.setVisibility(View.GONE);
        }
        if(constraintLayout != null){
            constraintLayout.setVisibility(View.GONE);
        }
        getPrimaryFragment().doneSign();
        onEditMode(false);
    }

    /**
     * Height of the sign bar while visible, else 0.
     */
    @Override
    public float getSignBarHeight() {
        if (constraintLayout != null && constraintLayout.getVisibility() == View.VISIBLE) {
            return constraintLayout.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public boolean isAllElementSigned(String signFileId) {
        return presenter.isAllElementSigned(signFileId);
    }

    /**
     * setBackProgressState(true) gives back the back button and action item the failed call had
     * locked. The title and message depend on whether the failure came from the network; Retry
     * locks them again and repeats doneAssignField with the same arguments, while Dismiss leaves
     * the screen as it is.
     */
    @Override
    public void copySignatureFailed(boolean needCreateSign, String dstPath, String signElementPath, boolean netWorkError) {
        setBackProgressState(true);
        String title = netWorkError ? ApplicationDelegate.getString(R.string.No_Internet_Connection) : ApplicationDelegate.getString(R.string.Something_went_wrong);
        String message = netWorkError ? ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection)
                : ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(title).setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setBackProgressState(false);
                        presenter.doneAssignField(needCreateSign, dstPath, signElementPath);
                    }
                });
        builder.show();
    }

    /**
     * Same pattern as copySignatureFailed, but Retry repeats the content library copy with the
     * same binder id, folder and file.
     */
    @Override
    public void copyFileFailed(String currentBinderId, BinderFolder folder, BinderFile file, boolean netWorkError) {
        setBackProgressState(true);
        String title = netWorkError ? ApplicationDelegate.getString(R.string.No_Internet_Connection) : ApplicationDelegate.getString(R.string.Something_went_wrong);
        String message = netWorkError ? ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection)
                : ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(title).setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setBackProgressState(false);
                        presenter.copyFileForContentLibrary(currentBinderId, folder, file);
                    }
                });
        builder.show();
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    /**
     * Moves only when the adapter knows the page; a position of -1 leaves the pager where it is.
     */
    @Override
    public void jumpToPage(BinderPage bPage) {
        if (mPagerAdapter != null) {
            int index = mPagerAdapter.getPagePosition(bPage);
            if (index != -1 && mPager != null) {
                mPager.setCurrentItem(index);
            }
        }
    }

    /**
     * A null args is replaced with an empty bundle; sign flows open as a half flow, others as a
     * full flow.
     */
    @Override
    public void navigateToFlow(BinderFlow flow, Bundle args, boolean isSign) {
            if(args == null){
                args = new Bundle();
            }
        if (isSign) {
            Navigator.navigateToHalfFlow(getActivity(), flow, args);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, args);
        }
    }

    /**
     * Opens the file picker in the container activity class from Navigator.getActivity(8) with the
     * given arguments under the tag "SelectFilesFragment".
     */
    @Override
    public void navigateToFileSelector(Bundle args) {
        Class container = Navigator.getActivity(8);
        UIDevice.showAdaptiveUI(getActivity(), container, SelectFilesFragment.class.getName(),
                args, "SelectFilesFragment");
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

    /**
     * False when the comments layout was never found.
     */
    public boolean isCommentsViewShowing() {
        if (commentsLayout == null) {
            return false;
        }
        return commentsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The action panel is returned to its normal state before the comments layout is hidden, and
     * the keyboard is closed along with it.
     */
    @Override
    public void hideCommentsView() {
        actionPanel.toggleActionPanelState(true);
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsLayout);
        }
    }

    /**
     * Wires the position comment input. While the input has focus the window resizes for the
     * keyboard, and it pans once focus leaves. The send action creates a comment at the x and y
     * stored in the view's tag, truncated to int pixels, with the mentioned user ids. Mention
     * suggestions are attached only outside public conversations; a missing presenter counts as
     * not public.
     */
    public void initEmojiconAutoMentionedTextView() {
        positionCommentsLayout = mRootView.findViewById(R.id.layout_position_comments_layout);
        mentionTextView = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        mentionTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mentionTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEND && presenter != null) {
                    // the tag holds the x/y position of the new comment on the page
                    Bundle position = (Bundle) v.getTag();
                    BinderPage page = new BinderPage();
                    page.setObjectId(mBinder.getObjectId());
                    page.setId(getCurrentPage().getId());
                    String content = ((EditText) v).getText().toString();
                    // Empty text sends nothing and leaves the box open.
                    if (!TextUtils.isEmpty(content)) {
                        presenter.createPositionComments(page, (int) position.getFloat("x"),
                                (int) position.getFloat("y"), content, null, 0L,
                                MentionedPeopleUtil.getMentionedUserIds(content,
                                        mentionedPeopleAdapter.getOriginalValues(), mBinder.getUserBinder()));
                        doneCreatePositionComments();
                    }
                }
                return false;
            }
        });
        if (presenter == null || !presenter.isPublicConversation()) {
            mentionTextView.setAdapter(mentionedPeopleAdapter);
        }
        mentionTextView.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }

            @Override
            public void onPopupShowing() {
                if (mentionedPeopleAdapter != null) {
                    MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                }
            }
        });
        mentionTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * Has effect only while the position comment box is visible: the action panel is restored, the
     * text cleared, the keyboard hidden and any pending marker on an image page removed.
     */
    @Override
    public void doneCreatePositionComments() {
        if (positionCommentsLayout != null && positionCommentsLayout.getVisibility() == View.VISIBLE) {
            actionPanel.toggleActionPanelState(true);
            mentionTextView.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mentionTextView);
            positionCommentsLayout.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    @Override
    public void hideActionPanel() {
        actionPanel.hideActionPanel();
    }

    /**
     * Files never paginate; pages do unless their type is 1.
     */
    @Override
    public boolean isPaginationEnabled() {
        EntityBase currentPage = getCurrentPage();
        if (currentPage instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) currentPage;
            return binderPage.getType() != 1;
        }
        return false;
    }

    @Override
    public boolean isUrlPage() {
        EntityBase currentPage = getCurrentPage();
        // True only for a BinderPage of type 60.
        return currentPage instanceof BinderPage && ((BinderPage) currentPage).getType() == 60;
    }

    @Override
    public boolean isWebNote() {
        return BinderPageUtil.isWebNote(getCurrentPage());
    }

    /**
     * Called when a dragged field has been placed or dropped. It clears dragInProgress and
     * re-enables the button for that field type: 60 signature, 70 initials, 80 date, 90 the text
     * field button, 100 checkbox, and 0 all five. Unknown types re-enable nothing.
     */
    @Override
    public void notifyFieldStateChange(int fieldType) {
        super.notifyFieldStateChange(fieldType);
        dragInProgress = false;
        // re-enable the field button(s) once the dragged field has been handled
        switch (fieldType) {
            case 0:
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                if (signFieldButton != null) {
                    signFieldButton.setEnabled(true);
                }
                if (signatureButton != null) {
                    signatureButton.setEnabled(true);
                }
                if (dateFieldButton != null) {
                    dateFieldButton.setEnabled(true);
                }
                if (checkboxFieldButton != null) {
                    checkboxFieldButton.setEnabled(true);
                }
                break;
            case 60:
                if (signatureButton != null) {
                    signatureButton.setEnabled(true);
                }
                break;
            case 70:
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                break;
            case 80:
                if (dateFieldButton != null) {
                    dateFieldButton.setEnabled(true);
                }
                break;
            case 90:
                if (signFieldButton != null) {
                    signFieldButton.setEnabled(true);
                }
                break;
            case 100:
                if (checkboxFieldButton != null) {
                    checkboxFieldButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
    /**
     * These tags must match those checked in getView and onClickPositive; a dialog shown under
     * another tag is not dispatched there.
     */
    private static final String ADD_TODO_DLG = "add_to_do_dlg";
    private static final String DELETE_FILE_DLG = "delete_file_dlg";
    private static final String RENAME_DLG = "rename_dlg";
    private static final String ROTATE_PAGE_DLG = "rotate_page_dlg";
    private static final String ENTER_PASSWORD_DLG = "enter_password_dlg";
    private static final String REARRANGE_PAGES_DLG = "rearrange_pages_dlg";
    /**
     * Request code used when WEditorFragment opens in onLockWebEditorSuccess; its result unlocks
     * the editor in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_WEB_NOTE = 102;
    /**
     * Result of the signer picker opened by toChooseSignee.
     */
    private static final int REQUEST_CODE_ASSIGN_FIELDS = 138;
    /**
     * Result of the signature and initials screen opened by startSignNow(SignatureFile); an OK
     * result starts signing.
     */
    private static final int REQUEST_CODE_DELETE_ASSIGN_FIELDS = 139;
    /**
     * Result of the decline reason screen; the reason is read from "KEY_DECLINE_REASON".
     */
    private static final int REQUEST_CODE_DECLINE_SIGN = 125;
    /**
     * Result of the overlay settings screen opened by startFloatingCamera.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    /**
     * Result of the system screen capture prompt opened by requestScreenCapture.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 129;
    /**
     * Permission request code shared by onClipClick and setRecording.
     */
    private static final int PERMISSIONS_REQUEST_CODE_CLIP_ACTION = 20190;

    /**
     * The page refreshes first, then the presenter checks whether the file is locked.
     */
    @Override
    public void notifyFileUpdated(BinderFile file) {
        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment != null) {
            pageFragment.notifyFileUpdated(file);
        }
        if (presenter != null) {
            presenter.checkLockedFile(file);
        }
    }

    /**
     * An empty pager closes the viewer.
     */
    @Override
    public void notifyPagerEmpty() {
        onPageCloseClick(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (clipActionPending && isBinderClip()) {
            // show clip action panel automatically
            actionPanel.showClipActionPanel(true);
        }
    }

    /**
     * Dispatches results from the screens this fragment starts; each case is keyed by the request
     * code used when that screen was launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // The result code is not consulted; the grant is re-read from
                // Settings.canDrawOverlays on API 23 and later, and a granted overlay starts the
                // floating camera at once.
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        actionPanel.setFloatingCameraEnabled(true);
                        startFloatingCamera(cameraFacing);
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                        actionPanel.setFloatingCameraEnabled(false);
                    }
                }
                break;
            case REQUEST_CODE_EDIT_WEB_NOTE:
                if (presenter == null) {
                    return;
                }
                BinderPage binderPage = null;
                if (data != null) {
                    Parcelable p = data.getParcelableExtra("BinderPageVO");
                    Object o = Parcels.unwrap(p);
                    if (o instanceof BinderPageVO) {
                        binderPage = new BinderPage();
                        binderPage.setId(((BinderPageVO) o).getItemId());
                        binderPage.setObjectId(((BinderPageVO) o).getObjectId());
                    }
                }
                // The editor lock is released whatever the result, before any upload.
                presenter.lockWebEditor(binderPage, "", false);
                // Only an OK result carrying the update action uploads; the returned URI is copied
                // to a cache file and sent as the new web note content.
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String filePath = FileUriParser.uriToCacheFilepath(getActivity(), uri);
                    presenter.updateWebNote(binderPage, filePath);
                }
                break;
            case REQUEST_CODE_ASSIGN_FIELDS:
                if (resultCode == Activity.RESULT_OK && presenter != null) {
                    SignatureFile signFile = presenter.getCurrentSignFile();
                    if (signFile != null) {
                        if (signFile.getOrderedSignees().size() == 1 &&
                                signFile.getOrderedSignees().get(0).getActor().isMyself()) {
                            PostActivityUtil.postSignatureCreatedActivityLog(signFile, mBinder.getObjectId());
                            startSignNow(signFile);
                        } else {
                            // this is a multi-signers doc.
                            startAssignFields(presenter.getCurrentSignFile());
                        }
                    }
                }
                break;
            case REQUEST_CODE_DELETE_ASSIGN_FIELDS:
                if (resultCode == Activity.RESULT_OK) {
                    startSignNow();
                }
                break;
            case REQUEST_CODE_DECLINE_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_SCREEN_CAPTURE:
                // A declined prompt only logs; recording does not start.
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                } else {
                    // The projection grant is handed to RecordService before recording starts; if
                    // the service has not connected yet, nothing happens.
                    if (this.recordService != null) {
                        Context context = getContext();
                        recordService.setMediaProject(context, resultCode, data);
                        setRecording(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page enters edit mode first, then gets the shape style mapped to the pressed button id.
     */
    @Override
    public void onAnnotationStarted(int annotationBtnId) {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment == null) {
            Log.w(TAG, "onAnnotationStarted: cannot get primary fragment!");
            return;
        }
        primaryFragment.startEdit();
        primaryFragment.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(annotationBtnId));
    }

    @Override
    public void onAnnotationStopped() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void onAnnotationToolSelected(int btnId) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(btnId));
        }
    }

    /**
     * Confirming leave deletes the draft sign file, closes the viewer and leaves edit mode;
     * cancelling keeps everything.
     */
    @Override
    public void onAssignFieldCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_leave) + " " + getString(R.string
                .You_will_lose_all_the_changes_made_to_this_document), R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                presenter.deleteSignFile();
                onPageCloseClick(null);
                onEditMode(false);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // A selected field is committed first, under a progress indicator, so the completeness
        // check sees its final state; if committing fails a generic error shows and the check is
        // skipped.
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                    checkAssignFieldsDone();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            checkAssignFieldsDone();
        }
    }

    /**
     * An anonymous signer whose turn it is gets a bottom popup whose buttons are handled in
     * onClick (sign later, decline, cancel). Everyone else closes the viewer, ends the preview
     * before signing and leaves edit mode.
     */
    @Override
    public void onBeforeSignClose() {
        if (mBinder.isAnonymousBinder() && isMySignTurn()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.<View>findViewById(R.id.fl_page_background),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            onPageCloseClick(null);
            PageFragment pageFragment = getPrimaryFragment();
            if (pageFragment != null) {
                pageFragment.donePreviewBeforeSign();
            }
            onEditMode(false);
        }
    }

    /**
     * Without a network nothing happens. Otherwise the signature and initials screen opens with
     * the binder, the current sign file ids, the anonymous flag and chatId, and this activity
     * finishes.
     */
    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        BinderObjectVO binderObj = new BinderObjectVO();
        binderObj.copyFrom(mBinder);

        EntityVO entityVO = new BinderFileVO();

        entityVO.setObjectId(presenter.getCurrentSignFile().getObjectId());
        entityVO.setItemId(presenter.getCurrentSignFile().getId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObj));
        bundle.putParcelable("BinderFileVO", Parcels.wrap(entityVO));
        bundle.putBoolean("key_anonymous_sign", mBinder.isAnonymousBinder());
        bundle.putLong("file_page_feed_sequence", chatId);

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXSignActivity.class,
                SignatureInitialsFragment.class.getName(), bundle);
        getActivity().finish();
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Notifies the chat controller's copy listener, if any, before the toast.
     */
    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder binder) {
        notifyCopyFileEvent(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder binder) {
        notifyCopyFileEvent(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBookmark(boolean bookmarked) {
        if (presenter != null) {
            presenter.setBookmark(getCurrentSignEntity(), bookmarked);
        }
    }

    /**
     * The full-screen camera stops while keeping the camera (true), and the floating window takes
     * over with the same facing.
     */
    @Override
    public void onCameraMinimized(View v, int cameraFacing) {
        Log.i(TAG, "onCameraMinimized: facing={}", cameraFacing);
        stopFullScreenCamera(true);
        startFloatingCamera(cameraFacing);
    }

    /**
     * Panel state and local mode are reset before the cameras are torn down; the clip client
     * cancels last.
     */
    @Override
    public void onCancelRec() {
        if (actionPanel != null) {
            actionPanel.onRecStopped();
        }
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        if (clipActionPending) {
            stopFloatingCamera();
            stopFullScreenCamera(false);
        }
        if (clipClient != null) {
            clipClient.cancelRecording();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Popup and sign bar buttons are identified by view id.
        if (v.getId() == R.id.btn_close_and_sign_later) {
            // close and sign later
            onPageCloseClick(null);
            onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {
            // close and decline to sign
            final SignatureFile signFile = presenter.getCurrentSignFile();
            // The decline path copies the fragment arguments, adds the sign file and binder, opens
            // the decline reason screen for REQUEST_CODE_DECLINE_SIGN and dismisses the popup;
            // onActivityResult then declines with the reason.
            creatorName = UserNameUtil.getMemberFullName(signFile.getCreator());
            Bundle b = new Bundle(getArguments());
            b.putParcelable("KEY_SIGN_FILE", signFile);

            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(mBinder);
            b.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));

            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_DECLINE_SIGN,
                    Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), b);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.sign_next_finish_button) {
            // The sign progress is updated before onNextSign, which reads the button text it sets.
            updateSignProgress();
            onNextSign();
        } else if (v.getId() == R.id.btn_transaction_action) {
            // for mandatory read.
            if (mandatoryReadAttachment != null) {
                // Event code 209 carries the attachment back to its listener before the activity
                // finishes.
                EventBus.getDefault().post(new ActionEvent(mandatoryReadAttachment, 209));
            }
            getActivity().finish();
        }
    }

    /**
     * Handles the positive button of this fragment's dialogs by tag. Entities are rebuilt from the
     * item and object ids of the VO stored under "entity", and files flagged as sign files are
     * converted with toSignatureFile so the presenter gets the right type.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (ROTATE_PAGE_DLG.equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args == null) {
                return;
            }

            Parcelable p = args.getParcelable("entity");
            Object o = Parcels.unwrap(p);
            if (o instanceof BinderPageVO) {
                BinderPage page = new BinderPage();
                page.setId(((BinderPageVO) o).getItemId());
                page.setObjectId(((BinderPageVO) o).getObjectId());
                if (presenter != null) {
                    presenter.rotatePageConfirmed(page);
                }
            }
        } else if (RENAME_DLG.equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);

            String text = editText.getText().toString();
            // Blank or whitespace-only names are ignored and no rename is sent.
            if (text.trim().length() > 0) {
                Bundle args = dialog.getArguments();
                if (args == null) {
                    return;
                }

                Parcelable p = args.getParcelable("entity");
                Object o = Parcels.unwrap(p);
                if (o instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) o).getItemId());
                    page.setObjectId(((BinderPageVO) o).getObjectId());
                    if (presenter != null) {
                        presenter.renamePage(page, text);
                    }
                } else if (o instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) o).getItemId());
                    file.setObjectId(((BinderFileVO) o).getObjectId());

                    BinderFileVO fileVO = (BinderFileVO) o;
                    if (fileVO.isSignFile()) {
                        file = file.toSignatureFile();
                    }

                    if (presenter != null) {
                        presenter.renameFile(file, text);
                    }
                }

            }
        } else if (DELETE_FILE_DLG.equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args == null) {
                return;
            }

            Parcelable p = args.getParcelable("entity");
            Object o = Parcels.unwrap(p);
            if (o instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                file.setId(((BinderFileVO) o).getItemId());
                file.setObjectId(((BinderFileVO) o).getObjectId());

                BinderFileVO fileVO = (BinderFileVO) o;
                if (fileVO.isSignFile()) {
                    file = file.toSignatureFile();
                }

                if (presenter != null) {
                    // The delete is user-initiated, so the deleted notice that follows is
                    // suppressed through actionsSuspended.
                    actionsSuspended = true;
                    presenter.deleteFile(file);
                }
            }
        } else if (ADD_TODO_DLG.equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String text = editText.getText().toString();
            if (text.trim().length() > 0) {
                Bundle args = dialog.getArguments();
                if (args == null) {
                    return;
                }

                Parcelable p = args.getParcelable("entity");
                Object o = Parcels.unwrap(p);
                if (o instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) o).getItemId());
                    file.setObjectId(((BinderFileVO) o).getObjectId());

                    if (presenter != null) {
                        presenter.createTodo(text, MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues(), mBinder.getUserBinder()), file);
                    }

                } else if (o instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) o).getItemId());
                    page.setObjectId(((BinderPageVO) o).getObjectId());

                    if (presenter != null) {
                        presenter.createTodo(text, MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues(), mBinder.getUserBinder()), page);
                    }
                }
            }
        } else if (ENTER_PASSWORD_DLG.equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String text = editText.getText().toString();
            Parcelable p = dialog.getArguments().getParcelable("entity");
            Object o = Parcels.unwrap(p);
            BinderFile file = null;
            if (o instanceof BinderFileVO) {
                file = ((BinderFileVO) o).toBinderFile();
            }
            // An empty password reopens the prompt through onEnterPassword instead of validating.
            if (!TextUtils.isEmpty(text)) {
                if (presenter != null) {
                    presenter.validatePassword(file, text);
                }
            } else {
                onEnterPassword(file);
            }
        } else if (REARRANGE_PAGES_DLG.equals(tag)) {
            // Confirming this dialog opens the rearrange screen.
            performRearrange();
        }
    }

    /**
     * Blocked while a meeting has audio running. Otherwise permissions are requested under
     * PERMISSIONS_REQUEST_CODE_CLIP_ACTION and, once granted, the clip panel opens with false,
     * while onActivityCreated opens it with true for binder clips.
     */
    @Override
    public void onClipClick() {
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, PERMISSIONS_REQUEST_CODE_CLIP_ACTION, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                Log.d(TAG, "onClipClick, all permissions already granted, prepare clip...");
                actionPanel.showClipActionPanel(false);
            }
        });
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clip recording is enabled only on Lollipop and later; setRecording refuses otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipActionPending = true;
        } else {
            clipActionPending = false;
        }
        IntentFilter filter = new IntentFilter("action_kill_activity");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(killActivityReceiver, filter);
        presenter = new PagerPresenterImpl();
        // mBinder is read here and in the rest of onCreate, so it must already be set when
        // onCreate runs.
        presenter.initialize(mBinder);
        this.mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        mentionedPeopleAdapter.setInboxBinder(mBinder);

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // 获取全部的颜色数据
        signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        signerHandlerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        // The saved sign stage is restored into the shared AnnotationDataMgr before the restore
        // block below reads it.
        if (savedInstanceState != null && savedInstanceState.containsKey("signStage")) {
            AnnotationDataMgr.getInstance().setSignStage(savedInstanceState.getInt("signStage"));
        }

        // Runs only when the fragment is recreated with an opened page and a non-zero stage; it is
        // posted because the pager, action panel and action bar it uses are set up in
        // onViewCreated. It reloads the sign file's pages, returns to the opened page and
        // reapplies the mode for the stage.
        if (savedInstanceState != null && mOpenedPage != null && AnnotationDataMgr.getInstance().getSignStage() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 先更新全部的数据
                    SignatureFile signatureFile = ((BinderPage) mOpenedPage).getSignatureFile();
                    if (signatureFile == null) {
                        return;
                    }
                    presenter.reloadPages(signatureFile);
                    mPager.jumpTo(mOpenedPage);
                    updateAccordingToSignStatus();
                    actionPanel.hideActionPanel();
                    if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                        // 重启之后是在待我签署的状态中，启动签署流程
                        if (signatureFile.getSignStatus() == 20 && signatureFile.getCurrentSignee() != null && signatureFile.getCurrentSignee().getActor().isMyself()) {
                            // 我是当前的签署人
                            if (!mBinder.isInactivated()) {
                                actionPanel.showStartSignLayout(true);
                            }
                            refreshActionBarMenu();
                        }
                        updateSignState(signatureFile);
                        actionBar.setTitle(signatureFile.getName());
                    } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // 直接是完成才的阶段
                        startSignNow();
                    }
                }
            });

        }
        // The view model is scoped to this fragment and subscribes to binder changes; its invite
        // and member states are observed in onStart.
        binderViewModel = ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(BinderViewModel.class);
        binderViewModel.subscribeBinderListener(mBinder.getObjectId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("PageView", "onCreateOptionsMenu: mShowOptionsMenu={}", showOptionsMenu);
        if (showOptionsMenu) {
            inflater.inflate(R.menu.menu_more, menu);
            menuItem = menu.findItem(R.id.menu_item_action);
            backMenuItem = menu.findItem(R.id.menu_item_more);
            // In a content library with no sign file open, the action item starts visible and
            // enabled and the more item is hidden.
            if (mBinder.isContentLibrary() && presenter.getCurrentSignFile() == null) {
                menuItem.setVisible(true);
                backMenuItem.setVisible(false);
                updateSignMenu(true);
            }
        }
    }


    /**
     * Returns null, meaning no watermark, when a feature flag disables branding or branding has no
     * clip watermark. The bundled logo or the branding image is decoded at the requested 320 by
     * 520 size; an OutOfMemoryError while decoding leaves the watermark null and composition still
     * runs. The decoded watermark is recycled in the finally block after composition.
     */
    @Override
    public Bitmap onCreateVideoWatermark(Bitmap bitmap) {
        if (Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            //disable watermark branding...
            return null;
        }

        if (!Branding.getInstance().hasClipWatermark()) {
            return null;
        }
        Bitmap watermarker = null;
        boolean hasWatermarkImage = Branding.getInstance().hasClipWatermarkImage();
        if (!hasWatermarkImage) {
            Bitmap watermarkerTmp = null;

            try {

                watermarkerTmp = ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.recording_videobackground_logo, WATERMARK_REQ_WIDTH, WATERMARK_REQ_HEIGHT);
            } catch (OutOfMemoryError e) {
                Log.e("PageView", "onCreateVideoWatermark()", e);
            }

            watermarker = watermarkerTmp;
        } else {
            String watermarkerImagePath = Branding.getInstance().getClipWatermarkImagePath();

            if (!TextUtils.isEmpty(watermarkerImagePath)) {
                Bitmap watermarkerTmp = null;


                try {
                    watermarkerTmp = ImageUtil.decodeFile(watermarkerImagePath, WATERMARK_REQ_WIDTH, WATERMARK_REQ_HEIGHT);

                } catch (OutOfMemoryError e) {
                    Log.e("PageView", "onCreateVideoWatermark()", e);
                }
                watermarker = watermarkerTmp;
            }
        }

        try {
            return ImageUtil.createWatermark(bitmap, watermarker);
        } catch (OutOfMemoryError error) {
            Log.e("PageView", "onCreateVideoWatermark()", error);
            return null;
        } finally {
            ImageRecycler.recycle(watermarker);
        }

    }

    /**
     * The presenter leaves local mode and is cleaned up first; then the record service is unbound,
     * both cameras stop, shared sign state is reset unless this is a content library, and
     * listeners are detached so no callback reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        if (recordService != null) {
            getContext().unbindService(recordServiceConnection);
            recordServiceConnection = null;
        }
        stopFloatingCamera();
        stopFullScreenCamera(false);
        if (mBinder != null && !mBinder.isContentLibrary()) {
            resetSignState();
        }
        PageFeedShareHelper.getInstance().cleanup();
        if (clipClient != null) {
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }
        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }
        super.onDestroy();
    }

    /**
     * Unregisters the kill receiver registered in onCreate and detaches the adapter listener set
     * in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(killActivityReceiver);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        mPagerAdapter.setOnPrimaryItemChangedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(AlertDialogFragment alertDialogFragment) {
        String tag = alertDialogFragment.getTag();
        // Only the deleted-file alert closes the viewer when dismissed; other dialogs dismiss
        // without effect here.
        if ("delete_file_alert_dlg".equals(tag)) {
            alertDialog = null;
            closeView();
        }
    }

    /**
     * Uses permission request code 20160, the same one downloadCurrent uses, and starts the
     * download only after every permission is granted.
     */
    @Override
    public void onDownloadRequested(final String url, final String contentDisposition, final String mimetype,
                                    long contentLength, final String filename, final String userAgent) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                boolean ret = DownloadUtils.download(getContext(), url, contentDisposition);
                Log.i("PageView", "onDownloadRequested: ret={}", ret);
            }
        });
    }

    /**
     * Keeps the tag bundle current while a new comment marker is dragged, so the send action uses
     * the final position; the tag is the bundle set in addPositionComment.
     */
    @Override
    public void onDragChanged(float mDx, float mDy) {
        if (mentionTextView != null) {
            Bundle bundle = (Bundle) mentionTextView.getTag();
            bundle.putFloat("x", mDx);
            bundle.putFloat("y", mDy);
            mentionTextView.setTag(bundle);
        }
    }


    @Override
    public void onEnterPassword(BinderFile file) {
        // A null file only logs; no prompt opens.
        if (file == null) {
            Log.w("PageView", "onEnterP: no file object!");
            return;
        }

        Log.i("PageView", "onEnterP: file={}", file);
        showEnterPasswordDialog(file, ApplicationDelegate.getString(R.string.Password), ApplicationDelegate.getString(R.string.Enter_password_to_view_file));
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    @Override
    public void onFileMoveSuccess(UserBinder oldBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
    }

    /**
     * The floating window's content type is passed to startFullScreenCamera as its clip
     * orientation.
     */
    @Override
    public void onFloatingWindowMaximized(View view, int contentType) {
        // 放大 记录 FloatingWindow
        stopFloatingCamera();
        startFullScreenCamera(contentType);
    }

    /**
     * Shows the field buttons for the tapped signee. If a field is selected and del is set, the
     * selection is committed first and the buttons appear only on success; an error leaves them
     * unchanged. Index 0 is delayed 50 ms, as the comment inside explains.
     */
    @Override
    public void onItemClick(final BinderSignee signee, final int index, boolean del) {
        // Click 签署人列表中的某一个签署人，出现对应的动作按钮
        if (getPrimaryFragment() != null) {
            if (getPrimaryFragment().isElementSelected() && del) {
                // 先教哟给你关闭掉选中的效果，保证按钮区域是可用的
                getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        setupSignButtons(signee, index);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            } else {
                if (index == 0) {
                    // 这种特殊处理一下，要不然按钮不出来，因为现在前面那个消失的动画没有完成，后面出现的动画和前面的不匹配
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupSignButtons(signee, index);
                        }
                    }, 50L);
                } else {
                    setupSignButtons(signee, index);
                }
            }
        }
    }

    /**
     * Selecting the laser starts annotation with its button id; deselecting stops annotation only
     * when the laser is the current tool, so another active tool is left alone.
     */
    @Override
    public void onLaserPointerClick(View btn, boolean isSelected) {
        if (isSelected) {
            int selectId = btn.getId();
            onAnnotationStarted(selectId);
        } else {
            PageFragment pageFragment = getPrimaryFragment();
            if (pageFragment != null && pageFragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
                onAnnotationStopped();
            }
        }
    }

    /**
     * Shown when another user holds the web note lock; the Yes button goes to onClickPositive,
     * where this tag has no branch.
     */
    @Override
    public void onLockWebEditorFailed(int code, String errorMessage) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        int btnLabel = R.string.Yes;
        builder.setPositiveButton(btnLabel, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    /**
     * Opens the web editor for REQUEST_CODE_EDIT_WEB_NOTE with the page name and current content;
     * the result path unlocks the page.
     */
    @Override
    public void onLockWebEditorSuccess(BinderPage binderPage, String data) {
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(binderPage.getId());
        vo.setObjectId(binderPage.getObjectId());
        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_EDIT_WEB_NOTE, BinderPageUtil.getPageName(getCurrentPage()), data, vo);
    }

    @Override
    public void onLongTapConfirmed(MotionEvent motionEvent) {
        super.onLongTapConfirmed(motionEvent);
        AnnotationDataMgr.getInstance().getSignStage();
    }

    /**
     * Passes the chat's annotation tool configuration, when there is one, to the tools screen.
     */
    @Override
    public void onMoreToolsClick(View view) {
        Bundle bundle = new Bundle();
        if (chatConfig != null) {
            bundle.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ToolsFragment.class.getName(), bundle);
    }

    @Override
    public void onNextPage() {
        // The current selection is committed before moving; on the last page it only logs.
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e("PageView", "onNextPage: No next page available");
        }
    }

    /**
     * When the button text is Submit, set by updateSignProgress, the document is submitted.
     * Otherwise the presenter finds the element after the current one and it is selected, possibly
     * on another page; a null next element does nothing.
     */
    @Override
    public void onNextSign() {
        if (getString(R.string.Submit).equals(actionButton.getText())) {
            this.onSignConfirm(actionButton);
            return;
        }
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            String elementId = fragment.getCurrentElementId();
            BinderSignatureElement signatureElement = presenter.getNextSignElement(elementId);
            if (signatureElement == null) {
                return;
            }
            selectSignatureElement(signatureElement);
        }
    }

    /**
     * Handles the home button by sign stage, the more menu, and the action item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == android.R.id.home) {
            if (presenter.getCurrentSignFile() != null) {
                // With a sign file open, back means cancel assignment in stages 1 and 4, cancel
                // signing in stage 2, and the before-sign close in stage 3; any other stage simply
                // closes.
                switch (AnnotationDataMgr.getInstance().getSignStage()) {
                    case 1:
                    case 4:
                        onAssignFieldCancel();
                        break;
                    case 2:
                        onSignCancel();
                        break;
                    case 3:
                        onBeforeSignClose();
                        break;
                    default:
                        onPageCloseClick(null);
                        break;
                }
            } else {
                onPageCloseClick(null);
            }
            return true;
        } else if (i == R.id.menu_item_more) {
            View anchor = getActivity().findViewById(R.id.menu_item_more);
            // In stages 2 and 3 the sign file menu replaces the page menu; chatId other than -1
            // marks a viewer opened from a chat feed.
            if (AnnotationDataMgr.getInstance().getSignStage() == 3
                    || AnnotationDataMgr.getInstance().getSignStage() == 2) {
                actionPanel.updateMainToolbar();
                showSignFileMenu(anchor, (chatId != -1L));
                return true;
            }
            // The idle handler is paused while the popup is open and resumed in the dismiss
            // listener below.
            setIdleHandlerEnabled(false);

            final EntityBase entity = getCurrentPage();
            if (null == entity) {
                return false;
            }
            BinderFile file = null;
            BinderPage page = null;
            if (entity instanceof BinderPage) {
                page = (BinderPage) entity;
                file = page.getFile();
            } else if (entity instanceof BinderFile) {
                file = (BinderFile) entity;
            }

            BinderCapabilityHelper helper = new BinderCapabilityHelper(mBinder, presenter.ownerHasDelegate());
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
            Menu menu = popupMenu.getMenu();
            // New actions such as to-dos need an editable viewer outside a chat feed.
            boolean canCreateAction = !isViewOnly && chatId == -1L;
            Log.d("PageView", "onOptionsItemSelected: canCreateAction={}", canCreateAction);
            long deleteExpireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
            // Item ids added here are dispatched by handleActionItem: -10 info, 0 share, 1 copy, 2
            // rotate, 4 delete, 5 rename, 9 to-do, 10 copy address, 11 download, 13 rearrange, 15
            // move, 16 editable by, 17 timeline, 18 pin.
            if (entity instanceof BinderPage) {
                menu.add(0, -10, 0, R.string.File_Info);
                if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() && isWebNote() && chatId == -1L && !isViewOnly) {
                    menu.add(0, 16, 0, R.string.Editable_by);
                }
                if (helper.canShare() && chatId == -1L) {
                    menu.add(0, 0, 0, R.string.Share);
                }
                if (BinderPageUtil.canCopyAddress(page) && helper.canCopyAddress() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 10, 0, R.string.copy_address);
                }

                if (helper.canMoveTo() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 15, 0, R.string.Move_to);
                }

                // Download needs album saving and download rights; it is listed before Copy to
                // inside a chat feed and after it elsewhere.
                if (BinderPageUtil.canSaveToAlbum(page) && helper.canDownload() && chatId != -1L) {
                    menu.add(0, 11, 0, R.string.Download);
                }

                if (helper.canCopyTo()) {
                    menu.add(0, 1, 0, R.string.Copy_to);
                }

                if (BinderPageUtil.canSaveToAlbum(page) && helper.canDownload() && chatId == -1L) {
                    menu.add(0, 11, 0, R.string.Download);
                }

                if (BinderPageUtil.canRotate(page) && helper.canRotate() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 2, 0, R.string.Rotate_Page);
                }

                if (BinderPageUtil.canRearrange(page) && helper.canRearrange() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 13, 0, R.string.rearrange_pages);
                }

                Log.d("PageView", "onOptionsItemSelected: canCreateAction={}", canCreateAction);
                if (helper.canAddTodo() && canCreateAction) {
                    menu.add(0, 9, 0, R.string.Add_a_To_Do);
                }

                boolean canRename = helper.canRename();
                if (canRename && !isViewOnly && chatId == -1L) {
                    menu.add(0, 5, 0, R.string.Rename_File);
                }

                // Outside chat and conversations the pin item reads Pin or Unpin from the file's
                // pin id.
                if (helper.canPin() && chatId == -1L && !inConversation && file != null) {
                    menu.add(0, 18, 0, getString(!TextUtils.isEmpty(file.getPinId()) ? R.string.Unpin : R.string.Pin));
                }

                if (BinderFileUtil.isEditOrDeleteTimeValid(file, deleteExpireTime) && BinderFileUtil.canDeleteFile(file) && helper.canDeleteFile() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 4, 0, R.string.Delete_File);
                }

                // Inside a chat feed or conversation the pin item reads as pinning to the
                // conversation, and View in Timeline appears only outside a conversation.
                if (chatId != -1L || inConversation) {
                    if (helper.canPin() && file != null) {
                        menu.add(0, 18, 0, getString(!TextUtils.isEmpty(file.getPinId()) ? R.string.Unpin_from_Conversation : R.string.Pin_to_Conversation));
                    }
                    if (!inConversation) {
                        menu.add(0, 17, 0, R.string.View_in_Timeline);
                    }
                }
            } else if (entity instanceof BinderFile) {
                menu.add(0, -10, 0, R.string.File_Info);
                if (helper.canMoveTo() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 15, 0, R.string.Move_to);
                }

                if (helper.canCopyTo()) {
                    menu.add(0, 1, 0, R.string.Copy_to);
                }

                if (helper.canDownload()) {
                    menu.add(0, 11, 0, R.string.Download);
                }

                if (helper.canShare() && chatId == -1L) {
                    menu.add(0, 0, 0, R.string.Share);
                }
                boolean auth = helper.canAddTodo();
                if (auth && canCreateAction) {
                    menu.add(0, 9, 0, R.string.Add_a_To_Do);
                }
                boolean canRename = helper.canRename();
                if (canRename && !isViewOnly && chatId == -1L) {
                    menu.add(0, 5, 0, R.string.Rename_File);
                }

                if (helper.canPin() && chatId == -1L) {
                    menu.add(0, 18, 0, getString(!TextUtils.isEmpty(((BinderFile) entity).getPinId()) ? R.string.Unpin : R.string.Pin));
                }

                if (BinderFileUtil.isEditOrDeleteTimeValid(file, deleteExpireTime) && BinderFileUtil.canDeleteFile(file) && helper.canDeleteFile() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 4, 0, R.string.Delete_File);
                }

                if (chatId != -1L) {
                    if (helper.canPin()) {
                        menu.add(0, 18, 0, getString(!TextUtils.isEmpty(((BinderFile) entity).getPinId()) ? R.string.Unpin_from_Conversation : R.string.Pin_to_Conversation));
                    }
                    menu.add(0, 17, 0, R.string.View_in_Timeline);
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    handleActionItem(item.getItemId());
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setIdleHandlerEnabled(true);
                }
            });
            popupMenu.show();
            return true;
        } else if (i == R.id.menu_item_action) {
            // esign to copy to content library
            if (mBinder.isContentLibrary()) {
                // With a sign file, signers are chosen for the content library copy and the viewer
                // closes. Otherwise the action item is locked and the file is copied to the
                // destination binder and folder from the arguments; a failure ends in
                // copyFileFailed with Retry.
                if (presenter.getCurrentSignFile() != null) {
                    Bundle args = new Bundle();
                    args.putString("extra_args_content_library_orginal_binder_id", mBinder.getObjectId());
                    args.putString("extra_args_content_library_dst_binder_id", getContentLibraryDstBinderId());
                    args.putString("extra_args_content_library_esign_file_id", presenter.getCurrentSignFile().getId());
                    UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SelectSignersForContentFragment.class.getName(), args, "SelectSignersForContentFragment");
                    this.onPageCloseClick(null);
                } else {
                    setBackProgressState(false);
                    EntityBase entity = getCurrentPage();
                    BinderFile file = null;
                    if (entity instanceof BinderPage) {
                        file = ((BinderPage) entity).getFile();
                    } else if (entity instanceof BinderFile) {
                        file = (BinderFile) entity;
                    }
                    presenter.copyFileForContentLibrary(getContentLibraryDstBinderId(), getBinderFolderArgument(), file);
                }
            } else if (isContentLibrary()) {
                setBackProgressState(false);
                presenter.doneAssignField(true, getContentLibraryOriginalBinderId(), getContentLibraryEsignFileId());
            } else {
                // Stage 1 finishes assignment; stages 2 and 4 confirm signing; other stages do
                // nothing but still report the item handled.
                switch (AnnotationDataMgr.getInstance().getSignStage()) {
                    case 1:
                        onAssignFieldDone();
                        break;
                    case 2:
                    case 4:
                        View anchor1 = getActivity().findViewById(R.id.menu_item_action);
                        onSignConfirm(anchor1);
                        break;

                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPageCancel(final View v) {
        // The temporary whiteboard binder is deleted before the activity finishes.
        TempWhiteBoardUtil.deleteTempBinder();
        getActivity().finish();
    }

    @Override
    public void onPageCloseClick(final View v) {
        // Shared sign state is reset before finishing so the next viewer starts at stage 0.
        resetSignState();
        getActivity().finish();
    }

    /**
     * event handler for navigation
     */
    @Override
    public void onPageCommentsClick(final View v) {
        // getCurrentSignEntity returns the sign file in stage 3 and null for a converting file
        // without pages, so comments open for the right entity or not at all.
        EntityBase entity = getCurrentSignEntity();
        PagerPresenter pagerPresenter = presenter;
        if (pagerPresenter != null && entity != null) {
            pagerPresenter.preNavigateToFlow(entity, null, true);
        }
    }

    /**
     * event handler for navigation
     */
    @Override
    public void onPageDoneClick(final View v) {
        // Only after the whiteboard tray opened edit mode: the current page is broadcast as a
        // BinderPageVO with the "com.belrazo.temp.whiteboard" action and the activity finishes.
        // File entries do nothing.
        if (editModeActive) {
            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                PageElementsDataProvider pageElementsDataProvider = (PageElementsDataProvider) presenter;
                BinderPage page = (BinderPage) entity;
                pageElementsDataProvider.getPageElements(page);
                final Intent updateIntent = new Intent("com.belrazo.temp.whiteboard");
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.copyFrom(page);
                updateIntent.putExtra("pager", Parcels.wrap(pageVO));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPageGroupOpen() {
        // Pages of type 1 and whole files have no page group.
        if (!isPaginationEnabled()) {
            Log.w("PageView", "onPageGroupOpen: pagination disabled");
            return;
        }
        // A selected field is committed first; the group opens whether that succeeds or fails.
        if (getPrimaryFragment().isElementSelected()) {
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    openPageGroup();
                }

                @Override
                public void onError(int errCode, String error) {
                    openPageGroup();
                }
            });
        } else {
            openPageGroup();
        }
    }

    /**
     * A chat controller with a share listener receives the URL and title directly; otherwise the
     * share helper is reset and shows options, allowing element comments only when the page has
     * elements.
     */
    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String provider, String title) {
        if (presenter != null) {
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(page.getBinderId(), "ChatController");
            if (controller != null && controller.getShareActionListener() != null) {
                controller.getShareActionListener().onAction(null, new ShareData(url, title));
            } else {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(page);
                boolean allowElementsComment = ((PageElementsDataProvider) presenter).getPageElements(page).size() > 0;
                PageFeedShareHelper.getInstance().showShareOptions(true, allowElementsComment, url, 1);
            }
        }
    }

    /**
     * Recording needs write permission and no meeting audio. Rotation is locked before recording
     * and unlocked in onRecordStopped or onRecordError; RecordService is bound only when clips are
     * supported, then screen capture is requested.
     */
    @Override
    public void onPageRecordClick(final View v) {
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        // Disable screen rotation when do recording.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (clipActionPending) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
        }
        requestScreenCapture();
    }

    @Override
    public void onPrevPage() {
        // The current selection is committed before moving back; on the first page it only logs.
        if (mPager.getCurrentItem() > 0) {
            PageFragment pageFragment = getPrimaryFragment();

            pageFragment.doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);

        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != null) {
            String currentElementId = primaryFragment.getCurrentElementId();
            // The presenter picks the element before the current one; null means none and nothing
            // changes.
            BinderSignatureElement prevSignElement = presenter.getPrevSignElement(currentElementId);
            if (prevSignElement == null) {
                return;
            }
            selectSignatureElement(prevSignElement);
        }
    }

    /**
     * Updates the whole screen for a newly selected position: closes pending comments and menus,
     * sets comments, title, buttons, sign button and pagination, posts the comment tip and flow
     * handling, schedules expansion of neighbouring file entries into pages, and updates the
     * mandatory read bar.
     */
    @Override
    public void onPageSelected(final int position) {
        Log.i(TAG, "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();
        EntityBase currentPage = null;
        if (mPagerAdapter != null) {
            Log.i(TAG, "onPageSelected: count={}", mPagerAdapter.getCount());
            currentPage = mPagerAdapter.getPage(position);
            // Files and empty slots cannot show comments; if the comments view was open on a page,
            // it is reopened for the new page.
            if (currentPage == null || currentPage instanceof BinderFile) {
                hideCommentsView();
            } else {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            }
            updateTitle(currentPage);
            checkButtons(currentPage);

        }
        if (actionPanel != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                // Outside stage 3 the sign button follows the binder type and isSignAllowed; ACD
                // binders hide it in every case.
                actionPanel.showSignBtnEnabled(!mBinder.isSR() && isSignAllowed());
            }
            if (mBinder.isACD()) {
                actionPanel.forceHideSignButton(true);
            }
        }

        int totalPage = 1;
        int currentPageNum = 1;

        if (actionPanel != null) {
            // do not need to update the pagination bar if sign panel has been shown
            if (!actionPanel.hasSignPanel()) {
                if (currentPage instanceof BinderPage) {
                    BinderPage page = (BinderPage) currentPage;
                    // Type 1 pages count as a single page with no pagination bar.
                    if (page.getType() == 1) {
                        currentPageNum = totalPage = 1;
                        actionPanel.showPaginationView(false);

                    } else {
                        BinderFile binderFile = page.getFile();
                        if (binderFile != null) {
                            currentPageNum = mPagerAdapter.getPageNumber(currentPage);
                            totalPage = binderFile.getPageCount();
                        }
                        actionPanel.showPaginationView(true);
                    }

                    // With a sign file open the comment count belongs to the sign file rather than
                    // the page.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    } else if (presenter != null) {
                        presenter.preShowCommentCount(currentPage);
                    }
                } else {
                    actionPanel.showPaginationView(false);
                    if (presenter != null) {
                        presenter.preShowCommentCount(currentPage);
                    }
                }
                // A file reporting 0 pages leaves the bar unchanged.
                if (totalPage != 0) {
                    actionPanel.updatePaginationBar(
                            getString(R.string.page_index_of_page_number, currentPageNum, totalPage),
                            (totalPage != 1 && mPagerVO != null && mPagerVO.getTransaction() == null),
                            0);
                }
            } else {
                updatePagination();
            }
        }

        // Runs on a later loop pass so the primary page fragment for the new position exists;
        // image pages get the tip and comment state, and autoOpenFlow runs either way.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment primaryFragment = getPrimaryFragment();
                if (primaryFragment == null) {
                    Log.w(TAG, "onPageSelected: cannot get primary fragment!");
                } else if (primaryFragment.getPageContainer() instanceof ImagePageContainer) {
                    if (!actionPanel.isClipActionPanelShown()) {
                        showPositionCommentTip();
                    }
                    updatePositionCommentState();
                }
                autoOpenFlow();
            }
        });

        // schedule delay replace page
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: at position 5 with entry 4 a three-page file, the pages are inserted at
                // 5 to 7 and the file entry removed, so they occupy 4 to 6 and the current item
                // moves to 5 + 3 - 1 = 7. The entry at the original position + 1 is expanded the
                // same way without moving the current item.
                int positionEx = position;
                boolean needUpdate = false;
                // check prev
                int index = positionEx - 1;
                if (index >= 0 && index < mPagerAdapter.getCount()) {
                    final EntityBase page = mPagerAdapter.getPage(index);
                    if (page instanceof BinderFile) {
                        List<BinderPage> binderPages = ((BinderFile) page).getPages();
                        if (binderPages != null && !binderPages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(index + 1, binderPages);
                            mPagerAdapter.getPages().remove(index);
                            needUpdate = true;
                            positionEx += binderPages.size() - 1;
                        }
                    }
                }

                // check after
                index = position + 1;
                if (index >= 0 && index < mPagerAdapter.getCount()) {
                    final EntityBase page = mPagerAdapter.getPage(index);
                    if (page instanceof BinderFile) {
                        List<BinderPage> binderPages = ((BinderFile) page).getPages();
                        if (binderPages != null && !binderPages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(index + 1, binderPages);
                            mPagerAdapter.getPages().remove(index);
                            needUpdate = true;
                        }
                    }
                }

                if (needUpdate) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(positionEx);
                }
            }
        }, 300);

        if (mPagerAdapter != null) {
            // Pages left counts entries after the current one; with 10 entries at position 7, 2
            // remain.
            updateMandatoryReadView(mPagerAdapter.getCount() - 1 - position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        actionPanel.onPause();
    }

    /**
     * The dragged comment is saved against a page object holding only the binder id and current
     * page id.
     */
    @Override
    public void onPositionChanged(BinderPositionComment posComment, float x2d, float y2d) {
        if (presenter != null) {
            BinderPage relatedPage = new BinderPage();
            relatedPage.setObjectId(mBinder.getObjectId());
            relatedPage.setId(getCurrentPage().getId());

            presenter.updatePositionComment(relatedPage, posComment, x2d, y2d);
        }
    }

    @Override
    public boolean onPreResumeRec() {
        // Any meeting in progress blocks resuming, not only one with audio started.
        if (LiveMeetManager.isMeetInProgress()) {
            MXAlertDialog.showAlert(ApplicationDelegate
                    .getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device),
                    null);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void onResumeRec() {
        // Buttons are refreshed before the clip client resumes.
        checkButtons(getCurrentPage());
        clipClient.resumeRecording();
    }

    @Override
    public void onRecordStarted() {
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }
        currentEntity = getCurrentPage();
    }

    @Override
    public void onRecordPaused() {
        actionPanel.onRecPaused();
    }

    @Override
    public void onRecordResumed() {
        actionPanel.onRecResumed();
    }

    /**
     * Reads duration, width and height from the recorded file and opens the save screen with them
     * and a default name made from the Clip string, today's date as MM-dd-yyyy and ".mp4". If a
     * value is not numeric, it and the values parsed after it stay 0; if the file cannot be read,
     * a failure toast shows and the method returns.
     */
    @Override
    public void onRecordStopped(String filePath, long startTime) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream fileInputStream = null;
            long recordDuration = 0;
            int videoWidth = 0;
            int videoHeight = 0;
            try {
                fileInputStream = new FileInputStream(filePath);
                mmr.setDataSource(fileInputStream.getFD());
                String duration =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                try {
                    recordDuration = Long.parseLong(duration);
                    videoWidth = Integer.parseInt(width);
                    videoHeight = Integer.parseInt(height);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                Log.e(TAG, "onRecordStopped() - ", e);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
                return;
            } finally {
                IOUtilsCompat.closeQuietly(fileInputStream);
                try {
                    // release() declares IOException on newer platforms.
                    mmr.release();
                } catch (IOException e) {
                    Log.e(TAG, "mmr.release()", e);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putLong("startTime", startTime);
            bundle.putLong("duration", recordDuration);
            String recordName = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
            recordName += ".mp4";
            bundle.putString("recordName", recordName);
            bundle.putString("path", filePath);
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);

            EntityVO binderEntityVO = new EntityVO();
            binderEntityVO.setObjectId(mBinder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(binderEntityVO));

            // The save screen still opens from the application context when the activity is gone.
            Context context = getActivity();
            if (context == null) {
                // Get application context
                context = ApplicationDelegate.getContext();
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }

            if (currentEntity != null) {
                if (currentEntity instanceof BinderPage) {
                    BinderPageVO binderPageVO = new BinderPageVO();
                    binderPageVO.copyFrom((BinderPage) currentEntity);
                    bundle.putParcelable("BinderPageVO",
                            Parcels.wrap(binderPageVO));
                } else if (currentEntity instanceof BinderFile) {
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.copyFrom((BinderFile) currentEntity);
                    bundle.putParcelable("BinderFileVO",
                            Parcels.wrap(binderFileVO));
                }
            }
            // After an automatic stop at the size limit, the save screen gets the 500MB limit
            // message.
            if (recordState == 1) {
                bundle.putString("message", ApplicationDelegate
                        .getString(R.string.Clip_file_size_limit, String
                                .format("%dMB", 500L)));
            }
            if (getFolderArgument() != null) {
                bundle.putParcelable("folder", getFolderArgument());
            }
            bundle.putBoolean("Show_Share", presenter == null ? false : presenter.hasShareOption());
            UIDevice.showAdaptiveUI(
                    context, Navigator.getActivity(8),
                    SaveClipFragment.class, bundle);
        }
        hideProgress();

        // Binder clip mode exists only to record, so the activity finishes once the clip is handed
        // off.
        if (isBinderClip()) {
            getActivity().finish();
        }
    }

    @Override
    public void onRecordError() {
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the file size each tick while recording. From 471859200 bytes an alert shows the size
     * in MB: size / 512 / 1024 counts half megabytes and m / 2 + m % 2 rounds up, so 471859200
     * gives m = 900 and "450MB". From 519045120 bytes (m = 990, 495MB) recording pauses,
     * recordState becomes 1 and recording stops, which adds the limit message to the save screen.
     */
    @Override
    public void onRecordTimeTick(int seconds) {
        if (actionPanel != null && actionPanel.isRecStarted()) {
            long size = clipClient.getRecordingFileSize();
            // when recording size hits the threshold, show notification message
            if (size >= 471859200L) {
                int m = (int) (size / 512 / 1024);
                String currentSize = String.format("%dMB", m / 2 + m % 2);
                String maxSize = String.format("%dMB", 500L);
                String text = ApplicationDelegate.getString(R.string.Clip_file_size_alert, currentSize, maxSize);
                actionPanel.showRecordAlert(text);
                Log.d(TAG, "current size = " + size);
            }

            // auto stop recording once it hits the max size limit
            if (size >= 519045120L) {
                onPauseRec();
                checkButtons(getCurrentPage());
                // notify user the recording has hit max size limit
                recordState = 1;
                setRecording(false);
            }
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile binderFile) {
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), fileName);
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errCode, String errMsg) {
        // The presenter may handle the failure itself; the toast shows only when it does not.
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String url, String downloadUrl,
            String previewUrl) {
        if (presenter != null && !presenter.handleShareResource(url, downloadUrl, previewUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(binderFile);
            // Sign files are shared with type 2 and no annotation option; other files use type 3
            // and allow the annotation option when the file has annotations.
            if (binderFile instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
                return;
            }
            PageFeedShareHelper.getInstance().showShareOptions(true,
                    BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile), url, 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        actionPanel.onResume();
    }

    @Override
    public void onPlayAudio(String audioUrl) {
        Log.i(TAG, "onPlayAudio(), url={}", audioUrl);
        if (!TextUtils.isEmpty(audioUrl)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(audioUrl));
        }

    }

    @Override
    public void onPlayVideo(String videoUrl, String videoName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", videoUrl, videoName);
        if (!TextUtils.isEmpty(videoUrl)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(videoUrl));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sign stage survives recreation this way and is read back in onCreate.
        outState.putInt("signStage", AnnotationDataMgr.getInstance().getSignStage());
    }

    @Override
    public void onSignButtonPressed() {
        // The presenter is told whether the page or file already carries annotations.
        if (!presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        }
    }

    @Override
    public void onSignCancel() {
        // Anonymous signers get the cancel popup; others confirm leaving, which discards signed
        // elements, closes the viewer and leaves edit mode.
        if (mBinder.isAnonymousBinder()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.<View>findViewById(R.id.fl_page_background),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Cancel_Signature),
                    getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost),
                    R.string.Leave, R.string.Stay, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            // back to view mode
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            onEditMode(false);
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

    @Override
    public void onSignConfirm(final View view) {
        // Without a network nothing happens. A selected field is committed first under a progress
        // indicator; only then is the submit confirmed, and a commit error shows a generic error.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    hideProgress();
                    confirmSignSubmit(view, false);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();

                    showGenericError();
                }
            });
        } else {
            confirmSignSubmit(view, false);
        }
    }

    @Override
    public void onSignDecline() {
        // Arguments are copied so the decline screen's extras don't change this fragment's own
        // Bundle. REQUEST_CODE_DECLINE_SIGN is the request code for the result.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", presenter.getCurrentSignFile());
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(mBinder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this,
                REQUEST_CODE_DECLINE_SIGN, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), args);
    }

    /**
     * GlobalSettings key set after the tap-to-comment tip is shown, so the tip appears once across
     * viewers.
     */
    private static final String PREF_EVER_SHOWN_POSITION_COMMENT_TIPS = "ever_show_position_tips";

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);

        // In stages 1 and 4 a tap does nothing beyond the superclass here; otherwise it closes a
        // pending comment and the comments view and toggles the action panel.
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

    /**
     * Observers use this fragment as lifecycle owner, so they stop on destroy. Invite state drives
     * the progress indicator and error dialog; the members list dismisses the ping alert once the
     * backup user it named has joined.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (stateObserversAdded) {
            return;
        }
        stateObserversAdded = true;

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
            if (e instanceof BinderPage) {
                BinderPage webPage = (BinderPage) e;
                // Pages the user may not edit show the unable-to-edit alert instead of locking the
                // editor.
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

    /**
     * Finds the comment, assign and sign views, inflates the action panel and sets its defaults,
     * reads viewer flags from the arguments, hands the view to the presenter, and makes the
     * panel's toolbar the support action bar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alertAnchorView = view.findViewById(R.id.snackbar_holder);
        commentsLayout = view.findViewById(R.id.layout_comments_layout);
        assignFieldsLayout = view.findViewById(R.id.assign_fields_layout);
        // Drops of sign field buttons on the assign layout go to this fragment's drag listener.
        assignFieldsLayout.setOnDragListener(this);
        signFieldContainer = view.findViewById(R.id.sign_filed_layout);
        signeeRecyclerView = view.findViewById(R.id.signee_recyclerview);
        LinearLayoutManager ll = new LinearLayoutManager(ApplicationDelegate.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        signeeRecyclerView.setLayoutManager(ll);
        // No item animator, so signee list updates apply without animation.
        signeeRecyclerView.setItemAnimator(null);
        signeeListAdapter = new SigneeListAdapter();
        signeeListAdapter.setOnItemClickListener(this);
        signeeRecyclerView.setAdapter(signeeListAdapter);

        bindSignViews(view);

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

        actionPanel.setVideoClipEnabled(clipActionPending);

        if (chatConfig != null) {
            actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
        }

        mandatoryReadView = view.findViewById(R.id.layout_transaction_tc);
        readButton = (BrandingBgTextView) view.findViewById(R.id.btn_transaction_action);
        disclaimerText = (TextView) view.findViewById(R.id.tv_transaction_info);
        readButton.setOnClickListener(this);

        // Viewer flags come from the arguments; these reads assume the fragment was created with
        // arguments.
        isViewOnly = getArguments().getBoolean("extra_is_view_only", false);

        chatId = getArguments().getLong("file_page_feed_sequence", -1);
        showOptionsMenu = getArguments().getBoolean("show_options_menu", true);
        actionPanel.setViewOnly(isViewOnly);
        isTransactionTc = getArguments().getBoolean("extra_is_transaction_tc", false);

        inConversation = this.getArguments().getBoolean("extra_is_from_transaction_overview", false);

        Log.i(TAG, "onCreate: isViewOnly={} mTransactionTC={}", isViewOnly, isTransactionTc);

        super.getCurrentItem();

        if (presenter != null) {
            // Colors are set before onViewCreate so the presenter's first view callbacks can use
            // them.
            presenter.setSignColors(signerColors, signerHandlerColors);
            presenter.onViewCreate(this);
        }
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).m();
        }

        // Whenever the adapter's primary item changes, title, buttons and position comment state
        // follow the new page.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                PagerFragmentImpl.this.refreshPageViews();
                PagerFragmentImpl.this.checkButtons(getCurrentPage());
                PagerFragmentImpl.this.updatePositionCommentState();
            }
        });

        // Set up the action bar
        FragmentActivity activity = getActivity();
        Toolbar toolbar = actionPanel.getToolbar();
        if (activity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);

            // An empty title of one space replaces the activity label until updateTitle sets a
            // file name.
            ActionBar ab = appCompatActivity.getSupportActionBar();
            actionBar = ab;
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                // Empty out the title
                ab.setTitle(" ");
            }
            setHasOptionsMenu(true);
        }
        // The title view is taken as the toolbar's second child; when it is a TextView it
        // ellipsizes in the middle and opens file info on click.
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
        if (pdf != null) {
            args.putString("PDFName", pdf.getName());
        }
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        // NEW_TASK is added because the activity starts from getContext().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void setCommentCount(int count) {
        // Ignored once the activity is gone or finishing.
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
        Log.d(TAG, "showFile, count={}", files.size());
        // The pages of all files are flattened in order into one pager list, which is reloaded and
        // selected from the first page; binder clip mode tells the panel a file opened.
        List<EntityBase> pages = new ArrayList<>();
        for (BinderFile file : files) {
            pages.addAll(file.getPages());
        }

        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        setCurrentItem(0);
        notifyPageSelected(0);

        if (isBinderClip()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void pickImage() {
        // The superclass image picker runs only when the panel says the last active image is not
        // in use.
        if (!actionPanel.isLastActiveImage())
            super.pickImage();
    }

    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartCamera: cameraId={}", videoCaptureSource);
        cameraFacing = videoCaptureSource.getValue();
        // False makes the permission callback start the floating camera.
        isFullScreenCamera = false;
        startFullscreenCamera();
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", videoCaptureSource);
        cameraFacing = videoCaptureSource.getValue();
        // True makes the permission callback start the full-screen camera.
        isFullScreenCamera = true;
        startFullscreenCamera();
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
        stopFloatingCamera();
        stopFullScreenCamera(false);
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", videoCaptureSource);
        // Only the floating camera is switched here.
        if (floatingWindowService != null) {
            floatingWindowService.setFacing(videoCaptureSource.getValue());
        }
    }

    @Override
    public void onStopRec(View actionPanel) {
        // A manual stop clears the size-limit state before recording stops.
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
        // Ignored before the action panel exists and for content library copies.
        if (actionPanel != null && !isContentLibrary()) {
            actionBar.setTitle(entity.getName());
            updateSignState(entity);
            refreshPageViews();
        }
    }

    @Override
    public void showFileWasDeletedError(SignatureFile sf) {
        // With a known creator outside a content library, the alert names the creator and closes
        // the view on cancel; otherwise the generic deleted dialog is used.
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
        // A suppression from a user delete or move is consumed here and reported as false; only
        // one deleted alert exists at a time.
        if (actionsSuspended) {
            actionsSuspended = false;
            return false;
        }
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
        // Closing the alert closes the viewer.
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

    /**
     * Opens the annotation tray for whiteboard editing and marks edit mode; if the primary page is
     * not ready, switchToAnnotationTray(true) is posted to retry. The cancel button is shown
     * either way.
     */
    public void showCreateWhiteBoardAnnotationTray() {
        Log.d(TAG, "showCreateWhiteBoardAnnotationTray()");
        if (actionPanel == null) { // the page is not ready
            return;
        }
        editModeActive = true;
        if (getPrimaryFragment() != null) {
            ((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();
            actionPanel.selectLastActiveTool();
            actionPanel.switchToAnnotationTray();
        } else {
            // The primary page is not there yet, try later
            Log.i(TAG, "Primary item is null");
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

        // Posted; once the activity is still there, the page is refreshed and the password prompt
        // reopens with the incorrect-password title.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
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
        // The snackbar message depends on whether the item was pinned or removed.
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
        // The show flag is not read. Stage 1 enables the action item, stage 4 enables it only when
        // every element is signed, and content libraries enable it.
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
        // Shown once, only outside sign files and where position comments are allowed.
        if (!shown && presenter != null && presenter.getCurrentSignFile() == null && isPositionCommentAllowed()) {
            Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG).show();
            GlobalSettings.write(PREF_EVER_SHOWN_POSITION_COMMENT_TIPS, true);
        }
    }

    @Override
    public void prepareContentLibraryFileCompleted(BinderFile file) {
        // Posts event code 213 with the prepared file, then finishes.
        EventBus.getDefault().post(new ActionEvent(file, 213));
        getActivity().finish();
    }

    public void setFeedSequence(long sequence) {
        this.chatId = sequence;
    }
	private AlertDialogFragment unableToEditDialog;

	/**
	 * The page ids travel as a BinderPageVO under "entity"; the positive button reaches
	 * onClickPositive, which asks the presenter to rotate.
	 */
	@Override
	public void showRotatePageConfirm(BinderPage page) {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setMessage(ApplicationDelegate.getString(R.string.Rotate_Page_Warning));
		b.setPositiveButton(ApplicationDelegate.getString(android.R.string.ok), this);
		b.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));
		Bundle args = new Bundle();
		BinderPageVO pageVO = new BinderPageVO();
		pageVO.setItemId(page.getId());
		pageVO.setObjectId(page.getObjectId());
		args.putParcelable("entity", Parcels.wrap(pageVO));
		b.setExtras(args);
		super.showDialog(b.create(), "rotate_page_dlg");
	}

	@Override
	public void showSignOptionMenu() {
		createSignFileForCurrentPage();
	}

	/**
	 * Not cancelable, so it closes only through its button; onDismiss has no branch for its tag.
	 */
	@Override
	public void showUnableToEditAlert() {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setMessage(ApplicationDelegate.getString(R.string.not_have_permission_to_edit));
		b.setTitle(R.string.Unable_to_edit);
		b.setPositiveButton(ApplicationDelegate.getString(R.string.Dismiss).toUpperCase(), this);
		b.setOnDismissListener(this);
		b.setCancelable(false);

		unableToEditDialog = b.create();
		super.showDialog(unableToEditDialog, "unable_to_edit_alert_dlg");
	}

	@Override
	public void showValidatingPassword(BinderFile file) {
		super.showProgress();
	}

	/**
	 * Needs a network. Prepares edit mode and annotation data and reloads the sign file's pages,
	 * then on a later loop pass puts the page into field assignment, titles the bar, enables Send
	 * and shows the signee list without forcing the first signee.
	 */
	@Override
	public void startAssignFields(final SignatureFile filePreSign) {
		if (!AndroidUtils.checkNetwork(getContext())) {
			return;
		}

		applyActionBarTopMargin();

		onEditMode(true);

		initAnnotationData();

		updateSignFile(filePreSign);

		handler.post(new Runnable() {
			@Override
			public void run() {
				getPrimaryFragment().startAssignFields();

				actionBar.setTitle(ApplicationDelegate.getString(R.string.Assign_Fields));

				actionPanel.hideMainToolBar();

				updateSignMenu(true);

				refreshSigneeList(false);

				refreshActionBarMenu();
			}
		});
	}

	public void startContinuePrepSign(SignatureFile filePreSign) {
		updateSignFile(filePreSign);
		startAssignFields(filePreSign);
	}

	/**
	 * Asks the presenter for signee elements with the signer colors, then initializes signing; on
	 * success, while the activity exists, records the view time, updates progress, reloads pages
	 * and starts the sign flow. Errors are only logged.
	 */
	public void startMySign(final SignatureFile filePreSign) {
		applyActionBarTopMargin();

		onEditMode(true);

		initAnnotationData();

		if (presenter != null) {
			presenter.getSigneeElements(filePreSign, signerColors, signerHandlerColors);

			presenter.initSign(filePreSign, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					Log.i("PageView", "startMySign: success");
					if (getActivity() != null) { //Make sure hasn't been destroyed.
						if (presenter != null) {
							presenter.sumbitSigneeViewTime();
						}
						updateSignProgress();

						updateSignFile(filePreSign);
						showSign(filePreSign);
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, message);
				}
			});
		}
	}

	/**
	 * Needs a network. Opens the signature and initials screen for the presenter's current sign
	 * file with "key_sign_now" set; an OK result arrives under REQUEST_CODE_DELETE_ASSIGN_FIELDS
	 * and starts signing.
	 */
	@Override
	public void startSignNow(final SignatureFile doc) {
		Log.i("PageView", "startSignNow() called with: doc = {}", doc);

		if (!AndroidUtils.checkNetwork(getContext())) {
			return;
		}

		BinderObjectVO binderVO = new BinderObjectVO();
		binderVO.copyFrom(mBinder);

		BinderFileVO fileVO = new BinderFileVO();
		SignatureFile file = presenter.getCurrentSignFile();
		fileVO.setObjectId(file.getObjectId());
		fileVO.setItemId(file.getId());

		Bundle bundle = new Bundle();
		bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
		bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
		bundle.putBoolean("key_sign_now", true);

		// Result handling for this screen must match REQUEST_CODE_DELETE_ASSIGN_FIELDS. The signer picker uses REQUEST_CODE_ASSIGN_FIELDS.
		UIDevice.showAdaptiveUIForResult(
				getActivity(),
				this,
				REQUEST_CODE_DELETE_ASSIGN_FIELDS,
				MXSignActivity.class,
				SignatureInitialsFragment.class.getName(),
				bundle);
	}

	/**
	 * Enters view stage 3 for a sign file. A file with status 40 marks the shared state declined,
	 * anonymous binders mark anonymous signing, and the pages reload. The title is the preview
	 * label for content library copies or the file name. Anonymous viewers lose the action panel;
	 * others get the idle handler and button checks. Sign state is applied 100 ms later and the
	 * sign bar is hidden.
	 */
	public void startViewSignFile(final SignatureFile filePreSign) {
		AnnotationDataMgr.getInstance().setSignStage(3);

		//check decline by signee
		if (filePreSign != null && filePreSign.getSignStatus() == 40) {
			AnnotationDataMgr.getInstance().setDeclined(true);
		}

		applyActionBarTopMargin();

		//for anonymous sign case
		if (null != mBinder && mBinder.isAnonymousBinder()) {
			AnnotationDataMgr.getInstance().setAnonymousSign(true);
		}

		initAnnotationData();

		if (presenter != null) {
			presenter.getSigneeElements(filePreSign, signerColors, signerHandlerColors);
		}

		if (filePreSign != null) {
			updateSignFile(filePreSign);
		}
		String title = isContentLibrary() ?
				ApplicationDelegate.getString(R.string.Preview_send) : filePreSign.getName();
		actionBar.setTitle(title);

		refreshActionBarMenu();

		if (null != mBinder && mBinder.isAnonymousBinder()) {
			actionPanel.hideActionPanel();
		} else {
			setIdleHandlerEnabled(true);
			checkButtons(filePreSign);
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateSignState(filePreSign);
			}
		}, 100);

		if (constraintLayout != null) {
			constraintLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false without a panel, or when the tray is not forced and the annotation bar is
	 * hidden. Otherwise it opens the tray or, if the primary page is missing, posts a forced retry
	 * that repeats until the page exists; both cases return true.
	 */
	public boolean switchToAnnotationTray(boolean forceShow) {
		Log.d("PageView", "switchToAnnotationTray(), force={}", forceShow);

		if (actionPanel == null) {
			return false;
		}

		if (forceShow || actionPanel.isAnnotationBarShown()) {

			if (getPrimaryFragment() != null) {
				((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();

				actionPanel.selectLastActiveTool();
				actionPanel.switchToAnnotationTray();

			} else {
				Log.i("PageView", "Primary item is null");
				handler.post(new Runnable(){

					@Override
					public void run() {
						switchToAnnotationTray(true);						
					}

				});
			}
			return true;
		}

		return false;
	}

	@Override
	public void toChooseSignee(SignatureFile filePreSign) {
		// The selection is committed, then the signer picker opens for REQUEST_CODE_ASSIGN_FIELDS
		// with the binder id and, when known, the sign file ids.
		getPrimaryFragment().doneSelectedElement();

		Bundle bundle = new Bundle();
		bundle.putString("binder_id", mBinder.getObjectId());
		if (presenter != null && presenter.getCurrentSignFile() != null) {
			BinderFileVO fileVO = new BinderFileVO();
			SignatureFile file = presenter.getCurrentSignFile();
			fileVO.setObjectId(file.getObjectId());
			fileVO.setItemId(file.getId());
			bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
		}
		UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_ASSIGN_FIELDS, MXSignActivity.class, SelectSignersFragment.class.getName(), bundle);
	}

	@Override
	public void undo(View view) {
		UndoRedoManager.getInstance().undo();
	}

	@Override
	public void updateSigner() {
		// Posted; the title shows the current assignee's display name, or the assignee email when
		// the name is empty, and the page's SVG layer is redrawn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					Log.w("PageView", "updateSigner: activity destoryed!");
					return;
				}
				String signeeName = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
				if (TextUtils.isEmpty(signeeName)) {
					signeeName = AnnotationDataMgr.getInstance().getAssigneeEmail();
				}
				Log.i("PageView", "signeeName==" + signeeName);
				actionBar.setTitle(signeeName);
				refreshActionBarMenu();

				getPrimaryFragment().invalidateSvgLayer();
			}
		});
	}

	@Override
	public void updateUIForSign(boolean isMySignDone) {
		Log.i("PageView", "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
		updateSignProgress();
	}

	@Override
	public void updateViewsAfterRoleChange() {
		checkButtons(getCurrentPage());
		updatePositionCommentState();
	}

	/**
	 * Only pages can open the editable-by screen; other entities only log.
	 */
	private void performEditableBy() {

		Log.d("PageView", "performEditableBy: ");

		EntityBase entity = getCurrentPage();
		if (entity instanceof BinderPage) {
			BinderPage page = (BinderPage) entity;
			Intent intent = EditableByActivity.getStartIntent(getContext(), page);
			startActivity(intent);
		} else {
			Log.w("PageView", "performEditableBy: invalid page type!");
		}
	}

	private void showRearrangePagesDialog() {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setPositiveButton(R.string.Continue, this);
		b.setNegativeButton(R.string.Cancel);
		b.setMessage(R.string.rearrange_dlg_content);
		b.setTitle(R.string.rearrange_dlg_title);
		super.showDialog(b.create(), "rearrange_pages_dlg");
	}

	/**
	 * Clears every piece of shared sign state in AnnotationDataMgr so the singleton does not leak
	 * a stage, signee, paths or flags into the next viewer.
	 */
	private void resetSignState() {
		if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
			AnnotationDataMgr.getInstance().setSignStage(0);
		}
		AnnotationDataMgr.getInstance().setCurrentSignee(null);
		AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
		AnnotationDataMgr.getInstance().setMySignaturePath(null);
		AnnotationDataMgr.getInstance().setMyInitialPath(null);
		AnnotationDataMgr.getInstance().setAnonymousSign(false);
		AnnotationDataMgr.getInstance().setDeclined(false);
	}

	/**
	 * The primary page enables position comments as allowed and image pages report marker drags
	 * here; without write access any pending comment is closed.
	 */
	private void updatePositionCommentState() {
		if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
			((PageFragment) mPagerAdapter.getPrimaryItem()).setPositionCommentEnable(isPositionCommentAllowed());
			if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
				((ImagePageContainer) getPrimaryFragment().getPageContainer()).setPositionCommentDragListener(this);
			}
		}
		if (!canWrite()) {
			doneCreatePositionComments();
		}
	}

	/**
	 * The user picks between downloading with the certificate of completion or the document only.
	 */
	private void showESignDownloadConfirm() {
		ESignDownloadConfirmDialog dialog = new ESignDownloadConfirmDialog(getActivity());
		dialog.setListener(new ESignDownloadConfirmDialog.OnItemSelectedListener() {
			@Override
			public void onCocSelected() {
				downloadCurrent(true);
			}

			@Override
			public void onDocumentOnlySelected() {
				downloadCurrent(false);
			}
		});
		dialog.showDialog();
	}

	private boolean isNotSocialConversation() {
		return !BinderUtil.isSocialConversation(mBinder);
	}

	/**
	 * Notes need a non-social binder, write access and the ACL right to create notes.
	 */
	private boolean canAddNote() {
		if (BinderUtil.isSocialConversation(mBinder)) {
			return false;
		}

		if (!canWrite()) {
			return false;
		}

		return MEPCoreManager.getInstance().getACLManager().canCreateNote();
	}

	private void createSignFileForCurrentPage() {
		if (presenter != null) {
			presenter.createSignFile(getCurrentPage());
		}
	}

	/**
	 * Builds "record/note" plus the current millis plus ".mp4" under the app data folder, creating
	 * the parent folders and an empty file; if creation throws, the stack trace prints and the
	 * path is still returned.
	 */
	private String createRecordFilePath() {
		String recFilePath = "record/note" + System.currentTimeMillis() + ".mp4";
		File output = new File(ApplicationDelegate.getInstance().getAppDataFolder(), recFilePath);
		if (!output.exists()) {
			output.getParentFile().mkdirs();
			try {
				output.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output.getAbsolutePath();
	}

	/**
	 * Stage 3 uses the presenter's sign file. Otherwise the current page, or the opened page when
	 * there is none; a BinderFile whose original resource has status 20 and no first page yields
	 * null, so callers skip it.
	 */
	private EntityBase getCurrentSignEntity() {
		EntityBase entity;
		if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
			entity = presenter != null ? presenter.getCurrentSignFile() : null;
		} else {
			entity = getCurrentPage();
			if (entity == null) {
				entity = mOpenedPage;
			}
			if (entity instanceof BinderFile) {
				BinderFile binderFile = (BinderFile) entity;
				BinderResource br = binderFile.getOriginalResource();
				if (br != null && br.getStatus() == 20
						&& binderFile.getFirstPage() == null) {
					return null;
				}
			}
		}
		return entity;
	}

	private Parcelable getFolderArgument() {
		Bundle args = getArguments();
		return args != null ? args.getParcelable("folder") : null;
	}

	/**
	 * Returns an empty string when the argument is missing.
	 */
	private String getContentLibraryDstBinderId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_dst_binder_id")) {
			return getArguments().getString("extra_args_content_library_dst_binder_id", "");
		}
		return "";
	}

	/**
	 * Null when the arguments lack "BinderFolderVO" or it unwraps to null.
	 */
	private BinderFolder getBinderFolderArgument() {
		BinderFolder folder = null;
		if (getArguments() != null && getArguments().containsKey("BinderFolderVO")) {
			BinderFolderVO folderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
			if (folderVO != null) {
				folder = folderVO.toBinderFolder();
			}
		}
		return folder;
	}

	private String getContentLibraryOriginalBinderId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_orginal_binder_id")) {
			return getArguments().getString("extra_args_content_library_orginal_binder_id");
		}
		return "";
	}

	private String getContentLibraryEsignFileId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_esign_file_id")) {
			return getArguments().getString("extra_args_content_library_esign_file_id");
		}
		return "";
	}

	/**
	 * Prepares shared state for field rendering: localized labels, a 12-point label font, screen
	 * density and resources. Checkbox PNGs are written to the temp folder only when missing, so
	 * later calls reuse them; sign status is then reset, and anonymous binders get a temp SVG
	 * path.
	 */
	private void initAnnotationData() {
		AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
		AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
		AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
		AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
		AnnotationDataMgr.getInstance().setLabelCheckbox(getContext().getString(R.string.Checkbox));
		AnnotationDataMgr.getInstance().setLabelFontSize(12.0F);
		AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);
		AnnotationDataMgr.getInstance().setResources(getContext().getResources());

		String checkboxEmpty = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
		String checkboxChecked = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
		ApplicationDelegate.getTempFolder();
		File fileEmpty = new File(checkboxEmpty);
		File fileChecked = new File(checkboxChecked);
		if (!fileEmpty.isFile() || !fileEmpty.exists()) {
			AndroidUtils.saveBitmapToPng(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_preview), fileEmpty);

		}

		if (!fileChecked.isFile() || !fileChecked.exists()) {
			AndroidUtils.saveBitmapToPng(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked), fileChecked);
		}

		AnnotationDataMgr.getInstance().setCheckEmptyPath(checkboxEmpty);
		AnnotationDataMgr.getInstance().setCheckCheckedPath(checkboxChecked);

		AnnotationDataMgr.getInstance().resetSignStatus();

		if (null != mBinder && mBinder.isAnonymousBinder()) {
			AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
		}
	}

	/**
	 * True only when the file's current signee equals my signee and that signee's status is 2.
	 */
	private boolean isMySignTurn() {
		SignatureFile currentSignFile = presenter.getCurrentSignFile();
		if (currentSignFile != null) {
			BinderSignee currentSignee = currentSignFile.getCurrentSignee();
			BinderSignee mySignee = currentSignFile.mySignee();
			if (currentSignee != null && mySignee != null && (currentSignee.equals(mySignee)) &&
					currentSignFile.getCurrentSignee().getStatus() == 2) {
				return true;
			}
		}
		return false;
	}

	private boolean isBinderClip() {
		Bundle args = getArguments();
		// Missing arguments mean not a binder clip.
		return args != null && args.getBoolean("binder-clip", false);
	}

	private boolean isContentLibrary() {
		// Only the key's presence is tested, not its value.
		return getArguments() != null && getArguments().containsKey("content_library");
	}

	/**
	 * Needs presenter support for the current page, e-sign enabled in any chat config, and the ACL
	 * create-sign right; a missing ACL manager counts as allowed.
	 */
	private boolean isSignAllowed() {

		boolean isSupported = presenter.isSignSupported(getCurrentPage());

		if (null != chatConfig) {
			isSupported = isSupported && chatConfig.isESignEnabled();
		}
		boolean canCreateSign = (MEPCoreManager.getInstance().getACLManager() != null ?
				MEPCoreManager.getInstance().getACLManager().canCreateSign() : true);
		return isSupported && canCreateSign;
	}

	/**
	 * Every condition must hold, from write access and the feature flag to the ACL chat right,
	 * binder type and view-only flag.
	 */
	private boolean isPositionCommentAllowed() {
		boolean canSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
		return canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_position_comment)
				// Hide Position Comment when ChatConfig disables it
				&& (chatConfig == null || chatConfig.isPositionCommentEnabled())
				&& canSend
				&& !BinderUtil.isSocialConversation(mBinder)
				// Hide Position comments for SR binders
				&& !mBinder.isSR()
				&& !isViewOnly;
	}

	/**
	 * When assignees lack required fields the user is told to add them and nothing is saved.
	 */
	private void checkAssignFieldsDone() {
		// check assignees' required fields
		if (presenter != null) {
			if (presenter.checkCanDoneAssignField()) {
				confirmAssignFieldDone();
			} else {
				MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
						ApplicationDelegate.getString(R.string.Add_fields_for_your_signers),
						ApplicationDelegate.getString(R.string.Fields_show_your_signers_where_to_sign_or_enter_information),
						R.string.Dismiss, null);
			}
		}
	}
    /**
     * Item ids for the sign file menu, dispatched by handleMenuAction; 12 opens sign activities.
     */
    private static final int ACTION_ID_DATA = -10;
    private static final int ACTION_ID_SHARE = 0;
    private static final int ACTION_ID_DELETE = 4;
    private static final int ACTION_ID_RENAME = 5;
    private static final int ACTION_ID_DOWNLOAD = 11;
    private static final int ACTION_ID_SIGN_ACTIVITIES = 12;
    private static final int ACTION_ID_VIEW_TIMELINE = 17;
    private static final int ACTION_ID_PIN = 18;
    private boolean pendingSign;
    private View anchorView;

    /**
     * In stage 3 the sign file, otherwise the current page or file; pages resolve to their file,
     * and FileInfoFragment opens with the file VO under "vo". A page without a file opens nothing.
     */
    private void openCurrentFileInfo() {
        EntityBase entity = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            entity = presenter.getCurrentSignFile();
        } else {
            entity = getCurrentPage();
        }
        if (entity != null) {
            Bundle bundle = new Bundle();
            BinderFile binderFile = null;
            if (entity instanceof BinderFile) {
                binderFile = (BinderFile) entity;
            } else if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                binderFile = page.getFile();
            }
            if (binderFile != null) {
                BinderFileVO vo = new BinderFileVO();
                vo.setSignFile(entity instanceof SignatureFile);
                vo.copyFrom(binderFile);
                bundle.putParcelable("vo", Parcels.wrap(vo));
                Context context = getContext();
                UIDevice.showAdaptiveUI(context, MXStackActivity.class, FileInfoFragment.class, bundle);
            }
        } else {
            Log.w("PageView", "openCurrentFileInfo: invalid file!");
        }
    }

    /**
     * "autoEnableComment" is consumed once by removing it from the arguments, so later page
     * selections do not reopen the flow. When true, the flow opens for the opened page if it is
     * current, or for the current sign file when no page was opened; a mismatch only logs.
     */
    private void autoOpenFlow() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("autoEnableComment")) {
            // the case to enable annotation automatically
            boolean enabledEP = bundle.getBoolean("autoEnableComment", false);
            bundle.remove("autoEnableComment");

            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i("PageView", "openFlow: openedPage={}", openedPage);
            if (enabledEP) {
                if (openedPage != null && openedPage.equals(currentPage)) {
                    // we already opened a page, open it directly
                    presenter.preNavigateToFlow(openedPage, bundle, true);
                } else if (openedPage == null) {
                    // no opened page, use the current signature file
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), bundle, true);
                } else {
                    Log.e("PageView", "openFlow: the opened page is not current page!");
                }
            }
        }
    }

    private void openPageGroup() {
        EntityBase currentPageOrFile = getCurrentPage();
        BinderFileVO vo = new BinderFileVO();
        BinderPage page = null;
        BinderFile binderFile;
        Bundle bundle = null;
        if (currentPageOrFile instanceof BinderPage) {
            bundle = new Bundle();
            page = (BinderPage) currentPageOrFile;
            // Stage 0 uses the page's file; any sign stage uses the page's sign file and flags the
            // VO as a sign file.
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                binderFile = page.getFile();
                vo.setSignFile(false);
            } else {
                binderFile = page.getSignatureFile();
                vo.setSignFile(true);
            }
            vo.setItemId(binderFile.getId());
            vo.setObjectId(binderFile.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(vo));
        } else if (currentPageOrFile instanceof BinderFile) {
            binderFile = (BinderFile) currentPageOrFile;
            bundle = new Bundle();
            vo.setItemId(currentPageOrFile.getId());
            vo.setObjectId(currentPageOrFile.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(vo));
        } else {
            binderFile = null;
        }
        if (bundle != null && binderFile != null) {
            // The group screen opens only for files with more than one page.
            if (binderFile.getPageCount() > 1) {
                BinderObjectVO boVO = new BinderObjectVO();
                boVO.copyFrom(mBinder);
                bundle.putParcelable("BinderObjectVO", Parcels.wrap(boVO));
                Context context = getContext();
                UIDevice.showAdaptiveUI(context, MXStackActivity.class, PageGroupFragment.class,
                        bundle);
            }
        }
    }

    /**
     * Checked in order: chat config annotation, social binders, write access, then the ACL
     * whiteboard right.
     */
    private boolean isWhiteboardAllowed() {
        if (chatConfig != null && !chatConfig.isAnnotationEnabled()) {
            return false;
        }
        if (BinderUtil.isSocialConversation(mBinder)) {
            // in Social, no whiteboard
            return false;
        }
        if (!canWrite()) {
            return false;
        }
        if (!MEPCoreManager.getInstance().getACLManager().canCreateWhiteboard()) {
            return false;
        }
        return true;
    }

    /**
     * With a presenter the panel follows its suspended state; without one it follows the UI
     * customizer's clip flag.
     */
    private boolean isActionPanelVisible() {
        if (!canWrite()) {
            return false;
        }
        if (presenter != null) {
            return !presenter.isSuspended();
        } else {
            return !MXUICustomizer.isClipForceInvisible();
        }
    }

    /**
     * Relabels the action item for the current mode and colors it with the branding color when
     * enable is true, or the disabled color otherwise. Content libraries show Send for an argument
     * copy or when no sign file is open, and Use otherwise. Stage 1 shows Send by color only;
     * stages 2 and 4 show Finish and also toggle the item's enabled state.
     */
    private void updateSignMenu(boolean enable) {
        if (mBinder.isContentLibrary() || isContentLibrary()) {
            if (backMenuItem != null) {
                backMenuItem.setVisible(false);
            }
            if (menuItem != null) {
                menuItem.setVisible(true);
                CharSequence menuTitle = ApplicationDelegate.getString(isContentLibrary()
                        || presenter.getCurrentSignFile() == null ? R.string.Send : R.string.Use);
                SpannableString s = new SpannableString(menuTitle);
                s.setSpan(new ForegroundColorSpan(enable ? OrgBranding.getInstance().getBrandingColor() :
                                ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, s.length(),
                        0);
                menuItem.setTitle(s);
            }
            return;
        }
        int signStage = AnnotationDataMgr.getInstance().getSignStage();
        switch (signStage) {
            case 1: {
                if (backMenuItem != null) {
                    backMenuItem.setVisible(false);
                }
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
                CharSequence menuTitle = ApplicationDelegate.getString(R.string.Send);
                SpannableString s = new SpannableString(menuTitle);
                s.setSpan(new ForegroundColorSpan(enable ? OrgBranding.getInstance().getBrandingColor() :
                                ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, s.length(),
                        0);
                menuItem.setTitle(s);
                break;
            }
            case 2:
            case 4: {
                if (backMenuItem != null) {
                    backMenuItem.setVisible(false);
                }
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
                menuItem.setEnabled(enable);
                CharSequence menuTitle = ApplicationDelegate.getString(R.string.Finish);
                SpannableString s = new SpannableString(menuTitle);
                s.setSpan(new ForegroundColorSpan(enable ? OrgBranding.getInstance().getBrandingColor() :
                                ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, s.length(),
                        0);
                menuItem.setTitle(s);
                break;
            }
        }
    }

    private void setIdleHandlerEnabled(boolean enable) {
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(enable);
        }
    }

    /**
     * A will-submit listener from the client delegate gets the first say; when it answers true,
     * this method runs again with isConfirmed set to skip the listener. Then the user confirms;
     * without a network the submit is dropped. The primary page's sign file is submitted.
     */
    private void confirmSignSubmit(View v, boolean isConfirmed) {
        PreActionListener listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getWillSubmitESignListener();
        if (listener != null && !isConfirmed) {
            Log.d("PageView", "onSignConfirmAction: WillSubmitESignListener triggered");
            listener.onPreAction(v, "", new PreActionCallback<Boolean>() {
                @Override
                public void handle(Boolean aBoolean) {
                    Log.d("PageView", "handle: result = " + aBoolean);
                    if (aBoolean) {
                        confirmSignSubmit(v, true);
                    }
                }
            });
            return;
        }

        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit,
                R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }

                        if (presenter != null) {
                            EntityBase page = getPrimaryFragment().getPage();
                            if (page instanceof BinderPage) {
                                presenter.onSignConfirm(((BinderPage) page).getSignatureFile());
                            } else if (page instanceof BinderFile) {
                                presenter.onSignConfirm((BinderFile) page);
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    private void handleMenuAction(int actionId) {
        switch (actionId) {
            case ACTION_ID_DATA:
                openCurrentFileInfo();
                break;
            case ACTION_ID_DOWNLOAD:
                // Sign files that allow it offer the certificate of completion choice; others
                // download the document only.
                if (BinderFileUtil.canDownloadCOC(presenter.getCurrentSignFile())) {
                    showESignDownloadConfirm();
                } else {
                    downloadCurrent(false);
                }
                break;
            case ACTION_ID_SHARE:
                shareEntity(presenter.getCurrentSignFile());
                break;
            case ACTION_ID_DELETE:
                showDeleteDialog(presenter.getCurrentSignFile());
                break;
            case ACTION_ID_RENAME:
                showRenameDialog(presenter.getCurrentSignFile());
                break;
            case ACTION_ID_PIN:
                SignatureFile signatureFile = presenter.getCurrentSignFile();
                // An empty pin id means the file is not pinned, so true asks the presenter to pin
                // it.
                boolean pinned = TextUtils.isEmpty(signatureFile.getPinId());
                String itemId = signatureFile.getId();
                presenter.updatePinStatus("signature", itemId, pinned);
                break;
            case ACTION_ID_VIEW_TIMELINE:
                MEPClient.openChat(mBinder.getObjectId(), chatId, null);
                break;
            case ACTION_ID_SIGN_ACTIVITIES:
                SignatureFile signFile = presenter.getCurrentSignFile();
                BinderFileVO binderFileVO = new BinderFileVO();
                binderFileVO.copyFrom(signFile);
                binderFileVO.setSignFile(true);
                // The arguments are copied so the status screen's extras do not change this
                // fragment's bundle.
                Bundle args = new Bundle(getArguments());
                args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                UserBinderVO ubVO = new UserBinderVO();
                ubVO.copyFrom(mBinder.getUserBinder());
                args.putParcelable("UserBinderVO", Parcels.wrap(ubVO));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                        SignStatusFragment.class, args);
                break;
            default:
                break;
        }
    }

    private void saveToAlbum(EntityBase entity) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entity);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * Starts my signing for a page's sign file: prepares edit mode, forces the signee list,
     * initializes signing, then on success reloads pages, jumps to the page and starts the sign
     * flow.
     */
    public void startMySign(final BinderPage page) {
        applyActionBarTopMargin();
        onEditMode(true);
        refreshSigneeList(true);
        initAnnotationData();
        presenter.initSign(page.getSignatureFile(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() == null) {
                    return;
                }
                updateSignFile(page.getSignatureFile());
                mPager.jumpTo(page);
                showSign(page.getSignatureFile());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode,
                        errorMessage);
            }
        });
    }

    /**
     * True restores the enabled back arrow and action item; false disables both, dims the arrow to
     * alpha 26 of 255, about 10 percent, and shows a spinner in the item. Nothing changes before
     * the menu exists.
     */
    private void setBackProgressState(boolean progressed) {
        if (progressed) {
            if (menuItem != null) {
                menuItem.setEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.ic_browser_back);
                drawable.setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.color_black)));
                actionBar.setHomeAsUpIndicator(drawable);
                menuItem.setActionView(null);
            }
        } else {
            if (menuItem != null) {
                menuItem.setEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.ic_browser_back);
                drawable.setAlpha(26); // 10%
                drawable.setColorFilter(new LightingColorFilter(0xFF000000,
                        ApplicationDelegate.getColor(R.color.mxCommon3_10)));
                actionBar.setHomeAsUpIndicator(drawable);
                menuItem.setActionView(R.layout.progress_bar_for_action);
            }
        }
    }

    public void onWebPageEditStarted(BinderPage currentPage) {
        if (presenter != null && currentPage != null) {
            presenter.editWebNote(currentPage);
        }
    }

    /**
     * A page that belongs to a file shares the whole file; a loose page is shared alone.
     */
    private void shareEntity(EntityBase entity) {
        if (presenter != null) {
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                if (page.getFile() != null) {
                    presenter.shareFile(page.getFile());
                } else {
                    presenter.sharePage(page);
                }
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    private void startFloatingCamera(int cameraId) {
        Log.i("PageView", "startFloatingCamera: cameraId={}", cameraId);
        // From API 23 drawing over other apps needs user permission. Without it the settings
        // screen is opened with REQUEST_CODE_OVERLAY_PERMISSION and the camera does not start here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            super.startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
            return;
        }
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(getContext(), FloatingWindowService.class);
            // The connection is created once and reused; on connect it registers the listener,
            // hands over the camera view and tells the panel the floating camera started, and on
            // disconnect it undoes each of these.
            if (floatingServiceConnection == null) {
                floatingServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Log.i("PageView", "onServiceConnected");
                        if (getActivity() == null) {
                            Log.w("PageView", "onServiceConnected: activity is destroyed!");
                            return;
                        }
                        FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                        floatingWindowService = binder.getFloatingWindowService();
                        floatingWindowService.setOnFloatingWindowListener(PagerFragmentImpl.this);
                        setCameraView(floatingWindowService.getCameraView());
                        actionPanel.onFloatingCameraStarted();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.i("PageView", "onServiceDisconnected");
                        floatingWindowService.setOnFloatingWindowListener(null);
                        floatingWindowService = null;
                        setCameraView(null);
                        actionPanel.onFloatingCameraStopped();
                    }
                };
            }
            // The service receives the camera id and the status bar height.
            intent.putExtra("cameraId", cameraId);
            intent.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
            context.bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void notifyCopyFileEvent(UserBinder ub, boolean disableAddFile) {
        ActionListenerManager alManager = ActionListenerManager.getInstance();
        ChatControllerImpl controller = (ChatControllerImpl) alManager.getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (controller != null && controller.getCopyFileEventListener() != null) {
            // Both callers pass true; the chat controller's listener gets the destination binder
            // wrapped as a chat.
            if (disableAddFile) {
                controller.getCopyFileEventListener().onEvent(new ChatImpl(ub));
            }
        }
    }

    private void updateTitle(EntityBase fileOrPage) {
        // With a sign file open, the title set by the sign flow is kept.
        if (presenter.getCurrentSignFile() != null) {
            // no title for signature
            return;
        }
        String title = null;
        if (fileOrPage instanceof BinderPage) {
            BinderPage page = (BinderPage) fileOrPage;
            BinderFile file = page.getFile();
            if (file != null) {
                title = file.getName();
            }
        } else if (fileOrPage instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) fileOrPage;
            title = binderFile.getName();
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Info and sign activities are always listed; share and download depend on file state and
     * capability; rename, pin and delete appear outside chat, while inside chat the pin item
     * targets the conversation and View in Timeline is added.
     */
    private void showSignFileMenu(View v, boolean chat) {
        SignatureFile signatureFile = presenter.getCurrentSignFile();
        BinderCapabilityHelper capabilityHelper = new BinderCapabilityHelper(mBinder, presenter.ownerHasDelegate());
        long expireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);

        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, ACTION_ID_DATA, Menu.NONE, R.string.File_Info);
        menu.add(Menu.NONE, ACTION_ID_SIGN_ACTIVITIES, Menu.NONE, R.string.Sign_Activities);
        if (BinderFileUtil.canShareSignature(signatureFile) && capabilityHelper.canShareSignature()) {
            menu.add(Menu.NONE, ACTION_ID_SHARE, Menu.NONE, R.string.Share);
        }
        if (BinderFileUtil.canDownloadSignature(signatureFile) && capabilityHelper.canDownloadSignature()) {
            menu.add(Menu.NONE, ACTION_ID_DOWNLOAD, Menu.NONE, R.string.Download);
        }
        if (BinderFileUtil.canRenameSignature(signatureFile) && capabilityHelper.canRename() && !chat) {
            menu.add(Menu.NONE, ACTION_ID_RENAME, Menu.NONE, R.string.Rename_File);
        }
        if (capabilityHelper.canPin() && !chat) {
            int titleId = !TextUtils.isEmpty(signatureFile.getPinId()) ? R.string.Unpin : R.string.Pin;
            menu.add(Menu.NONE, ACTION_ID_PIN, Menu.NONE, getString(titleId));
        }
        if (BinderFileUtil.isEditOrDeleteTimeValid(signatureFile, expireTime) && BinderFileUtil.canDeleteSignature(signatureFile) && capabilityHelper.canDeleteSignature() && !chat) {
            menu.add(Menu.NONE, ACTION_ID_DELETE, Menu.NONE, R.string.Delete_File);
        }
        if (chat) {
            if (capabilityHelper.canPin()) {
                int titleId = !TextUtils.isEmpty(signatureFile.getPinId()) ? R.string.Unpin_from_Conversation : R.string.Pin_to_Conversation;
                menu.add(Menu.NONE, ACTION_ID_PIN, Menu.NONE, getString(titleId));
            }
            menu.add(Menu.NONE, ACTION_ID_VIEW_TIMELINE, Menu.NONE, R.string.View_in_Timeline);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(item.getItemId());
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Dispatches an action item chosen for the current page or file.
     */
    private void handleActionItem(int actionId) {
        // Case 3 saves to the album, 8 and 14 have no item in the page menu above, and 19 and 20
        // start a new action on the file with type 10 or 20.
        switch (actionId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                shareEntity(getCurrentPage());
                break;
            case 1: {
                EntityBase entity = getCurrentPage();
                BinderFile file = null;
                if (entity instanceof BinderPage) {
                    file = ((BinderPage) entity).getFile();
                } else if (entity instanceof BinderFile) {
                    file = (BinderFile) entity;
                }
                launchCopyFile(file);
            }
            break;
            case 2: {
                EntityBase entity = getCurrentPage();
                if (entity instanceof BinderPage) {
                    rotatePage((BinderPage) entity);
                }
            }
            break;
            case 3:
                saveToAlbum(getCurrentPage());
                break;
            case 4:
                showDeleteDialog(getCurrentPage());
                break;
            case 5:
                showRenameDialog(getCurrentPage());
                break;
            case 8:
                showMoreActions();
                break;
            case 9:
                showAddToDoDialog(getCurrentPage());
                break;
            case 10:
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            case 11:
                downloadCurrent(false);
                break;
            case 13:
                showRearrangePagesDialog();
                break;
            case 14:
                onSignButtonPressed();
                break;
            case 15: {
                EntityBase entity = getCurrentPage();
                BinderFile file = null;
                if (entity instanceof BinderPage) {
                    file = ((BinderPage) entity).getFile();
                } else if (entity instanceof BinderFile) {
                    file = (BinderFile) entity;
                }
                showMoveFileDialog(file);
            }
            break;
            case 16:
                performEditableBy();
                break;
            case 17:
                MEPClient.openChat(mBinder.getObjectId(), chatId, null);
                break;
            case 18: {
                EntityBase entity = getCurrentPage();
                BinderFile file;
                if (entity instanceof BinderPage) {
                    file = ((BinderPage) entity).getFile();
                } else {
                    file = (BinderFile) entity;
                }
                boolean shouldPin = TextUtils.isEmpty(file.getPinId());
                String fileId = file.getId();
                presenter.updatePinStatus("file", fileId, shouldPin);
            }
            break;
            case 19:
            case 20: {
                EntityBase entity = getCurrentPage();
                BinderFile file = null;
                if (entity instanceof BinderFile) {
                    file = (BinderFile) entity;
                } else if (entity instanceof BinderPage) {
                    file = ((BinderPage) entity).getFile();
                }

                if (file == null) {
                    Log.w("PageView", "onMoreActionItemClick: new action, unknown file!");
                    break;
                }

                startActivity(actionId == 19
                        ? NewActionActivity.getStartIntent(requireContext(), mBinder.getObjectId(), 10, file)
                        : NewActionActivity.getStartIntent(requireContext(), mBinder.getObjectId(), 20, file));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stop full screen camera
     */
    private void stopFullScreenCamera(boolean keepCamera) {
        Log.i("PageView", "stopFullScreenCamera");
        if (null != actionPanel) {
            // Exceptions from the panel are printed, and the camera view is still cleared
            // afterwards.
            try {
                actionPanel.stopCamera(keepCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setCameraView(null);
    }

    /**
     * Reloads the ordered signees of the current sign file into the adapter.
     *
     * @param force hide the signee list and select the first signee.
     */
    private void refreshSigneeList(boolean force) {
        // Does nothing unless the adapter exists and the current sign file has at least one
        // ordered signee; force hides the signee list and selects the first signee.
        if (null != signeeListAdapter && null != presenter.getCurrentSignFile() && presenter.getCurrentSignFile().getOrderedSignees().size() > 0) {
            if (null != assignFieldsLayout) {
                assignFieldsLayout.setVisibility(View.VISIBLE);
            }

            signeeListAdapter.setBinderSignees(presenter.getCurrentSignFile().getOrderedSignees());
            signeeListAdapter.notifyDataSetChanged();

            if (force && null != signeeRecyclerView) {
                signeeRecyclerView.setVisibility(View.GONE);
            }

            autoSelectFirstSignee(force);
        }
    }

    /**
     * Shown only for transaction terms. The read button is enabled when reading to the end is not
     * required or no pages remain; otherwise it is disabled and the text says pages remain. With 2
     * left it reads the review prompt followed by the plural "2 pages remaining" string.
     */
    private void updateMandatoryReadView(int pagesLeft) {
        if (mandatoryReadView == null || readButton == null || disclaimerText == null) {
            return;
        }
        mandatoryReadView.setVisibility(isTransactionTc ? View.VISIBLE : View.GONE);

        if (!isTransactionTc) {
            return;
        }

        if (mandatoryReadAttachment == null) {
            Bundle args = getArguments();
            mandatoryReadAttachment = (MandatoryReadAttachmentVO) args.getParcelable("MandatoryReadAttachmentVO.KEY");
        }

        readButton.setText(mandatoryReadAttachment.mReadButtonLabel);
        if (mandatoryReadAttachment.mShowInfo) {
            disclaimerText.setVisibility(View.VISIBLE);
        } else {
            disclaimerText.setVisibility(View.GONE);
        }

        if (!mandatoryReadAttachment.mReadUntilLastPage || pagesLeft == 0) {
            readButton.setEnabled(true);
            disclaimerText.setText(mandatoryReadAttachment.mReadDisclaimer);
        } else {
            readButton.setEnabled(false);
            String info = getString(R.string.Please_review_all_pages_to_proceed) + "\n";
            info += getResources().getQuantityString(R.plurals.x_Pages_Remaining, pagesLeft, pagesLeft);
            disclaimerText.setText(info);
        }
    }

    /**
     * An annotation session is stopped when the camera opens; if starting throws in binder clip
     * mode the activity finishes.
     */
    private void startFullScreenCamera(int clipOrientation) {
        Log.i("PageView", "startFullScreenCamera");
        if (null != actionPanel) {
            try {
                actionPanel.startFullscreenCamera(clipOrientation);
                setCameraView(actionPanel.getCameraView());
                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }
            } catch (Exception e) {
                if (isBinderClip()) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * After permission code 20160, stage 3 downloads the sign file, otherwise the current entity.
     * Pages go through downloadByPage; files through downloadCOC when coc is set, which treats the
     * file as a SignatureFile, or downloadByFile; each callback asks the presenter for the
     * download URL.
     */
    private void downloadCurrent(final boolean coc) {

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        PermissionHelper.ResultListener resultListener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                EntityBase currentEntity = getCurrentPage();
                if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                    currentEntity = presenter.getCurrentSignFile();
                }

                if (currentEntity != null && currentEntity instanceof BinderPage) {

                    EntityBase pageOrFile = currentEntity;

                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) currentEntity, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String format, List<BinderPage> pageList, boolean isAllPage) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(format, pageList, isAllPage);
                            }
                        }

                        @Override
                        public void onDownloadResource(String format, BinderResource resource) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(format, resource, pageOrFile);
                            }
                        }
                    });
                }

                if (currentEntity != null && currentEntity instanceof BinderFile) {
                    if (coc) {
                        EntityBase pageOrFile = currentEntity;
                        DownloadUtils.downloadCOC(getActivity(), (PageElementsDataProvider) presenter, (SignatureFile) currentEntity, new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadPages(String format, List<BinderPage> pageList, boolean isAllPage) {
                                if (presenter != null) {
                                    presenter.requestDownloadUrl(format, pageList, isAllPage);
                                }
                            }

                            @Override
                            public void onDownloadResource(String format, BinderResource resource) {
                                if (presenter != null) {
                                    presenter.requestDownloadUrl(format, resource, pageOrFile);
                                }
                            }
                        });
                    } else {
                        EntityBase pageOrFile = currentEntity;
                        DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, (BinderFile) currentEntity, new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadPages(String format, List<BinderPage> pageList, boolean isAllPage) {
                                if (presenter != null) {
                                    presenter.requestDownloadUrl(format, pageList, isAllPage);
                                }
                            }

                            @Override
                            public void onDownloadResource(String format, BinderResource resource) {
                                if (presenter != null) {
                                    presenter.requestDownloadUrl(format, resource, pageOrFile);
                                }
                            }
                        });
                    }
                }
            }
        };
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, resultListener);
    }

    private boolean isPageEditable(BinderPage page) {
        if (page == null) {
            return false;
        }

        // Pages of editor type 10 are editable only by internal users
        if (page.getEditorType() == 10) {
            return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        } else {
            return true;
        }
    }

    private void selectSignatureElement(final BinderSignatureElement element) {
        BinderPage page = presenter.getPageByElement(element);
        // An element on another page is reached by committing the selection, jumping, and on a
        // later loop pass resetting zoom and selecting by id; on the same page it is deselected
        // and selected directly.
        if (!page.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(page);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }

    }

    /**
     * Stores the entity ids under "entity" for onClickPositive; getView supplies the mention input
     * and enables Done once text is typed.
     */
    private void showAddToDoDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setPositiveEnable(false);

        Bundle args = new Bundle();
        if (entity instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setItemId(entity.getId());
            entityVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(entityVO));
        } else if (entity instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setItemId(entity.getId());
            entityVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(entityVO));
        }
        builder.setExtras(args);

        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    private void launchCopyFile(BinderFile file) {
        if (file == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("sourceBoardId", mBinder.getObjectId());
        args.putBoolean("only_show_folders", true);
        args.putString("action_type", "action_copy");
        args.putInt("action_id", 124);
        args.putInt("action_module", 0);

        EntityVO entityVO = new BinderFileVO();
        entityVO.setItemId(file.getId());
        entityVO.setObjectId(file.getObjectId());
        args.putParcelable("entity", Parcels.wrap(entityVO));

        // When copying to another binder is allowed, a binder chooser opens; otherwise folders of
        // the current binder open directly.
        if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(mBinder.getUserBinder());
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            args.putBoolean("arg_jump_to_select_folder_fragment", true);

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    /**
     * The creator name is refreshed before the presenter reloads the sign file's pages.
     */
    private void updateSignFile(SignatureFile signFile) {
        creatorName = UserNameUtil.getMemberFullName(signFile.getCreator());
        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    /**
     * The clip client, when present, gets every new camera view.
     */
    private void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    private void showRenameDialog(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));

        Bundle args = new Bundle();
        BinderFile file = null;
        if (page instanceof BinderPage) {
            file = ((BinderPage) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }

        if (file != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            vo.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else {
            EntityVO vo = new BinderPageVO();
            vo.setItemId(page.getId());
            vo.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        // The default name is the file name without its extension; unnamed entries use "Page N"
        // from their pager position, so position 2 gives Page 3, and an unknown position gives no
        // default.
        String defaultText = BinderPageUtil.getPageName(page);
        if (!TextUtils.isEmpty(defaultText)) {
            args.putString("defaultText", CoreFileUtil.getFileNameNoExtend(defaultText));
        } else {
            int pagePos = super.getPagePosition(page);
            if (pagePos != -1) {
                String name = ApplicationDelegate.getString(R.string.Page, pagePos + 1);
                args.putString("defaultText", name);
            }
        }
        builder.setExtras(args);
        builder.setView(this);
        builder.setTitle(R.string.Rename_File);
        super.showDialog(builder.create(), "rename_dlg");
    }

    private void showEnterPasswordDialog(BinderFile binderFile, String title, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setView(this);
        Bundle args = new Bundle();
        BinderFileVO fileVO = new BinderFileVO();
        fileVO.copyFrom(binderFile);
        args.putParcelable("entity", Parcels.wrap(fileVO));
        builder.setExtras(args);
        super.showDialog(builder.create(), "enter_password_dlg");
    }

    /**
     * Selects the first signee only when forced and the adapter has one.
     */
    private void autoSelectFirstSignee(boolean force) {
        if (signeeListAdapter != null) {
            BinderSignee binderSignee = signeeListAdapter.getBinderSignee(0);
            if (binderSignee != null && force) {
                onItemClick(binderSignee, 0, false);
            }
        }
    }

    /**
     * Rebuilds the five field buttons in the signee's colors. Colors are chosen by index modulo
     * array length, so with 6 colors index 7 uses color 1. Each long press commits any selection,
     * records the assign layout height as the drag offset, starts a drag labeled with the field
     * kind, and disables the button until notifyFieldStateChange re-enables it.
     */
    private void setupSignButtons(BinderSignee signee, int index) {
        if (dragInProgress) {
            return;
        }

        signFieldContainer.removeAllViews();

        if (signerColors == null) {
            signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        }
        if (signerHandlerColors == null) {
            signerHandlerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        }
        int signFiledColor = Color.parseColor(signerColors[index % signerColors.length]);
        int signFiledHandlerColor = Color.parseColor(signerHandlerColors[index % signerHandlerColors.length]);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        signatureButton = new SignFieldButton(ApplicationDelegate.getContext());
        signatureButton.setLayoutParams(lp);
        signatureButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Signature), R.drawable.sign_signature, signFiledColor, signFiledHandlerColor, true);

        signatureButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getPrimaryFragment() != null) {
                    getPrimaryFragment().doneSelectedElement();
                }

                mOffsetHeight = assignFieldsLayout.getHeight();

                ClipData data = ClipData.newPlainText("signature", "signature");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    signatureButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), signatureButton, 512);
                } else {
                    signatureButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), signatureButton, 512);
                }
                dragInProgress = true;
                signatureButton.setEnabled(false);

                return true;
            }
        });
        signFieldContainer.addView(signatureButton);

        initialsButton = new SignFieldButton(ApplicationDelegate.getContext());
        initialsButton.setLayoutParams(lp);
        initialsButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Initials), R.drawable.sign_initials, signFiledColor, signFiledHandlerColor, true);
        initialsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getPrimaryFragment() != null) {
                    getPrimaryFragment().doneSelectedElement();
                }

                mOffsetHeight = assignFieldsLayout.getHeight();

                ClipData data = ClipData.newPlainText("ab", "ab");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    initialsButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), initialsButton, 512);
                } else {
                    initialsButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), initialsButton, 512);
                }
                dragInProgress = true;
                initialsButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(initialsButton);

        dateFieldButton = new SignFieldButton(ApplicationDelegate.getContext());
        dateFieldButton.setLayoutParams(lp);
        dateFieldButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Date), R.drawable.sign_start_date, signFiledColor, signFiledHandlerColor, true);
        dateFieldButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getPrimaryFragment() != null) {
                    getPrimaryFragment().doneSelectedElement();
                }

                mOffsetHeight = assignFieldsLayout.getHeight();

                ClipData data = ClipData.newPlainText("date", "date");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dateFieldButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), dateFieldButton, 512);
                } else {
                    dateFieldButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), dateFieldButton, 512);
                }
                dragInProgress = true;
                dateFieldButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(dateFieldButton);

        signFieldButton = new SignFieldButton(ApplicationDelegate.getContext());
        signFieldButton.setLayoutParams(lp);
        signFieldButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Text), R.drawable.sign_text, signFiledColor, signFiledHandlerColor, true);
        signFieldButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getPrimaryFragment() != null) {
                    getPrimaryFragment().doneSelectedElement();
                }

                mOffsetHeight = assignFieldsLayout.getHeight();

                ClipData data = ClipData.newPlainText("text", "text");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    signFieldButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), signFieldButton, 512);
                } else {
                    signFieldButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), signFieldButton, 512);
                }
                dragInProgress = true;
                signFieldButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(signFieldButton);

        checkboxFieldButton = new SignFieldButton(ApplicationDelegate.getContext());
        lp.rightMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        checkboxFieldButton.setLayoutParams(lp);
        checkboxFieldButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Checkbox), R.drawable.sign_checkbox, signFiledColor, signFiledHandlerColor, true);
        checkboxFieldButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getPrimaryFragment() != null) {
                    getPrimaryFragment().doneSelectedElement();
                }

                mOffsetHeight = assignFieldsLayout.getHeight();

                ClipData data = ClipData.newPlainText("checkbox", "checkbox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    checkboxFieldButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), checkboxFieldButton, 512);
                } else {
                    checkboxFieldButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), checkboxFieldButton, 512);
                }
                dragInProgress = true;
                checkboxFieldButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(checkboxFieldButton);

        signFieldContainer.setVisibility(View.VISIBLE);

        // The signee becomes the current assignee with its colors, initials and anonymous flag, so
        // new fields belong to this signer.
        UserObject signer = signee.getActor();
        signer.setSignFieldColor(signFiledColor);
        signer.setSignFieldHandlerColor(signFiledHandlerColor);

        signer.setInitials(UserNameUtil.getEnglishInitials(signer));
        signer.setAnonymousUser(signee.isAnonymousSignee());
        AnnotationDataMgr.getInstance().setAssignee(signer);
        AnnotationDataMgr.getInstance().setFieldColor(signFiledColor);
    }

    @Override
    protected void onDataSetChanged() {
    }

    private void updateSignState(SignatureFile sf) {
        if (mBinder.isContentLibrary() || isContentLibrary()) {
            updateSignMenu(true);
        } else if (mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
            if (isMySignTurn()) {
                updateSignMenu(true);
            } else if (sf.getSignStatus() == 30 || sf.getSignStatus() == 40 || sf.getSignStatus() == 0 || sf.getSignStatus() == 20) {
                actionPanel.showStartSignLayout(false);
                refreshActionBarMenu();
            }
        } else {
            if (sf.getCurrentSignee() != null && !sf.getCurrentSignee().isSubmitted() && sf.getCurrentSignee().getActor().isMyself() && sf.getSignStatus() == 20) {
                if (!mBinder.isInactivated()) {
                    actionPanel.showStartSignLayout(true);
                }
                refreshActionBarMenu();
            } else {
                Log.i("PageView", "status===" + sf.getSignStatus());
                if (sf.getSignStatus() == 30 || sf.getSignStatus() == 40 || sf.getSignStatus() == 0) {
                    actionPanel.showStartSignLayout(false);
                    refreshActionBarMenu();
                } else if (sf.getSignStatus() == 20 && sf.getCurrentSignee() != null && (!sf.getCurrentSignee().getActor().isMyself() || sf.getCurrentSignee().isSubmitted())) {
                    actionPanel.showStartSignLayout(false);
                    refreshActionBarMenu();
                }
            }
        }
    }

    private void rotatePage(BinderPage page) {
        if (presenter != null)
            presenter.rotatePage(page);
    }

    /**
     * The message differs for sign files; the file ids go under "entity" so onClickPositive can
     * delete the matching type.
     */
    private void showDeleteDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Dlg_title_delete_file));
        if (entity instanceof SignatureFile) {
            builder.setMessage(ApplicationDelegate.getString(R.string.Msg_delete_sign_file));
        } else {
            builder.setMessage(ApplicationDelegate.getString(R.string.Msg_delete_file));
        }
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));

        BinderFile bf = null;
        if (entity instanceof BinderPage) {
            bf = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            bf = (BinderFile) entity;
        }

        if (bf != null) {
            Bundle bundle = new Bundle();
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(bf.getId());
            vo.setObjectId(bf.getObjectId());
            vo.setSignFile(bf instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(bundle);
        }
        super.showDialog(builder.create(), "delete_file_dlg");

    }

    /**
     * The sign bar views are looked up here; the Next or Finish button routes to onClick.
     */
    private void bindSignViews(View view) {
        constraintLayout = view.findViewById(R.id.sign_bar);
        infoText = view.findViewById(R.id.sign_items_tips);
        cameraStatusView = view.findViewById(R.id.sign_progressbar_text);
        progressBar = view.findViewById(R.id.sign_progressbar);
        actionButton = view.findViewById(R.id.sign_next_finish_button);
        actionButton.setOnClickListener(this);
    }

    /**
     * Animates over one second from the current progress to value times 100, matching the scaled
     * maximum; equal values start no animation.
     */
    private void animateProgress(final ProgressBar progressbar, int value) {
        if (progressbar.getProgress() != value * 100) {
            ValueAnimator progressAnimator = ValueAnimator.ofInt(progressbar.getProgress(), value * 100).setDuration(1000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int progress = (int) valueAnimator.getAnimatedValue();
                    progressbar.setProgress(progress);
                }
            });
            progressAnimator.start();
        }
    }

    /**
     * Refused without clip support. Starting creates the clip client only after permissions: a
     * full-screen client tied to RecordService when the feature flag is on, the basic client
     * otherwise; it then records the pager into a new file. Stopping updates the panel, shows
     * progress, ends local mode, tears down cameras and stops the client, whose callback later
     * hides progress.
     */
    private void setRecording(boolean record) {
        if (!clipActionPending) {
            Log.w("PageView", "doRecord: clip disabled for 4.x!");
            return;
        }
        if (record) {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            // The recording client is created only after the permissions are granted. Request code
            // PERMISSIONS_REQUEST_CODE_CLIP_ACTION identifies this request in the permission results.
            mPermissionHelper.checkAndRequestPermissions(activity, PERMISSIONS_REQUEST_CODE_CLIP_ACTION, new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {
                    if (clipActionPending) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            clipClient = new VideoClipClientImpl(getContext(), dm.densityDpi);
                            ((VideoClipClientImpl) clipClient).setRecordService(recordService);
                        } else {
                        	clipClient = new BelrazoClipClientImplForL(getContext());
                        }
                    }
                    clipClient.setOnRecordListener(PagerFragmentImpl.this);
                    if (presenter != null) {
                        presenter.setLocalMode(true);
                    }
                    clipClient.setRecordedView(mPager);
                    String videoFilePath = createRecordFilePath();
                    clipClient.startRecording(videoFilePath);
                    PagerFragmentImpl.this.clipClient.setCameraView(cameraView);
                }
            });
        } else {
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            if (clipActionPending) {
                stopFloatingCamera();
                stopFullScreenCamera(false);
            }
            if (clipClient != null) {
                clipClient.stopRecording();
            }
        }
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    /**
     * My current signee becomes the shared signer; 100 ms later the page enters signing, and 50 ms
     * after that progress is updated and onNextSign moves to the first element. Without a current
     * signee it only logs.
     */
    private void showSign(SignatureFile sf) {
        creatorName = UserNameUtil.getMemberFullName(sf.getCreator());
        BinderSignee signee = sf.getCurrentSignee();
        if (signee != null) {
            final UserObject currentSigner = signee.getActor();
            currentSigner.setAnonymousUser(signee.isAnonymousSignee());
            AnnotationDataMgr.getInstance().setCurrentSignee(currentSigner);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        Log.w("PageView", "showSign: activity destroyed!");
                        return;
                    }
                    PageFragment primaryFragment = getPrimaryFragment();
                    if (primaryFragment == null) {
                        Log.i("PageView", "showSign: cannot get primary fragment!");
                    } else {
                        primaryFragment.startSign(false);
                    }
                    enterSignMode();
                    actionBar.setTitle(ApplicationDelegate.getString(R.string.Sign_Document));
                    actionPanel.hideMainToolBar();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSignProgress();
                            onNextSign();
                        }
                    }, 50);

                }
            }, 100);
        } else {
            Log.e("PageView", "showSign: no signee!");
        }
    }

    private void showMoveFileDialog(BinderFile binderFile) {
        if (binderFile == null) {
            return;
        }
        // The move is user-initiated, so the deleted notice it may trigger is suppressed.
        actionsSuspended = true;
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", mBinder.getObjectId());
        bundle.putBoolean("only_show_folders", true);
        bundle.putString("action_type", "action_move_files");
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(mBinder.getUserBinder());
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));

        EntityVO entityVO = new BinderFileVO();
        entityVO.setItemId(binderFile.getId());
        entityVO.setObjectId(binderFile.getObjectId());

        bundle.putParcelable("entity", Parcels.wrap(entityVO));
        bundle.putInt("action_id", 126);

        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        Class activityClass = Navigator.getActivity(8);
        UIDevice.showAdaptiveUI(getActivity(), activityClass, SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
    }

    @Override
    public void onAnnotationToolsShow(boolean isShow) {
    }

    @Override
    public void onBinderTodoRequestFailed(int errorCode, String message) {
    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onPageDeleteClick(View view) {
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String message) {
    }

    @Override
    public void onPageSelectedColorClick(View view) {
    }

    @Override
    public void onPageSelectedToolClick(View view) {
    }

    @Override
    public void onPageSnapClick(View view) {
    }

    @Override
    public void onPageTodoClick(View view) {
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {
    }

    @Override
    public void onStrokeSizeWindowClosed() {
    }

    @Override
    public int getRecordingBarHeight() {
        return 0;
    }

    /**
     * The unchecked cast to the type parameter lets any Throwable, checked ones included, be
     * thrown without a throws clause naming it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public void showRecIndicator(boolean animate) {
    }
}
