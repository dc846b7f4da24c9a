package com.belrazo.mepsdk.contentlibrary

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.ui.base.MvpPresenter
import com.belrazo.binder.ui.base.MvpView

/**
 * Contract for listing the contents of a single binder.
 */
interface ContentLibraryFileListContract {
    /**
     * The presenter is initialized with the BinderObject whose contents are listed.
     */
    interface Presenter : MvpPresenter<View, BinderObject> {
        /**
         * Load binder.
         */
        fun loadBinder()

        /**
         * Reload data
         */
        fun reloadData()
        /**
         * The presenter below reads these flags only when it loads files. A change takes effect on
         * the next load or reloadData.
         */
        fun setFileEnable(enable: Boolean)
        fun setESignEnable(enable: Boolean)
        fun setTransactionEnable(enable: Boolean)
    }

    /**
     * onBinderLoadError hands back the same binder the presenter was initialized with.
     */
    interface View : MvpView {
        /**
         * Set list data.
         */
        fun setListData(result: List<EntityBase>)

        /**
         * Notify items added event.
         */
        fun notifyItemsAdded(files: List<BinderFile>)

        /**
         * Notify items updated event.
         */
        fun notifyItemsUpdated(files: List<BinderFile>)

        /**
         * Notify items deleted event.
         */
        fun notifyItemsDeleted(files: List<BinderFile>)

        /**
         * On binder load error
         * @param binderObject binder that failed to load
         */
        fun onBinderLoadError(binderObject: BinderObject)

        /**
         * Close this view.
         */
        fun close()

        /**
         * Show error dialog.
         */
        fun showErrorDialog(errorCode: Int, message: String?)
    }
}
