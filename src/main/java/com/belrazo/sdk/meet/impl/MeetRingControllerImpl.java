/*
 * Puts this instance into ActionListenerManager's registry at construction so other code can look
 * it up by that key and read the accept listener. cleanup() clears the listener before removing
 * the entry, so a caller still holding the instance reads null afterwards.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Holds the accept listener that the ringer screen reads back. The instance is registered under
 * "MeetRingController" from construction until cleanup.
 */
public class MeetRingControllerImpl implements MeetRingController {

    private ActionListener<Meet> acceptActionListener;

    public MeetRingControllerImpl() {
        // The first argument is null here and in the matching removeObject call; the key string
        // must stay identical in both places or cleanup would leave this instance registered.
        ActionListenerManager.getInstance().putObject(null, "MeetRingController", this);
    }

    @Override
    public void cleanup() {
        setAcceptActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MeetRingController");
    }

    /**
     * Null until setAcceptActionListener is called.
     */
    public ActionListener<Meet> getAcceptActionListener() {
        return acceptActionListener;
    }

    @Override
    public void setAcceptActionListener(ActionListener<Meet> actionListener) {
        acceptActionListener = actionListener;
    }
}
