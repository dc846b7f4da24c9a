/*
 * Lists the view model's attachments in a RecyclerView and can hide the ones whose upload failed.
 * An attachment counts as failed when viewModel.failedRequests has an entry under its uuid. Every
 * call rebuilds the visible list from the view model, so counts, view types and bindings all come
 * from its current contents. When failed files are shown, each one gets view type 20 and the
 * upload-error layout, and every other file gets type 10 and the normal layout. Holders receive
 * the view model, the click listener and the showRemove flag.
 */
package com.belrazo.binder.ui.action

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.mepsdk.R
import com.belrazo.util.Log

class AttachmentAdapter(
    val context: Context,
    val viewModel: ActionViewModel,
    val showRemove: Boolean = true,
    val listener: OnAttachmentClickListener? = null,
    private val showFailedFiles: Boolean = true
) : RecyclerView.Adapter<AttachmentViewHolder>() {
    init {
        Log.d("NewActionFragment", "showFailedFiles = $showFailedFiles")
    }

    /**
     * Example: with attachments A and B and a failure recorded only for B, this returns [A, B]
     * when showFailedFiles is true and [A] when it is false.
     */
    private fun getVisibleAttachments(): MutableList<FileInfo> {
        val list = mutableListOf<FileInfo>()
        viewModel.attachments.forEach { fileInfo ->
            if (showFailedFiles || viewModel.failedRequests[fileInfo.uuid] == null) {
                list.add(fileInfo)
            }
        }
        return list
    }

    override fun getItemCount(): Int {
        // The filter runs again on every call, so the count always matches the list that
        // onBindViewHolder indexes.
        return getVisibleAttachments().size
    }

    override fun getItemViewType(position: Int): Int {
        val attachments: MutableList<FileInfo> = getVisibleAttachments()
        val attachment = attachments[position]
        // Type 20 needs both showFailedFiles and a recorded failure; when failed files are hidden,
        // every visible item is type 10.
        return if (!showFailedFiles || viewModel.failedRequests[attachment.uuid] == null) {
            10
        } else {
            20
        }
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val attachments: MutableList<FileInfo> = getVisibleAttachments()
        holder.bind(attachments[position], showRemove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        var view: View? = null
        when (viewType) {
            10 -> view = LayoutInflater.from(context).inflate(R.layout.list_item_action_attachment, parent, false)
            20 -> view = LayoutInflater.from(context).inflate(R.layout.list_item_action_attachment_upload_error, parent, false)
        }
        // Only types 10 and 20 inflate a view; any other type leaves view null, and the !! throws.
        return AttachmentViewHolder(context, viewModel, view!!, listener)
    }
}
