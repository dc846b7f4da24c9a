/*
 * Static, null-tolerant access to Call's package-private log and peer members for callers outside
 * this package; a null Call yields null, false, or nothing.
 */
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

public class CallModelHelper {
    public static UserCallLog getCallLog(Call call) {
        if(call == null) {
            return null;
        }
        return call.getCallLog();
    }

    /**
     * Reports whether setPeer has fixed the call's peer, which stops further contact lookups.
     */
    public static boolean isCacheEnabled(Call call) {
        if(call != null) {
            return call.isPeerSet();
        }
        return false;
    }

    public static void setPeer(Call call, User peer) {
        if(call != null) {
            call.setPeer(peer);
        }
    }
}
