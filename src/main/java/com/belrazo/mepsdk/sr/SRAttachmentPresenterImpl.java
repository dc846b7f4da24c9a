/*
 * Loads a binder and keeps the attachment screen's list in step with its files. initialize must
 * come first: it wraps the binder id in a BinderObject, creates both interactors and registers
 * itself for file events. onViewCreate then stores the view and loads the binder. A successful
 * load subscribes to the binder's files and sends the list to the view. Later file creations and
 * deletions are forwarded as they arrive, and the other binder and folder events are ignored.
 */
package com.belrazo.mepsdk.sr;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class SRAttachmentPresenterImpl implements SRAttachmentListContract.SRAttachmentPresenter, BinderInteractor.OnBinderCallback, BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private SRAttachmentListContract.View view;
    private UserBinder binder;
    private BinderObject binderObject;

    /**
     * Releases both interactors and sets them to null; after this, loadAttachments sends a null
     * list instead of subscribing.
     */
    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    /**
     * Attachments are fetched only after the binder has loaded, which is why loading starts in
     * onViewCreate.
     */
    @Override
    public void onBinderLoadSuccess(boolean hasMore) {
        loadAttachments();
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }


    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {


    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {


    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {


    }

    @Override
    public void onBinderPageOrderUpdated() {


    }

    /**
     * Creations and deletions reach the view only while one is attached; events after
     * onViewDestroy are dropped.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        if (view != null) {
            view.onAttachmentAdded(files);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {


    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (view != null) {
            view.onAttachmentDelete(files);
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder parent) {


    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {


    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {


    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {


    }

    @Override
    public void onBinderThumbnailUpdated() {


    }

    /**
     * Detaching the view leaves the interactors running; cleanup is the separate call that stops
     * them.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Asks the file interactor for the binder's files with a null folder argument. An error and a
     * missing interactor both give the view a null list, which the fragment passes straight to its
     * adapter.
     */
    private void loadAttachments() {
        if (fileFolderInteractor == null) {
            if (view != null) {
                view.setAttachments(null);
            }
            return;
        }

        fileFolderInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                if (view != null) {
                    view.setAttachments(binderFiles);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.setAttachments(null);
                }
            }
        });
    }

    /**
     * Reads the binder's id at once, so the binder must not be null. This must run before
     * onViewCreate, which uses the binderInteractor created here.
     */
    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        this.binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        binderInteractor = new BinderInteractorImpl();
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderObject, this, null);

    }

    @Override
    public void onViewCreate(SRAttachmentListContract.View view) {
        // The view is stored before loading starts, so the load-success path can deliver
        // attachments to it.
        this.view = view;
        binderInteractor.init(this);
        binderInteractor.load(binder, null);
    }
}
