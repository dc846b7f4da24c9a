/*
 * An abstract screen for drafting a new action: the user fills in a title, a description, an
 * optional due date and up to ten attachments, then moves on to choosing assignees. Subclasses
 * supply the view model, icon, label and upload-source tag, and onViewCreated wires everything
 * through initViewModel. Each attachment source follows the same path: a file-import entry click
 * asks for permission, a util launches an activity, and onActivityResult either handles the result
 * itself or hands it to PageSourceHelper, which calls back into onImageProcessorMessage. Every
 * path ends in a viewModel upload call. The view model then reports added, updated or removed
 * files and upload status through observed events, which refresh the attachment list and the Next
 * menu item.
 */
package com.belrazo.binder.ui.action

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.sdk.MXUIFeatureConfig
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.importer.FileImportFragment
import com.belrazo.binder.ui.importer.RepositoriesFragment
import com.belrazo.binder.ui.scan.DocScanActivity
import com.belrazo.binder.ui.task.ImageProcessor
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.CameraUtil
import com.belrazo.binder.ui.util.FragmentUtil
import com.belrazo.binder.ui.util.GalleryUtil
import com.belrazo.binder.ui.util.MXAlertDialog
import com.belrazo.binder.ui.util.MXFileUtil
import com.belrazo.binder.ui.util.PageSourceHelper
import com.belrazo.binder.ui.util.RouterUtil
import com.belrazo.binder.ui.util.StringUtils
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.widget.mxdatepicker.MXDatePickerDialog
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.contentlibrary.ContentLibraryListFragment
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager
import com.belrazo.util.Log

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * T fixes the view model type that subclasses create. The fragment itself is the file-import entry
 * listener, the TextWatcher for both text inputs and the attachment click listener.
 */
abstract class NewActionFragment<T : ActionViewModel> : MXFragment(),
    FileImportFragment.OnFileImportEntryListener, TextWatcher, OnAttachmentClickListener {

    /**
     * Set in onViewCreated and read by checkNextMenu and performNext. While it is null,
     * checkNextMenu treats the title as empty and disables Next.
     */
    private var titleInput: TextInputEditText? = null
    private var descriptionInput: TextInputEditText? = null
    private lateinit var mTvLabel: TextView
    private lateinit var mIvTypeIcon: ImageView
    /**
     * Only displays the formatted due date. The value itself lives in
     * viewModel.actionData.dueDate, where 0 means no date.
     */
    private lateinit var mEtDuedate: TextInputEditText

    /**
     * Re-read from the child fragment manager on every showOrHideFileSelector call, so it always
     * reflects the fragment currently in add_file_container.
     */
    private var fileImportFragment: FileImportFragment? = null

    lateinit var mBtnAddFile: Button
    protected lateinit var mAddFileGroup: Group
    lateinit var mRvAttachments: RecyclerView
    /**
     * Assigned in initViewModel from onViewCreated. Reading it earlier throws because it is
     * lateinit.
     */
    lateinit var viewModel: T
    protected lateinit var mAttachmentsAdapter: AttachmentAdapter
    /**
     * Null until onCreateOptionsMenu runs, so updateNextMenu calls before that change nothing.
     * onCreateOptionsMenu re-runs checkNextMenu so the item catches up.
     */
    protected var mNextMenuItem: MenuItem? = null

    /**
     * Carries only the destination binder id taken from arguments. It becomes viewModel.destBinder
     * and is also handed to SelectActionAssigneeFragment.
     */
    val binderObj: BinderObject = BinderObject()

    /**
     * Falls back to an empty string when there are no arguments or the key is missing, so
     * binderObj.objectId is never null.
     */
    private fun getDestBinderId(): String {
        return arguments?.getString(ARG_DEST_BINDER_ID, "") ?: ""
    }

    abstract fun createViewModel(): T

    abstract fun getActionIcon(): Int

    abstract fun getActionLabel(): String?

    abstract fun uploadFrom(): String?

    override fun showAddButton(show: Boolean) {
    }

    /**
     * The view model must exist before createTempBinder and the destBinder assignment. Each
     * observer below routes one view-model event to a private handler in this class, with the
     * fragment as lifecycle owner.
     */
    protected fun initViewModel() {
        Log.d(TAG, "initViewModel: ")
        viewModel = createViewModel()
        viewModel.createTempBinder()
        binderObj.objectId = getDestBinderId()
        viewModel.destBinder = binderObj
        viewModel.fileUploadStatus.observe(this, ::onFileUploadStatusChanged)
        viewModel.fileUploadError.observe(this, ::ignoreUploadError)
        viewModel.fileLimitReachedError.observe(this, ::onFileLimitReached)
        viewModel.localFileAddedEvent.observe(this, ::onLocalFileAdded)
        viewModel.localFileUpdatedEvent.observe(this, ::onLocalFileUpdated)
        viewModel.localFileRemovedEvent.observe(this, ::onLocalFileRemoved)
        viewModel.actionTemplateStatus.observe(this, ::onActionTemplateStatusChanged)
    }

    /**
     * Results other than RESULT_OK return early and never reach PageSourceHelper. Scan and
     * file-pick results are handled here behind the share-file warning check. Every OK result,
     * including those two, is also passed to PageSourceHelper, which serves the photo and video
     * codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_SCAN_DOC -> {
                AndroidUtils.checkIfShowShareFileWarningDialog(
                    context,
                    true,
                    null,
                    null
                ) { _, _ ->
                    onScanDocResult(data)
                }
            }
            REQUEST_CODE_PICK_FILES -> {
                // The URI list is read before the warning dialog, so the confirmation callback
                // uploads the list as it was returned.
                val uriList = MXFileUtil.getUriListFromIntent(data)
                Log.d(TAG, "Pick files, {}", uriList)
                AndroidUtils.checkIfShowShareFileWarningDialog(
                    context,
                    true,
                    null,
                    null
                ) { _, _ ->
                    onUploadMultiFilesConfirmed(uriList)
                }
            }
            else -> {
            }
        }
        // PageSourceHelper reports processed media through onImageProcessorMessage.
        // requireActivity throws if the fragment is already detached.
        PageSourceHelper.onActivityResult(
            requireActivity(),
            this::onImageProcessorMessage,
            requestCode,
            resultCode,
            data
        )
    }

    override fun onAttachmentClick(fileInfo: FileInfo) {
        // Looks up the cached file by the FileInfo uuid. The nullable cast means a missing entry
        // passes null to the preview.
        val binderFile = viewModel.attachmentsCache[fileInfo.uuid] as BinderFile?
        AttachmentViewHolder.Utils.openFilePreview(requireContext(), viewModel.tempBinder, binderFile)
    }

    /**
     * The menu is cleared before inflating so items are not duplicated. Next's enabled state is
     * computed at once from the current text.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater?.inflate(R.menu.menu_new_action, menu)
        mNextMenuItem = menu.findItem(R.id.menu_item_next)
        checkNextMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mRootView comes from MXFragment. performNext later clears focus through it.
        mRootView = inflater.inflate(R.layout.fragment_new_action, container, false)
        return mRootView
    }

    /**
     * Detaches the watchers added in onViewCreated, because the fields keep pointing at the old
     * inputs after the view is gone.
     */
    override fun onDestroyView() {
        titleInput?.removeTextChangedListener(this)
        descriptionInput?.removeTextChangedListener(this)
        super.onDestroyView()
    }

    /**
     * Every option except repositories toggles the selector first, which normally hides the open
     * panel before the chosen source starts. Unknown ids fall through and do nothing.
     */
    override fun onFileEntryClick(listener: View.OnClickListener?, viewId: Int, actionView: View?, extras: Bundle?) {
        Log.d(TAG, "onFileEntryClick: id=$viewId")
        if (viewId != OPTION_ID_REPOSITORIES) {
            showOrHideFileSelector()
        }
        when (viewId) {
            OPTION_ID_GALLERY -> pickPhotos()
            OPTION_ID_PHOTO -> takePhoto()
            OPTION_ID_VIDEO -> pickVideos()
            OPTION_ID_TAKE_VIDEO -> takeVideo()
            OPTION_ID_SCAN_DOC -> scanDoc()
            OPTION_ID_EXTERNAL_STORAGE -> openLocalStorage()
            OPTION_ID_WEBSITE_PASTE -> showAddWebsiteDialog(null)
            OPTION_ID_REPOSITORIES -> openRepositories(extras)
            OPTION_ID_CHOOSE_FROM_BINDER -> showSelectBinder()
            OPTION_ID_CONTENT_LIBRARY -> openContentLibrary()
            else -> {
            }
        }
    }

    /**
     * The content library is keyed to the temp binder's id. onAddFileClick only opens the selector
     * once that id is non-empty.
     */
    private fun openContentLibrary() {
        val args = Bundle().apply {
            putString("binder_id", viewModel.tempBinder.objectId)
            putString("REQUEST_FROM", uploadFrom())
            putBoolean("arg_enable_esign_in_content_library", false)
            putBoolean("arg_is_support_transaction", false)
        }
        UIDevice.showAdaptiveUI(
            requireContext(),
            MXStackActivity::class.java,
            ContentLibraryListFragment::class.java.name,
            args,
            ContentLibraryListFragment::class.java.name
        )
    }

    /**
     * Next is handled here, and the result returned is still whatever the superclass returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_next) {
            performNext()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * initViewModel must run before the view lookups, because the initial title and description
     * and the adapter all read the view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        initViewModel()

        mTvLabel = view.findViewById(R.id.tv_action_title)
        mTvLabel.text = getActionLabel()

        mIvTypeIcon = view.findViewById(R.id.iv_action_type)
        mIvTypeIcon.setImageResource(getActionIcon())

        titleInput = view.findViewById(R.id.et_action_name)
        // The watcher is attached before setText, so an initial title triggers onTextChanged and
        // re-evaluates Next.
        titleInput?.addTextChangedListener(this)
        if (!TextUtils.isEmpty(viewModel.actionInitTitle)) {
            titleInput?.setText(viewModel.actionInitTitle)
            // The initial title is consumed once: clearing it stops a later view creation on the
            // same view model from overwriting what the user typed. The description below follows
            // the same rule.
            viewModel.actionInitTitle = null
        }

        descriptionInput = view.findViewById(R.id.et_action_description)
        // The touch handler lets the multi-line description scroll inside a scrolling parent.
        descriptionInput?.setOnTouchListener { v, event -> onDescriptionTouch(v, event) }
        descriptionInput?.addTextChangedListener(this)
        if (!TextUtils.isEmpty(viewModel.actionInitDescription)) {
            descriptionInput?.setText(viewModel.actionInitDescription)
            viewModel.actionInitDescription = null
        }

        mBtnAddFile = view.findViewById(R.id.btn_add_file)
        mBtnAddFile.setOnClickListener { view -> onAddFileClick(view) }

        mAddFileGroup = view.findViewById(R.id.add_file_group)
        // The add-file panel starts hidden. showOrHideFileSelector makes it visible when opened.
        mAddFileGroup.visibility = View.GONE
        view.findViewById<ImageButton>(R.id.btn_close_add_file).setOnClickListener {
            onCloseAddFileClick(it)
        }

        mRvAttachments = view.findViewById(R.id.rv_attachments)
        mRvAttachments.layoutManager = FixedLinearLayoutManager(requireContext())
        // Attachment add and remove handlers notify this adapter using indexes into
        // viewModel.attachments.
        mAttachmentsAdapter = AttachmentAdapter(requireContext(), viewModel, true, this)
        mRvAttachments.adapter = mAttachmentsAdapter

        mEtDuedate = view.findViewById(R.id.et_action_due_date)
        mEtDuedate.setOnClickListener {
            onDueDateClick(it)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Any edit in either input re-evaluates whether Next is enabled.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        checkNextMenu()
    }

    /**
     * Title and description are copied into actionData before the upload check, so the typed text
     * is saved even when the step is blocked. The assignee screen is added on top of this one with
     * a back-stack entry, so Back returns here. When fragmentManager is null, the method does
     * nothing further.
     */
    open fun performNext() {
        mRootView?.clearFocus()
        AndroidUtils.hideSoftKeyboard(requireContext(), titleInput)
        viewModel.actionData.title = titleInput?.text.toString()
        viewModel.actionData.description = descriptionInput?.text.toString()
        // check whether all the files are uploaded
        if (viewModel.hasUploadingFiles()) {
            showUploadingAlert()
            return
        }
        val fm = fragmentManager ?: return
        val fragment = SelectActionAssigneeFragment.newInstance(binderObj, viewModel)
        fm.beginTransaction()
            .add(R.id.fragment_container, fragment, "fragment_select_assignee")
            .addToBackStack(null)
            .commit()
    }

    /**
     * The limit is passed twice because the message string takes two format arguments.
     */
    protected fun showMaxFilesLimtAlert() {
        Log.d(TAG, "showMaxFilesLimtAlert: ")
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(requireContext())
        // The dialog has only a Dismiss button and no action.
        builder.setTitle(R.string.attachment_limit_reached)
            .setMessage(
                getString(
                    R.string.already_attached_the_maximum_number_of_files,
                    MAX_NUM_ACTION_ATTACHMENT,
                    MAX_NUM_ACTION_ATTACHMENT
                )
            )
        builder.setNegativeButton(
            R.string.Dismiss,
            null
        ).show()
    }

    /**
     * Works as a toggle despite its name. A visible import fragment is dismissed and the panel
     * hidden. With no fragment, one is created and added. A hidden existing one is shown again.
     * For example, the first call adds the fragment, the second hides it and the third shows it
     * again.
     */
    protected fun showOrHideFileSelector() {
        Log.d(TAG, "showOrHideFileSelector: ")
        mAddFileGroup.visibility = View.VISIBLE
        fileImportFragment =
            FragmentUtil.findFragmentById(childFragmentManager, R.id.add_file_container) as? FileImportFragment
        if (fileImportFragment != null && fileImportFragment!!.isVisible) {
            fileImportFragment!!.dismiss()
            mAddFileGroup.visibility = View.GONE
            return
        }
        if (null == fileImportFragment) {
            fileImportFragment = FileImportFragment.newInstance(this, "", false)
            // Relies on newInstance having set an arguments bundle. The upload-source tag is added
            // to it before the fragment is attached.
            val args = fileImportFragment!!.arguments!!
            args.putString("REQUEST_FROM", uploadFrom())
            FragmentUtil.addFragmentById(
                childFragmentManager,
                fileImportFragment!!,
                args,
                R.id.add_file_container
            )
        } else {
            fileImportFragment!!.show(childFragmentManager, null)
        }
    }

    protected fun showUploadingAlert() {
        // activity!! throws if the fragment is no longer attached when the alert is requested.
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(activity!!)
        builder.setTitle(R.string.attachments_uploading)
            .setMessage(R.string.wait_for_your_attachments_to_finish_uploading)
        builder.setNegativeButton(
            R.string.Dismiss,
            null
        ).show()
    }

    /**
     * Next is both enabled or disabled and recoloured. The whole title span uses the branding
     * colour when enabled and the disabled card text colour otherwise.
     */
    open fun updateNextMenu(enabled: Boolean) {
        Log.d(TAG, "updateNextMenu: enabled=$enabled")
        val spannable =
            SpannableString(ApplicationDelegate.getString(R.string.Next))
        spannable.setSpan(
            ForegroundColorSpan(if (enabled) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.card_text_disable_color)),
            0,
            spannable.length,
            0
        )
        mNextMenuItem?.isEnabled = enabled
        mNextMenuItem?.title = spannable
    }

    /**
     * Checks run in order: limit first, then temp-binder readiness, then the toggle. With 10
     * attachments the limit alert shows even if the temp binder is not ready.
     */
    private fun onAddFileClick(view: View) {
        UIDevice.hideSoftKeyboard(activity)
        if (viewModel.attachments.size >= MAX_NUM_ACTION_ATTACHMENT) {
            showMaxFilesLimtAlert()
        } else if (TextUtils.isEmpty(viewModel.tempBinder.objectId)) {
            Log.w(TAG, "onViewCreated: temp binder is not ready!")
            // Retry only asks the view model to create the temp binder again. The user must tap
            // add file again afterwards.
            AndroidUtils.showCommonDialogWithRetry(
                activity!!,
                false,
                DialogInterface.OnClickListener { _, _ -> onRetryCreateTempBinder() },
                null
            )
        } else {
            showOrHideFileSelector()
        }
    }

    /**
     * The permission callbacks ignore pid and return early when the fragment has no activity,
     * because the launchers below need an attached fragment. The result comes back through
     * onActivityResult.
     */
    private fun onTakePhotoPermitted(pid: Int) {
        if (activity == null) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!")
            return
        }
        Log.d(TAG, "takePhoto()")
        CameraUtil.takePhoto(this, REQUEST_CODE_TAKE_PHOTO)
    }

    private fun onTakeVideoPermitted(pid: Int) {
        if (activity == null) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!")
            return
        }
        Log.d(TAG, "takeVideo()")
        CameraUtil.takeVideo(this, REQUEST_CODE_TAKE_VIDEO)
    }

    private fun onPickVideosPermitted(pid: Int) {
        if (activity == null) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!")
            return
        }
        Log.d(TAG, "pickVideos()")
        GalleryUtil.pickVideos(this, REQUEST_CODE_PICK_VIDEOS, false)
    }

    private fun onOpenLocalStoragePermitted(pid: Int) {
        if (activity == null) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!")
            return
        }
        RouterUtil.startFileBrowser(this, REQUEST_CODE_PICK_FILES, true)
    }

    /**
     * The scan result returns with REQUEST_CODE_SCAN_DOC and is handled directly in
     * onActivityResult, not by PageSourceHelper.
     */
    private fun onScanDocPermitted(pid: Int) {
        if (activity == null) {
            Log.w(TAG, "scanDoc: original fragment is destroyed!!")
            return
        }
        startActivityForResult(
            Intent(requireActivity(), DocScanActivity::class.java),
            REQUEST_CODE_SCAN_DOC
        )
    }

    /**
     * Expects the view model to have already inserted the file. When the file is not found (index
     * -1), only the Next state is re-checked.
     */
    private fun onLocalFileAdded(fileInfo: FileInfo) {
        Log.d(TAG, "onChanged: one local file is added -> $fileInfo")
        val position = viewModel.attachments.indexOf(fileInfo)
        if (position != -1) {
            mAttachmentsAdapter.notifyItemInserted(position)
        }
        checkNextMenu()
    }

    /**
     * No position is looked up, so the whole list is refreshed.
     */
    private fun onLocalFileUpdated(fileInfo: FileInfo) {
        mAttachmentsAdapter.notifyDataSetChanged()
        checkNextMenu()
    }

    /**
     * Unlike the add path, the fragment removes the entry from viewModel.attachments itself. The
     * index is captured first so notifyItemRemoved gets the old position.
     */
    private fun onLocalFileRemoved(fileInfo: FileInfo) {
        val position = viewModel.attachments.indexOf(fileInfo)
        if (position != -1) {
            viewModel.attachments.remove(fileInfo)
            mAttachmentsAdapter.notifyItemRemoved(position)
        }
        checkNextMenu()
    }

    /**
     * Null and any other status are ignored.
     */
    private fun onFileUploadStatusChanged(fileUploadStatus: FileUploadStatus?) {
        when (fileUploadStatus) {
            FileUploadStatus.LARGE_FILE_ALERT -> showLargeFileAlert()
            FileUploadStatus.DISMISS_LARGE_FILE_ALERT -> hideLargeFileAlert()
            FileUploadStatus.CONTENT_LENGTH_NOT_ALLOWED -> showContentLengthAlert()
            FileUploadStatus.CONTENT_TYPE_NOT_ALLOWED -> showContentTypeAlert()
            else -> {
            }
        }
    }

    private fun ignoreUploadError(error: UploadError?) {}

    /**
     * A null error is ignored. Otherwise the alert wording depends on how many files could not be
     * attached.
     */
    private fun onFileLimitReached(error: FileLimitReachedError?) {
        if (error != null) {
            showFileLimitReachedAlert(error.unattachedFilesCount)
        }
    }

    private fun showLargeFileAlert() {
        Log.d(TAG, "showLargeFileAlert: ")
    }

    private fun hideLargeFileAlert() {
        Log.d(TAG, "hideLargeFileAlert: ")
    }

    private fun showContentLengthAlert() {
        Log.d(TAG, "showContentLengthAlert: ")
        // The message shows the configured maximum file size, formatted for display.
        val size = MXFileUtil.formatFileSize(MXUIFeatureConfig.getFileEntryOptions().maxFileSize)
        MXAlertDialog.showAlert(context, getString(R.string.file_size_not_allowed, size)) { }
    }

    private fun showContentTypeAlert() {
        Log.d(TAG, "showContentTypeAlert: ")
        MXAlertDialog.showAlert(context, getString(R.string.file_type_not_allowed)) { }
    }

    /**
     * Next is enabled only when both the trimmed title and the trimmed description are non-empty.
     * For example, title "Report" with description "  " disables it. Attachments are not part of
     * the check, but subclasses can override it.
     */
    open fun checkNextMenu() {
        val title: CharSequence? = titleInput?.text?.trim()
        if (!TextUtils.isEmpty(title)) {
            val desc: CharSequence? = descriptionInput?.text?.trim()
            if (!TextUtils.isEmpty(desc)) {
                updateNextMenu(true)
                return
            }
        }
        updateNextMenu(false)
    }

    /**
     * Photo picking runs: permission check with PID_PICK_PHOTOS, then onPickPhotosPermitted, then
     * the gallery, then onActivityResult, then PageSourceHelper, then onImageProcessorMessage with
     * SUB_MSG_PICK_PHOTO, and finally onPickPhotos.
     */
    private fun pickPhotos() {
        Log.d(TAG, "pickPhotos: ")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_PICK_PHOTOS,
            this::onPickPhotosPermitted
        )
    }

    /**
     * The third argument is true here, while pickVideos passes false.
     */
    private fun onPickPhotosPermitted(pid: Int) {
        GalleryUtil.pickPhotos(this, REQUEST_CODE_PICK_PHOTOS, true)
    }

    /**
     * A null list is logged and nothing is uploaded.
     */
    private fun onPickPhotos(imgList: List<ImageProcessor.BitmapInfo>?) {
        Log.d(TAG, "onPickPhotos: ")
        if (imgList == null) {
            Log.e(TAG, "Invalid parameters imgList=$imgList")
            return
        }

        viewModel.uploadImageList(imgList)
    }

    private fun takePhoto() {
        Log.d(TAG, "takePhoto: ")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_TAKE_PHOTO,
            this::onTakePhotoPermitted
        )
    }

    /**
     * A single captured image is wrapped in a one-item list so it shares the list upload path.
     */
    private fun onTakePhoto(mImage: ImageProcessor.BitmapInfo?) {
        if (mImage == null) {
            return
        }
        Log.d(TAG, "onTakePhoto: ")
        viewModel.uploadImageList(mutableListOf(mImage))
    }

    private fun pickVideos() {
        Log.d(TAG, "pickVideos: ")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_PICK_VIDEOS,
            this::onPickVideosPermitted
        )
    }

    /**
     * Picked and recorded videos both end in viewModel.uploadVideo. A null info is dropped.
     */
    private fun onPickVideos(mVideo: ImageProcessor.VideoInfo?) {
        if (mVideo == null) {
            return
        }
        Log.d(TAG, "onPickVideos: ")
        viewModel.uploadVideo(mVideo)
    }

    private fun takeVideo() {
        Log.d(TAG, "takeVideo: ")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_TAKE_VIDEO,
            this::onTakeVideoPermitted
        )
    }

    private fun onTakeVideo(mVideo: ImageProcessor.VideoInfo?) {
        if (mVideo == null) {
            return
        }
        Log.d(TAG, "onTakeVideo: ")
        viewModel.uploadVideo(mVideo)
    }

    /**
     * The scan activity returns a file path in the "file_name" extra. A missing or empty path
     * uploads nothing.
     */
    private fun onScanDocResult(data: Intent?) {
        val fileName = data?.getStringExtra("file_name")
        Log.d(TAG, "Doc Scan file created: $fileName")
        if (!TextUtils.isEmpty(fileName)) {
            val socialDir = File(fileName)
            viewModel.uploadScanDoc(socialDir)
        }
    }

    private fun scanDoc() {
        Log.d(TAG, "scanDoc()")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_SCAN_DOC,
            this::onScanDocPermitted
        )
    }

    private fun openLocalStorage() {
        Log.d(TAG, "openLocalStorage: ")
        mPermissionHelper.checkAndRequestPermissions(
            requireActivity(),
            PID_OPEN_LOCAL_STORAGE,
            this::onOpenLocalStoragePermitted
        )
    }

    /**
     * url pre-fills the field when the dialog is reopened from the invalid-URL alert. Dismissing
     * the dialog in any way hides the keyboard.
     */
    private fun showAddWebsiteDialog(url: String?) {
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(requireContext())
        builder.setTitle(R.string.paste_website_url)
        val contentView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_website_url, null)
        val urlInput: TextInputEditText = contentView.findViewById(R.id.et_website_url)

        if (!TextUtils.isEmpty(url)) {
            urlInput.setText(url)
        }

        builder.setView(contentView)
            .setPositiveButton(
                R.string.Add
            ) { _, _ -> onAddWebsiteClick(urlInput) }
            .setNegativeButton(
                android.R.string.cancel
            ) { _, _ -> }
            .setCancelable(true)
            .setOnDismissListener {
                onWebsiteDialogDismissed(urlInput)
            }
            .show()
        // Posting defers the keyboard request until after show() has run. It assumes the current
        // thread has a Looper, as the main thread does.
        Handler(Looper.myLooper()!!).post { showKeyboardFor(urlInput) }
    }

    private fun onAddWebsiteClick(urlInput: TextInputEditText) {
        var url: String = urlInput.text.toString().trim()
        Log.d(TAG, "addWebsite: url=$url")
        if (url.isNotEmpty()) {
            if (!url.lowercase(Locale.getDefault())
                    .startsWith("http")
            ) {
                url = "https://$url"
            }
            if (StringUtils.isGenericWeblink(url)) {
                viewModel.createUrlFile(url)
            } else {
                // The alert receives the raw text, not the prefixed URL, so Retry re-fills exactly
                // what the user typed.
                showInvalidUrlAlert(urlInput.text.toString())
            }
        }
    }

    private fun onWebsiteDialogDismissed(textField: TextInputEditText) {
        UIDevice.hideSoftKeyboard(requireContext(), textField)
    }

    private fun showKeyboardFor(editText: TextInputEditText) {
        UIDevice.showSoftKeyboard(requireContext(), editText)
    }

    /**
     * Retry reopens the URL dialog pre-filled with the original text. Dismiss does nothing.
     */
    private fun showInvalidUrlAlert(originUrl: String) {
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(requireContext())
        builder.setTitle(R.string.invalid_website_url)
            .setMessage(R.string.url_entered_not_valid)
        builder.setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry) { _, _ -> onWebsiteRetry(originUrl) }.show()
    }

    private fun onWebsiteRetry(originUrl: String) {
        showAddWebsiteDialog(originUrl)
    }

    /**
     * The extras from the file-import entry are passed through unchanged.
     */
    private fun openRepositories(extras: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        UIDevice.showAdaptiveUI(
            requireContext(), Navigator.getActivity(8) as Class<out MXStackActivity>,
            RepositoriesFragment::class.java.name, extras
        )
    }

    /**
     * The temp binder is the source board. The UserBinderVO and BinderFolderVO parcelables are
     * copied from this fragment's arguments, and arguments!! throws if there are none.
     */
    private fun showSelectBinder() {
        val argument = Bundle()
        argument.putString("sourceBoardId", viewModel.tempBinder.objectId)
        argument.putBoolean("show_files", true)
        argument.putBoolean("show_create_binder", false)
        argument.putBoolean("show_current_binder", true)
        argument.putBoolean("show_binder_directly", true)
        argument.putInt("action_id", 216)
        argument.putParcelable(
            "UserBinderVO",
            arguments!!.getParcelable("UserBinderVO")
        )
        argument.putParcelable(
            "BinderFolderVO",
            arguments!!.getParcelable("BinderFolderVO")
        )
        UIDevice.showAdaptiveUI(
            requireContext(),
            MXStackActivity::class.java,
            SelectBinderFragment::class.java.name,
            argument,
            "select_binder_fragment"
        )
    }

    private fun onRetryCreateTempBinder() {
        viewModel.createTempBinder()
    }

    /**
     * The due date is written only when non-zero, because 0 means no date. setText on the inputs
     * fires the watchers, so Next is re-evaluated.
     */
    private fun loadDataFromTemplate() {
        Log.d(TAG, "loadDataFromTemplate: actionData=${viewModel.actionData}")
        titleInput?.setText(viewModel.actionData.title)
        descriptionInput?.setText(viewModel.actionData.description)
        if (viewModel.actionData.dueDate != 0L) {
            mEtDuedate.setText(
                DateUtils.formatDateTime(
                    requireContext(),
                    viewModel.actionData.dueDate,
                    DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE
                )
            )
        }
    }

    /**
     * INIT shows progress and FAILURE only hides it. SUCCESS also fills the form from the
     * template. Null and other values are ignored.
     */
    private fun onActionTemplateStatusChanged(status: ActionTemplateStatus?) {
        when (status) {
            ActionTemplateStatus.INIT -> showProgress()
            ActionTemplateStatus.FAILURE -> hideProgress()
            ActionTemplateStatus.SUCCESS -> {
                hideProgress()
                loadDataFromTemplate()
            }
            else -> {
            }
        }
    }

    /**
     * Messages with another what are ignored. arg1 picks both the handler and the type msg.obj is
     * cast to.
     */
    private fun onImageProcessorMessage(msg: Message) {
        if (msg.what != MSG_PROCESS_IMAGE) {
            return
        }
        if (msg.data != null) {
            val subType = msg.arg1
            if (subType == SUB_MSG_TAKEN_PHOTO) {
                onTakePhoto(msg.obj as ImageProcessor.BitmapInfo)
            } else if (subType == SUB_MSG_PICK_PHOTO) {
                @Suppress("UNCHECKED_CAST")
                onPickPhotos(msg.obj as List<ImageProcessor.BitmapInfo>)
            } else if (subType == SUB_MSG_PICK_VIDEO) {
                onPickVideos(msg.obj as ImageProcessor.VideoInfo)
            } else if (subType == SUB_MSG_TAKE_VIDEO) {
                onTakeVideo(msg.obj as ImageProcessor.VideoInfo)
            }
        }
    }

    /**
     * Null URIs are skipped and blank names get a random UUID. For example, three URIs with one
     * null give two FileInfo entries in a single upload call.
     */
    private fun onUploadMultiFilesConfirmed(uriInfo: List<Uri?>) {
        val fileInfoList: MutableList<FileInfo> = ArrayList(uriInfo.size)
        for (uri in uriInfo) {
            if (uri == null) {
                continue
            }
            val fileInfo = FileInfo.fromUri(requireContext(), uri)
            if (TextUtils.isEmpty(fileInfo.name)) {
                fileInfo.name = UUID.randomUUID().toString()
            }
            fileInfoList.add(fileInfo)
        }
        viewModel.uploadMultiFiles(fileInfoList)
    }

    // Keeps the parent from intercepting touches while the description field is being scrolled
    private fun onDescriptionTouch(v: View, event: MotionEvent): Boolean {
        // Disallow is requested on every event and released only on ACTION_UP. Returning false
        // leaves normal EditText handling, including scrolling, in place.
        v.parent.requestDisallowInterceptTouchEvent(true)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            else -> {
            }
        }
        return false
    }

    /**
     * The close button reuses the same toggle as the add button.
     */
    private fun onCloseAddFileClick(view: View) {
        showOrHideFileSelector()
    }

    /**
     * The picker opens on the later of the stored due date and now: no date (0) or a past date
     * opens on now, and a future date opens on that date.
     */
    private fun onDueDateClick(view: View) {
        Log.d(TAG, "onViewCreated: set due date")
        val now = Calendar.getInstance()
        now.timeInMillis = Math.max(
            Math.max(viewModel.actionData.dueDate, System.currentTimeMillis()),
            viewModel.actionData.dueDate
        )
        showDueDatePicker(now)
    }

    /**
     * The minimum date is now, so past days cannot be picked. A Clear button is offered only when
     * a due date is already set.
     */
    private fun showDueDatePicker(selectedDate: Calendar) {
        val minDate = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }
        MXDatePickerDialog.Builder(requireContext())
            .setSelectionMode(1)
            .setAccentColor(OrgBranding.getInstance().brandingColor)
            .setMXPositiveButton(
                ApplicationDelegate.getString(R.string.OK).uppercase(Locale.getDefault()),
                null
            )
            .setMXNegativeButton(
                ApplicationDelegate.getString(R.string.Cancel).uppercase(Locale.getDefault()),
                null
            )
            .setMinDate(minDate)
            .setSelectedDate(selectedDate)
            .setMXTitle(ApplicationDelegate.getString(R.string.Select_Date))
            .setMXNeutralButton(
                if (viewModel.actionData.dueDate != 0L) ApplicationDelegate.getString(R.string.Clear)
                    .uppercase(Locale.getDefault()) else null, null
            )
            .setOnMXDateSetListener(this::onDueDateSet)
            .show()
    }

    /**
     * When isSelect is false, the field and the stored date are both cleared to 0. A pick stores
     * 00:00:01.000 local time on that day, with month zero-based as Calendar expects. For example,
     * choosing 5 March stores that day at 00:00:01.
     */
    private fun onDueDateSet(year: Int, month: Int, day: Int, isSelect: Boolean) {
        if (isSelect) {
            val selectedDate = Calendar.getInstance().apply {
                set(year, month, day)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 1)
                set(Calendar.MILLISECOND, 0)
            }
            mEtDuedate.setText(
                DateUtils.formatDateTime(
                    requireContext(),
                    selectedDate.timeInMillis,
                    DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE
                )
            )
            viewModel.actionData.dueDate = selectedDate.timeInMillis
        } else {
            mEtDuedate.setText("")
            viewModel.actionData.dueDate = 0L
        }
    }

    /**
     * A count of 1 uses the singular message and more than 1 the plural with the count. Zero or
     * less shows the title alone.
     */
    private fun showFileLimitReachedAlert(filesCount: Int) {
        Log.d(TAG, "showFileLimitReachedAlert: unattachedFilesCount=$filesCount")
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(requireContext())
        builder.setTitle(R.string.attachment_limit_reached)
        if (filesCount == 1) {
            builder.setMessage(R.string.one_file_was_not_attached)
        } else if (filesCount > 1) {
            builder.setMessage(getString(R.string.files_were_not_attached, filesCount))
        }
        builder.setNegativeButton(
            R.string.Dismiss,
            null
        ).show()
    }

    companion object {
        private const val TAG = "NewActionFragment"

        private const val ARG_DEST_BINDER_ID = "dest_binder_id"

        /**
         * Enforced in onAddFileClick and quoted in the limit alert.
         */
        private const val MAX_NUM_ACTION_ATTACHMENT = 10

        /**
         * Request codes are matched in onActivityResult, so each one must stay distinct.
         */
        private const val REQUEST_CODE_TAKE_PHOTO = 3
        private const val REQUEST_CODE_PICK_VIDEOS = 5
        private const val REQUEST_CODE_TAKE_VIDEO = 6
        private const val REQUEST_CODE_PICK_PHOTOS = 12
        private const val REQUEST_CODE_PICK_FILES = 132
        private const val REQUEST_CODE_SCAN_DOC = 2012

        /**
         * Identifiers passed to the permission helper, one per media source.
         */
        private const val PID_OPEN_LOCAL_STORAGE = 20150
        private const val PID_PICK_PHOTOS = 20151
        private const val PID_PICK_VIDEOS = 20152
        private const val PID_TAKE_PHOTO = 20170
        private const val PID_TAKE_VIDEO = 20171
        private const val PID_SCAN_DOC = 20290

        /**
         * Compared against the viewId passed to onFileEntryClick.
         */
        private const val OPTION_ID_CONTENT_LIBRARY = 8
        private const val OPTION_ID_CHOOSE_FROM_BINDER = 9
        private const val OPTION_ID_SCAN_DOC = 11
        private const val OPTION_ID_EXTERNAL_STORAGE = 40
        private const val OPTION_ID_GALLERY = 300
        private const val OPTION_ID_VIDEO = 310
        private const val OPTION_ID_PHOTO = 320
        private const val OPTION_ID_TAKE_VIDEO = 330
        private const val OPTION_ID_WEBSITE_PASTE = 370
        private const val OPTION_ID_REPOSITORIES = 500

        /**
         * Compared against Message.what and arg1 in onImageProcessorMessage.
         */
        private const val MSG_PROCESS_IMAGE = 1012
        private const val SUB_MSG_TAKEN_PHOTO = 1
        private const val SUB_MSG_PICK_PHOTO = 2
        private const val SUB_MSG_PICK_VIDEO = 4
        private const val SUB_MSG_TAKE_VIDEO = 5
    }
}
