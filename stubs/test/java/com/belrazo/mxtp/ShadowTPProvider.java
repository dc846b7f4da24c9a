package com.belrazo.mxtp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native transport (libmxtp) behind TPProvider, which cannot be had: joining and
 * leaving a session succeed and carry nothing.
 */
@Implements(TPProvider.class)
public class ShadowTPProvider {
    @Implementation
    protected boolean NJoinSession(TPConfig config, NetworkProxy proxy, String sessionId) {
        return true;
    }

    @Implementation
    protected boolean NLeaveSession() {
        return true;
    }
}
