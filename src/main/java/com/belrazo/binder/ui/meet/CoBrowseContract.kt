/*
 * Declares the two halves of the co-browse screen: a presenter that exposes the shared content
 * view, the controller and the candidate controllers, and takes tool and control changes, and a
 * view that redraws the controller and tool state.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.model.entity.SessionRoster
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

interface CoBrowseContract {
    interface Presenter : MvpPresenter<CoBrowseContract.View, Void> {
        val contentView: android.view.View
        val controller: SessionRoster

        val controllerCandidates: List<SessionRoster>

        val isPresenter: Boolean

        /**
         * The fragment sends 1 for pen, 2 for arrow, 3 after the erase-all confirmation, and 0
         * when a selected tool is tapped again.
         */
        fun selectTool(type: Int)

        fun assignControl(roster: SessionRoster)
    }

    interface View : MvpView {
        fun updateControllerView(controller: SessionRoster, showTips: Boolean)

        fun updateTool(type: Int)

        fun addNewUrl()
    }
}
