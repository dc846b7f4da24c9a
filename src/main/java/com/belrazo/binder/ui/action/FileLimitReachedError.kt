/*
 * Holds a count of files left unattached when a file limit is reached.
 */
package com.belrazo.binder.ui.action

data class FileLimitReachedError(val unattachedFilesCount: Int)
