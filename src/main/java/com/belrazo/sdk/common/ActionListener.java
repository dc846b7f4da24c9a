/*
 * Generic over the item, so one listener shape serves every item kind.
 */
package com.belrazo.sdk.common;

import android.view.View;

/**
 * Called when the user takes an action on a view for an item (open a chat, a file, a meet, ...).
 */
public interface ActionListener<T> {

    void onAction(View view, T data);
}
