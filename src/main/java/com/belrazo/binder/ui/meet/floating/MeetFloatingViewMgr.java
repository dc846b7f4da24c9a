/*
 * Owns the single floating meeting indicator that appears when the user leaves the full-screen
 * meeting and disappears when they return. switchToFloating checks that a meeting is running, its
 * screen is not active and overlay permission is granted. It then shows the indicator and plays an
 * exit animation chosen by the orientation saved last time. switchToFullScreen saves the
 * indicator's orientation, hands control to a registered listener or navigates to the audio call,
 * PBX call or meet screen, and removes the indicator. A reconnecting dialog is shown and dismissed
 * through one shared listener.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

public class MeetFloatingViewMgr {

    private static final String TAG = MeetFloatingViewMgr.class.getSimpleName();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile MeetFloatingViewMgr instance;

    /**
     * Kept from the last switchToFloating and handed to the navigation back to full screen.
     */
    private Bundle savedBundle;

    /**
     * True from a successful showFloatInternal until removeViews runs.
     */
    private boolean floating;
    private MeetFloatViewImpl floatView;
    /**
     * Chooses the exit animation in switchToFloating; it starts at 0 and is refreshed from the
     * indicator in switchToFullScreen.
     */
    private int floatingOrientation = 0;

    private MeetFloatingViewMgr() {
    }

    /**
     * Inflated lazily from the indicator layout with the application context and no parent;
     * removeViews drops it, so the next show inflates a fresh one.
     */
    private void ensureFloatView() {
        if (floatView == null) {
            floatView = (MeetFloatViewImpl) LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_meet_indicator, null);
        }
    }

    /**
     * Falls back to 0, the same as the initial orientation, when no indicator exists.
     */
    private int currentOrientation() {
        return (floatView == null) ? 0 : floatView.getOrientation();
    }

    private void showFloatInternal() {
        // floating is set only after both checks pass, so a refused show leaves isFloatMode
        // unchanged.
        if (!AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext())) {
            Log.w(TAG, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
            return;
        }
        if (LiveMeetManager.getInst().isMeetUIActive()) {
            Log.w(TAG, "show: ignore, meet ui is active.");
            return;
        }
        Log.i(TAG, "show");
        floating = true;
        ensureFloatView();
        floatView.updateView();
        floatView.setVisibility(View.VISIBLE);
    }

    /**
     * The same instance shows and dismisses the reconnecting alert, because dismissal finds the
     * alert by its listener; cancelling the alert stops the reconnect.
     */
    private final MXAlertDialog.OnAlertDialogListener reconnectListener = new MXAlertDialog.OnAlertDialogListener() {
        @Override
        public void onCancelled() {
            LiveMeetManager.getInst().cancelReconnect();
        }
    };

    public static MeetFloatingViewMgr getInstance() {
        if (instance == null) {
            synchronized (MeetFloatingViewMgr.class) {
                if (instance == null) {
                    instance = new MeetFloatingViewMgr();
                }
            }
        }
        return instance;
    }

    public void destroyFloatView() {
        hideFloatView();
    }

    public void hideFloatView() {
        removeViews();
    }

    public void hideReconnectingView() {
        Log.d(TAG, "hideReconnectingView");
        MXAlertDialog.dismissAlertByListener(reconnectListener);
    }

    public boolean isFloatMode() {
        return floating;
    }

    /**
     * With no indicator this only clears the flag, so repeated calls do nothing more.
     */
    public void removeViews() {
        Log.d(TAG, "removeViews()");
        floating = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removeBriefView();
            floatView.removeAvatarView();
            floatView = null;
        }
    }

    public void showFloatView() {
        showFloatInternal();
    }

    public void showReconnectingView() {
        Log.d(TAG, "showReconnectingView");
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Reconnecting),
                R.string.Cancel,
                reconnectListener);
    }

    public void switchToFloating(Bundle savedInstanceState, Activity activity) {
        if (activity == null) {
            Log.w(TAG, "switchToFloating(), <activity> cannot be null!");
            return;
        }

        savedBundle = savedInstanceState;

        // Any failing condition ends the call with log lines only, although the bundle has already
        // been stored.
        if (!LiveMeetManager.isMeetInProgress() || LiveMeetManager.getInst().isMeetUIActive() || !AndroidUtils.isSystemAlertPermissionGranted(activity)) {
            Log.i(TAG, "switchToFloating: meet in-progress={}", LiveMeetManager.isMeetInProgress());
            Log.i(TAG, "switchToFloating: meet ui active={}", LiveMeetManager.getInst().isMeetUIActive());
            Log.w(TAG, "switchToFloating(), the meet is ended.");
            return;
        }

        Log.i(TAG, "switchToFloating(), mFloatingOrientation={}", floatingOrientation);
        showFloatInternal();
        // Each orientation from 0 to 7 maps to its own zoom animation for the closing activity;
        // any other value keeps the default transition.
        switch (floatingOrientation) {
            case 0:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                break;
            case 1:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                break;
            case 2:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                break;
            case 3:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                break;
            case 4:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                break;
            case 5:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                break;
            case 6:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                break;
            case 7:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                break;
        }

    }

    public void switchToFullScreen() {
        Log.d(TAG, "switchToFullScreen()");

        if (LiveMeetManager.getInst().isReconnecting()) {
            hideReconnectingView();
        }

        floating = false;
        // Captured before removeViews below, which nulls the indicator and would make
        // currentOrientation return 0.
        floatingOrientation = currentOrientation();
        // A controller registered under the meet id takes priority, and its listener receives the
        // indicator, which is still set here if one existed.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            if (meetSessionController.getSwitchToNormalViewActionListener() != null) {
                meetSessionController.getSwitchToNormalViewActionListener().onAction(floatView, null);
            } else {
                Log.w(TAG, "MeetSessionController.setSwitchToNormalViewActionListener() must be not null!");
            }
        } else {
            // Without a controller the target screen is chosen in order: an active audio call,
            // then an active PBX call, then the meet itself.
            CallSession audioCallSession = MXAudioCallManager.getInstance().getCallSession();
            Context context = ApplicationDelegate.getContext();
            if (audioCallSession != null) {
                Navigator.backToAudioCall(context, savedBundle, floatingOrientation);
            } else {
                if (PBXCallManager.getInstance().getCallSession() != null) {
                    Navigator.backToPBXCall(context, savedBundle, floatingOrientation);
                } else {
                    Navigator.backToMeet(context, savedBundle, floatingOrientation);
                }
            }
        }

        removeViews();

        // The dialog hidden at the start comes back after 2300 ms if reconnecting is still under
        // way then; the Handler posts to the calling thread's looper.
        if (LiveMeetManager.getInst().isReconnecting()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LiveMeetManager.getInst().isReconnecting()) {
                        showReconnectingView();
                    }
                }
            }, 2300);
        }
    }
}
