/*
 * Receives close and select taps on a single co-browse tab.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.mxcb.CBTabObject

interface CoBrowseTabActionListener {
    fun onCloseClicked(tab: CBTabObject)
    fun onSelected(tab: CBTabObject)
}
