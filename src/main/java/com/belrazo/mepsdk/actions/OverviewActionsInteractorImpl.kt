/*
 * Loads action items from pending, completed and filtered overview repositories, sorts them into
 * pending, assigned and completed groups, and reports them through ActionsCallback. The retrieve
 * methods launch a coroutine on MainScope that fills the item lists through loadActions and then
 * hands them to parseOpenData, which builds ActionEntity groups and calls the callback. Repository
 * callbacks drive paging: pending pages call loadMore again while more remain, while completed
 * pages go straight to applyResponse, which replaces a list and starts another parse. The flags
 * completedMode, filterActive and hasMore are shared by all these paths, and init must run before
 * any of them because mCallback is lateinit.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.GlobalSearchInteractor
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.isdk.util.TextUtils
import com.belrazo.mepsdk.overview.OverviewRepository
import com.belrazo.mepsdk.overview.OverviewRepositoryFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * ActionsInteractor that keeps its results in the two item lists and reports through the callback
 * given to init.
 */
class OverviewActionsInteractorImpl : ActionsInteractor {

    private val pendingRepo = OverviewRepositoryFactory.pendingActionsRepository()
    private val completedRepo = OverviewRepositoryFactory.completedActionsRepository()
    /**
     * Assigned only by filter; loadMore reads it whenever filterActive is true, so filter must run
     * before such a loadMore or the lateinit access throws.
     */
    private lateinit var mFilterRepo: OverviewRepository
    /**
     * Set by init; error callbacks and parseOpenData use it, so calling a retrieve method before
     * init throws UninitializedPropertyAccessException.
     */
    internal lateinit var mCallback: ActionsInteractor.ActionsCallback
    /**
     * Chooses which list applyResponse replaces, how parseOpenData groups items, and which
     * callback method receives them; only retrieveCompletesActions sets it, and no method here
     * clears it.
     */
    private var completedMode = false
    /**
     * Last page flag sent with onCompletedActions; the pending paths do not always update it.
     */
    private var hasMore = false
    /**
     * True after filter and false after either retrieve method; loadMore uses it to choose between
     * mFilterRepo and the fixed repositories.
     */
    private var filterActive = false

    /**
     * Each update clears and refills these lists rather than appending to them.
     */
    internal val pendingItems = arrayListOf<GlobalSearchInteractor.Item>()
    internal val completedItems = arrayListOf<GlobalSearchInteractor.Item>()

    /**
     * Only the callback is kept; binder is ignored.
     */
    override fun init(binder: BinderObject?, callback: ActionsInteractor.ActionsCallback) {
        mCallback = callback
    }

    override fun cleanup() {
        // NO-OP
    }

    override fun retrieveOpenActions() {
        filterActive = false
        // loadActions suspends until both lists are filled, so parseOpenData sees the loaded
        // items.
        MainScope().launch {
            loadActions(false)
            parseOpenData()
        }
    }

    override fun retrieveCompletesActions() {
        completedMode = true
        filterActive = false
        MainScope().launch {
            // Only the completed list is loaded here; pendingItems keeps whatever it held before.
            loadActions(true)
            parseOpenData()
        }
    }

    /**
     * Turns numeric filter codes into a comma-separated type string and a criteria decorator, then
     * runs a filtered repository. The callback argument gets only errors; results reach mCallback
     * through parseOpenData.
     */
    override fun filter(
        filters: IntArray?,
        isPending: Boolean,
        callback: ActionsInteractor.ActionsCallback
    ) {
        filterActive = true
        val typeString = StringBuffer()
        var isCreateByMe = false
        var isCreateByOthers = false
        var isAssignedToMe = false
        var isAssignedToOthers = false
        filters?.forEach {
            when (it) {
                1 -> {
                    if (isPending) {
                        typeString.append("acknowledge_pending")
                    } else {
                        typeString.append("acknowledge_completed")
                    }
                    typeString.append(",")
                }
                2 -> {
                    if (isPending) {
                        typeString.append("approval_pending")
                    } else {
                        typeString.append("approval_completed")
                    }
                    typeString.append(",")
                }
                3 -> {
                    if (isPending) {
                        typeString.append("esign_pending")
                    } else {
                        typeString.append("esign_completed")
                    }
                    typeString.append(",")
                }
                4 -> {
                    if (isPending) {
                        typeString.append("file_request_pending")
                    } else {
                        typeString.append("file_request_completed")
                    }
                    typeString.append(",")
                }
                5 -> {
                    if (isPending) {
                        typeString.append("meet_request_pending")
                    } else {
                        typeString.append("meet_request_completed")
                    }
                    typeString.append(",")
                }
                6 -> {
                    if (isPending) {
                        typeString.append("todo_pending")
                    } else {
                        typeString.append("todo_completed")
                    }
                    typeString.append(",")
                }
                7 -> {
                    if (isPending) {
                        typeString.append("transaction_pending")
                    } else {
                        typeString.append("transaction_completed")
                    }
                    typeString.append(",")
                }
                8 -> {
                    isCreateByMe = true
                }
                9 -> {
                    isCreateByOthers = true
                }
                10 -> {
                    isAssignedToMe = true
                }
                11 -> {
                    isAssignedToOthers = true
                }
            }

        }

        // The lambda reads the flags when the decorator is invoked and applies each chosen
        // restriction to the criteria it receives before returning that same object.
        val criteria = OverviewRepositoryFactory.CriteriaDecorator {
            if (isCreateByMe) {
                it.createdByMe()
            }
            if (isCreateByOthers) {
                it.createdByOthers()
            }
            if (isAssignedToMe) {
                it.assignedToMe()
            }
            if (isAssignedToOthers) {
                it.assignedToOthers()
            }
            return@CriteriaDecorator it
        }

        // With no type code, for example filters [8] alone, a default type list is used. The
        // pending default has six types and leaves out meet_request_pending, and the two defaults
        // list their types in different orders.
        if (TextUtils.isEmpty(typeString.toString())) {
            if (isPending) {
                typeString.append("acknowledge_pending")
                    .append(",")
                    .append("esign_pending")
                    .append(",")
                    .append("approval_pending")
                    .append(",")
                    .append("file_request_pending")
                    .append(",")
                    .append("todo_pending")
                    .append(",")
                    .append("transaction_pending")
            } else {
                typeString.append("acknowledge_completed")
                    .append(",")
                    .append("approval_completed")
                    .append(",")
                    .append("esign_completed")
                    .append(",")
                    .append("file_request_completed")
                    .append(",")
                    .append("todo_completed")
                    .append(",")
                    .append("transaction_completed")
            }
        }
        if (isPending) {
            mFilterRepo = OverviewRepositoryFactory.createPendingFilterActionsRepo(
                typeString.toString(),
                criteria,
                "createPendingFilterActionsRepo"
            )
            mFilterRepo.retrieve(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    callback.onError(errorCode, errorMsg)
                }

                override fun onCompleted(result: OverviewRepository.OverviewResult?) {
                    // The first page replaces the pending list before any further paging.
                    pendingItems.clear()
                    result?.let {
                        pendingItems.addAll(it.items)
                    }
                    // While more pages exist, loadMore takes its filtered path, because
                    // filterActive is true, and calls itself until a page reports none.
                    // applyResponse then replaces pendingItems with that last page.
                    var more = result?.hasMore==true;
                    if(more){
                        loadMore();
                    }else {
                        MainScope().launch {
                            // Passing true makes parseOpenData report emptyData as true, whatever
                            // completedItems holds.
                            parseOpenData(true);
                        }
                    }
                }

            })
        } else {
            mFilterRepo = OverviewRepositoryFactory.createCompletedFilterActionsRepo(
                typeString.toString(),
                criteria,
                "createPendingFilterActionsRepo"
            )
            mFilterRepo.retrieve(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    callback.onError(errorCode, errorMsg)
                }

                override fun onCompleted(result: OverviewRepository.OverviewResult?) {
                    // Stored so onCompletedActions can report it; unlike the pending branch, no
                    // further pages are fetched automatically.
                    hasMore = result?.hasMore == true
                    completedItems.clear()
                    result?.let {
                        completedItems.addAll(it.items)
                    }
                    MainScope().launch {
                        parseOpenData();
                    }
                }

            })
        }

    }

    /**
     * Routes by filterActive and then by completedMode. Pending routes keep requesting pages and
     * apply only the page that reports no more, while completed routes apply every page and leave
     * the next request to the caller.
     */
    override fun loadMore() {
        if (filterActive) {
            mFilterRepo.loadMore(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    mCallback.onError(errorCode, errorMsg)
                }

                override fun onCompleted(result: OverviewRepository.OverviewResult?) {
                    hasMore = result?.hasMore == true

                    // In completed mode each page replaces the list at once; otherwise the
                    // recursion goes on while hasMore is true.
                    if (completedMode) {
                        applyResponse(result)
                    } else {
                        if (hasMore) {
                            loadMore()
                        } else {
                            applyResponse(result)
                        }
                    }
                }

            })
        } else {
            if (completedMode) {
                completedRepo.loadMore(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        mCallback.onError(errorCode, errorMsg)
                    }

                    override fun onCompleted(result: OverviewRepository.OverviewResult?) {
                        hasMore = result?.hasMore == true
                        applyResponse(result)
                    }

                })
            } else {
                // This route does not update the hasMore field.
                pendingRepo.loadMore(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        mCallback.onError(errorCode, errorMsg)
                    }

                    override fun onCompleted(result: OverviewRepository.OverviewResult?) {
                        if (result?.hasMore == true) {
                            loadMore()
                        } else {
                            applyResponse(result)
                        }
                    }

                })
            }
        }
    }

    /**
     * Both async blocks run on the caller's dispatcher, MainScope's main thread here. Their bodies
     * do not suspend, so they run one after the other. The open path also loads completed items
     * because parseOpenData uses their emptiness to compute emptyData.
     */
    private suspend fun loadActions(isCompleted: Boolean) = coroutineScope {
        if(!isCompleted) {
            listOf(
                async {
                    pendingItems.clear()
                    pendingItems.addAll(loadPendingItems())
                },
                async {
                    completedItems.clear()
                    completedItems.addAll(loadCompletedItems())
                }
            ).awaitAll()
        }else{
            listOf(
                async {
                    completedItems.clear()
                    completedItems.addAll(loadCompletedItems())
                }
            ).awaitAll()
        }
    }

    /**
     * Returns the items of the result that retrieve returns. When the callback is invoked, it
     * either continues paging or applies the response, which replaces pendingItems again and
     * starts another parse.
     */
    private fun loadPendingItems(): List<GlobalSearchInteractor.Item> {
        val  result: OverviewRepository.OverviewResult =
            pendingRepo.retrieve(object : Interactor.Callback<OverviewRepository.OverviewResult> {
                override fun onCompleted(response: OverviewRepository.OverviewResult?) {
                    if (response?.hasMore==true ) {
                        loadMore()
                    } else {
                        applyResponse(response)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    mCallback.onError(errorCode, errorMsg)
                }
            })
        return result.items;
    }

    /**
     * Works like loadPendingItems, but its callback acts only in unfiltered completed mode,
     * setting hasMore and applying the response.
     */
    private fun loadCompletedItems(): List<GlobalSearchInteractor.Item> {
        val result: OverviewRepository.OverviewResult =
            completedRepo.retrieve(object : Interactor.Callback<OverviewRepository.OverviewResult>{
                override fun onCompleted(response: OverviewRepository.OverviewResult?) {
                    if (completedMode) {
                        if (!filterActive) {
                            hasMore = response?.hasMore == true
                            applyResponse(response)
                        }
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    mCallback.onError(errorCode, errorMsg)
                }
            })

        // Set from the returned result even when loading for open mode.
        hasMore = result.hasMore
        return result.items;
    }


    /**
     * A null response leaves the selected list empty, and a fresh parse is launched either way.
     */
    private fun applyResponse(response: OverviewRepository.OverviewResult?){
        if (completedMode) {
            completedItems.clear()
            response?.let {
                completedItems.addAll(it.items)
            }
        } else {
            pendingItems.clear()
            response?.let {
                pendingItems.addAll(it.items)
            }
        }
        MainScope().launch {
            parseOpenData();
        }
    }

    /**
     * fromFilter affects only emptyData in open mode; because it is compared with != true, null
     * counts as false.
     */
    private suspend fun parseOpenData(fromFilter: Boolean? = false) {
        coroutineScope {
            launch {
                val actionLyPending = mutableListOf<ActionEntity>()
                val actionLyAssigned = mutableListOf<ActionEntity>()
                val actionLyCompleted = mutableListOf<ActionEntity>()
                if (completedMode) {
                    completedItems.forEach {
                        val entity: EntityBase? = it.entity
                        if (entity is BinderTodo) {
                            val action =
                                ActionEntity(it.getBoardId(), it.getFeedSequence(), "todo", entity)
                            actionLyCompleted.add(action)
                        } else if (entity is SignatureFile) {
                            val action =
                                ActionEntity(it.getBoardId(), it.getFeedSequence(), "signature", entity)
                            actionLyCompleted.add(action)
                        } else if (entity is BinderTransaction) {
                            val action = ActionEntity(
                                it.getBoardId(),
                                it.getFeedSequence(),
                                "transaction",
                                entity
                            )
                            actionLyCompleted.add(action)
                        }
                    }
                } else {
                    // The order of the checks matters: finished entities go to completed first,
                    // then entities whose turn is the current user's go to pending with isYourTurn
                    // set, and all the rest go to assigned. Example: an unfinished SignatureFile
                    // with a null currentSignee lands in assigned.
                    pendingItems.forEach {
                        val entity = it.entity
                        if (entity is BinderTodo) {
                            val action =
                                ActionEntity(it.getBoardId(), it.getFeedSequence(), "todo", entity)
                            if (entity.isCompleted) {
                                actionLyCompleted.add(action)
                            } else if (entity.assignee?.isMyself == true) {
                                action.isYourTurn = true
                                actionLyPending.add(action)
                            } else {
                                actionLyAssigned.add(action)
                            }
                        } else if (entity is SignatureFile) {
                            val action =
                                ActionEntity(it.getBoardId(), it.getFeedSequence(), "signature", entity)
                            if (entity.isFinished) {
                                actionLyCompleted.add(action)
                            } else if (entity.currentSignee?.actor?.isMyself == true) {
                                action.isYourTurn = true
                                actionLyPending.add(action)
                            } else {
                                actionLyAssigned.add(action)
                            }
                        } else if (entity is BinderTransaction) {
                            val action =
                                ActionEntity(
                                    it.getBoardId(),
                                    it.getFeedSequence(),
                                    "transaction",
                                    entity
                                )
                            if (entity.isClosed) {
                                actionLyCompleted.add(action)
                            } else if (entity.isAssignedToMe) {
                                action.isYourTurn = true
                                actionLyPending.add(action)
                            } else {
                                actionLyAssigned.add(action)
                            }
                        }
                    }
                }
                if (completedMode) {
                        mCallback.onCompletedActions(actionLyCompleted, hasMore)
                } else {
                    // emptyData is false only when completedItems is empty and fromFilter is not
                    // true. Example: open retrieval with no completed items gives false, one
                    // completed item gives true, and a filter result always gives true.
                    val emptyData: Boolean = (completedItems.isEmpty()
                            && fromFilter != true).not()
                    mCallback.onActions(actionLyPending, actionLyAssigned, emptyData)
                }
            }
        }

    }


}
