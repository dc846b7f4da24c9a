/*
 * Category names; addEvent prefixes each with "android_" to key its group of counters.
 */
package com.belrazo.mepsdk.track

object EventCategory {
    const val OVERVIEW = "overview"
    const val BINDER_VIEW = "binder_view"
    const val TIMELINE = "timeline"

    const val ACTION_ITEMS = "action_items"

    const val MENTION_LIST = "mention_list"
}
