/*
 * Drives a notifications screen: it loads the user's teams, then subscribes to user notification
 * changes and passes each batch (init, create, update, delete) to the view as a list. initialize
 * must run before onViewCreate or cleanup, because it sets the lateinit managers they use. Opening
 * a notification's target goes loadBinder, then fetchAndOpen, then an open method: it checks that
 * the binder exists, fetches the entity with a sequence chosen by type, and opens the chat at the
 * feed sequence. The view, the team cache and at most one fetcher are shared between these calls.
 */
package com.belrazo.mepsdk.notifications

import android.os.Handler
import android.os.Looper
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.entity.UserNotification
import com.belrazo.binder.model.entity.UserRelation
import com.belrazo.binder.model.entity.UserTeam
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.UserTeamsInteractor
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl
import com.belrazo.core.MEPCoreManager
import com.belrazo.core.MXObjectsListener2
import com.belrazo.core.UserNotificationManager
import com.belrazo.mepsdk.MEPClient
import com.belrazo.mepsdk.overview.BinderEntityFetcher
import com.belrazo.sdk.chat.impl.ChatControllerImpl
import com.belrazo.sdk.common.ApiCallback
import com.belrazo.sdk.common.impl.ActionListenerManager
import com.belrazo.sdk.common.impl.InteractorFactory

class NotificationsPresenter : NotificationsContract.Presenter, MXObjectsListener2<UserNotification>, UserTeamsInteractor.OnUserTeamCallback {
    /**
     * Set to null by onViewDestroy, and every callback reaches it through ?., so results that
     * arrive after the view is gone are dropped.
     */
    var mView: NotificationsContract.View? = null
    /**
     * Set only in initialize, and using it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUserNotificationManager: UserNotificationManager
    lateinit var userTeamsInteractor: UserTeamsInteractor
    /**
     * Holds the one fetch in progress, and cancelFetch releases it and sets this back to null.
     */
    private var entityFetcher: BinderEntityFetcher? = null
    /**
     * Team cache read by findTeam; it is refilled when the team subscription completes and then
     * changed by the onTeams callbacks.
     */
    val mTeams: MutableList<UserTeam> = ArrayList()

    override fun initialize(data: Void?) {
        mUserNotificationManager = MEPCoreManager.getInstance().userNotificationManager
        userTeamsInteractor = UserTeamsInteractorImpl()
        userTeamsInteractor.setOnUserTeamCallback(this)
    }

    override fun onViewCreate(view: NotificationsContract.View?) {
        mView = view
        // Stays shown until onInit delivers the first notification snapshot.
        view?.showProgress()
        userTeamsInteractor.subscribe(object : Interactor.Callback<Collection<UserTeam>> {
            override fun onCompleted(response: Collection<UserTeam>?) {
                // Clearing first means a repeated completion replaces the cache instead of adding
                // duplicate teams.
                mTeams.clear()
                response?.let {
                    mTeams.addAll(it)
                }
                // Subscribing only after the teams are stored means findTeam can already resolve
                // teams when the first notifications reach the view.
                mUserNotificationManager.subscribe(this@NotificationsPresenter)
            }

            override fun onError(errorCode: Int, message: String?) {
                // A team error still starts the notification subscription; mTeams keeps whatever
                // it held, possibly nothing, so findTeam may return null.
                mUserNotificationManager.subscribe(this@NotificationsPresenter)
            }
        })
    }

    override fun onViewDestroy() {
        mView = null
    }

    override fun cleanup() {
        mUserNotificationManager.unsubscribe(this)
        userTeamsInteractor.cleanup()
    }

    override fun updateAccessTime() {
        mUserNotificationManager.updateAccessedTime()
    }

    override fun dismiss(userNotification: UserNotification) {
        mUserNotificationManager.dismiss(userNotification, object : Interactor.Callback<Void> {
            override fun onCompleted(response: Void?) {
            }

            override fun onError(errorCode: Int, message: String?) {
                // The view gets a flag that is true only for error code 3000; success does nothing
                // here.
                val isCoreError = errorCode == 3000
                mView?.dismissError(userNotification, isCoreError)
            }
        })
    }

    override fun dismissAll() {
        // Passes the current wall-clock time in milliseconds along with the request.
        mUserNotificationManager.dismissAll(System.currentTimeMillis(), object : Interactor.Callback<Void> {
            override fun onCompleted(response: Void?) {
            }

            override fun onError(errorCode: Int, message: String?) {
                val isCoreError = errorCode == 3000
                mView?.dismissAllError(isCoreError)
            }
        })
    }

    override fun findRelation(userId: String): UserRelation? {
        return MEPCoreManager.getInstance().mepContactManager.findRelation(userId)
    }

    override fun findRelationBinder(relation: UserRelation): UserBinder? {
        // Looks for the relation conversation first and falls back to the private conversation;
        // the result is null if neither exists.
        var binder = MEPCoreManager.getInstance().conversationManager.findMyRelationConversation(relation.userId)
        if (binder == null) {
            binder = MEPCoreManager.getInstance().conversationManager.findPrivateConversation(relation.userId)
        }
        return binder
    }

    override fun findTeam(teamId: String): UserTeam? {
        // Linear scan that returns the first team with a matching id, or null if the cache has
        // none.
        for (team in mTeams) {
            if (teamId == team.teamId) return team
        }
        return null
    }

    private fun cancelFetch() {
        entityFetcher?.cleanup()
        entityFetcher = null
    }

    override fun loadBinder(baseObject: EntityBase, userNotification: UserNotification) {
        mView?.showProgress()
        // Checks that the binder still exists before fetching the entity; progress stays visible
        // on the success path, and a null binder shows the not-exist dialog.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(baseObject.objectId, object : Interactor.Callback<UserBinder?> {
            override fun onCompleted(userBinder: UserBinder?) {
                if (userBinder == null) {
                    mView?.hideProgress()
                    mView?.showNotExistDialog(userNotification)
                } else {
                    fetchAndOpen(baseObject, userNotification)
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
                val isCoreError = errorCode == 3000
                mView?.showCommonErrorDialog(baseObject, userNotification, isCoreError)
            }
        })
    }

    override fun onCreated(objects: Collection<UserNotification>?) {
        // Copies into a new list, so a null batch reaches the view as an empty list, never as
        // null; the three handlers below do the same.
        val items = ArrayList<UserNotification>()
        objects?.let { items.addAll(it) }
        mView?.addUserNotifications(items)
    }

    override fun onUpdated(objects: Collection<UserNotification>?) {
        val items = ArrayList<UserNotification>()
        objects?.let { items.addAll(it) }
        mView?.updateUserNotifications(items)
    }

    override fun onDeleted(objects: Collection<UserNotification>?) {
        val items = ArrayList<UserNotification>()
        objects?.let { items.addAll(it) }
        mView?.deleteUserNotifications(items)
    }

    override fun onInit(objects: Collection<UserNotification>?) {
        // The initial snapshot hides the progress shown in onViewCreate.
        mView?.hideProgress()
        val items = ArrayList<UserNotification>()
        objects?.let { items.addAll(it) }
        mView?.setUserNotifications(items)
    }

    override fun onTeamsCreated(teams: Collection<UserTeam>?) {
        if (teams != null) {
            mTeams.addAll(teams)
        }
    }

    override fun onTeamsDeleted(teams: Collection<UserTeam>?) {
        if (teams != null) {
            // Removal depends on how UserTeam defines equality.
            mTeams.removeAll(teams)
        }
    }

    /**
     * Updates leave mTeams unchanged.
     */
    override fun onTeamsUpdated(teams: Collection<UserTeam>?) {
    }

    private fun fetchAndOpen(entity: EntityBase, userNotification: UserNotification) {
        // Releases any earlier fetch, so starting a new open replaces one still in progress.
        cancelFetch()
        var sequence: Long = 0
        var entityType = ""
        when (entity) {
            is BinderTodo -> {
                sequence = userNotification.toDoSequence
                entityType = "todo"
            }
            is SignatureFile -> {
                sequence = userNotification.eSignSequence
                entityType = "signature"
            }
            is BinderTransaction -> {
                sequence = userNotification.transactionSequence
                entityType = "transaction"
            }
        }
        entityFetcher = BinderEntityFetcher(entity.objectId, entityType, sequence, object : Interactor.Callback<EntityBase?> {
            override fun onCompleted(entity1: EntityBase?) {
                // The fetcher is released before the result is handled, so entityFetcher is null
                // again when the chat opens.
                cancelFetch()
                if (entity1 != null) {
                    // The fetched entity1 is only checked for null; the branch and the opened item
                    // come from the original entity.
                    when (entity) {
                        is BinderTodo -> {
                            openTodo(entity, userNotification.feedSequence)
                        }
                        is SignatureFile -> {
                            openSignature(entity, userNotification.feedSequence)
                        }
                        is BinderTransaction -> {
                            openTransaction(entity, userNotification.feedSequence)
                        }
                    }
                } else {
                    mView?.hideProgress()
                    mView?.showNotExistDialog(userNotification)
                }
            }

            // Error handling mirrors loadBinder, hiding progress and passing a flag that is true
            // only for code 3000.
            override fun onError(errorCode: Int, message: String) {
                cancelFetch()
                mView?.hideProgress()
                val isCoreError = errorCode == 3000
                mView?.showCommonErrorDialog(entity, userNotification, isCoreError)
            }
        })
        entityFetcher?.fetch()
    }

    override fun openTodo(todo: BinderTodo, sequence: Long) {
        // open binder and jump to message
        MEPClient.openChat(todo.objectId, sequence, object : ApiCallback<Void> {
            override fun onCompleted(result: Void?) {
                Handler(Looper.getMainLooper()).postDelayed({ openTodoChat(todo) }, 500)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {

            }
        })
    }

    private fun openTodoChat(todo: BinderTodo) {
        // Fetches the controller registered under the binder id with the key "ChatController"; the
        // cast throws if nothing is registered or it is another type.
        val controller = ActionListenerManager.getInstance().getObject(todo.objectId, "ChatController") as ChatControllerImpl
        controller.openTodo(todo.sequence.toString())
    }

    override fun openSignature(signature: SignatureFile, sequence: Long) {
        // open binder and jump to message
        MEPClient.openChat(signature.objectId, sequence, object : ApiCallback<Void> {
            override fun onCompleted(result: Void?) {
                Handler(Looper.getMainLooper()).postDelayed({ openSignatureChat(signature) }, 500)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {

            }
        })
    }

    private fun openSignatureChat(signature: SignatureFile) {
        val controller = ActionListenerManager.getInstance().getObject(signature.objectId, "ChatController") as ChatControllerImpl
        // Identifies the signature by its id rather than by a sequence.
        controller.openSignature(signature.id)
    }

    override fun openTransaction(transaction: BinderTransaction, sequence: Long) {
        // With a null callback, the transaction opens only at the feed sequence, with no follow-up
        // step in the chat.
        MEPClient.openChat(transaction.objectId, sequence, null)
    }
}
