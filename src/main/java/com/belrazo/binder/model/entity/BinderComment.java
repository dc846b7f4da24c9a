/*
 * Represents a comment that runs in one of two modes. Online, the created and updated time, media
 * duration, media path and has-media flag are read from the entity's properties on each call.
 * Offline, those values live in local fields written by setters that throw unless the comment is
 * offline. Text, rich text and the remaining flags always come from properties. Commenter and page
 * ids become cached BinderMember and BinderPage objects, and downloadMediaPath fetches the media
 * path asynchronously, one request at a time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class BinderComment extends EntityBase {

    private long          createdTime;
    private long          updatedTime;
    private long          mediaDuration;
    private String        mediaPath;
    private boolean        hasMedia;

    private boolean offline;

    private BinderMember cachedCommenter;

    private BinderPage cachedPage;

    /**
     * Non-null while a media path download is in progress; it is passed along with the async
     * property request.
     */
    private String downloadToken;

    public BinderComment() {
        this( false );

    }

    /**
     * An offline comment keeps its timing and media values locally; the no-argument constructor
     * creates an online comment.
     */
    public BinderComment( boolean isOffline ) {
        this.offline = isOffline;
    }

    /**
     * Starts a fetch only when no token is held, so a call made while one is pending does nothing
     * and its listener is never notified. The token is cleared once the response reports the
     * request done, which allows the next download.
     */
    public void downloadMediaPath( final OnDownloadListener listener )
    {
        if ( StringUtils.isEmpty( downloadToken ))
        {
            downloadToken               = UUID.randomUUID().toString();
            DownloadAdapter callback = new DownloadAdapter( "media_path", listener ){
                @Override
                public void onResponse( JsonResponse resp, String requestId ) {
                    super.onResponse( resp, requestId );
                    if ( resp.isRequestDone()) {
                        downloadToken = null;
                    }
                }
            };

            super.getPropertyValueAsync( "media_path", downloadToken, callback );
        }
    }

    public String getBinderId() {
        return super.getProperty( "binder_id" );
    }

    /**
     * Reuses the cached member while the actor id is unchanged; with no actor id it returns a new
     * empty BinderMember each time rather than null.
     */
    public BinderMember getCommenter() {
        String memberId = super.getProperty( "actor" );
        if( StringUtils.isNotEmpty( memberId ) ) {
            if( cachedCommenter == null || !StringUtils.equals( cachedCommenter.getId(), memberId ) ) {
                cachedCommenter = new BinderMember();
                cachedCommenter.setId( memberId );
                cachedCommenter.setObjectId( mObjectId );
            }
        } else {
            cachedCommenter = new BinderMember();
        }
        return cachedCommenter;
    }

    /**
     * Online reads overwrite the local field, so a value set while offline is lost after switching
     * back online and reading.
     */
    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public long getMediaDuration() {
        if (!offline) {
            mediaDuration = super.getPropertyLongValue("media_duration");
        }
        // Rounds up to whole seconds in milliseconds: 1500 becomes 2000, 2000 stays 2000 and 0
        // stays 0. The rounded value is stored back, which changes nothing on later calls.
        mediaDuration = (long) (Math.ceil(mediaDuration / 1000.0) * 1000);
        return mediaDuration;
    }

    public String getMediaPath() {
        if (!offline) {
            mediaPath = super.getProperty("media_path");
        }
        return mediaPath;
    }

    public long getMediaSize() {
        return super.getPropertyLongValue( "media_size" );
    }

    public String getMediaUrl() {
        return super.getProperty( "media_url" );
    }

    /**
     * Same caching rule as getCommenter, returning an empty BinderPage when no page id is stored.
     */
    public BinderPage getPage() {
        String pageId = super.getProperty( "page" );
        if( StringUtils.isNotEmpty( pageId ) ) {
            if( cachedPage == null || !StringUtils.equals( cachedPage.getId(), pageId ) ) {
                cachedPage = new BinderPage();
                cachedPage.setId( pageId );
                cachedPage.setObjectId( mObjectId );
            }
        } else {
            cachedPage = new BinderPage();
        }
        return cachedPage;
    }

    public String getPinId() {
        return getProperty( "pin" );
    }

    public String getRichText() {
        return super.getProperty( "rich_text" );
    }

    public int getRichTextFormat() {
        return super.getPropertyIntValue( "rich_text_format" );
    }

    public String getText() {
        return super.getProperty( "text" );
    }

    public String getURLPreview() {
        return getProperty( "url_preview" );
    }

    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getPropertyLongValue("updated_time");
        }
        return updatedTime;
    }

    public boolean hasMedia() {
        if (!offline) {
            hasMedia = super.getPropertyBoolValue("has_media");
        }
        return hasMedia;
    }

    public boolean hasRichText() {
        return super.getPropertyBoolValue( "has_rich_text" );
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue( "is_deleted" );
    }

    public boolean isModified() {
        return super.getPropertyBoolValue( "is_modified" );
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isServerComment() {
        return super.getPropertyBoolValue( "is_server_comment" );
    }

    /**
     * only used for offline comment;
     */
    public void setCreatedTime(long timestamp) {
        // Guard shared by each setter below: local values may only be written in offline mode.
        if (!offline)
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        this.createdTime = timestamp;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!offline)
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        this.hasMedia = hasMedia;
    }

    /**
     * for offline only.
     */
    public void setIsOffline(boolean isOffline) {
        // Switching to online makes the getters read properties again and overwrite the local
        // values.
        if (offline != isOffline) {
            this.offline = isOffline;
        }
    }

    public void setMediaDuration(long duration) {
        if (!offline)
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        this.mediaDuration = duration;
    }

    public void setResourcePath(String path) {
        if (!offline)
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        this.mediaPath = path;
    }

    /**
     * only used for offline comment;
     */
    public void setUpdatedTime(long timestamp) {
        if (!offline)
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        this.updatedTime = timestamp;
    }

}
