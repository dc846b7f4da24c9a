/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.belrazo.binder.ui.chat;

public final class ChatListViewAdapterBackport {
}
