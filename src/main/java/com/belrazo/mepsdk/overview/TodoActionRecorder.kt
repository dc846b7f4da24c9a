/*
 * Shared event handling for to-do recorders: onSubscribeEvent turns events 512, 513 and 514 into
 * board-plus-sequence keys kept in three protected lists that subclasses read in filter.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.ui.eventbus.CoreEvent
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe

abstract class TodoActionRecorder : IActionRecorder() {
    companion object {
        private val logTag = "TodoActionRecorder"
    }

    protected val closedKeys = ArrayList<String>()
    protected val deletedKeys = ArrayList<String>()
    protected val reopenedKeys = ArrayList<String>()
    override fun clearRecords() {
        deletedKeys.clear()
        reopenedKeys.clear()
        closedKeys.clear()
    }

    @Subscribe
    fun onSubscribeEvent(event: CoreEvent) {
        when (event.id) {
            512 -> {
                Log.d(logTag, "Todo deleted: " + event.source + " " + event.obj)
                // Deleted keys stay until clearRecords, so a deleted to-do is hidden by both
                // subclasses.
                deletedKeys.add(getKey(event.source as String, event.obj as Long))
            }
            513 -> {
                Log.d(logTag, "Todo reopen: " + event.source + " " + event.obj)
                // Reopening takes the key out of closedKeys and closing takes it out of
                // reopenedKeys, so a to-do reopened after closing passes the open filter again and
                // is dropped by the closed one.
                val key = getKey(event.source as String, event.obj as Long)
                reopenedKeys.add(key)
                closedKeys.remove(key)
            }
            514 -> {
                Log.d(logTag, "Todo closed: " + event.source + " " + event.obj)
                val key = getKey(event.source as String, event.obj as Long)
                closedKeys.add(key)
                reopenedKeys.remove(key)
            }
            else -> {
            }
        }
    }
}
