/*
 * Label names for tracked events; addEvent appends the label after the action, so a click on
 * SEARCH is counted under the key "click_search" inside its category.
 */
package com.belrazo.mepsdk.track

object EventLabel {

    // Meps main events
    const val MEETING = "meeting"
    const val SIGN_NOW = "sign_now"
    const val FILTER_CONVERSATION = "filter_conversation"
    const val SEARCH = "search"
    const val GLOBAL_SEARCH = "global_search"

    // Overview
    const val ACTION_ITEMS = "action_items"
    const val ACTION_ITEM = "action_item"
    const val DISMISS_ITEM = "dismiss_item"
    const val DISMISS_ALL = "dismiss_all"
    const val TODOS_VIEW_ALL = "todos_view_all"
    const val TODO_ITEM = "todo_item"
    const val ESIGN_VIEW_ALL = "esign_view_all"
    const val MENTIONS = "mentions"
    const val MENTION_ITEM = "mention_item"
    const val FILES_VIEW_ALL = "files_view_all"
    const val FILE_ITEM = "file_item"

    // Tab
    const val OVERVIEW_TAB = "overview_tab"
    const val ACTIONS_TAB = "actions_tab"
    const val FILES_TAB = "files_tab"
    const val TODO_TAB = "todo_tab"

}
