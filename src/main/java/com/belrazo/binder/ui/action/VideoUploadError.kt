/*
 * Upload error type for video uploads; adds nothing beyond UploadError.
 */
package com.belrazo.binder.ui.action

internal class VideoUploadError(errorCode: Int, message: String) : UploadError(errorCode, message)
