/*
 * Exposes a binder chat's context: its id, the user's write, annotate and owner rights,
 * conversation type, per-feed description and content text, and loading of the creation feed.
 */
package com.belrazo.binder.ui.chat;

import android.text.SpannableStringBuilder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.vo.DecoratedFeed;

public interface BinderChatProvider {
    void loadCreateBinderFeed();

    String getBinderId();

    boolean canWrite();

    boolean canAnnotate(BinderFeed binderFeed);

    String getBinderDescription(BinderFeed binderFeed);

    boolean isPublicConversation();

    boolean isOwner();

    boolean isExternal();

    boolean hasSocialUser();

    SpannableStringBuilder getFeedContentText(DecoratedFeed decoratedFeed);
}
