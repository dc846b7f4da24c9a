/*
 * Runs the leave-message form: topic, name, email, description and an optional attachment list,
 * sent to a channel given in the fragment arguments. A text watcher revalidates all fields after
 * every edit and recolours and enables the Send menu item. Callbacks from the file-selector helper
 * turn picked images, videos, paths and URIs into FileInfo rows in the adapter. Sending shows a
 * progress view, disables all inputs and asks the presenter. Each error callback restores the form
 * through resetSendState, while success notifies the client delegate, posts an event and finishes
 * the activity. Attachments survive recreation as a "paths" string list in saved state.
 */
package com.belrazo.mepsdk.leavemessage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.Entry
import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.model.entity.XeAgent
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.sdk.MXUIFeatureConfig
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.task.ImageProcessor
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.MXAlertDialog
import com.belrazo.binder.ui.util.MXFileUtil
import com.belrazo.binder.ui.util.StringUtils
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.MEPClient
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.data.LeaveMessageData
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl
import com.belrazo.mepsdk.sr.SRLeaveMessageShareFileHelper
import com.belrazo.util.Log

import org.greenrobot.eventbus.EventBus

class LeaveMessageFragment : MvpFragment<LeaveMessageContract.Presenter>(), TextWatcher, SRLeaveMessageShareFileHelper.OnShareFileCallback, SRLeaveMessageShareFileHelper.OnFileSelectorListener, View.OnClickListener, LeaveMessageContract.View {

    /**
     * Topic of the leave message.
     */
    lateinit var mMessageTopicLayout: BrandingTextInputLayout
    lateinit var mMessageTopic: BrandingTextInputEditText

    /**
     * Name of the leave message.
     */
    lateinit var mMessageNameLayout: BrandingTextInputLayout
    lateinit var mMessageName: BrandingTextInputEditText

    /**
     * Email of the leave message.
     */
    lateinit var mMessageEmailLayout: BrandingTextInputLayout
    lateinit var mMessageEmail: BrandingTextInputEditText

    /**
     * Description of the leave message.
     */
    lateinit var mMessageDescriptionLayout: BrandingTextInputLayout
    lateinit var mMessageDescription: BrandingTextInputEditText

    /**
     * Add Attachment Button
     */
    lateinit var mAddAttachment: BrandingOutlinedButton
    /**
     * Close button of the file-selector panel; a tap hides the selector.
     */
    lateinit var mCloseButton: ImageView

    lateinit var mAdapter: LeaveMessageAttachmentAdapter

    /**
     * Add attachment.
     */
    lateinit var mAddFileLayout: LinearLayout
    /**
     * Shown or hidden together with the file-selector panel.
     */
    lateinit var mCloseLayout: ConstraintLayout
    /**
     * Created in onCreate and cleaned up in onDestroy. It receives this fragment both as share
     * callback and as file-selector listener.
     */
    lateinit var mShareHelper: SRLeaveMessageShareFileHelper

    /**
     * Attachment List
     */
    lateinit var mMessageAttachmentList: RecyclerView

    /**
     * Customized Toolbar
     */
    lateinit var mToolbar: Toolbar

    /**
     * Menu send button
     */
    lateinit var mSend: MenuItem

    /**
     * Channel id read from the "channelId" argument, defaulting to 0 when absent.
     */
    private var channelId = 0L

    /**
     * Signed-in user, used to prefill the name and email fields.
     */
    lateinit var me: UserObject


    /**
     * The guard is needed because the menu item exists only after onCreateOptionsMenu, while text
     * changes can fire earlier. The title is rebuilt as a spanned string so its colour shows the
     * state: branding colour when enabled, disabled-card colour otherwise.
     */
    private fun updateSendButton(enabled: Boolean) {
        if (!::mSend.isInitialized) {
            return
        }

        val sendText = SpannableString(ApplicationDelegate.getString(R.string.Send))
        var foregroundColorSpan: ForegroundColorSpan
        if (enabled) {
            foregroundColorSpan = ForegroundColorSpan(OrgBranding.getInstance().brandingColor)
            sendText.setSpan(foregroundColorSpan, 0, sendText.length, 0)
        } else {
            foregroundColorSpan = ForegroundColorSpan(ApplicationDelegate.getColor(R.color.card_text_disable_color))
            sendText.setSpan(foregroundColorSpan, 0, sendText.length, 0)
        }
        mSend.isEnabled = enabled
        mSend.title = sendText
    }

    /**
     * The RecyclerView is not itself disabled. Instead the adapter turns delete taps into no-ops,
     * and the list is dimmed to half opacity to show it.
     */
    private fun setInputsEnabled(isEnabled: Boolean) {
        mMessageTopicLayout.isEnabled = isEnabled
        mMessageNameLayout.isEnabled = isEnabled
        mMessageEmailLayout.isEnabled = isEnabled
        mMessageDescriptionLayout.isEnabled = isEnabled
        mAddAttachment.isEnabled = isEnabled
        mAdapter.setEnabled(isEnabled)
        if (isEnabled) {
            mMessageAttachmentList.alpha = 1.0f
        } else {
            mMessageAttachmentList.alpha = 0.5f
        }
    }

    /**
     * Skips setup when the fragment is not attached. It installs the toolbar as the support action
     * bar with a close icon as the home indicator, and onOptionsItemSelected treats home as
     * finishing the activity.
     */
    private fun initToolbar() {
        if (activity == null) {
            return
        }
        val activity = requireActivity() as AppCompatActivity
        activity.setSupportActionBar(mToolbar)
        val supportActionBar = activity.supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        val homeAsUpIndicator = activity.supportActionBar!!
        homeAsUpIndicator.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    override fun afterTextChanged(s: Editable) {
        updateSendButton(isInputValid())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


    override fun createGeoLocation(info: ImageProcessor.BitmapInfo?, fileName: String) {}

    /**
     * Images without a path are skipped, and the rest are added in one batch.
     */
    override fun createImageFiles(pics: List<ImageProcessor.BitmapInfo>) {
        val attachments = mutableListOf<FileInfo>()
        for (bitmapInfo in pics) {
            if (bitmapInfo.path.isNullOrEmpty()) continue
            val fileInfo = FileInfo.fromPath(bitmapInfo.path)

            attachments.add(fileInfo)
        }

        mAdapter.addAttachments(attachments)
    }

    override fun createRemoteDesktopFile(agent: XeAgent, entry: Entry) {}

    override fun createUrlFile(url: String, fileName: String) {}

    override fun createVideoFile(info: ImageProcessor.VideoInfo?) {
        val fileInfo = FileInfo.fromUri(context, info?.uri)
        mAdapter.addAttachment(fileInfo)
    }

    override fun createWebNote(path: String, fileName: String) {}


    override fun createWhiteboardFile() {}

    override fun dismissLargerFileAlertDialog() {
        resetSendState()
    }

    /**
     * Cancelled or failed picks are dropped here, so the helper only sees RESULT_OK results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        mShareHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The add-attachment button hides the keyboard and opens the selector. The close row then
     * follows whatever visibility the selector panel has at that moment. Tapping any text field or
     * the close button hides the selector and its close row.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.message_add_attachment_button -> {
                UIDevice.hideSoftKeyboard(activity)
                mShareHelper.showFileSelector(childFragmentManager, null, "LEAVE_MESSAGE")
                val fileSelectorVisible = mAddFileLayout.visibility == View.VISIBLE
                mCloseLayout.visibility = if (fileSelectorVisible) View.VISIBLE else View.GONE
            }

            R.id.message_close_add_file, R.id.et_message_topic, R.id.et_message_name, R.id.et_message_email, R.id.et_message_desc -> {
                mShareHelper.hideFileSelector()
                mCloseLayout.visibility = View.GONE
            }
        }
    }

    override fun onCopyBinderFiles(binderId: String, files: List<BinderFile?>) {}

    /**
     * The share helper and presenter are built here, before onViewCreated uses both. The presenter
     * is attached to the view only later, through onViewCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        channelId = requireArguments().getLong("channelId", 0L)
        mShareHelper = SRLeaveMessageShareFileHelper(this, mPermissionHelper, this, this)
        mShareHelper.setBinderId(null)

        mPresenter = LeaveMessagePresenterImpl()
        mPresenter.initialize(null)
    }

    /**
     * mSend is captured before the first updateSendButton, so that call is not skipped by its
     * initialization guard.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.menu_leave_message_sent, menu)
        mSend = menu.findItem(R.id.menu_leave_message_send)
        updateSendButton(isInputValid())
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.leave_message_fragment, container, false)
    }

    /**
     * The share helper lives as long as the fragment, while the presenter is cleaned up with the
     * view in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mShareHelper.cleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.cleanup()
    }

    override fun onFileSelectorHidden() {
        mAddFileLayout.visibility = View.GONE
        mCloseLayout.visibility = View.GONE
    }

    override fun onFileSelectorShown() {
        mAddFileLayout.visibility = View.VISIBLE
        mCloseLayout.visibility = View.VISIBLE
    }

    /**
     * On send, the progress action view replaces the menu text and inputs are disabled until a
     * presenter callback resets them. The field text is passed untrimmed. The adapter's own list
     * instance is passed, which disabled delete icons keep unchanged during the request. Neither
     * branch for the send item returns true, so it also falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
                return true
            }
            R.id.menu_leave_message_send -> {
                mSend.setActionView(R.layout.toolbar_item_progress)
                setInputsEnabled(false)
                mPresenter.createLeaveMessage(mMessageTopic.text.toString(), mMessageName.text.toString(), mMessageEmail.text.toString(), mMessageDescription.text.toString(), mAdapter.mAttachmentInfos, channelId)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A local path is preferred over the URI. An entry with a path "/sdcard/a.pdf" is saved as
     * that text, an entry with only a URI is saved as the URI string, and entries with neither are
     * dropped.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val paths = mutableListOf<String>()
        for (info in mAdapter.mAttachmentInfos) {
            val path = info.path
            if (path != null) {
                paths.add(path)
                continue
            }
            info.uri?.let {
                paths.add(it.toString())
            }
        }
        outState.putStringArrayList("paths", ArrayList(paths))
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Views are wired in dependency order. The current user is loaded before the name and email
     * are prefilled, and the adapter exists before saved attachments are restored. The presenter
     * is attached last, once every view is bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar = view.findViewById(R.id.toolbar)
        initToolbar()
        me = MyProfileInteractorImpl.getInstance().currentUser
        mMessageTopicLayout = view.findViewById(R.id.ti_message_topic)
        mMessageNameLayout = view.findViewById(R.id.ti_message_name)
        mMessageEmailLayout = view.findViewById(R.id.ti_message_email)
        mMessageDescriptionLayout = view.findViewById(R.id.ti_message_desc)
        mMessageTopic = view.findViewById(R.id.et_message_topic)
        mMessageTopic.setOnClickListener(this)
        mMessageTopic.addTextChangedListener(this)
        mMessageTopic.setOnClickListener(this)
        mMessageName = view.findViewById(R.id.et_message_name)
        mMessageName.setOnClickListener(this)
        mMessageName.addTextChangedListener(this)
        mMessageName.setText(UserNameUtil.getDisplayName(me))
        mMessageEmail = view.findViewById(R.id.et_message_email)
        mMessageEmail.setOnClickListener(this)
        mMessageEmail.addTextChangedListener(this)
        // Falls back to displayEmail when the account email is empty.
        val email = if (TextUtils.isEmpty(me.email)) me.displayEmail else me.email
        mMessageEmail.setText(email)
        mMessageDescription = view.findViewById(R.id.et_message_desc)
        mMessageDescription.setOnClickListener(this)
        mMessageDescription.addTextChangedListener(this)
        mAddFileLayout = view.findViewById(R.id.layout_chat_buttons)
        mCloseButton = view.findViewById(R.id.message_close_add_file)
        mCloseButton.setOnClickListener(this)
        mCloseLayout = view.findViewById(R.id.close_layout)
        mAddAttachment = view.findViewById(R.id.message_add_attachment_button)
        val groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject()
        // The add-attachment button shows only when both the group setting and the feature config
        // allow adding files.
        if (groupObject.acdShowAddFile() && MXUIFeatureConfig.canAddFile()) {
            mAddAttachment.visibility = View.VISIBLE
        } else {
            mAddAttachment.visibility = View.GONE
        }
        mAddAttachment.setOnClickListener(this)
        mMessageAttachmentList = view.findViewById(R.id.message_attachment_recyclerview)
        mMessageAttachmentList.layoutManager = LinearLayoutManager(context)
        mAdapter = LeaveMessageAttachmentAdapter()
        mMessageAttachmentList.adapter = mAdapter
        // Each saved string is parsed as a URI to tell paths from URIs. "/sdcard/a.pdf" has no
        // scheme and goes through fromPath, while a string with a scheme such as "content:" goes
        // through fromUri.
        savedInstanceState?.getStringArrayList("paths")?.let { saved ->
            val restored = mutableListOf<FileInfo>()
            for (entry in saved) {
                val uri = Uri.parse(entry)
                restored.add(if (uri.scheme == null) FileInfo.fromPath(entry) else FileInfo.fromUri(context, uri))
            }
            mAdapter.addAttachments(restored)
        }
        mShareHelper.checkFileSelector(childFragmentManager)
        mPresenter.onViewCreate(this)
    }

    /**
     * The limit comes from the feature config's file entry options and is formatted as a
     * human-readable size for the alert text.
     */
    override fun showContentSizeNotAllowed() {
        resetSendState()
        val maxSize = MXUIFeatureConfig.getFileEntryOptions().maxFileSize
        val maxSizeStr = MXFileUtil.formatFileSize(maxSize)
        MXAlertDialog.showAlert(context, getString(R.string.file_size_not_allowed, maxSizeStr)) { onFileSizeAlertConfirmed() }
    }

    override fun showContentTypeNotAllowed() {
        resetSendState()
        MXAlertDialog.showAlert(context, getString(R.string.file_type_not_allowed)) { onFileTypeAlertConfirmed() }
    }

    override fun showLargerFileUploadAlert() {
        resetSendState()
    }

    /**
     * The Retry button resends the current form through retryCreateLeaveMessage, while Dismiss
     * leaves the restored form for editing.
     */
    override fun showLeaveMessageError(isNetworkError: Boolean) {
        resetSendState()
        showRetryDialog({ _: DialogInterface?, _: Int ->
            retryCreateLeaveMessage()
        }, isNetworkError)
    }

    /**
     * The client delegate is asserted non-null and cast to MEPClientDelegateImpl. Its
     * leave-message listener is optional, and when it is set it receives the LeaveMessageData. The
     * event post and the finish happen either way.
     */
    override fun showLeaveMessageSuccess(data: LeaveMessageData) {
        MEPClient.getClientDelegate()!!.let { delegate ->
            (delegate as MEPClientDelegateImpl).leaveMessageForLiveChatListener?.let {
                Log.d(TAG, "showLeaveMessageSuccess: callback to third-party app, payload={}", data)
                it.onAction(null, data)
            }
        }

        val actionEvent = ActionEvent(214)
        EventBus.getDefault().post(actionEvent)

        activity?.finish()
    }

    override fun showUploadFileErrorDialog(errorCode: Int, errorMsg: String?) {
        resetSendState()
        AndroidUtils.showUploadFileErrorDialog(context, errorCode, errorMsg)
    }

    /**
     * Both path overloads ignore the folder and the scan flag, and skip null or empty paths.
     */
    override fun uploadFile(folder: BinderFolder?, paths: List<String?>) {
        val attachments = mutableListOf<FileInfo>()
        for (path in paths) {
            if (!path.isNullOrEmpty()) {
                val fileInfo = FileInfo.fromPath(path)
                attachments.add(fileInfo)
            }
        }

        mAdapter.addAttachments(attachments)
    }

    override fun uploadFile(folder: BinderFolder?, paths: List<String?>, isFileScan: Boolean) {
        val attachments = mutableListOf<FileInfo>()
        for (path in paths) {
            if (!path.isNullOrEmpty()) {
                val fileInfo = FileInfo.fromPath(path)
                attachments.add(fileInfo)
            }
        }

        mAdapter.addAttachments(attachments)
    }

    /**
     * Unlike the path overloads, every URI is passed to fromUri without filtering.
     */
    override fun uploadFileFromUri(folder: BinderFolder?, uriList: List<Uri?>, isFileScan: Boolean) {
        val attachments = mutableListOf<FileInfo>()
        for (uri in uriList) {
            val fileInfo = FileInfo.fromUri(context, uri)
            attachments.add(fileInfo)
        }

        mAdapter.addAttachments(attachments)
    }

    private fun onFileSizeAlertConfirmed() {}

    private fun onFileTypeAlertConfirmed() {}

    /**
     * Every field must be non-blank after trimming, and the trimmed email must also pass
     * StringUtils.isValidEmail. A topic of "  " trims to empty, so the result is false whatever
     * the other fields hold.
     */
    private fun isInputValid(): Boolean {
        return !TextUtils.isEmpty(mMessageTopic.text?.trim())
                && !TextUtils.isEmpty(mMessageName.text?.trim())
                && !TextUtils.isEmpty(mMessageEmail.text?.trim())
                && StringUtils.isValidEmail(mMessageEmail.text?.trim().toString())
                && !TextUtils.isEmpty(mMessageDescription.text?.trim())
    }

    /**
     * Removes the progress action view and re-enables the inputs. The Send item keeps whatever
     * enabled state the last validation gave it.
     */
    private fun resetSendState() {
        mSend.actionView = null
        setInputsEnabled(true)
    }

    /**
     * A network error gets no-connection wording, and any other error gets a generic message.
     * Dismiss has no listener, while Retry runs the given listener.
     */
    private fun showRetryDialog(clickListener: DialogInterface.OnClickListener, isNetworkError: Boolean) {
        val title = if (isNetworkError) ApplicationDelegate.getString(R.string.No_Internet_Connection) else ApplicationDelegate.getString(R.string.Something_went_wrong)
        val message = if (isNetworkError) ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection) else ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
        val builder = BrandingAlertDialog.Builder(requireContext())
        builder.setTitle(title).setMessage(message).setNegativeButton(R.string.Dismiss, null).setPositiveButton(R.string.Retry, clickListener)
        builder.show()
    }

    /**
     * Repeats the send step from onOptionsItemSelected with the current field values and
     * attachment list.
     */
    private fun retryCreateLeaveMessage() {
        mSend.setActionView(R.layout.toolbar_item_progress)
        setInputsEnabled(false)
        mPresenter.createLeaveMessage(mMessageTopic.text.toString(), mMessageName.text.toString(), mMessageEmail.text.toString(), mMessageDescription.text.toString(), mAdapter.mAttachmentInfos, channelId)
    }

    companion object {

        private const val TAG = "LeaveMessageFragment"
    }
}
