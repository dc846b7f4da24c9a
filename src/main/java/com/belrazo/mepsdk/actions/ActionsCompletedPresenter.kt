/*
 * Presenter for the completed-actions screen. initialize chooses the data source: for a binder it
 * loads a BinderInteractorImpl and a BinderActionsInteractorImpl, and without one it uses an
 * OverviewActionsInteractorImpl. It must run before any call that touches mActionsInteractor. The
 * presenter itself is the callback for unfiltered retrieval and paging, while filtered fetches use
 * their own callback that also hides progress. The view reference is set by onViewCreate and
 * cleared by onViewDestroy, so callbacks that arrive later are dropped.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.Interactor

class ActionsCompletedPresenter : ActionsCompletedContract.Presenter, ActionsInteractor.ActionsCallback {

    var mView: ActionsCompletedContract.View? = null
    var mInteractor: BinderInteractor? = null
    lateinit var mActionsInteractor: ActionsInteractor

    override fun cleanup() {
        mInteractor?.cleanup()
        mActionsInteractor.cleanup()
    }

    override fun fetchFilterData(filters: IntArray?) {
        mView?.showProgress()
        // Errors from a filtered fetch only hide the progress indicator, so the list keeps its
        // previous rows.
        mActionsInteractor.filter(filters, false, object : ActionsInteractor.ActionsCallback {
            override fun onCompletedActions(completedActions: MutableList<ActionEntity>, hasMore: Boolean) {
                mView?.hideProgress()
                mView?.setDataList(completedActions, hasMore)
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
            }

            override fun onActions(yourTurns: List<ActionEntity>, pendingActions: List<ActionEntity>, hasCompleted: Boolean) {

            }
        })
    }

    override fun fetchFlow(transaction: BinderTransaction?, callback: Interactor.Callback<BinderFlow>) {
        // The current binder interactor is reused only when its binder's objectId equals the
        // transaction's objectId. Otherwise a new one is created and loaded with that id, so in
        // overview mode the first transaction tap builds one.
        if (mInteractor == null || !mInteractor!!.binder.objectId.equals(transaction?.objectId)) {
            mInteractor = BinderInteractorImpl().also {
                it.init(null)

                transaction?.objectId?.let { it1 -> it.load(it1, null) }
            }
        }

        // A null transaction builds no flow request, and the callback is never invoked.
        transaction?.let {
            mInteractor?.fetchFlow(it, callback)
        }
    }

    override fun loadMore() {
        mActionsInteractor.loadMore()
    }

    override fun onActions(yourTurns: List<ActionEntity>, pendingActions: List<ActionEntity>, hasCompleted: Boolean) {

    }

    /**
     * Results from the unfiltered retrieval and from loadMore are passed to the view unchanged.
     */
    override fun onCompletedActions(completedActions: MutableList<ActionEntity>, hasMore: Boolean) {
        mView?.setDataList(completedActions, hasMore)
    }

    /**
     * Errors from unfiltered retrieval are ignored, so the view keeps whatever it last showed.
     */
    override fun onError(errorCode: Int, message: String?) {
    }

    override fun onViewDestroy() {
        mView = null
    }

    override fun retrieveCompletesActions() {
        mActionsInteractor.retrieveCompletesActions()
    }

    /**
     * BinderActionsInteractorImpl is initialised through its concrete type. The overview branch
     * uses the interface's init with a null binder.
     */
    override fun initialize(data: BinderObject?) {
        if (data != null) {
            mInteractor = BinderInteractorImpl()
            mInteractor?.run {
                init(null)
                load(data.binderId, null)
            }

            mActionsInteractor = BinderActionsInteractorImpl()
            (mActionsInteractor as BinderActionsInteractorImpl).init(data, this)
        } else {
            mActionsInteractor = OverviewActionsInteractorImpl()
            mActionsInteractor.init(null, this)
        }
    }

    override fun onViewCreate(view: ActionsCompletedContract.View?) {
        this.mView = view
    }
}
