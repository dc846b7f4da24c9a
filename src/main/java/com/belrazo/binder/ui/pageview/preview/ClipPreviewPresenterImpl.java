/*
 * Uploads a previewed clip into a binder folder. share first resolves a name from the folder's
 * current files, then asks the import interactor to create the clip file, and reports progress,
 * the new file or the error to the attached view. initialize must run before share, since it
 * creates both interactors; after cleanup, share aborts. onViewCreate attaches the view and hooks
 * chat content filtering when a chat controller exists for the binder. Callbacks check the view
 * for null because they can arrive after onViewDestroy.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {
    private static final String TAG = "ClipPreviewPresenterImpl";

    /**
     * Null before onViewCreate and after onViewDestroy, so every use is guarded.
     */
    private ClipPreview view;

    private BinderObject binder;
    private FileImportInteractor fileImportInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;

    @Override
    public void cleanup() {
        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
        fileFolderInteractor = null;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void share(final VideoClipVO clip, final BinderFolder folder) {
        // Both interactors exist only between initialize and cleanup.
        if (fileImportInteractor == null || fileFolderInteractor == null) {
            Log.i(TAG, "createClipFile aborted: illegal internal object state");
            return;
        }

        Log.d(TAG, "createClipFile, clip info: {}", clip);
        if (view != null) {
            // Progress is shown here and hidden in every callback path that reaches a view.
            view.showProgress();
        }

        final Interactor.Callback<BinderFile> callback = new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.d(TAG, "createClipFile, response = {}", file);
                // The activity log is posted with the "video/mp4" type even when no view is
                // attached any more.
                PostActivityUtil.postClipActivityLog(file, "video/mp4");

                if (view != null) {
                    view.hideProgress();
                    // The order is to hide progress, open the new file, and then dismiss the
                    // preview.
                    view.showClipFile(file);
                    view.dismiss();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "createClipFile failed, errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(errorCode, errorMsg);
                }
            }
        };

        resolveClipName(folder, clip.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String clipName) {
                // Cleanup may have run while the folder listing was pending, so the import
                // interactor is checked again.
                if (fileImportInteractor == null) {
                    Log.i(TAG, "createClipFile aborted: illegal internal object state");
                    return;
                }
                fileImportInteractor.createClipFile(folder, clip.getPath(), clipName,
                        clip.getWidth(), clip.getHeight(),
                        clip.getBackgroundPath(), clip.getThumbnailPath(),
                        clip.getLength(), false, null, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    @Override
    public void initialize(BinderObject binderObject) {
        this.binder = binderObject;

        // create interactor for Binder files import.
        this.fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binder);

        // create interactor for listing the folder's files.
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binder, null, null);
    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;

        // Looked up by the binder object's own id under "ChatController". Without a controller, no
        // filtering listener is set.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (chatController != null) {
            fileImportInteractor.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
    }

    /**
     * The callback always completes and never errors. It receives null when the folder interactor
     * is gone or listing the folder fails, and otherwise the next name derived from clipName and
     * the folder's existing files.
     */
    private void resolveClipName(BinderFolder folder, final String clipName, final Interactor.Callback<String> callback) {
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }
        fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                callback.onCompleted(BinderFileUtil.getNextNameFromFiles(clipName, files));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onCompleted(null);
            }
        });
    }
}
