package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;

/**
 * An article published by a {@link SubscriptionApp}.
 */
public class SubscriptionArticle {
    private BinderFeed feed;

    SubscriptionArticle(BinderFeed feed) {
        this.feed = feed;
    }

    /**
     * Two {@link SubscriptionArticle} are considered equal if they have
     * exactly the same {@link #getId() id}.
     *
     * @param obj other object
     * @return true if this and the other object equal; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof SubscriptionArticle) {
            SubscriptionArticle other = (SubscriptionArticle) obj;
            return getId().equals(other.getId());
        }

        return false;
    }

    /**
     * Binder id and feed sequence joined by a dash, for example "b1" and 7 give "b1-7". Both parts
     * must match for two articles to be equal.
     */
    public final String getId() {
        return feed.getBinderId() + "-" + feed.getSequence();
    }

    /**
     * Gets the timestamp of the article.
     *
     * @return timestamp of the article
     */
    public long getTimestamp() {
        return feed.getTimestamp();
    }

    /**
     * Gets the title of this article.
     *
     * @return the title, or null if not available
     */
    public final String getTitle() {
        final int type = feed.getType();

        // Only these three feed types carry a title, taken from the first page's name. Other
        // types, or a missing first page, give null.
        if (type == 200 || type == 270 || type == 240) {
            final BinderPage firstPage = feed.getFirstPage();
            if (null != firstPage) {
                return firstPage.getName();
            }
        }

        return null;
    }

    /**
     * Computes hash code with {@link #getId() id}.
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal articles hash alike.
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "SubscriptionArticle{id=" + getId() + "}";
    }
}
