package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Folders, files, pages and signature files of one binder. Extends Interactor, so the unqualified
 * Callback here is Interactor.Callback.
 */
public interface BinderFileFolderInteractor extends Interactor {

    /**
     * Takes two separate listeners. File, folder and page changes go to fileFolderCallback, and
     * signature file changes go to signatureFileCallback.
     */
    void init(BinderObject binderObject, OnBinderFileFolderCallback fileFolderCallback,
              OnSignatureFileCallback signatureFileCallback);

    /**
     * The folder argument selects whose direct subfolders are returned and watched.
     * subscribeSubFiles does the same for files.
     */
    void subscribeSubFolders(BinderFolder folder, Callback<List<BinderFolder>> callback);

    /**
     * Takes no folder, unlike the sub-folder and sub-file subscriptions, so the result is not
     * scoped to one folder.
     */
    void subscribeSignatureFiles(Callback<List<SignatureFile>> callback);

    void subscribeSubFiles(BinderFolder folder, Callback<List<BinderFile>> callback);

    /**
     * This method will create a file with given rendered binder pages and then upload it asynchronously to the
     * server.
     *
     * @param binderPages A list of BinderPage objects for rendering
     * @param fileName    A file name of the new file to be created for uploading.
     * @param callback    The callback will be called to notify success or fail.
     */
    void createFile(List<BinderPage> binderPages, String fileName, BinderFolder parent, final Callback<Void> callback);

    /**
     * This method will copy the given binderFiles to the given target binderId
     *
     * @param binderFiles
     * @param targetBinderId
     * @param callback
     */
    void copyFiles(List<BinderFile> binderFiles, String targetBinderId, BinderFolder targetFolder, final Callback<Void> callback);

    /**
     * This method will copy the given binderFiles to the given target binderId with given collaborator list.
     *
     * @param binderFiles
     * @param targetBinderId
     * @param targetFolder
     * @param robots
     * @param includeComments
     * @param includeAnnotations
     * @param callback
     */
    void copyFiles(List<BinderFile> binderFiles, String targetBinderId, BinderFolder targetFolder,
                   List<String> robots, boolean includeComments, boolean includeAnnotations,
                   final Callback<List<BinderFile>> callback);

    /**
     * This method will copy the given binderFiles to the given target folder.
     *
     * @param binderFiles
     * @param targetBinder
     * @param targetFolder
     * @param callback
     */
    void copyFiles(List<BinderFile> binderFiles, UserBinder targetBinder,
                   BinderFolder targetFolder,
                   final Callback<List<BinderFile>> callback);

    /**
     * This method will move a binderFile to target page.
     *
     * @param binderFile   The binderFile that need to be moved.
     * @param targetParent The target binderFile or binderFolder that binderFile need to be moved to.
     * @param callback     The callback that will be called to notify when it is done or if there is any failure.
     */
    void moveFile(BinderFile binderFile, BinderFile targetParent, Callback<Void> callback);

    /**
     * This method will move the given binderFiles under the one binder to target folder under another binder.
     *
     * @param binderFiles
     * @param folder
     * @param binderId
     * @param callback
     */
    void moveFiles(List<BinderFile> binderFiles, BinderFolder folder, String binderId,
                   final Callback<Void> callback);

    /**
     * This method will move the given binderFiles from one to target folder with given collaborator list.
     *
     * @param binderFiles
     * @param target
     * @param folder
     * @param robots
     * @param callback
     */
    void moveFiles(List<BinderFile> binderFiles, UserBinder target, BinderFolder folder,
                   List<String> robots, final Callback<Void> callback);

    /**
     * This method will delete the given binderFiles that need to be deleted.
     *
     * @param binderFiles The list of binder files that need to be deleted
     * @param callback    The callback that will be called to notify success or failure.
     */
    void deleteFiles(List<BinderFile> binderFiles, Callback<Void> callback);

    /**
     * This method will rotate each of the given pages by the given angle.
     *
     * @param pages
     * @param angle
     */
    void rotatePages(List<BinderPage> pages, final long angle);

    /**
     * This method will rotate the given page by the given angle.
     *
     * @param binderPage
     * @param angle
     */
    void rotatePage(BinderPage binderPage, final long angle);

    /**
     * This method will rotate the given file by the given angle.
     *
     * @param file
     * @param angle
     */
    void rotateFile(BinderFile file, final long angle);

    /**
     * This method will create binder folder under a binder.
     *
     * @param folderTitle A title for the folder that will be created on server.
     * @param parent      The parent binder folder that will contain the new created one
     * @param callback    The callback that will be called to notify success or failure.
     */
    void createFolder(String folderTitle, BinderFolder parent, Callback<BinderFolder> callback);

    /**
     * This method will rename the given binder folder.
     *
     * @param folder   The binderFolder need to be renamed.
     * @param newTitle The new title that will be applied to the binderFolder on server.
     * @param callback The callback that will be called to notify success or failure.
     */
    void renameFolder(BinderFolder folder, String newTitle, Callback<Void> callback);

    /**
     * This method will delete a binder folder.
     *
     * @param folder   The binderFolder need to be deleted.
     * @param keepFile The flag that indicates whether or not to keep files under the folder or not
     * @param callback The callback that will be called to notify success or fail.
     */
    void deleteFolder(BinderFolder folder, boolean keepFile, Callback<Void> callback);

    /**
     * This method will set the new title for a binderFile.
     *
     * @param binderFile The binderFiles that need to be renamed.
     * @param newTitle   The newTitle that will be set for the binderFiles
     * @param callback   The callback that will be called to notify success or failure.
     */
    void renameFile(BinderFile binderFile, String newTitle, Callback<Void> callback);

    /**
     * All four requestPublicViewUrl overloads report through OnRequestPublicViewUrlCallback rather
     * than Callback.
     */
    void requestPublicViewUrl(BinderFile binderFile, final OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(BinderFolder binderFolder, final OnRequestPublicViewUrlCallback callback);

    /**
     * Takes a list of folders, for one request that covers several folders.
     */
    void requestPublicViewUrl(List<BinderFolder> binderFolders, final OnRequestPublicViewUrlCallback callback);

    /**
     * Files and pages are passed as separate lists in a single request.
     */
    void requestPublicViewUrl(List<BinderFile> binderFiles, List<BinderPage> binderPages,
                              final OnRequestPublicViewUrlCallback callback);

    /**
     * Sends the link to recipients with msg instead of returning it. Folders, files and pages are
     * combined as in requestPublicViewUrl.
     */
    void emailPublicViewUrl(List<BinderFolder> binderFolders, List<BinderFile> binderFiles,
                            List<BinderPage> binderPages, List<String> recipients,
                            String msg,
                            final Callback<Void> callback);

    /**
     * Completes with Void, so whether an upload was actually stopped is not reported beyond
     * success or error.
     */
    void cancelUploadingFile(BinderFile binderFile, final Callback<Void> callback);

    /**
     * This method will check if the file existed in the target folder
     *
     * @param fileName The file name to check
     * @param targetFolder The target folder
     * @param callback The callback that will be called to notify success or failure.
     */
    void checkFileExists(String fileName, BinderFolder targetFolder, Callback<Boolean> callback);

    /**
     * This method will release all the resources of this instance.
     */
    void cleanup();

    /**
     * File and page changes arrive as batch lists. The two order events carry no list.
     * onBinderFileOrderUpdated names the folder whose files were reordered, while
     * onBinderPageOrderUpdated names nothing.
     */
    interface OnBinderFilePageCallback {
        void onBinderFilesUpdated(List<BinderFile> binderFiles);

        void onBinderFilesCreated(List<BinderFile> binderFiles);

        void onBinderFilesDeleted(List<BinderFile> binderFiles);

        void onBinderPagesCreated(List<BinderPage> binderPages);

        void onBinderPagesUpdated(List<BinderPage> binderPages);

        void onBinderPagesDeleted(List<BinderPage> binderPages);

        void onBinderPageOrderUpdated();

        void onBinderFileOrderUpdated(BinderFolder folder);
    }

    /**
     * Extends the file and page listener, so any folder listener must also handle every file and
     * page event.
     */
    interface OnBinderFileFolderCallback extends OnBinderFilePageCallback {
        void onBinderFoldersUpdated(List<BinderFolder> binderFolders);

        void onBinderFoldersCreated(List<BinderFolder> binderFolders);

        void onBinderFoldersDeleted(List<BinderFolder> binderFolders);

    }

    /**
     * Kept apart from the folder listener and passed as its own argument to init, so either
     * listener can be supplied without the other.
     */
    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> signatureFiles);

        void onSignatureFilesUpdated(List<SignatureFile> signatureFiles);

        void onSignatureFilesDeleted(List<SignatureFile> signatureFiles);
    }
}
