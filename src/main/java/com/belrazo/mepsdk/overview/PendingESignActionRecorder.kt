/*
 * Filters pending e-sign search results using deleted, declined and completed signature keys
 * collected from the event bus. onSubscribeEvent turns events 509, 510 and 511 into keys of board
 * id plus sequence, and filter drops signature files with any such key. Only items holding neither
 * BinderTodo nor BinderTransaction are checked, so to-do and transaction items always pass.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.GlobalSearchInteractor
import com.belrazo.binder.ui.eventbus.CoreEvent
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe

class PendingESignActionRecorder : IActionRecorder() {
    companion object {
        private val logTag = "PendingESignActionRecorder"
    }

    /**
     * clearRecords empties all three lists on start and stop, so filter only sees events received
     * since the last start.
     */
    private val deletedKeys = ArrayList<String>()
    private val declinedKeys = ArrayList<String>()
    private val completedKeys = ArrayList<String>()
    override fun clearRecords() {
        deletedKeys.clear()
        completedKeys.clear()
        declinedKeys.clear()
    }

    override fun filter(items: List<GlobalSearchInteractor.Item>): List<GlobalSearchInteractor.Item> {
        val result = ArrayList<GlobalSearchInteractor.Item>()
        for (item in items) {
            var filter = false
            if (item.entity is BinderTodo) {

            } else if (item.entity is BinderTransaction) {

            } else {
                // Signature file
                val file = item.entity as SignatureFile
                // Any remaining entity must be a SignatureFile or the cast throws
                // ClassCastException.
                val key = getKey(item.boardId, file.sequence)
                if (completedKeys.contains(key) ||
                    declinedKeys.contains(key) ||
                    deletedKeys.contains(key)
                ) {
                    filter = true
                }
            }
            if (!filter) {
                result.add(item)
            }
        }
        return result
    }

    @Subscribe
    fun onSubscribeEvent(event: CoreEvent) {
        when (event.id) {
            509 -> {
                Log.d(logTag, "ESign deleted: " + event.source + " " + event.obj)
                // Each of these events carries the board id in source and a single sequence as a
                // Long in obj.
                deletedKeys.add(getKey(event.source as String, event.obj as Long))
            }
            510 -> {
                Log.d(logTag, "ESign declined: " + event.source + " " + event.obj)
                declinedKeys.add(getKey(event.source as String, event.obj as Long))
            }
            511 -> {
                Log.d(logTag, "ESign completed: " + event.source + " " + event.obj)
                completedKeys.add(getKey(event.source as String, event.obj as Long))
            }
            else -> {
            }
        }
    }
}
