package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {

    void shareFolder(BinderFolder folder);

    void updatePinStatus(String itemId, String binderId, boolean isPin);

    void deleteFolder(BinderFolder folder);

    void backToParentFolder();

    void deleteFiles(List<BinderFile> files);

    boolean hasShareOption();

    void shareFiles(List<BinderFile> files);

    void shareFile(BinderFile file);

    void sharePages(List<BinderPage> pages);

    /**
     * Two overloads exist: this one targets one resource of a single file, the other a list of
     * pages with a flag for downloading them all.
     */
    void requestDownloadUrl(String accountId, BinderResource resource, BinderFile file);

    void requestDownloadUrl(String accountId, List<BinderPage> pages, boolean isDownAll);

    boolean handleShareResource(String email, String shareId, String message);

    boolean handleShareResourceFailed(int code, String errorMessage);

    void rotatePages(List<BinderPage> pages);

    void rotateFile(BinderFile file);

    void rotateFiles(List<BinderFile> files);

    boolean hasCopyMoveToAnotherBinder();

    void setMovedFiles(List<BinderFile> movedFiles);

    void setCopiedFiles(List<BinderFile> copiedFiles);

    void cancelUploadingFile(BinderFile file);

    void declineSign(SignatureFile signatureFile, String reason);

    boolean isDelegateOrOwner();

    boolean hasSocialUser();

    void addTodoItem(String todoDisplayName, List<String> userIds, Interactor.Callback<BinderTodo> callback);

    void addTodoAttachments(BinderTodo todo, List<EntityBase>entityBases);

    boolean ownerHasDelegate();

    boolean isBinderDeactivated();

    boolean canWrite();

    void reloadCurrentFolder();

    void renameFile(BinderFile file, String fileName);

    void createFolder(String folderName);

    void openFolder(BinderFolder folder);

    void renameFolder(BinderFolder folder, String folderTitle);
}
