/*
 * Enum with three template states: initial, success and failure.
 */
package com.belrazo.binder.ui.action

enum class ActionTemplateStatus {
    INIT,
    SUCCESS,
    FAILURE
}
