/*
 * Shows a co-browse provider's tab list in a view and refreshes or dismisses that view when bus
 * events arrive. initialize registers the presenter with the default EventBus and cleanup
 * unregisters it, so events are only delivered between those two calls. onViewCreate sets the view
 * and onViewDestroy clears it. Every view call uses a null-safe access, so an event or callback
 * that arrives with no view attached does nothing.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.model.entity.SessionRoster
import com.belrazo.meetsdk.ApiCallback
import com.belrazo.meetsdk.CoBrowseProvider
import com.belrazo.meetsdk.SessionError
import com.belrazo.mxcb.CBTabObject
import com.belrazo.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CoBrowseTabsPresenter(val mProvider: CoBrowseProvider) : CoBrowseTabsContract.Presenter {
    private var view: CoBrowseTabsContract.View? = null


    @Subscribe
    fun onSubscribeEvent(event: CoBrowseEvent) {
        // Type 1 must carry a SessionRoster in obj1, or the cast throws; the view is destroyed
        // only when that roster is not the local user. Type 2 only asks the view to refresh its
        // tabs, and other types are ignored.
        when (event.type) {
            1 -> {
                val roster = event.obj1 as SessionRoster
                Log.d(logTag, "controller updated: {}", roster.isMyself)
                if (!roster.isMyself) {
                    view?.destroy()
                }
            }
            2 -> {
                Log.d(logTag, "tabs updated")
                view?.onTabsUpdated()
            }
        }
    }

    @Subscribe
    fun onSubscribeEvent(event: MxMeetBusProvider.MeetShareEvent) {
        // Only id 529 is acted on; every other share event is ignored here.
        if (event.id == 529) {
            Log.d(logTag, "CoBrowse stopped")
            view?.destroy()
        }
    }

    override fun initialize(data: Void?) {
        EventBus.getDefault().register(this)
    }

    override fun cleanup() {
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreate(view: CoBrowseTabsContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }

    /**
     * Tabs flagged as deleted are left out, and the remaining tabs keep the provider's order.
     */
    override fun getTabs(): List<CBTabObject> {
        return mProvider.tabs
                .filter { !it.isDeleted }
    }

    /**
     * Selecting a tab dismisses the view right after handing the tab to the provider, while
     * closeTab below leaves the view open.
     */
    override fun selectTab(tab: CBTabObject) {
        mProvider.selectTab(tab)
        view?.destroy()
    }

    override fun closeTab(tab: CBTabObject) {
        mProvider.closeTab(tab)
    }

    /**
     * Progress is shown before the request and hidden on both success and failure; if the view was
     * detached in the meantime, hiding is skipped.
     */
    override fun quitCoBrowse() {
        view?.showProgress()
        LiveMeetManager.getInst().quitCoBrowse(object : ApiCallback<Void?> {
            override fun onCompleted(response: Void?) {
                view?.hideProgress()
            }

            override fun onFailed(error: SessionError) {
                Log.d(logTag, "stop co-browse failed, code={}, msg={}",
                        error.errorCode, error.errorMessage)
                view?.hideProgress()
            }
        })
    }

    companion object {
        private const val logTag = "CoBrowseTabsPresenter"
    }
}
