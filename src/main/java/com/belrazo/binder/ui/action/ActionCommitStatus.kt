/*
 * Enum with three commit states: committing, committed and failed.
 */
package com.belrazo.binder.ui.action

enum class ActionCommitStatus {
    COMMITTING,
    COMMITTED,
    FAILED
}
