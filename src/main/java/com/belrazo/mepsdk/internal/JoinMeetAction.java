/*
 * Joins the live meet attached to a binder by one of three paths: refocusing or rejecting when a
 * meet already runs, handing off to a video preview, or joining directly. Unified Communication
 * binders join as an audio call and open the audio call screen on success. Other binders join
 * through the client, and failures are shown as alert dialogs. The outcome of either asynchronous
 * join arrives in a callback after invoke has already returned.
 */
package com.belrazo.mepsdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

public class JoinMeetAction {
    private static final String TAG = "JoinMeetAction";

    private final Context context;
    private final UserBinder binder;

    public JoinMeetAction(Context context, UserBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    /**
     * Joins the meet of the binder.
     *
     * @return false if another meet is already in progress or the call cannot be joined, true otherwise.
     */
    public boolean invoke() {
        // A null binder skips everything, and invoke still returns true.
        if (binder != null) {
            // Checked first so that no join is attempted while a meet is in progress; the same
            // binder's running meet is brought to full screen instead of showing the alert.
            if (LiveMeetManager.isMeetInProgress()) {
                // already started a meet
                if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                    // if click Join on current meet, just bring up meet
                    MeetFloatingViewMgr.getInstance().switchToFullScreen();
                } else {
                    MEPMeetUtil.showMeetInProgressAlert(true);
                }
                // Both branches return false, even when the already running meet was brought to
                // full screen.
                return false;
            }

            // The RSVP is marked accepted before the preview check, so it is recorded even when
            // joining is left to the preview screen.
            MEPMeetUtil.updateRSVPAccepted(binder);

            // show VideoPreview before join the meet
            if (VideoPreviewUtil.showVideoPreview(binder, ApplicationDelegate.getContext())) {
                // When the preview is shown, no join is started here and true is returned.
                return true;
            }

            if (binder.isUCMeet()) {
                // Unified Communication case
                if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
                    Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                            null);
                    return false;
                }
                // The progress HUD shown here is dismissed in both callbacks.
                MXProgressHUD.show(context);
                final Meet meet = new MeetImpl(binder);
                LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {

                    @Override
                    public void onCompleted(CallSession callSession) {
                        Log.i(TAG, "joinAudioCall: completed");
                        MXProgressHUD.dismiss();
                        // The call session is handed to the audio call manager before the audio
                        // call screen is opened.
                        MXAudioCallManager.getInstance().setCallSession(callSession);
                        Bundle data = new Bundle();
                        // The binder owner is passed as the peer user under the key
                        // "call_peer_user".
                        data.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                        Navigator.navigateToAudioCall(context, meet, data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode,
                                errorMessage);
                        // On error the HUD is dismissed and the failure logged; no alert is shown
                        // on this path.
                        MXProgressHUD.dismiss();
                    }
                });
            } else {
                // The meet flags are set before the join request is sent.
                LiveMeetManager.getInst().setMeetFlags(true, false);
                MEPClientInternal.joinMeet(binder.getSessionKey(), new ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void arg1) {
                        // Success is only logged; this callback does no navigation.
                        Log.i(TAG, "joinMeet: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "joinMeet: errorCode={}, errorMsg={}", errorCode, errorMessage);
                        // Error code 106 shows the meet-ended alert, 4 shows the participant-limit
                        // alert, and any other code shows the generic join-failed alert.
                        if (errorCode
                                == 106) {
                            MXAlertDialog.showAlert(context,
                                    ApplicationDelegate.getString(R.string.Meet_ended),
                                    R.string.OK, null);
                        } else if (errorCode == 4) {
                            MXAlertDialog.showAlert(context,
                                    ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo),
                                    R.string.OK, null);
                        } else {
                            MXAlertDialog.showAlert(context,
                                    ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                                    R.string.OK, null);
                        }
                    }
                });
            }
        }
        // True is returned once a join request has been started, before its outcome is known.
        return true;
    }
}
