/*
 * Picks an actions source and forwards its results to the view. initialize must run first because
 * it assigns the lateinit actions interactor that retrieveOpenActions, fetchFilterData and cleanup
 * call. A non-null binder gets a binder-specific interactor, a loaded BinderInteractorImpl and an
 * EventBus subscription. A null binder gets the overview interactor only.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.eventbus.ActionEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ActionsPresenter : ActionsContract.Presenter, ActionsInteractor.ActionsCallback {
    var mView: ActionsContract.View? = null
    lateinit var mActionsInteractor: ActionsInteractor
    var mInteractor: BinderInteractorImpl? = null

    override fun onViewCreate(view: ActionsContract.View?) {
        this.mView = view
    }

    override fun onViewDestroy() {
        mView = null
    }

    override fun initialize(data: BinderObject?) {
        if (data != null) {
            mInteractor = BinderInteractorImpl()
            mInteractor?.init(null)
            mInteractor?.load(data.binderId, null)
            mActionsInteractor = BinderActionsInteractorImpl()
            mActionsInteractor.init(data, this)
            // Registration lets onSubscribeEvent receive ActionEvent posts; cleanup unregisters
            // it.
            EventBus.getDefault().register(this)
        } else {
            mActionsInteractor = OverviewActionsInteractorImpl()
            mActionsInteractor.init(data, this)
        }
    }

    override fun fetchFlow(
        transaction: BinderTransaction?,
        callback: Interactor.Callback<BinderFlow>?
    ) {
        // Reuses the current interactor only when it already holds the transaction's object. A
        // null transaction never matches, so a fresh unloaded interactor is created and the fetch
        // below is skipped.
        if (mInteractor == null || !mInteractor!!.binder.objectId.equals(transaction?.objectId)) {
            mInteractor = BinderInteractorImpl()
            mInteractor?.init(null)
            val objectId = transaction?.objectId
            if (objectId != null) {
                mInteractor?.load(objectId, null)
            }
        }
        transaction?.let {
            mInteractor?.fetchFlow(it, callback)
        }
    }

    override fun retrieveOpenActions() {
        mActionsInteractor.retrieveOpenActions()
    }

    override fun fetchFilterData(filters: IntArray?) {
        mView?.showProgress()
        // Passes true for isPending and uses a local callback, so progress is hidden on both
        // success and error; completed-action results are ignored here.
        mActionsInteractor.filter(filters, true, object : ActionsInteractor.ActionsCallback {
            override fun onActions(
                yourTurns: List<ActionEntity>,
                pendingActions: List<ActionEntity>,
                hasCompleted: Boolean
            ) {
                mView?.hideProgress()
                mView?.setDataList(yourTurns, pendingActions, hasCompleted)
            }

            override fun onCompletedActions(completedActions: MutableList<ActionEntity>, hasMore: Boolean) {}
            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
            }
        })
    }

    override fun cleanup() {
        EventBus.getDefault().unregister(this)
        mInteractor?.cleanup()
        mActionsInteractor.cleanup()
    }

    override fun onActions(
        yourTurns: List<ActionEntity>,
        pendingActions: List<ActionEntity>,
        hasCompleted: Boolean
    ) {
        // Results for the callback registered in initialize arrive here, with no progress
        // handling.
        mView?.setDataList(yourTurns, pendingActions, hasCompleted)
    }

    override fun onCompletedActions(completedActions: MutableList<ActionEntity>, hasMore: Boolean) {}

    override fun onError(errorCode: Int, message: String?) {}

    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        val argument = event.arguments
        // Ignores events without arguments or whose REQUEST_FROM value is not ACTIONS, so only
        // ACTIONS-originated events reach the view.
        if (argument == null || "ACTIONS" != argument.getString("REQUEST_FROM")) {
            return
        }
        mView?.newActionItemClicked()
    }

}
