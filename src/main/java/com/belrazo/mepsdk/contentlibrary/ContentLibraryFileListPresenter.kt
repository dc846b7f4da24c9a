/*
 * Loads one binder's content for the file list screen and gives the view a single merged list.
 * initialize stores the binder, creates the binder and file-folder interactors, reads the group
 * from the core manager and registers for event-bus events. onViewCreate then shows progress and
 * calls loadBinder. When the binder reports it is up to date, loadDefaultBinderFiles fetches sub
 * files, signature files and transactions one after another, each gated by an enable flag, and
 * handlerListResult merges them for the view. cleanup releases both interactors and unregisters
 * from the event bus.
 */
package com.belrazo.mepsdk.contentlibrary

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.GroupObject
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.core.MEPCoreManager

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContentLibraryFileListPresenter : ContentLibraryFileListContract.Presenter {
    private var view: ContentLibraryFileListContract.View? = null
    private var binderInteractor: BinderInteractor? = null
    private var fileFolderInteractor: BinderFileFolderInteractor? = null
    private var binderList: List<BinderObject>? = null
    private var binderObject: BinderObject? = null
    /**
     * By default files and signature files are fetched and transactions are not. A setter only
     * takes effect on the next loadDefaultBinderFiles run.
     */
    private var transactionEnable = false
    /**
     * Set in initialize. Because it is lateinit, reading it before initialize throws.
     */
    private lateinit var groupObject: GroupObject
    /**
     * Filled by loadDefaultBinderFiles and cleared at the start of each run, so a reload does not
     * duplicate entries.
     */
    private val files: MutableList<BinderFile> = ArrayList()
    private val transactions: MutableList<BinderTransaction> = ArrayList()
    private var eSignEnable = true
    private var fileEnable = true

    /**
     * Suspends until the interactor delivers signature files. Errors are shown in the view's error
     * dialog and give no signature files.
     */
    private suspend fun fetchSignatureFiles(): List<BinderFile> {
        return suspendCancellableCoroutine { continuation ->
            fileFolderInteractor?.subscribeSignatureFiles(object : Interactor.Callback<List<SignatureFile>> {
                override fun onCompleted(result: List<SignatureFile>) {
                    // The SignatureFile list is cast, not converted, so the same entries can join
                    // the files accumulator.
                    continuation.resume(result as List<BinderFile>)
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    view?.showErrorDialog(errorCode, errorMessage)
                    continuation.resume(listOf())
                }
            })
        }
    }

    /**
     * Suspends until the interactor reports sub files for a null folder argument. An error is
     * shown in the dialog and yields null, which the caller skips.
     */
    private suspend fun fetchSubFiles(): List<BinderFile>? {
        return suspendCancellableCoroutine { continuation ->
            fileFolderInteractor?.subscribeSubFiles(null, object : Interactor.Callback<List<BinderFile>?> {
                override fun onCompleted(result: List<BinderFile>?) {
                    continuation.resume(result)
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    view?.showErrorDialog(errorCode, errorMessage)
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * Suspends until the transaction list arrives. An error is shown in the dialog and yields an
     * empty list, so the filter loop then adds nothing.
     */
    private suspend fun fetchTransactions(): List<BinderTransaction> {
        return suspendCancellableCoroutine { continuation ->
            binderInteractor?.subscribeTransactions(object : Interactor.Callback<List<BinderTransaction>> {
                override fun onCompleted(response: List<BinderTransaction>) {
                    continuation.resume(response)
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    view?.showErrorDialog(errorCode, errorMessage)
                    continuation.resume(listOf())
                }
            })
        }
    }

    override fun cleanup() {
        fileFolderInteractor?.cleanup()
        binderInteractor?.cleanup()
        // Balances the register call in initialize, so the event bus stops delivering ActionEvents
        // to this presenter.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the view's list in a fixed order: binders first when binderList is set, then files
     * and signature files, then transactions. For example, 2 files and 1 kept transaction give 3
     * entries with the transaction last. It also hides the progress shown in onViewCreate.
     */
    fun handlerListResult() {
        val list: MutableList<EntityBase> = ArrayList()
        binderList.let {
            list.addAll(binderList as? Collection<EntityBase> ?: listOf())
        }
        list.addAll(files)
        list.addAll(transactions)
        view?.hideProgress()
        view?.setListData(list)
    }

    override fun loadBinder() {
        // The callback is registered before load is called below, so the binder's status
        // notifications reach this object.
        binderInteractor?.init(object : BinderInteractor.OnBinderCallback {
            override fun onBinderUpdated() {}
            override fun onBinderUpToDate() {
                // objectId is copied from binderId before the file-folder interactor is
                // initialised with this binder object.
                binderObject!!.objectId = binderObject!!.binderId
                loadDefaultBinderFiles()
            }

            override fun onBinderUpToDateFailed(code: Int, message: String) {}
            // Only a load that reports up to date starts the file load from this callback.
            override fun onBinderLoadSuccess(upToDate: Boolean) {
                if (upToDate) {
                    binderObject!!.objectId = binderObject!!.binderId
                    loadDefaultBinderFiles()
                }
            }

            override fun onBinderLoadError(code: Int, message: String) {
                view?.onBinderLoadError(binderObject!!)
            }

            override fun onBinderLoadFailed(code: Int, message: String) {
                view?.showErrorDialog(code, message)
            }

            override fun onBinderRSVPUpdated() {}
            override fun onBinderThumbnailUpdated() {}
            override fun onUserEnterBinder(readStatus: BinderInteractor.ReadStatus?) {
            }

            override fun onBinderMemberTyping(binderMember: BinderMember?, timestamp: Long) {}
            override fun onBinderMembersCreated(list: List<BinderMember?>?) {}
            override fun onBinderMembersDeleted(list: List<BinderMember?>?) {}
            override fun onBinderMembersUpdated(list: List<BinderMember?>?) {}
            override fun onBinderRoutingStatusUpdated() {}
            override fun onBinderDeleted() {
                view?.showErrorDialog(406, "")
            }
        })
        // Nothing is loaded when initialize received a null binder object.
        binderObject?.let { binderInteractor?.load(it.binderId, null) }
    }

    fun loadDefaultBinderFiles() {
        // The interactor is re-initialised with the current binder on every run, before any
        // subscription is made.
        fileFolderInteractor?.init(binderObject, null, null)
        files.clear()
        transactions.clear()
        val scope = MainScope()
        // The fetches run one after another inside one main-thread coroutine. Files, signature
        // files and transactions are appended in that order, and the list is published only after
        // the last enabled fetch finishes.
        scope.launch {
            launch(Dispatchers.Main) {
                if (fileEnable) {
                    fetchSubFiles()?.let { files.addAll(it) }
                }
                if (eSignEnable) {
                    files.addAll(fetchSignatureFiles())
                }
                // With transactions disabled, the list is published right away and no transaction
                // request is made.
                if (!transactionEnable) {
                    handlerListResult()
                    return@launch
                }
                val transactionList = fetchTransactions()
                for (transaction in transactionList) {
                    // Keep a transaction only when its feature is enabled for the group
                    when (transaction.type) {
                        // For example, a transaction of type 30 is kept only when
                        // enableFileRequest returns true. A type with no branch here is dropped.
                        10 -> {
                            if (groupObject.enableApproval()) {
                                transactions.add(transaction)
                            }
                        }

                        20 -> {
                            if (groupObject.enableAcknowledgement()) {
                                transactions.add(transaction)
                            }
                        }

                        30 -> {
                            if (groupObject.enableFileRequest()) {
                                transactions.add(transaction)
                            }
                        }
                    }
                }
                handlerListResult()
            }
        }
    }

    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        // Only event id 213 is handled, by closing the view. All other ids are ignored.
        when (event.id) {
            213 -> view?.close()
            else -> {}
        }
    }

    override fun onViewDestroy() {
        // Later callbacks still run, but their view calls do nothing through the null-safe access.
        view = null
    }

    /**
     * Reloading repeats the whole binder load, which clears and refetches files and transactions
     * once the binder reports up to date.
     */
    override fun reloadData() {
        loadBinder()
    }

    override fun setFileEnable(enable: Boolean) {
        fileEnable = enable
    }

    override fun setESignEnable(enable: Boolean) {
        eSignEnable = enable
    }

    override fun setTransactionEnable(enable: Boolean) {
        this.transactionEnable = enable
    }

    override fun onViewCreate(view: ContentLibraryFileListContract.View?) {
        this.view = view
        view?.showProgress()
        loadBinder()
    }

    /**
     * Must run before onViewCreate, because it creates the interactors and sets groupObject, both
     * of which the load path uses.
     */
    override fun initialize(data: BinderObject?) {
        binderObject = data
        binderInteractor = BinderInteractorImpl()
        fileFolderInteractor = BinderFileFolderInteractorImpl()
        groupObject = MEPCoreManager.getInstance().groupManager.groupObject
        EventBus.getDefault().register(this)
    }
}
