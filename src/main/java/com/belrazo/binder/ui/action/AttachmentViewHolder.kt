/*
 * Binds one attachment row to a FileInfo and shows it as either an uploaded file or a pending or
 * failed upload. bind looks up the entry's uuid in the view model's attachmentsCache. A hit shows
 * the uploaded BinderFile's name, size text and preview. A miss shows an error message from
 * failedRequests, or the local link or size, with a progress bar and a type icon. The FileInfo is
 * stored in the tags of the row and its buttons, and the click handlers wired in init read it back
 * to remove, retry or open the item. The public companion helpers need no holder; asynchronous
 * thumbnail loads check the file id kept in the image view's tag.
 */
package com.belrazo.binder.ui.action

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.util.CoreFileUtil
import com.belrazo.binder.model.util.FileUriUtil
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.files.FilesAdapter
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.binder.ui.util.BinderPageUtil
import com.belrazo.binder.ui.util.MXFileUtil
import com.belrazo.binder.ui.util.UserCapUtil
import com.belrazo.binder.ui.widget.ProgressBar
import com.belrazo.mepsdk.R
import com.belrazo.util.Log

/**
 * listener is optional; when it is null, clicking the row does nothing.
 */
class AttachmentViewHolder(
    val context: Context,
    val viewModel: ActionViewModel,
    itemView: View,
    val listener: OnAttachmentClickListener? = null
) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView
    private val subtitleView: TextView
    private val thumbnailView: ImageView
    private val fileTypeView: ImageView
    /**
     * These views are nullable and used only through safe calls, so bind skips any that the layout
     * does not provide.
     */
    private var progressBar: ProgressBar? = null
    private var removeView: ImageView? = null
    private var removeButton: Button? = null
    private var retryButton: Button? = null

    /**
     * bind must have run first, because the FileInfo to remove is read back from the view's tag.
     */
    private fun onRemoveClicked(v: View) {
        val fileInfo = v.tag as FileInfo
        viewModel.removeAttachment(fileInfo)
    }

    private fun onRemoveButtonClicked(v: View) {
        val fileInfo = v.tag as FileInfo
        viewModel.removeAttachment(fileInfo)
    }

    private fun onRetryClicked(v: View) {
        // The failed entry is dropped and the same file is uploaded again.
        val fileInfo = v.tag as FileInfo
        viewModel.removeAttachment(fileInfo)
        viewModel.uploadMultiFiles(listOf(fileInfo))
    }

    /**
     * The tag type is checked with is, so a click that comes before bind is ignored instead of
     * failing the cast.
     */
    private fun onItemClicked(v: View) {
        if (v.tag is FileInfo) {
            listener?.onAttachmentClick(v.tag as FileInfo)
        }
    }

    /**
     * Runs on every rebind of a recycled holder, so each branch sets the progress bar, the remove
     * icon and the thumbnail again, and no state from the previous item is left.
     */
    fun bind(fileInfo: FileInfo, showRemove: Boolean) {
        // Set first, because every click handler gets its FileInfo from these tags.
        itemView.tag = fileInfo
        removeView?.tag = fileInfo
        removeButton?.tag = fileInfo
        retryButton?.tag = fileInfo
        titleView.text = fileInfo.name
        // Reset to visible here because later branches may hide the subtitle for an empty or zero
        // size.
        subtitleView.visibility = View.VISIBLE

        // A cache hit means the upload finished and the server-side BinderFile exists; a miss
        // means the upload is still pending or has failed.
        val file = viewModel.attachmentsCache[fileInfo.uuid]
        if (file != null) {
            progressBar?.visibility = View.GONE
            // showRemove applies only to finished uploads; pending or failed rows always hide the
            // icon further down.
            if (showRemove) {
                removeView?.visibility = View.VISIBLE
            } else {
                removeView?.visibility = View.GONE
            }
            removeView?.isEnabled = viewModel.isRemoveEnable
            // A disabled icon stays visible but is drawn at about half opacity, 127 of 255.
            if (viewModel.isRemoveEnable) {
                removeView?.imageAlpha = 255
            } else {
                removeView?.imageAlpha = 127
            }
            // Replaces the local name set above with the name derived from the uploaded file, such
            // as the host of a link.
            titleView.text = attachmentName(context, file)
            val stringFormatSize: String =formatFileSize(context, file)
            // An empty size text makes the subtitle INVISIBLE, which keeps its layout space.
            if (stringFormatSize.isNotEmpty()) {
                subtitleView.text = stringFormatSize
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.INVISIBLE
            }
            loadPreview(file, thumbnailView)
        } else {
            // Keyed by the same uuid; an entry means the upload ended with this error.
            val error = viewModel.failedRequests[fileInfo.uuid]
            if (error != null) {
                // 160: size limit, 2040: malware detected, 2050: unsupported file type
                when (error.code) {
                    160 -> {
                        // The limit in the message is the client's maximum upload size, formatted
                        // like other file sizes.
                        val maxFileUploadSizeText = MXFileUtil.formatFileSize(UserCapUtil.getClientFileSizeMax())
                        subtitleView.text = context.getString(R.string.file_size_limit_reached, maxFileUploadSizeText)
                    }

                    2040 -> {
                        subtitleView.setText(R.string.malware_detected_in_file)
                    }

                    2050 -> {
                        subtitleView.setText(R.string.file_type_unsupported)
                    }

                    else -> {
                        subtitleView.setText(R.string.upload_failed)
                    }
                }
            } else {
                // Neither cached nor failed, so the row shows the link address or the local size
                // taken from FileInfo.
                if (fileInfo.isWebLink) {
                    subtitleView.text = fileInfo.uri.toString()
                } else {
                    // A size of 0 counts as unknown and hides the subtitle.
                    if (fileInfo.size != 0L) {
                        val size = MXFileUtil.formatFileSize(fileInfo.size)
                        subtitleView.text = size
                    } else {
                        subtitleView.visibility = View.INVISIBLE
                    }
                }
            }
            // Both pending and failed rows keep the progress bar and hide the remove icon.
            progressBar?.visibility = View.VISIBLE
            removeView?.visibility = View.GONE
            if (fileInfo.isWebLink) {
                Glide.with(ApplicationDelegate.getContext()).load(R.drawable.ic_web_link).into(thumbnailView)
            } else {
                // The icon comes from the MIME type of the local uri, and the generic file icon is
                // used when there is no uri.
                Glide.with(ApplicationDelegate.getContext())
                    .load(
                        if (fileInfo.uri != null) BinderFileUtil.getFileTypeIcon(
                            FileUriUtil.getMimeType(
                                context,
                                fileInfo.uri
                            )
                        ) else R.drawable.ic_file_generic
                    )
                    .transform(RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_6)))
                    .into(thumbnailView)
            }
        }
    }

    /**
     * Looks up the views once per holder and wires each click to a handler that reads the bound
     * FileInfo from the tag.
     */
    init {
        titleView = itemView.findViewById(R.id.tv_title)
        subtitleView = itemView.findViewById(R.id.tv_subtitle)
        thumbnailView = itemView.findViewById(R.id.iv_thumbnail)
        fileTypeView = itemView.findViewById(R.id.iv_file_type)
        // fileTypeView is looked up only so it can be hidden.
        fileTypeView.visibility = View.GONE
        progressBar = itemView.findViewById(R.id.progressBar)
        removeView = itemView.findViewById(R.id.iv_remove)
        removeView?.setOnClickListener(this::onRemoveClicked)
        removeButton = itemView.findViewById(R.id.btn_remove)
        removeButton?.setOnClickListener(this::onRemoveButtonClicked)
        retryButton = itemView.findViewById(R.id.btn_retry)
        retryButton?.setOnClickListener(this::onRetryClicked)
        itemView.setOnClickListener(this::onItemClicked)
    }

    companion object Utils {
        /**
         * Returns an empty string when there is no original resource or its length is 0 or less,
         * and bind then hides the subtitle.
         */
        private fun formatOriginalSize(file: BinderFile): String {
            val originalResource = file.originalResource;
            if (originalResource == null || originalResource.contentLength <= 0) {
                return "";
            }
            val size = MXFileUtil.formatFileSize(originalResource.contentLength)
            return size
        }

        fun attachmentName(context: Context, file: BinderFile): String {
            // A file with no first page keeps its own name.
            val page = file.firstPage ?: return file.name
            return when (page.type.toInt()) {
                // web link
                60 -> {
                    // A web link with an empty name falls back to the host of the page URL, or to
                    // an empty string when the URL has no host.
                    if (TextUtils.isEmpty(file.name) && page.url != null) {
                        Uri.parse(page.url).host ?: ""
                    } else file.name
                }

                else -> {
                    file.name
                }
            }
        }

        /**
         * Builds the subtitle text: the link URL, a localized label for the page type, or the
         * original size.
         */
        fun formatFileSize(context: Context, file: BinderFile): String {
            val page = file.firstPage
            if (page == null) {
                return if (file.firstPage == null) {
                    formatOriginalSize(file)
                } else {
                    ""
                }
            }
            // 0: whiteboard, 20: note, 60: web link, 90: location
            return when (page.type.toInt()) {
                60 -> page.url
                20 -> context.getString(R.string.Note)
                0 -> context.getString(R.string.Whiteboard)
                90 -> context.getString(R.string.Location)
                else -> formatOriginalSize(file)
            }
        }

        /**
         * file.id is stored in the tag before any load, so a callback that arrives after the view
         * was rebound to another file sees a different id and skips the load.
         */
        fun loadPreview(file: BinderFile, thumbnailView: ImageView) {
            thumbnailView.tag = file.id
            val page = file.firstPage
            if (page == null) {
                if (file.id == thumbnailView.tag) {
                    loadThumbnail(thumbnailView, null, file)
                }
            } else {
                if (TextUtils.isEmpty(page.thumbnailPath)) {
                    // A missing thumbnail is downloaded first; both completion and error then pass
                    // whatever path the page holds at that moment.
                    file.firstPage.downloadThumbnailPath(object : EntityBase.OnDownloadListener {
                        override fun onProgressUpdate(requestId: String, bytesRead: Long, totalBytes: Long) {
                        }

                        override fun onComplete(requestId: String, result: String) {
                            if (file.id == thumbnailView.tag) {
                                loadThumbnail(thumbnailView, page.thumbnailPath, file)
                            }
                        }

                        override fun onError(requestId: String, errCode: Int, errMsg: String) {
                            if (file.id == thumbnailView.tag) {
                                loadThumbnail(thumbnailView, page.thumbnailPath, file)
                            }
                        }
                    })
                } else if (file.id == thumbnailView.tag) {
                    loadThumbnail(thumbnailView, page.thumbnailPath, file)
                }
            }
        }

        /**
         * Does nothing for a null file; otherwise opens the page viewer for this one file, sorted
         * by date ascending, with three boolean extras.
         */
        fun openFilePreview(context: Context, binder: BinderObject, file: BinderFile?) {
            file?.run {
                Log.d("NewActionFragment", "onAttachmentClick: ")
                val extras = Bundle()
                extras.putBoolean("extra_just_show_this_file", true)
                extras.putBoolean("extra_is_view_only", true)
                extras.putBoolean("show_options_menu", false)
                Navigator.navigateToPageView(
                    context,
                    binder,
                    file,
                    FilesAdapter.SortType.DATE,
                    FilesAdapter.SortOrdering.ASC,
                    true,
                    extras
                )
            }
        }

        /**
         * Applies center crop and rounded corners, and picks a placeholder: the web link icon for
         * link pages, otherwise an icon based on the file's extension.
         */
        fun loadThumbnail(thumbnailView: ImageView, path: String?, file: BinderFile) {
            val options = RequestOptions()
            options.transform(CenterCrop(), RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_6)))
            val page = file.firstPage
            if (page != null && page.type.toInt() == 60) {
                options.placeholder(R.drawable.ic_web_link)
            } else {
                options.placeholder(BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file)))
            }
            // whiteboard pages
            val isForceDarkAllowed = page != null && page.type.toInt() == 0
            // The isForceDarkAllowed property exists only from API 29 (Q) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                thumbnailView.isForceDarkAllowed = isForceDarkAllowed
            }
            if (!isForceDarkAllowed) {
                Glide.with(ApplicationDelegate.getContext())
                    .load(path)
                    .apply(options)
                    .into(thumbnailView)
            } else {
                // A whiteboard with an empty path loads a holder built from its first page.
                Glide.with(ApplicationDelegate.getContext())
                    .load(if (TextUtils.isEmpty(path)) BinderPageUtil.createWhiteboardHolder(file.firstPage) else path)
                    .apply(options)
                    .into(thumbnailView)
            }
        }
    }

}
