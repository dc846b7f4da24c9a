package com.belrazo.mepsdk.actions

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.common.MXProgressHUD
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.vo.BinderTodoVO
import com.belrazo.core.ConversationManager
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.overview.BinderEntityFetcher

import org.parceler.Parcels

class OverViewCompletedActionsFragment : ActionsCompletedFragment() {
    /**
     * Holds the fetch in progress and is null when idle; cancelFetch calls cleanup on it and
     * clears it.
     */
    private var fetcher: BinderEntityFetcher? = null

    public override fun onDestroy() {
        super.onDestroy()
        // Cleans up any fetch still pending when the fragment is destroyed.
        cancelFetch()
    }

    override fun onEntityItemClick(actionEntity: ActionEntity) {
        // Set on every tap, before the fetch starts and whatever its outcome.
        setShouldRetrieve(true)
        // Cancelling the HUD drops the fetch. The cancelFetch right after releases any fetch left
        // from an earlier tap before the field is replaced.
        MXProgressHUD.show(context, true) { dialogInterface -> cancelFetch() }
        cancelFetch()
        // The type and sequence default to "signature" and 0, which an unmatched entity keeps. For
        // example, a BinderTransaction with sequence 7 gives ("transaction", 7).
        var type: String = "signature"
        var seq: Long = 0
        val entity = actionEntity.entity
        if (entity is SignatureFile) {
            seq = (entity as SignatureFile?)!!.sequence
        } else if (entity is BinderTodo) {
            type = "todo"
            seq = (entity as BinderTodo?)!!.sequence
        } else if (entity is BinderTransaction) {
            type = "transaction"
            seq = (entity as BinderTransaction?)!!.sequence
        }
        // A null binderId leaves fetcher null, so the fetch() call below does nothing.
        fetcher = actionEntity.binderId?.let {
            BinderEntityFetcher(it, type, seq, object : Interactor.Callback<EntityBase?> {
                override fun onError(errorCode: Int, message: String) {
                    // Releases the fetcher and closes the HUD first; Retry in each dialog calls
                    // onEntityItemClick again with the same item.
                    cancelFetch()
                    MXProgressHUD.dismiss()
                    // Only error code 3000 triggers a network check against the application
                    // context. Other codes show the generic error dialog.
                    if (errorCode != 3000) {
                        showErrorDialog(DialogInterface.OnClickListener { dialog, which -> onEntityItemClick(actionEntity) })
                    } else {
                        if (!AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                            showNoNetworkDialog(DialogInterface.OnClickListener { dialog, which -> onEntityItemClick(actionEntity) })
                        } else {
                            showErrorDialog(DialogInterface.OnClickListener { dialog, which -> onEntityItemClick(actionEntity) })
                        }
                    }
                }

                override fun onCompleted(response: EntityBase?) {
                    cancelFetch()
                    MXProgressHUD.dismiss()
                    // A null result closes the HUD and returns without showing a dialog.
                    if (response == null) {
                        return
                    }
                    val cm: ConversationManager = MEPCoreManager.getInstance().getConversationManager()
                    // binderId was non-null when the fetcher was built inside binderId?.let. A
                    // binder the conversation manager no longer knows gets the removed-content
                    // dialog.
                    if (cm.find(actionEntity.binderId!!) == null) {
                        showContentRemovedDialog()
                        return
                    }
                    val binder = BinderObject(actionEntity.binderId)
                    if (response is SignatureFile) {
                        val feedSequence = actionEntity.feedSequence
                        // The signature viewer opens only when the item carries a feed sequence.
                        if (feedSequence != null) {
                            Navigator.navigateToViewSignAtFile(
                                context,
                                binder,
                                response,
                                false,
                                feedSequence.toLong()
                            )
                        }
                    } else if (response is BinderTodo) {
                        val args = Bundle()
                        val todoVO = BinderTodoVO()
                        todoVO.copyFrom(actionEntity.entity as BinderTodo?)
                        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO))
                        args.putInt("arg_start_from_tag", 4)
                        val feedSequence = actionEntity.feedSequence
                        if (feedSequence != null) {
                            args.putLong("feed_sequence", feedSequence.toLong())
                        }
                        args.putBoolean("extra_need_clear_focus_for_edittext", true)
                        UIDevice.showAdaptiveUI(
                            activity,
                            MXStackActivity::class.java,
                            TodoDetailsFragment::class.java.name,
                            args,
                            TodoDetailsFragment.TAG
                        )
                    } else if (response is BinderTransaction) {
                        (mPresenter as ActionsCompletedContract.Presenter).fetchFlow(
                            response,
                            object : Interactor.Callback<BinderFlow> {
                                override fun onError(errorCode: Int, errorMsg: String) {}
                                override fun onCompleted(flow: BinderFlow?) {
                                    // The flow arrives in a later callback, so this stops before
                                    // navigating once the fragment has lost its activity.
                                    if (activity == null) {
                                        return
                                    }
                                    // response is the outer fetched transaction, already known to
                                    // be non-null at this point. The fetched flow is named flow to
                                    // keep the two apart.
                                    if (null != response) {
                                        val args = Bundle()
                                        args.putInt("arg_start_from_tag", 5)
                                        val feedSequence = actionEntity.feedSequence
                                        if (feedSequence != null) {
                                            args.putLong(
                                                "feed_sequence",
                                                feedSequence.toLong()
                                            )
                                        }
                                        // Opens the flow screen with the fetched flow and start
                                        // tag 5, plus the feed sequence when there is one.
                                        Navigator.navigateToFlow(context, flow, args)
                                    }
                                }
                            })
                    }
                }
            })
        }
        fetcher?.fetch()
    }

    /**
     * Does nothing when no fetch is pending, so repeated calls from the callbacks, the HUD
     * listener and onDestroy do not conflict.
     */
    private fun cancelFetch() {
        if (null != fetcher) {
            fetcher!!.cleanup()
            fetcher = null
        }
    }

    /**
     * Shows nothing when the fragment has no context. Retry runs the given listener, and Dismiss
     * only closes the dialog.
     */
    private fun showNoNetworkDialog(l: DialogInterface.OnClickListener) {
        val context: Context? = context
        val builder = context?.let { BrandingAlertDialog.Builder(it) }
        builder?.setTitle(R.string.No_Internet_Connection)?.setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
            ?.setNegativeButton(R.string.Dismiss, null)
            ?.setPositiveButton(R.string.Retry, l)
        builder?.show()
    }

    /**
     * Same construction as the no-network dialog, with a generic error title and message.
     */
    private fun showErrorDialog(l: DialogInterface.OnClickListener) {
        val context: Context? = context
        val builder = context?.let { BrandingAlertDialog.Builder(it) }
        builder?.setTitle(R.string.Something_went_wrong)
            ?.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
            ?.setNegativeButton(R.string.Dismiss, null)
            ?.setPositiveButton(R.string.Retry, l)
        builder?.show()
    }

    /**
     * Only a Dismiss button, since there is nothing to retry.
     */
    private fun showContentRemovedDialog() {
        val context: Context? = context
        val builder = context?.let { BrandingAlertDialog.Builder(it) }
        builder?.setTitle(R.string.No_longer_exists)?.setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
            ?.setPositiveButton(R.string.Dismiss, null)
        builder?.show()
    }
}
