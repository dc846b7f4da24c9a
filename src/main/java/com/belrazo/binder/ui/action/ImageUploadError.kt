/*
 * An image upload error that passes its code and message straight to UploadError.
 */
package com.belrazo.binder.ui.action

class ImageUploadError(errorCode: Int, message: String) : UploadError(errorCode, message)
