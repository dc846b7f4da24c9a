/*
 * Provides the screen for a new acknowledgement, built on NewActionFragment with an
 * AcknowledgementViewModel scoped to the activity. An Additional options button pushes
 * AdditionalOptionsFragment onto the back stack with the same view model. When the view is
 * recreated, the view model is handed again to the assignee and options fragments found by tag,
 * because those fragments hold it in a plain field rather than in their arguments. performNext
 * clears forceReading when there are no uploaded files.
 */
package com.belrazo.binder.ui.acknowledgement

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.belrazo.binder.ui.action.NewActionFragment
import com.belrazo.binder.ui.action.SelectActionAssigneeFragment
import com.belrazo.mepsdk.R

private const val REQUEST_FROM = "NEW_ACKNOWLEDGEMENT"

class NewAcknowledgementFragment : NewActionFragment<AcknowledgementViewModel>() {

    private var additionalOptionsButton: MaterialButton? = null

    override fun getActionIcon(): Int = R.drawable.ic_new_acknowledgement

    override fun getActionLabel(): String {
        // A template-based action asks the user to review details, and a new one asks them to add
        // details.
        return if (viewModel.actionTemplate != null) {
            context!!.getString(R.string.review_details_to_acknowledge)
        } else {
            context!!.getString(R.string.Add_details_to_acknowledge)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val fm = fragmentManager
        if (fm != null) {
            val assigneeFragment = fm.findFragmentByTag("fragment_select_assignee")
            if (assigneeFragment is SelectActionAssigneeFragment) {
                assigneeFragment.viewModel = viewModel
            }

            // This tag must match the one used in the click handler below, or a restored options
            // fragment keeps an unset lateinit viewModel.
            val additionalOptsFragment = fm.findFragmentByTag("fragment_additional_opts")
            if (additionalOptsFragment is AdditionalOptionsFragment) {
                additionalOptsFragment.viewModel = viewModel
            }
        }

        additionalOptionsButton = view.findViewById(R.id.additional_options)
        additionalOptionsButton!!.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // show additional options fragment
                val fm = fragmentManager
                if (fm != null) {
                    // The fragment is added rather than replaced, so this screen stays underneath,
                    // and Back pops back to it.
                    val additionalOptFragment = AdditionalOptionsFragment.newInstance(viewModel)
                    fm.beginTransaction()
                        .add(
                            R.id.fragment_container,
                            additionalOptFragment,
                            "fragment_additional_opts"
                        )
                        .addToBackStack(null)
                        .commit()
                }
            }
        }
    }

    override fun performNext() {
        super.performNext()
        // This repeats the reset from AdditionalOptionsFragment for the case where that screen is
        // not reopened after the attachments change.
        if (!viewModel.hasUploadedFiles()) {
            viewModel.forceReading = false
        }
    }

    /**
     * Scoping to the activity gives every fragment of the activity that asks for this class the
     * same instance.
     */
    override fun createViewModel(): AcknowledgementViewModel = ViewModelProviders.of(
        requireActivity()
    )
        .get(AcknowledgementViewModel::class.java)

    override fun uploadFrom(): String {
        return REQUEST_FROM
    }

    companion object {
        @JvmStatic
        fun newInstance(binderId: String?): Fragment {
            val fragment = NewAcknowledgementFragment()
            val bundle = Bundle()
            // A null binderId is stored as an empty string. The REQUEST_FROM value is the same one
            // that uploadFrom returns.
            bundle.putString("dest_binder_id", binderId ?: "")
            bundle.putString("REQUEST_FROM", REQUEST_FROM)
            fragment.arguments = bundle
            return fragment
        }
    }
}
