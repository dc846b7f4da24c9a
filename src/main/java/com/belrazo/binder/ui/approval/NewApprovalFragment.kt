/*
 * Supplies the approval-specific parts of the generic new-action screen: its icon, a label that
 * switches between review and add wording depending on whether a template is loaded, an
 * activity-scoped ApprovalViewModel, and the NEW_APPROVAL origin tag. newInstance packs the
 * destination binder id and that same origin into the arguments.
 */
package com.belrazo.binder.ui.approval

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.belrazo.binder.ui.action.NewActionFragment
import com.belrazo.binder.ui.action.SelectActionAssigneeFragment
import com.belrazo.mepsdk.R

class NewApprovalFragment : NewActionFragment<ApprovalViewModel>() {

    override fun getActionIcon(): Int {
        return R.drawable.ic_new_approval
    }

    override fun getActionLabel(): String {
        return if (viewModel.actionTemplate != null) {
            context!!.getString(R.string.review_approval_details)
        } else {
            context!!.getString(R.string.add_approval_details)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An assignee picker already held by the fragment manager under this tag is handed this
        // fragment's view model, so both edit the same action data.
        fragmentManager?.let {
            val fragment = it.findFragmentByTag("fragment_select_assignee")
            if (fragment is SelectActionAssigneeFragment) {
                fragment.viewModel = viewModel
            }
        }
    }

    override fun createViewModel(): ApprovalViewModel {
        // Scoping to the activity gives every fragment of that activity one shared
        // ApprovalViewModel.
        return ViewModelProviders.of(requireActivity()).get(ApprovalViewModel::class.java)
    }

    override fun uploadFrom(): String {
        return "NEW_APPROVAL"
    }

    companion object {

        @JvmStatic
        fun newInstance(destBinderId: String?): Fragment {
            return NewApprovalFragment().apply {
                arguments = Bundle().apply {
                    // A null id is stored as an empty string.
                    putString("dest_binder_id", destBinderId ?: "")
                    putString("REQUEST_FROM", "NEW_APPROVAL")
                }
            }
        }
    }

}
