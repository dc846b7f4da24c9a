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

class OverViewActionsFragment : ActionsFragment() {
    /**
     * Holds the fetch in progress and is null when idle; cancelFetch calls cleanup on it and drops
     * the reference.
     */
    private var fetcher: BinderEntityFetcher? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment for options-menu callbacks.
        setHasOptionsMenu(true)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Cleans up any fetch still pending when the fragment is destroyed.
        cancelFetch()
    }

    override fun onEntityItemClick(actionEntity: ActionEntity) {
        // The refresh flag is set before the network check, so it is set even when that check
        // returns early.
        setNeedRefresh(true)
        if (!AndroidUtils.isNetworkAvailable(context)) {
            // Retry re-runs this whole method for the same item, so the network check runs again.
            showNoNetworkDialog(DialogInterface.OnClickListener { di, which -> onEntityItemClick(actionEntity) })
            return
        }
        // Cancelling the HUD drops the fetch. The cancelFetch right after clears any fetch left
        // from an earlier tap before the field is replaced.
        MXProgressHUD.show(context, true) { dialogInterface -> cancelFetch() }
        cancelFetch()
        var type: String = "signature"
        var seq: Long = 0
        val entity = actionEntity.entity
        if (entity is SignatureFile) {
            seq = entity.sequence
        } else if (entity is BinderTodo) {
            type = "todo"
            seq = entity.sequence
        } else if (entity is BinderTransaction) {
            type = "transaction"
            seq = entity.sequence
        }
        // When binderId is null no fetcher is built, so fetcher stays null and the fetch() call
        // below does nothing.
        fetcher = actionEntity.binderId?.let {
            BinderEntityFetcher(
                it, type, seq, object : Interactor.Callback<EntityBase?> {
                    override fun onError(errorCode: Int, message: String) {
                        // Releases the fetcher and closes the HUD before picking a dialog; every
                        // dialog's Retry calls onEntityItemClick again with the same item.
                        cancelFetch()
                        MXProgressHUD.dismiss()
                        // Only error code 3000 gets a fresh network check, made with the
                        // application context. Any other code goes straight to the generic error
                        // dialog.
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
                        // A null result is treated the same as removed content.
                        if (response == null) {
                            showContentRemovedDialog()
                            return
                        }
                        val cm: ConversationManager = MEPCoreManager.getInstance().getConversationManager()
                        // The binder must still be known to the conversation manager, or the
                        // removed-content dialog shows. binderId was non-null when the fetcher was
                        // built, because it is only built inside binderId?.let.
                        if (cm.find(actionEntity.binderId!!) == null) {
                            showContentRemovedDialog()
                            return
                        }
                        val binder = BinderObject(actionEntity.binderId)
                        if (response is SignatureFile) {
                            val feedSequence = actionEntity.feedSequence
                            // The signature viewer opens only when the item carries a feed
                            // sequence.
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
                                args.putLong(
                                    "feed_sequence",
                                    feedSequence.toLong()
                                )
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
                            (mPresenter as ActionsContract.Presenter).fetchFlow(
                                response,
                                object : Interactor.Callback<BinderFlow> {
                                    override fun onError(errorCode: Int, errorMsg: String) {}
                                    override fun onCompleted(response: BinderFlow?) {
                                        // The flow arrives in a later callback, so a fragment that
                                        // no longer has an activity stops here without navigating.
                                        if (activity == null) {
                                            return
                                        }
                                        val args = Bundle()
                                        args.putInt(
                                            "arg_start_from_tag",
                                            5
                                        )
                                        val feedSequence = actionEntity.feedSequence
                                        if (feedSequence != null) {
                                            args.putLong(
                                                "feed_sequence",
                                                feedSequence.toLong()
                                            )
                                        }
                                        // Here response is the fetched BinderFlow, which shadows
                                        // the outer transaction response.
                                        Navigator.navigateToFlow(context, response, args)
                                    }
                                })
                        }
                    }
                })
        }
        fetcher?.fetch()
    }

    /**
     * Sets the refresh flag, then opens the completed-actions list in a stack activity and hands
     * it this fragment's own arguments.
     */
    override fun onCompletedItemClick() {
        setNeedRefresh(true)
        UIDevice.showAdaptiveUI(
            activity,
            MXStackActivity::class.java,
            OverViewCompletedActionsFragment::class.java,
            arguments
        )
    }

    /**
     * Does nothing when no fetch is pending, so the HUD listener, both callbacks and onDestroy can
     * all call it in any order.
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
     * Built the same way as the no-network dialog, with the given listener behind Retry.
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
     * Offers only Dismiss, with no retry.
     */
    private fun showContentRemovedDialog() {
        val context: Context? = context
        val builder = context?.let { BrandingAlertDialog.Builder(it) }
        builder?.setTitle(R.string.No_longer_exists)?.setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
            ?.setPositiveButton(R.string.Dismiss, null)
        builder?.show()
    }
}
