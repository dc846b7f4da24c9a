/*
 * Presenter for a content library screen that lists the user's content library binders, plus the
 * files, signature files and transactions of one default binder, and runs a global search over
 * that library. On view creation it fetches the binders, keeps the non-default ones, and loads the
 * first default binder. Once that binder reports it is up to date, a main-thread coroutine fetches
 * its files, signatures and transactions one after another and merges everything into one list for
 * the view. Opening an item from another binder first loads that binder through a separate,
 * short-lived interactor. initialize must run before onViewCreate, because it creates the
 * interactors and sets groupObject.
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
import com.belrazo.binder.model.interactor.GlobalSearchInteractor
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.UserBindersInteractor
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.core.MEPCoreManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContentLibraryPresenter : ContentLibraryContract.Presenter {
    /**
     * Set in onViewCreate and cleared in onViewDestroy; every callback reaches it through view?,
     * so results that arrive after destroy are dropped.
     */
    internal var view: ContentLibraryContract.View? = null
    private var userBindersInteractor: UserBindersInteractor? = null
    private var binderInteractor: BinderInteractor? = null
    private var binderFileFolderInteractor: BinderFileFolderInteractor? = null
    private var globalSearchInteractor: GlobalSearchInteractor? = null
    /**
     * Id of the latest global search; each new search clears the cache under the old id before
     * replacing it.
     */
    private var searchId: String? = null
    /**
     * Rebuilt on every loadBinder call, so it only ever refers to the most recent binder opened
     * from outside the default binder.
     */
    private var loadBinderInteractor: BinderInteractor? = null
    /**
     * Rebuilt on every loadSearchBinderFiles call and cleaned up by that call's own callbacks.
     */
    private var searchBinderFileFolderInteractor: BinderFileFolderInteractor? = null
    /**
     * Releases the four interactors created in initialize and unregisters from EventBus, which
     * stops onSubscribeEvent from receiving further events.
     */
    override fun cleanup() {
        userBindersInteractor?.cleanup()
        binderFileFolderInteractor?.cleanup()
        binderInteractor?.cleanup()
        globalSearchInteractor?.cleanup()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewDestroy() {
        view = null
    }

    override fun reloadData() {
        retrieveContentLibraryBinders()
    }

    /**
     * Shows progress and hands a successful result to handlerBinderResult; that path ends in
     * handlerListResult, which hides the progress. An error only shows the dialog.
     */
    override fun retrieveContentLibraryBinders() {
        view?.showProgress()
        userBindersInteractor?.retrieveContentLibraryBinders(object :
            Interactor.Callback<List<BinderObject>> {
            override fun onError(errorCode: Int, message: String?) {
                view?.showErrorDialog(errorCode, message)
            }

            override fun onCompleted(response: List<BinderObject>?) {
                handlerBinderResult(response)
            }
        })
    }

    /**
     * Each call starts a fresh search under a new random id, so a previous search's cached results
     * are dropped before the new one begins.
     */
    override fun search(keyword: String) {
        view?.showProgress()
        if (searchId != null) {
            globalSearchInteractor?.clearCache(searchId!!)
        }
        searchId = UUID.randomUUID().toString()
        val criteria = GlobalSearchInteractor.Criteria(searchId!!)
        // Produces the comma-joined list
        // "file,esign,transaction,approval,acknowledge,file_request" that the criteria use as
        // categories.
        val categories =
            String.format("%s,%s,%s,%s,%s,%s", "file", "esign", "transaction","approval","acknowledge","file_request")
        // The criteria restrict the search to the content library, with the caller's keyword.
        val kw = criteria.category(categories).setSearchContentLibrary(true).keyword(keyword)
        globalSearchInteractor?.search(kw,object : Interactor.Callback<GlobalSearchInteractor.Result> {
            override fun onError(errorCode: Int, message: String?) {
                view?.showErrorDialog(errorCode, message)
            }

            override fun onCompleted(response: GlobalSearchInteractor.Result?) {
                // A null result leaves the view unchanged.
                if (response != null) {
                    handlerSearchResult(response.items())
                }
            }
        })
    }

    /**
     * The three enable flags are read only when results are filtered, here or in
     * loadDefaultBinderFiles, so a change affects the next load or search, not the list already
     * shown.
     */
    override fun setESignEnable(enable: Boolean) {
        signatureEnabled = enable
    }

    override fun setFileEnable(enable: Boolean) {
        fileEnabled = enable
    }

    override fun setTransactionEnable(enable: Boolean) {
        transactionEnabled = enable
    }

    /**
     * Everything here must exist before onViewCreate triggers the first fetch; with a null
     * interactor, the calls through ?. silently do nothing.
     */
    override fun initialize(`object`: Void?) {
        userBindersInteractor = UserBindersInteractorImpl()
        binderInteractor = BinderInteractorImpl()
        binderFileFolderInteractor = BinderFileFolderInteractorImpl()
        globalSearchInteractor = GlobalSearchInteractorImpl()
        groupObject = MEPCoreManager.getInstance().groupManager.groupObject
        EventBus.getDefault().register(this)
    }

    /**
     * Attaching a view immediately starts the first binder fetch.
     */
    override fun onViewCreate(view: ContentLibraryContract.View) {
        this.view = view
        retrieveContentLibraryBinders()
    }

    /**
     * Assigned in initialize; its enableApproval, enableAcknowledgement and enableFileRequest
     * flags decide which transaction types are shown. Reading it before initialize throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var groupObject: GroupObject
    /**
     * Non-default binders from the last fetch; listed first in the merged list.
     */
    private var binderObjects: MutableList<BinderObject> = mutableListOf()
    /**
     * Files and signature files of the default binder, refilled by loadDefaultBinderFiles.
     */
    internal var binderFiles: MutableList<BinderFile> = mutableListOf()
    /**
     * Transactions of the default binder that passed the type and group checks.
     */
    internal var transactions: MutableList<BinderTransaction> = mutableListOf()
    /**
     * Defaults: transactions hidden, signatures and files shown, until the setters change them.
     */
    internal var transactionEnabled: Boolean = false
    internal var signatureEnabled: Boolean = true
    internal var fileEnabled: Boolean = true
    /**
     * Empty until a default binder loads; checkFileIsDelete and checkTransactionIsDelete compare
     * item ids against it.
     */
    internal var defaultBinderId: String = ""
    /**
     * Splits the response by isDefault. For example, [A(default), B, C] gives binderObjects [B, C]
     * and loads A. Only the first default binder is loaded. With no default binder, the list is
     * shown at once using whatever binderFiles and transactions already hold, since they are not
     * cleared here.
     */
    fun handlerBinderResult(response: List<BinderObject>?) {
        binderObjects.clear()
        val defaultBinders = response?.filter { objects -> objects.isDefault }
        binderObjects = response?.filter { objects -> !objects.isDefault }?.toMutableList()!!
        if (defaultBinders != null && defaultBinders.isNotEmpty()) {
            loadDefaultBinder(defaultBinders[0])
        } else {
            handlerListResult()
        }
    }

    /**
     * Order in the merged list is binders, then files, then transactions; the view gets the whole
     * list in one setListData call.
     */
    fun handlerListResult() {
        val mergedList = mutableListOf<EntityBase>()
        mergedList.addAll(binderObjects)
        mergedList.addAll(binderFiles)
        mergedList.addAll(transactions)
        view?.hideProgress()
        view?.setListData(mergedList)
    }

    /**
     * The local lists shadow the fields of the same name, so search results never change the
     * default binder's data. Items whose type is not "file", "signature" or "transaction" are
     * dropped.
     */
    fun handlerSearchResult(items: List<GlobalSearchInteractor.Item>) {
        val binderFiles = mutableListOf<BinderFile>()
        val binderTransactions = mutableListOf<BinderTransaction>()
        for (item in items) {
            when (item.type) {
                "file" -> {
                    val file = item.entity as BinderFile
                    // A file item is kept unless its parent's type is 20; fileEnabled is not
                    // consulted here.
                    if (file.parent?.type != 20) {
                        binderFiles.add(file)
                        // Set only on kept items, from the item's boardId.
                        file.binderId = item.boardId
                    }
                }
                "signature" -> {
                    if (signatureEnabled) {
                        val file = item.entity as BinderFile
                        binderFiles.add(file)
                        file.binderId = item.boardId
                    }
                }
                "transaction" -> {
                    if (transactionEnabled) {
                        val binderTransaction = item.entity as BinderTransaction
                        // Types map to group flags: 10 needs enableApproval, 20 needs
                        // enableAcknowledgement, 30 needs enableFileRequest; any other type is
                        // skipped. For example, with only approval enabled, items of types 10 and
                        // 20 yield just the type 10 one.
                        when (binderTransaction.type) {
                            10 -> {
                                if(groupObject.enableApproval()) {
                                    binderTransactions.add(binderTransaction)
                                    binderTransaction.binderId = item.boardId
                                }
                            }
                            20 -> {
                                if(groupObject.enableAcknowledgement()) {
                                    binderTransactions.add(binderTransaction)
                                    binderTransaction.binderId = item.boardId
                                }
                            }
                            30 -> {
                                if(groupObject.enableFileRequest()) {
                                    binderTransactions.add(binderTransaction)
                                    binderTransaction.binderId = item.boardId
                                }
                            }
                        }
                    }
                }
            }
        }
        // Files come before transactions. The result goes to setSearchListData, so the library
        // list from setListData is left as it was.
        val mergedList = mutableListOf<EntityBase>()
        mergedList.addAll(binderFiles)
        mergedList.addAll(binderTransactions)
        view?.hideProgress()
        view?.setSearchListData(mergedList)
    }

    /**
     * The callback must be installed before load below, since load reports through it.
     * onBinderLoadSuccess(true) and onBinderUpToDate both record defaultBinderId and start the
     * file load. onBinderLoadSuccess(false) starts nothing, and the file load waits for a later
     * up-to-date report. The remaining events are ignored.
     */
    fun loadDefaultBinder(binder: BinderObject) {
        binderInteractor?.init(object : BinderInteractor.OnBinderCallback {
            override fun onBinderLoadError(code: Int, message: String?) {
                view?.showErrorDialog(code, message)
            }

            override fun onBinderLoadFailed(code: Int, message: String?) {
                view?.showErrorDialog(code, message)
            }

            override fun onBinderLoadSuccess(upToDate: Boolean) {
                if (upToDate) {
                    // A bare BinderObject carrying only the binder's id serves as the handle
                    // passed to the file interactor.
                    val boardObject = BinderObject()
                    boardObject.objectId = binder.binderId
                    defaultBinderId = binder.binderId
                    loadDefaultBinderFiles(boardObject)
                }
            }

            override fun onBinderUpToDate() {
                val boardObject = BinderObject()
                boardObject.objectId = binder.binderId
                defaultBinderId = binder.binderId
                loadDefaultBinderFiles(boardObject)
            }

            override fun onBinderDeleted() {

            }

            override fun onBinderMemberTyping(member: BinderMember?, timestamp: Long) {

            }

            override fun onBinderMembersCreated(members: List<BinderMember>?) {

            }

            override fun onBinderMembersDeleted(members: List<BinderMember>?) {

            }

            override fun onBinderMembersUpdated(members: List<BinderMember>?) {

            }

            override fun onBinderRSVPUpdated() {

            }

            override fun onBinderRoutingStatusUpdated() {

            }

            override fun onBinderThumbnailUpdated() {

            }

            override fun onBinderUpToDateFailed(code: Int, message: String?) {

            }

            override fun onBinderUpdated() {

            }

            override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {

            }
        })
        // The default binder is loaded on the shared binderInteractor, which
        // subscribeTransactionsInDefaultBinder later reads from.
        binderInteractor?.load(binder.binderId, null)
    }

    /**
     * The lists are cleared synchronously, before the coroutine starts. The three fetches then run
     * strictly in sequence, each suspending until its callback resumes. A failed fetch resumes
     * with null, so only that category is skipped. For example, with files and signatures enabled
     * and transactions disabled, binderFiles ends up as sub-files followed by signature files, and
     * transactions stays empty.
     */
    fun loadDefaultBinderFiles(binder: BinderObject) {
        binderFileFolderInteractor?.init(binder, null, null);
        binderFiles.clear()
        transactions.clear()
        MainScope().launch {
            launch(Dispatchers.Main) {
                if (fileEnabled) {
                    val subFilesResult = subscribeSubFilesInDefaultBinder()
                    subFilesResult?.let {
                        binderFiles.addAll(it)
                    }
                }
                if (signatureEnabled) {
                    val signatureResult = subscribeSignatureFilesInDefaultBinder()
                    signatureResult?.let {
                        binderFiles.addAll(it)
                    }
                }
                if (transactionEnabled) {
                    val bindersResult = subscribeTransactionsInDefaultBinder()
                    // Same type-to-group-flag checks as in handlerSearchResult.
                    bindersResult?.forEach {
                        when (it.type) {
                            10 -> {
                                if(groupObject.enableApproval()) {
                                    transactions.add(it)
                                }
                            }
                            20 -> {
                                if(groupObject.enableAcknowledgement()) {
                                    transactions.add(it)
                                }
                            }
                            30 -> {
                                if(groupObject.enableFileRequest()) {
                                    transactions.add(it)
                                }
                            }
                        }
                    }
                }
                // Runs after all enabled fetches finish, whether they succeeded or failed, so the
                // progress is always hidden on this path.
                handlerListResult()
            }
        }
    }
    /**
     * The subscription result itself is ignored; its completion only signals that the other
     * binder's files have been fetched before the file is opened. A SignatureFile is fetched
     * through subscribeSignatureFiles and anything else through subscribeSubFiles. Both outcomes
     * release the loadBinder interactor and this one.
     */
    fun loadSearchBinderFiles(binder: BinderObject,binderFile: BinderFile) {
        searchBinderFileFolderInteractor = BinderFileFolderInteractorImpl()
        searchBinderFileFolderInteractor?.init(binder, null, null)
        if(binderFile is SignatureFile) {
            searchBinderFileFolderInteractor?.subscribeSignatureFiles(object : Interactor.Callback<List<SignatureFile?>> {
                override fun onError(errorCode: Int, message: String) {
                    view?.showErrorDialog(errorCode, message)
                    loadBinderInteractor?.cleanup()
                    searchBinderFileFolderInteractor?.cleanup()
                }
                override fun onCompleted(response: List<SignatureFile?>) {
                    view?.openFile(binderFile)
                    loadBinderInteractor?.cleanup()
                    searchBinderFileFolderInteractor?.cleanup()
                }
            })
        }else {
            searchBinderFileFolderInteractor?.subscribeSubFiles(null, object : Interactor.Callback<List<BinderFile>?> {
                override fun onError(errorCode: Int, message: String) {
                    view?.showErrorDialog(errorCode, message)
                    loadBinderInteractor?.cleanup()
                    searchBinderFileFolderInteractor?.cleanup()
                }
                override fun onCompleted(response: List<BinderFile>?) {
                    view?.openFile(binderFile)
                    loadBinderInteractor?.cleanup()
                    searchBinderFileFolderInteractor?.cleanup()
                }
            })
        }
    }
    /**
     * Bridges the callback API into a suspend call. The continuation resumes with the response on
     * completion; onError shows a dialog and resumes with null.
     */
    internal suspend fun subscribeSubFilesInDefaultBinder() = suspendCancellableCoroutine<List<BinderFile>?> { cont ->
        binderFileFolderInteractor?.subscribeSubFiles(null, object : Interactor.Callback<List<BinderFile>?> {
            override fun onError(errorCode: Int, message: String) {
                view?.showErrorDialog(errorCode, message)
                cont.resume(null, null)
            }
            override fun onCompleted(response: List<BinderFile>?) {
                cont.resume(response, null)
            }
        })
    }
    /**
     * Same bridge as subscribeSubFilesInDefaultBinder. A List<SignatureFile> is returned as
     * List<BinderFile>?, which compiles because SignatureFile is a BinderFile.
     */
    internal suspend fun subscribeSignatureFilesInDefaultBinder() = suspendCancellableCoroutine<List<BinderFile>?> { cont ->
        binderFileFolderInteractor?.subscribeSignatureFiles(object : Interactor.Callback<List<SignatureFile>> {
            override fun onError(errorCode: Int, message: String) {
                view?.showErrorDialog(errorCode, message)
                cont.resume(null, null)
            }
            override fun onCompleted(response: List<SignatureFile>) {
                cont.resume(response, null)
            }
        })
    }
    /**
     * Reads transactions from binderInteractor, so it depends on loadDefaultBinder having loaded
     * the default binder on that same interactor.
     */
    internal suspend fun subscribeTransactionsInDefaultBinder() = suspendCancellableCoroutine<List<BinderTransaction>?> { cont ->
        binderInteractor?.subscribeTransactions(object : Interactor.Callback<List<BinderTransaction>> {
            override fun onError(errorCode: Int, message: String) {
                view?.showErrorDialog(errorCode, message)
                cont.resume(null, null)
            }
            override fun onCompleted(response: List<BinderTransaction>) {
                cont.resume(response, null)
            }
        })
    }
    /**
     * A file whose objectId matches the default binder's id opens directly. Any other file goes
     * through loadBinder and loadSearchBinderFiles first. loadBinder never calls onError, because
     * its failures show a dialog on their own.
     */
    override fun checkFileIsDelete(binderFile: BinderFile) {
        if (binderFile.objectId == defaultBinderId) {
            view?.openFile(binderFile)
        } else {
            loadBinder(binderFile.objectId, object : Interactor.Callback<Void?> {
                override fun onError(errorCode: Int, message: String?) {

                }
                override fun onCompleted(response: Void?) {
                    var boardObject = BinderObject()
                    boardObject.objectId = binderFile.objectId
                    loadSearchBinderFiles(boardObject,binderFile)
                }
            })
        }
    }

    /**
     * Like checkFileIsDelete, but the transaction opens as soon as its binder is up to date, with
     * no file fetch in between; the temporary interactor is then released.
     */
    override fun checkTransactionIsDelete(binderTransaction: BinderTransaction) {
        if (binderTransaction.objectId == defaultBinderId) {
            view?.openTransaction(binderTransaction)
        } else {
            loadBinder(binderTransaction.objectId, object : Interactor.Callback<Void?> {
                override fun onError(errorCode: Int, message: String?) {

                }
                override fun onCompleted(response: Void?) {
                    view?.openTransaction(binderTransaction)
                    loadBinderInteractor?.cleanup()
                }
            })
        }
    }

    /**
     * Reports completion via callback.onCompleted(null) when the binder is up to date, either
     * through onBinderLoadSuccess(true) or onBinderUpToDate. Errors only show a dialog;
     * callback.onError is never called.
     */
    private fun loadBinder(binderId: String, callback: Interactor.Callback<Void?>?) {
        loadBinderInteractor = BinderInteractorImpl()
        loadBinderInteractor?.init(object : BinderInteractor.OnBinderCallback {
            override fun onBinderLoadError(errorCode: Int, message: String?) {
                view?.showErrorDialog(errorCode, message)
            }

            override fun onBinderLoadFailed(errorCode: Int, message: String?) {
                view?.showErrorDialog(errorCode, message)
            }

            override fun onBinderLoadSuccess(isUpToDate: Boolean) {
                if (isUpToDate) {
                    callback?.onCompleted(null)
                }
            }

            override fun onBinderUpToDate() {
                callback?.onCompleted(null)
            }

            override fun onBinderDeleted() {}
            override fun onBinderMemberTyping(
                memberObject: BinderMember?,
                timestamp: Long
            ) {

            }

            override fun onBinderMembersCreated(members: List<BinderMember>?) {
            }

            override fun onBinderMembersDeleted(members: List<BinderMember>?) {

            }

            override fun onBinderMembersUpdated(members: List<BinderMember>?) {

            }

            override fun onBinderRSVPUpdated() {

            }

            override fun onBinderRoutingStatusUpdated() {

            }

            override fun onBinderThumbnailUpdated() {

            }

            override fun onBinderUpToDateFailed(errorCode: Int, message: String?) {

            }

            override fun onBinderUpdated() {

            }

            override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {

            }
        })
        // load runs after init so the callback above receives the result.
        loadBinderInteractor?.load(binderId, null)
    }

    /**
     * Receives ActionEvent posts while registered, from initialize until cleanup. No threadMode is
     * given, so it runs on the posting thread. An event whose id is 213 closes the view; all other
     * ids are ignored.
     */
    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        if (event.id == 213) {
            view?.close()
        }
    }
}
