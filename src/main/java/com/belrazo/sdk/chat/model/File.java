/*
 * Exposes only a name beyond what Parcelable requires.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A file of a chat. It is Parcelable so it can be passed in an Intent or Bundle.
 */
public interface File extends Parcelable {

    String getName();
}
