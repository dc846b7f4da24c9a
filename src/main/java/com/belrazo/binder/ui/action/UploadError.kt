/*
 * Sealed base carrying an upload error's numeric code and message.
 */
package com.belrazo.binder.ui.action

sealed class UploadError(val code: Int, val message: String)
