/*
 * Backs the decline-signature screen. It builds a binder object from the passed value object,
 * starts a file-folder interactor and a binder interactor with itself as their listener, and loads
 * the binder. Once the view exists, it subscribes to signature file events. A decline request goes
 * to the binder interactor, whose callback hides progress and then reports success or picks
 * between a deleted-file error and a generic error. Deletion events are matched against the file
 * given through setSignFile to tell the view its file is gone. initialize must run before
 * onViewCreate and declineSign, because both use interactors created there, and cleanup releases
 * them.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;

import java.util.List;

public class DeclineSignPresenterImpl extends MvpPresenterBase<DeclineSignView, BinderObjectVO> implements DeclineSignPresenter,
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback {
    private static final String logTag = "DeclineSignPresenterImpl";

    /**
     * Built from the value object in initialize; its object id is what the binder interactor
     * loads.
     */
    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    /**
     * The file being declined; set by setSignFile and compared against incoming deletion events.
     */
    private SignatureFile signatureFile;

    @Override
    public void cleanup() {
        super.cleanup();

        // Each interactor is cleaned up and then nulled, so a later call that reaches one of them
        // needs a fresh initialize first.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(logTag, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        // mView is checked here and in each callback because the view may be detached while the
        // request is still running.
        if (mView != null) {
            mView.showProgress();
        }
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (mView != null) {
                    mView.hideProgress();
                    mView.declineSignSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                }
                if (mView != null) {
                    // Only a 400 whose message is exactly this text counts as a deleted file; e.g.
                    // code 400 with any other message, or code 404 with this message, both end in
                    // the generic error.
                    if ((errorCode == 400) && "item object not found".equals(errorMessage)) {
                        mView.showFileWasDeletedError();
                    } else {
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * Package-private factory, so a subclass in this package can supply a different interactor;
     * initialize is its only caller here.
     */
    BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // contains relies on SignatureFile equality; if setSignFile was never called, the field is
        // null and only a null entry would match.
        if (files.contains(signatureFile)) {
            mView.onFileDeleted();
        }
    }

    @Override
    public void setSignFile(SignatureFile signFile) {
        this.signatureFile = signFile;
    }

    BinderFileFolderInteractor makeFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObjectVO binderObjectVO) {
        // Order matters: both interactors need binderObject, and load runs only after init has
        // registered this presenter as the binder callback.
        binderObject = binderObjectVO.toBinderObject();
        fileFolderInteractor = makeFileFolderInteractor();
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor = makeBinderInteractor();
        binderInteractor.init(this);
        binderInteractor.load(binderObject.getObjectId(), null);
    }

    @Override
    public void onViewCreate(DeclineSignView view) {
        super.onViewCreate(view);
        // Depends on fileFolderInteractor from initialize; the subscription starts only once a
        // view has been handed over.
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    /*Implementation of BinderFileFolderInteractor.OnSignatureFileCallback */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> fileList) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> fileList) {

    }

    /*Implementation of BinderInteractor.OnBinderCallback */
    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long binderId) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadSuccess(boolean hasMoreTodos) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderRSVPUpdated() {
    }

}
