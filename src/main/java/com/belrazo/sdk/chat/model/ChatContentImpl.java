/*
 * A mutable bean with no checks. Until set, type and extension are null and size is 0, so a filter
 * reading an unfilled object sees those defaults.
 */
package com.belrazo.sdk.chat.model;

/**
 * ChatContent with setters, built by the SDK before a file is uploaded.
 */
public class ChatContentImpl implements ChatContent {
    private ChatContentType type;
    private long size;
    private String extension;

    @Override
    public ChatContentType getType() {
        return type;
    }

    public void setType(ChatContentType type) {
        this.type = type;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
