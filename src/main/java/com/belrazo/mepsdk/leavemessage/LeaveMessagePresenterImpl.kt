package com.belrazo.mepsdk.leavemessage

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderTodoListInteractor
import com.belrazo.binder.model.interactor.FileImportInteractor
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl
import com.belrazo.binder.model.interactor.TodoProfileInteractor
import com.belrazo.binder.model.interactor.UserBindersInteractor
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.binder.ui.util.UserCapUtil
import com.belrazo.binder.ui.util.UserPhoneNumberUtil
import com.belrazo.core.MEPCoreManager
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.mepsdk.data.LeaveMessageData
import com.belrazo.mepsdk.sr.SRCreatePresentImpl
import com.belrazo.sdk.chat.controller.ChatContentFilter
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener
import com.belrazo.sdk.chat.model.ChatContent
import com.belrazo.sdk.common.impl.InteractorFactory
import com.belrazo.util.Log

/**
 * Also serves as the content filter for file imports, registered on mFileImportInteractor in
 * uploadFiles.
 */
class LeaveMessagePresenterImpl : LeaveMessageContract.Presenter, OnChatContentFilteredListener {
    lateinit var mView: LeaveMessageContract.View
    lateinit var mUserBinderInteractor: UserBindersInteractor
    lateinit var mFileImportInteractor: FileImportInteractor
    lateinit var mBinderTodoInteractor: BinderTodoListInteractor
    lateinit var mTodoProfileInteractor: TodoProfileInteractor
    lateinit var mFileFolderInteractor: BinderFileFolderInteractor
    lateinit var mBinderInteractor: BinderInteractor

    /**
     * Set when the temporary binder arrives; uploadFiles and finishLeaveMessage read its binderId
     * later.
     */
    private var tempBinder: UserBinder? = null
    private var todo: BinderTodo? = null
    /**
     * Copied from createLeaveMessage's cid so finishLeaveMessage can pass it on after the uploads.
     */
    private var channelId: Long = 0

    var mAttachments: MutableList<FileInfo> = ArrayList()
    /**
     * Count of attachments not yet resolved; each success, failure or skip lowers it by one.
     */
    private var remainingUploads: Int = 0
    private var uploadedFiles: MutableList<BinderFile> = ArrayList()
    /**
     * Posts on the main looper, used for sendLeaveMessage retries; cleanup drops any still
     * pending.
     */
    var handler = Handler(Looper.getMainLooper())

    override fun createLeaveMessage(topic: String, name: String, email: String,
                                    description: String, mFiles: List<FileInfo>, cid: Long) {
        // Resets the attachment and upload state so a repeated call starts from an empty list.
        channelId = cid
        mAttachments.clear()
        mAttachments.addAll(mFiles)
        uploadedFiles.clear()
        requestTempBinder(object : Interactor.Callback<UserBinder> {
            override fun onCompleted(userBinder: UserBinder?) {
                tempBinder = userBinder
                // Releases whatever the binder interactor held from an earlier call before
                // registering this call's callback.
                mBinderInteractor.cleanup()
                mBinderInteractor.init(object : BinderInteractor.OnBinderCallback {
                    override fun onBinderUpToDate() {

                    }

                    override fun onBinderUpToDateFailed(errorCode: Int, errorMessage: String?) {

                    }

                    override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {

                    }

                    override fun onBinderLoadSuccess(isCreated: Boolean) {
                        val currentUser = MyProfileInteractorImpl.getInstance().currentUser
                        val desc = StringBuffer()
                        desc.append("Client Name: $name")
                        desc.append("\n")

                        if (!TextUtils.isEmpty(currentUser.uniqueId)) {
                            desc.append("User ID: ${currentUser.uniqueId}")
                            desc.append("\n")
                        }

                        desc.append("Email: $email")
                        desc.append("\n")

                        // Prefers phoneNum and falls back to displayPhoneNum; the Phone line
                        // appears only if one of them is non-empty.
                        var phone: String? = currentUser.phoneNum
                        if (TextUtils.isEmpty(phone)) {
                            phone = currentUser.displayPhoneNum
                        }

                        if (!TextUtils.isEmpty(phone)) {
                            desc.append("Phone: ${UserPhoneNumberUtil.formatInternational(phone)}")
                            desc.append("\n")
                        }

                        desc.append("\n")
                        desc.append(description)

                        // Also reused below to init mFileFolderInteractor, so file-name lookups
                        // run against the same temporary binder.
                        val binderObj = BinderObject(userBinder?.binderId)
                        mBinderTodoInteractor.init(binderObj, null)
                        // The three values after the description are passed as null, 0 and 0.
                        mBinderTodoInteractor.createTodo(topic, desc.toString(),
                        null , 0, 0,
                                object : Interactor.Callback<BinderTodo> {
                                    override fun onCompleted(result: BinderTodo?) {
                                        todo = result
                                        // Branches on the mFiles argument, while uploads read
                                        // mAttachments; both hold the same items at this point.
                                        if (mFiles.isEmpty()) {
                                            sendLeaveMessage(userBinder?.binderId, result, cid)
                                        } else {
                                            // Must come before uploadFiles, because
                                            // findNextFileName subscribes through this interactor.
                                            mFileFolderInteractor.init(binderObj, null, null)
                                            uploadFiles(null, mAttachments)
                                        }
                                    }

                                    override fun onError(errorCode: Int, errorMessage: String?) {

                                        // Passes true to the view only when the error code equals
                                        // 3000; every other code gives false.
                                        mView.showLeaveMessageError(errorCode == 3000)
                                    }
                                }
                        )
                    }

                    override fun onBinderLoadError(errorCode: Int, errorMessage: String?) {
                        mView.showLeaveMessageError(errorCode == 3000)
                    }

                    override fun onBinderDeleted() {

                    }

                    override fun onBinderMemberTyping(binderMember: BinderMember?, timestamp: Long) {

                    }

                    override fun onBinderMembersDeleted(members: List<BinderMember>?) {

                    }

                    override fun onBinderMembersCreated(members: List<BinderMember>?) {

                    }

                    override fun onBinderMembersUpdated(members: MutableList<BinderMember>?) {

                    }

                    override fun onBinderRSVPUpdated() {

                    }

                    override fun onBinderLoadFailed(errorCode: Int, errorMessage: String?) {

                    }

                    override fun onBinderThumbnailUpdated() {

                    }

                    override fun onBinderRoutingStatusUpdated() {

                    }

                    override fun onBinderUpdated() {

                    }
                })

                // With a null binder nothing is loaded, so no load callback fires and the view
                // gets no result.
                if (null != userBinder) {
                    mBinderInteractor.load(userBinder.binderId, null)
                }
            }

            override fun onError(errCode: Int, errMessage: String?) {
                mView.showLeaveMessageError(errCode == 3000)
            }
        })
    }

    /**
     * Creates one interactor of each kind from the factory; the lateinit fields are unusable
     * before this runs.
     */
    override fun initialize(data: Void?) {
        mUserBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor()
        mBinderTodoInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor()
        mTodoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor()
        mFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor()
        mBinderInteractor = InteractorFactory.getInstance().makeBinderInteractor()
        mFileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor()
    }

    /**
     * Removing the handler's messages first stops a pending sendLeaveMessage retry from running
     * after the interactors are cleaned up.
     */
    override fun cleanup() {
        handler.removeCallbacksAndMessages(null)
        mUserBinderInteractor.cleanup()
        mBinderTodoInteractor.cleanup()
        mTodoProfileInteractor.cleanup()
        mFileFolderInteractor.cleanup()
        mBinderInteractor.cleanup()
        mFileImportInteractor.cleanup()
    }

    /**
     * The non-null assertion throws if the view is null.
     */
    override fun onViewCreate(view: LeaveMessageContract.View?) {
        mView = view!!
    }

    override fun onViewDestroy() {

    }

    /**
     * Uses a fresh interactor from the factory rather than mUserBinderInteractor, so cleanup does
     * not reach this one.
     */
    private fun requestTempBinder(callback: Interactor.Callback<UserBinder>) {
        val userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor()
        userBindersInteractor.createTempBinder(callback)
    }

    /**
     * If the size check fails, the whole batch stops and nothing is uploaded.
     */
    private fun uploadFiles(folder: BinderFolder?, fileInfoList: List<FileInfo>) {
        if (UserCapUtil.checkFilesSize(fileInfoList)) {
            mView.showLargerFileUploadAlert()
            return
        }

        val binderObject = BinderObject(tempBinder?.binderId)
        mFileImportInteractor.init(binderObject)
        mFileImportInteractor.setChatContentFilteredListener(this)

        // Set before any upload starts, so every file is counted. With three files, the counter
        // goes 3, 2, 1, 0 as each one succeeds, fails or is skipped, and the call that reaches 0
        // finishes the batch.
        remainingUploads = fileInfoList.size
        for (fileInfo in fileInfoList) {
            uploadFile(folder, fileInfo, null)
        }
    }

    /**
     * Resolves a non-clashing name first, then starts the upload. The optional callback is passed
     * null from uploadFiles.
     */
    private fun uploadFile(folder: BinderFolder?, fileInfo: FileInfo, callback: Interactor.Callback<BinderFile>?) {
        val fileName = fileInfo.getName()
        findNextFileName(folder, fileName, object : Interactor.Callback<String> {
            override fun onCompleted(newFileName: String?) {
                // An empty or null name, including the null that findNextFileName passes on lookup
                // failure, counts the file as skipped.
                if (TextUtils.isEmpty(newFileName)) {
                    onUploadSkipped()
                    return
                }
                val callbackProxy = object : Interactor.Callback<BinderFile> {
                    override fun onError(errCode: Int, errMessage: String) {
                        Log.e(SRCreatePresentImpl.TAG, "onError(), errorCode={}, message={}", errCode, errMessage)
                        // A failed upload still counts down. If it was the last pending file, the
                        // message is sent only when some earlier file succeeded.
                        remainingUploads--
                        if (remainingUploads <= 0) {
                            mView.dismissLargerFileAlertDialog()
                            if (uploadedFiles.isNotEmpty()) {
                                finishLeaveMessage()
                            }
                        }
                        mView.showUploadFileErrorDialog(errCode, errMessage)
                        callback?.onError(errCode, errMessage)
                    }

                    override fun onCompleted(result: BinderFile?) {
                        // The non-null assertion throws if the interactor reports success with a
                        // null file.
                        uploadedFiles.add(result!!)
                        Log.d(SRCreatePresentImpl.TAG, "uploadResourceFile onCompleted")
                        remainingUploads--
                        if (remainingUploads <= 0) {
                            finishLeaveMessage()
                        }

                        callback?.onCompleted(result)
                    }
                }

                // A uri takes precedence over a path. With neither, no upload is started and the
                // file is counted as skipped.
                if (fileInfo.uri != null) {
                    mFileImportInteractor.uploadResourceFile(folder, fileInfo.uri, newFileName, false, null, callbackProxy)
                } else if (!TextUtils.isEmpty(fileInfo.path)) {
                    mFileImportInteractor.uploadResourceFile(folder, fileInfo.path, newFileName, false, null, callbackProxy)
                } else {
                    onUploadSkipped()
                }
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                Log.e(SRCreatePresentImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage)
                // findNextFileName shown here only calls onCompleted, so this branch is reached
                // only if the interactor's callback is invoked otherwise.
                remainingUploads--
                if (remainingUploads <= 0) {
                    mView.dismissLargerFileAlertDialog()
                    mView.hideProgress()
                }
                mView.showUploadFileErrorDialog(errorCode, errorMessage)
            }
        })
    }

    /**
     * When the last pending file is skipped, the message goes out if any upload succeeded.
     * Otherwise the dialogs and progress are cleared and no message is sent.
     */
    private fun onUploadSkipped() {
        remainingUploads--
        if (remainingUploads <= 0) {
            if (uploadedFiles.isNotEmpty()) {
                finishLeaveMessage()
            } else {
                mView.dismissLargerFileAlertDialog()
                mView.hideProgress()
            }
        }
    }

    /**
     * Lists the folder's files and asks BinderFileUtil for a name that does not clash with them.
     * On error it reports null instead of an error, which uploadFile treats as a skip.
     */
    private fun findNextFileName(folder: BinderFolder?, fileName: String, callback: Interactor.Callback<String>) {
        mFileFolderInteractor.subscribeSubFiles(folder, object : Interactor.Callback<List<BinderFile>> {
            override fun onError(errorCode: Int, errorMessage: String) {
                Log.e(SRCreatePresentImpl.TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage)
                callback.onCompleted(null)
            }

            override fun onCompleted(result: List<BinderFile>?) {
                val nextName = BinderFileUtil.getNextNameFromFiles(fileName, result)
                callback.onCompleted(nextName)
            }
        })
    }

    /**
     * The size check runs before the type check. handle(false) rejects the content and shows one
     * matching message; handle(true) lets it through.
     */
    override fun onChatContentFiltered(chatContent: ChatContent?, filter: ChatContentFilter?) {
        if (!AndroidUtils.isContentSizeAccepted(chatContent)) {
            filter?.handle(false)
            mView.showContentSizeNotAllowed()
            return
        }
        if (!AndroidUtils.isContentTypeAccepted(chatContent)) {
            filter?.handle(false)
            mView.showContentTypeNotAllowed()
            return
        }
        filter?.handle(true)
    }

    internal fun finishLeaveMessage() {
        mTodoProfileInteractor.init(todo, null)
        // Copies the list as EntityBase, the element type createReferences accepts.
        mTodoProfileInteractor.createReferences(ArrayList<EntityBase>(uploadedFiles), object : Interactor.Callback<Void> {
            override fun onCompleted(result: Void?) {
                sendLeaveMessage(tempBinder?.binderId, todo, channelId)
            }

            override fun onError(errCode: Int, errMessage: String?) {
                mView.showLeaveMessageError(errCode == 3000)
            }
        })
    }

    private fun sendLeaveMessage(tid: String?, binderTodo: BinderTodo?, cid: Long) {
        if (binderTodo == null) {
            return
        }

        if (binderTodo.sequence > 0) {
            MEPCoreManager.getInstance().acdManager.leaveMessage(tid, binderTodo.sequence, cid,
                    object : Interactor.Callback<JsonResponse> {
                        override fun onCompleted(response: JsonResponse) {
                            val board_id = response.datas?.stringValueWithKey("board_id")
                            // If datas is null, toString on the null Int produces the text "null"
                            // rather than throwing.
                            val todo_sequence = response.datas?.intValueWithKey("todo_sequence").toString()
                            // A missing board_id becomes an empty string.
                            val leaveMessageData: LeaveMessageData = LeaveMessageData(board_id ?: "", todo_sequence)

                            mView.showLeaveMessageSuccess(leaveMessageData)
                        }

                        override fun onError(errCode: Int, errMessage: String?) {
                            mView.showLeaveMessageError(errCode == 3000)
                        }
                    })
        } else {
            // Todo has no sequence yet; try again after a second
            handler.postDelayed({
                // Retries every 1000 ms with no limit until the sequence becomes positive or
                // cleanup removes the posted callback.
                sendLeaveMessage(tid, binderTodo, cid)
            }, 1000)
        }
    }
}
