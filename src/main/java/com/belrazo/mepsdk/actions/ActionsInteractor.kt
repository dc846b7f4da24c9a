/*
 * Declares how actions are loaded, paged and filtered, the callback that reports results or
 * errors, and the integer codes used as filter values.
 */
package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.BinderObject

interface ActionsInteractor {
    companion object {
        /**
         * Codes 1 to 7 name action kinds and 8 to 11 name creator or assignee conditions; filter
         * takes a set of them as an IntArray.
         */
        const val FILTER_TYPE_ACKNOWLEDEGE = 1
        const val FILTER_TYPE_APPROVAL = 2
        const val FILTER_TYPE_E_SIGN = 3
        const val FILTER_TYPE_FILE_REQUEST = 4
        const val FILTER_TYPE_MEET_REQUEST = 5
        const val FILTER_TYPE_TO_DO = 6
        const val FILTER_TYPE_TRANSACTION = 7
        const val FILTER_CREATE_BY_ME = 8
        const val FILTER_CREATE_BY_OTHERS = 9
        const val FILTER_ASSIGNED_TO_ME = 10
        const val FILTER_ASSIGNED_TO_OTHERS = 11
    }


    interface ActionsCallback {
        fun onActions(
            yourTurns: List<ActionEntity>,
            pendingActions: List<ActionEntity>,
            hasCompleted: Boolean
        )

        fun onCompletedActions(completedActions: MutableList<ActionEntity>, hasMore: Boolean)

        fun onError(errorCode: Int, message: String?)
    }

    fun init(binder: BinderObject?, callback: ActionsCallback)

    fun retrieveOpenActions()

    fun retrieveCompletesActions()

    fun loadMore()

    fun filter(filters: IntArray?, isPending: Boolean, callback: ActionsCallback)

    fun cleanup()
}
