/*
 * Drives a meet preview screen: while a view is attached it polls the meet's status, and it joins
 * the meet as a video session, an audio call or an anonymous guest. onViewCreate stores the view
 * and starts polling; cleanup detaches the view and cancels pending polls. Every callback checks
 * the view for null, so results that arrive after cleanup are dropped. initialize must run before
 * joinMeet(boolean) or joinAudioCall, because both read the binder.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

public class VideoPreviewPresenterImpl implements VideoPreviewContract.Presenter {
    public static final String TAG = VideoPreviewPresenterImpl.class.getSimpleName();

    // Polls the meet status every 5 seconds until the meet has ended
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The query key is the binder's session key when initialize supplied a binder,
            // otherwise the id from setMeetId. If neither was set, null is passed.
            LiveMeetManager.getInst().queryMeetStatus(binder!=null?binder.getSessionKey(): meetId, new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer code) {
                    // A zero code with a view attached means the meet has ended. Any other code
                    // schedules the next query 5 seconds later, unless no view is attached.
                    if (view == null) {
                        return;
                    }
                    if(code != 0) {
                        pollHandler.sendEmptyMessageDelayed(0, 5000);
                        return;
                    }

                    view.onMeetEnded();
                    // Clears every message still queued on this handler, so no query is issued
                    // after the ended state is reported.
                    pollHandler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        // A failed query is retried on the same 5-second interval. Polling
                        // therefore continues through repeated errors until cleanup clears the
                        // view.
                        pollHandler.sendEmptyMessageDelayed(0, 5000);
                    }

                }

            });


        }
    };

    /**
     * Null means no view is attached. onViewCreate sets it and cleanup clears it; the poll and
     * join callbacks read it to decide whether to act.
     */
    private VideoPreviewContract.View view = null;
    private UserBinder binder;
    private String meetId;

    @Override
    public void setMeetId(String sessionKey) {
        this.meetId = sessionKey;
    }

    private void hideProgress() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        MvpView mvpView = view;
        if (mvpView != null) {
            mvpView.hideProgress();
        }
    }

    private void showProgress() {
        MvpView mvpView = view;
        if (mvpView != null) {
            mvpView.showProgress();
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
    }

    @Override
    public void cleanup() {
        view = null;
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreate(VideoPreviewContract.View v) {
        view = v;
        // Fires the first query at once. Each later query is scheduled only by the poll callback,
        // 5 seconds after the previous result.
        pollHandler.sendEmptyMessage(0);
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void joinMeet(boolean isVideoOn) {
        // Returns without any feedback to the view when a meet is already in progress.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d(TAG, "joinMeet meetId" + binder.getSessionKey());
        // A null or empty session key ends the join quietly, before any progress is shown.
        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetUrl) {
                // The flags are stored whether or not a view is still attached.
                LiveMeetManager.getInst().setMeetFlags(true, isVideoOn);
                if (view != null) {
                    view.navigateToMeet(meetUrl);
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showJoinError(errorCode, errorMsg);
                }
            }
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status){ }
        }, null);
    }

    @Override
    public void joinAudioCall(final boolean isVideoOn) {
        // The phone check runs before anything else, so an alert is shown but no progress
        // indicator appears.
        if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
            Log.w(TAG, "joinMeet: in system phone call, cannot start/join call");
            if (view != null) {
                view.showAlert(ApplicationDelegate.getString(R.string.Unable_to_access_microphone));
            }
            return;
        }

        showProgress();

        // The same MeetImpl instance is passed to joinAudioCall and later to openAudioCall, so the
        // view opens the meet object that was joined.
        final MeetImpl b = new MeetImpl(binder);
        // join the call
        LiveMeetManager.getInst().joinAudioCall(b, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession call) {
                Log.i(TAG, "joinAudioCall: completed");

                MXAudioCallManager.getInstance().setCallSession(call);
                LiveMeetManager.getInst().setMeetFlags(true, isVideoOn);
                // The helper re-checks the view, so this line is safe to call after cleanup.
                hideProgress();

                Bundle args = new Bundle();
                // The binder's owner is passed to the audio call screen under the key
                // "call_peer_user".
                args.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                if (view != null) {
                    view.openAudioCall(b, args);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, message);
                hideProgress();
                if (view != null) {
                    view.showJoinError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void joinMeet(String meetId, String firstName, String lastName, String email, boolean isVideoOn) {
        // Arguments go to the manager in the order email, firstName, meetId, lastName, which
        // differs from this method's own parameter order. Unlike joinMeet(boolean), this path
        // neither checks for a meet in progress nor shows progress, yet it hides progress on
        // either result.
        LiveMeetManager.getInst().joinSessionAsAnonymousForApp(email, firstName, meetId, lastName, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetUrl) {
                LiveMeetManager.getInst().setMeetFlags(true, isVideoOn);
                if (view != null) {
                    view.navigateToMeet(meetUrl);
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showJoinError(errorCode, errorMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }
        });
    }
}
