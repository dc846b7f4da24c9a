/*
 * Screen for creating a new file request on top of NewActionFragment. It uses a
 * FileRequestViewModel scoped to the activity, so this fragment and the assignee picker found by
 * tag share the same state. newInstance stores the destination binder id and the request origin in
 * the arguments, and the add-file button and attachment list are hidden on this screen.
 */
package com.belrazo.binder.ui.filerequest

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.belrazo.binder.ui.action.NewActionFragment
import com.belrazo.binder.ui.action.SelectActionAssigneeFragment
import com.belrazo.mepsdk.R

/**
 * Fragment for new file request creation
 */
class NewFileRequestFragment : NewActionFragment<FileRequestViewModel>() {
    override fun getActionIcon(): Int {
        return R.drawable.ic_new_file_request
    }

    override fun getActionLabel(): String {
        // A template means the user reviews prefilled details, otherwise they describe the
        // request. context!! throws if the fragment is detached.
        return if (viewModel.actionTemplate != null) context!!.getString(R.string.review_file_request_details) else context!!.getString(
            R.string.Describe_your_file_request
        )
    }

    @Override
    public override fun createViewModel(): FileRequestViewModel {
        // Activity scope makes the instance survive fragment replacement and lets other fragments
        // in the same activity share it.
        return ViewModelProviders.of(requireActivity()).get(FileRequestViewModel::class.java)
    }

    @Override
    public override fun uploadFrom(): String? {
        return "NEW_FILE_REQUEST"
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A picker that already exists, for example one restored by the fragment manager, is given
        // this screen's view model so both edit the same action.
        val fragment = fragmentManager?.findFragmentByTag("fragment_select_assignee")
        if (fragment is SelectActionAssigneeFragment) {
            fragment.viewModel = viewModel
        }
        mBtnAddFile.visibility = View.GONE
        mRvAttachments.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(binderId: String?): Fragment? {
            val fragment = NewFileRequestFragment()
            val args = Bundle()
            // A null id is stored as an empty string, so the argument is always present.
            args.putString("dest_binder_id", binderId ?: "")
            args.putString("REQUEST_FROM", "NEW_FILE_REQUEST")
            fragment.arguments = args
            return fragment
        }
    }
}
