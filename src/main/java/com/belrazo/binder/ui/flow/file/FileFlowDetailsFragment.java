/*
 * Shows the details screen for a single file and builds its long-press menu, whose entries depend
 * on ACL permissions, feature flags and whether the file's first page has a location address. The
 * chosen entry is routed to a delete, copy, share, download or copy-address action. Work goes to
 * the presenter returned by getPresenter, and its results come back through the view callbacks
 * here, such as the public-view URL and download URL results. Deletion waits for a confirmation
 * dialog whose arguments carry the file's ids, so onClickPositive can rebuild a minimal
 * BinderFile. The presenter is cleaned up and set to null in onDestroy, which is why most paths
 * check it for null first.
 */
package com.belrazo.binder.ui.flow.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment will show the file details with all typical operations such as share, delete... etc.
 */
public class FileFlowDetailsFragment
        extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderFile, FileFlowViewHolder> implements FileFlowDetailsView, FileFlowViewHolder.OnFileFlowItemListener, View.OnClickListener {

    public static final String TAG = "FileFlowDetailsFragment";


    @NonNull
    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        // Returns a new FileFlowDetailsPresenterImpl on each call.
        return new FileFlowDetailsPresenterImpl();
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        List<BinderPage> pages = mBaseObject.getPages();

        // Only the first page is checked for a location; a null or empty page list passes null on
        // to getGeoLocationAddress.
        BinderPage firstPage = pages != null && !pages.isEmpty() ? pages.get(0) : null;

        String locationAddress = BinderPageUtil.getGeoLocationAddress(firstPage);

        // A non-empty address adds Copy address and also suppresses Download below, so a file with
        // a location never offers both.
        if (!TextUtils.isEmpty(locationAddress)) {
            // Every entry uses group 20 so that onContextItemSelected can recognise it; item ids
            // 1002 to 1007 are matched in handleContextMenuItem.
            menu.add(20, 1007, 0, getString(R.string.copy_address));
        }

        // Without an ACL manager, copying defaults to allowed; otherwise the internal-sharing
        // permission decides.
        boolean canCopy = MEPCoreManager.getInstance().getACLManager() != null ? MEPCoreManager.getInstance().getACLManager().canShareInternally() : true;

        if (canCopy) {
            menu.add(20, 1004, 0, getString(R.string.Copy_to));
        }

        boolean canShare = mPresenter != null && mPresenter.hasShareOption();
        if (canShare) {
            menu.add(20, 1005, 0, getString(R.string.Share));
        }

        // Download needs the feature switch, no location address and the ACL download permission,
        // which also defaults to allowed when there is no ACL manager.
        boolean canDownload = MEPCoreManager.getInstance().getACLManager() != null ? MEPCoreManager.getInstance().getACLManager().canDownloadFile() : true;
        if (MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(locationAddress) && canDownload) {
            menu.add(20, 1006, 0, getString(R.string.Download));
        }

        // Delete needs write access and a base object that is still inside the delete window
        // derived from the chat config's expire time.
        long expireTime = BinderUtil.getFileDeleteExpireTime(mChatConfig);
        if (canWrite() && isDeleteTimeValid(expireTime)) {
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only group 20 items are dispatched here, but super still runs for every item and its
        // result is returned.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        makeTodo(isChecked);
    }

    @Override
    public void onThumbnailClick(View v, BinderFlow flow, BinderFile binderFile) {
        // The flow argument only guards against null; the binder id placed on the otherwise empty
        // BinderObject comes from the mFlow field.
        if (flow != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binderObject, binderFile);
        }
    }


    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {

        // inflate header layout
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        FileFlowViewHolder viewHolder = new FileFlowViewHolder(getContext(), headerView, this, this);
        // The holder learns whether the base object is shown before the item listener is attached.
        viewHolder.setShownBaseObject(isShowBaseObject());
        viewHolder.setOnFileFlowItemListener(this);
        return viewHolder;
    }


    @Override
    protected void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar_flow_detail);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitleTextAppearance(getContext(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        // The back arrow forwards to the activity's back press and does nothing once the fragment
        // has no activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null && !isShowBaseObject()) {
            mToolbar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();

        if (mToolbar != null && !isShowBaseObject()) {
            // The same visibility rule as in onResume runs again here, so the toolbar follows each
            // header refresh as well.
            mToolbar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Clearing the field makes every later callback that checks mPresenter skip its work.
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mPresenter != null) {
            // Tearing down the view only notifies the presenter; it is kept until onDestroy.
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String email, String openInURL, String shareURL) {
        // The presenter gets the first chance to handle the URLs; the shared helper is used only
        // when handleShareResource returns false.
        if (mPresenter != null && !mPresenter.handleShareResource(email, openInURL, shareURL)) {
            // The singleton helper is reset before it is reconfigured, so no data provider,
            // activity or source from an earlier share is carried over.
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            // This casts the presenter to PageElementsDataProvider; hasElements is true when the
            // page has at least one element.
            boolean hasElements = ((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasElements, email, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String message) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, message)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String email, String openInURL, String shareURL) {
        if (mPresenter != null && !mPresenter.handleShareResource(email, openInURL, shareURL)) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(binderFile);

                // A signature file always passes false as the second flag together with mode 2;
                // any other file passes whether it has annotations, with mode 3.
                if (binderFile instanceof SignatureFile) {
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, email, 2);
                    return;
                }

                boolean hasAnnotation = BinderFileUtil.hasAnnotations(mPresenter, binderFile);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotation, email, 3);
            }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String message) {

        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, message)) {
            // Has not been handled by others. just show a toast here.
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName, @NonNull BinderFile binderFile) {
        // The URL string is parsed and handed to DownloadUtils, then a download activity entry is
        // posted for the file.
        DownloadUtils.download(getActivity(), Uri.parse(url), fileName);
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        // Only the delete dialog's tag is handled here; any other dialog falls through to super.
        if ("delete_file_dlg".equals(tag)) {
            Bundle bundle = dialogFragment.getArguments();
            if (bundle != null) {
                Parcelable value = bundle.getParcelable("entity");
                // The entity is the BinderFileVO wrapped by showDeleteDialog; only its item id and
                // object id are copied into a new BinderFile for deleteFile. A missing bundle or a
                // different type deletes nothing and still returns without calling super.
                Object object = Parcels.unwrap(value);
                if (object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) object).getItemId());
                    file.setObjectId(((BinderFileVO) object).getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
            return;
        }
        super.onClickPositive(dialogFragment);
    }

    private boolean isDeleteTimeValid(long expireTime) {
        return BinderFileUtil.isEditOrDeleteTimeValid(mBaseObject, expireTime);
    }

    private void handleContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {

            case 1002: // delete
                showDeleteDialog();
                break;

            case 1004: // copy to
                showCopyToDialog();
                break;

            case 1005: // share
                shareFile();
                break;
            case 1006: // download
                downloadFile();
                break;

            case 1007: // copy address
                // The first page is derived again exactly as in onCreateBaseObjectContextMenu, so
                // the address that is copied is the one that made the entry appear.
                List<BinderPage> pages = mBaseObject.getPages();
                BinderPage page = pages != null && !pages.isEmpty() ? pages.get(0) : null;
                BinderPageUtil.onCopyAddress(page);
                break;

            default:
                break;
        }
    }

    private void showCopyToDialog() {
        Bundle bundle = new Bundle();
        // This needs mBinderObject and its user binder to be non-null.
        bundle.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
        bundle.putString("action_type", "action_copy_feed_resource");
        bundle.putInt("action_id", 0x77);
        // action_module 4 is the value the presenter's event 119 handler checks before it copies
        // the file.
        bundle.putInt("action_module", 4);
        bundle.putBoolean("only_show_folders", true);

        boolean isFlowBinder = Flaggr.getInstance().isEnabled(R.bool.enable_create_binder);
        bundle.putBoolean("show_create_binder", isFlowBinder);

        // The current binder is offered as a target only when the user can write to it.
        bundle.putBoolean("show_current_binder", canWrite());
        // The caller's UserBinderVO argument is passed through unchanged; getArguments must be
        // non-null here.
        Parcelable param = getArguments().getParcelable("UserBinderVO");
        bundle.putParcelable("UserBinderVO", param);

        // go to select binder fragment first when copying to another binder is allowed.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            // When copying to another binder is not allowed, the binder chooser is skipped and the
            // folder chooser opens directly.
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    private void showDeleteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        BinderFile f = mBaseObject;
        // Extras are attached only when there is a base object; without them, confirming the
        // dialog deletes nothing.
        if (f != null) {
            Bundle bundle = new Bundle();
            BinderFileVO entity = new BinderFileVO();
            entity.setItemId(f.getId());
            entity.setObjectId(f.getObjectId());
            Parcelable parcelable = Parcels.wrap(entity);
            bundle.putParcelable("entity", parcelable);
            builder.setExtras(bundle);
        }
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void downloadFile() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The callback runs only after all permissions are granted, under request code 20160, so
        // mBaseObject is read again inside it.
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                BinderFile binderFile = mBaseObject;
                if (binderFile == null) {
                    return;
                }

                // DownloadUtils calls back either with pages or with a single resource; each path
                // asks the presenter for a download URL, whose result arrives in
                // onRequestDownloadUrlSuccess or onRequestDownloadUrlFailed.
                DownloadUtils.downloadByFile(getActivity(),
                        mPresenter,
                        mBaseObject,
                        new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadPages(String email, List<BinderPage> pages, boolean originalIncluded) {
                                if (mPresenter != null) {
                                    mPresenter.requestDownloadUrl(email, pages, originalIncluded);
                                }
                            }

                            @Override
                            public void onDownloadResource(String email, BinderResource resource) {
                                if (mPresenter != null) {
                                    mPresenter.requestDownloadUrl(email, resource);
                                }
                            }
                        });
            }
        });
    }

    private void shareFile() {
        if (mPresenter != null) {
            // The share result returns through onResourcePublicViewUrlRequestSuccess or Failed, or
            // through the page callbacks when the presenter falls back to the first page.
            mPresenter.share(mBaseObject);
        }
    }

}
