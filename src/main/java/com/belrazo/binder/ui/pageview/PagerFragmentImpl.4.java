package com.belrazo.binder.ui.pageview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;

/**
 * Page viewer fragment that also runs the signing flow, clip recording, mentions and web note
 * editing for the pages of mBinder.
 */
public class PagerFragmentImpl extends AbsPagerFragment
        implements OnActionPanelListener,
        ActionPanelCallback,
        PagerView,
        AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private final Handler handler = new Handler();
    private ActionBar actionBar;
    private MenuItem menuItem;
    private MenuItem backMenuItem;
    private boolean showOptionsMenu;
    private PageDetailActionPanel actionPanel;
    private PagerPresenter presenter;
    private BinderViewModel binderViewModel;
    private TextView infoText;
    private BrandingButtonWithBorder actionButton;
    private EmojiconAutoMentionedTextView mentionTextView;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private BelrazoClipClient clipClient;
    private boolean clipActionPending = false;
    private RecordService recordService;
    private PopupWindow popupWindow;
    private String[] signerColors;
    private String[] signerHandlerColors;
    private AlertDialogFragment alertDialog;

    /**
     * Finishes the hosting activity when the local broadcast "action_kill_activity" arrives. It is
     * registered in onCreate and unregistered in onDestroyView.
     */
    BroadcastReceiver killActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_kill_activity")) {
                getActivity().finish();
            }
        }
    };
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clip actions start pending only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipActionPending = true;
        } else {
            clipActionPending = false;
        }
        IntentFilter filter = new IntentFilter("action_kill_activity");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(killActivityReceiver, filter);
        presenter = new PagerPresenterImpl();
        presenter.initialize(mBinder);
        this.mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        mentionedPeopleAdapter.setInboxBinder(mBinder);

        // The controller is looked up by binder id under the key "ChatController". When none is
        // registered, chatConfig stays null and onMoreToolsClick opens the tools without an
        // annotation config.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // 获取全部的颜色数据
        signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        signerHandlerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        // The saved sign stage must be written back before the check below reads it.
        if (savedInstanceState != null && savedInstanceState.containsKey("signStage")) {
            AnnotationDataMgr.getInstance().setSignStage(savedInstanceState.getInt("signStage"));
        }

        // Restores the signing UI only when the fragment is recreated, a page was open and the
        // restored sign stage is not 0. It is posted to the handler so it runs on a later
        // main-thread turn, not inside onCreate; the body uses actionPanel, mPager and actionBar.
        if (savedInstanceState != null && mOpenedPage != null && AnnotationDataMgr.getInstance().getSignStage() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 先更新全部的数据
                    SignatureFile signatureFile = ((BinderPage) mOpenedPage).getSignatureFile();
                    // A page with no signature file restores nothing, and the action panel stays
                    // as it is.
                    if (signatureFile == null) {
                        return;
                    }
                    // The order matters: pages are reloaded from the signature file before jumping
                    // to the opened page, and panels are refreshed after the jump.
                    presenter.reloadPages(signatureFile);
                    mPager.jumpTo(mOpenedPage);
                    refreshSignPanels();
                    actionPanel.hideActionPanel();
                    if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                        // 重启之后是在待我签署的状态中，启动签署流程
                        if (signatureFile.getSignStatus() == 20 && signatureFile.getCurrentSignee() != null && signatureFile.getCurrentSignee().getActor().isMyself()) {
                            // 我是当前的签署人
                            if (!mBinder.isInactivated()) {
                                actionPanel.showStartSignLayout(true);
                            }
                            startSignFlow();
                        }
                        updateSignState(signatureFile);
                        actionBar.setTitle(signatureFile.getName());
                    } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // 直接是完成才的阶段
                        finishSignFlow();
                    }
                }
            });

        }
        // The view model is scoped to this fragment and listens for changes to mBinder's object
        // id.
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
            // The sign menu item replaces the more item only in a content library binder with no
            // current sign file.
            if (mBinder.isContentLibrary() && presenter.getCurrentSignFile() == null) {
                menuItem.setVisible(true);
                backMenuItem.setVisible(false);
                updateSignMenu(true);
            }
        }
    }


    @Override
    public Bitmap onCreateVideoWatermark(Bitmap bitmap) {
        // A null return means no watermarked frame. It happens when branding watermarks are
        // disabled, when there is no clip watermark, or on OutOfMemoryError.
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

                // Decoding is bounded to 320x520 to limit memory. On OutOfMemoryError the
                // watermark stays null and that null is passed on to createWatermark.
                watermarkerTmp = ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.recording_videobackground_logo, 320, 520);
            } catch (OutOfMemoryError e) {
                Log.e("PageView", "onCreateVideoWatermark()", e);
            }

            watermarker = watermarkerTmp;
        } else {
            String watermarkerImagePath = Branding.getInstance().getClipWatermarkImagePath();

            // An empty branding image path leaves the watermark null.
            if (!TextUtils.isEmpty(watermarkerImagePath)) {
                Bitmap watermarkerTmp = null;


                try {
                    watermarkerTmp = ImageUtil.decodeFile(watermarkerImagePath, 320, 520);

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
            // The watermark bitmap is recycled on every path, including when createWatermark
            // throws. The incoming frame bitmap is not recycled here.
            ImageRecycler.recycle(watermarker);
        }

    }

    @Override
    public void onDestroy() {
        // The presenter is nulled after cleanup. The null checks in onDestroyView and elsewhere
        // rely on this.
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        // The service is unbound only if it was bound, which is when recordService is set. The
        // connection is then dropped so it is not unbound twice.
        if (recordService != null) {
            getContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
        releaseClipResources();
        stopFullScreenCamera(false);
        // Sign state is reset here only outside a content library.
        if (mBinder != null && !mBinder.isContentLibrary()) {
            resetSignState();
        }
        PageFeedShareHelper.getInstance().cleanup();
        if (clipClient != null) {
            // Listeners are detached before the references are dropped, so no callback reaches a
            // destroyed fragment.
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }
        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }
        super.onDestroy();
    }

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
        // Of the dialogs this fragment delegates for, only the delete-file alert closes the view
        // when dismissed.
        if ("delete_file_alert_dlg".equals(tag)) {
            alertDialog = null;
            closeView();
        }
    }

    @Override
    public void onDownloadRequested(final String url, final String contentDisposition, final String mimetype,
                                    long contentLength, final String filename, final String userAgent) {
        final FragmentActivity activity = getActivity();
        // Without an attached activity the download request is dropped.
        if (activity == null) {
            return;
        }

        // The download starts only once every requested permission is granted. Nothing is done on
        // denial.
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                boolean ret = DownloadUtils.download(getContext(), url, contentDisposition);
                Log.i("PageView", "onDownloadRequested: ret={}", ret);
            }
        });
    }

    @Override
    public void onDragChanged(float mDx, float mDy) {
        if (mentionTextView != null) {
            // The tag is expected to hold a Bundle. Drag offsets are kept in it under "x" and "y".
            Bundle bundle = (Bundle) mentionTextView.getTag();
            bundle.putFloat("x", mDx);
            bundle.putFloat("y", mDy);
            mentionTextView.setTag(bundle);
        }
    }


    @Override
    public void onEnterPassword(BinderFile file) {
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

    @Override
    public void onFloatingWindowMaximized(View view, int contentType) {
        // 放大 记录 FloatingWindow
        releaseClipResources();
        startFullScreenCamera(contentType);
    }

    @Override
    public void onItemClick(final BinderSignee signee, final int index, boolean del) {
        // Click 签署人列表中的某一个签署人，出现对应的动作按钮
        if (getPrimaryFragment() != null) {
            // When an element is selected and del is set, the selection is completed first and the
            // buttons are set up in the callback. On error no buttons are shown.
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

    @Override
    public void onLaserPointerClick(View btn, boolean isSelected) {
        if (isSelected) {
            int selectId = btn.getId();
            onAnnotationStarted(selectId);
        } else {
            PageFragment pageFragment = getPrimaryFragment();
            // Deselecting stops annotation only if the laser pointer is the active tool, so
            // another active tool is left running.
            if (pageFragment != null && pageFragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
                onAnnotationStopped();
            }
        }
    }

    @Override
    public void onLockWebEditorFailed(int code, String errorMessage) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        int btnLabel = R.string.Yes;
        builder.setPositiveButton(btnLabel, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    @Override
    public void onLockWebEditorSuccess(BinderPage binderPage, String data) {
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(binderPage.getId());
        vo.setObjectId(binderPage.getObjectId());
        WEditorFragment.editWebNote(getActivity(), this, 102, BinderPageUtil.getPageName(getCurrentPage()), data, vo);
    }

    @Override
    public void onLongTapConfirmed(MotionEvent motionEvent) {
        super.onLongTapConfirmed(motionEvent);
        AnnotationDataMgr.getInstance().getSignStage();
    }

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
        // The last valid index is getCount() - 1, so on the last page nothing moves. For example,
        // with 5 pages, index 4 stays put. The selected element is completed before the page
        // changes.
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e("PageView", "onNextPage: No next page available");
        }
    }

    @Override
    public void onNextSign() {
        // The button acts as submit when its text matches the localized Submit string. In that
        // case confirmation runs instead of moving to the next element.
        if (getString(R.string.Submit).equals(actionButton.getText())) {
            this.onSignConfirm(actionButton);
            return;
        }
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            String elementId = fragment.getCurrentElementId();
            BinderSignatureElement signatureElement = presenter.getNextSignElement(elementId);
            // When there is no element after the current one, the selection is left unchanged.
            if (signatureElement == null) {
                return;
            }
            selectSignatureElement(signatureElement);
        }
    }

}
