package com.belrazo.mepsdk.contentlibrary

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

/**
 * Contract between the content library screen and its presenter. The view receives mixed lists of
 * EntityBase entries.
 */
interface ContentLibraryContract {
    /**
     * The presenter takes no initialization data, so its type parameter is Void.
     */
    interface Presenter : MvpPresenter<View, Void> {
        /**
         * Retrieve content library binders.
         */
        fun retrieveContentLibraryBinders()

        /**
         * Reload data.
         */
        fun reloadData()

        /**
         * Results arrive through View.setSearchListData, separately from setListData.
         */
        fun search(keyword: String)
        /**
         * These flags choose which kinds of entries the presenter includes in the list.
         */
        fun setFileEnable(enable: Boolean)
        fun setESignEnable(enable: Boolean)
        fun setTransactionEnable(enable: Boolean)
        /**
         * Check binderTransaction is deleted
         */
        fun checkTransactionIsDelete(binderTransaction: BinderTransaction)

        /**
         * Check binderFile is deleted
         */
        fun checkFileIsDelete(binderFile: BinderFile)
    }

    /**
     * Item-level notify calls carry BinderFile lists only. Full refreshes go through setListData
     * or setSearchListData.
     */
    interface View : MvpView {
        /**
         * Set list data.
         */
        fun setListData(result: MutableList<out EntityBase>)

        /**
         * Set all search result.
         */
        fun setSearchListData(result: MutableList<out EntityBase>)

        /**
         * Notify items added event.
         */
        fun notifyItemsAdded(files: MutableList<out BinderFile>)

        /**
         * Notify items updated event.
         */
        fun notifyItemsUpdated(files: MutableList<out BinderFile>)

        /**
         * Notify items deleted event.
         */
        fun notifyItemsDeleted(files: MutableList<out BinderFile>)

        /**
         * Open transaction.
         */
        fun openTransaction(binderTransaction: BinderTransaction)

        /**
         * Open file.
         */
        fun openFile(binderFile: BinderFile)

        /**
         * Close this view.
         */
        fun close()

        /**
         * Show error dialog
         */
        fun showErrorDialog(errorCode: Int, message: String?)
    }
}
