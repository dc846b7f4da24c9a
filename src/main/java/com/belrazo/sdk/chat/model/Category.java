/*
 * A read-only view of a chat category that exposes just its name.
 */
package com.belrazo.sdk.chat.model;

/**
 * A category the user sorts chats into.
 */
public interface Category {

    String getName();
}
