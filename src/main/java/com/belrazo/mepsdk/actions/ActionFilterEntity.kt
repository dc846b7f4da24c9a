/*
 * Holds one filter option's title, checked state, checkbox flag and type code.
 */
package com.belrazo.mepsdk.actions

data class ActionFilterEntity(var title: String? = null, var isChecked: Boolean = false, var isCheckBox: Boolean = false, var type: Int)
