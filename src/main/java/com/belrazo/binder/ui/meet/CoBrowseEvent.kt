/*
 * Pairs a co-browse update kind (controller or tabs) with an optional payload.
 */
package com.belrazo.binder.ui.meet

class CoBrowseEvent(val type: Int, val obj1: Any?) {
    companion object {
        const val TYPE_CONTROLLER_UPDATED = 1
        const val TYPE_TABS_UPDATED = 2
    }
}
