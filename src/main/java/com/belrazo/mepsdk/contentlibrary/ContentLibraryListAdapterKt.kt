/*
 * View type codes for the adapter's header rows and content rows.
 */
@file:JvmName("ContentLibraryListAdapterKt")

package com.belrazo.mepsdk.contentlibrary

val ITEM_TYPE_TITLE: Int = 111

val ITEM_TYPE_CONTENT: Int = 112
