/*
 * Stand-in for androidx.emoji's EmojiCompat (androidx.emoji:emoji is not served). The downloadable emoji font is
 * not fetched here: init() keeps the config and reports the load as done, and the platform's own emoji font draws.
 */
package androidx.emoji.text;

public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public static EmojiCompat reset(Config config) {
        synchronized (EmojiCompat.class) {
            instance = new EmojiCompat(config);
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    /**
     * The library's EmojiCompat reports LOADING while its font metadata loads, and FAILED if that
     * load fails.
     */
    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public abstract static class Config {
        boolean replaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }
    }
}
