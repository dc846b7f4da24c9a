package com.belrazo.binder.ui.pageview.sign

import com.belrazo.binder.model.entity.BinderSignee
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

/**
 * Pairs the view and presenter for copying a signature file to another binder with a chosen signer
 * list.
 */
interface SelectSignersForContentContract {

    interface View : MvpView {

        /**
         * Show error message in UI
         */
        fun showErrorMessage(isNetworkError: Boolean)

        /**
         * Open signature
         *
         * @param file Signature file
         */
        fun openSignatureFile(file: SignatureFile)

        /**
         * Close select signer dialog
         */
        fun closeUI()
    }

    /**
     * Takes no init data, hence the Void type argument.
     */
    interface Presenter : MvpPresenter<View, Void> {

        /**
         * Copy the file from source binder to destination binder
         */
        fun copySignature(
            originalBinderId: String,
            dstBinderId: String,
            signatureFileId: String,
            signers: List<BinderSignee>,
            title: String
        )
    }
}
