package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.interactor.GlobalSearchInteractor

class CloseTodoActionRecorder : TodoActionRecorder() {
    override fun filter(items: List<GlobalSearchInteractor.Item>): List<GlobalSearchInteractor.Item> {
        val result = ArrayList<GlobalSearchInteractor.Item>()
        for (item in items) {
            val todo = item.entity as BinderTodo
            val key = getKey(item.boardId, todo.sequence)
            if (!reopenedKeys.contains(key) && !deletedKeys.contains(key)) {
                result.add(item)
            }
        }
        return result
    }
}
