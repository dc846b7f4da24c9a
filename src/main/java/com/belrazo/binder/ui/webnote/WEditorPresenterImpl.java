/*
 * Creates a web note file in a binder folder from editor content, and changes a page's editor
 * type. initialize, given a non-null binder, builds the BinderObject and the import and folder
 * interactors that createWebFile uses, and wires in the binder's ChatController filter listener if
 * one is registered. createWebFile first lists the folder's files to derive a name, then uploads
 * the note. Whether that succeeds or fails, it then calls cleanup, which releases both
 * interactors, so the presenter must be initialized again before another upload. updateEditorType
 * does not use that state and builds its own interactor on each call.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

/**
 * WEditorPresenterImpl
 *
 */
public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {

    private static final String TAG = "WEditorPresenterImpl";
    /**
     * Both interactors are created together in initialize and released together in cleanup;
     * createWebFile uses them without checking, so they must be non-null when it runs.
     */
    private FileImportInteractor fileImportInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderObject binderObject;
    private ChatControllerImpl chatController;

    public WEditorPresenterImpl() {
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
    }

    @Override
    public void createWebFile(final BinderFolder folder, final String content, final String title,
                              final int type, final int style, final String fileFormat, final int editorVersion) {
        // The listing of the target folder's files is used only to pick a name, yet a failure here
        // ends the whole upload.
        fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                // The title is passed with the listed files to
                // BinderFileUtil.getNextNameFromFiles, and that result becomes the note's name.
                String newName = BinderFileUtil.getNextNameFromFiles(title, binderFiles);
                fileImportInteractor.createWebNote(folder, content, newName, type, style, fileFormat, false, null, editorVersion, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        // A success releases the interactors without telling the view.
                        cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        // The view may have detached before the asynchronous callback arrives, so
                        // it is notified only while attached.
                        if (mView != null)
                            mView.showUploadFileErrorDialog(errorCode, message);
                        cleanup();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (mView != null)
                    mView.showUploadFileErrorDialog(errorCode, message);
                cleanup();
            }
        });
    }

    /**
     * Each call creates a PageProfileInteractor bound to the page alone; a success is ignored, and
     * a failure shows an editor-type error on the attached view.
     */
    @Override
    public void updateEditorType(BinderPage page, int editorVersion) {
        Log.d(TAG, "updateEditorType: ");
        if (null != page) {
            PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
            profileInteractor.init(page, null);
            profileInteractor.updateEditorType(editorVersion, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    if (mView != null)
                        mView.showEditorTypeError();
                }
            });
        } else {
            // A null page is only logged; the view is not told.
            Log.w(TAG, "updateEditorType: invalid page!");
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        if (binder != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());

            fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(binderObject);
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
            if (chatController != null) {
                fileImportInteractor.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
            }
            fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderObject, null, null);
        }
    }

    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
    }

}
