/*
 * Holds the action name that addEvent joins in front of a label.
 */
package com.belrazo.mepsdk.track

object EventAction {
    const val CLICK = "click"
}
