/*
 * Runs a filter screen for actions: type items, a created-by pair and an assigned-to pair.
 * onCreate reads the type codes that were already selected from the "mSelectedItems" argument.
 * onViewCreated uses those codes and the group's settings to set up each item and adds every item
 * to itemLayouts. The apply, clear and click handlers then read that shared list. Applying returns
 * the checked codes as an int array in the "result" extra with RESULT_OK, while any options menu
 * item returns RESULT_CANCELED; both finish the host activity.
 */
package com.belrazo.mepsdk.actions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton
import com.belrazo.binder.ui.branding.widget.BrandingTextView
import com.belrazo.binder.ui.flaggr.Flaggr
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.R

class ActionsFilterFragment : Fragment(), View.OnClickListener {
    /**
     * Type codes selected when the screen opened. This is null when there are no arguments or the
     * key is missing, and it is never updated afterwards, so the enable checks below always
     * compare against the starting selection.
     */
    private var selectedItems: IntArray? = null
    private lateinit var typeTitleView: AppCompatTextView
    private lateinit var typeCardView: MaterialCardView
    private lateinit var toolbar: Toolbar
    private lateinit var clearAllView: BrandingTextView
    private lateinit var applyButton: BrandingMaterialButton

    private lateinit var acknowledgeItem: ActionsFilterItemLayout
    private lateinit var approvalItem: ActionsFilterItemLayout
    private lateinit var eSignItem: ActionsFilterItemLayout
    private lateinit var fileRequestItem: ActionsFilterItemLayout
    private lateinit var todoItem: ActionsFilterItemLayout
    private lateinit var transactionItem: ActionsFilterItemLayout

    private lateinit var createByMeItem: ActionsFilterItemLayout
    private lateinit var createByOthersItem: ActionsFilterItemLayout

    private lateinit var assignedToMeItem: ActionsFilterItemLayout
    private lateinit var assignedToOthersItem: ActionsFilterItemLayout

    /**
     * Holds every item added in onViewCreated, hidden ones included, so a hidden item's checked
     * state still counts in applyFilter and hasCheckedItem.
     */
    private val itemLayouts = ArrayList<ActionsFilterItemLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onOptionsItemSelected receives the home/up item that setupToolbar
        // enables.
        setHasOptionsMenu(true)
        arguments?.let {
            selectedItems = it.getIntArray("mSelectedItems")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_overview_action_filter, container, false)
    }

    /**
     * Any menu item, not only home/up, cancels the screen without returning a selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        activity?.setResult(Activity.RESULT_CANCELED)
        activity?.finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.overview_action_filter_toolbar)
        setupToolbar()

        clearAllView = view.findViewById(R.id.overview_filter_clear)
        // Clear and apply start enabled only when the starting selection is non-empty; a null or
        // empty array disables both.
        clearAllView.isEnabled = selectedItems?.isNotEmpty() == true
        clearAllView.setOnClickListener { onClearClick(it) }

        applyButton = view.findViewById(R.id.overview_actions_filter_apply)
        applyButton.isEnabled = selectedItems?.isNotEmpty() == true
        applyButton.setOnClickListener { onApplyClick(it) }

        // These group and ACL flags decide which type items are visible.
        val group = MEPCoreManager.getInstance().groupManager.groupObject
        val enableAcknowledgement = group.enableAcknowledgement()
        val enableApproval = group.enableApproval()
        val enableFileRequest = group.enableFileRequest()
        val enableSign = MEPCoreManager.getInstance().groupManager.groupObject.isESignEnabled
        val enableACL = MEPCoreManager.getInstance().aclManager.showToDo()
        // To-do needs both the ACL permission and the feature flag.
        val enableToDo = enableACL && Flaggr.getInstance().isEnabled(R.bool.enable_todo)
        val showTransaction: Boolean = MEPCoreManager.getInstance().groupManager.groupObject.showTransaction()

        typeTitleView = view.findViewById(R.id.filter_type_title)
        // The type title and card are hidden only when all six type flags are false; if any one is
        // enabled, both stay visible.
        if (!enableAcknowledgement && !enableApproval && !enableSign
            && !enableFileRequest && !enableToDo && !showTransaction
        )
            typeTitleView.visibility = View.GONE
        else typeTitleView.visibility = View.VISIBLE

        typeCardView = view.findViewById(R.id.type_card_layout)
        if (!enableAcknowledgement && !enableApproval && !enableSign
            && !enableFileRequest && !enableToDo && !showTransaction
        )
            typeCardView.visibility = View.GONE
        else typeCardView.visibility = View.VISIBLE

        // Acknowledge
        acknowledgeItem = view.findViewById(R.id.item_acknowledge)
        // Each type item is paired with a fixed code (1, 2, 3, 4, 6, 7 in order). The same number
        // goes to isTypeSelected and to the entity, so a code returned earlier comes back checked.
        acknowledgeItem.visibility = if (enableAcknowledgement) View.VISIBLE else View.GONE
        itemLayouts.add(acknowledgeItem)
        // The second argument is true when this item is hidden or when any type item below it is
        // enabled, and transaction always gets false. So only the last visible type item gets
        // false. For example, with only acknowledge and approval enabled, acknowledge gets true
        // and approval gets false.
        acknowledgeItem.initData(
            ActionFilterEntity(
                getString(R.string.Acknowledge),
                isTypeSelected(1),
                true,
                1
            ),
            !enableAcknowledgement || showTransaction || enableToDo || enableSign || enableFileRequest || enableApproval
        )
        acknowledgeItem.setOnClickListener(this)

        // Approval
        approvalItem = view.findViewById(R.id.item_approval)
        approvalItem.visibility = if (enableApproval) View.VISIBLE else View.GONE
        itemLayouts.add(approvalItem)
        approvalItem.initData(
            ActionFilterEntity(
                getString(R.string.Approval),
                isTypeSelected(2),
                true,
                2
            ),
            !enableApproval || showTransaction || enableToDo || enableSign || enableFileRequest
        )
        approvalItem.setOnClickListener(this)

        // E-Sign
        eSignItem = view.findViewById(R.id.item_esign)
        eSignItem.visibility = if (enableSign) View.VISIBLE else View.GONE
        itemLayouts.add(eSignItem)
        eSignItem.initData(
            ActionFilterEntity(
                getString(R.string.E_Sign),
                isTypeSelected(3),
                true,
                3
            ),
            !enableSign || showTransaction || enableToDo || enableFileRequest
        )
        eSignItem.setOnClickListener(this)

        // File Request
        fileRequestItem = view.findViewById(R.id.item_file_request)
        fileRequestItem.visibility = if (enableFileRequest) View.VISIBLE else View.GONE
        itemLayouts.add(fileRequestItem)
        fileRequestItem.initData(
            ActionFilterEntity(
                getString(R.string.File_Request),
                isTypeSelected(4),
                true,
                4
            ),
            !enableFileRequest || showTransaction || enableToDo
        )
        fileRequestItem.setOnClickListener(this)

        // To Do
        todoItem = view.findViewById(R.id.item_todo)
        todoItem.visibility = if (enableToDo) View.VISIBLE else View.GONE
        itemLayouts.add(todoItem)
        todoItem.initData(
            ActionFilterEntity(
                getString(R.string.To_Do_),
                isTypeSelected(6),
                true,
                6
            ),
            !enableToDo || showTransaction 
        )
        todoItem.setOnClickListener(this)
        
        // Transaction
        transactionItem = view.findViewById(R.id.item_transaction)
        transactionItem.visibility = if (showTransaction) View.VISIBLE else View.GONE
        itemLayouts.add(transactionItem)
        transactionItem.initData(
            ActionFilterEntity(
                getString(R.string.Transaction),
                isTypeSelected(7),
                true,
                7
            ),
            false
        )
        transactionItem.setOnClickListener(this)

        // Created by me
        createByMeItem = view.findViewById(R.id.item_create_by_me)
        // The creator and assignee items have no visibility set here, so they show whatever the
        // layout gives them.
        itemLayouts.add(createByMeItem)
        // Uses initData's default second argument, while the "others" items in each pair pass
        // false.
        createByMeItem.initData(
            ActionFilterEntity(
                type = 8,
                title = getString(R.string.Created_By_You),
                isChecked = isTypeSelected(8)
            ),
        )
        createByMeItem.setOnClickListener(this)

        // Created by others
        createByOthersItem = view.findViewById(R.id.item_create_by_others)
        itemLayouts.add(createByOthersItem)
        createByOthersItem.initData(
            ActionFilterEntity(
                type = 9,
                title = getString(R.string.Created_by_others),
                isChecked = isTypeSelected(9)
            ),
            false,
        )
        createByOthersItem.setOnClickListener(this)

        // Assigned to me
        assignedToMeItem = view.findViewById(R.id.item_assigned_to_me)
        itemLayouts.add(assignedToMeItem)
        assignedToMeItem.initData(
            ActionFilterEntity(
                type = 10,
                title = getString(R.string.Assigned_To_You),
                isChecked = isTypeSelected(10)
            )
        )
        assignedToMeItem.setOnClickListener(this)

        // Assigned to others
        assignedToOthersItem = view.findViewById(R.id.item_assigned_to_others)
        itemLayouts.add(assignedToOthersItem)
        assignedToOthersItem.initData(
            ActionFilterEntity(
                type = 11,
                title = getString(R.string.Assigned_To_Others),
                isChecked = isTypeSelected(11)
            ),
            false
        )
        assignedToOthersItem.setOnClickListener(this)
    }

    /**
     * The host activity must be an AppCompatActivity, because the cast throws otherwise. The
     * action bar read straight after setSupportActionBar is the toolbar that was just set.
     */
    private fun setupToolbar() {
        if (activity != null) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun onApplyClick(view: View?) {
        applyFilter()
    }

    /**
     * Collects the codes of checked items in itemLayouts order. If nothing is checked, it returns
     * an empty array with RESULT_OK.
     */
    private fun applyFilter() {
        val selectedItems = ArrayList<Int>()
        for (layout in itemLayouts) {
            if (layout.isChecked()) {
                selectedItems.add(layout.getType())
            }
        }
        val data = Intent()
        data.putExtra("result", selectedItems.toIntArray())
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    private fun onClearClick(view: View?) {
        clearFilter()
    }

    /**
     * After every item gets false, apply stays enabled if the starting selection was non-empty.
     * This lets the user submit an empty array and drop the earlier filter. Clear is disabled
     * because nothing is checked any more.
     */
    private fun clearFilter() {
        itemLayouts.forEach {
            it.refreshData(false)
        }
        applyButton.isEnabled = selectedItems?.isNotEmpty() == true
        clearAllView.isEnabled = false
    }

    /**
     * A null starting selection counts as not selected for every code.
     */
    private fun isTypeSelected(type: Int): Boolean {
        return selectedItems?.contains(type) == true
    }

    /**
     * Dispatches on the item view ids used in onViewCreated. Type items call refreshData with no
     * argument. Clicking either item in the created or assigned pair passes true to it and false
     * to its partner, so each pair is handled as mutually exclusive.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.item_acknowledge -> acknowledgeItem.refreshData()
            R.id.item_approval -> approvalItem.refreshData()
            R.id.item_esign -> eSignItem.refreshData()
            R.id.item_file_request -> fileRequestItem.refreshData()
            R.id.item_todo -> todoItem.refreshData()
            R.id.item_transaction -> transactionItem.refreshData()
            R.id.item_create_by_me -> {
                createByMeItem.refreshData(true)
                createByOthersItem.refreshData(false)
            }
            R.id.item_create_by_others -> {
                createByMeItem.refreshData(false)
                createByOthersItem.refreshData(true)
            }
            R.id.item_assigned_to_me -> {
                assignedToMeItem.refreshData(true)
                assignedToOthersItem.refreshData(false)
            }
            R.id.item_assigned_to_others -> {
                assignedToMeItem.refreshData(false)
                assignedToOthersItem.refreshData(true)
            }
        }

        // For example, if the screen opened with [1] and the user unchecks everything, apply stays
        // enabled so the empty selection can be submitted. If it opened with null and nothing is
        // checked, apply is disabled. Clear depends only on what is checked now.
        applyButton.isEnabled = hasCheckedItem() || selectedItems?.isNotEmpty() == true
        clearAllView.isEnabled = hasCheckedItem()
    }

    /**
     * Stops at the first checked item and returns false for an empty list.
     */
    private fun hasCheckedItem(): Boolean {
        for (layout in itemLayouts) {
            if (layout.isChecked()) return true
        }
        return false
    }

}
