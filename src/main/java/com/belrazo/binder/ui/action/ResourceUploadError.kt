/*
 * Upload error type for resource uploads; adds nothing beyond UploadError.
 */
package com.belrazo.binder.ui.action

internal class ResourceUploadError(errorCode: Int, message: String) : UploadError(errorCode, message)
