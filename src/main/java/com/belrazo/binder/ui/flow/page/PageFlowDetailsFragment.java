/*
 * Shows the detail screen for a single binder page: a header built by PageFlowViewHolder, a
 * toolbar, a context menu of actions on the page, and its comment feed. Menu items are added in
 * group 20 by onCreateBaseObjectContextMenu and routed through onContextItemSelected to
 * handleContextMenuAction, which starts the copy, share, download, delete or copy-address flows.
 * Most work goes through the presenter: share and download results come back through the view
 * callbacks here, and every call is guarded by a null check because onDestroy clears mPresenter.
 * Edits and deletes of feed type 102 go to the superclass; other feeds are treated as page
 * comments and sent to PageFlowDetailsPresenterImpl.
 */
package com.belrazo.binder.ui.flow.page;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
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
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * Uses BinderPage as the base object type, so mBaseObject is the page whose details, menu actions
 * and downloads this fragment handles.
 */
public class PageFlowDetailsFragment
        extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderPage, PageFlowViewHolder>
        implements FileFlowDetailsView, PageFlowViewHolder.OnPageFlowItemListener, View.OnClickListener {

    public static final String TAG = "FileFlowDetailsFragment";

    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        // Each call builds a new presenter instance rather than returning a shared one.
        return new PageFlowDetailsPresenterImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null && !isShowBaseObject()) {
            mToolbar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after cleanup makes every later presenter-guarded callback in this
        // class a no-op.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is torn down here; the presenter stays alive until onDestroy, so it can be
        // reused if the view is recreated.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_flow_detail);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitleTextAppearance(getContext(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    protected PageFlowViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        // This fragment is passed as two listeners to the holder, and is then registered again as
        // the page-flow item listener.
        PageFlowViewHolder pageFlowViewHolder = new PageFlowViewHolder(getContext(), view, this, this);
        pageFlowViewHolder.setShownBaseObject(isShowBaseObject());
        pageFlowViewHolder.setOnPageFlowItemListener(this);
        return pageFlowViewHolder;
    }
    @Override
    public void updateHeaderView() {
        super.updateHeaderView();
        // Repeats the onResume visibility rule so that a header refresh picks up changes in write
        // permission.
        if (mToolbar != null && !isShowBaseObject()) {
            mToolbar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        makeTodo(isChecked);
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        BinderPage binderPage = mBaseObject;

        // Example: a page with a geolocation address gets Copy address, and Download is left out
        // even when saving to the album is allowed, because the Download check requires an empty
        // address.
        boolean canSaveToAlbum = BinderPageUtil.canSaveToAlbum(binderPage);
        String address = BinderPageUtil.getGeoLocationAddress(binderPage);
        if (!TextUtils.isEmpty(address)) {
            menu.add(20, 1007, Menu.NONE, getString(R.string.copy_address));
        }
        // When no ACL manager is available, copying defaults to allowed; the same default applies
        // to downloading below.
        boolean canShareInternally = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canShareInternally = MEPCoreManager.getInstance().getACLManager().canShareInternally();
        }
        if (canShareInternally) {
            menu.add(20, 1004, Menu.NONE, getString(R.string.Copy_to));
        }

        boolean canDownloadFile = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canDownloadFile = MEPCoreManager.getInstance().getACLManager().canDownloadFile();
        }
        // Share needs both a share option from the presenter and download permission, so a user
        // blocked from downloads never sees Share.
        boolean hasShareOption = mPresenter != null && mPresenter.hasShareOption()&& canDownloadFile;
        if (hasShareOption) {
            menu.add(20, 1005, Menu.NONE, getString(R.string.Share));
        }
        if (canSaveToAlbum && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address)&& canDownloadFile) {
            menu.add(20, 1006, Menu.NONE, getString(R.string.Download));
        }

        // An expire time of -1 means there is no time limit; isWithinDeleteWindow treats it that
        // way.
        long expireTime = BinderUtil.getFileDeleteExpireTime(mChatConfig);
        if (canDeleteFile() && isWithinDeleteWindow(expireTime)) {
            menu.add(20, 1002, Menu.NONE, getString(R.string.Delete));
        }
    }

    @Override
    public void onThumbnailClick(View view, BinderFlow fileFlow, BinderPage page) {
        // The binder id comes from mFlow, not from the clicked flow, which is only checked for
        // null.
        if (fileFlow != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binderObject, page);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag and the "entity" extra match what showDeleteFileDialog sets. If the page had no
        // file, no extra was stored and nothing is deleted.
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle arguments = dialog.getArguments();
            if (arguments != null) {
                Object extra = Parcels.unwrap(arguments.getParcelable("entity"));
                if (extra instanceof BinderFileVO) {
                    EntityVO vo = (BinderFileVO) extra;
                    BinderFile objBinderFile = new BinderFile();
                    // Only the id and the object id are copied into a fresh BinderFile, which is
                    // enough for the presenter's delete request.
                    objBinderFile.setId(vo.getItemId());
                    objBinderFile.setObjectId(vo.getObjectId());

                    if (mPresenter != null) {
                        mPresenter.deleteFile(objBinderFile);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 items are handled here and still passed to the superclass, whose result is
        // returned.
        if (item.getGroupId() == 20) {
            handleContextMenuAction(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Example: with an expire time of 3,600,000 ms and a page created two hours ago, diff is
     * 7,200,000, so deletion is no longer offered.
     */
    private boolean isWithinDeleteWindow(long expireMillis) {
        if (expireMillis == -1) {
            return true;
        } else {
            BinderPage binderPage = mBaseObject;
            long diff = System.currentTimeMillis() - binderPage.getCreatedTime();
            return (diff <= expireMillis);
        }
    }
    private void handleContextMenuAction(MenuItem item) {
        // The item ids match the ones added in onCreateBaseObjectContextMenu.
        switch (item.getItemId()) {
            case 1005:
                sharePage();
                break;
            case 1002:
                showDeleteFileDialog();
                break;
            case 1007:
                BinderPageUtil.onCopyAddress(mBaseObject);
                break;
            case 1004:
                showCopyDestinationChooser();

                break;
            case 1006:
                downloadPages();
                break;
            default:
                break;
        }
    }
    private void showCopyDestinationChooser() {
        final Bundle args = new Bundle();
        // The source binder id lets the chooser know where the copied resource comes from.
        // "show_current_binder" depends on write access, so the current binder is offered as a
        // target only when it can be written to.
        args.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
        args.putString("action_type", "action_copy_feed_resource");
        args.putInt("action_id", 119);
        args.putInt("action_module", 3);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWrite());
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        // With copy or move to another binder allowed, the user picks a binder first; otherwise
        // the chooser opens directly on folder selection.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    private void sharePage() {
        if (mPresenter != null) {
            mPresenter.share(mBaseObject);
        }
    }
    private void showDeleteFileDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        BinderPage page = mBaseObject;
        // The dialog is shown even when the page has no file; onClickPositive then finds no entity
        // and deletes nothing.
        BinderFile f = page.getFile();
        if (f != null) {
            Bundle extras = new Bundle();
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(f.getId());
            vo.setObjectId(f.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(extras);
        }
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    /**
     * Write access is always needed. If the owner has a delegate, only the delegate or the owner
     * may delete; otherwise only the creator of the page's file may delete.
     */
    private boolean canDeleteFile() {
        boolean canWrite = canWrite();

        if (!canWrite) {
            return false;
        } else {
            BinderPage page = mBaseObject;
            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                if (mPresenter.isDelegateOrOwner()) {
                    return true;
                }
            } else {
                BinderFile file = page.getFile();
                // A page without a file has nothing to delete.
                if (file == null) {
                    return false;
                }
                BinderMember creator = file.getCreator();
                if (creator != null && creator.isMyself()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String filePath, BinderFile binderFile) {
        // Starts the system download for the resolved URL and logs a download activity for the
        // file.
        DownloadUtils.download(getActivity(), Uri.parse(url), filePath);
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onRequestDownloadUrlFailed(int code, String errMsg) {

    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int code, String errMsg){
        // The presenter gets the first chance to handle the failure; the toast appears only when
        // it does not.
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(code, errMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String url, String resourceId, String pin) {
        if (mPresenter != null && !mPresenter.handleShareResource(url, resourceId, pin)) {
            // The share helper is a shared singleton, so it is cleaned up before being pointed at
            // this fragment's presenter, activity and page.
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(binderPage);
            // Assumes the presenter also implements PageElementsDataProvider; any page element
            // counts as an annotation.
            boolean hasAnnotations = ((PageElementsDataProvider) mPresenter).getPageElements(binderPage).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 1);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int code, String errMsg){
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(code, errMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String url, String resourceId, String pin) {
        if (mPresenter != null && !mPresenter.handleShareResource(url, resourceId, pin)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(binderFile);
            // Signature files are shared with annotations reported as absent; other files check
            // for annotations through the presenter.
            if (binderFile instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
            } else {
                boolean hasAnnotations = BinderFileUtil.hasAnnotations(mPresenter, binderFile);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 3);
            }
        }
    }

    private void downloadPages() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Download work starts only once the needed permissions are granted.
        mPermissionHelper.checkAndRequestPermissions(activity ,20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int reqCode) {
                // The page may have gone away while the permission prompt was open.
                if (mBaseObject == null) {
                    return;
                }
                BinderPage binderPage = mBaseObject;
                // DownloadUtils decides whether the page is downloaded as rendered pages or as its
                // underlying resource, and calls back with a file name; the presenter then
                // requests the download URL, and the result arrives in
                // onRequestDownloadUrlSuccess.
                DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, binderPage, new DownloadUtils.OnDownloadCallback() {
                    @Override
                    public void onDownloadPages(String fileName, List<BinderPage> pages, boolean isFlatten) {
                        if (mPresenter != null) {
                            mPresenter.requestDownloadUrl(fileName, pages, isFlatten);
                        }
                    }

                    @Override
                    public void onDownloadResource(String fileName, BinderResource binderResource) {
                        if (mPresenter != null) {
                            mPresenter.requestDownloadUrl(fileName, binderResource);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed decoratedFeed) {
        // Feed menu actions all act on the page comment attached to the original feed.
        BinderComment comment = decoratedFeed.getOriginalFeed().getPageComment();

        switch (item.getItemId()) {
            case 1017:
                String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            case 1018:
                // The feed and comment are kept so that sendEditText and updatePageComment know
                // what is being edited.
                mEditFeed = decoratedFeed.getOriginalFeed();
                mEditComment = comment;
                mType = 4;
                startEditMessage();
                break;
            case 1019:
                // The flag decides whether the user confirms a delete or the reply is deleted at
                // once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyConfirm(decoratedFeed.getOriginalFeed());
                } else {
                    deleteReplyFeedQuietly(decoratedFeed.getOriginalFeed());
                }
                break;
        }
    }

    @Override
    protected void deleteReplyFeedQuietly(BinderFeed feed) {
        // Type 102 feeds are deleted by the superclass; any other feed is removed as a page
        // comment.
        if (feed.getType() == 102) {
            super.deleteReplyFeedQuietly(feed);
        } else {
            ((PageFlowDetailsPresenterImpl)mPresenter).deletePageComment(feed);
        }
    }

    @Override
    protected void sendEditText() {
        if (mEditor == null) {
            return;
        }
        // Same split as deletion: type 102 edits go to the superclass, others are saved as page
        // comment updates.
        if (mEditFeed.getType() == 102) {
            super.sendEditText();
        } else {
            updatePageComment(mEditor.getText().toString());
        }
    }

    public void updatePageComment(String text) {

        // Mentioned users are taken from the edited text so the update carries them.
        List<String> userIds = getMentionedUserIds(text);

        ((PageFlowDetailsPresenterImpl)mPresenter).updatePageComment(mEditFeed, text, userIds);
        // Clears the edit state once the update has been handed to the presenter.
        mEditFeed = null;
    }
}
