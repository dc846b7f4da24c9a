package com.belrazo.binder.ui.pageview;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingBgTextView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import java.util.List;
import org.parceler.Parcels;

/**
 * Pager fragment for binder pages and files. It dispatches page actions, drives the full-screen
 * camera used for clips, and runs the signing and mandatory-read flows.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private BelrazoClipClient clipClient;
    private String[] signerHandlerColors;
    private String creatorName;
    private RecyclerView signeeRecyclerView;
    private SigneeListAdapter signeeListAdapter;
    private LinearLayout assignFieldsLayout;
    private View mandatoryReadView;
    private BrandingBgTextView readButton;
    private TextView disclaimerText;
    private MandatoryReadAttachmentVO mandatoryReadAttachment;
    private PageDetailActionPanel actionPanel;
    private PagerPresenter presenter;
    private final Handler handler = new Handler();
    private boolean clipActionPending = false;
    private CameraView cameraView = null;
    private boolean isTransactionTc = false;
    private long chatId = -1L;

    /**
     * Dispatches an action item chosen for the current page or file.
     */
    private void handleActionItem(int actionId) {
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
                // A null file is allowed here, because launchCopyFile returns early when it gets
                // one.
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
                // Toggles the pin. A file with no pin id gets pinned, and one that has a pin id
                // gets unpinned.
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

                // The current entity may be neither a page nor a file. In that case, log it and
                // open nothing.
                if (file == null) {
                    Log.w("PageView", "onMoreActionItemClick: new action, unknown file!");
                    break;
                }

                // Action 19 opens the new-action screen with type 10, and action 20 with type 20,
                // both for the resolved file.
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
            // Errors from stopping the camera are swallowed, so the camera view below is always
            // cleared, including for the clip client.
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
        // Runs only when the adapter exists and the current sign file has at least one ordered
        // signee. Otherwise the list and the assign-fields layout are left untouched.
        if (null != signeeListAdapter && null != presenter.getCurrentSignFile() && presenter.getCurrentSignFile().getOrderedSignees().size() > 0) {
            if (null != assignFieldsLayout) {
                assignFieldsLayout.setVisibility(View.VISIBLE);
            }

            signeeListAdapter.setBinderSignees(presenter.getCurrentSignFile().getOrderedSignees());
            signeeListAdapter.notifyDataSetChanged();

            // A forced refresh hides the signee list and then selects the first signee through
            // autoSelectFirstSignee.
            if (force && null != signeeRecyclerView) {
                signeeRecyclerView.setVisibility(View.GONE);
            }

            autoSelectFirstSignee(force);
        }
    }

    private void updateMandatoryReadView(int pagesLeft) {
        // Does nothing until all three views are bound.
        if (mandatoryReadView == null || readButton == null || disclaimerText == null) {
            return;
        }
        mandatoryReadView.setVisibility(isTransactionTc ? View.VISIBLE : View.GONE);

        if (!isTransactionTc) {
            return;
        }

        // The attachment is read from the fragment arguments only once, on first use, and the
        // cached value is kept after that.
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

        // The read button is enabled when the whole file does not have to be read, or when no
        // pages are left. For example, with mReadUntilLastPage set and pagesLeft = 3, the button
        // stays disabled. The disclaimer then shows the review prompt and the plural "pages
        // remaining" text for 3.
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

    private void startFullScreenCamera(int clipOrientation) {
        Log.i("PageView", "startFullScreenCamera");
        if (null != actionPanel) {
            try {
                actionPanel.startFullscreenCamera(clipOrientation);
                // The view is read only after the camera has started, so the clip client gets the
                // live camera view. A running annotation is stopped so it does not overlap the
                // full-screen camera.
                setCameraView(actionPanel.getCameraView());
                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }
            } catch (Exception e) {
                // On a start failure, a binder clip finishes the hosting activity. Other failures
                // leave the screen as it is.
                if (isBinderClip()) {
                    getActivity().finish();
                }
            }
        }
    }

    private void downloadCurrent(final boolean coc) {

        final FragmentActivity activity = getActivity();
        // Without an attached activity there is nothing to request permissions from, so no
        // download starts.
        if (activity == null) {
            return;
        }

        PermissionHelper.ResultListener resultListener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                EntityBase currentEntity = getCurrentPage();
                // In sign stage 3, the download targets the current sign file instead of the
                // visible page.
                if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                    currentEntity = presenter.getCurrentSignFile();
                }

                if (currentEntity != null && currentEntity instanceof BinderPage) {

                    // This is an effectively-final copy for the anonymous callback, because
                    // currentEntity is reassigned above and cannot be captured itself.
                    EntityBase pageOrFile = currentEntity;

                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) currentEntity, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String format, List<BinderPage> pageList, boolean isAllPage) {
                            // The callback runs after the user picks a format, so the presenter is
                            // checked again at that point.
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
                    // The coc download treats the entity as a SignatureFile. Without coc, the file
                    // is downloaded as a plain BinderFile.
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
        // All of the download work above runs only after the permissions for request code 20160
        // are granted.
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, resultListener);
    }

    private boolean isPageEditable(BinderPage page) {
        // A null page is never editable.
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
        // The element sits on another page. Finish the current selection and jump there first.
        if (!page.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(page);
            // The selection is posted so it runs after the jump. getPrimaryFragment() is called
            // inside the Runnable so it returns the fragment of the target page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            // Same page: end the current selection and select the new element directly, with no
            // jump or matrix reset.
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }

    }

    private void showAddToDoDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        // Done stays disabled until the dialog view enables it.
        builder.setPositiveEnable(false);

        Bundle args = new Bundle();
        // Entities that are neither pages nor files get no "entity" extra.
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

        // When copying to another binder is supported, the binder chooser opens first. Otherwise
        // the folder chooser of the current binder opens directly, using the copied binder and the
        // jump flag.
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

    private void updateSignFile(SignatureFile signFile) {
        // The creator name is set before the pages reload, so it is in place when they are shown.
        creatorName = UserNameUtil.getMemberFullName(signFile.getCreator());
        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    private void setCameraView(CameraView cameraView) {
        // The clip client is kept in sync with the field. Passing null detaches the camera from
        // both.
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
            // Marks sign files, so the rename dialog can tell them apart from plain files.
            vo.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else {
            EntityVO vo = new BinderPageVO();
            vo.setItemId(page.getId());
            vo.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        String defaultText = BinderPageUtil.getPageName(page);
        if (!TextUtils.isEmpty(defaultText)) {
            // The default text is the page name with its extension removed.
            args.putString("defaultText", CoreFileUtil.getFileNameNoExtend(defaultText));
        } else {
            // With no page name, the default is the 1-based position; for example, position 0
            // gives "Page 1". A page not found (-1) gets no default text.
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
        // The whole file is copied into the value object, so the password dialog gets the file and
        // not just its ids.
        fileVO.copyFrom(binderFile);
        args.putParcelable("entity", Parcels.wrap(fileVO));
        builder.setExtras(args);
        super.showDialog(builder.create(), "enter_password_dlg");
    }

    private void autoSelectFirstSignee(boolean force) {
        if (signeeListAdapter != null) {
            BinderSignee binderSignee = signeeListAdapter.getBinderSignee(0);
            // Only a forced refresh selects the first signee, and only when position 0 holds one.
            if (binderSignee != null && force) {
                onItemClick(binderSignee, 0, false);
            }
        }
    }

}
