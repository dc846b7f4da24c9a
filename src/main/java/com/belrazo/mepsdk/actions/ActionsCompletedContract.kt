/*
 * Pairs a view that receives lists of completed ActionEntity items with a presenter that loads,
 * filters and pages them.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

interface ActionsCompletedContract {
    interface View : MvpView {
        fun setDataList(completedActions: MutableList<ActionEntity>, hasMore: Boolean)
    }

    interface Presenter : MvpPresenter<View, BinderObject> {
        fun retrieveCompletesActions()
        /**
         * The filters array is nullable, so callers may pass none.
         */
        fun fetchFilterData(filters: IntArray?)
        /**
         * The flow arrives through the callback, not as a return value.
         */
        fun fetchFlow(transaction: BinderTransaction?, callback: Interactor.Callback<BinderFlow>)
        fun loadMore()
    }
}
