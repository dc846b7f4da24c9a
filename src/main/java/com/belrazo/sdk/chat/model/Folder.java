/*
 * Adds times and nesting to a name: creation and update times as longs, plus a parent link that
 * lets callers walk up to a top-level folder.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A folder of a chat's files. It is Parcelable so it can be passed in an Intent or Bundle.
 */
public interface Folder extends Parcelable {

    /**
     * The chat the folder belongs to, or null when it cannot be found.
     */
    Chat getChat();

    String getName();

    long getCreatedTime();

    long getUpdatedTime();

    /**
     * The folder this one is in, or null for a top-level folder.
     */
    Folder getParentFolder();
}
