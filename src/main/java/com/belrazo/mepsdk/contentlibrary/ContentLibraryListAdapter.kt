/*
 * A RecyclerView adapter that shows one list of folders, files and transactions, with two
 * section-header rows marked by the sentinel entries mMockFolders and mMockFiles. Callers fill
 * mDataList through addItems and removeItems and then call sort(); none of these three methods
 * notifies the RecyclerView of the change. Binding picks the header or content layout by comparing
 * each entry with the sentinels, sets the icons and visibility for each entity kind, and forwards
 * clicks to the ActionListener. File previews keep the file id in the preview view's tag, so a
 * thumbnail that arrives late only loads into a view still bound to that file.
 */
package com.belrazo.mepsdk.contentlibrary

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.util.CoreFileUtil
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.binder.ui.util.BinderPageUtil
import com.belrazo.binder.ui.util.BinderUtil
import com.belrazo.mepsdk.R
import java.util.Collections
import java.util.Comparator

class ContentLibraryListAdapter(context: Context?, listener: ContentLibraryListAdapter.ActionListener?) :
    RecyclerView.Adapter<ContentLibraryListAdapter.MyViewHolder>() {

    /**
     * Sentinel entries: they are matched with == in sorting, view typing and binding, and their
     * contents are never read, so placing them in mDataList produces the "Folders" and "Content"
     * header rows.
     */
    val mMockFolders: BinderFolder = BinderFolder() // mock folders
    val mMockFiles: BinderFile = BinderFile() // mock files

    var mContext: Context? = null
    var mListener: ActionListener? = null
    /**
     * Backing list that bind, view type and count read by position; it is changed only through
     * addItems, removeItems and sort.
     */
    var mDataList: MutableList<EntityBase> = mutableListOf<EntityBase>()

    /**
     * Orders mMockFolders first, then BinderObject entries by newest updatedTime, then mMockFiles
     * among entries still tied, then by getSortTime descending. Example: folders with updatedTime
     * 500 and 300 give 500 first; a file with lastModifiedTime 0 and createdTime 200 sorts above
     * one with lastModifiedTime 150.
     */
    private val comparator = Comparator<EntityBase> { u1, u2 ->
        // for mock folders or files, move to top
        if (u1 == mMockFolders && u2 != mMockFolders) {
            return@Comparator -1
        } else if (u1 != mMockFolders && u2 == mMockFolders) {
            return@Comparator 1
        }
        // Any BinderObject entry sorts above any entry that is not one.
        val f1 = u1 is BinderObject
        val f2 = u2 is BinderObject
        if (f1 && !f2) {
            return@Comparator -1
        } else if (!f1 && f2) {
            return@Comparator 1
        } else if (f1) {
            val b1 = u1 as BinderObject
            val b2 = u2 as BinderObject
            // for folders, we put newly updated at very top
            if (b1.updatedTime < b2.updatedTime) {
                return@Comparator 1
            } else if (b1.updatedTime > b2.updatedTime) {
                return@Comparator -1
            }
        }
        // Reached only when both entries are BinderObjects with equal updatedTime, or when neither
        // is a BinderObject.
        if (u1 == mMockFiles && u2 != mMockFiles) {
            return@Comparator -1
        } else if (u1 != mMockFiles && u2 == mMockFiles) {
            return@Comparator 1
        }
        val time1 = getSortTime(u1)
        val time2 = getSortTime(u2)
        // A larger time returns -1, so newer entries come first; equal times give 0 and keep their
        // relative order, because Collections.sort is stable.
        if (time1 < time2) {
            1
        } else if (time1 > time2) -1 else 0
    }

    init {
        mContext = context
        mListener = listener
    }

    private fun handleFolderClick(content: EntityBase, view: View) {
        mListener?.onFolderItemClick(content as BinderObject)
    }

    private fun handleFileClick(content: EntityBase, view: View) {
        mListener?.onFileItemClick(content as BinderFile)
    }

    private fun handleTransactionClick(content: EntityBase, view: View) {
        mListener?.onTransactionItemClick(content as BinderTransaction)
    }

    private fun loadPreview(viewHolder: MyViewHolder, file: BinderFile) {
        // The tag records which file this recycled holder is showing now; each later check
        // compares against it so that a stale download result is dropped.
        viewHolder.mPreviewImageView?.tag = file.id
        val page = file.firstPage
        // With no first page, a null path makes loadThumbnail fall back to a file-type
        // placeholder.
        if (page == null) {
            if (file.id == viewHolder.mPreviewImageView?.tag) {
                viewHolder.mPreviewImageView?.let { loadThumbnail(it, null, file) }
            }
        } else {
            // A missing thumbnail starts a download; both completion and error reload the image,
            // and after an error the path may still be empty, which again gives the placeholder.
            if (TextUtils.isEmpty(page.thumbnailPath)) {
                file.firstPage.downloadThumbnailPath(object : EntityBase.OnDownloadListener {
                    override fun onProgressUpdate(
                        requestId: String,
                        transferedBytes: Long,
                        totalBytes: Long
                    ) {
                    }

                    override fun onComplete(requestId: String, result: String) {
                        if (file.id == viewHolder.mPreviewImageView?.tag) {
                            viewHolder.mPreviewImageView?.let { loadThumbnail(it, page.thumbnailPath, file) }
                        }
                    }

                    override fun onError(requestId: String, errorCode: Int, errorMessage: String) {
                        if (file.id == viewHolder.mPreviewImageView?.tag) {
                            viewHolder.mPreviewImageView?.let { loadThumbnail(it, page.thumbnailPath, file) }
                        }
                    }
                })
            } else {
                if (file.id == viewHolder.mPreviewImageView?.tag) {
                    viewHolder.mPreviewImageView?.let { loadThumbnail(it, page.thumbnailPath, file) }
                }
            }
        }

        // The file-type badge loads on its own, whatever the state of the preview.
        viewHolder.mFileTypeIv?.let {
            Glide.with(ApplicationDelegate.getContext())
                .load(CoreFileUtil.getFileTypeIcon(file))
                .transform(RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_2)))
                .into(it)
        }
    }

    public fun addItems(list: List<EntityBase>) {
        // Appends with no sorting and no duplicate check, so call sort() afterwards to restore the
        // order.
        mDataList.addAll(list)
    }

    override fun getItemCount() = mDataList.size

    override fun getItemViewType(position: Int): Int {
        val data = mDataList[position]
        // Only the two sentinels use the header layout; every other entry is a content row.
        if (data == mMockFolders || data == mMockFiles) {
            return ITEM_TYPE_TITLE
        }
        return ITEM_TYPE_CONTENT
    }

    /**
     * Files use lastModifiedTime and transactions use updatedTime, each falling back to
     * createdTime when it is 0; any other entity gives 0. Example: a transaction with updatedTime
     * 0 and createdTime 42 returns 42.
     */
    fun getSortTime(entityBase: EntityBase): Long {
        var time: Long = 0
        if (entityBase is BinderFile) {
            time = entityBase.lastModifiedTime
            if (time == 0L) {
                time = entityBase.createdTime
            }
        } else if (entityBase is BinderTransaction) {
            time = entityBase.updatedTime
            if (time == 0L) {
                time = entityBase.createdTime
            }
        }
        return time
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val data = mDataList[position]
        // Header rows only set their title text and return early, because they have no click
        // handler or icons.
        if (data == mMockFolders) {
            viewHolder.mTitleTv?.text = mContext?.getString(R.string.Folders)
            return
        } else if (data == mMockFiles) {
            viewHolder.mTitleTv?.text = mContext?.getString(R.string.Content)
            return
        }

        // Holders are recycled across entity kinds, so every branch sets the visibility of the
        // folder, preview, type and arrow views itself; leaving one out would keep the state of an
        // earlier row.
        if (data is BinderObject) { // folder
            viewHolder.mFolderIv?.visibility = View.VISIBLE
            viewHolder.mFolderIv?.setImageResource(R.drawable.folder_content_library)
            viewHolder.mPreviewImageView?.visibility = View.GONE
            viewHolder.mFileTypeIv?.visibility = View.GONE
            viewHolder.mTitleTv?.text = BinderUtil.getDisplayTitle(data)
            viewHolder.mArrowIv?.visibility = View.VISIBLE
            viewHolder.itemView.setOnClickListener {
                handleFolderClick(data, it)
            }
        } else if (data is BinderFile) { // file
            // Signature files get a fixed icon instead of a page preview.
            if (data is SignatureFile) { // signature file
                viewHolder.mFolderIv?.setImageResource(R.drawable.ic_cl_esign)
                viewHolder.mFolderIv?.visibility = View.VISIBLE
                viewHolder.mPreviewImageView?.visibility = View.GONE
                viewHolder.mFileTypeIv?.visibility = View.GONE
            } else {
                viewHolder.mFolderIv?.visibility = View.GONE
                viewHolder.mPreviewImageView?.visibility = View.VISIBLE
                viewHolder.mFileTypeIv?.visibility = View.VISIBLE
                loadPreview(viewHolder, data)
            }
            viewHolder.mTitleTv?.text = data.name
            viewHolder.mArrowIv?.visibility = View.GONE
            viewHolder.itemView.setOnClickListener {
                handleFileClick(data, it)
            }

        } else if (data is BinderTransaction) { // transaction
            // Type codes 10, 20 and 30 each get their own icon; any other value gets the generic
            // transaction icon.
            if (data.type == 10) {
                viewHolder.mFolderIv?.setImageResource(R.drawable.ic_cl_approval)
            } else if (data.type == 20) {
                viewHolder.mFolderIv?.setImageResource(R.drawable.ic_cl_acknowledgement)
            } else if (data.type == 30) {
                viewHolder.mFolderIv?.setImageResource(R.drawable.ic_cl_file_request)
            } else {
                viewHolder.mFolderIv?.setImageResource(R.drawable.ic_cl_transaction)
            }
            viewHolder.mFolderIv?.visibility = View.VISIBLE
            viewHolder.mPreviewImageView?.visibility = View.GONE
            viewHolder.mFileTypeIv?.visibility = View.GONE

            // Prefers templateName, and uses title when that is null or empty.
            var name = data.templateName
            if (TextUtils.isEmpty(name)) {
                name = data.title
            }
            viewHolder.mTitleTv?.text = name
            viewHolder.mArrowIv?.visibility = View.GONE
            viewHolder.itemView.setOnClickListener {
                handleTransactionClick(data, it)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        // The view type comes from getItemViewType, so only the sentinel rows inflate the header
        // layout.
        return if (viewType == ITEM_TYPE_TITLE) {
            MyViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.content_library_item_layout_header, viewGroup, false)
            )
        } else {
            MyViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.content_library_item_layout, viewGroup, false)
            )
        }
    }

    public fun removeItems(list: List<EntityBase>) {
        // removeAll matches by equals and drops every occurrence of each given entry.
        mDataList.removeAll(list)
    }

    fun sort() {
        // Sorts the list in place; the caller still has to notify the RecyclerView.
        Collections.sort(mDataList, comparator)
    }

    /**
     * findViewById returns null for an id that the inflated layout does not contain, so each field
     * is nullable and bind code reaches it through ?.
     */
    class MyViewHolder : RecyclerView.ViewHolder {
        var mFolderIv: ImageView? = null
        var mTitleTv: TextView? = null
        var mPreviewImageView: ImageView? = null
        var mFileTypeIv: ImageView? = null
        var mArrowIv: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            mFolderIv = itemView.findViewById(R.id.iv_folder_icon)
            mPreviewImageView = itemView.findViewById(R.id.iv_file_icon)
            mFileTypeIv = itemView.findViewById(R.id.overview_file_item_type)
            mArrowIv = itemView.findViewById(R.id.iv_arrow)
            mTitleTv = itemView.findViewById(R.id.tv_title)
        }
    }

    /**
     * Takes the real thumbnail path when one is given, and otherwise a placeholder: a generated
     * whiteboard holder for page type 0, or else an icon chosen by file extension. Both paths
     * center-crop first and then round the corners.
     */
    private fun loadThumbnail(imageView: ImageView, path: String?, file: BinderFile) {
        val options = RequestOptions()
        options.transform(
            CenterCrop(),
            RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_6))
        )

        val page = file.firstPage
        if (page != null && page.type == 0) { // whiteboard
            // Type 0 pages allow force dark on Android Q and later, and other files turn it off;
            // setting it on both paths resets any value left on a recycled view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(true)
            }
            Glide.with(ApplicationDelegate.getContext()).load(if (path.isNullOrEmpty()) BinderPageUtil.createWhiteboardHolder(file.firstPage) else path)
                .apply(options)
                .into(imageView)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(false)
            }
            Glide.with(ApplicationDelegate.getContext()).load(if (path.isNullOrEmpty()) BinderFileUtil.getFileTypeIcon(
                CoreFileUtil.getFileExtension(file)) else path)
                .apply(options)
                .into(imageView)
        }
    }

    /**
     * Receives row clicks, with the entry cast to the type that its bind branch checked.
     */
    interface ActionListener {
        fun onFolderItemClick(binderObj: BinderObject)
        fun onTransactionItemClick(binderFile: BinderTransaction)
        fun onFileItemClick(binderFile: BinderFile)
    }
}
