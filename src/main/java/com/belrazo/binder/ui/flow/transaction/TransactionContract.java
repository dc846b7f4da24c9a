/*
 * Presenter for a transaction's detail screen that links its steps, attachments, pins and
 * shareable download links to a View. initialize creates the transaction and file interactors, and
 * onViewCreate creates the pin manager. subscribeStepList and subscribeTransList register this
 * presenter as the callback, so step and transaction changes reach the view. Any change to
 * attachments, steps or watched files triggers fetchAttachments. It drops references whose
 * original file is deleted, then subscribes to the parent folder of the first remaining file so
 * later file updates trigger another fetch. cleanup releases the interactors; calls guarded by
 * null checks then do nothing.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.core.PinManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;

/**
 * Groups the callbacks the screen implements with the presenter that drives them.
 */
public interface TransactionContract {
    /**
     * Callbacks the presenter invokes; every call from the presenter checks mView for null first,
     * so none reach a detached view.
     */
    interface View extends FlowDetailsView {
        void showAttachmentList(List<BinderReference> list);
        void onRequestDownloadUrlSuccess(String downloadUrl, String mFileName);
        void onRequestDownloadUrlFailed(int errorCode, String mErrorMessage);
        void doActionAfterReadAttachment();
        void preDownloadAttachment(EntityBase entityBase);
        void notifyTransactionUpdated();
        void notifyStepsUpdated(List<BinderTransaction.Step> steps);
        void notifyStepsDeleted(List<BinderTransaction.Step> steps);
        void notifyStepsCreated(List<BinderTransaction.Step> steps);
        void showPinMessage(boolean isSuccess);
    }
    /**
     * Receives step and attachment events from the transaction interactor and transaction-list
     * events from the binder interactor. It also serves page elements to callers that use it as a
     * PageElementsDataProvider.
     */
    class PresenterImpl extends AbsFlowDetailsPresenter<View, BinderTransaction> implements BinderTransactionInteractor.OnBinderTransactionCallback, BinderInteractor.OnTransactionCallback, PageElementsDataProvider {
        private static final String logTag = PresenterImpl.class.getSimpleName();

        /**
         * Created in initialize and bound to mBaseObject in subscribeStepList; set to null by
         * cleanup, which the attachment and step methods check before use.
         */
        private BinderTransactionInteractor transactionInteractor;
        /**
         * Watches files of the binder object; its file-update callback re-runs fetchAttachments.
         */
        protected BinderFileFolderInteractor mFileInteractor;
        /**
         * Created in onViewCreate rather than initialize, so pin updates before the view exists do
         * nothing.
         */
        private PinManager pinManager;
        /**
         * Holds the latest element list delivered by the page subscription callback, which
         * getPageElements reads back.
         */
        private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
        /**
         * Replaced on each getPageElements call so only the most recent page keeps a live
         * subscription.
         */
        private PageProfileInteractor pageInteractor;

        @Override
        public void cleanup() {
            // Base cleanup runs first, then each interactor is released and, except the pin
            // manager, dropped so later calls skip it.
            super.cleanup();
            if (transactionInteractor != null) {
                transactionInteractor.cleanup();
                transactionInteractor = null;
            }
            if (mFileInteractor != null) {
                mFileInteractor.cleanup();
                mFileInteractor = null;
            }
            if (null != pinManager) {
                pinManager.cleanup();
            }
            if (pageInteractor != null) {
                pageInteractor.cleanup();
                pageInteractor = null;
            }
        }

        public void fetchAttachments() {
            // Does nothing before initialize or after cleanup. Otherwise the callback can fire on
            // each subscription update, not just once.
            if (transactionInteractor != null) {
                transactionInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                    @Override
                    public void onCompleted(List<BinderReference> binderReferences) {
                        Log.i(logTag, "fetchFlowAttachments: success");
                        // Null or empty input still yields an empty list, so the view is told to
                        // show nothing. For example, three references with one deleted original
                        // give two entries.
                        List<BinderReference> validReferences = new ArrayList<>();
                        if (binderReferences != null && !binderReferences.isEmpty()) {
                            for(BinderReference rf: binderReferences) {
                                if (!rf.isOriginalFileDeleted()) {
                                    validReferences.add(rf);
                                }
                            }
                        }
                        if (mView != null) {
                            mView.showAttachmentList(validReferences);
                        }
                        // Chains into the folder subscription so file changes under that folder
                        // lead back here through onBinderFilesUpdated.
                        subscribeAttachmentParentFolder(validReferences);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Errors are only logged; the view keeps whatever list it last received.
                        Log.e(logTag, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        }

        @Override
        public void initialize(BinderFlow binderFlow) {
            // The base initialization runs before the interactors are built and before
            // mFileInteractor is initialised with mBinderObject.
            super.initialize(binderFlow);
            transactionInteractor = new BinderTransactionInteractorImpl();
            mFileInteractor = new BinderFileFolderInteractorImpl();
            // Of the file and folder callbacks, only a file update triggers any work; page updates
            // are just logged and the rest are empty.
            mFileInteractor.init(mBinderObject, new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
                @Override
                public void onBinderFilesCreated(List<BinderFile> list) {

                }

                @Override
                public void onBinderFilesUpdated(List<BinderFile> list) {
                    Log.d(logTag, "onBinderFilesUpdated = {}", list);
                    // Re-fetching rebuilds the attachment list from scratch, so references whose
                    // original file was deleted drop out.
                    fetchAttachments();
                }

                @Override
                public void onBinderFilesDeleted(List<BinderFile> list) {

                }

                @Override
                public void onBinderFoldersDeleted(List<BinderFolder> list) {

                }

                @Override
                public void onBinderFoldersUpdated(List<BinderFolder> list) {

                }

                @Override
                public void onBinderFoldersCreated(List<BinderFolder> list) {

                }

                @Override
                public void onBinderPagesDeleted(List<BinderPage> list) {

                }

                @Override
                public void onBinderPagesUpdated(List<BinderPage> list) {
                    Log.d(logTag, "onBinderPagesUpdated = {}", list);
                }

                @Override
                public void onBinderPagesCreated(List<BinderPage> list) {

                }

                @Override
                public void onBinderPageOrderUpdated() {

                }

                @Override
                public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

                }
            }, null);
        }

        private void subscribeAttachmentParentFolder(List<BinderReference> validReferences) {
            // Only the first remaining reference and its first file choose the folder; an empty
            // list subscribes to nothing.
            if (validReferences != null && !validReferences.isEmpty()) {
                List<EntityBase> files = validReferences.get(0).getFiles();
                if (!files.isEmpty()) {
                    BinderFolder folder = null;
                    EntityBase entityBase = files.get(0);
                    // A file gives its own parent folder; a page gives the parent of the file it
                    // belongs to; any other entity leaves folder null and nothing is subscribed.
                    if (entityBase instanceof BinderFile) {
                        folder = ((BinderFile)entityBase).getParent();
                    } else if (entityBase instanceof BinderPage) {
                        folder = ((BinderPage)entityBase).getFile().getParent();
                    }
                    if (folder != null) {
                        // This sub-file subscription is what makes onBinderFilesUpdated fire for
                        // attachment files.
                        mFileInteractor.subscribeSubFiles(folder, null);
                    }
                }
            }
        }

        @Override
        public void onViewCreate(View view) {
            super.onViewCreate(view);
            // The pin manager is scoped to this binder object's id.
            pinManager = new PinManager(SdkFactory.getBinderSdk(), mBinderObject.getObjectId());
        }

        /**
         * Each attachment event, whether create, update or delete, ignores the delivered list and
         * re-fetches the whole set.
         */
        @Override
        public void onAttachmentsCreated(List<BinderReference> list) {
            fetchAttachments();
        }

        @Override
        public void onAttachmentsUpdated(List<BinderReference> list) {
            fetchAttachments();
        }

        @Override
        public void onAttachmentsDeleted(List<BinderReference> list) {
            fetchAttachments();
        }

        @Override
        public void onTransStepsCreated(List<BinderTransaction.Step> list) {
            if(mView != null){
                mView.notifyStepsCreated(list);
            }
        }

        @Override
        public void onTransStepsDeleted(List<BinderTransaction.Step> list) {
            if(mView != null){
                mView.notifyStepsDeleted(list);
            }
        }

        @Override
        public void onTransStepsUpdated(List<BinderTransaction.Step> list) {
            if(mView != null){
                mView.notifyStepsUpdated(list);
            }
            fetchAttachments();
        }

        @Override
        public void onBinderTransactionsCreated(List<BinderTransaction> list) {

        }

        @Override
        public void onBinderTransactionsDeleted(List<BinderTransaction> list) {

        }

        @Override
        public void onBinderTransactionsUpdated(List<BinderTransaction> list) {
            if (list != null) {
                for (BinderTransaction binderTransaction: list) {
                    if (mBaseObject != null && mBaseObject.equals(binderTransaction)) {
                        if (mView != null) {
                            mView.notifyTransactionUpdated();
                        }
                    }
                }
            }
        }

        @Override
        @Subscribe
        public void onSubscribeEvent(ActionEvent event) {
            // Ids other than the two handled are ignored.
            switch (event.getId()) {
                // request to pre-download an attachment
                case 203:
                    // The cast assumes an event with this id carries an EntityBase as its source.
                    requestPreDownloadAttachment((EntityBase) event.getSource());
                    break;
                // attachment may now be read
                case 210:
                    if (mView != null) {
                        mView.doActionAfterReadAttachment();
                    }
                    break;
            }
        }

        private void requestPreDownloadAttachment(EntityBase object) {
            if (mView != null) {
                mView.preDownloadAttachment(object);
            }
        }

        /**
         * Builds a file name from the first page, then asks for a public link for all pages.
         * Example: file "report.docx", not preview, gives "report.pdf". No file name, sequence 4,
         * type 70 and preview gives "4.mp4"; the same page not as preview gives "4.pdf".
         */
        public void requestDownloadUrl(String name, List<BinderPage> pages, boolean isPreview) {
            // A null or empty page list returns without showing progress or calling the view.
            if (pages == null || pages.isEmpty()) {
                return;
            }
            BinderPage page = pages.get(0);
            String fileName;
            BinderFile file = page.getFile();
            if (file != null) {
                fileName = file.getName();
            } else {
                fileName = null;
            }
            // Falls back to the page sequence when the file is missing or its name is null or
            // empty.
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(page.getSequence());
            }
            if (page.getType() == 70) {
                fileName += ".mp4";
            }
            if (!isPreview) {
                // Cuts at the first dot, so "a.b.c" becomes "a" and then "a.pdf".
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileName += ".pdf";
            }
            // The anonymous callback can only capture a final local, hence the copy.
            final String finalFileName = fileName;
            if (null != mView) {
                // Progress shown here is hidden in both the success and failure callbacks.
                mView.showProgress();
            }
            mFileInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(logTag,"requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    // The name argument is appended directly after the object id, so any separator
                    // must already be part of it.
                    String prefixDomainName = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId() + name;
                    // The link is the domain, "/board/", the binder object id and name joined with
                    // no separator, then the tail of downloadUrl from its last "&t=", e.g.
                    // "...?a=1&t=xyz" gives "&t=xyz". If "&t=" is absent, no token is added.
                    int tokenIndex = downloadUrl.lastIndexOf("&t=");
                    String ticketUrl = tokenIndex >= 0 ? downloadUrl.substring(tokenIndex, downloadUrl.length()) : "";
                    String url = prefixDomainName + ticketUrl;

                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlSuccess(url, finalFileName);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errCode, String message) {
                    Log.e(logTag,"requestPublicViewUrl(), code={}, message={}", errCode,message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlFailed(errCode, message);
                    }
                }
            });
        }

        /**
         * Resource variant: the file name is the resource's name with extension as given, with no
         * preview or PDF renaming. Without a binder interactor nothing happens, not even progress.
         */
        public void requestDownloadUrl(String name, BinderResource resource) {
            if (resource == null) {
                return;
            }
            final String fileName = resource.getNameWithExt();
            if (null != mBinderInteractor) {
                if (null != mView) {
                    mView.showProgress();
                }
                mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlFailed(int errCode, String message) {
                        Log.e(logTag, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errCode, message);
                        if (null != mView) {
                            // Here the result is delivered before hideProgress, the reverse of the
                            // page variant.
                            mView.onRequestDownloadUrlFailed(errCode, message);
                            mView.hideProgress();
                        }
                    }

                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(logTag, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                        String prefixDomainName = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId() + name;
                        // Same link layout as the page variant: everything from the last "&t=" in
                        // downloadUrl is kept, and a downloadUrl without "&t=" adds no token.
                        int tokenIndex = downloadUrl.lastIndexOf("&t=");
                        String ticketUrl = tokenIndex >= 0 ? downloadUrl.substring(tokenIndex, downloadUrl.length()) : "";
                        String url = prefixDomainName + ticketUrl;
                        if (null != mView) {
                            mView.onRequestDownloadUrlSuccess(url, fileName);
                            mView.hideProgress();
                        }
                    }
                });
            }
        }

        public void markTransactionAsRead() {
            // Marks the binder as read, then cancels the pending notification keyed by the same
            // object id.
            if (mBinderObject != null) {
                mBinderObject.getUserBinder().markAsRead(null);
                MEPNotificationHelper.getInstance().cancel(mBinderObject.getObjectId());
            }
        }

        public void subscribeTransList() {
            // The callback is set before subscribing so the first updates reach
            // onBinderTransactionsUpdated.
            if (mBinderInteractor != null) {
                mBinderInteractor.setOnTransactionCallback(this);
                mBinderInteractor.subscribeTransactions(null);
            }
        }

        public void subscribeStepList() {
            // Relies on initialize having created transactionInteractor. Binding it to mBaseObject
            // with this presenter as callback is what routes step and attachment events here.
            transactionInteractor.init(mBaseObject, this);
            transactionInteractor.subscribeSteps();
        }

        public void updatePinStatus(String targetId, String entityId, boolean isCreated) {
            // isCreated picks create or delete; the view hears true or false only on success, and
            // failures are only logged. Before onViewCreate this does nothing.
            if (null != pinManager) {
                if (isCreated) {
                    pinManager.createPin(targetId, entityId, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (mView != null) {
                                mView.showPinMessage(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "create pin errorCode=" +errorCode + " ,message=" + message);
                        }
                    });
                } else {
                    pinManager.deletePin(targetId, entityId, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (mView != null) {
                                mView.showPinMessage(false);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "delete pin errorCode=" +errorCode + " ,message=" + message);
                        }
                    });
                }
            }
        }

        public void setTransactionExpirationDate(long expirationDate) {
            // Passes no callback, so success or failure is not reported to the view.
            transactionInteractor.updateExpirationDate(expirationDate, null);
        }

        public void reopenStep(BinderTransaction binderTransaction, BinderTransaction.Step step) {
            // Outcome is only logged; the view is not told directly.
            if (transactionInteractor != null) {
                transactionInteractor.reopenStep(binderTransaction, step, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "submitStep onCompleted");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i(logTag, "submitStep onError message = " + s);
                    }
                });
            }
        }

        public void submitStep(BinderTransaction binderTransaction, BinderTransaction.Step step, BinderTransaction.StepAction stepAction, int rating) {
            // Passes the chosen action and rating through; the outcome is only logged, like
            // reopenStep.
            if (transactionInteractor != null) {
                transactionInteractor.submitStep(binderTransaction, step, stepAction, rating, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "submitStep onCompleted");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i(logTag, "submitStep onError message = " + s);
                    }
                });
            }
        }

        // Returns the elements received so far; the subscription updates them later.
        @Override
        public List<BinderPageElement> getPageElements(BinderPage page) {
            // Any previous page subscription is cleaned first so elements from an older page stop
            // arriving. The value returned is whatever the reference holds once subscribeElements
            // returns. That is this page's list only if the callback has already run; otherwise it
            // is the earlier list, or null on the first call.
            if (pageInteractor != null) {
                pageInteractor.cleanup();
            }
            pageInteractor = new PageProfileInteractorImpl();
            pageInteractor.init(page, null);
            pageInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                @Override
                public void onCompleted(List<BinderPageElement> binderPageElements) {
                    pageElements.set(binderPageElements);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(logTag, "subscribeElements(), errorCode={}, message={}", i, s);
                }
            });
            return pageElements.get();
        }

        public void deleteTransaction() {
            // A fresh list interactor is built per call and given no callback, so the deletion
            // result is not reported.
            TransactionListInteractorImpl transactionListInteractor = new TransactionListInteractorImpl();
            transactionListInteractor.init(mBinderObject);
            transactionListInteractor.deleteTransaction(mBaseObject, null);
        }
    }
}
