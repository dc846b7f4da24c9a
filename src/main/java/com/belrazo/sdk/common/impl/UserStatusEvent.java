/*
 * Message that RelationUserImpl.subscribeUserStatus posts on the EventBus with the presence data
 * it queried. eventType tells subscribers what happened, and USER_STATUS_SUBSCRIBED, the only type
 * defined here, marks a completed presence query.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.PresenceInteractor;

public class UserStatusEvent {
    public static final int USER_STATUS_SUBSCRIBED = 0;

    private final int eventType;
    /**
     * Holds whatever the presence query delivered to its callback.
     */
    private final PresenceInteractor.PresenceData data;

    public UserStatusEvent(int type, PresenceInteractor.PresenceData data) {
        this.eventType = type;
        this.data = data;
    }

    public PresenceInteractor.PresenceData getData() {
        return data;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "UserStatusEvent{" +
                "eventType=" + eventType +
                ", data=" + data +
                "}";
    }
}
