package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.AbsTodo
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.BinderTodoListInteractor
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class BinderActionsInteractorImpl : ActionsInteractor, BinderInteractor.OnBinderCallback,
    BinderTodoListInteractor.OnBinderTodoCallback,
    BinderFileFolderInteractor.OnSignatureFileCallback,
    BinderInteractor.OnTransactionCallback {
    /**
     * These three are set only in init, so calling cleanup or a retrieve method before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binderInteractor: BinderInteractor
    lateinit var binderTodoInteractor: BinderTodoListInteractor
    lateinit var binderFileFolderInteractor: BinderFileFolderInteractor

    /**
     * The first retrieve call loads the binder and later calls only rebuild from the caches.
     * cleanup resets this flag, so the next retrieve loads again.
     */
    private var loadRequested = false

    var mBinder: BinderObject? = null

    lateinit var mCallback: ActionsInteractor.ActionsCallback

    private val todos = mutableListOf<AbsTodo>()
    private val signatureFiles = mutableListOf<SignatureFile>()
    private val transactions = mutableListOf<BinderTransaction>()

    /**
     * Orders actions by the createdTime of their wrapped entity, newest first. See
     * compareByCreatedTime.
     */
    private val actionComparator = Comparator { o1: ActionEntity, o2: ActionEntity ->
        compareByCreatedTime(o1, o2)
    }

    /**
     * Set in retrieveCompletesActions. While true, each rebuild reports only the completed list.
     */
    internal var showingCompleted = false

    /**
     * Clears the flag before releasing the interactors, so a later retrieve call starts a fresh
     * load instead of rebuilding from the cached lists.
     */
    override fun cleanup() {
        loadRequested = false

        binderInteractor.cleanup()
        binderTodoInteractor.cleanup()
        binderFileFolderInteractor.cleanup()
    }

    override fun init(binder: BinderObject?, callback: ActionsInteractor.ActionsCallback) {
        mBinder = binder
        mCallback = callback

        binderInteractor = BinderInteractorImpl()
        binderInteractor.setOnTransactionCallback(this)
        binderInteractor.init(this)

        binderTodoInteractor = BinderTodoListInteractorImpl()
        binderTodoInteractor.init(binder, this)

        binderFileFolderInteractor = BinderFileFolderInteractorImpl()
        binderFileFolderInteractor.init(binder, null, this)
    }

    override fun filter(
        filters: IntArray?,
        isPending: Boolean,
        callback: ActionsInteractor.ActionsCallback
    ) {
    }

    override fun loadMore() {
    }

    override fun retrieveCompletesActions() {
        showingCompleted = true
        if (loadRequested) {
            refreshActions()
        } else {
            // If mBinder or its objectId is null, nothing loads, yet loadRequested still becomes
            // true. Later calls then only rebuild from whatever the caches hold.
            mBinder?.objectId?.let { binderInteractor.load(it, null) }
            loadRequested = true
        }
    }

    override fun retrieveOpenActions() {
        if (loadRequested) {
            refreshActions()
        } else {
            // Unlike the completed path, this one does not check objectId for null before passing
            // it to load.
            mBinder?.let { binderInteractor.load(it.objectId, null) }
            loadRequested = true
        }
    }

    /**
     * Created items are appended to the cache. Deleted items are removed by equals, and updated
     * ones leave the cache as it is and only trigger a rebuild.
     */
    override fun onBinderTransactionsCreated(transactions: MutableList<BinderTransaction>?) {
        transactions?.let {
            this.transactions.addAll(it)
        }
        refreshActions()
    }

    override fun onBinderTransactionsDeleted(transactions: MutableList<BinderTransaction>?) {
        transactions?.let {
            this.transactions.removeAll(it)
        }
        refreshActions()
    }

    override fun onBinderTransactionsUpdated(transactions: MutableList<BinderTransaction>?) {
        refreshActions()

    }

    override fun onSignatureFilesCreated(files: MutableList<SignatureFile>?) {
        files?.let {
            signatureFiles.addAll(it)
        }
        refreshActions()

    }

    override fun onSignatureFilesDeleted(files: MutableList<SignatureFile>?) {
        files?.let {
            signatureFiles.removeAll(it)
        }
        refreshActions()

    }

    override fun onSignatureFilesUpdated(files: MutableList<SignatureFile>?) {
        refreshActions()
    }

    override fun onTodoListCreated(todoList: MutableList<AbsTodo>?) {
        todoList?.let {
            todos.addAll(it)
        }
        refreshActions()
    }

    override fun onTodoListDeleted(todoList: MutableList<AbsTodo>?) {
        todoList?.let {
            todos.removeAll(it)
        }
        refreshActions()
    }

    override fun onTodoListUpdated(todoList: MutableList<AbsTodo>?) {
        refreshActions()
    }

    /**
     * The upToDate flag is ignored. Every successful load resubscribes and rebuilds.
     */
    override fun onBinderLoadSuccess(upToDate: Boolean) {
        reloadActions()
    }

    /**
     * Load failures and the binder and member events below produce no callback, so the caller gets
     * no actions until a load succeeds.
     */
    override fun onBinderLoadFailed(code: Int, message: String?) {}

    override fun onBinderUpToDate() {}

    override fun onBinderUpToDateFailed(code: Int, message: String?) {}

    override fun onBinderLoadError(code: Int, message: String?) {}

    override fun onBinderDeleted() {}

    override fun onBinderUpdated() {}

    override fun onBinderThumbnailUpdated() {}

    override fun onBinderMemberTyping(member: BinderMember?, timeout: Long) {}

    override fun onBinderMembersCreated(members: MutableList<BinderMember>?) {}
    override fun onBinderMembersDeleted(members: MutableList<BinderMember>?) {}
    override fun onBinderMembersUpdated(members: MutableList<BinderMember>?) {}

    override fun onBinderRSVPUpdated() {}
    override fun onBinderRoutingStatusUpdated() {}
    override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {}

    /**
     * Each call creates its own MainScope, so overlapping rebuilds are not cancelled and each one
     * reports its own result.
     */
    private fun refreshActions() {
        MainScope().launch {
            launchCollector()
        }
    }

    /**
     * retrieveData runs before launchCollector, so the collector reads whatever the subscription
     * callbacks have written into the caches by then.
     */
    private fun reloadActions() {
        MainScope().launch {

            retrieveData()
            launchCollector()
        }
    }

    /**
     * coroutineScope returns only after the launched child finishes, so reloadActions resumes
     * after the callback has fired.
     */
    private suspend fun launchCollector() = coroutineScope {
        launch(Dispatchers.Main) {
            val listMyTurn = arrayListOf<ActionEntity>()
            val listOtherTurn = arrayListOf<ActionEntity>()
            val listCompleted = arrayListOf<ActionEntity>()

            todos.forEach {
                // The time argument is always 0L. Sorting reads createdTime from the wrapped
                // entity instead.
                val action = ActionEntity(it.objectId, 0L, "todo", it)
                when {
                    it.isCompleted -> {
                        listCompleted.add(action)
                    }
                    it.assignee != null && it.assignee.isMyself -> {
                        action.isYourTurn = true
                        listMyTurn.add(action)
                    }
                    else -> {
                        listOtherTurn.add(action)
                    }
                }
            }
            signatureFiles.forEach {
                val action = ActionEntity(it.objectId, 0L, "signature", it)
                when {
                    // files with sign status 10 are not listed at all
                    it.signStatus == 10 -> {
                    }
                    it.isFinished || it.isDeclined -> {
                        listCompleted.add(action)
                    }
                    // Each link in the chain is checked for null. A file with no current signee,
                    // or a signee with no actor, falls to listOtherTurn.
                    it.currentSignee != null && it.currentSignee.actor != null && it.currentSignee.actor.isMyself -> {
                        action.isYourTurn = true
                        listMyTurn.add(action)
                    }
                    else -> {
                        listOtherTurn.add(action)
                    }
                }
            }
            transactions.forEach {
                val action = ActionEntity(it.objectId, 0L, "transaction", it)
                when {
                    // Closed transactions go to completed before isAssignedToMe is checked.
                    it.isClosed -> {
                        listCompleted.add(action)
                    }
                    it.isAssignedToMe -> {
                        action.isYourTurn = true
                        listMyTurn.add(action)
                    }
                    else -> {
                        listOtherTurn.add(action)
                    }
                }
            }
            listMyTurn.sortWith(actionComparator)
            listOtherTurn.sortWith(actionComparator)
            listCompleted.sortWith(actionComparator)

            // In completed mode only listCompleted is sent, with false. Otherwise both turn lists
            // are sent together with a flag that says whether any completed items exist.
            if (showingCompleted) {
                mCallback.onCompletedActions(listCompleted, false)
            } else {
                mCallback.onActions(listMyTurn, listOtherTurn, listCompleted.isNotEmpty())
            }
        }
    }

    /**
     * Sorts in descending order. For example, times 200 and 100 give -1, so the action created at
     * 200 comes first. An entity of any other type counts as time 0, so it sorts after every item
     * with a positive createdTime.
     */
    private fun compareByCreatedTime(o1: ActionEntity, o2: ActionEntity): Int {
        var o1Time: Long
        var o2Time: Long

        o1Time = if (o1.entity is SignatureFile) {
            (o1.entity as SignatureFile).createdTime
        } else if (o1.entity is BinderTodo) {
            (o1.entity as BinderTodo).createdTime
        } else if (o1.entity is BinderTransaction) {
            (o1.entity as BinderTransaction).createdTime
        } else {
            0
        }

        o2Time = if (o2.entity is SignatureFile) {
            (o2.entity as SignatureFile).createdTime
        } else if (o2.entity is BinderTodo) {
            (o2.entity as BinderTodo).createdTime

        } else if (o2.entity is BinderTransaction) {

            (o2.entity as BinderTransaction).createdTime

        } else {
            0
        }

        return if (o1Time > o2Time) {
            -1
        } else if (o1Time < o2Time) {
            1
        } else {
            0
        }
    }

    /**
     * The three subscriptions start in parallel. coroutineScope waits until all three subscribe
     * calls have been made before launchCollector runs in reloadActions. Results replace the
     * cached lists.
     */
    private suspend fun retrieveData() = coroutineScope {
        // The three launches are children of the same scope, so retrieveData returns only after
        // all three have finished.
        launch {

            binderInteractor.subscribeTransactions(object : Interactor.Callback<List<BinderTransaction>> {
                override fun onCompleted(ts: List<BinderTransaction>?) {
                    ts?.let {
                        // Clearing before adding replaces the cache only when the result is
                        // non-null. A null result or onError leaves the previous list in place.
                        transactions.clear()
                        transactions.addAll(it)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })

        }
        launch {

            binderTodoInteractor.subscribe(object : Interactor.Callback<List<AbsTodo>> {
                override fun onCompleted(ts: List<AbsTodo>?) {
                    ts?.let {
                        todos.clear()
                        todos.addAll(it)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })

        }
        launch {

            binderFileFolderInteractor.subscribeSignatureFiles(object : Interactor.Callback<List<SignatureFile>> {
                override fun onCompleted(ts: List<SignatureFile>?) {
                    ts?.let {
                        // The same rule applies to signature files.
                        signatureFiles.clear()
                        signatureFiles.addAll(it)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })
        }

    }
}
