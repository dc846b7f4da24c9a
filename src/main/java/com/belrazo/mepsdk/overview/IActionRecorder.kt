/*
 * Base for recorders that listen on the default EventBus between start and stop and then filter
 * search results by keys built from board id and sequence.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.interactor.GlobalSearchInteractor
import org.greenrobot.eventbus.EventBus

abstract class IActionRecorder {

    /**
     * Joins both as text, so "B1" and 42 give "B142".
     */
    fun getKey(binderId: String, sequence: Long): String {
        return binderId + sequence;
    }

    abstract fun filter(items: List<GlobalSearchInteractor.Item>): List<GlobalSearchInteractor.Item>

    fun start() {
        clearRecords()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun stop() {
        clearRecords()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    abstract fun clearRecords()
}
