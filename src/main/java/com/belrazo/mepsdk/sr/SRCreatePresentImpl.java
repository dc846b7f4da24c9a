/*
 * Creates a service-request binder on a chosen channel and then uploads the user's files into it.
 * onViewCreate fetches the organisation's channels and filters them before handing them to the
 * view. createSRBinder creates the binder and, only when files were supplied, loads it through
 * binderInteractor with this presenter as the callback. onBinderLoadSuccess then builds the import
 * and folder interactors and starts the uploads. Each upload first resolves a non-clashing name,
 * and the shared uploadCount decides when the progress indicator and large-file alert close. The
 * presenter also acts as the content filter, rejecting uploads by size or type.
 */
package com.belrazo.mepsdk.sr;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.SRChannelListInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

public class SRCreatePresentImpl
        implements SRCreateContract.SRCreatePresenter, BinderInteractor.OnBinderCallback, OnChatContentFilteredListener {
    public static final String TAG = "SRCreatePresentImpl";

    /**
     * Null before onViewCreate and after onViewDestroy; every asynchronous callback checks it
     * because results can arrive after the view is gone.
     */
    private SRCreateContract.View view;

    private SRChannelListInteractorImpl channelListInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Stored by createSRBinder and read later in onBinderLoadSuccess, once the new binder has
     * loaded.
     */
    private List<FileInfo> fileInfos;
    /**
     * Assigned only when there are files to upload; its id seeds the BinderObject used by both
     * file interactors.
     */
    private UserBinder binder;
    /**
     * Created in onBinderLoadSuccess and nulled by cleanup; a pending name lookup that finishes
     * after cleanup meets the null check in uploadFile and stops.
     */
    private FileImportInteractor fileImportInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Uploads still outstanding in the current batch; each finish, failure or skipped name lowers
     * it, and reaching zero or below closes the progress and the large-file alert.
     */
    private int uploadCount = 0;

    /**
     * When UserCapUtil.checkFilesSize returns true nothing is uploaded and only the progress is
     * hidden; otherwise every file is uploaded, for example three files set uploadCount to 3 and
     * the third callback brings it to 0.
     */
    private void uploadFiles(BinderFolder folder, List<FileInfo> files) {
        if (!UserCapUtil.checkFilesSize(files)) {
            // The large-file alert is only a notice; uploading still proceeds.
            if (MXFileUtil.isFileListSizeLarger(files)) {
                if (view != null) view.showLargerFileUploadAlert();
            }
            // Set before the loop, because resolveFileName can call back synchronously and each
            // decrement must count against the full total.
            uploadCount = files.size();
            for (FileInfo fileInfo : files) {
                uploadFile(folder, fileInfo, null);
            }
        } else {
            if (view != null) view.hideProgress();
        }
    }

    /**
     * A null or empty resolved name skips this file and counts it as finished. A missing import
     * interactor skips this file without touching uploadCount.
     */
    private void uploadFile(BinderFolder folder, FileInfo fileInfo, Interactor.Callback<BinderFile> callback) {
        // Generate a new file name if a file with the same name already exists in the folder.
        resolveFileName(folder, fileInfo.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String name) {
                // An empty name comes from resolveFileName when there is no folder interactor or
                // the folder listing failed.
                if (TextUtils.isEmpty(name)) {
                    uploadCount--;
                    if (uploadCount <= 0) {
                        if (view != null) {
                            view.dismissLargerFileAlertDialog();
                            view.hideProgress();
                        }
                    }
                    return;
                }

                if (fileImportInteractor == null) {
                    return;
                }

                // One callback serves both the Uri and the path upload branches.
                Interactor.Callback<BinderFile> fileCallback = new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        Log.d(TAG, "uploadResourceFile onCompleted");

                        uploadCount--;
                        if (uploadCount <= 0) {
                            if (view != null) {
                                view.dismissLargerFileAlertDialog();
                                view.hideProgress();
                            }
                        }
                        // Forwarded only after the counter is updated, so the caller sees the
                        // batch state already applied.
                        if (callback != null) {
                            callback.onCompleted(binderFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);

                        uploadCount--;
                        if (uploadCount <= 0) {
                            if (view != null) {
                                view.dismissLargerFileAlertDialog();
                                view.hideProgress();
                            }
                        }

                        // Shown for each failing file, not once per batch.
                        if (view != null) {
                            view.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                };
                // A Uri takes precedence over a path when FileInfo carries both.
                if (fileInfo.getUri() != null) {
                    fileImportInteractor.uploadResourceFile(folder, fileInfo.getUri(), name, false, null, fileCallback);
                } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
                    fileImportInteractor.uploadResourceFile(folder, fileInfo.getPath(), name, false, null, fileCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);

                uploadCount--;
                if (uploadCount <= 0) {
                    if (view != null) {
                        view.dismissLargerFileAlertDialog();
                        view.hideProgress();
                    }
                }

                if (view != null) {
                    view.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Always reports through onCompleted: null when no folder interactor exists or the listing
     * fails, otherwise the next free name.
     */
    private void resolveFileName(BinderFolder folder, String name, Interactor.Callback<String> callback) {
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
        } else {
            fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> binderFiles) {
                    // The requested name is checked against the folder's current files so the
                    // upload does not clash with an existing one.
                    callback.onCompleted(BinderFileUtil.getNextNameFromFiles(name, binderFiles));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                    callback.onCompleted(null);
                }
            });
        }
    }

    /**
     * The binder callbacks left empty here are not needed for creating and uploading.
     */
    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        // A failed load means no uploads start, so only the progress needs closing.
        if (view != null) view.hideProgress();
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
        // Same handling as onBinderLoadFailed: hide progress, no upload.
        if (view != null) view.hideProgress();
    }

    @Override
    public void onBinderLoadSuccess(boolean partial) {
        // The import interactor must be initialised with the binder and have its filter listener
        // set before uploadFiles runs, since uploadFile returns early while it is null.
        fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor();
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        fileImportInteractor.init(binderObject);
        // Lets the import interactor ask this presenter, through onChatContentFiltered, whether
        // each piece of content may go in.
        fileImportInteractor.setChatContentFilteredListener(this);

        // just to check file name
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, null);

        // A null folder places the files at the binder's top level.
        uploadFiles(null, fileInfos);
    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onChatContentFiltered(ChatContent content, ChatContentFilter filter) {
        // Size is checked before type; the first failing check rejects through handle(false) and
        // shows its own message, and only content passing both gets handle(true).
        if (!AndroidUtils.isContentSizeAccepted(content)) {
            if (filter != null) filter.handle(false);

            if (view != null) view.showContentSizeNotAllowed();
            return;
        }

        if (!AndroidUtils.isContentTypeAccepted(content)) {
            if (filter != null) filter.handle(false);

            if (view != null) view.showContentTypeNotAllowed();
            return;
        }

        if (filter != null) filter.handle(true);
    }

    @Override
    public void onViewDestroy() {
        // Only the view is dropped; interactors live until cleanup.
        view = null;
    }

    @Override
    public void initialize(Void parameter) {
        // Must run before onViewCreate, which calls channelListInteractor immediately.
        channelListInteractor = new SRChannelListInteractorImpl();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(SRCreateContract.View view) {
        this.view = view;
        channelListInteractor.retrieveSRChannels(
                MyProfileInteractorImpl.getInstance().getOrgId(),
                new Interactor.Callback<List<ACDChannel>>() {
                    @Override
                    public void onCompleted(List<ACDChannel> channels) {
                        Log.d(TAG, "retrieveSRChannels: ");
                        // Disabled relations are removed first so that only enabled ones count in
                        // the channel test below.
                        List<UserRelation> userRelations = MEPCoreManager.getInstance().getMEPContactManager().retrieveUnSortedRelations();
                        Iterator<UserRelation> iterator = userRelations.iterator();
                        while (iterator.hasNext()) {
                            UserRelation relation = iterator.next();
                            if (relation.isDisabled()) {
                                iterator.remove();
                            }
                        }
                        // Deleted channels are removed, and unassigned-client-only channels are
                        // removed whenever at least one enabled relation remains; for example, two
                        // relations with one disabled leave one, so those channels go, while two
                        // disabled keeps them.
                        Iterator<ACDChannel> channelIterator = channels.iterator();
                        while (channelIterator.hasNext()) {
                            ACDChannel channel = channelIterator.next();
                            if (channel.isDeleted()) {
                                channelIterator.remove();
                                continue;
                            }
                            if (channel.isUnAssignedClientOnly()) {
                                if (userRelations.size() > 0)
                                    channelIterator.remove();
                            }
                        }
                        if (SRCreatePresentImpl.this.view != null) SRCreatePresentImpl.this.view.setTypes(channels);
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // On failure the view never receives channel types.
                        Log.e(TAG, "retrieveSRChannels: errorCode={}, message={}", errorCode, error);
                    }
                });
    }

    @Override
    public void createSRBinder(ACDChannel currentChannel, String srTitle, String companyName, List<FileInfo> fileInfos) {

        // A null channel returns before the progress is shown, so the view is left unchanged.
        if (currentChannel == null) {
            Log.e(TAG, "createSRBinder: invalid channel!");
            return;
        }
        // Saved before the asynchronous create call because the upload step reads it later from
        // the callback chain.
        this.fileInfos = fileInfos;
        if (view != null) view.showProgress();
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .createACDSRBinder(srTitle, companyName,
                        currentChannel.getSequence(), false, true,
                        new Interactor.Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder binder) {
                                // With no binder or no files there is nothing to upload, so the
                                // flow ends by hiding the progress.
                                if (binder != null && SRCreatePresentImpl.this.fileInfos != null
                                        && SRCreatePresentImpl.this.fileInfos.size() > 0) {
                                    SRCreatePresentImpl.this.binder = binder;
                                    if (binderInteractor != null) {
                                        binderInteractor.init(SRCreatePresentImpl.this);
                                        binderInteractor.load(binder, null);
                                    }
                                } else {
                                    if (view != null) view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (view != null) view.hideProgress();
                            }
                        });
    }

    @Override
    public void cleanup() {
        // binderInteractor and fileImportInteractor are nulled after cleanup so callbacks arriving
        // later find them absent.
        if (channelListInteractor != null) {
            channelListInteractor.cleanup();
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
    }
}
