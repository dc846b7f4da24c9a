package com.belrazo.binder.ui.pageview;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.pageview.sign.SelectSignersForContentFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.TempWhiteBoardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private PagerPresenter presenter;
    private PageDetailActionPanel actionPanel;
    private ProgressBar progressBar;
    private boolean editModeActive;
    private EntityBase currentEntity;
    private ChatConfig chatConfig;
    private RecordService recordService;
    private boolean clipActionPending = false;
    private boolean isViewOnly = false;
    private boolean inConversation = false;
    /**
     * -1L means no chat id. Most editing items are offered only in that state, while View in
     * Timeline and conversation pinning need a real id.
     */
    private long chatId = -1L;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        // With a sign file open, Home is sent to the handler for the current sign stage. Any other
        // stage, or no sign file, just closes the pager.
        if (i == android.R.id.home) {
            if (presenter.getCurrentSignFile() != null) {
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
            // In sign stages 3 and 2 the More button opens the sign-file menu instead of the file
            // menu. The flag passed to it is true only when a chat id is set.
            if (AnnotationDataMgr.getInstance().getSignStage() == 3
                    || AnnotationDataMgr.getInstance().getSignStage() == 2) {
                actionPanel.updateMainToolbar();
                showSignFileMenu(anchor, (chatId != -1L));
                return true;
            }
            // Idle handling stays off while the popup is open. The popup's dismiss listener turns
            // it back on.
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
            // Creating a to-do needs both editing rights and no chat id. The same rule is applied
            // separately to each entity type.
            boolean canCreateAction = !isViewOnly && chatId == -1L;
            Log.d("PageView", "onOptionsItemSelected: canCreateAction={}", canCreateAction);
            long deleteExpireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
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

                // Download is added here or at the later check, never both, because the two chatId
                // tests exclude each other. Every item uses order 0, so the menu keeps insertion
                // order. With a chat id, Download comes before Copy to; without one, it comes
                // after.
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

                // This check and the conversation check below exclude each other, so item 18 is
                // added at most once. Its label depends on whether the file already has a pin id.
                if (helper.canPin() && chatId == -1L && !inConversation) {
                    menu.add(0, 18, 0, getString(!TextUtils.isEmpty(page.getFile().getPinId()) ? R.string.Unpin : R.string.Pin));
                }

                if (BinderFileUtil.isEditOrDeleteTimeValid(file, deleteExpireTime) && BinderFileUtil.canDeleteFile(file) && helper.canDeleteFile() && !isViewOnly && chatId == -1L) {
                    menu.add(0, 4, 0, R.string.Delete_File);
                }

                if (chatId != -1L || inConversation) {
                    if (helper.canPin()) {
                        menu.add(0, 18, 0, getString(!TextUtils.isEmpty(page.getFile().getPinId()) ? R.string.Unpin_from_Conversation : R.string.Pin_to_Conversation));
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
                    // The item id is all handleActionItem receives. Each id must keep the meaning
                    // its label gives it, including when the same id is added in both entity
                    // branches.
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
                // With a sign file, signer selection opens as a separate screen and this pager
                // closes. The three ids passed there are read under the keys used here.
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
                // Only stages 1, 2 and 4 act on this button. Any other stage does nothing, but the
                // item is still reported as handled.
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
        // The temporary binder is removed before the activity finishes, so cancelling leaves no
        // temporary whiteboard behind.
        TempWhiteBoardUtil.deleteTempBinder();
        getActivity().finish();
    }

    @Override
    public void onPageCloseClick(final View v) {
        // The sign stage lives in the AnnotationDataMgr singleton and outlasts this activity. It
        // is reset here so the next pager does not start in a leftover stage.
        resetSignState();
        getActivity().finish();
    }

    /**
     * event handler for navigation
     */
    @Override
    public void onPageCommentsClick(final View v) {
        EntityBase entity = getCurrentSignEntity();
        // The presenter is read into a local once, so the null check and the call use the same
        // reference.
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
        // Done acts only in edit mode and only on a page. For a file, or outside edit mode, the
        // click is ignored.
        if (editModeActive) {
            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                PageElementsDataProvider pageElementsDataProvider = (PageElementsDataProvider) presenter;
                BinderPage page = (BinderPage) entity;
                pageElementsDataProvider.getPageElements(page);
                final Intent updateIntent = new Intent("com.belrazo.temp.whiteboard");
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.copyFrom(page);
                // The page is copied into a BinderPageVO and wrapped with Parceler so it can
                // travel as an Intent extra. The broadcast goes out before the activity finishes.
                updateIntent.putExtra("pager", Parcels.wrap(pageVO));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPageGroupOpen() {
        if (!isPaginationEnabled()) {
            Log.w("PageView", "onPageGroupOpen: pagination disabled");
            return;
        }
        // A selected element is completed first. The page group opens whether that succeeds or
        // fails, so an error never blocks navigation.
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

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String provider, String title) {
        if (presenter != null) {
            // A ChatController registered for this page's binder can take over sharing through its
            // share listener. Without one, the built-in share options are shown.
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(page.getBinderId(), "ChatController");
            if (controller != null && controller.getShareActionListener() != null) {
                controller.getShareActionListener().onAction(null, new ShareData(url, title));
            } else {
                // The share helper is a shared singleton. It is cleared before its provider,
                // activity and source are set, so nothing from an earlier share carries over.
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(page);
                // Element comments are offered only when the page has at least one element.
                boolean allowElementsComment = ((PageElementsDataProvider) presenter).getPageElements(page).size() > 0;
                PageFeedShareHelper.getInstance().showShareOptions(true, allowElementsComment, url, 1);
            }
        }
    }

    @Override
    public void onPageRecordClick(final View v) {
        // Users without write permission get a toast and recording never starts.
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }
        // Recording is refused while a meet has audio running, because both would need the audio
        // device.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        // Disable screen rotation when do recording.
        AndroidUtils.lockScreenRotation(true, getActivity());
        // The record service is bound only when a clip action is pending. startRecording runs in
        // either case.
        if (clipActionPending) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
        }
        startRecording();
    }
}
