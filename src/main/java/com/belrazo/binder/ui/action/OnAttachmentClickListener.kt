/*
 * Callback that receives the FileInfo of an attachment the user clicks.
 */
package com.belrazo.binder.ui.action

import com.belrazo.binder.model.vo.FileInfo

interface OnAttachmentClickListener {
    fun onAttachmentClick(fileInfo: FileInfo)
}
