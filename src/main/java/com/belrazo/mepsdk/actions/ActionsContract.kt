/*
 * Defines the open-actions contract. The presenter retrieves open actions, applies filters and
 * loads a transaction's flow. The view receives separate your-turn and pending lists, plus a flag
 * saying whether completed actions exist.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

interface ActionsContract {

    interface Presenter : MvpPresenter<View, BinderObject?> {
        fun retrieveOpenActions()
        fun fetchFlow(transaction: BinderTransaction?, callback: Interactor.Callback<BinderFlow>?)
        fun fetchFilterData(filters: IntArray?)
    }

    interface View : MvpView {
        fun newActionItemClicked()
        fun setDataList(yourTurns: List<ActionEntity>, pendingActions: List<ActionEntity>, hasCompleted: Boolean)
    }
}
