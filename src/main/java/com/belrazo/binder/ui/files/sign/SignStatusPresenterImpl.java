/*
 * Presenter for the sign status screen. It loads the binder by id and then, whether the load
 * succeeds or fails, subscribes to the binder's signature files and tells the view to show the
 * signee list. setBinderObject and initialize must be called before onViewCreate, because
 * onViewCreate uses the binder id and the interactor that initialize creates. While subscribed, it
 * watches for deletions and reports when the shown file is among them.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

public class SignStatusPresenterImpl extends MvpPresenterBase<SignStatusView, BinderFileVO> implements SignStatusPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {
    /**
     * The presenter's own copy of the shown file, compared against each batch of deleted files.
     */
    private SignatureFile signatureFile;
    private BinderInteractorImpl binderInteractor;
    /**
     * Created only once the binder load reports back, so it stays null until then; cleanup checks
     * for that.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderObject binderObject;

    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
        }
        if(binderInteractor != null) {
            binderInteractor.cleanup();
        }
        super.cleanup();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> addedFiles) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> predicate) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> deletedFiles) {
        // The match uses the list's contains, so it depends on SignatureFile equality rather than
        // on identity.
        if (deletedFiles.contains(signatureFile)) {
            if (mView != null) {
                mView.showFileWasDeletedError();
            }
        }
    }

    @Override
    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void initialize(BinderFileVO context) {
        signatureFile = context.toSignatureFile();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(SignStatusView view) {
        super.onViewCreate(view);
        // Both callbacks do the same work, so the signee list is shown even when the binder fails
        // to load.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadFailed(int errorCode, String errorDescription) {
                fileFolderInteractor = new BinderFileFolderInteractorImpl();
                fileFolderInteractor.init(binderObject, null, SignStatusPresenterImpl.this);
                fileFolderInteractor.subscribeSignatureFiles(null);
                if (mView != null) {
                    mView.showActivity();
                }
            }

            @Override
            public void onBinderLoadSuccess(boolean isEditable) {
                fileFolderInteractor = new BinderFileFolderInteractorImpl();
                fileFolderInteractor.init(binderObject, null, SignStatusPresenterImpl.this);
                fileFolderInteractor.subscribeSignatureFiles(null);
                if (mView != null) {
                    mView.showActivity();
                }
            }
        });
        // Needs setBinderObject to have been called with a non-null object, since its id is read
        // here.
        binderInteractor.load(binderObject.getObjectId(), null);
    }
}
