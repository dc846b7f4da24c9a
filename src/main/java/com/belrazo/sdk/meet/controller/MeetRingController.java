package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Controls the ringer shown for an incoming meet.
 */
public interface MeetRingController extends BaseController {

    /**
     * Set the action listener called when the user accepts the ringing meet. When it is set, the
     * SDK does not join the meet itself: the listener decides.
     *
     * @param actionListener the callback; it gets the ringing meet.
     */
    void setAcceptActionListener(ActionListener<Meet> actionListener);
}
