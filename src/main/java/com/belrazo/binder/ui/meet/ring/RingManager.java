package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.util.Log;

public class RingManager {
    private static volatile RingManager instance;
    private static final String logTag = "RingManager";

    private volatile EntityBase lastRingCall;

    private RingManager() {
    }

    public static RingManager getInstance() {
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    public EntityBase getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(EntityBase ringCall) {
        Log.i(logTag, "setLastRingCall: meet={}", ringCall);
        this.lastRingCall = ringCall;
        if (ringCall instanceof UserBinder) {
            MEPNotificationHelper.getInstance().setRingingMeet(((UserBinder) ringCall).getSessionKey());
        } else if (ringCall instanceof MeetBinderObject) {
            MEPNotificationHelper.getInstance().setRingingMeet(((MeetBinderObject) ringCall).getSessionKey());
        } else {
            MEPNotificationHelper.getInstance().setRingingMeet(null);
        }
    }

    public void startRing(UserBinder meet) {
        this.startRing(meet, null, false);
    }

    public void startRing(UserBinder meet, String userId, boolean joinMeetDirectly) {
        if (!MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().ringCallEnabled) {
            Log.w(logTag, "startRing: ring call is disabled!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w(logTag, "startRing: not a meet");
            return;
        }

        if (meet.isOwner()) {
            Log.w(logTag, "startRing: you are meet host");
            return;
        }

        Navigator.navigateToRing(ApplicationDelegate.getContext(), meet, userId,
                meet.isUCMeet() ? RingType.UC : RingType.NORMAL, joinMeetDirectly);
    }

    public void startRing(MeetBinderObject meet, String userId, boolean joinMeetDirectly, boolean isFromNormalMIA) {
        Log.d(logTag, "startRing: userId={}, autoAccept={}, isFromNormalMIA={}", userId, joinMeetDirectly, isFromNormalMIA);

        if (!MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().ringCallEnabled) {
            Log.w(logTag, "startRing: ring call is disabled!");
            return;
        }

        if (meet == null) {
            Log.w(logTag, "startRing: invalid meet object");
            return;
        }

        Account to = new AccountListInteractorImpl().getAccountByUserId(userId);
        if (to == null) {
            Log.w(logTag, "startRing: invalid account!");
            return;
        }
        Navigator.navigateToRing(ApplicationDelegate.getContext(), meet, null, to.getObjectId(),
                meet.isUCMeet() ? RingType.UC : RingType.NORMAL, joinMeetDirectly, isFromNormalMIA);
    }

    public enum RingType {
        NORMAL, UC
    }
}
