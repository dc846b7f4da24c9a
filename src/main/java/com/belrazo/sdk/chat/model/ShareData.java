/*
 * Immutable share result, set once by the constructor; the file and folder repos' share calls
 * deliver it through ApiCallback.
 */
package com.belrazo.sdk.chat.model;

/**
 * What the user asked to share: a title and a link.
 */
public class ShareData {
    private final String title;
    private final String url;

    public ShareData(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
