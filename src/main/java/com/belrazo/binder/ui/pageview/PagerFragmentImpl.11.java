package com.belrazo.binder.ui.pageview;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import org.parceler.Parcels;

/**
 * Page pager screen with sign-field drag buttons, sign-state handling, clip recording and file
 * delete/move actions.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private ActionBar actionBar;
    private SignFieldButton signatureButton;
    private SignFieldButton initialsButton;
    private SignFieldButton dateFieldButton;
    private SignFieldButton signFieldButton;
    private SignFieldButton checkboxFieldButton;
    private ConstraintLayout constraintLayout;
    private TextView infoText;
    private TextView cameraStatusView;
    private ProgressBar progressBar;
    private BrandingButtonWithBorder actionButton;
    private LinearLayout signFieldContainer;
    private LinearLayout assignFieldsLayout;
    private MenuItem menuItem;
    private MenuItem backMenuItem;
    private String creatorName;

    private boolean dragInProgress;

    private EntityBase currentEntity;
    private RecordService recordService;
    private String[] signerColors;
    private String[] signerHandlerColors;
    private boolean actionsSuspended = false;

    private final Handler handler = new Handler();

    private boolean clipActionPending = false;

    private CameraView cameraView = null;
    private PageDetailActionPanel actionPanel;
    private BelrazoClipClient clipClient;
    private PagerPresenter presenter;

    /**
     * Rebuilds the five field buttons for the signee at index. While a drag is running it returns
     * before removeAllViews, so the dragged button stays attached.
     */
    private void setupSignButtons(BinderSignee signee, int index) {
        if (dragInProgress) {
            return;
        }

        signFieldContainer.removeAllViews();

        // The color arrays are read once and cached for later calls.
        if (signerColors == null) {
            signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        }
        if (signerHandlerColors == null) {
            signerHandlerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        }
        // Colors wrap by index, so with 4 colors index 5 uses colors[1]. The field and handler
        // arrays may differ in length.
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

                // The current height of the assign-fields layout is passed to the shadow builder
                // as its offset.
                mOffsetHeight = assignFieldsLayout.getHeight();

                // The clip text is the only field-kind marker in the ClipData, so each button's
                // text must stay distinct. The button itself travels as the drag's local state.
                ClipData data = ClipData.newPlainText("signature", "signature");
                // startDragAndDrop exists only from API 24. Older devices use startDrag with the
                // same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    signatureButton.startDragAndDrop(data, new SignFieldShadowBuilder(view, mOffsetHeight), signatureButton, 512);
                } else {
                    signatureButton.startDrag(data, new SignFieldShadowBuilder(view, mOffsetHeight), signatureButton, 512);
                }
                // The flag blocks setupSignButtons from rebuilding during the drag. Disabling the
                // button stops a second long press on it.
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

        // getActor() is used without a null check. The signer's colors and initials are set before
        // it becomes the assignee in AnnotationDataMgr.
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

    /**
     * Content-library files only get the sign menu, and sf is not read on that path. Every other
     * branch dereferences sf, so it must be non-null there. Any status not listed below leaves the
     * start-sign layout and sign actions untouched.
     */
    private void updateSignState(SignatureFile sf) {
        if (mBinder.isContentLibrary() || isContentLibrary()) {
            updateSignMenu(true);
        } else if (mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
            if (isMySignTurn()) {
                updateSignMenu(true);
            } else if (sf.getSignStatus() == 30 || sf.getSignStatus() == 40 || sf.getSignStatus() == 0 || sf.getSignStatus() == 20) {
                actionPanel.showStartSignLayout(false);
                refreshSignActions();
            }
        } else {
            // The start-sign layout is shown only when all of these hold: status is 20, there is a
            // current signee, that signee is me, and it has not submitted. An inactivated binder
            // still refreshes the actions but never shows the layout.
            if (sf.getCurrentSignee() != null && !sf.getCurrentSignee().isSubmitted() && sf.getCurrentSignee().getActor().isMyself() && sf.getSignStatus() == 20) {
                if (!mBinder.isInactivated()) {
                    actionPanel.showStartSignLayout(true);
                }
                refreshSignActions();
            } else {
                Log.i("PageView", "status===" + sf.getSignStatus());
                if (sf.getSignStatus() == 30 || sf.getSignStatus() == 40 || sf.getSignStatus() == 0) {
                    actionPanel.showStartSignLayout(false);
                    refreshSignActions();
                } else if (sf.getSignStatus() == 20 && sf.getCurrentSignee() != null && (!sf.getCurrentSignee().getActor().isMyself() || sf.getCurrentSignee().isSubmitted())) {
                    actionPanel.showStartSignLayout(false);
                    refreshSignActions();
                }
            }
        }
    }

    /**
     * Does nothing until a presenter is set.
     */
    private void rotatePage(BinderPage page) {
        if (presenter != null)
            presenter.rotatePage(page);
    }

    /**
     * The positive button reports back to this fragment. File extras are attached only for a page,
     * which uses its owning file, or for a file. Any other entity gets a dialog with no extras.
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
            // Records whether the file is a signature file, taken from the file's runtime type.
            vo.setSignFile(bf instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(bundle);
        }
        super.showDialog(builder.create(), "delete_file_dlg");

    }

    /**
     * Clicks on the next/finish button are routed to this fragment.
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
     * value is scaled by 100, so value 3 animates from the current progress to 300 over 1000 ms.
     * Nothing starts when the bar is already there.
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
     * Does nothing in either direction unless clipActionPending is set.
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
            // 20190 identifies this request in the permission results.
            mPermissionHelper.checkAndRequestPermissions(activity, 20190, new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {
                    if (clipActionPending) {
                        // The full-screen client needs the display density and the record service.
                        // The other client needs only a context.
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            clipClient = new VideoClipClientImpl(getContext(), dm.densityDpi);
                            ((VideoClipClientImpl) clipClient).setRecordService(recordService);
                        } else {
                        	clipClient = new BelrazoClipClientImplForL(getContext());
                        }
                    }
                    // The listener and recorded view are set before startRecording so that early
                    // callbacks reach this fragment. The camera view is attached only after
                    // recording has started.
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
            // Stop order: the panel is told, progress is shown, presenter local mode is turned
            // off, views are restored, and only then is the client stopped. A null client skips
            // just the last step.
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            if (clipActionPending) {
                restoreViewsAfterRecording();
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
     * Needs a current signee; without one it only logs. The sign UI is set up 100 ms later on the
     * main handler.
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
                    // By the time this runs the fragment may be detached, so it checks the
                    // activity first.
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
                    // Sign mode is entered even when there is no primary page. The actionBar and
                    // actionPanel are used without null checks.
                    enterSignMode();
                    actionBar.setTitle(ApplicationDelegate.getString(R.string.Sign_Document));
                    actionPanel.hideMainToolBar();

                    // The first field is chosen 50 ms later, in a separate message after the mode
                    // switch. This inner step has no activity check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareNextSign();
                            onNextSign();
                        }
                    }, 50);

                }
            }, 100);
        } else {
            Log.e("PageView", "showSign: no signee!");
        }
    }

    /**
     * A null file is ignored. actionsSuspended is set before the folder chooser opens.
     */
    private void showMoveFileDialog(BinderFile binderFile) {
        if (binderFile == null) {
            return;
        }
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
        // The chooser is opened adaptively with the activity class from Navigator.getActivity(8)
        // and tagged with SelectFolderFragment.TAG.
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

    /**
     * Always reports a zero-height recording bar.
     */
    @Override
    public int getRecordingBarHeight() {
        return 0;
    }

    /**
     * The type parameter is erased, so the cast is unchecked and any Throwable, checked ones
     * included, leaves this method without being declared. The RuntimeException return type lets a
     * caller write "throw rethrow(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public void showRecIndicator(boolean animate) {
    }
}
