/*
 * Shows a read-only preview of an action item held by an ActionViewModel and lets the user send it
 * from the toolbar. newInstance sets the view model, and this must happen before onViewCreated.
 * onViewCreated subscribes to the commit status and error streams, binds views in initViews, then
 * fills them in initData. initData passes work to setTransactionAttachment and initSteps.
 * initSteps builds one row per step through addStepView and shows the first step's buttons,
 * disabled, via updateActionButtons. Send calls viewModel.commit, and the observers react with a
 * spinner while committing, a retry dialog on error, and closing the host activity once committed.
 */
package com.belrazo.binder.ui.action

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.belrazo.binder.model.vo.ActionStep
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.acknowledgement.AcknowledgementViewModel
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.branding.widget.TransactionButton
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.flow.transaction.detail.MepTransactionUtil
import com.belrazo.binder.ui.util.DateFormatNewUtil
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView
import com.belrazo.binder.ui.widget.NameAndTimeTextView
import com.belrazo.binder.ui.widget.ProcessingView
import com.belrazo.binder.ui.widget.TransactionProgressView
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.util.MEPUIUtil
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager
import com.belrazo.mepsdk.widget.MXCoverView
import com.belrazo.mepsdk.widget.MXCoverViewHelper
import com.belrazo.util.Log

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can override setTransactionAttachment and showFileRequestDialog. It also acts
 * as the click listener for its own attachment adapter.
 */
open class ActionPreviewFragment : MXFragment(), OnAttachmentClickListener {

    /**
     * Lateinit, so it must be assigned, normally through newInstance, before onViewCreated runs,
     * because the observers and initData read it at once.
     */
    lateinit var viewModel: ActionViewModel
    /**
     * Assigned in onCreateOptionsMenu and null until then, so status changes that arrive earlier
     * pass through the safe calls without effect.
     */
    private var sendMenuItem: MenuItem? = null

    /**
     * These view fields are filled by initViews and read by initData and the step and button
     * helpers. Several are later dereferenced with !!, so initViews must run before any of them.
     */
    var mTransactionAttachmentLayout: LinearLayout? = null
    var mExpiryDateTv: TextView? = null
    var mStepsLayout: LinearLayout? = null
    var mTitleTv: TextView? = null
    var mSubtitleTv: TextView? = null
    var mProgressCountTv: TextView? = null
    var mTransactionProgressView: TransactionProgressView? = null
    var mButtonsLayout: LinearLayout? = null
    var mTransactionButton1: TransactionButton? = null
    var mTransactionButton2: TransactionButton? = null
    var mProcessingView: ProcessingView? = null
    var mTypeTv: TextView? = null
    var mTypeIv: ImageView? = null
    var mFileRequestLayout: View? = null
    /**
     * Lateinit, so reading it before initViews throws.
     */
    private lateinit var mRvAttachments: RecyclerView
    private var attachmentAdapter: AttachmentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_action_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Requesting an options menu makes the host call onCreateOptionsMenu, which is where
        // sendMenuItem gets assigned.
        super.setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)

        // COMMITTING swaps the Send item for a progress view and FAILED removes that view so the
        // label shows again. COMMITTED posts an ActionEvent, only when a template is present, then
        // finishes the activity. Other statuses are ignored.
        this.viewModel.actionCommitStatus.observe(this) { status ->
            when (status) {
                ActionCommitStatus.COMMITTING -> this.sendMenuItem?.setActionView(R.layout.toolbar_item_progress)
                ActionCommitStatus.FAILED -> this.sendMenuItem?.actionView = null
                ActionCommitStatus.COMMITTED -> {
                    if (viewModel.actionTemplate != null) {
                        EventBus.getDefault()
                            .post(ActionEvent(this, 213))
                    }
                    requireActivity().finish()
                }
                else -> {}
            }
        }

        // Each emitted error goes to showCommitError, which ignores null values.
        this.viewModel.actionCommitError.observe(this) { error ->
            this.showCommitError(error)
        }

        // Views must be bound before initData writes into them.
        initViews(view)
        initData()
    }

    /**
     * Retry calls commit again, which drives the status observer once more, so a failed retry can
     * show this dialog again.
     */
    private fun showCommitError(t: ActionCommitError?) {
        if (t == null) return

        val builder = BrandingAlertDialog.Builder(this.requireContext())
        // 3000: no network connection
        if (t.errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
        }
        builder.setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry) { _, _ ->
                viewModel.commit()
            }.show()
    }

    /**
     * The explicit casts throw if those ids are missing or have other view types. The adapter gets
     * this fragment as its listener, so attachment taps arrive in onAttachmentClick.
     */
    fun initViews(itemView: View) {
        this.mTransactionAttachmentLayout =
            itemView.findViewById<View>(R.id.layout_transaction_attachment) as LinearLayout
        this.mExpiryDateTv = itemView.findViewById<View>(R.id.tv_expiry_date) as TextView
        this.mStepsLayout = itemView.findViewById<View>(R.id.step_container) as LinearLayout
        this.mTitleTv = itemView.findViewById(R.id.tv_title)
        this.mSubtitleTv = itemView.findViewById(R.id.tv_subtitle)
        this.mProgressCountTv = itemView.findViewById(R.id.progress_count)
        this.mTransactionProgressView = itemView.findViewById(R.id.transaction_progress)
        this.mButtonsLayout = itemView.findViewById(R.id.layout_buttons)
        this.mTransactionButton1 = itemView.findViewById(R.id.btn_action_1)
        this.mTransactionButton2 = itemView.findViewById(R.id.btn_action_2)
        this.mProcessingView = itemView.findViewById(R.id.processingView)
        this.mTypeTv = itemView.findViewById(R.id.tv_type)
        this.mTypeIv = itemView.findViewById(R.id.iv_type)
        this.mFileRequestLayout = itemView.findViewById(R.id.layout_file_request)

        this.mRvAttachments = itemView.findViewById(R.id.rv_attachments)
        this.mRvAttachments.layoutManager =
            FixedLinearLayoutManager(this.requireContext())
        this.attachmentAdapter = AttachmentAdapter(
            this.requireContext(),
            this.viewModel,
            false, this, false
        )
        this.mRvAttachments.adapter = attachmentAdapter
    }

    /**
     * Type 10, 20 and 30 select the Approval, Acknowledgement and File Request label and icon.
     * Only 30 reveals the file request section. Any other type leaves the type views as inflated.
     */
    fun initData() {
        when (viewModel.actionData.type) {
            10 -> {
                this.mTypeTv?.setText(R.string.Approval)
                this.mTypeIv?.setImageResource(R.drawable.ic_action_type_approval)
            }
            20 -> {
                this.mTypeTv?.setText(R.string.Acknowledgement)
                this.mTypeIv?.setImageResource(R.drawable.ic_action_type_ackownledgement)
            }
            30 -> {
                this.mTypeTv?.setText(R.string.File_Request)
                this.mTypeIv?.setImageResource(R.drawable.ic_action_type_file_request)
                mFileRequestLayout?.visibility = View.VISIBLE
            }
        }

        // expiry date
        val expiryDate = viewModel.actionData.dueDate
        // A due date of zero or less means there is none, so the line is hidden. Otherwise it is
        // an epoch-millisecond value, compared with System.currentTimeMillis below.
        mExpiryDateTv?.visibility = if (expiryDate > 0) View.VISIBLE else View.GONE
        if (expiryDate > 0) {
            mExpiryDateTv?.text =
                DateFormatNewUtil.formatTransactionNewActionDueDate(
                    context,
                    expiryDate,
                    false
                )
            // Due today and already past both show red, and only a later date uses the muted
            // color. For example, a date due later today is red even though it has not passed yet.
            if (DateFormatNewUtil.isToday(expiryDate)) {
                mExpiryDateTv?.setTextColor(resources.getColor(R.color.red))
            } else if (expiryDate < System.currentTimeMillis()) {
                mExpiryDateTv?.setTextColor(resources.getColor(R.color.red))
            } else {
                mExpiryDateTv?.setTextColor(
                    resources.getColor(R.color.mxCommon3_60)
                )
            }
        }

        // title
        mTitleTv?.text = viewModel.actionData.title

        // transaction description
        mSubtitleTv?.text = viewModel.actionData.description

        // action item name
        mTitleTv?.text = viewModel.actionData.title

        // attachments
        setTransactionAttachment(viewModel.attachments)

        // initialize steps
        initSteps()
    }

    /**
     * Maps the clicked FileInfo back to its cached binder file by uuid and opens a preview in the
     * view model's temporary binder.
     */
    override fun onAttachmentClick(fileInfo: FileInfo) {
        val binderFile = viewModel.attachmentsCache.get(fileInfo.uuid)
        AttachmentViewHolder.Utils.openFilePreview(
            requireContext(),
            viewModel.tempBinder,
            binderFile
        )
    }

    /**
     * Only toggles the section's visibility, since the rows come from attachmentAdapter. The !!
     * requires initViews to have run first.
     */
    open fun setTransactionAttachment(attachments: List<FileInfo>) {
        if (attachments.isNotEmpty()) {
            mTransactionAttachmentLayout!!.visibility = View.VISIBLE
        } else {
            mTransactionAttachmentLayout!!.visibility = View.GONE
        }
    }

    /**
     * Opened from the info icon on waiting file-request steps. It can't be cancelled by tapping
     * outside, and Dismiss just closes it.
     */
    open fun showFileRequestDialog() {
        val builder = BrandingAlertDialog.Builder(context!!)
        builder.setTitle(R.string.Review_submissions)
            .setMessage(R.string.Review_submissions_content)
            .setCancelable(false)
            .setNegativeButton(R.string.Dismiss, null)
        builder.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps the Send item from being added twice when the menu is rebuilt.
        menu?.clear()
        inflater?.inflate(R.menu.menu_action_preview, menu)
        // Cached so the commit status observer and updateSendMenu can change this item later.
        sendMenuItem = menu!!.findItem(R.id.menu_item_send)

        updateSendMenu(true)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item!!.itemId) {
            // Send only starts the commit. The result comes back through the actionCommitStatus
            // observer, and the call still falls through to super.
            R.id.menu_item_send -> this.viewModel.commit()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The span covers the whole label from index 0 to its length. It uses the org branding color
     * when enabled and the disabled card color otherwise, and the item's enabled flag is set to
     * match.
     */
    private fun updateSendMenu(enabled: Boolean) {
        Log.d("ActionPreviewFragment", "updateSendMenu: enabled=$enabled")
        val label = ApplicationDelegate.getString(R.string.Send)
        val builder = SpannableString(label)
        val span =
            ForegroundColorSpan(if (enabled) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(
                R.color.card_text_disable_color
            ))
        builder.setSpan(span, 0, builder.length, 0)
        sendMenuItem?.isEnabled = enabled
        sendMenuItem?.title = builder
    }

    private fun initSteps() {
        val steps = viewModel.actionData.steps
        // The bar's maximum is the step count and its progress starts at 1, while the counter text
        // starts at zero. With three steps the bar shows one of three and the text reads 0/3.
        mTransactionProgressView!!.maxNum = steps.size
        mTransactionProgressView!!.setProgressNum(1f)
        mProgressCountTv?.setTextColor(resources.getColor(R.color.mxCommon3_60))
        mProgressCountTv?.text = "0/" + steps.size

        // Type 30, the file-request type, maps to card type 3 and all others to 1. addStepView
        // uses this value to pick the layout, numbering and labels.
        val cardTransactionType = if (viewModel.actionData.type == 30) {
            3
        } else {
            1
        }

        // Rows are appended in list order and numbered from 1 by position, not by orderNumber.
        steps.forEachIndexed { index, step ->
            run {
                addStepView(cardTransactionType, step, index + 1, mStepsLayout)
            }
        }

        // Only the first step's actions become buttons. With no steps, the buttons keep their
        // inflated state.
        if (steps.isNotEmpty()) updateActionButtons(steps[0])
    }

    /**
     * Hides the container and both buttons first, so a step without actions leaves none showing.
     * Actions map by position onto button one, then button two. Each is shown disabled, styled
     * from mStyle and labelled by mType, and an unknown mType keeps the button's existing text.
     */
    private fun updateActionButtons(step: ActionStep) {
        // reset buttons
        mButtonsLayout?.visibility = View.GONE
        mTransactionButton1?.visibility = View.GONE
        mTransactionButton2?.visibility = View.GONE

        // set buttons
        val actions = step.actions
        if (actions != null && !actions.isEmpty()) {
            mButtonsLayout?.visibility = View.VISIBLE
            val buttons = listOf(mTransactionButton1!!, mTransactionButton2!!)
            actions.forEachIndexed { i, action ->
                run {
                    val tbtn = buttons[i]
                    tbtn.visibility = View.VISIBLE
                    tbtn.isEnabled = false
                    tbtn.setUIStyle(action.mStyle)
                    when (action.mType) {
                        "ACTION_TYPE_APPROVE" -> tbtn.setText(
                            getString(
                                R.string.Approve
                            )
                        )
                        "ACTION_TYPE_CONFIRM" -> tbtn.setText(
                            getString(
                                R.string.Confirm
                            )
                        )
                        "ACTION_TYPE_DECLINE" -> tbtn.setText(
                            getString(
                                R.string.Decline
                            )
                        )
                        "ACTION_TYPE_REOPEN" -> tbtn.setText(
                            getString(
                                R.string.Reopen
                            )
                        )
                        "ACTION_TYPE_UPLOAD" -> tbtn.setText(
                            getString(
                                R.string.Upload_Files
                            )
                        )
                        "ACTION_TYPE_ACKNOWLEDGE" -> {
                            // Reads Review and acknowledge only when reading is forced and files
                            // were uploaded. This branch requires the view model to be an
                            // AcknowledgementViewModel, or the cast throws.
                            if ((viewModel as AcknowledgementViewModel).forceReading && viewModel.hasUploadedFiles()) {
                                tbtn.setText(getString(R.string.Review_acknowledge))
                            } else {
                                tbtn.setText(getString(R.string.Acknowledge))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one step row and appends it to parent. With card type 1, every row uses the
     * in-progress layout with its index hidden. Otherwise the step with orderNumber 1 gets the
     * in-progress layout, the rest get the plain layout, and each is numbered by showIndex.
     */
    private fun addStepView(
        cardTransactionType: Int,
        step: ActionStep,
        showIndex: Int,
        parent: ViewGroup?
    ) {
        val itemView: View = when {
            cardTransactionType == 1 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false)
                    .also { it.findViewById<View>(R.id.layout_index).visibility = View.GONE }
            }
            step.orderNumber == 1 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false)
            }
            else -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_transaction_step_item_v3, null, false)
            }
        }

        val tvOrderNum = itemView.findViewById<TextView>(R.id.tv_order_num)
        val ivAvatar: MXCoverView = itemView.findViewById(R.id.iv_avatar)
        val tvAssignName = itemView.findViewById<NameAndTimeTextView>(R.id.tv_assign_name)
        val stepsLabelTV = itemView.findViewById<TextView>(R.id.trans_step_label)
        val ivRight = itemView.findViewById<ImageView>(R.id.iv_right)
        val mxGroupStepsProgressView: MXGroupStepsProgressView =
            itemView.findViewById(R.id.trans_group_step_progress)
        val external = itemView.findViewById<ImageView>(R.id.external_indicator)

        // orderNumber 1 marks the current step, whose number is drawn in the progress color.
        if (1 == step.orderNumber) {
            tvOrderNum.setTextColor(ApplicationDelegate.getColor(R.color.transaction_progress_color))
        }

        if (MEPUIUtil.canShowExternalBadge(step.assignee)) {
            external.visibility = View.VISIBLE
        } else {
            external.visibility = View.GONE
        }

        // When the assignee is the current user, a You suffix is shown after the full name.
        if (step.assignee.isMyself) {
            val myname = UserNameUtil.getMemberFullName(step.assignee)
            tvAssignName.setValues(myname, " " + context!!.getString(R.string.x_You_x))
        } else {
            val nameTo = UserNameUtil.getMemberFullName(step.assignee)
            tvAssignName.setValues(nameTo, "")
        }

        val label: String
        val labelColor: Int
        val labelBgColor: Int
        // Card type 1 labels every row In Progress and hides the right icon and the group progress
        // view. label and its colors are assigned only in the other branch, where they are used.
        if (cardTransactionType == 1) {
            ivAvatar.visibility = View.VISIBLE
            MXCoverViewHelper.loadAvatar(ivAvatar, step.assignee, false)
            MepTransactionUtil.setLabel(
                stepsLabelTV,
                ApplicationDelegate.getString(R.string.In_Progress),
                ApplicationDelegate.getColor(R.color.transaction_progress_color)
            )
            ivRight?.visibility = View.GONE
            mxGroupStepsProgressView.visibility = View.GONE
        } else {
            ivAvatar.visibility = View.VISIBLE
            tvOrderNum?.text = showIndex.toString()
            MXCoverViewHelper.loadAvatar(ivAvatar, step.assignee, false)
            ivRight?.visibility = View.GONE
            // The current step reads In Progress with a zero background and darker name and time
            // text. Later steps read waiting to review on a muted background.
            if (1 == step.orderNumber) {
                label = context!!.getString(R.string.In_Progress)
                labelColor = ApplicationDelegate.getColor(R.color.transaction_progress_color)
                tvAssignName?.setNameTextColor(context!!.resources.getColor(R.color.mxGrey90))
                tvAssignName?.setTimeTextColor(context!!.resources.getColor(R.color.mxGrey90))
                labelBgColor = 0
            } else {
                label = context!!.getString(R.string.waiting_to_review)
                labelColor = context!!.resources.getColor(R.color.mxCommon3_60)
                labelBgColor =
                    context!!.resources.getColor(R.color.transaction_canceled_bg_color)
                // For file requests, each waiting step gets an info icon that opens the review
                // submissions dialog.
                if (viewModel.actionData.type == 30) {
                    ivRight?.visibility = View.VISIBLE
                    ivRight?.setImageResource(R.drawable.ic_action_preview_info)
                    ivRight?.setOnClickListener { showFileRequestDialog() }
                }
            }
            // A zero background selects the setLabel overload without a background color, which is
            // the case for the current step.
            if (stepsLabelTV != null && labelBgColor == 0) {
                MepTransactionUtil.setLabel(stepsLabelTV, label, labelColor)
            } else {
                MepTransactionUtil.setLabel(stepsLabelTV, label, labelColor, labelBgColor)
            }
        }
        // parent is nullable, so a null container means the row is built but never shown.
        parent?.addView(itemView)
    }

    companion object {

        /**
         * Assigns the view model straight onto a new base instance, which fills the lateinit field
         * before the view is created.
         */
        @JvmStatic
        fun <T : ActionViewModel> newInstance(viewModel: T): Fragment {
            return ActionPreviewFragment().apply { this.viewModel = viewModel }
        }
    }
}
