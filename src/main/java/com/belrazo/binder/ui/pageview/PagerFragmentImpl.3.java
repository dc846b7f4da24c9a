package com.belrazo.binder.ui.pageview;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Page viewer fragment that sends action panel callbacks, dialog confirmations and activity
 * results on to PagerPresenter and to the primary PageFragment. Many handlers check presenter or
 * the primary fragment for null first, because either may be missing when a callback arrives.
 */
public class PagerFragmentImpl extends AbsPagerFragment
        implements
            OnActionPanelListener,
            PagerView,
            AlertDialogFragment.ViewDelegate,
            SigneeListAdapter.OnItemClickListener,
            BelrazoClipClient.OnRecordListener,
            FloatingWindowService.OnFloatingWindowListener,
            OnRecordStatusListener,
            ActionPanelCallback,
            PositionCommentLayer.PositionCommentDragListener {
    private static final String TAG = "PageView";
    private static final String ADD_TODO_DLG = "add_to_do_dlg";
    private static final String DELETE_FILE_DLG = "delete_file_dlg";
    private static final String RENAME_DLG = "rename_dlg";
    private static final String ROTATE_PAGE_DLG = "rotate_page_dlg";
    private static final String ENTER_PASSWORD_DLG = "enter_password_dlg";
    private static final String REARRANGE_PAGES_DLG = "rearrange_pages_dlg";
    private static final int REQUEST_CODE_EDIT_WEB_NOTE = 102;
    private static final int REQUEST_CODE_ASSIGN_FIELDS = 138;
    private static final int REQUEST_CODE_DELETE_ASSIGN_FIELDS = 139;
    private static final int REQUEST_CODE_DECLINE_SIGN = 125;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 129;
    private static final int PERMISSIONS_REQUEST_CODE_CLIP_ACTION = 20190;

    private PagerPresenter presenter;

    private BrandingButtonWithBorder actionButton;
    private TextView infoText;
    private PopupWindow popupWindow;

    private String creatorName;

    private boolean clipActionPending = false;

    private BelrazoClipClient clipClient;
    private RecordService recordService;

    /**
     * Feed sequence passed on to the sign screen.
     */
    private long chatId = -1;

    private boolean actionsSuspended = false;

    private EntityBase currentEntity;

    private MenuItem backMenuItem;
    private MandatoryReadAttachmentVO mandatoryReadAttachment;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private ConstraintLayout constraintLayout;
    private int cameraFacing;
    private PageDetailActionPanel actionPanel;

    @Override
    public void notifyFileUpdated(BinderFile file) {
        // The visible page is updated first, then the presenter re-checks the file's lock state.
        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment != null) {
            pageFragment.notifyFileUpdated(file);
        }
        if (presenter != null) {
            presenter.checkLockedFile(file);
        }
    }

    @Override
    public void notifyPagerEmpty() {
        // A pager with no pages left closes itself.
        onPageCloseClick(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the clip panel automatically only when a clip action is pending and the binder is
        // a clip binder.
        if (clipActionPending && isBinderClip()) {
            // show clip action panel automatically
            actionPanel.showClipActionPanel(true);
        }
    }

    /**
     * Dispatches on the request code; codes this class does not know fall through to the default
     * branch and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // Settings.canDrawOverlays exists only from Android M (API 23), so on older
                // versions this result changes nothing.
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        // The panel toggle follows the grant result, and the floating camera
                        // starts with the facing stored in cameraFacing.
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
                // binderPage stays null when the intent has no BinderPageVO, and that null is
                // still passed on below.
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
                // Runs before resultCode is checked, so it happens on cancel as well as on save.
                presenter.lockWebEditor(binderPage, "", false);
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    // With no Uri the update is skipped; lockWebEditor has already been called
                    // above.
                    if (uri == null) {
                        return;
                    }
                    // The returned content Uri is copied to a cache file, because updateWebNote
                    // takes a file path.
                    String filePath = FileUriParser.uriToCacheFilepath(getActivity(), uri);
                    presenter.updateWebNote(binderPage, filePath);
                }
                break;
            case REQUEST_CODE_ASSIGN_FIELDS:
                if (resultCode == Activity.RESULT_OK && presenter != null) {
                    SignatureFile signFile = presenter.getCurrentSignFile();
                    if (signFile != null) {
                        // If the only signee is the current user, the creation is logged and
                        // signing starts at once. With any other signee list, the flow goes back
                        // to assigning fields.
                        if (signFile.getOrderedSignees().size() == 1 &&
                                ((BinderSignee) signFile.getOrderedSignees().get(0)).getActor().isMyself()) {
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
                    handleDeleteAssignFieldsResult();
                }
                break;
            case REQUEST_CODE_DECLINE_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    // The reason is passed on as is, including null when the decline screen set no
                    // extra.
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_SCREEN_CAPTURE:
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                } else {
                    // If recordService is null the capture grant is dropped. Recording is flagged
                    // only after the media projection has been handed over.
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

    @Override
    public void onAnnotationStarted(int annotationBtnId) {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment == null) {
            Log.w(TAG, "onAnnotationStarted: cannot get primary fragment!");
            return;
        }
        primaryFragment.startEdit();
        // The lookup gives null for a button id that is not in the map, and that null is passed to
        // setAnnotationTool.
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
     * Confirming deletes the sign file, closes the page and leaves edit mode. Cancelling does
     * nothing and keeps the edits.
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

    /**
     * Does nothing offline. A selected element is committed first, and completion is checked only
     * once that async commit succeeds. On error a generic message is shown and the user stays on
     * the page.
     */
    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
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
     * An anonymous signer whose turn it is gets a popup built with this fragment as listener. The
     * sign-later, decline and cancel button ids are handled in onClick, which also dismisses
     * popupWindow.
     */
    @Override
    public void onBeforeSignClose() {
        if (mBinder.isAnonymousBinder() && isMySignTurn()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.findViewById(R.id.fl_page_background),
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
     * Does nothing offline. Hands the binder and the current sign file to the sign screen, then
     * finishes the hosting activity, so this viewer is not on the back stack afterwards.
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
        // chatId keeps its default of -1 unless it was set.
        bundle.putLong("file_page_feed_sequence", chatId);

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXSignActivity.class,
                SignatureInitialsFragment.class.getName(), bundle);
        getActivity().finish();
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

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
     * The full-screen camera is stopped before the floating one starts with the same facing.
     */
    @Override
    public void onCameraMinimized(View v, int cameraFacing) {
        Log.i(TAG, "onCameraMinimized: facing={}", cameraFacing);
        stopFullScreenCamera(true);
        startFloatingCamera(cameraFacing);
    }

    /**
     * The panel is reset and local mode turned off first. Clip mode and the full-screen camera are
     * exited only when the clip action was pending. The recording is cancelled last.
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
            exitClipMode();
            stopFullScreenCamera(false);
        }
        if (clipClient != null) {
            clipClient.cancelRecording();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_close_and_sign_later) {
            // close and sign later
            onPageCloseClick(null);
            onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {
            // close and decline to sign
            final SignatureFile signFile = presenter.getCurrentSignFile();
            creatorName = UserNameUtil.getMemberFullName(signFile.getCreator());
            // Copies the fragment arguments, so the entries added here do not change
            // getArguments() itself.
            Bundle b = new Bundle(getArguments());
            b.putParcelable("KEY_SIGN_FILE", signFile);

            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(mBinder);
            b.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));

            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_DECLINE_SIGN,
                    Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), b);
            // The popup is dismissed after the decline screen has been launched.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.sign_next_finish_button) {
            // prepareNextSign runs before onNextSign.
            prepareNextSign();
            onNextSign();
        } else if (v.getId() == R.id.btn_transaction_action) {
            // for mandatory read.
            if (mandatoryReadAttachment != null) {
                EventBus.getDefault().post(new ActionEvent(mandatoryReadAttachment, 209));
            }
            getActivity().finish();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Each dialog is told apart by its tag. The target entity travels in the dialog arguments
        // under "entity", as a Parceler-wrapped VO.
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
            // Names that are empty or all whitespace are ignored.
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
                    // Signature files are converted so the presenter gets the SignatureFile type.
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
                    // Set before the delete request is sent.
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
                        // mentionedPeopleAdapter is used here without a null check, so it must be
                        // set before this dialog is confirmed. Mentioned user ids are matched from
                        // the text against the adapter's full list.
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
            // Unlike the other branches, the arguments are not null-checked here. file is null
            // when the entity is not a BinderFileVO.
            Parcelable p = dialog.getArguments().getParcelable("entity");
            Object o = Parcels.unwrap(p);
            BinderFile file = null;
            if (o instanceof BinderFileVO) {
                file = ((BinderFileVO) o).toBinderFile();
            }
            if (!TextUtils.isEmpty(text)) {
                if (presenter != null) {
                    presenter.validatePassword(file, text);
                }
            } else {
                // An empty password is not validated; it goes back to onEnterPassword.
                onEnterPassword(file);
            }
        } else if (REARRANGE_PAGES_DLG.equals(tag)) {
            // Confirming this dialog opens the rearrange dialog.
            showRearrangePagesDialog();
        }
    }

    @Override
    public void onClipClick() {
        // A clip cannot start while a live meeting is using audio, so the user is alerted instead.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The panel opens only from the callback, that is, only once every required permission is
        // granted. onActivityCreated opens it with true when a clip action is pending.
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

}
