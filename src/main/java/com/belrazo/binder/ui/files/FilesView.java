/*
 * Lists the callbacks a presenter uses to push folder contents, item changes, errors and operation
 * results into the files screen. Per-kind added, updated and deleted notifications for folders,
 * files and pages let the screen patch its list, while setListItems replaces it wholesale. Results
 * of asynchronous work arrive as success and failure pairs, such as download URLs, copy, move and
 * public view URLs. In the public view URL pair, the generic tag hands back whatever the caller
 * attached to the request.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FilesView extends MvpView {
    /**
     * After the folder is changed,you can update the view.
     */
    void notifyFolderChanged(BinderFolder newFolder,BinderFolder oldFolder);

    void notifyFilesOrderUpdated();

    /**
     * Sub-folders and files arrive as separate lists; isAll, refresh and timestamp are passed
     * through for the screen to decide how to apply them.
     */
    void setListItems(List<BinderFolder> subFolderList, List<BinderFile> subFileList, boolean isAll, boolean refresh, long timestamp);

    void showFooter(boolean isUpload);

    void updateViewsAfterRoleChange();

    void cancelButtonPressed();

    void addPageButtonClicked();

    void navigateTo(BinderFolder mCurrentFolder);

    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void notifyFolderItemsUpdated(List<BinderFolder> folders);

    void notifyFolderItemsDeleted(List<BinderFolder> folders);

    void notifyFilesItemsAdded(List<BinderFile> files);

    void notifyFilesItemsUpdated(List<BinderFile> files);

    void notifyFilesItemsDeleted(List<BinderFile> files);

    void notifyPagesItemsDeleted(List<BinderPage> pages);

    void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile file);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void showFolderDeleteAlertMsg();

    void showFileWasDeletedError();

    void showGenericError();

    void onSignatureFilesDeleted(List<SignatureFile> signatureFiles);


    void beforeFolderOpened(BinderFolder folder);

    void showPinMessage(boolean bPinMode);

    void onFileMoveSuccess(UserBinder toBinder);

    void onFileCopySuccess(UserBinder toBinder);

    void onFileMoveFailed();

    void onFileCopyFailed();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    <T> void onFileFolderRequestPublicViewUrlFailed(T tag, int errorCode, String errorMsg);

    <T> void onFileFolderRequestPublicViewUrlSuccess(T tag, String url, String accountId, String fileName);
}
