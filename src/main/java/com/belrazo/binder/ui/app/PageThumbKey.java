/*
 * Glide cache key for a page thumbnail: object id, page id and thumbnail sequence joined with '/'.
 * A new sequence number therefore yields a new disk-cache digest.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.security.MessageDigest;

public class PageThumbKey implements Key {

    private final String key;

    private PageThumbKey(BinderPage page) {
        key = String.format("%s/%s/%s", page.getObjectId(),
                page.getId(), page.getThumbnailSequence());
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The string is turned into bytes with the platform default charset.
        messageDigest.update(key.getBytes());
    }
}
