/*
 * Lets the user attach files to a file-request transaction and submit them. onCreate reads the
 * transaction from the arguments, and onViewCreated binds it to a FileRequestViewModel scoped to
 * the activity. An AttachmentAdapter backed by that view model lists the files, and the Submit
 * menu item is enabled only while the view model's attachment cache has entries. Submitting locks
 * adding and removing files, then the commit-status LiveData either finishes the activity or
 * unlocks those controls again. An EventBus subscriber, registered in onViewCreated and
 * unregistered in onDestroyView, also finishes the activity on one event id.
 */
package com.belrazo.binder.ui.filerequest

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.action.ActionCommitStatus
import com.belrazo.binder.ui.action.AttachmentAdapter
import com.belrazo.binder.ui.action.AttachmentViewHolder
import com.belrazo.binder.ui.action.NewActionFragment
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.branding.widget.BrandingBgTextView
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.importer.FileImportFragment
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.vo.BinderTransactionVO
import com.belrazo.mepsdk.R
import com.belrazo.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.parceler.Parcels

class FileRequestUploadFilesFragment : NewActionFragment<FileRequestViewModel>(), FileImportFragment.OnFileImportEntryListener {
    private lateinit var mToolbar: Toolbar
    lateinit var mActionBtn: BrandingBgTextView
    lateinit var mDesTv: TextView
    /**
     * Must be assigned in onCreate before onViewCreated reads it, because onViewCreated uses it
     * without checking.
     */
    lateinit var mBinderTransaction: BinderTransaction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires non-null arguments, or the !! throws; without the key the transaction stays
        // unassigned.
        if (arguments!!.containsKey("BinderTransactionVO")) {
            // Unwraps the Parceler wrapper into the value object, then converts that to the entity
            // the view model works with.
            val vo = Parcels.unwrap<BinderTransactionVO>(arguments!!.getParcelable("BinderTransactionVO"))
            mBinderTransaction = vo.toBinderTransaction()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Sets the plain title first; checkNextMenu then replaces it with a coloured span and the
        // enabled state that match the current attachments.
        mNextMenuItem?.title = getString(R.string.Submit)
        checkNextMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transaction_file_request_upload_files, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Balances the register call in onViewCreated, so the fragment is registered exactly once
        // each time its view is recreated.
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow finishes the whole host activity rather than popping this fragment.
            activity!!.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        // Only events with id 194 close the host activity; events with any other id are ignored.
        if (event.getId() == 194) {
            val activity = activity
            if (activity != null) {
                activity.finish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mToolbar = view.findViewById(R.id.toolbar)
        val activity = activity as AppCompatActivity?
        if (activity != null) {
            activity.setSupportActionBar(mToolbar)
            val actionBar = activity.supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setTitle(getString(R.string.Upload_Files))
                setHasOptionsMenu(true)
            }
        }
        EventBus.getDefault().register(this)
        // The view model has to exist before the transaction is handed to it and before the
        // adapter, which reads from it, is created.
        initViewModel()
        viewModel.mTransaction = mBinderTransaction
        mDesTv = view.findViewById(R.id.tv_description)
        mActionBtn = view.findViewById(R.id.tv_add_file)
        mRvAttachments = view.findViewById(R.id.rv_attachments)
        mRvAttachments.setLayoutManager(LinearLayoutManager(requireContext()))
        mAttachmentsAdapter = AttachmentAdapter(requireContext(), viewModel, true, this)
        mRvAttachments.setAdapter(mAttachmentsAdapter)
        mAddFileGroup = view.findViewById(R.id.add_file_group)
        // The file selector starts hidden; showOrHideFileSelector toggles it from the close button
        // and the add button.
        mAddFileGroup.setVisibility(View.GONE)
        view.findViewById<ImageButton>(R.id.btn_close_add_file).setOnClickListener { onCloseAddFileClick(this@FileRequestUploadFilesFragment, it) }
        mActionBtn.setOnClickListener { onAddFileClick(this@FileRequestUploadFilesFragment, activity, it) }
        mDesTv.text = mBinderTransaction.subtitle
        viewModel.loadAttachment()
        // Uses the fragment as lifecycle owner, so status updates stop arriving once the fragment
        // is destroyed.
        viewModel.actionCommitStatus.observe(this, Observer { onActionCommitStatusChanged(this@FileRequestUploadFilesFragment, it) })
    }

    /**
     * While any file is still uploading, this only shows an alert. Otherwise it disables the add
     * button, turns off removal, and refreshes the rows so they drop their remove controls, then
     * submits. The FAILED status undoes these steps.
     */
    override fun performNext() {
        if (viewModel.hasUploadingFiles()) {
            showUploadingAlert()
            return
        }
        mActionBtn.setEnabled(false)
        viewModel.run {
            isRemoveEnable = false
        }
        mAttachmentsAdapter.notifyDataSetChanged()
        viewModel.submit()
    }

    override fun getActionLabel(): String? {
        return ""
    }

    override fun getActionIcon(): Int {
        return R.drawable.ic_new_file_request
    }

    /**
     * A null or empty attachment cache disables Submit; one or more cached files enable it.
     */
    override fun checkNextMenu() {
        val attachments = viewModel.attachmentsCache
        if (attachments != null && !attachments.isEmpty()) {
            updateNextMenu(true);
        } else {
            updateNextMenu(false);
        }
    }

    override fun updateNextMenu(enabled: Boolean) {
        Log.d(TAG, "updateNextMenu: enabled=$enabled")
        val span = SpannableString(ApplicationDelegate.getString(R.string.Submit))
        // The span covers the whole label. It uses the branding colour when Submit is enabled and
        // card_text_disable_color when it is disabled.
        span.setSpan(ForegroundColorSpan(if (enabled) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, span.length, 0)
        mNextMenuItem?.isEnabled = enabled
        mNextMenuItem?.title = span
    }

    override fun uploadFrom(): String? {
        return "FILE_REQUEST_ADD_FILE"
    }

    override fun onAttachmentClick(fileInfo: FileInfo) {
        // Looks the file up by uuid in the view model cache; a missing entry yields null, which is
        // passed on to the preview.
        val file = viewModel.attachmentsCache[fileInfo.uuid] as BinderFile?
        AttachmentViewHolder.Utils.openFilePreview(requireContext(), binderObj, file)
    }

    /**
     * Scoping to the activity means every fragment in the same activity that asks the same way
     * gets this same view model instance.
     */
    override fun createViewModel(): FileRequestViewModel {
        return ViewModelProviders.of(requireActivity()).get(FileRequestViewModel::class.java)
    }

    companion object {
        private val TAG = FileRequestUploadFilesFragment::class.java.simpleName
        private fun onCloseAddFileClick(fragment: FileRequestUploadFilesFragment, view: View) {
            fragment.showOrHideFileSelector()
        }

        private fun onAddFileClick(fragment: FileRequestUploadFilesFragment, activity: AppCompatActivity?, view: View) {
            // The file-count limit is checked before the temp binder, so a full list shows the
            // limit alert even if the binder is missing.
            if (fragment.viewModel.exceedMaxFilesLimit()) {
                fragment.showMaxFilesLimtAlert()
                return
            }
            // An empty objectId means the temp binder is not created yet. The user gets a retry
            // dialog whose action calls createTempBinder, and the selector stays closed.
            if (TextUtils.isEmpty(fragment.viewModel.tempBinder.objectId)) {
                Log.w(TAG, "onViewCreated: temp binder is not ready!")
                AndroidUtils.showCommonDialogWithRetry(activity!!, false, { dialog, which -> onRetryCreateTempBinder(fragment, dialog, which) }, null)
                return
            }
            fragment.showOrHideFileSelector()
        }

        private fun onRetryCreateTempBinder(fragment: FileRequestUploadFilesFragment, dialog: DialogInterface, which: Int) {
            fragment.viewModel.createTempBinder()
        }

        private fun onActionCommitStatusChanged(fragment: FileRequestUploadFilesFragment, status: ActionCommitStatus?) {
            when (status) {
                // While committing, the Submit item shows a progress view in place of its title.
                ActionCommitStatus.COMMITTING -> if (fragment.mNextMenuItem != null) {
                    fragment.mNextMenuItem?.setActionView(R.layout.toolbar_item_progress)
                }
                ActionCommitStatus.COMMITTED -> {
                    fragment.requireActivity().finish()
                }
                // Reverses what performNext locked: it clears the progress view, re-enables the
                // add button and removal, and refreshes the rows.
                ActionCommitStatus.FAILED -> {
                    fragment.mNextMenuItem?.setActionView(null)
                    fragment.mActionBtn.isEnabled = true
                    fragment.viewModel.run {
                        isRemoveEnable = true
                    }
                    fragment.mAttachmentsAdapter.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }
    }
}
