/*
 * Stand-in for androidx.emoji's FontRequestEmojiCompatConfig (androidx.emoji:emoji is not served): the config
 * naming the downloadable emoji font.
 */
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final FontRequest request;

    /**
     * The context is unused here; the library's config uses it to fetch the font.
     */
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.request = request;
    }
}
