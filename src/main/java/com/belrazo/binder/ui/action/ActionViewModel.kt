/*
 * Drives a screen that drafts an action. It creates a temporary binder, gathers attachments into
 * it from uploads, links, copies and an optional template, and on commit builds a transaction
 * there and copies it to the destination binder. createTempBinder must run first: it sets
 * tempBinder.objectId and creates the import and folder interactors, and until then the upload
 * paths stop before anything is sent. Each attachment is a FileInfo in attachments. Its uuid keys
 * into attachmentsCache once a server file exists, and into failedRequests when it fails. The UI
 * follows all of this through the MutableLiveData fields. The object registers with the default
 * EventBus on creation; onCleared deletes the temporary binder, releases its interactors and
 * unregisters.
 */
package com.belrazo.binder.ui.action

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.FileImportInteractor
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.TransactionListInteractor
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl
import com.belrazo.binder.model.interactor.UserBindersInteractor
import com.belrazo.binder.model.util.LocalBoardUtils
import com.belrazo.binder.model.vo.ActionData
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.conversation.BinderPresenterImpl
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent
import com.belrazo.binder.ui.files.DecoratedFile
import com.belrazo.binder.ui.task.ImageProcessor
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.binder.ui.util.MXFileUtil
import com.belrazo.binder.ui.util.UserCapUtil
import com.belrazo.binder.ui.vo.BinderFolderVO
import com.belrazo.mepsdk.MEPClientInternal
import com.belrazo.sdk.chat.controller.ChatContentFilter
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener
import com.belrazo.sdk.chat.model.ChatContent
import com.belrazo.sdk.common.impl.InteractorFactory
import com.belrazo.util.Log
import java.io.File
import java.util.Collections
import java.util.Comparator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.parceler.Parcels

/**
 * Subclasses supply generateSteps and may override exceedMaxFilesLimit, removeAttachment,
 * retrieveDataFromTemplate, doActionAfterUploadFileSuccess and commit. The class is its own
 * content filter listener for the import interactor and its own file and folder callback for the
 * temporary binder, where only the file created and file updated events do anything.
 */
abstract class ActionViewModel : ViewModel(), OnChatContentFilteredListener,
    BinderFileFolderInteractor.OnBinderFileFolderCallback {
    /**
     * Loads the temporary binder after it is created; kept so onCleared can clean it up.
     */
    private var tempBinderInteractor: BinderInteractor? = null
    /**
     * Bound to tempBinder once it loads and null before that and after onCleared, which makes
     * createUrlFile return and the upload callbacks skip sending.
     */
    private var fileImportInteractor: FileImportInteractor? = null
    /**
     * Loads the binder that holds the template; its binder is read back inside the load callback
     * to set up the transaction copy.
     */
    private var templateInteractor: BinderInteractor? = null
    /**
     * Bound to tempBinder with this object as callback; used to list existing files for naming and
     * to delete attachments.
     */
    private var fileFolderInteractor: BinderFileFolderInteractor? = null

    /**
     * When set before the temporary binder finishes loading, the file with this id is copied from
     * destBinder into the temporary binder, and the field is then cleared.
     */
    var actionInitFileId: String? = null
    var actionInitTitle: String? = null
    var actionInitDescription: String? = null
    /**
     * Read by createFromActionTemplate; null means no template is applied.
     */
    var actionTemplate: BinderTransaction? = null
    /**
     * Set by uploadMultiFiles to the batch size and decremented on each uploadFile result; at zero
     * or below the large file alert is dismissed. A lone scan upload starts from 0, so its result
     * takes the count to -1 and dismisses at once.
     */
    private var pendingUploadCount = 0

    /**
     * Target of the committed transaction and source for actionInitFileId; commit needs a
     * non-empty objectId here and replaces that id when the binder is local.
     */
    var destBinder: BinderObject? = null
    /**
     * Filled from the template by retrieveDataFromTemplate and passed to createTransaction on
     * commit.
     */
    val actionData = ActionData()
    /**
     * Sent along when the transaction is copied to destBinder.
     */
    val assigneeList = mutableListOf<BinderMember>()
    /**
     * Gets its objectId only when the temporary binder loads; commit and onCleared test that id
     * for emptiness before using it.
     */
    val tempBinder = BinderObject()

    /**
     * All these events are set with setValue, which LiveData allows only on the main thread, so
     * the interactor callbacks that set them have to arrive there.
     */
    val fileUploadStatus = MutableLiveData<FileUploadStatus>()
    val fileUploadError = MutableLiveData<UploadError>()
    val actionCommitStatus = MutableLiveData<ActionCommitStatus>()
    val actionCommitError = MutableLiveData<ActionCommitError>()
    val localFileUpdatedEvent = MutableLiveData<FileInfo>()
    val localFileAddedEvent = MutableLiveData<FileInfo>()
    val localFileRemovedEvent = MutableLiveData<FileInfo>()
    val fileLimitReachedError = MutableLiveData<FileLimitReachedError>()
    val actionTemplateStatus = MutableLiveData<ActionTemplateStatus>()
    /**
     * Ordered list shown to the user. Failed entries stay here, so they still count toward
     * exceedMaxFilesLimit, and each recorded failure re-sorts the list with fileComparator.
     */
    val attachments = mutableListOf<FileInfo>()
    /**
     * Maps FileInfo.uuid to the server file created for it; an entry means that attachment is
     * done, and the values are what copyTransaction links into the transaction.
     */
    val attachmentsCache = mutableMapOf<String, BinderFile>()
    /**
     * Maps FileInfo.uuid to the error of its failed upload; removeAttachment drops the entry.
     */
    val failedRequests = mutableMapOf<String, UploadError>()
    var isRemoveEnable = true

    /**
     * Needed for onSubscribeEvent to receive events; onCleared undoes it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Puts attachments with a recorded failure ahead of the rest and orders each group by
     * createdTime, oldest first. A failed file created at 5 comes before a pending one created at
     * 3, while of two pending files created at 3 and 5, the one at 3 comes first.
     */
    private val fileComparator = Comparator<FileInfo> { o1, o2 ->
        val error1 = failedRequests[o1.uuid]
        val error2 = failedRequests[o2.uuid]
        var ret: Int
        if ((error1 != null) and (error2 != null)) {
            ret = o1.createdTime.compareTo(o2.createdTime)
        } else if (error1 != null) {
            ret = -1
        } else if (error2 != null) {
            ret = 1
        } else {
            ret = o1.createdTime.compareTo(o2.createdTime)
        }
        ret
    }

    /**
     * Three asynchronous steps: create a temporary binder for the user, load it, then bind the
     * interactors to it. A creation error is only logged, so the interactors stay null.
     */
    fun createTempBinder() {
        Log.d(ActionViewModel.TAG, "createTempConversation: ")
        val interactor: UserBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor()
        interactor.createTempBinder(object : Interactor.Callback<UserBinder?> {
            override fun onError(errorCode: Int, message: String?) {
                Log.e(ActionViewModel.TAG, "onError: errorCode=$errorCode, message=$message")
            }

            override fun onCompleted(response: UserBinder?) {
                Log.d(ActionViewModel.TAG, "createTempConversation: success")

                tempBinderInteractor = BinderInteractorImpl()
                tempBinderInteractor!!.init(object : BinderInteractor.EmptyOnBinderCallback() {
                    override fun onBinderLoadSuccess(upToDate: Boolean) {
                        Log.d(ActionViewModel.TAG, "onBinderLoadSuccess: ")

                        // The id is copied in only after the load succeeds, so commit sees no id
                        // while the binder is still loading.
                        tempBinder.objectId = response!!.binderId
                        // The import interactor uploads into the temporary binder and hands
                        // content to onChatContentFiltered for the accept or reject decision.
                        fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor()!!.also {
                            it.init(tempBinder)
                            it.setChatContentFilteredListener(this@ActionViewModel)
                        }
                        fileFolderInteractor = BinderFileFolderInteractorImpl().also {
                            it.init(tempBinder, this@ActionViewModel, null)
                            // The listing returned to this callback is ignored; file events reach
                            // this object through the callback given to init.
                            it.subscribeSubFiles(null, object : Interactor.Callback<List<BinderFile>> {
                                override fun onError(errorCode: Int, message: String) {
                                    Log.e(ActionViewModel.TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message)
                                }

                                override fun onCompleted(existingFiles: List<BinderFile>?) {}
                            })
                        }
                        // An unset destBinder id becomes an empty string for both the source
                        // binder and the file. The copy does not touch attachments directly; the
                        // file is listed only if the temporary binder reports it to
                        // onBinderFilesCreated.
                        actionInitFileId?.let { fid ->
                            copyFilesFrom(destBinder?.objectId ?: "",
                                listOf(BinderFile().also { it.id = fid; it.objectId = destBinder?.objectId ?: "" }),
                                null, tempBinder.objectId, null)
                        }
                        actionInitFileId = null
                        Log.d(ActionViewModel.TAG, "onBinderLoadSuccess: actionTemplate=$actionTemplate")
                        // Runs only after the temporary binder exists, because the template
                        // transaction is copied into tempBinder.
                        createFromActionTemplate()
                    }
                })
                tempBinderInteractor!!.load(response!!.binderId, null)
            }
        })
    }

    /**
     * Lists the link and posts it as added right away, then has the import interactor create the
     * link file. Success caches the server file under the FileInfo uuid, and failure records a
     * WebsiteUploadError. No file limit check is made here, and nothing happens before the
     * temporary binder has loaded.
     */
    fun createUrlFile(url: String) {
        Log.d(ActionViewModel.TAG, "createUrlFile: url=$url")

        if (fileImportInteractor == null) return

        val fileInfo = FileInfo.fromHttps(url)
        attachments.add(fileInfo)
        localFileAddedEvent.value = fileInfo

        fileImportInteractor!!.createUrlFile(null, url, null, false, object : Interactor.Callback<BinderFile?> {
            override fun onError(errorCode: Int, message: String) {
                Log.e(ActionViewModel.TAG, "createUrlFile errorCode = $errorCode, message = $message")
                // A failure here posts fileUploadError and records the link in failedRequests.
                addFailedRequest(fileInfo, WebsiteUploadError(errorCode, message))
            }

            override fun onCompleted(f: BinderFile?) {
                attachmentsCache[fileInfo.uuid] = f!!
                localFileUpdatedEvent.value = fileInfo
                doActionAfterUploadFileSuccess(f)
            }
        })
    }

    /**
     * Open so subclasses can change the limit. Failed attachments count too, so 9 pending plus 1
     * failed already reaches 10.
     */
    open fun exceedMaxFilesLimit(): Boolean {
        return attachments.size >= 10
    }

    /**
     * True when at least one attachment has no recorded failure, whether its upload has finished
     * or is still running.
     */
    fun hasUploadedFiles(): Boolean {
        return attachments.filter { failedRequests[it.uuid] == null }.isNotEmpty()
    }

    /**
     * An attachment is still uploading when it has neither a failure nor a cached server file.
     */
    fun hasUploadingFiles(): Boolean {
        for (f in attachments) {
            if (failedRequests[f.uuid] == null && attachmentsCache[f.uuid] == null) {
                return true
            }
        }
        return false
    }

    /**
     * Lists server files reported as created in the temporary binder, skipping any whose id is
     * already cached, so a file that an upload already cached is not listed twice. i counts the
     * added files, and once the limit is hit the remainder is posted and the loop stops. With 9
     * attachments and 3 new files, the first is added (i=1), then the limit is hit and 2 is
     * reported.
     */
    override fun onBinderFilesCreated(files: MutableList<BinderFile?>?) {
        if (null != files) {
            var i = 0
            for (file: BinderFile? in files) {
                if (file!!.isServerFile) {
                    if (exceedMaxFilesLimit() && file.isServerFile) {
                        fileLimitReachedError.value = FileLimitReachedError((files.size - i))
                        return
                    }
                    if (attachmentsCache.values.none { TextUtils.equals(it.id, file.id) }) {
                        addAttachmentFrom(file)
                        i++
                    }
                }
            }
        }
    }

    /**
     * Posts an update for the first file in the batch whose id matches a cached server file, then
     * returns, so at most one attachment is refreshed per call.
     */
    override fun onBinderFilesUpdated(files: MutableList<BinderFile>?) {
        if (files != null) {
            for (file: BinderFile? in files) {
                for ((key, value) in attachmentsCache.entries) {
                    if (TextUtils.equals(file!!.id, value.id)) {
                        for (fileInfo: FileInfo in attachments) {
                            if (TextUtils.equals(fileInfo.uuid, key)) {
                                Log.d(ActionViewModel.TAG, "onBinderFilesUpdated: file=$file")
                                localFileUpdatedEvent.value = fileInfo
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBinderPagesCreated(pages: MutableList<BinderPage>?) {
    }

    override fun onBinderPagesUpdated(pages: MutableList<BinderPage>?) {
    }

    override fun onBinderPagesDeleted(pages: MutableList<BinderPage>?) {
    }

    override fun onBinderPageOrderUpdated() {
    }

    override fun onBinderFoldersCreated(folders: MutableList<BinderFolder?>?) {}

    override fun onBinderFoldersUpdated(folders: MutableList<BinderFolder?>?) {}

    override fun onBinderFoldersDeleted(folders: MutableList<BinderFolder?>?) {}

    override fun onBinderFilesDeleted(files: MutableList<BinderFile?>?) {
    }

    override fun onBinderFileOrderUpdated(folder: BinderFolder?) {
    }

    /**
     * The size check runs before the type check, so content failing both reports
     * CONTENT_LENGTH_NOT_ALLOWED. The filter is told false on either failure and true otherwise.
     */
    override fun onChatContentFiltered(chatContent: ChatContent?, filter: ChatContentFilter?) {
        if (!AndroidUtils.isContentSizeAccepted(chatContent)) {
            filter?.handle(false)
            fileUploadStatus.value = FileUploadStatus.CONTENT_LENGTH_NOT_ALLOWED
            return
        }
        if (!AndroidUtils.isContentTypeAccepted(chatContent)) {
            filter?.handle(false)
            fileUploadStatus.value = FileUploadStatus.CONTENT_TYPE_NOT_ALLOWED
            return
        }
        filter?.handle(true)
    }

    /**
     * The temporary binder delete is fire and forget, since its callback only logs. The
     * interactors are cleaned up right after the request is made, and the EventBus registration is
     * undone before the superclass call.
     */
    override fun onCleared() {
        Log.d(ActionViewModel.TAG, "onCleared: ")
        // Skipped when the temporary binder never finished loading, because no id was assigned.
        if (!TextUtils.isEmpty(tempBinder.objectId)) {
            val binderInteractor = BinderInteractorImpl(tempBinder)
            binderInteractor.deleteBinder(object : Interactor.Callback<Void?> {
                override fun onError(errorCode: Int, message: String?) {
                    Log.d(ActionViewModel.TAG, "deleteBinder: errorCode=$errorCode, message=$message")
                }

                override fun onCompleted(response: Void?) {
                    Log.d(ActionViewModel.TAG, "deleteBinder: success")
                }
            })
        }
        fileImportInteractor?.cleanup()
        fileImportInteractor = null
        fileFolderInteractor?.cleanup()
        fileFolderInteractor = null
        tempBinderInteractor?.cleanup()
        tempBinderInteractor = null
        templateInteractor?.cleanup()
        templateInteractor = null
        pendingUploadCount = 0
        attachments.clear()
        attachmentsCache.clear()
        EventBus.getDefault().unregister(this)
        actionInitFileId = null
        actionInitTitle = null
        actionInitDescription = null
        super.onCleared()
    }

    /**
     * Handles only events with id 216, whose source is a list of decorated files and whose tag is
     * a Bundle. As passed to copyFilesFrom, "binder_id" is the binder copied from and
     * "sourceBoardId" the binder copied to. New names come from BinderFileUtil.getNextNames with
     * the "arg_file_list" argument, and an optional BinderFolderVO parcel gives the target folder.
     */
    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        if (event.id == 216) {
            val decoratedFiles = event.source as List<DecoratedFile<*>>
            val tag = event.tag as Bundle
            val binderId = tag.getString("binder_id", null)
            Log.d(ActionViewModel.TAG, "ACTION_NEW_ACTION_IMPORT_BINDER_PAGES: binderId=$binderId")
            // Without the binder to copy from, nothing is copied.
            if (binderId == null) {
                Log.e(
                    ActionViewModel.TAG,
                    "ACTION_NEW_ACTION_IMPORT_BINDER_PAGES: files or binder is null when import pages from binder."
                )
                return
            }
            val srcBinder = tag.getString("sourceBoardId", null)
            Log.d(ActionViewModel.TAG, "ACTION_NEW_ACTION_IMPORT_BINDER_PAGES: srcBinder=$srcBinder")
            val files = mutableListOf<BinderFile>()
            for (binderFileDecoratedFile: DecoratedFile<*> in decoratedFiles) {
                // Each decorated file must wrap a BinderFile, or the cast throws.
                files.add(binderFileDecoratedFile.source as BinderFile)
            }
            val newFileNames = BinderFileUtil.getNextNames(files,
                event.arguments!!.getStringArrayList("arg_file_list"))
            val vo = Parcels.unwrap<BinderFolderVO>(tag.getParcelable("BinderFolderVO"))
            val folder = vo?.toBinderFolder()
            copyFilesFrom(binderId, files, newFileNames, srcBinder, folder)
        }
    }

    /**
     * Needs the folder interactor, so it does nothing before the temporary binder loads. A cached
     * attachment is deleted on the server and announced as removed only after that succeeds, while
     * one without a server file is announced at once. Its failure record is dropped in both cases
     * without waiting for the delete.
     */
    open fun removeAttachment(f: FileInfo?) {
        Log.d(ActionViewModel.TAG, "removeAttachment: fileInfo=$f")
        val interactor = fileFolderInteractor
        if (interactor != null && f != null) {
            val binderFile = attachmentsCache[f.uuid]
            if (binderFile != null) {
                interactor.deleteFiles(mutableListOf(binderFile), object : Interactor.Callback<Void?> {
                    override fun onError(errorCode: Int, message: String?) {
                        Log.e(ActionViewModel.TAG, "deleteFiles: errorCode=$errorCode, message=$message")
                    }

                    override fun onCompleted(response: Void?) {
                        Log.d(ActionViewModel.TAG, "deleteFiles: success")
                        attachmentsCache.remove(f.uuid)
                        localFileRemovedEvent.value = f
                    }
                })
            } else {
                localFileRemovedEvent.value = f
            }
            failedRequests.remove(f.uuid)
        }
    }

    /**
     * expiryDate is treated as an offset from now, so a value of 86400000 gives a due date one day
     * after the current time in milliseconds. Zero leaves dueDate as it was.
     */
    open fun retrieveDataFromTemplate(template: BinderTransaction) {
        Log.d(ActionViewModel.TAG, "retrieveDataFromTemplate: ")
        actionData.title = template.title
        actionData.description = template.subtitle
        if (template.expiryDate != 0L) {
            actionData.dueDate = System.currentTimeMillis() + template.expiryDate
        }
    }

    /**
     * Each subclass supplies this.
     */
    abstract fun generateSteps()

    /**
     * A single image goes straight to createImageFile, skipping the file limit check that
     * createImageFiles makes for lists. An empty list adds nothing.
     */
    fun uploadImageList(imgList: List<ImageProcessor.BitmapInfo?>) {
        Log.d(ActionViewModel.TAG, "uploadImageList: ")
        if (imgList.size == 1) {
            createImageFile(imgList[0]!!)
        } else {
            createImageFiles(imgList)
        }
    }

    /**
     * pendingUploadCount is set to the batch size before the loop, and each file that is started
     * goes through uploadFile. With 8 attachments and 4 valid files, two start, then
     * FileLimitReachedError(2) is posted and the loop stops.
     */
    fun uploadMultiFiles(infoList: List<FileInfo>) {
        Log.d(ActionViewModel.TAG, "uploadMultiFiles: infoList=$infoList")
        pendingUploadCount = infoList.size
        Log.d(ActionViewModel.TAG, "uploadMultiFiles: uploadFilesCount=$pendingUploadCount")
        var i = 0
        for (fileInfo: FileInfo? in infoList) {
            if (exceedMaxFilesLimit()) {
                fileLimitReachedError.value = FileLimitReachedError((infoList.size - i))
                break
            }
            uploadFile(fileInfo!!, null)
            i++
        }
    }

    /**
     * The callback only logs. pendingUploadCount is not set here, so the count continues from its
     * current value.
     */
    fun uploadScanDoc(file: File) {
        Log.d(ActionViewModel.TAG, "uploadScanDoc: file=$file")
        val fileInfo = FileInfo.fromPath(file.path)
        uploadFile(fileInfo, object : Interactor.Callback<BinderFile?> {
            override fun onError(errorCode: Int, message: String) {
                Log.e(ActionViewModel.TAG, "uploadFile: errorCode=$errorCode, message=$message")
            }

            override fun onCompleted(response: BinderFile?) {
                Log.d(ActionViewModel.TAG, "uploadFile: success")
            }
        })
    }

    /**
     * Prefers the content uri over the path, and with neither nothing is listed. The video is
     * listed before the size check, so an oversized one shows as a failed entry. Each outcome of
     * the upload itself posts DISMISS_LARGE_FILE_ALERT.
     */
    fun uploadVideo(info: ImageProcessor.VideoInfo) {
        Log.d(ActionViewModel.TAG, "uploadVideo: ")
        val fileInfo: FileInfo? = if (info.uri != null) {
            FileInfo.fromUri(MEPClientInternal.getApplication(), info.uri)
        } else if (!TextUtils.isEmpty(info.path)) {
            FileInfo.fromPath(info.path)
        } else {
            null
        }

        if (fileInfo != null) {
            attachments.add(fileInfo)
            localFileAddedEvent.value = fileInfo
            if (UserCapUtil.checkClientMaxBodySize(fileInfo)) {
                Log.w(ActionViewModel.TAG, "uploadVideo: exceed max file size!")
                addFailedRequest(fileInfo, VideoUploadError(160, ""))
                return
            }
        } else {
            Log.w(ActionViewModel.TAG, "uploadVideo: invalid file info")
            return
        }

        findNextFileName(info.name, object : Interactor.Callback<String?> {
            override fun onError(errorCode: Int, message: String) {
                Log.e(ActionViewModel.TAG, "createVideoFile(), errorCode=$errorCode, message=$message")
                fileUploadStatus.value = FileUploadStatus.DISMISS_LARGE_FILE_ALERT
                fileUploadError.value = VideoUploadError(errorCode, message)
            }

            override fun onCompleted(newFileName: String?) {
                // An empty name, which findNextFileName yields when the folder interactor is
                // missing or the listing fails, stops here, and the video stays listed with
                // neither a server file nor a failure.
                if (TextUtils.isEmpty(newFileName)) return
                if (fileImportInteractor == null) return
                val callback = object : Interactor.Callback<BinderFile?> {
                    override fun onError(errorCode: Int, message: String) {
                        Log.e(ActionViewModel.TAG, "uploadVideo(), errorCode=$errorCode, message=$message")
                        fileUploadStatus.value = FileUploadStatus.DISMISS_LARGE_FILE_ALERT
                        addFailedRequest(fileInfo, VideoUploadError(errorCode, message))
                    }

                    override fun onCompleted(response: BinderFile?) {
                        fileUploadStatus.value = FileUploadStatus.DISMISS_LARGE_FILE_ALERT
                        attachmentsCache[fileInfo.uuid] = response!!
                        localFileUpdatedEvent.value = fileInfo
                        doActionAfterUploadFileSuccess(response)
                    }
                }
                // Uses the same uri-before-path order as when the FileInfo was built, so the
                // upload reads the same source.
                if (info.uri != null) {
                    fileImportInteractor!!.uploadResourceFile(null, info.uri, newFileName, false, null, callback)
                } else if (!TextUtils.isEmpty(info.path)) {
                    fileImportInteractor!!.uploadResourceFile(null, info.path, newFileName, false, null, callback)
                }
            }
        })
    }

    /**
     * Uses a throwaway folder interactor bound to the source binder and cleans it up on either
     * outcome. attachments is not changed here. newFileNames and toFolder may be null, as when
     * createTempBinder copies one file to the root.
     */
    fun copyFilesFrom(fromBinderId: String, files: List<BinderFile>, newFileNames: List<String>?, toBinderId: String, toFolder: BinderFolder?) {
        Log.d(ActionViewModel.TAG, "copyFilesFrom: fromBinderId=$fromBinderId, toBinderId=$toBinderId")

        val binder = BinderObject().also { it.objectId = fromBinderId }

        val fileFolderInteractor = BinderFileFolderInteractorImpl().also { it.init(binder, null, null) }

        fileFolderInteractor.copyFiles(files, toBinderId, toFolder, newFileNames, true, false,
            object : Interactor.Callback<List<BinderFile>> {
                override fun onError(errorCode: Int, message: String) {
                    Log.e(ActionViewModel.TAG, "copyFiles: errorCode=$errorCode, message=$message")
                    fileFolderInteractor.cleanup()
                }

                override fun onCompleted(response: List<BinderFile>?) {
                    Log.d(ActionViewModel.TAG, "copyFiles: success")
                    fileFolderInteractor.cleanup()
                }
            })
    }

    /**
     * Turns an existing server file into an attachment that is already complete. It is cached
     * under the new uuid at once, so hasUploadingFiles skips it, and the success hook runs
     * immediately.
     */
    private fun addAttachmentFrom(f: BinderFile) {
        Log.d(ActionViewModel.TAG, "addAttachmentFrom: f=$f")
        val fileInfo = FileInfo.createEmptyPath()
        fileInfo.name = f.name
        val page = f.firstPage
        // A first page of type 60 with a url is shown as a web link to that url.
        if (page != null && page.type == 60 && !TextUtils.isEmpty(page.url)) {
            fileInfo.uri = Uri.parse(page.url)
            fileInfo.isWebLink = true
        }
        attachments.add(fileInfo)
        attachmentsCache[fileInfo.uuid] = f
        localFileAddedEvent.value = fileInfo
        doActionAfterUploadFileSuccess(f)
    }

    /**
     * Runs each time an attachment gains a server file, whether uploaded, linked or copied in;
     * empty here.
     */
    open fun doActionAfterUploadFileSuccess(file: BinderFile) {
    }

    /**
     * An invalid FileInfo is rejected through the callback with 404 and is never listed. A valid
     * one is listed before the body size check, so an oversized file shows as a failed entry. The
     * upload is named by findNextFileName, prefers the uri over the path, and reports to
     * handleFileUploadError or handleFileUploadSuccess.
     */
    private fun uploadFile(info: FileInfo, callback: Interactor.Callback<BinderFile?>?) {
        Log.d(ActionViewModel.TAG, "uploadFile(), file={}", info)
        if (!MXFileUtil.checkFileInfoValid(info)) {
            Log.w(ActionViewModel.TAG, "uploadFile: invalid path")
            callback?.onError(404, "invalid file")
            return
        }
        attachments.add(info)
        localFileAddedEvent.value = info
        if (UserCapUtil.checkClientMaxBodySize(info)) {
            Log.w(ActionViewModel.TAG, "uploadFile: exceed file size limit!")
            addFailedRequest(info, ResourceUploadError(160, ""))
            return
        }
        findNextFileName(info.name, object : Interactor.Callback<String?> {
            override fun onError(errorCode: Int, message: String) {
                Log.e(ActionViewModel.TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, message)
            }

            override fun onCompleted(newFileName: String?) {
                // An empty name leaves the file listed with neither a server file nor a failure.
                if (TextUtils.isEmpty(newFileName)) return
                fileImportInteractor?.also {
                    if (info.uri != null) {
                        it.uploadResourceFile(null, info.uri, newFileName, false, null, object : Interactor.Callback<BinderFile> {
                            override fun onError(errorCode: Int, message: String) {
                                Log.e(ActionViewModel.TAG, "uploadMXFile() onError, errorCode=$errorCode, message=$message")
                                handleFileUploadError(info, ResourceUploadError(errorCode, message), callback)
                            }

                            override fun onCompleted(response: BinderFile) {
                                Log.d(ActionViewModel.TAG, "uploadResourceFile onCompleted")
                                handleFileUploadSuccess(info, response, callback)
                            }
                        })
                    } else if (!TextUtils.isEmpty(info.path)) {
                        it.uploadResourceFile(null, info.path, newFileName, false, null, object : Interactor.Callback<BinderFile> {
                            override fun onError(errorCode: Int, message: String) {
                                Log.e(ActionViewModel.TAG, "uploadResourceFile() onError, errorCode={}, message={}", errorCode, message)
                                handleFileUploadError(info, ResourceUploadError(errorCode, message), callback)
                            }

                            override fun onCompleted(response: BinderFile) {
                                Log.d(ActionViewModel.TAG, "uploadResourceFile onCompleted")
                                handleFileUploadSuccess(info, response, callback)
                            }
                        })
                    } else {
                        Log.w(ActionViewModel.TAG, "uploadFile: invalid uri or path")
                    }
                }
            }
        })
    }

    /**
     * Counts down the batch, records the failure, then passes it to the caller's callback if one
     * was given.
     */
    private fun handleFileUploadError(f: FileInfo, error: UploadError, callback: Interactor.Callback<BinderFile?>?) {
        if (--pendingUploadCount <= 0) {
            fileUploadStatus.value = FileUploadStatus.DISMISS_LARGE_FILE_ALERT
        }
        addFailedRequest(f, error)
        callback?.onError(error.code, error.message)
    }

    /**
     * The error is stored before sorting so the comparator moves this file ahead of the rest, and
     * the update event comes last so observers read the sorted list.
     */
    private fun addFailedRequest(f: FileInfo, error: UploadError) {
        fileUploadError.value = error
        failedRequests[f.uuid] = error
        Collections.sort(attachments, fileComparator)
        localFileUpdatedEvent.value = f
    }

    /**
     * Counts down the batch, caches the server file and posts the update, then tells the caller
     * and finally runs the subclass hook.
     */
    private fun handleFileUploadSuccess(f: FileInfo, response: BinderFile, callback: Interactor.Callback<BinderFile?>?) {
        Log.d(ActionViewModel.TAG, "handleFileUploadSuccess: ")
        if (--pendingUploadCount <= 0) {
            fileUploadStatus.value = FileUploadStatus.DISMISS_LARGE_FILE_ALERT
        }
        attachmentsCache[f.uuid] = response
        localFileUpdatedEvent.value = f
        callback?.onCompleted(response)
        doActionAfterUploadFileSuccess(response)
    }

    /**
     * Lists the temporary binder's root files and derives the name with
     * BinderFileUtil.getNextNameFromFiles. It never calls onError: a missing folder interactor or
     * a failed listing both give onCompleted(null).
     */
    private fun findNextFileName(fileName: String, callback: Interactor.Callback<String?>) {
        if (fileFolderInteractor == null) {
            callback.onCompleted(null)
            return
        }

        fileFolderInteractor!!.subscribeSubFiles(null, object : Interactor.Callback<List<BinderFile>> {
            override fun onError(errorCode: Int, message: String) {
                Log.e(ActionViewModel.TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message)
                callback.onCompleted(null)
            }

            override fun onCompleted(existingFiles: List<BinderFile>?) {
                callback.onCompleted(BinderFileUtil.getNextNameFromFiles(fileName, existingFiles))
            }
        })
    }

    /**
     * With no cached server files, the transaction is copied straight to destBinder. Otherwise
     * createReference gets every cached file along with the copy step as its runnable.
     */
    private fun copyTransaction(interactor: TransactionListInteractor, transaction: BinderTransaction?) {
        Log.d(ActionViewModel.TAG, "copyTransaction: ")
        val runnable: Runnable = Runnable { copyTransactionTo(interactor, transaction, this) }
        if (attachmentsCache.isEmpty()) {
            runnable.run()
        } else {
            interactor.createReference(tempBinder, transaction!!, attachmentsCache.values.iterator(), runnable)
        }
    }

    /**
     * Lists the image, then applies the same size check as uploadFile. The name comes from the
     * path via BinderPresenterImpl.getFileName and is adjusted by findNextFileName. Unlike in
     * uploadFile, results here leave pendingUploadCount alone.
     */
    private fun createImageFile(info: ImageProcessor.BitmapInfo) {
        Log.d(ActionViewModel.TAG, "createImageFile(), path=" + info.path)
        val fileInfo = FileInfo.fromPath(info.path)
        attachments.add(fileInfo)
        localFileAddedEvent.value = fileInfo
        if (UserCapUtil.checkClientMaxBodySize(fileInfo)) {
            Log.w(ActionViewModel.TAG, "createImageFile: exceed file size limit!")
            addFailedRequest(fileInfo, ImageUploadError(160, ""))
            return
        }

        findNextFileName(
            BinderPresenterImpl.getFileName(info.path, null),
            object : Interactor.Callback<String?> {
                override fun onError(errorCode: Int, message: String) {
                    Log.e(ActionViewModel.TAG, "findNextFileName: errorCode=$errorCode, message=$message")
                }

                override fun onCompleted(newName: String?) {
                    if (TextUtils.isEmpty(newName)) return
                    fileImportInteractor?.also {
                        // For a GIF source, useOriginalSize makes the call below pass
                        // originalPath; otherwise null goes in that slot.
                        if (!TextUtils.isEmpty(info.originalPath) && AndroidUtils.isGif(info.originalPath)) {
                            info.useOriginalSize = true
                        }
                        it.createImageFile(null, info.path, newName, info.outWidth.toLong(), info.outHeight.toLong(), info.thumbnailPath, ((if (info.useOriginalSize) info.originalPath else null)), false, null,
                            object : Interactor.Callback<BinderFile?> {
                                override fun onError(errorCode: Int, message: String) {
                                    Log.e(ActionViewModel.TAG, "createImageFile() onError, errorCode={}, message={}", errorCode, message)
                                    addFailedRequest(fileInfo, ImageUploadError(errorCode, message))
                                }

                                override fun onCompleted(response: BinderFile?) {
                                    Log.d(ActionViewModel.TAG, "createImageFile() onCompleted")
                                    attachmentsCache[fileInfo.uuid] = response!!
                                    localFileUpdatedEvent.value = fileInfo
                                    doActionAfterUploadFileSuccess(response)
                                }
                            })
                    }
                }
            })
    }

    /**
     * A null list is only logged. Images start in order until the limit is hit, and the error then
     * carries how many were not started: 3 images with 9 attachments gives 2.
     */
    private fun createImageFiles(pics: List<ImageProcessor.BitmapInfo?>?) {
        Log.d(ActionViewModel.TAG, "createImageFiles()")
        if (pics == null) {
            Log.w(ActionViewModel.TAG, "createImageFiles: empty image list!")
            return
        }
        var i = 0
        for (pic: ImageProcessor.BitmapInfo? in pics) {
            if (exceedMaxFilesLimit()) {
                fileLimitReachedError.value = FileLimitReachedError((pics.size - i))
                break
            }
            createImageFile(pic!!)
            i++
        }
    }

    /**
     * Does nothing without actionTemplate. Otherwise it loads the template's binder, fills
     * actionData, copies the template transaction into the temporary binder, and turns each
     * BinderFile in its references into a finished attachment. Status goes from INIT to SUCCESS or
     * FAILURE.
     */
    fun createFromActionTemplate() {
        Log.d(ActionViewModel.TAG, "createFromActionTemplate: ")
        val template = actionTemplate
        if (template != null) {
            actionTemplateStatus.value = ActionTemplateStatus.INIT
            templateInteractor = BinderInteractorImpl()
            templateInteractor!!.init(object : BinderInteractor.EmptyOnBinderCallback() {
                override fun onBinderLoadFailed(code: Int, message: String?) {
                    actionTemplateStatus.value = ActionTemplateStatus.FAILURE
                }

                override fun onBinderLoadSuccess(upToDate: Boolean) {
                    Log.d(ActionViewModel.TAG, "onBinderLoadSuccess: ")
                    retrieveDataFromTemplate(template)
                    // The interactor is bound to the freshly loaded template binder, and the copy
                    // goes into tempBinder.
                    TransactionListInteractorImpl().also {
                        it.init(templateInteractor?.binder)
                    }.copyTransactionTo(template, tempBinder, object : Interactor.Callback<BinderTransaction?> {
                        override fun onError(errorCode: Int, message: String?) {
                            Log.e(ActionViewModel.TAG, "copyTransactionTo: errorCode=$errorCode, message=$message")
                            actionTemplateStatus.value = ActionTemplateStatus.FAILURE
                        }

                        override fun onCompleted(newTransaction: BinderTransaction?) {
                            newTransaction?.let {
                                val files: MutableList<BinderFile> = mutableListOf()
                                for (transactionReference: BinderReference? in it.references) {
                                    for (statusAndFile: EntityBase? in transactionReference!!.files) {
                                        if (statusAndFile is BinderFile) {
                                            files.add(statusAndFile)
                                        }
                                    }
                                }
                                // This loop continues past the limit, so the error is posted again
                                // for each extra file with the same value. With 12 files and no
                                // attachments, 10 are added and FileLimitReachedError(2) is posted
                                // twice.
                                var i = 0
                                for (file: BinderFile? in files) {
                                    if (exceedMaxFilesLimit()) {
                                        fileLimitReachedError.value = FileLimitReachedError((files.size - i))
                                        continue
                                    }
                                    addAttachmentFrom(file!!)
                                    i++
                                }
                            }
                            // SUCCESS is posted even when the copy returns no transaction.
                            actionTemplateStatus.value = ActionTemplateStatus.SUCCESS
                        }
                    })
                }
            })
            // template.objectId is used as the id of the binder to load.
            templateInteractor!!.load(template.objectId, null)
        }
    }

    /**
     * Needs both the temporary binder id and a destination id; otherwise it logs and posts
     * nothing. A local destination is first synced, its new binder queried, a SwitchBinderEvent
     * posted, the new id taken, and commit run again. Otherwise the transaction is created in the
     * temporary binder from actionData and passed on. COMMITTED is posted only after the copy to
     * destBinder succeeds, and any failure posts FAILED with its code and message.
     */
    open fun commit() {
        Log.d(ActionViewModel.TAG, "commit: ")
        if (TextUtils.isEmpty(tempBinder.objectId)) {
            Log.w(ActionViewModel.TAG, "commit: temp binder not ready")
            return
        }

        if (TextUtils.isEmpty(destBinder?.objectId)) {
            Log.w(ActionViewModel.TAG, "commit: destination binder not ready")
            return
        }

        actionCommitStatus.value = ActionCommitStatus.COMMITTING

        val dest = destBinder
        if (dest != null && dest.isLocal) {
            Log.d(ActionViewModel.TAG, "commit: in mock binder")
            LocalBoardUtils.syncLocalBoard(dest.objectId, object : Interactor.Callback<String?> {
                override fun onError(errorCode: Int, message: String?) {
                    Log.e(ActionViewModel.TAG, "syncLocalBoard: errorCode=$errorCode, message=$message")
                    actionCommitStatus.setValue(ActionCommitStatus.FAILED)
                    actionCommitError.setValue(ActionCommitError(errorCode, message))
                }

                override fun onCompleted(response: String?) {
                    Log.d(ActionViewModel.TAG, "syncLocalBoard: success")
                    val interactor = InteractorFactory.getInstance().makeUserBindersInteractor()
                    interactor.queryBinder(response!!, object : Interactor.Callback<UserBinder> {
                        override fun onError(errorCode: Int, message: String) {
                            Log.e(ActionViewModel.TAG, "queryBinder: errorCode=$errorCode, message=$message")
                            actionCommitStatus.setValue(ActionCommitStatus.FAILED)
                            actionCommitError.setValue(ActionCommitError(errorCode, message))
                        }

                        override fun onCompleted(userBinder: UserBinder) {
                            Log.i(ActionViewModel.TAG, "queryBinder: success==$userBinder")
                            // Built before the id is replaced, so the event carries the local id
                            // alongside the new binder.
                            val event = SwitchBinderEvent(SwitchBinderEvent.Trigger.CREATE_ACTION_OBJ, dest.objectId, userBinder)
                            EventBus.getDefault().post(event)
                            dest.objectId = userBinder.binderId
                            // The second run posts COMMITTING again and continues with the new id.
                            commit()
                        }
                    })
                }
            })
        } else {
            val interactor = TransactionListInteractorImpl()
            interactor.init(tempBinder)
            interactor.createTransaction(actionData, object : Interactor.Callback<BinderTransaction?> {
                override fun onError(errorCode: Int, message: String?) {
                    Log.e(ActionViewModel.TAG, "onError: errorCode=$errorCode, message=$message")
                    actionCommitStatus.setValue(ActionCommitStatus.FAILED)
                    actionCommitError.setValue(ActionCommitError(errorCode, message))
                }

                override fun onCompleted(transaction: BinderTransaction?) {
                    Log.d(ActionViewModel.TAG, "createTransaction: success")
                    copyTransaction(interactor, transaction)
                }
            })
        }
    }

    companion object {
        private const val TAG = "ActionViewModel"
        /**
         * Final commit step: copies the transaction from the temporary binder into destBinder
         * together with assigneeList. It relies on commit having checked destBinder, because the
         * non-null assertion throws otherwise.
         */
        private fun copyTransactionTo(interactor: TransactionListInteractor, transaction: BinderTransaction?, viewModel: ActionViewModel) {
            interactor.copyTransactionTo(transaction!!, viewModel.destBinder!!, viewModel.assigneeList, object : Interactor.Callback<BinderTransaction?> {
                override fun onError(errorCode: Int, message: String?) {
                    Log.e(TAG, "onError: errorCode=$errorCode, message=$message")
                    viewModel.actionCommitStatus.setValue(ActionCommitStatus.FAILED)
                    viewModel.actionCommitError.setValue(ActionCommitError(errorCode, message))
                }

                override fun onCompleted(response: BinderTransaction?) {
                    Log.d(TAG, "copyTransactionTo: success")
                    viewModel.actionCommitStatus.setValue(ActionCommitStatus.COMMITTED)
                }
            })
        }
    }
}
