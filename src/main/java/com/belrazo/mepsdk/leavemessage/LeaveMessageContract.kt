/*
 * Declares the view/presenter pair for the leave-message form. The single presenter request sends
 * the form fields, attachments and channel id. The view then receives either success with
 * LeaveMessageData or one of several error callbacks.
 */
package com.belrazo.mepsdk.leavemessage

import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView
import com.belrazo.mepsdk.data.LeaveMessageData

interface LeaveMessageContract {

    interface View : MvpView {
        fun showLargerFileUploadAlert()

        fun dismissLargerFileAlertDialog()

        fun showLeaveMessageSuccess(data: LeaveMessageData)

        /**
         * The flag selects network-specific wording over a generic failure message.
         */
        fun showLeaveMessageError(isNetWorkError: Boolean)

        fun showContentTypeNotAllowed()

        fun showContentSizeNotAllowed()

        fun showUploadFileErrorDialog(errorCode: Int, errorMsg: String?)

    }

    interface Presenter : MvpPresenter<View, Void> {
        fun createLeaveMessage(topic: String, name: String, email: String,
                               description: String, mFiles: List<FileInfo>,
                               channelId: Long)

    }

}
