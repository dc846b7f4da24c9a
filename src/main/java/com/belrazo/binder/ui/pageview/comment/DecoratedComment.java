/*
 * Wraps a comment entity, or the page comment of a feed, for display, and passes reads through to
 * it with fixed defaults when it is null. It also holds audio playback fields (state, progress,
 * duration) that live only on the wrapper. Equality and hash use the wrapped comment alone, so
 * changing the playback fields never changes how two wrappers compare. The constructor is private,
 * so instances come only from the two static wrap factories.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import ext.org.apache.commons.lang3.builder.EqualsBuilder;
import ext.org.apache.commons.lang3.builder.HashCodeBuilder;

public class DecoratedComment {
    private BinderComment comment; // data source of decorated comment
    /**
     * Playback state set by callers; it is left out of equals and hashCode.
     */
    private AudioFeedState audioState;

    private int progress; // current play progress of audio feed
    private float duration; // audio total duration

    /**
     * Set only through setFeed, which wrap(BinderFeed) calls; it stays null for wrappers made by
     * wrap(BinderComment).
     */
    private DecoratedFeed feed;

    private DecoratedComment() {}

    private void setComment(BinderComment comment) {
        this.comment = comment;
    }

    /**
     * A null comment is accepted, and the getters then return defaults: empty text and name, zero
     * times and media duration, null commenter and media path, and false for hasMedia and
     * isDeleted.
     */
    public static DecoratedComment wrap(BinderComment comment) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(comment);

        return decoratedComment;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public BinderComment getComment() {
        return comment;
    }

    public BinderMember getCommenter() {
        if (comment != null) {
            return comment.getCommenter();
        }

        return null;
    }

    /**
     * Returns an empty string when either the comment or its commenter is null. Otherwise the name
     * is built by UserNameUtil from the commenter member.
     */
    public String getCommenterName() {
        if (comment != null) {
            BinderMember commenter = comment.getCommenter();
            if (commenter != null) {
                return UserNameUtil.getMemberFullName(commenter);
            }
        }

        return "";
    }

    public long getCreatedTime() {
        if (comment != null) {
            return comment.getCreatedTime();
        }

        return 0L;
    }

    public float getDuration() {
        return duration;
    }

    public DecoratedFeed getFeed() {
        return feed;
    }

    public long getMediaDuration() {
        if (comment != null) {
            return comment.getMediaDuration();
        }

        return 0;
    }

    public String getMediaPath() {
        if (comment != null) {
            return comment.getMediaPath();
        }

        return null;
    }

    public int getProgress() {
        return progress;
    }

    public String getText() {
        if (comment != null) {
            return comment.getText();
        }

        return "";
    }

    public long getUpdatedTime() {
        if (comment != null) {
            return comment.getUpdatedTime();
        }

        return 0L;
    }

    public boolean hasMedia() {
        if (comment != null) {
            return comment.hasMedia();
        }

        return false;
    }

    public boolean isDeleted() {
        if (comment != null) {
            return comment.isDeleted();
        }

        return false;
    }

    public void setAudioState(AudioFeedState audioState) {
        this.audioState = audioState;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Each call wraps the given entity again, so getFeed returns the DecoratedFeed wrapper and not
     * the entity that was passed in.
     */
    public void setFeed(BinderFeed feed) {
        this.feed = DecoratedFeed.wrap(feed);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DecoratedComment rhs = (DecoratedComment) obj;
        // Only the wrapped comment is compared, so audio state, progress, duration and feed play
        // no part.
        return new EqualsBuilder().append(this.comment, rhs.comment).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return new HashCodeBuilder(17, 37).append(comment).toHashCode();
    }

    public static DecoratedComment wrap(BinderFeed feed) {
        DecoratedComment decoratedComment = new DecoratedComment();
        // The feed's page comment becomes the data source. The feed must be non-null, because
        // getPageComment is called on it directly.
        decoratedComment.setComment(feed.getPageComment());
        decoratedComment.setFeed(feed);

        return decoratedComment;
    }
}
