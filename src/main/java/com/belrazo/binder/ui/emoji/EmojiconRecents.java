/*
 * Receives each picked emoji, with a context, to record as recent.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;

/**
 * Keeps the emojis picked last.
 */
public interface EmojiconRecents {

    void addRecentEmoji(Context context, Emojicon emojicon);
}
