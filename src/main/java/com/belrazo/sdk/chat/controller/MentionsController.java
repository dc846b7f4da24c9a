package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * It is used to handle all {@link com.belrazo.binder.model.entity.MentionsGroup MentionsGroup} attributes and events.
 */
public interface MentionsController extends BaseController {

    /**
     * Set Open Feed Action Listener is used for Set Action Listener for Opening Feeds.
     *
     * if setOpenFeedActionListener() is not set, SDK take care about the default implementation,
     * if setOpenFeedActionListener() is set, then it's implementation should take care about
     *
     *
     * @param openFeedActionListener the action listener for opening feeds
     */
    void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener);

    /**
     * Set the event listener when the user searched messages that are beyond the user's privilege.
     *
     * @param messageHistoryBeyondPermissionEventListener the event listener. Event parameter Long
     *                                                    is the oldest timestamp in days that the
     *                                                    user is able to view.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener);

    /**
     * @deprecated Mentions concept is deprecated.
     * Create the Mentions Fragment.
     *
     * @return the Mentions Fragment
     */
    @Deprecated
    Fragment createMentionsFragment();
}
