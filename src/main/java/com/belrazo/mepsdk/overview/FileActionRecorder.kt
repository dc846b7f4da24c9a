/*
 * Filters file search results against deletions seen on the event bus: onSubscribeEvent records a
 * key per deleted sequence, and filter drops items whose key was recorded or whose parent folder
 * has type 20. Records last until clearRecords, which start and stop call.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.interactor.GlobalSearchInteractor
import com.belrazo.binder.ui.eventbus.CoreEvent
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe

class FileActionRecorder : IActionRecorder() {
    companion object {
        private val logTag = "FileActionRecorder"
    }

    private val deletedKeys = ArrayList<String>()
    override fun clearRecords() {
        deletedKeys.clear()
    }

    override fun filter(items: List<GlobalSearchInteractor.Item>): List<GlobalSearchInteractor.Item> {
        val result = ArrayList<GlobalSearchInteractor.Item>()
        for (item in items) {
            // Every item must carry a BinderFile; any other entity makes the cast throw
            // ClassCastException.
            val file = item.entity as BinderFile
            val key = getKey(item.boardId, file.sequence)
            // files whose parent folder has type 20 are left out as well
            val parent = file.parent
            val deleted = (parent != null && parent.type == 20)
                    || deletedKeys.contains(key)
            if (!deleted) {
                result.add(item)
            }
        }
        return result
    }

    @Subscribe
    fun onSubscribeEvent(event: CoreEvent) {
        when (event.id) {
            508 -> {
                // Event 508 carries the board id in source and a list of sequences in obj, so one
                // event can add several keys.
                for (seq in event.obj as List<*>) {
                    Log.d(logTag, "file deleted: " + event.source + " " + seq)
                    deletedKeys.add(getKey(event.source as String, seq as Long))
                }
            }
            else -> {
            }
        }
    }
}
