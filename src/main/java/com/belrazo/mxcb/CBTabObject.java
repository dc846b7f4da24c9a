/*
 * A mutable holder for one tab's index, URL, title, favicon and active and deleted flags. The
 * index is fixed at construction while every other field has a setter, so an existing tab entry
 * can be refreshed without being replaced.
 */
package com.belrazo.mxcb;

/**
 * One browser tab of a co-browse session, as the web page reports it. MXCBProvider keeps them by
 * index and updates them in place.
 */
public class CBTabObject {
    /**
     * This is the only field with no setter, so it stays the same for the object's whole life.
     */
    private int mIndex;
    private String mUrl;
    private String mTitle;
    private String mFavicon;
    private boolean mIsActive;
    /**
     * setDeleted only sets this flag; the object itself is not removed.
     */
    private boolean mIsDeleted;

    public CBTabObject(int index, String url, String title, String favicon, boolean isActive, boolean isDeleted) {
        mIndex = index;
        mUrl = url;
        mTitle = title;
        mFavicon = favicon;
        mIsActive = isActive;
        mIsDeleted = isDeleted;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * The getter is spelled geturl, in lower case, unlike setUrl.
     */
    public String geturl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFavicon() {
        return mFavicon;
    }

    public void setFavicon(String favicon) {
        mFavicon = favicon;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean deleted) {
        mIsDeleted = deleted;
    }
}
