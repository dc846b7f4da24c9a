/*
 * Upload error type for website uploads; adds nothing beyond UploadError.
 */
package com.belrazo.binder.ui.action

internal class WebsiteUploadError(errorCode: Int, message: String) : UploadError(errorCode, message)
