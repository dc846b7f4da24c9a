/*
 * Holds the listeners for the mentions screen and hands out a new MentionsFragment on each call.
 * The constructor registers this object with the ActionListenerManager singleton under the key
 * "MentionsController", and cleanup clears both listeners and removes that entry. Other code can
 * therefore find the controller by key and read its listeners through the plain getters.
 */
package com.belrazo.sdk.chat.impl;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

public class MentionsControllerImpl implements MentionsController {

    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MentionsControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MentionsController", this);
    }

    @Override
    public void cleanup() {
        // Clearing the listeners before removing the entry means code that still holds this object
        // afterwards reads null rather than a stale listener.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MentionsController");
    }

    /**
     * Not an interface override, so it is reached only on this concrete class, for example by code
     * that finds it in ActionListenerManager.
     */
    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    @Override
    public Fragment createMentionsFragment() {
        return new MentionsFragment();
    }
}
