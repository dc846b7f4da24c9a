package com.belrazo.mepsdk.notifications

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.entity.UserNotification
import com.belrazo.binder.model.entity.UserRelation
import com.belrazo.binder.model.entity.UserTeam
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

interface NotificationsContract {

    interface View : MvpView {
        fun setUserNotifications(userNotifications: List<UserNotification>)
        fun addUserNotifications(userNotifications: List<UserNotification>)
        fun updateUserNotifications(userNotifications: List<UserNotification>)
        fun deleteUserNotifications(userNotifications: List<UserNotification>)
        /**
         * Reports a failed dismiss of one notification, and the flag marks a network cause.
         */
        fun dismissError(userNotification: UserNotification, isNetWorkError: Boolean)
        fun dismissAllError(isNetWorkError: Boolean)
        fun showNotExistDialog(userNotification: UserNotification)
        /**
         * Carries both the object that was being loaded and the notification it came from.
         */
        fun showCommonErrorDialog(baseObject: EntityBase, userNotification: UserNotification, isNetWorkError: Boolean)
    }

    interface Presenter : MvpPresenter<View, Void> {
        /**
         * Each returns null when there is no such relation, binder or team.
         */
        fun findRelation(userId: String): UserRelation?
        fun findRelationBinder(relation: UserRelation): UserBinder?
        fun findTeam(teamId: String): UserTeam?
        fun dismiss(userNotification: UserNotification)
        fun dismissAll()
        /**
         * Its failures come back through showNotExistDialog or showCommonErrorDialog, which take
         * the same object and notification.
         */
        fun loadBinder(baseObject: EntityBase, userNotification: UserNotification)
        /**
         * Each open call takes the item together with a sequence number.
         */
        fun openTransaction(transaction: BinderTransaction, sequence: Long)
        fun openSignature(signature: SignatureFile, sequence: Long)
        fun openTodo(todo: BinderTodo, sequence: Long)
        fun updateAccessTime()
    }

}
