/*
 * Links the tab list screen with its presenter: the view refreshes when tabs change or closes
 * itself, and the presenter lists, selects and closes tabs or ends co-browsing.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView
import com.belrazo.mxcb.CBTabObject

interface CoBrowseTabsContract {
    interface View : MvpView {
        fun onTabsUpdated()
        fun destroy()
    }

    interface Presenter : MvpPresenter<View, Void> {
        fun getTabs() : List<CBTabObject>

        fun selectTab(tab: CBTabObject)

        fun closeTab(tab: CBTabObject)

        fun quitCoBrowse()
    }
}
