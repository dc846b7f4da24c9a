/*
 * Data class holding an integer error code and an optional message.
 */
package com.belrazo.binder.ui.action

data class ActionCommitError(val errorCode: Int, val message: String?)
