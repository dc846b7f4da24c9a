/*
 * View model for a file-request action. It builds the step list, either from a template or as a
 * default two-step upload-then-confirm flow, and links uploaded files to mTransaction as
 * attachments. Uploads come in through doActionAfterUploadFileSuccess: a server file is attached
 * at once, and any other file waits in localFileList until onBinderFilesUpdated reports it as a
 * server file. After a successful attach, attachmentsCache is pointed at the returned entity, and
 * a single folder subscription turns later file changes into localFileUpdatedEvent.
 * removeAttachment and submit act on the same transaction and report through events and
 * actionCommitStatus.
 */
package com.belrazo.binder.ui.filerequest

import android.text.TextUtils
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl
import com.belrazo.binder.model.vo.ActionStep
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.action.ActionCommitStatus
import com.belrazo.binder.ui.action.ActionViewModel
import com.belrazo.binder.ui.action.UploadError
import com.belrazo.util.Log

private const val TAG = "FileRequestViewModel"

class FileRequestViewModel : ActionViewModel() {

    // uploaded files that are not server files yet; attached once they become server files.
    var localFileList: MutableList<BinderFile> = ArrayList()

    /**
     * When null, loadAttachment and submit do nothing, but addServerFileAttachment and the delete
     * path in removeAttachment dereference it with !!, so it must be set before any upload or
     * removal.
     */
    var mTransaction: BinderTransaction? = null
    /**
     * Set once a subscription is made and never cleared in this class, so at most one folder
     * subscription exists per view model.
     */
    var isSubscribed = false

    /**
     * Uses an interactor initialised on tempBinder to attach the file to mTransaction in
     * destBinder. On success, each attachmentsCache entry whose value equals the uploaded file is
     * pointed at the returned entity, so later lookups by uuid find the attached server copy.
     */
    private fun addServerFileAttachment(file: BinderFile) {
        Log.d(TAG, "addAttachmentTo: serverFile = {}", file)
        val interactor = TransactionListInteractorImpl()
        interactor.init(tempBinder)
        interactor.addAttachmentTo(destBinder, mTransaction!!, file, object :
            Interactor.Callback<List<BinderReference>> {
            override fun onCompleted(references: List<BinderReference>) {
                Log.d(TAG, "addAttachmentTo: success")
                if (!references.isNullOrEmpty()) {
                    val files: List<EntityBase> = references[0].files
                    if (!files.isNullOrEmpty()) {
                        files.forEach { f ->
                            run {
                                // Assigning to a key that already exists is not a structural
                                // change, so the entries loop can keep iterating.
                                for ((key, value) in attachmentsCache) {
                                    if (value == file) {
                                        attachmentsCache[key] = f as BinderFile
                                    }
                                }
                            }
                        }
                        // subscribe the changes in transaction binder file folder
                        if (files[0] is BinderFile) {
                            // Only the first returned entity decides which folder is watched.
                            // Because of isSubscribed, only the first successful attach in the
                            // view model's life subscribes.
                            subscribeTransactionBinderFileUpdate((files[0] as BinderFile).parent)
                        } else if (files[0] is BinderPage) {
                            subscribeTransactionBinderFileUpdate((files[0] as BinderPage).file.parent)
                        }
                    }
                }
            }

            // The error is only logged. The cache still points at the uploaded file and the file
            // is not put back into localFileList, so nothing retries.
            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.e(TAG, "addAttachmentTo: errorCode=$errorCode, message=$errorMsg")
            }
        })
    }

    /**
     * A file that is not yet a server file is parked. It gets attached later when
     * onBinderFilesUpdated sees it as a server file.
     */
    override fun doActionAfterUploadFileSuccess(file: BinderFile) {
        Log.d(TAG, "doActionAfterUploadFileSuccess file.isServerFile = {}", file.isServerFile)
        if (file.isServerFile) {
            addServerFileAttachment(file)
        } else {
            localFileList.add(file)
            Log.d(TAG, "doActionAfterUploadFileSuccess localFileList = {}", localFileList)
        }
    }

    /**
     * The steps are cleared first so repeated calls do not duplicate them. assigneeList must
     * already hold the first assignee at index 0, because both branches read it.
     */
    override fun generateSteps() {
        Log.d(TAG, "generateSteps: ")
        actionData.steps.clear()
        val template = actionTemplate
        if (template != null) {
            Log.d(TAG, "generateSteps: create from template")
            val steps = template.steps
            if (!steps.isNullOrEmpty()) {
                steps.forEachIndexed { i, step ->
                    val index = i + 1
                    val actionStep = ActionStep()
                    // The first step goes to assigneeList[0] and every later step goes to the
                    // binder owner. The owner is appended once per extra step, so a three-step
                    // template appends the owner twice.
                    if (i == 0) {
                        actionStep.assignee = assigneeList.get(0)
                    } else {
                        assigneeList.add(tempBinder.owner)
                        actionStep.assignee = tempBinder.owner
                    }
                    actionStep.orderNumber = step.orderNumber
                    // A template order number of 0 falls back to the 1-based position, so a third
                    // step with 0 gets 3.
                    if (actionStep.orderNumber == 0) {
                        actionStep.orderNumber = index
                    }
                    // Only these two strings map to a style (0 and 10). Any other value keeps
                    // ActionStep's own default.
                    if (step.actionStyle == "button") {
                        actionStep.actionStyle = 0
                    } else if (step.actionStyle == "checkbox") {
                        actionStep.actionStyle = 10
                    }
                    actionStep.actions.addAll(step.actions)
                    actionData.steps.add(actionStep)
                }
            }
        } else {
            // first step
            actionData.steps.add(ActionStep().apply {
                orderNumber = 1
                assignee = assigneeList.get(0)
                actionStyle = 0
                actions.add(
                    BinderTransaction.StepAction(
                        "Button1",
                        "branding",
                        "Upload Files",
                        "this is payload field",
                        "Uploaded",
                        false,
                        false,
                        false,
                        "ACTION_TYPE_UPLOAD"
                    )
                )
            })
            // The owner is appended so that assigneeList lines up with the assignees of the two
            // default steps.
            assigneeList.add(tempBinder.owner)
            // second step
            actionData.steps.add(ActionStep().apply {
                orderNumber = 2
                assignee = tempBinder.owner
                actionStyle = 0
                actions.add(
                    BinderTransaction.StepAction(
                        "Button1",
                        "normal", "Reopen",
                        "this is payload field", "reopened", false, false,
                        false, "ACTION_TYPE_REOPEN"
                    )
                )
                actions.add(
                    BinderTransaction.StepAction(
                        "Button2",
                        "branding",
                        "Confirm", "this is payload field", "Confirmed", false, false,
                        false, "ACTION_TYPE_CONFIRM"
                    )
                )
            })
        }
    }

    /**
     * Rebuilds the attachment UI from the transaction's references. Only BinderFile entities are
     * used, and pages are skipped. Each file gets a FileInfo, is cached under that FileInfo's
     * uuid, and fires localFileAddedEvent once per file.
     */
    fun loadAttachment() {
        if (mTransaction != null) {
            val references = mTransaction!!.references
            for (ref in references) {
                for (entity in ref.files) {
                    if (entity is BinderFile) {
                        // start load attachment
                        val file = entity
                        val page = file.firstPage
                        var fileInfo: FileInfo
                        // An https FileInfo is made only when the first page exists and has type
                        // 60. Otherwise the path is empty and only the name is set.
                        if (page != null && page.type == 60) {
                            fileInfo = FileInfo.fromHttps(page.url)
                        } else {
                            fileInfo = FileInfo.createEmptyPath()
                        }
                        fileInfo.name = file.name
                        attachments.add(fileInfo)
                        val uuid = fileInfo.uuid
                        attachmentsCache[uuid] = file
                        localFileAddedEvent.value = fileInfo
                    }
                }
            }
        }
    }

    // try to replace the local file with server file when upload success.
    override fun onBinderFilesUpdated(files: MutableList<BinderFile>?) {
        // The base handling runs first, and the attach logic follows for files that were waiting
        // in localFileList.
        Log.d(TAG, "onBinderFilesUpdated: files = {}", files)
        super.onBinderFilesUpdated(files)
        files?.forEach { f ->
            Log.d(TAG, "onBinderFilesUpdated: f.isServerFile = {}", f.isServerFile)
            Log.d(TAG, "onBinderFilesUpdated localFileList = {}", localFileList)
            // The file is removed before attaching, so a second update for the same file does not
            // attach it twice.
            if (f.isServerFile && localFileList.contains(f)) {
                localFileList.remove(f)
                addServerFileAttachment(f)
            }
        }
    }

    /**
     * Finds the first reference that holds the cached entity for this uuid and deletes only that
     * reference. When no reference matches, for example because the file was never attached or the
     * uuid is not cached, the removal event fires at once with no server call.
     */
    override fun removeAttachment(fileInfo: FileInfo?) {
        Log.d(TAG, "removeAttachment: fileInfo=" + fileInfo)
        if (fileInfo != null) {
            val references = ArrayList<BinderReference>()
            val file = attachmentsCache[fileInfo.uuid]
            val refs = mTransaction?.references
            if (refs != null) {
                loop@ for (ref: BinderReference in refs) {
                    for (entity: EntityBase in ref.files) {
                        if (entity == file) {
                            references.add(ref)
                            // The labelled break stops both loops at the first match, so at most
                            // one reference is deleted.
                            break@loop
                        }
                    }
                }
            }
            if (references.isNotEmpty()) {
                val interactor = TransactionListInteractorImpl()
                interactor.init(destBinder)
                interactor.deleteAttachment(mTransaction!!, references, object :
                    Interactor.Callback<Void?> {
                    override fun onCompleted(t: Void?) {
                        Log.d(TAG, "removeAttachment: success")
                        // The cache entry is dropped only after the server confirms. On error,
                        // both the cache and the UI stay as they were.
                        attachmentsCache.remove(fileInfo.uuid)
                        localFileRemovedEvent.value = fileInfo
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        Log.e(TAG, "removeAttachment: errorCode=$errorCode, message=$errorMsg")
                    }
                })
            } else {
                localFileRemovedEvent.value = fileInfo
            }
            // Runs straight away in every non-null case, even while the delete is still pending or
            // if it later fails.
            failedRequests.remove(fileInfo.uuid) as UploadError?
        }
    }

    /**
     * Always submits the first action of the first step, so a transaction with no steps or no
     * actions there throws. The status goes to COMMITTING, then to COMMITTED or FAILED from the
     * callback.
     */
    fun submit() {
        if (mTransaction != null) {
            val step = mTransaction!!.steps[0]
            val stepAction = step.actions[0]
            val interactor = BinderTransactionInteractorImpl()
            interactor.init(mTransaction, null)
            actionCommitStatus.value = (ActionCommitStatus.COMMITTING)
            interactor.submitStep(
                mTransaction!!,
                step,
                stepAction,
                20,
                object : Interactor.Callback<Void?> {
                    override fun onCompleted(response: Void?) {
                        Log.i(TAG, "submitStep onCompleted")
                        actionCommitStatus.value = (ActionCommitStatus.COMMITTED)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        Log.i(TAG, "submitStep onError message = $message")
                        actionCommitStatus.value = (ActionCommitStatus.FAILED)
                    }
                })
        }
    }

    /**
     * Nothing happens when already subscribed or when destBinder is null. In the null case
     * isSubscribed stays false, so a later call can still subscribe.
     */
    fun subscribeTransactionBinderFileUpdate(folder: BinderFolder) {
        Log.d(TAG, "subscribeTransactionBinderFileUpdate isSubscribed = {}", isSubscribed)
        if (!isSubscribed && destBinder != null) {
            val interactor = BinderFileFolderInteractorImpl()
            interactor.init(destBinder, object : BinderFileFolderInteractor.OnBinderFileFolderCallback {
                override fun onBinderFileOrderUpdated(folder: BinderFolder?) {
                }

                override fun onBinderFilesUpdated(files: MutableList<BinderFile>?) {
                    if (files != null) {
                        for (file in files) {
                            for ((key, value) in attachmentsCache) {
                                // Files are matched by id rather than equality, because the cached
                                // object and the updated one can be different instances.
                                if (TextUtils.equals(file.id, value.id)) {
                                    for (info in attachments) {
                                        if (TextUtils.equals(info.uuid, key)) {
                                            Log.d(TAG, "onBinderFilesUpdated: file=$file")
                                            localFileUpdatedEvent.value = info
                                            // Returns after the first match, so one callback fires
                                            // at most one event. An update carrying two cached
                                            // files A and B only reports A.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onBinderFilesDeleted(files: MutableList<BinderFile>?) {
                }

                override fun onBinderFoldersCreated(folders: MutableList<BinderFolder>?) {
                }

                override fun onBinderFoldersUpdated(folders: MutableList<BinderFolder>?) {
                }

                override fun onBinderFoldersDeleted(folders: MutableList<BinderFolder>?) {
                }

                override fun onBinderFilesCreated(files: MutableList<BinderFile>?) {
                }

                override fun onBinderPageOrderUpdated() {
                }

                override fun onBinderPagesCreated(pages: MutableList<BinderPage>?) {
                }

                override fun onBinderPagesUpdated(pages: MutableList<BinderPage>?) {
                }

                override fun onBinderPagesDeleted(pages: MutableList<BinderPage>?) {
                }
            }, null)
            interactor.subscribeSubFiles(folder, null)
            // The flag is set as soon as the request is made, without waiting for any result.
            isSubscribed = true
            Log.d(TAG, "subscribeTransactionBinderFileUpdate  222 isSubscribed = {}", isSubscribed)

        }
    }

    /**
     * No upper limit on the number of attached files for this action.
     */
    override fun exceedMaxFilesLimit(): Boolean {
        return false
    }

    init {
        // Runs at construction, before any steps are generated.
        actionData.type = 30
    }
}
