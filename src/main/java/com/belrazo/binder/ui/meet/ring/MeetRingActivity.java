/*
 * Feeds the ringer screen a UserBinder, read from the launching intent's parceled UserBinderVO,
 * and a MeetRingPresenterImpl built on it, both prepared before the base class builds its views.
 * Accepting first offers to leave any meet already in progress. It then tries, in order, a
 * registered ring-controller accept listener, a registered join listener, the session-timeout
 * dialog and video preview. Finally it joins a UC call directly or asks the presenter to join a
 * regular meet.
 */
package com.belrazo.binder.ui.meet.ring;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MeetRingActivity extends AbsRingerActivity {
    private static final String TAG = "MeetRingActivity";

    /**
     * Null until an intent carries a UserBinderVO; until then the hooks below return null or
     * false.
     */
    private UserBinder userBinder;

    @Override
    protected String getMeetId() {
        if (userBinder != null)
            return userBinder.getSessionKey();
        return null;
    }

    /**
     * When the VO is missing it returns before updating RingManager, leaving userBinder at its
     * previous value (null on first launch).
     */
    private void loadUserBinder() {
        if (getIntent() != null) {
            UserBinderVO userBinderVO = Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"));
            if (userBinderVO == null) {
                Log.e(TAG, "createMeetObj: UserBinderVO is null!");
                return;
            }
            userBinder = userBinderVO.toUserBinder();
        } else {
            Log.e(TAG, "createMeetObj: invalid intent!");
        }

        RingManager.getInstance().setLastRingCall(userBinder);
    }

    private void initPresenter() {
        mPresenter = new MeetRingPresenterImpl();
        mPresenter.initialize(userBinder);
    }

    @Override
    protected BinderMember getOwner() {
        return (userBinder != null) ? userBinder.getOwner() : null;
    }

    @Override
    protected boolean isNormalMeet() {
        // Non-UC meets are normal; a UC meet counts as normal only with more than two members. For
        // example, three members gives true and two gives false, which picks the caller-style
        // layout.
        return (userBinder != null) && (!userBinder.isUCMeet() || userBinder.getMemberCount() > 2);
    }

    @Override
    protected String getMeetTopic() {
        return (userBinder != null) ? userBinder.getName() : null;
    }

    /**
     * Binder and presenter are set up before super.onCreate because initRinger calls the data
     * hooks and presenter queries; onViewCreate comes after, so the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadUserBinder();
        initPresenter();
        super.onCreate(savedInstanceState);
        mPresenter.onViewCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, since loadUserBinder reads getIntent().
        setIntent(intent);
        loadUserBinder();
        initPresenter();
        super.onNewIntent(intent);

        mPresenter.onViewCreate(this);
    }

    @Override
    protected void onDecline(View v) {
        if (mPresenter != null) {
            mPresenter.dismiss(true);
        }
    }

    @Override
    protected void onAccept(final View v) {
        if (userBinder == null)
            return;

        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "safeSwitchAccount: meet existing");
            // A positive answer leaves or ends the current meet and joins from either callback,
            // even on failure; any other answer finishes the ringer.
            MepAppUtil.showEndMeetBeforeSwitchingDialog(this, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MXProgressHUD.show(MeetRingActivity.this);
                    LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void arg1) {
                            MXProgressHUD.dismiss();
                            joinMeet(v);
                        }

                        @Override
                        public void onFailed(final SessionError error) {
                            MXProgressHUD.dismiss();
                            joinMeet(v);
                        }
                    });
                } else {
                    finish();
                }
            });
        } else {
            joinMeet(v);
        }
    }

    private void joinMeet(final View v) {
        // A registered MeetRingController takes over completely. With an accept listener, the meet
        // is handed to it and the ringer finishes; without one, the method returns with nothing
        // more done.
        MeetRingControllerImpl meetRingController = (MeetRingControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "MeetRingController");
        if (meetRingController != null) {
            if (meetRingController.getAcceptActionListener() != null) {
                meetRingController.getAcceptActionListener().onAction(v, new MeetImpl(userBinder));
                finish();
            }
            return;
        }

        ActionListener callback = (ActionListener) ActionListenerManager.getInstance()
                .getObject(null, "MeetJoinListener");
        if (callback != null) {
            Log.i(TAG, "Click join button: notify callback");
            callback.onAction(null, new MeetImpl(userBinder));
            finish();
            return;
        }

        // With an expired session the join stops here. The user id comes from the intent's user_id
        // extra, or from the SDK's current user when that is empty.
        if (ApplicationDelegate.getInstance().getSessionTimeoutCallback() != null
                && ApplicationDelegate.getInstance().getSessionTimeoutCallback().isSessionTimeout()) {
            Log.d(TAG, "onAllPermissionsGranted: session timeout");
            String userId = getIntent().getStringExtra("user_id");
            showSessionExpiredDialog(this, TextUtils.isEmpty(userId) ? SdkFactory.getBinderSdk().getUserId() : userId);
            return;
        }
        MEPMeetUtil.updateRSVPAccepted(userBinder);

        // When a video preview is shown, it handles the rest of the join.
        if (VideoPreviewUtil.showVideoPreview(userBinder, this)) {
            return;
        }

        if (userBinder.isUCMeet()) {
            // UC calls are refused during a system phone call; the ringer finishes only when the
            // alert is cancelled.
            if (AndroidUtils.isPhoneInUse(MeetRingActivity.this)) {
                Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                        new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                finish();
                            }
                        });
                return;
            }

            LiveMeetManager.acceptToJoinCall(this, userBinder, null);
            finish();
        } else {
            // Regular meets are joined through the presenter with the session key; this path does
            // not finish the ringer itself.
            boolean autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
            LiveMeetManager.getInst().setMeetFlags(true, autoStartVideo);
            if (mPresenter != null) {
                mPresenter.acceptToJoinMeet(userBinder.getSessionKey());
            }
        }
    }
}
