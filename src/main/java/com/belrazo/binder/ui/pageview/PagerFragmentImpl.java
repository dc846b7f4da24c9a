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

public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView,
        AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    public static final String TAG = "PageView";
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;
    public static final int WATERMARK_REQ_HEIGHT = 520;
    public static final int WATERMARK_REQ_WIDTH = 320;

    private ProgressBar progressBar;
    private BrandingButtonWithBorder actionButton;
    private boolean dragInProgress;
    private boolean editModeActive;
    private MenuItem menuItem;
    private MenuItem backMenuItem;
    private FloatingWindowService floatingWindowService;
    private ServiceConnection floatingServiceConnection;
    private String creatorName;
    private int cameraFacing;
    private EmojiconAutoMentionedTextView mentionTextView;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View positionCommentsLayout;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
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
    private MandatoryReadAttachmentVO mandatoryReadAttachment;
    private PingUserAlertsManager pingUserAlertsManager;
    private AlertDialogFragment alertDialog2;

    private EntityBase currentEntity;
    private ActionBar actionBar;
    private PageDetailActionPanel actionPanel;

    private View commentsLayout;
    private BinderViewModel binderViewModel;
    private PagerPresenter presenter;
    private View alertAnchorView;
    private final Handler handler = new Handler();
    private boolean clipActionPending = false;
    private boolean actionsSuspended = false;

    private ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // A binder arriving after the activity is gone is dropped, so recordService stays
            // unset.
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
            // Cleared when the service process goes away; callers must null-check recordService.
            recordService = null;
        }
    };

    private CameraView cameraView = null;
    private int recordState = 0;

    private boolean isFullScreenCamera = false;
    private boolean isViewOnly = false;
    private boolean isTransactionTc = false;
    private boolean inConversation = false;
    private long chatId = -1L;

    BroadcastReceiver killActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_kill_activity")) {
                getActivity().finish();
            }
        }
    };

    private boolean showOptionsMenu;
    private BelrazoClipClient clipClient;
    private PopupWindow popupWindow;
    private RecordService recordService;
    private ConstraintLayout constraintLayout;
    private TextView infoText;
    private TextView cameraStatusView;
    private String[] signerColors;
    private String[] signerHandlerColors;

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

    private void performRearrange() {
        EntityBase entity = null;
        // In sign stage 3 the file being rearranged is the current sign file, not the page under
        // the pager.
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
                // The sign flag is set from the entity, so a SignatureFile is still marked even
                // though its BinderFile is what gets copied.
                vo.setSignFile(entity instanceof SignatureFile);
                vo.copyFrom(binderFile);
                bundle.putParcelable("vo", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, RearrangeFileFragment.class, bundle);
            }
        } else {
            Log.w(TAG, "performRearrange: invalid file!");
        }
    }

    private void startSignNow() {
        refreshSigneeList(true);

        applyActionBarTopMargin();
        onEditMode(true);
        initAnnotationData();

        // Edit mode and annotation data are prepared before initSign, so the sign UI is already in
        // place when the callback fires.
        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startSignNow: success");
                if (getActivity() != null) {
                    updateSignFile(presenter.getCurrentSignFile());
                    // The activity is checked again inside the posted runnable because the
                    // fragment can detach between posting and running.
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
            public void onError(int i, String s) {
                Log.e(TAG, "startSignNow: errorCode={}, message={}", i, s);
            }
        });
    }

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

        // The camera opens only after permission is granted, fullscreen or floating depending on
        // isFullScreenCamera at grant time.
        mPermissionHelper.checkAndRequestPermissions(activity, 20210, listener);
    }

    private void requestScreenCapture() {
        if (clipActionPending) {
            // The system screen-capture prompt is shown only for a pending clip action with
            // fullscreen clipping enabled; its result returns to this fragment with request code
            // 129. Every other path starts recording directly.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 129);
            } else {
                setRecording(true);
            }
        } else {
            setRecording(true);
        }
    }

    private void stopFloatingCamera() {
        if (floatingWindowService == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }

        Context context = getContext();
        if (context != null) {
            // The camera is stopped while the binding is still live, and the connection is cleared
            // so a second call does not unbind again, which the platform rejects with an
            // exception.
            if (floatingServiceConnection != null) {
                floatingWindowService.stopCamera();
                context.unbindService(floatingServiceConnection);
                floatingServiceConnection = null;
            }

            // Stopping the service is still needed after unbinding, because a started service
            // keeps running until it is stopped.
            Intent intent = new Intent(context, FloatingWindowService.class);
            context.stopService(intent);
        }
    }

    private void updateAccordingToSignStatus() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        // Posting defers the switch until after the current message; stages other than 1, 2 and 4
        // leave the page as is.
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

    private void applyActionBarTopMargin() {
        // Assumes the pager sits in a LinearLayout; the margin is written into the existing params
        // and takes effect on the next layout pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPager.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    /**
     * Positions are shown per file rather than per pager item when the current item is a page of a
     * file with pages, e.g. pager item 7 being the third page of a 4-page file reads "3 of 4".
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

        // The bar's bottom margin follows the sign stage: stage 2 and stage 1 use fixed
        // dimensions, otherwise it clears the mandatory-read view's measured height only while
        // that view is shown.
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

        // Pagination buttons get the file-relative position and count computed above, and only
        // while a sign file is active.
        if (presenter.getCurrentSignFile() != null) {
            actionPanel.updatePaginationButtons(currentPosition, totalCount);
        }
    }

    /**
     * Does nothing unless there is a current sign file and the user is one of its signees.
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
                    // The bar runs in hundredths per element, e.g. 5 elements give a max of 500
                    // and an unsigned start of 5, which shows a 1% sliver instead of an empty bar.
                    progressBar.setMax(signee.getElementCount() * 100);
                    if (signedCount == 0) {
                        progressBar.setProgress(signee.getElementCount());
                    } else {
                        animateProgress(progressBar, signedCount);
                    }
                }
                if (actionButton != null) {
                    // The button switches to Submit only when every element of this signee is
                    // signed.
                    if (signedCount == signee.getElementCount()) {
                        actionButton.setText(ApplicationDelegate.getString(R.string.Submit));
                    } else {
                        actionButton.setText(ApplicationDelegate.getString(R.string.Next));
                    }
                }
            }
        }
    }

    private boolean canWrite() {
        return (presenter != null) ? presenter.canWrite() : false;
    }

    @Override
    public void addPositionComment(float x, float y) {
        // While the clip panel is shown, position comments are refused and the new-comment marker
        // is hidden.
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
            // The target binder, page and coordinates travel as the text view's tag until the
            // comment is sent; the bundle stays empty when there is no binder.
            mentionTextView.setTag(bundle);
            UIDevice.showSoftKeyboard(getActivity(), mentionTextView);
        }
    }

    @Override
    public boolean canAddPage() {
        // The ternary binds looser than &&, so hasAddFile() is asked only when write permission
        // holds and presenter is non-null.
        return hasWritePermission() && (presenter != null) ? presenter.hasAddFile() : false;
    }

    @Override
    public boolean canCreateToDo() {
        // Same precedence as canAddPage: write permission and a presenter are both needed before
        // hasTodo() is asked.
        return hasWritePermission() && (presenter != null) ? presenter.hasTodo() : false;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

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
     * Early returns decide precedence: content library forces view-only, SR disables everything, a
     * null entity disables annotation, comments and recording, and a sign file in stage 3 allows
     * only comments.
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

        // ACD only hides the sign button and then falls through to the normal checks.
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

        // In stage 3 a sign file keeps comments (flag-gated) and disables every other action.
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

            // Type 20 pages are gated by canCreateNote2() instead of the whiteboard setting.
            if (page.getType() == 20) {
                isAnnotationAvailable = canCreateNote2();
            } else {
                isAnnotationAvailable = isWhiteboardAllowed();
            }

            // Privileges narrow the result further only when they were available; without them the
            // earlier value stands.
            if (memberPrivileges != null) {
                isAnnotationAvailable = BinderPageUtil.isAnnotationAvailable(page) && memberPrivileges.canAnnotate() && isAnnotationAvailable;
            }
            isLaserAvailable = BinderPageUtil.isLaserAvailable(page);
            isCropAvailable = BinderPageUtil.isCropAvailable(page);
        }

        actionPanel.showPageAnnotationButtonEnabled(isAnnotationAvailable, hasWritePermission && isLaserAvailable);
        actionPanel.showCropButton(hasWritePermission && isCropAvailable);

        // The record button is left alone once recording has started, so a page change doesn't
        // disable an active recording.
        if (!actionPanel.isRecStarted()) {
            actionPanel.showPageRecButtonEnabled(isActionPanelVisible());
        }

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

}
