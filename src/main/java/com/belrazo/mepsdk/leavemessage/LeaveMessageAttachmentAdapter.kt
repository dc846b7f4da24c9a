/*
 * Backs the attachment list of the leave-message form with a mutable list of FileInfo entries.
 * Callers add entries singly or in bulk. Each row shows the file name and a delete icon that
 * removes its entry while the adapter is enabled. Every change calls notifyDataSetChanged, which
 * redraws all rows.
 */
package com.belrazo.mepsdk.leavemessage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.vo.FileInfo
import com.belrazo.mepsdk.R

class LeaveMessageAttachmentAdapter : RecyclerView.Adapter<LeaveMessageAttachmentAdapter.ViewHolder>() {

    var mIsEnabled = true

    /**
     * This is the live list that the fragment passes straight to the presenter when sending, and
     * that it saves and restores across recreation.
     */
    var mAttachmentInfos: MutableList<FileInfo> = ArrayList()

    fun addAttachment(fileInfo: FileInfo) {
        mAttachmentInfos.add(fileInfo)
        notifyDataSetChanged()
    }

    /**
     * The list must be non-null, because the !! assertion throws on null.
     */
    fun addAttachments(attachmentInfos: List<FileInfo>?) {
        mAttachmentInfos.addAll(attachmentInfos!!)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mAttachmentInfos.size

    /**
     * Rebinding every row is needed because each row's delete listener is chosen at bind time from
     * mIsEnabled.
     */
    fun setEnabled(isEnabled: Boolean) {
        mIsEnabled = isEnabled
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val fileInfo = mAttachmentInfos[i]
        viewHolder.mSRAttachmentTitle.text = fileInfo.name
        // The delete listener captures this row's FileInfo, not its position. A tap removes the
        // first entry equal to it, even after other rows have shifted.
        if (mIsEnabled) {
            viewHolder.mDeleteIcon.setOnClickListener { view ->
                mAttachmentInfos.remove(fileInfo)
                notifyDataSetChanged()
            }
        } else {
            viewHolder.mDeleteIcon.setOnClickListener { view ->
                //do nothing
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.leave_message_item_attachment, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mSRAttachmentTitle: TextView = itemView.findViewById(R.id.attachment_name)
        val mDeleteIcon: ImageView = itemView.findViewById(R.id.iv_delete)
    }
}
