/*
 * Renders one action item (approval, acknowledgement or file request, chosen by mBaseObject.type)
 * in a transaction list: its type label and icon, due date, up to two action buttons and its
 * attachments. A button click goes through onActionButtonClick, which either calls
 * mTransactionButtonActionsListener directly or first opens an acknowledge review page, an
 * acknowledge dialog or a file upload screen. When an action is sent, mIsActionProcessing is set
 * and animateActionButtons turns the buttons into a processing view. showActionButtons later sees
 * that flag and shows the result label, then resets the flags and calls reloadSteps after a delay.
 * actionHandled and the stored mDoActionStep and mDoActionStepAction carry state between these
 * calls.
 */
package com.belrazo.binder.ui.action

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.ui.acknowledgement.AcknowledgeReviewFragment
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.branding.widget.TransactionButton
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.filerequest.FileRequestUploadFilesFragment
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder
import com.belrazo.binder.ui.flow.transaction.TransactionViewHolder
import com.belrazo.binder.ui.flow.transaction.detail.TransactionV3ViewHolder
import com.belrazo.binder.ui.util.DateFormatNewUtil
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.binder.ui.vo.BinderTransactionVO
import com.belrazo.mepsdk.R
import org.parceler.Parcels

/**
 * All constructor arguments are passed unchanged to TransactionV3ViewHolder; the nullable itemView
 * must still be non-null, because init dereferences it with !!.
 */
class ActionDetailsViewHolder(
    context: Context?,
    itemView: View?,
    onItemClickListener: BaseFlowDetailsViewHolder.OnItemClickListener?,
    transactionButtonActionsListener: TransactionViewHolder.TransactionButtonActions?,
    isFromOverView: Boolean
) : TransactionV3ViewHolder(context, itemView, onItemClickListener, transactionButtonActionsListener, isFromOverView) {
    /**
     * Assigned in init from btn_action_1 and btn_action_2. Click handling tells the two buttons
     * apart by reference equality, and animateActionButtons tells them apart by view id.
     */
    private lateinit var mActionButton1: TransactionButton
    private lateinit var mActionButton2: TransactionButton
    var mTypeTv: TextView? = null
    var mTypeIv: ImageView? = null
    var mFRInfoTv: TextView? = null
    var mFileRequestLayout: View? = null
    var mFileRequestAttachmentLayout: LinearLayout? = null
    /**
     * Becomes true once showActionButtons shows a result label. While it is true, repeated
     * showActionButtons calls skip the result branch and the processing spinner is not started.
     * Both delayed reset blocks clear it again.
     */
    private var actionHandled: Boolean = false

    init {
        // A null itemView throws here, so callers must pass a real view despite the nullable
        // parameter type.
        mActionButton1 = itemView!!.findViewById(R.id.btn_action_1)
        mActionButton2 = itemView.findViewById(R.id.btn_action_2)
        mTypeTv = itemView.findViewById(R.id.tv_type)
        mTypeIv = itemView.findViewById(R.id.iv_type)
        mFRInfoTv = itemView.findViewById(R.id.tv_fr_info)
        mFileRequestLayout = itemView.findViewById(R.id.layout_file_request)
        mFileRequestAttachmentLayout =
            itemView.findViewById(R.id.layout_transaction_attachment_list_2)
    }

    /**
     * super runs first so the base fields are bound before the type-specific label and icon are
     * set. A type other than 10, 20 or 30 leaves the label and icon as they were, and only type 30
     * makes the file-request block visible.
     */
    override fun onBindViewHolder(position: Int) {
        super.onBindViewHolder(position)
        when (mBaseObject.type) {
            10 -> {
                mTypeTv?.setText(R.string.Approval)
                mTypeIv?.setImageResource(R.drawable.ic_action_type_approval)
            }
            20 -> {
                mTypeTv?.setText(R.string.Acknowledgement)
                mTypeIv?.setImageResource(R.drawable.ic_action_type_ackownledgement)
            }
            30 -> {
                mFileRequestLayout?.visibility = View.VISIBLE
                mTypeTv?.setText(R.string.File_Request)
                mTypeIv?.setImageResource(R.drawable.ic_action_type_file_request)
            }
        }
    }

    /**
     * Hides the due date when expiryDate is zero or negative. With status 30 or above the text is
     * always grey. Below 30 it turns red when the date is today or already past, and grey
     * otherwise. For example, status 10 with endAt one hour ago gives red, while status 30 with
     * the same endAt gives grey.
     */
    override fun setExpiryDate() {
        val status = mBaseObject.status
        val endAt = mBaseObject.expiryDate

        mExpiryDateTv?.let {
            it.visibility = if (endAt > 0) View.VISIBLE else View.GONE
            if (endAt > 0) {
                it.text =
                    DateFormatNewUtil.formatTransactionNewActionDueDate(mContext, endAt, status >= 30)
                if (status >= 30) {
                    it.setTextColor(mContext.resources.getColor(R.color.mxCommon3_60))
                } else {
                    if (DateFormatNewUtil.isToday(endAt)) {
                        it.setTextColor(mContext.resources.getColor(R.color.red))
                    } else if (endAt < System.currentTimeMillis()) {
                        it.setTextColor(mContext.resources.getColor(R.color.red))
                    } else {
                        it.setTextColor(mContext.resources.getColor(R.color.mxCommon3_60))
                    }
                }
            }
        }
    }

    /**
     * Looks the button up by its index so onActionButtonClick receives the same TransactionButton
     * instance it compares against mActionButton1.
     */
    private fun handleActionButtonClick(
        buttons: List<*>,
        id: Int,
        transaction: BinderTransaction,
        step: BinderTransaction.Step,
        action: BinderTransaction.StepAction,
        v: View
    ) {
        val b = buttons[id] as TransactionButton
        onActionButtonClick(b, transaction, step, action)
    }

    /**
     * Hides the container and both buttons first, so a recycled holder never keeps buttons from an
     * earlier bind. When actions is null or empty, everything stays hidden.
     */
    override fun updateActionButtons(
        transaction: BinderTransaction,
        step: BinderTransaction.Step,
        isEnable: Boolean
    ) {
        mButtonsLayout?.visibility = View.GONE
        mActionButton1.visibility = View.GONE
        mActionButton2.visibility = View.GONE
        val actions = step.actions
        if (actions == null || actions.isEmpty()) {
            mButtonsLayout?.visibility = View.GONE
            return
        } else {
            mButtonsLayout?.visibility = View.VISIBLE
            var k = 0
            // Only two buttons exist, so indexing with k assumes the step has at most two actions.
            val buttons = listOf(mActionButton1, mActionButton2)
            for (action in actions) {
                // id is a fresh val on each pass, so each click lambda keeps its own index while k
                // keeps counting up on the listener line.
                val id = k
                buttons[id].visibility = View.VISIBLE
                // A button is enabled only when the caller allows it and mCanWrite is true.
                buttons[id].isEnabled = isEnable && mCanWrite
                buttons[id].setUIStyle(action.mStyle)
                buttons[id].tag = action
                when (action.mType) {
                    "ACTION_TYPE_APPROVE" -> buttons[id].setText(R.string.Approve)
                    "ACTION_TYPE_CONFIRM" -> buttons[id].setText(R.string.Confirm)
                    "ACTION_TYPE_DECLINE" -> buttons[id].setText(R.string.Decline)
                    "ACTION_TYPE_REOPEN" -> buttons[id].setText(R.string.Reopen)
                    "ACTION_TYPE_ACKNOWLEDGE" -> if (action.mForceRead && transaction.references.isNotEmpty()) buttons[id].setText(
                        R.string.Review_acknowledge
                    ) else buttons[id].setText(R.string.Acknowledge)
                    "ACTION_TYPE_UPLOAD" -> buttons[id].setText(R.string.Upload_Files)
                }
                buttons[k++].setOnClickListener { v -> handleActionButtonClick(buttons, id, transaction, step, action, v) }
            }
        }
    }

    /**
     * Dispatches on mBaseObject.type. Type 10 sends onAction with 30 for the first button and 20
     * for the second. Type 20 stores the step and action, then opens the review page or the
     * dialog. Type 30 on the first step opens the upload screen. On a later step, the first button
     * reopens steps[0] and the second sends onAction with 20.
     */
    override fun onActionButtonClick(
        button: TransactionButton,
        transaction: BinderTransaction,
        step: BinderTransaction.Step,
        action: BinderTransaction.StepAction
    ) {
        when (mBaseObject.type) {
            10 -> {
                // The flag is set before the listener call so that when showActionButtons runs
                // again it takes the processing branch instead of redrawing the buttons.
                mIsActionProcessing = true
                animateActionButtons(button, false)
                mTransactionButtonActionsListener?.onAction(
                    step,
                    action,
                    if (button == mActionButton1) {
                        30
                    } else {
                        20
                    })
            }
            20 -> {
                // These fields are read later by doActionAfterReadAttachment, which runs once the
                // review page or dialog completes the acknowledgement.
                mDoActionStep = step
                mDoActionStepAction = action

                // A force-read action with attachments goes to the acknowledge review page first,
                // otherwise the acknowledge dialog is shown.
                if (step.actions[0].mForceRead && transaction.getReferences().isNotEmpty()) {
                    openAcknowledgeReview()
                } else {
                    requestAcknowledgeDialog()
                }
            }
            30 -> {
                // indexOf returns 0 only for the first step; a step that is not in the list yields
                // -1 and falls into the else branch.
                if (transaction.steps.indexOf(step) == 0) {
                    openFileRequestUpload()
                } else {
                    mIsActionProcessing = true
                    animateActionButtons(button, false)
                    if (button == mActionButton1) {
                        mTransactionButtonActionsListener?.onReopen(transaction.steps[0])
                    } else {
                        mTransactionButtonActionsListener?.onAction(
                            step,
                            action,
                            20
                        )
                    }
                }

            }
        }
    }

    /**
     * Copies mBaseObject into a BinderTransactionVO, wraps it with Parceler, adds the binder id
     * and opens FileRequestUploadFilesFragment inside MXStackActivity through
     * UIDevice.showAdaptiveUI.
     */
    private fun openFileRequestUpload() {
        val bundle = Bundle()
        val vo = BinderTransactionVO()
        vo.copyFrom(mBaseObject)
        bundle.putParcelable("BinderTransactionVO", Parcels.wrap(vo))
        bundle.putString("dest_binder_id", mBaseObject.binderId)
        UIDevice.showAdaptiveUI(
            mContext,
            MXStackActivity::class.java,
            FileRequestUploadFilesFragment::class.java.name,
            bundle
        )
    }

    /**
     * Open the acknowledge review page
     */
    private fun openAcknowledgeReview() {
        // Builds the same parcelled BinderTransactionVO as the upload path, and also passes
        // mIsFromOverView so the review fragment knows where it was opened from.
        val bundle = Bundle()
        val vo = BinderTransactionVO()
        vo.copyFrom(mBaseObject)
        bundle.putParcelable("BinderTransactionVO", Parcels.wrap(vo))
        bundle.putBoolean("extra_is_from_transaction_overview", mIsFromOverView)
        UIDevice.showAdaptiveUI(
            mContext,
            MXStackActivity::class.java,
            AcknowledgeReviewFragment::class.java.name,
            bundle
        )
    }

    /**
     * Request the acknowledge dialog
     */
    private fun requestAcknowledgeDialog() {
        // Does nothing when no action listener is attached.
        mActionListener?.let {
            it.showAcknowledgeDialog()
        }
    }


    /**
     * Uses only the first entry of entity.files; a reference with no files adds no row. Type 30
     * rows go to the file-request list and show who submitted them. Other types go to
     * mAttachmentListLayout and show the file size. A file that is not a BinderFile gets an empty
     * name and no preview.
     */
    override fun addAttachmentItem(entity: BinderReference) {
        var file: EntityBase? = null
        val files: MutableList<out EntityBase>? = entity.files

        if (files != null && !files.isEmpty()) {
            file = files[0]
        }
        if (file != null) {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_item_action_attachments, null)
            if (mBaseObject.type == 30) {
                mFileRequestAttachmentLayout?.addView(itemView)
            } else {
                mAttachmentListLayout.addView(itemView)
            }

            val nameTv = itemView.findViewById(R.id.tv_name) as TextView
            val desTv = itemView.findViewById(R.id.tv_des) as TextView
            val imageIv = itemView.findViewById(R.id.iv_thumbnail) as ImageView
            // The description starts visible. The branches below may switch it to INVISIBLE rather
            // than GONE, which keeps the row height unchanged.
            desTv.visibility = View.VISIBLE

            if (mBaseObject.type == 30) {
                desTv.text = mContext.getString(R.string.Submitted_by_x, UserNameUtil.getDisplayName(entity.creator))
            } else {
                if (file is BinderFile) {

                    val size = AttachmentViewHolder.Utils.formatFileSize(mContext, file)
                    if (size.isNotEmpty()) {
                        desTv.text = size
                    } else {
                        desTv.visibility = View.INVISIBLE
                    }
                } else {
                    desTv.visibility = View.INVISIBLE
                }
            }


            if (file is BinderFile) {
                nameTv.text = AttachmentViewHolder.Utils.attachmentName(mContext, file)
            } else {
                nameTv.text = ""
            }

            if (file is BinderFile) {
                AttachmentViewHolder.Utils.loadPreview(file, imageIv)
            }

            // The file is captured in a val so the click lambda forwards exactly the entity this
            // row shows.
            val finalFileOrPage = file
            itemView.setOnClickListener { v ->
                if (mActionListener != null) {
                    mActionListener!!.onTransactionAttachmentItemClick(finalFileOrPage)
                }
            }
        }
    }


    /**
     * Type 30 lists attachments only when steps[0].status is 20; in every other state it shows
     * mFRInfoTv instead, and an empty list also shows mFRInfoTv. The early return keeps type 30
     * from touching the generic attachment layout. Every other type toggles
     * mTransactionAttachmentLayout and rebuilds mAttachmentListLayout.
     */
    override fun setTransactionAttachment(attachments: List<BinderReference>) {
        if (mBaseObject.type == 30) {
            // The cast requires every type 30 object to be a BinderTransaction with at least one
            // step.
            val binderTransaction: BinderTransaction = mBaseObject as BinderTransaction
            if (binderTransaction.steps[0].status == 20) {
                if (attachments.isNotEmpty()) {
                    mFileRequestAttachmentLayout?.visibility = View.VISIBLE
                    mFRInfoTv?.visibility = View.GONE
                } else {
                    mFileRequestAttachmentLayout?.visibility = View.GONE
                    mFRInfoTv?.visibility = View.VISIBLE
                }
                // Old rows are removed before new ones are added, so rebinding the same holder
                // does not duplicate attachments.
                mFileRequestAttachmentLayout?.removeAllViews()
                if (!attachments.isEmpty()) {
                    for (attachment in attachments) {
                        addAttachmentItem(attachment)
                    }
                }
            } else {
                mFileRequestAttachmentLayout?.visibility = View.GONE
                mFRInfoTv?.visibility = View.VISIBLE
            }
            return
        }
        if (!attachments.isEmpty()) {
            mTransactionAttachmentLayout.visibility = View.VISIBLE
        } else {
            mTransactionAttachmentLayout.visibility = View.GONE
        }

        // Cleared for the same reason as the file-request list: addAttachmentItem only appends
        // rows.
        mAttachmentListLayout?.removeAllViews()
        if (!attachments.isEmpty()) {
            for (attachment in attachments) {
                addAttachmentItem(attachment)
            }
        }
    }


    /**
     * Completes an acknowledgement after the review page or dialog. It relies on mDoActionStep and
     * mDoActionStepAction having been stored by a type 20 click. onlyOne is true, so both buttons
     * disappear without the slide animation and the spinner starts.
     */
    override fun doActionAfterReadAttachment() {
        mIsActionProcessing = true
        animateActionButtons(mActionButton1, true)
        mTransactionButtonActionsListener?.onAction(
            mDoActionStep,
            mDoActionStepAction,
            20
        )
    }

    /**
     * With onlyOne, both buttons are hidden at once. Otherwise the clicked button is widened while
     * the other slides off toward the outer edge. When the resize ends, both are hidden and the
     * processing view appears unless a result is already showing.
     */
    private fun animateActionButtons(view: View, onlyOne: Boolean) {
        if (onlyOne) {
            mActionButton2.visibility = View.GONE
            mActionButton1.visibility = View.GONE
            if (!actionHandled) {
                mProcessingView.visibility = View.VISIBLE
                mProcessingView.startAnimator()
            }
        } else {
            val margin = UIDevice.dip2px(ApplicationDelegate.getContext(), 8f)
            // Width 0 with weight 1 gives each button an equal share of the row, and this layout
            // is restored on both buttons when the animation ends.
            val animatorParams = LinearLayout.LayoutParams(
                0,
                mContext.resources.getDimensionPixelSize(R.dimen.transaction_button_height),
                1.0f
            )
            animatorParams.setMargins(margin, 0, margin, 0)
            // Pins the clicked button at its current pixel width so the width animator has a fixed
            // starting size to grow from.
            val dismissParams = LinearLayout.LayoutParams(
                view.width,
                mContext.resources.getDimensionPixelSize(R.dimen.transaction_button_height)
            )
            dismissParams.setMargins(margin, 0, margin, 0)
            // Example: for a 300 px button where 8 dp is 24 px, the distance is 324. The clicked
            // button grows from 300 to 648 px, and the other slides 324 px right when button 1 was
            // clicked or 324 px left when button 2 was clicked.
            val dismisssDistance =
                view.width + UIDevice.dip2px(ApplicationDelegate.getContext(), 8f)
            var dismissView: View
            var dismisssDistanceInternal: Int
            // Button 1 sits on the left, so its partner slides in the positive direction; for
            // button 2 the distance is negated.
            if (view.id == R.id.btn_action_1) {
                mActionButton2.layoutParams = animatorParams
                mActionButton1.layoutParams = dismissParams
                dismissView = mActionButton2
                dismisssDistanceInternal = dismisssDistance
            } else {
                mActionButton1.layoutParams = animatorParams
                mActionButton2.layoutParams = dismissParams
                dismissView = mActionButton1
                dismisssDistanceInternal = dismisssDistance.unaryMinus()
            }
            val resizeAnimtor =
                ValueAnimator.ofInt(view.width, dismisssDistance * 2)
            resizeAnimtor.duration = 500
            resizeAnimtor.addUpdateListener { animation -> updateViewWidth(view, animation) }

            val dismissAnimator = ObjectAnimator.ofFloat(
                dismissView,
                "translationX",
                0.0f,
                dismisssDistanceInternal.toFloat()
            ).setDuration(500)
            dismissAnimator.start()
            resizeAnimtor.start()

            // The listener is registered right after start but before the 500 ms animation can
            // finish, so onAnimationEnd is still delivered.
            resizeAnimtor.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Subtracting the slide distance from x brings translationX back to zero, so
                    // the view is back in place when it is reused.
                    dismissView.x = dismissView.x - dismisssDistanceInternal

                    mActionButton2.visibility = View.GONE
                    mActionButton1.visibility = View.GONE
                    // Both buttons go back to equal-weight params so the next updateActionButtons
                    // starts from the normal row layout.
                    mActionButton1.layoutParams = animatorParams
                    mActionButton2.layoutParams = animatorParams
                    if (!actionHandled) {
                        mProcessingView.visibility = View.VISIBLE
                        mProcessingView.startAnimator()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    super.onAnimationRepeat(animation)
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationPause(animation: Animator) {
                    super.onAnimationPause(animation)
                }

                override fun onAnimationResume(animation: Animator) {
                    super.onAnimationResume(animation)
                }

            })
        }
    }

    /**
     * Writes the animator's current integer into the layout width; requestLayout is needed for the
     * new width to take effect.
     */
    private fun updateViewWidth(view: View, animator: ValueAnimator) {
        val currentWidth = animator.animatedValue as Int
        view.layoutParams.width = currentWidth
        view.requestLayout()
    }

    /**
     * When no action is in progress, drawing is left to super. For type 30 it shows the spinner
     * and resets after 500 ms. Otherwise mySteps must be non-null. Status 20 shows a green
     * Approved or Acknowledged label, status 30 a red Declined label. Any other status changes
     * nothing and leaves the flags set.
     */
    override fun showActionButtons(
        transactionStatus: Int,
        mySteps: BinderTransaction.Step?
    ) {
        if (mIsActionProcessing) {
            if (mBaseObject.type == 30) {
                mButtonsLayout.visibility = View.VISIBLE
                mActionButton1.visibility = View.GONE
                mActionButton2.visibility = View.GONE
                mProcessingView.visibility = View.VISIBLE
                mApprovedTv.visibility = View.GONE
                // After 500 ms the flags are cleared, the row is hidden and reloadSteps refreshes
                // the steps.
                mApprovedTv.postDelayed({
                    mIsActionProcessing = false
                    actionHandled = false
                    mApprovedTv.visibility = View.GONE
                    mButtonsLayout?.visibility = View.GONE
                    reloadSteps()
                }, 500)
            } else {
                val steps = mySteps!!
                if (steps.status == 20
                    || steps.status == 30
                ) {
                    if (!actionHandled) {
                        mButtonsLayout.visibility = View.VISIBLE
                        mActionButton1.visibility = View.GONE
                        mActionButton2.visibility = View.GONE
                        mProcessingView.visibility = View.GONE
                        mApprovedTv?.let {
                            it.visibility = View.VISIBLE
                            if (steps.status == 20) {
                                // change the color
                                it.setTextColor(mContext.resources.getColor(R.color.color_actions_green))
                                if (mBaseObject.type == 10) {
                                    it.text = mContext.getString(R.string.Approved)
                                } else if (mBaseObject.type == 20) {
                                    it.text = mContext.getString(R.string.Acknowledged)
                                }
                                it.setBackgroundResource(R.drawable.transaction_btn_approved)
                            } else if (steps.status == 30) {
                                it.text = mContext.getString(R.string.Declined)
                                it.setBackgroundResource(R.drawable.transaction_btn_declined)
                                it.setTextColor(mContext.resources.getColor(R.color.color_actions_red))
                            }
                            // Set before the delayed reset so that calls during the next 3000 ms
                            // neither repeat this branch nor start the spinner from the animation
                            // end callback.
                            actionHandled = true
                            // After 3 seconds the result label and buttons are hidden and the
                            // steps are reloaded, which returns the row to its normal state.
                            it.postDelayed({
                                mIsActionProcessing = false
                                actionHandled = false
                                mApprovedTv.visibility = View.GONE
                                mButtonsLayout?.visibility = View.GONE
                                reloadSteps()
                            }, 3000)

                        }
                    }
                }

            }
        } else {
            // This is the normal path whenever no click has set mIsActionProcessing.
            super.showActionButtons(transactionStatus, mySteps)
        }

    }

}
