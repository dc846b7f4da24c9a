package com.belrazo.binder.ui.pageview;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBar;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.PreActionCallback;
import com.belrazo.sdk.common.PreActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener,
        ActionPanelCallback,
        PagerView,
        AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    /**
     * These values are the popup item ids that handleMenuAction switches on, so they must stay
     * distinct.
     */
    private static final int ACTION_ID_DATA = -10;
    private static final int ACTION_ID_SHARE = 0;
    private static final int ACTION_ID_DELETE = 4;
    private static final int ACTION_ID_RENAME = 5;
    private static final int ACTION_ID_DOWNLOAD = 11;
    private static final int ACTION_ID_SIGN_ACTIVITIES = 12;
    private static final int ACTION_ID_VIEW_TIMELINE = 17;
    private static final int ACTION_ID_PIN = 18;

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    private PagerPresenter presenter;
    private MenuItem menuItem;
    private MenuItem backMenuItem;
    private ActionBar actionBar;
    private PageDetailActionPanel actionPanel;
    private FloatingWindowService floatingWindowService;
    private ServiceConnection floatingServiceConnection;
    private boolean actionsSuspended = false;
    private ChatConfig chatConfig;
    private long chatId = -1;
    private EntityBase currentEntity;
    private boolean pendingSign;
    private View anchorView;

    private void openCurrentFileInfo() {
        EntityBase entity = null;
        // Sign stage 3 shows info for the signature file. Every other stage uses the current page.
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
            // Only a null entity is logged. An entity that resolves to no file just does nothing.
            Log.w("PageView", "openCurrentFileInfo: invalid file!");
        }
    }

    private void autoOpenFlow() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("autoEnableComment")) {
            // the case to enable annotation automatically
            boolean enabledEP = bundle.getBoolean("autoEnableComment", false);
            // The key is read and then removed from the arguments, so the auto-open runs once per
            // argument set. The same bundle, now without the key, is what gets handed to
            // preNavigateToFlow.
            bundle.remove("autoEnableComment");

            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i("PageView", "openFlow: openedPage={}", openedPage);
            if (enabledEP) {
                // A page that is open but is not the current one is only logged. No flow is
                // started in that case.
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
            // Stage 0 uses the page's regular file. Every other stage uses its signature file and
            // marks the VO as a sign file.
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
            // The page group screen opens only for files with more than one page. A single-page
            // file or a null entity does nothing.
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

    private boolean isWhiteboardAllowed() {
        // A null chatConfig imposes no annotation restriction. Each later check can still refuse.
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

    private boolean isActionPanelVisible() {
        if (!canWrite()) {
            return false;
        }
        // Without a presenter, visibility falls back to the global clip-visibility setting.
        if (presenter != null) {
            return !presenter.isSuspended();
        } else {
            return !MXUICustomizer.isClipForceInvisible();
        }
    }

    private void updateSignMenu(boolean enable) {
        // Content libraries take a separate path and return before the sign-stage switch. The
        // title is Send when there is no current signature file, and Use otherwise.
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
        // Stage 1 shows Send and only recolours it; the enabled state stays as it was. Stages 2
        // and 4 show Finish and also set enabled. Any other stage leaves the menu untouched.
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

    private void confirmSignSubmit(View v, boolean isConfirmed) {
        PreActionListener listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getWillSubmitESignListener();
        // The external listener is asked at most once. When it approves, the method re-enters with
        // isConfirmed set to true, which skips the listener and goes to the dialog. A false answer
        // ends the flow silently.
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
                        // When offline, the submit is dropped and the network check runs again on
                        // the next handler turn.
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }

                        // Without a presenter a confirmed dialog does nothing. A page submits its
                        // signature file, and a file is submitted as is.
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
                // When a certificate of completion can be downloaded, the user is asked first.
                // Otherwise the current file downloads directly.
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
                // An empty pin id means the file is not pinned yet, so true asks to pin it. A
                // non-empty id sends false, which unpins it.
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
                // The arguments are copied, so adding the VOs does not change this fragment's own
                // arguments.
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
        // The helper is a shared instance. Cleanup clears the previous source, provider and
        // activity before this save is set up.
        PageFeedShareHelper.getInstance().cleanup();
        // The cast requires that the presenter also implements PageElementsDataProvider.
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entity);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * The local sign state is prepared before initSign is called. The view jumps to the page and
     * shows the sign UI only after the callback succeeds.
     */
    public void startMySign(final BinderPage page) {
        prepareForSign();
        onEditMode(true);
        resetPanelState();
        initAnnotationData();
        presenter.initSign(page.getSignatureFile(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i("PageView", "startMySign: success");
                // The callback can arrive after the fragment has left its activity. The UI is
                // skipped in that case.
                if (getActivity() == null) {
                    return;
                }
                updateSignFile(page.getSignatureFile());
                mPager.jumpTo(page);
                showSign(page.getSignatureFile());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure is only logged, and the edit mode entered above is not left here.
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode,
                        errorMessage);
            }
        });
    }

    /**
     * true re-enables back navigation and clears the spinner. false disables it, dims the icon and
     * puts a progress bar in the menu slot. Nothing changes while menuItem is null, and that
     * includes the action bar.
     */
    private void setBackProgressState(boolean progressed) {
        if (progressed) {
            if (menuItem != null) {
                menuItem.setEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.ic_browser_back);
                // A multiply of 0xFF000000 zeroes the source RGB (the multiply's alpha byte is
                // ignored). The add colour then supplies the RGB, so the icon takes exactly that
                // colour and keeps its own alpha.
                drawable.setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.color_black)));
                actionBar.setHomeAsUpIndicator(drawable);
                menuItem.setActionView(null);
            }
        } else {
            if (menuItem != null) {
                menuItem.setEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.ic_browser_back);
                // 26 / 255 is about 0.10 of full opacity.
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

    private void shareEntity(EntityBase entity) {
        if (presenter != null) {
            // A page that belongs to a file shares the whole file. A standalone page is shared by
            // itself.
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
        // screen is opened with request code 109 and the camera does not start here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            super.startActivityForResult(intent, 109);
            return;
        }
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(getContext(), FloatingWindowService.class);
            // One connection object is created lazily and reused for every later bind.
            if (floatingServiceConnection == null) {
                floatingServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Log.i("PageView", "onServiceConnected");
                        // The bind can complete after the activity is gone. In that case the
                        // service is not wired to the view.
                        if (getActivity() == null) {
                            Log.w("PageView", "onServiceConnected: activity is destroyed!");
                            return;
                        }
                        // The cast requires that FloatingWindowService returns a
                        // FloatingWindowBinder from its bind.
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
            intent.putExtra("cameraId", cameraId);
            intent.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
            // BIND_AUTO_CREATE starts the service if it is not already running.
            context.bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void notifyCopyFileEvent(UserBinder ub, boolean disableAddFile) {
        ActionListenerManager alManager = ActionListenerManager.getInstance();
        // The controller is looked up under the binder id with the key "ChatController". No
        // controller, or no copy-file listener, means no event.
        ChatControllerImpl controller = (ChatControllerImpl) alManager.getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (controller != null && controller.getCopyFileEventListener() != null) {
            // The event fires only when disableAddFile is true.
            if (disableAddFile) {
                controller.getCopyFileEventListener().onEvent(new ChatImpl(ub));
            }
        }
    }

    private void updateTitle(EntityBase fileOrPage) {
        // While a signature file is current, the action bar title is left unchanged.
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
        // A page without a file passes a null title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Items are added in a fixed order, and each one appears only when both the file check and the
     * binder capability allow it. In a chat, rename, delete and the normal pin item are left out,
     * and chat pin and timeline items are added instead.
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
            // Only reached outside a chat, because of the !chat check. Inside a chat the branch
            // below adds the same ACTION_ID_PIN, so at most one pin item is ever shown.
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
                // Returning false leaves the click unconsumed. The action has already run by then.
                return false;
            }
        });
        popupMenu.show();
    }

}
