/*
 * Wraps one shared page of a session and exposes its page_type property as an int, to be compared
 * against the TYPE_ constants declared here.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

public class SharingPage extends EntityBase {

    public static final int TYPE_WHITEBOARD = 0;
    public static final int TYPE_SCREENSHARE = 80;
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_NOT_SUPPORTED = 1;
    public static final int TYPE_WEB = 20;

    private MxBinderSdk sdk;

    public SharingPage(MxBinderSdk binderSdk, String sessionEntityId, String sessionUserId) {
        super(sessionEntityId, sessionUserId);
        this.sdk = binderSdk;

    }

    public int getPageType() {
        return getPropertyIntValue("page_type");
    }

}
