/*
 * Lists four upload states covering large-file alerts and disallowed length or type.
 */
package com.belrazo.binder.ui.action

enum class FileUploadStatus {
    LARGE_FILE_ALERT,
    DISMISS_LARGE_FILE_ALERT,
    CONTENT_LENGTH_NOT_ALLOWED,
    CONTENT_TYPE_NOT_ALLOWED,
}
