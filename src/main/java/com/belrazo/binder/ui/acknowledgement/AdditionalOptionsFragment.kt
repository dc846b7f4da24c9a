/*
 * Shows a switch that binds the forceReading flag of an AcknowledgementViewModel, which the
 * layout's id ties to requiring attachment review. The switch is disabled, and the flag reset to
 * false, when the view model reports no uploaded files. viewModel must be assigned before the view
 * is created, either through newInstance or by the parent fragment after recreation. It is cast to
 * AcknowledgementViewModel, so any other ActionViewModel subtype throws at the cast.
 */
package com.belrazo.binder.ui.acknowledgement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.belrazo.binder.ui.action.ActionViewModel
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.widget.BrandingMaterialSwitch
import com.belrazo.mepsdk.R
import com.belrazo.util.Log

private const val TAG = "AdditionalOptions"

class AdditionalOptionsFragment : MXFragment() {

    private var reviewSwitch: BrandingMaterialSwitch? = null

    lateinit var viewModel: ActionViewModel

    /**
     * Clearing first drops items added by other fragments, leaving only what the superclass adds.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_additional_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is required for onCreateOptionsMenu above to be called for this fragment.
        super.setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)

        reviewSwitch = view.findViewById(R.id.require_attachment_review_switch)
        val hasUploadedFiles = viewModel.hasUploadedFiles()
        Log.d(TAG, "onViewCreated: hasUploadedFiles=$hasUploadedFiles")
        reviewSwitch!!.isEnabled = hasUploadedFiles
        // The reset comes before isChecked is set, so the switch never shows checked while there
        // are no files.
        if (!hasUploadedFiles) {
            Log.d(TAG, "onViewCreated: no attachments, reset force reading flag.")
            (viewModel as AcknowledgementViewModel).forceReading = false
        }
        reviewSwitch!!.isChecked = (viewModel as AcknowledgementViewModel).forceReading
        // The listener is attached after the initial isChecked assignment, so restoring the state
        // does not fire it.
        reviewSwitch!!.setOnCheckedChangeListener { _, isChecked ->
            (viewModel as AcknowledgementViewModel).forceReading = isChecked
        }
    }

    companion object {
        @JvmStatic
        fun <T : ActionViewModel> newInstance(viewModel: T): Fragment {
            val fragment = AdditionalOptionsFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
