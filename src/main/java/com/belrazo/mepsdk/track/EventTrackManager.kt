/*
 * Counts UI events in an in-memory JSON object and uploads them through AppInteractor. addEvent
 * nests the counts as the "android_category" key, then the "action_label" key, then an integer.
 * After initialize, a task repeating every 300 seconds and each switch of the app to the
 * background both call postEvents. postEvents sends the JSON as a string and clears the counts
 * only when the upload completes. cancel drops pending counts and stops both triggers.
 */
package com.belrazo.mepsdk.track

import com.belrazo.binder.model.interactor.AppInteractor
import com.belrazo.binder.model.interactor.AppInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.common.Foreground
import com.belrazo.util.Log
import com.belrazo.util.ThreadHelper
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class EventTrackManager private constructor() {
    companion object {
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EventTrackManager()
        }

        @JvmStatic
        val instance: EventTrackManager
            get() = instanceHolder.value
    }

    val mJsonObject = JSONObject()

    var mAppInteractor: AppInteractor? = AppInteractorImpl()

    /**
     * doInBackground does no work, so the task acts only as a timer whose onSuccess starts the
     * upload.
     */
    val postEventsTask = object : ThreadHelper.Task<Boolean>() {

        override fun doInBackground(): Boolean {
            return true
        }

        override fun onSuccess(result: Boolean?) {
            postEvents()
        }

        override fun onFail(t: Throwable?) {
        }

        override fun onCancel() {
        }
    }

    val backgroundListener = object : Foreground.Listener {
        override fun onBecameForeground() {
        }

        override fun onBecameBackground() {
            postEvents()
        }
    }

    fun addClickEvent(category: String, label: String) {
        addEvent(category, EventAction.CLICK, label)
    }

    fun addEvent(category: String, action: String, label: String) {
        val event = "android_$category"
        val act = "${action}_$label"

        // Example: addClickEvent(TIMELINE, SEARCH) called twice leaves {"android_timeline":
        // {"click_search": 2}}, because optInt reads a missing key as 0.
        val obj = mJsonObject.optJSONObject(event)
        if (obj == null) {
            val act_json = JSONObject().apply {
                put(act, 1)
            }
            mJsonObject.put(event, act_json)
        } else {
            obj.put(act, obj.optInt(act) + 1)
            mJsonObject.put(event, obj)
        }
    }

    private fun postEvents() {
        Log.v("EventTrackManager", "postEvents()")
        if (mJsonObject.length() > 0) {
            mAppInteractor?.updateAppStatistics(mJsonObject.toString(), object : Interactor.Callback<Boolean> {
                override fun onCompleted(response: Boolean?) {
                    Log.v("EventTrackManager", "postEvents() onCompleted")
                    clearData()
                }

                // On error the counts are kept and resent at the next trigger, together with any
                // events added in the meantime.
                override fun onError(errorCode: Int, message: String?) {
                    Log.e("EventTrackManager", "postEvents() onError, errorCode=$errorCode, message=$message")
                }
            })
        } else {
            Log.v("EventTrackManager", "No event data")
        }
    }

    fun cancel() {
        clearData()
        ThreadHelper.cancel(postEventsTask)
        Foreground.get().removeListener(backgroundListener)
    }

    fun clearData() {
        // Keys are copied into a list first, because removing entries while iterating keys() would
        // change the object during iteration.
        val list = mutableListOf<String>()
        mJsonObject.keys().forEach {
            list.add(it)
        }

        list.forEach {
            mJsonObject.remove(it)
        }
    }

    fun initialize() {
        ThreadHelper.executeByCpuAtFixRate(postEventsTask, 300L, 300L, TimeUnit.SECONDS)
        Foreground.get().addListener(backgroundListener)
    }
}
