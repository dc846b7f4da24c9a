/*
 * Starts a binder's scheduled meet, or joins it through JoinMeetAction when it has already
 * started. Starting shows a progress HUD and asks LiveMeetManager to start the meet with the
 * chosen video setting. On success it sets the meet flags and opens the meet screen. invoke
 * returns before the start completes.
 */
package com.belrazo.mepsdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

public class StartMeetAction {
    private static final String TAG = "StartMeetAction";
    private final Context context;
    private final UserBinder binder;
    /**
     * Video setting from the caller, passed unchanged to startScheduledMeet.
     */
    private final boolean videoOn;

    public StartMeetAction(Context context, UserBinder binder, boolean videoOn) {
        this.context = context;
        this.binder = binder;
        this.videoOn = videoOn;
    }

    /**
     * Starts the scheduled meet of the binder, or joins it if it has already started.
     *
     * @return false if another meet is already in progress, true otherwise.
     */
    public boolean invoke() {
        if (binder != null) {
            // An already started meet is joined instead; JoinMeetAction's result is not passed on,
            // so invoke returns true on this path even when the join is refused.
            if (binder.isMeetStarted()) {
                new JoinMeetAction(context, binder).invoke();
            } else {
                // start Meet
                if (LiveMeetManager.isMeetInProgress()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");
                    return false;
                } else {
                    BinderMember peer = BinderUtil.getSecondParticipant(binder);
                    Log.i(TAG, "startScheduledMeet: peer={}", peer);
                    startMeet(binder);
                }
            }
        }
        // Also returned for a null binder, which does nothing.
        return true;
    }

    private void startMeet(final UserBinder binder) {
        MXProgressHUD.show(context, ApplicationDelegate.getString(R.string.Starting));
        LiveMeetManager.getInst().startScheduledMeet(binder, null, videoOn, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetSessionKey) {
                MeetImpl meet = new MeetImpl(binder);
                // The second flag is true only when the current user hosts the meet and the binder
                // has host video on; every other start passes false.
                if (meet.getHost().isMyself() && binder.hasHostVideoOn()) {
                    LiveMeetManager.getInst().setMeetFlags(true, true);
                } else {
                    LiveMeetManager.getInst().setMeetFlags(true, false);
                }
                Bundle data = new Bundle();
                // An empty bundle is passed to the meet screen.
                Navigator.navigateToMeet(context, data);
                MXProgressHUD.dismiss();
            }

            @Override
            public void onMeetStartFailed(int err_code, String err_msg) {
                // A failed start only dismisses the HUD; nothing is logged or shown to the user.
                MXProgressHUD.dismiss();
            }
        });
    }
}
