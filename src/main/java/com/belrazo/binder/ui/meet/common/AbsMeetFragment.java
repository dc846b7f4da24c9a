package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baoyz.actionsheet.ActionSheet;
import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenterImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.AbsLiveSharingFragment;
import com.belrazo.binder.ui.meet.CoBrowseFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetView;
import com.belrazo.binder.ui.meet.LiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveSharingPauseFragment;
import com.belrazo.binder.ui.meet.MeetSimpleDetailFragment;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.ShareFileHelper;
import com.belrazo.binder.ui.meet.StartCoBrowseFragment;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.DialInFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contentlibrary.ContentLibraryListFragment;
import com.belrazo.mepsdk.util.PresenceUtil;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Base screen of a live meet: switches among the controls, sharing and video panels, and routes
 * audio, sharing, recording and end-of-meet actions to the presenter. Subclasses implement
 * onPostQuitMeet().
 */
public abstract class AbsMeetFragment extends MXFragment
        implements
            LiveMeetView,
            ShareFileHelper.OnShareFileCallback,
            LiveMeetFragmentContainer.onMotionEventListener,
            VideoFragment.OnVideoFragmentActionListener,
            LiveChatFragment.OnLiveChatEventListener,
            KeypadView.OnKeypadListener,
            View.OnClickListener,
            ParticipantGridFragment.OnSingleTapListener,
            AbsLiveSharingFragment.ActionPanelHelper {

    private static final String TAG = "AbsMeetFragment";
    private boolean annotating;
    protected ShareFileHelper mShareHelper;
    private View annotationMenuView;
    private PopupWindow bubbleIndicatorPopup;

    private ImageView bubbleIndicatorView;
    protected ViewGroup mMeetContainer;

    protected static final String USER_ACTION = "User Action";
    private boolean imagePickPending;
    private MediaPlayer ringbackPlayer;
    private MXAvatarImageView peerAvatarView;
    private ImageView audioNotJoinedIcon;
    private TextView calleeNameView;
    private ViewFlipper keypadFlipper;
    private boolean finishRequested;
    private KeypadView keypadView;
    private MXRippleView rippleView;
    private String orgId;
    private View meetTitleView;
    private ScreenShareService screenShareService;

    protected LiveMeetPresenter mPresenter;
    protected User mPeer;
    protected TextView mTvDuration;
    protected TextView mTvStatus;
    protected TextView mTvPeerUnavailable;
    private ViewGroup callView;
    private TextView callIdView;
    private ProgressBar audioProgressBar;
    protected ImageButton mBtnAudio;
    protected ImageButton mBtnSpeaker;
    private ImageButton endMeetButton;
    private ViewGroup videoLayout;
    protected ImageButton mBtnVideo;
    protected ImageButton mBtnSharing;
    private ImageButton chatButton;
    private ViewGroup footChatLayout;
    private TextView chatBadgeView;
    private View headerBar;
    private ViewGroup chatBtnContainer;
    private View footerBar;
    private ViewGroup sharingLayout;
    private ViewGroup moreLayout;
    private ImageButton moreButton;
    private View chatHolderView;
    private boolean chatVisible;
    private LiveChatFragment chatFragment;
    private View recordingIndicator;
    private View recordingBanner;
    private View lockIndicator;
    protected MeetBgCallButton mBtnKeypad;
    private ViewFlipper mainFlipper;
    private VideoFragment videoFragment;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplit;
    private View editSplit;
    private TooltipPopupWindow tooltipWindow;
    protected boolean mIsEndBySelf;
    private boolean controlsVisible;
    private LiveSharingFragment sharingFragment;
    private AlertDialog moreOptionsDialog;
    private AlertDialog audioOptionDialog;
    private LiveSharingPauseFragment sharingPauseFragment;
    protected long mStartTime;
    protected TextView mTvMeetTime;
    String mMeetLink;
    protected MeetSessionControllerImpl mMeetController;
    int mPanelId;
    private String recordingPublicUrl = null;
    private boolean recordingActive = false;
    private boolean meetEnded = false;

    @Override
    public void selectTelephony() {
        showDialInDialog();
    }

    @Override
    public void selectVoIP() {
        startVoIP();
    }

    /**
     * Main flipper children are 0 (own screen share), 1 (meet controls), 2 (sharing) and 3
     * (video). On the sharing panel, video join/leave only adjusts the sharing view's video mode.
     * Video leaving moves the user away only from panel 3.
     */
    protected void checkToSwitchPanel(E_SessionStateChange sta) {
        if (null == sta) {
            return;
        }
        switch (sta) {
            case kSessionStateChangeVideoJoined:
                if (mainFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    switchToPanel(3);
                }
                break;
            case kSessionStateChangeVideoLeft:
                if (mainFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else if (mainFlipper.getDisplayedChild() == 3) switchToPanel(1);
                break;
            case KSessionStateChangeSharingJoined:
                switchToPanel(2);
                break;
            case KSessionStateChangeSharingLeft:
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    switchToPanel(3);
                } else {
                    switchToPanel(1);
                }
                break;
        }

    }

    @Override
    public void setMeetId(String id) {
    }

    protected void clickOnMuteAll() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnMuteAll");
        muteAllParticipants();
    }

    private void muteAllParticipants() {
        if (mPresenter != null) {
            mPresenter.muteAll();
        }
    }

    @Override
    public void enableVoice(boolean bEnable) {
        if (bEnable && !MXUIFeatureConfig.hasVOIP()) {
            MXUIFeatureConfig.hasTelephony();
        }
    }

    @Override
    @Deprecated
    public void onSoundDevReleased() {

    }

    @Override
    public void playTone(int toneType, int repeatCount) {

    }

    @Override
    public void callDtmf(String tone) {
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public void stopTone() {

    }

    @Override
    public void setLeaveButton(boolean isHost) {

    }


    @Override
    public void onHostChanged(boolean isHost) {
        setLeaveButton(isHost());
        refreshMeetControls();
        refreshLiveSharingViews();
    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    @Override
    public void onMeetLeftFailed(int errorCode, String message) {
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    /**
     * Runs once per meet: meetEnded makes later onMeetLeft/onMeetEnded calls return early. The
     * recording URL is handed to the customizer callback only if it was fetched before the meet
     * ended.
     */
    protected void quitMeet() {
        if (meetEnded) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }
        if (!meetEnded) {
            if (MXUICustomizer.getOnRequestMeetRecordingUrlCallback() != null
                    && recordingPublicUrl != null) {
                MXUICustomizer.getOnRequestMeetRecordingUrlCallback()
                        .onRequestUrlSuccess(recordingPublicUrl);
            }
        }
        meetEnded = true;
        if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
            moreOptionsDialog.dismiss();
        }
        if (audioOptionDialog != null && audioOptionDialog.isShowing()) {
            audioOptionDialog.dismiss();
        }
        // Only a LiveMeetActivity host stops the meet service, runs the subclass hook and sends
        // the quit broadcast. Other hosts just get the dialogs dismissed.
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            LiveMeetManager.getInst().stopMeetService();
            onPostQuitMeet();
            sendQuitMeetBroadcast();
        }
    }

    protected abstract void onPostQuitMeet();

    /**
     * recordingActive is cleared once it is put in the intent, so a recording is reported in at
     * most one quit broadcast.
     */
    private void sendQuitMeetBroadcast() {
        Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
        intent.putExtra("key_is_recording", recordingActive);
        recordingActive = false;
        intent.putExtra("key_org_id", orgId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void setMeetLink(String mMeetLink) {
        this.mMeetLink = mMeetLink;
    }

    @Override
    public void onReclaimHostSuccess() {
        setLeaveButton(true);
        refreshMeetControls();
        refreshLiveSharingViews();
    }

    @Override
    public void onReclaimHostFailed(int errorCode, String message) {
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void hideAudioProgress() {
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInviteFailed(int errorCode, String message) {
    }

    @Override
    public void onAudioLeft(SessionError err) {
        if (err == null) {
            return;
        }
        onSessionError(err);
    }

    @Override
    public void promptSavingFiles() {
        // No save prompt while reconnecting, because files cannot be saved then.
        if (LiveMeetManager.getInst().isReconnecting()) {
            Log.w(TAG, "promptSavingFiles: reconnecting...cannot save!");
            return;
        }
        Log.i(TAG, "promptSavingFiles: ");
        if (LiveMeetManager.getInst().isInCall()) {
            stopRingbackTone();
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(
                getActivity(), R.style.MXAlertDialog);
        builder.setCancelable(false);
        buildSaveFilesDialog(builder);
        builder.show().show();
    }

    @Override
    public void onSessionError(SessionError error) {
        // Errors after a passive meet end are ignored. Codes not listed below are dropped
        // silently.
        if (LiveMeetManager.getInst().isMeetEndedPassively()) {
            Log.w(TAG, "onSessionError: meet end passively, ignored!");
            return;
        }
        int errCode = error.getErrorCode();

        switch (errCode) {
            case 1030:
                MXAlertDialog
                        .showAlert(getActivity(),
                                getString(R.string.Action_failed_as_another_operation_is_in_progress),
                                null);
                break;
            case 3:
                MXAlertDialog
                        .showAlert(getActivity(),
                                getString(R.string.Proxy_Error_Please_contact_your_admin),
                                null);
                break;
            case 1031:
                MXAlertDialog
                        .showConfirmDialog(
                                getActivity(),
                                "",
                                getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                                R.string.Retry,
                                new MXAlertDialog.OnConfirmDialogListener() {
                                    // Retry rejoins audio unmuted.
                                    @Override
                                    public void onConfirmed() {
                                        joinAudio(false);
                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                break;
            case 1033:
            case 1034:
                MXAlertDialog
                        .showAlert(getActivity(),
                                getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio),
                                null);
                break;
        }
    }

    /**
     * The player is created lazily and loops. stopRingbackTone() releases it, so the next play
     * builds a new one.
     */
    protected void playRingbackTone() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    protected void stopRingbackTone() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    @Override
    public void setAudioButtonStatus(SessionRoster myRoster) {
        Log.d(TAG, "setAudioButtonStatus roster" + "=" + myRoster);
        if (null != mBtnAudio) {
            if (myRoster != null) {
                setSpeakerIcon();
                // When the controller hands the audio button to a creation callback (see
                // bindControls), icon and enabled state are left to that callback. Only the
                // speaker state is refreshed.
                if (mMeetController != null && mMeetController.getOnAudioButtonCreatedCallback()
                        != null) {
                    return;
                }
                mBtnAudio.setEnabled(true);

                if (myRoster.isInVoipChannel()) {
                    Participant.VoipStatus status = myRoster.getVoipStatus();
                    if (status == Participant.VoipStatus.Mute) {
                        mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                        mBtnAudio.setContentDescription("muted");
                    } else if (status == Participant.VoipStatus.Unmute) {
                        mBtnAudio.setImageResource(R.drawable.liveshare_audio_on);
                        mBtnAudio.setContentDescription("unmuted");
                    }
                } else if (myRoster.isInTelephonyChannel()) {
                    if (myRoster.isTelephonyMuted()) {
                        mBtnAudio.setImageResource(R.drawable.liveshare_phone_muted);
                        mBtnAudio.setContentDescription("muted");
                    } else {
                        mBtnAudio.setImageResource(R.drawable.liveshare_phone_on);
                        mBtnAudio.setContentDescription("unmuted");
                    }
                } else {//not voIp & not telephone
                    if (mPresenter != null && !mPresenter.isVoIPSupported()) {
                        mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                        Log.i(TAG, "mBtnAudio.setEnabled(false)");
                        mBtnAudio.setEnabled(false);
                    } else {
                        mBtnAudio.setImageResource(R.drawable.audio_state_none);
                        mBtnAudio.setContentDescription("audio_off");
                    }
                }
            }
        }
    }

    /**
     * Returns early when the speaker button belongs to a creation callback. Otherwise the speaker
     * is usable only in a VoIP channel, not with telephony or no audio.
     */
    protected void setSpeakerIcon() {
        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback()
                != null) {
            return;
        }
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster != null && myRoster.isInVoipChannel()) {
            Log.i(TAG, "mBtnSpeaker.setEnabled: true");
            mBtnSpeaker.setEnabled(true);
        } else {
            Log.i(TAG, "mBtnSpeaker.setEnabled: false");
            mBtnSpeaker.setEnabled(false);
        }
    }

    @Override
    public void onSpeakerStateUpdated(boolean speakerOn, boolean bluetoothOn, boolean headsetOn) {
        if (mBtnSpeaker != null) {
            if (speakerOn) {
                mBtnSpeaker.setImageResource(R.drawable.speak_on);
            } else if (bluetoothOn) {
                mBtnSpeaker.setImageResource(R.drawable.meet_bluetooth);
            } else if (headsetOn) {
                mBtnSpeaker.setImageResource(R.drawable.meet_headphones);
            } else {
                mBtnSpeaker.setImageResource(R.drawable.speak_off);
            }
        }
    }

    protected void updateCallDuration() {
    }

    protected void finish(final int result, long delay) {
        Log.i(TAG, "finish(resultCode = " + result + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        finishRequested = true;
        getActivity().setResult(result);
        // A delayed finish goes through MSG_FINISH. The result code is set at once, either way.
        if (delay > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            finishAtOnce();
        }
    }

    protected void finishAtOnce() {
        if (getActivity() instanceof LiveMeetActivity) {
            Navigator.clearTopActivitiesInMeet();
        }
        // A task-root meet activity clears the whole task instead of only finishing.
        if (getActivity().isTaskRoot()) {
            Navigator.finishAndClearTask(getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * Only bundles built by buildFloatingBundle() carry ARG_PANEL_ID.
     */
    protected boolean isBackFromFloating() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.containsKey(ARG_PANEL_ID);
        }
        return false;
    }

    protected boolean isCallUi() {
        return callView != null && callView.getParent() != null;
    }

    protected boolean isHost() {
        return mPresenter != null && mPresenter.isHost();
    }

    protected void updateCallState(CallState state) {
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    if (null != mTvStatus) {
                        mTvStatus.setText(R.string.Connecting);
                    }
                    break;
                case CONNECTED:
                    // The start time is set only on the first CONNECTED, so reconnecting does not
                    // reset the call duration.
                    if (mStartTime == 0) {
                        final long now = System.currentTimeMillis();
                        LiveMeetManager.getInst().setMeetStartedTimestamp(now);
                        mStartTime = now;
                    }
                    updateCallDuration();
                    break;
            }
        }
    }

    /**
     * Hands the state to mHandler, so the UI is updated on its thread and skipped once detached.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        Message msg = Message.obtain(mHandler, MSG_UPDATE_STATE);
        msg.obj = state;
        msg.sendToTarget();
    }

    /**
     * Too many users for the 1:1 call view: the call UI is replaced by the participant grid,
     * reusing a grid already in the retained child manager.
     */
    @Override
    public void onCallUserExceed() {
        if (getActivity() == null) {
            return;
        }
        if (mMeetContainer != null && isCallUi()) {
            mMeetContainer.removeView(callView);
        }
        setChatButtonEnabled(true);
        FragmentManager fm = getRetainedChildFragmentManager();
        ParticipantGridFragment fragment =
                (ParticipantGridFragment) FragmentUtil.findFragmentById(
                        fm,
                        R.id.meet_control_container);
        if (fragment == null) {
            fragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, fragment, null, R.id.meet_control_container);
        }
        fragment.setOnSingleTapListener(this);
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.VISIBLE);
        }
        hideUserUnavailable();
    }

    protected void onCallViewCreated() {
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.GONE);
        }
        callView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_uc_call, null);
        keypadFlipper = (ViewFlipper) callView.findViewById(R.id.call_flipper);
        // The keypad is flipper child 1; hideKeypad() returns to child 0.
        keypadView = (KeypadView) keypadFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }
        mBtnKeypad = (MeetBgCallButton) callView.findViewById(R.id.btn_keypad);
        if (mBtnKeypad != null) {
            mBtnKeypad.setEnabled(false);
            mBtnKeypad.setIcon(R.drawable.selector_tel_keypad_line);
            mBtnKeypad.setText(R.string.UC_keypad);
            mBtnKeypad.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            mBtnKeypad.setOnClickListener(this);
        }
        Log.d(TAG, "onViewCreated====");
        rippleView = (MXRippleView) callView.findViewById(R.id.ripple_view);
        rippleView.setColor(OrgBranding.getInstance().getBrandingColor());
        calleeNameView = (TextView) callView.findViewById(R.id.tv_callee_name);
        mTvStatus = (TextView) callView.findViewById(R.id.tv_status);
        View avatarBackgroundView = callView.findViewById(R.id.audio_call_avatar_bg);
        Drawable background = avatarBackgroundView.getBackground();
        // Multiply by black zeroes every channel, and adding the meet colour makes the background
        // that solid colour with its alpha kept.
        background.setColorFilter(new LightingColorFilter(Color.BLACK,
                OrgBranding.getInstance().getMeetColor()));
        avatarBackgroundView.setBackground(background);
        peerAvatarView = (MXAvatarImageView) callView.findViewById(R.id.iv_avatar);
        peerAvatarView.setBorder((int) getResources().getDimension(R.dimen.dimen_2),
                OrgBranding.getInstance().getMeetColor());
        audioNotJoinedIcon = (ImageView) callView.findViewById(R.id.iv_audio_not_joined);
        audioNotJoinedIcon.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
        mTvDuration = (TextView) callView.findViewById(R.id.tv_duration);
        // Starts as "00:00" and stays hidden until the duration updates.
        mTvDuration.setText(DateUtils.formatElapsedTime(0L));
        mTvDuration.setVisibility(View.GONE);
        mMeetContainer.addView(callView);
    }

    /**
     * Shows the "audio not joined" icon when another joined participant has no audio channel.
     */
    private void updateAudioNotJoinedIcon() {
        int visibility = View.GONE;
        for (Participant participant : LiveMeetManager.getInst().getAllParticipants()) {
            SessionRoster roster = (SessionRoster) participant;
            if (!roster.isMyself() && roster.getInvitedState() == SessionRoster.InviteState.JOINED
                    && !roster.isInVoipChannel() && !roster.isInTelephonyChannel()) {
                visibility = View.VISIBLE;
            }
        }
        if (audioNotJoinedIcon != null) {
            audioNotJoinedIcon.setVisibility(visibility);
        }
    }

    @Override
    public void setChatBadge(int count) throws LiveMeetView.ChatWindowAlreadyShownException {
        // A positive count while the chat window is open throws, so the caller can treat the
        // messages as read.
        if (chatVisible && count > 0) {
            throw new LiveMeetView.ChatWindowAlreadyShownException("The chat window is already shown!");
        }
        if (chatBadgeView != null) {
            chatBadgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // For example, 150 shows "...", 7 shows "7", and 0 hides the badge.
            if (count > 99) {
                chatBadgeView.setText("...");
            } else {
                chatBadgeView.setText(String.valueOf(count));
            }
        }
    }

    protected void setChatButtonEnabled(boolean enabled) {
        if (chatButton != null) {
            chatButton.setEnabled(enabled);
        }
    }

    /**
     * Every message first refreshes the "audio not joined" icon, then dispatches. Messages
     * arriving after the fragment is detached are dropped, so a delayed MSG_FINISH never touches a
     * null activity.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            updateAudioNotJoinedIcon();
            switch (msg.what) {
                case MSG_UPDATE_DURATION:
                    updateCallDuration();
                    break;
                case MSG_UPDATE_STATE:
                    updateCallState((CallState) msg.obj);
                    break;
                case MSG_FINISH:
                    finishAtOnce();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    };

    @Override
    public void onVideoSessionJoinSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoJoined);
        refreshToolbars();
    }

    @Override
    public void onVideoSessionJoinFailed(int errorCode, String message) {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), message);
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoLeft);
        refreshToolbars();
    }

    @Override
    public void onCameraOpened() {
        refreshToolbars();
    }

    @Override
    public void onCameraClosed() {
        refreshToolbars();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindHeaderViews(view);
        bindControls(view);
        refreshMeetControls();
        controlsVisible = true;
        mainFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        // The fragment is retained, so existing child fragments are looked up first and added only
        // when missing.
        final FragmentManager childFragmentManager = super.getRetainedChildFragmentManager();
        mMeetContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        sharingFragment =
                (LiveSharingFragment) FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(
                    childFragmentManager,
                    sharingFragment,
                    null,
                    R.id.sharing_container);
        }
        sharingFragment.setMotionEventListener(this);
        sharingFragment.setActionPanelHelper(this);
        sharingFragment.setOnLiveSharingEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {
            @Override
            public BinderPage getCurrentPage() {
                Fragment f = FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.fl_pager_holder);
                if (f instanceof SharingPageFragment) {
                    return ((SharingPageFragment) f).getSharingPage();
                }

                return null;
            }

            @Override
            public void onAnnotationStarted() {
                // Annotating hides the controls and sets annotating, so sharing taps don't bring
                // them back until annotation ends.
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onAnnotationEnded() {
                setControlsVisible(true);
                annotating = false;
            }

            @Override
            public void onAnnotationToolSelected() {
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveCurrentPageToGallery();
            }
        });
        sharingPauseFragment =
                (LiveSharingPauseFragment) FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.meet_sharing_pause);
        if (sharingPauseFragment == null) {
            sharingPauseFragment = new LiveSharingPauseFragment();
            FragmentUtil.addFragmentById(
                    childFragmentManager,
                    sharingPauseFragment,
                    null,
                    R.id.meet_sharing_pause);
        }
        videoFragment =
                (VideoFragment) FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(
                    childFragmentManager,
                    videoFragment,
                    null,
                    R.id.video_container);
        }

        chatFragment =
                (LiveChatFragment) FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.livechat_container);
        if (chatFragment == null) {
            chatFragment = new LiveChatFragment();
            final Bundle args = new Bundle();
            args.putString("binder_id", LiveMeetManager.getInst().getMeetBinderId());
            FragmentUtil.addFragmentById(childFragmentManager, chatFragment, args,
                    R.id.livechat_container);
        }
        chatFragment.setOnLiveChatEventListener(this);

        chatHolderView = view.findViewById(R.id.livechat_holder);
        chatHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChatWindowClosed(view);
            }
        });
        switchToInitialPanel(savedInstanceState);

        Fragment f = getFragmentManager().findFragmentByTag("action_sheet");
        if (f instanceof ActionSheet) {
            ((ActionSheet) f).m();
        }
        mTvPeerUnavailable = (TextView) view.findViewById(R.id.tv_peer_unavailable);

        if (MXUIFeatureConfig.hasSaveMeetFile()) {
            Log.i(TAG, "onViewCreated: enable saving meet files");
            // The save-files listener exists only when saving meet files is enabled.
            LiveMeetManager.getInst().createSaveMeetFilesListener();
        }
    }

    /**
     * Panel priority on first show: co-browse or file sharing first. Next, someone else's screen
     * share shows the sharing panel. Otherwise the video panel if video is joined, else the meet
     * controls.
     */
    private void switchToInitialPanel(final Bundle savedInstanceState) {
        int panel_id;
        if (LiveMeetManager.getInst().isCoBrowseStarted()
                || LiveMeetManager.getInst().isFileSharingStarted()) {
            panel_id = 2;
        } else {
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                if (!LiveMeetManager.getInst().isPresenter()) {
                    panel_id = 2;
                } else {
                    if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                        panel_id = 3;
                    } else {
                        panel_id = 1;
                    }
                }
            } else {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    panel_id = 3;
                } else {
                    panel_id = 1;
                }
            }
        }
        switchToPanel(panel_id);
        // Re-attach the video window when the initial panel shows video, either full (3) or inside
        // sharing (2).
        if (mainFlipper.getDisplayedChild() == 3) {
            videoFragment.setNeedAttachVideoWindow(true);
        }
        if (mainFlipper.getDisplayedChild() == 2) {
            if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                sharingFragment.setNeedAttachVideoWindow(true);
            }
        }
    }

    @Override
    public boolean canShow() {
        return controlsVisible;
    }

    @Override
    public void onChatWindowClosed(View view) {
        chatVisible = false;
        if (chatHolderView != null) {
            chatHolderView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolderView);
        }
    }

    @Override
    public void onSharingPageSwitched() {
        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();

        }
    }

    @Override
    public void onVideoSingleTapped() {
        toggleControls();
    }

    @Override
    public void onSingleTapConfirmed() {
        // Toggles from the controlsVisible flag, while video taps toggle from the header's actual
        // visibility.
        setControlsVisible(!controlsVisible);
    }

    private void toggleControls() {
        setControlsVisible(!isHeaderVisible());
    }

    private boolean isHeaderVisible() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * While co-browsing, controls can only be forced visible, never hidden. If they are already
     * visible the call does nothing.
     */
    private void setControlsVisible(boolean visible) {
        if (isCoBrowsing()) {
            if (controlsVisible) {
                return;
            }
            visible = true;
        }
        controlsVisible = visible;
        if (meetTitleView != null) {
            meetTitleView.setVisibility(visible && !LiveMeetManager.getInst().isInCall() ?
                    View.VISIBLE : View.GONE);
        }
        if (visible) {
            showSystemUi();
            AnimationHelper.translateY(headerBar, 0, View.VISIBLE);
            AnimationHelper.translateY(footerBar, 0, View.VISIBLE);
            // Posted so the footer is measured after it becomes visible. A footer not yet laid out
            // reports height 0, so dimen_72 stands in for it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int bottomMargin = footerBar.getHeight() == 0 ?
                            ApplicationDelegate.getDimen(R.dimen.dimen_72) : footerBar.getHeight();
                    updateVideoMargin(bottomMargin);
                    setSpeakerIcon();
                }
            });
        } else {
            hideSystemUi();
            int h = headerBar.getHeight();
            int f = footerBar.getHeight();

            AnimationHelper.translateY(headerBar, -h, View.GONE);
            AnimationHelper.translateY(footerBar, f, View.GONE);
            updateVideoMargin(0);
        }
    }

    /**
     * The video view and sharing fragment get the bottom margin plus 10 px. For example, a 144 px
     * footer gives 154, and hidden controls (0) give 10. Nothing is updated when there is no video
     * screen view.
     */
    private void updateVideoMargin(int bottomMargin) {
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView()
                    .onUIContainerChanged(bottomMargin + 10);


            if (sharingFragment != null) {
                sharingFragment.refreshVideoUIByBottomMargin(bottomMargin + 10);
            }
        }
    }

    private void showSystemUi() {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setFitsSystemWindows(true);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Immersive sticky: swiping reveals the system bars only briefly.
     */
    private void hideSystemUi() {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setFitsSystemWindows(false);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onPresenterChanged(SessionRoster presenter) {
        setSharingButton(mPresenter.isSharingSupported());
        if (mBtnSharing != null) {
            if (!mPresenter.isPresenter()) {
                setSharingButtonSelected(false);
            } else {
                // A presenter's button is selected only while some sharing is active.
                if (isFileShareActive() || isScreenSharing() || isCoBrowsing()) {
                    setSharingButtonSelected(true);
                }
            }
        }
        refreshLiveSharingViews();
        showPresenterToast(presenter);
    }

    private void showPresenterToast(SessionRoster presenterRoster) {
        if (presenterRoster != null) {
            String fullName = CoreStringUtil.getFullName(presenterRoster.getFirstName(),
                    presenterRoster.getLastName(), presenterRoster.getEmail(),
                    presenterRoster.getName());
            UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.is_presenter_now, fullName));
        }
    }

    private void refreshLiveSharingViews() {
        if (chatVisible) {
            if (chatFragment != null) {
                chatFragment.updateView();
            }
        }
        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        boolean enabled = false;
        if (mBtnSharing != null) {
            enabled = mBtnSharing.isSelected();
            mBtnSharing.setImageResource(selected ? R.drawable.liveshare_screenshare_on :
                    R.drawable.liveshare_screenshare);
        }
        // The toast shows only when the button was selected, is being cleared, and this user is no
        // longer presenter.
        if (enabled && !selected && !LiveMeetManager.getInst().isPresenter()) {
            UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Msg_host_stop_your_sharing));
        }

    }

    @Override
    public void setSharingButton(boolean enable) {
        if (mBtnSharing != null) {
            mBtnSharing.setEnabled(enable);
        }
        updateHeaderBar();
        updateFooterBar();
    }

    protected void refreshMeetControls() {
        if (callIdView != null) {
            if (!MXUIFeatureConfig.hasMeetID()) {
                callIdView.setVisibility(View.INVISIBLE);
            } else {
                callIdView.setVisibility(View.VISIBLE);
            }
        }
        if (recordingIndicator != null) {
            MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
            if (status == MxSessionProvider.MxRecordingStatus.RESUMED
                    || status == MxSessionProvider.MxRecordingStatus.STARTED) {
                recordingIndicator.setVisibility(View.VISIBLE);
                recordingBanner.setVisibility(shouldShowRecordingMsg() ? View.VISIBLE : View.GONE);
                fetchRecordingUrl();
            } else {
                recordingIndicator.setVisibility(View.INVISIBLE);
                recordingBanner.setVisibility(View.GONE);
            }
        }
        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }
        if (mPresenter != null) {
            if (!mPresenter.isVoIPSupported()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
            }
        }
        if (!isVideoAvailable()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        }
    }

    private boolean isVideoAvailable() {
        return mPresenter != null && mPresenter.isVideoSupported();
    }

    protected boolean isMeetLocked() {
        return mPresenter != null && mPresenter.isMeetLocked();
    }

    protected MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        if (mPresenter != null) {
            return mPresenter.getRecordingStatus();
        }
        return null;
    }

    /**
     * The chat button sits in the header only when both sharing and video are available. Otherwise
     * updateFooterBar() binds the footer one; chatButton and chatBadgeView always point to the
     * active pair.
     */
    private void updateHeaderBar() {
        boolean isOrgEnableSharing = isSharingEnabled();
        boolean videoEnabled = isVideoAvailable();
        Log.d(TAG, "onHeaderBarCreated: isOrgEnableSharing={}, videoEnabled={}",
                isOrgEnableSharing, videoEnabled);

        if (chatBtnContainer != null) {
            chatBtnContainer.setVisibility(
                    isOrgEnableSharing && videoEnabled && isChatEnabled() ? View.VISIBLE :
                            View.GONE);
            if (isOrgEnableSharing && videoEnabled) {
                chatButton = (ImageButton) mRootView.findViewById(R.id.btn_livechat);
                if (android.os.Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.Q) {
                    chatButton.setForceDarkAllowed(false);
                }
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleChat();
                    }
                });
                chatBadgeView = (TextView) mRootView.findViewById(R.id.tv_badge);
            }
        }

        // The header more button shows when sharing or video is available. Otherwise the footer
        // more layout is shown, so exactly one is visible.
        if (isOrgEnableSharing || videoEnabled) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    private void toggleChat() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnChat");
        // Flips visibility; opening marks chat read and refreshes the view.
        chatVisible ^= true;
        if (chatVisible) {
            markChatMessagesRead();
            chatHolderView.setVisibility(View.VISIBLE);
            chatFragment.updateView();
            chatFragment.checkIfNeedCloseUploadFileView();
        } else {
            chatHolderView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolderView);
        }
    }

    private void markChatMessagesRead() {
        if (mPresenter != null) {
            mPresenter.markChatMessagesAsRead();
        }
    }

    private void updateFooterBar() {
        boolean isOrgEnableSharing = isSharingEnabled();
        boolean videoSupported = isVideoAvailable();
        videoLayout.setVisibility(videoSupported ? View.VISIBLE : View.GONE);
        Log.d(TAG, "onFooterBarCreated: isOrgEnableSharing={}, videoSupported={}",
                isOrgEnableSharing, videoSupported);

        footChatLayout.setVisibility(isOrgEnableSharing && videoSupported ? View.GONE :
                View.VISIBLE);
        sharingLayout.setVisibility(isOrgEnableSharing ? View.VISIBLE : View.GONE);
        if (!isOrgEnableSharing || !videoSupported) {
            chatButton = (ImageButton) mRootView.findViewById(R.id.btn_foot_chat);
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleChat();
                }
            });
            chatBadgeView = (TextView) mRootView.findViewById(R.id.tv_foot_badge);
        }

        ImageButton moreButton = (ImageButton) mRootView.findViewById(R.id.btn_foot_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreOptions(view);
            }
        });
        if (isOrgEnableSharing || videoSupported) {
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chat defaults to enabled when there is no controller or session config.
     */
    private boolean isChatEnabled() {
        return mMeetController == null || mMeetController.getMeetSessionConfig() == null ||
                mMeetController.getMeetSessionConfig().isChatEnabled();
    }

    private void refreshToolbars() {
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst()
                .isMyVideoStarted()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_enabled);
            mBtnVideo.setContentDescription("unmuted");
        } else {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
            mBtnVideo.setEnabled(mPresenter != null && mPresenter.isVideoSupported());
            mBtnVideo.setContentDescription("muted");
        }
        updateHeaderBar();
        updateFooterBar();
    }

    @Override
    public void onFileShareStarted() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            // At most one fragment sits in fl_pager_holder, so any previous page fragment is
            // removed first.
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(),
                        R.id.fl_pager_holder);
            }
            final Fragment f = LiveMeetManager.getInst().getFilePresentingProvider()
                    .createFilePresentingFragment();
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), f,
                    R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        onScreenShareEnded();
    }

    @Override
    public void openContentLibrary() {
        if (mPresenter != null) {
            final Bundle args = new Bundle();
            args.putString("binder_id", mPresenter.getBinderId());
            args.putString("REQUEST_FROM", "MEET");
            args.putBoolean("arg_enable_esign_in_content_library", false);
            args.putBoolean("arg_is_support_transaction", false);
            UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class,
                    ContentLibraryListFragment.class.getName(), args,
                    ContentLibraryListFragment.class.getName());
        }
    }

    @Override
    public void onScreenShareStarted() {
        showScreenSharePage();
    }

    private void showScreenSharePage() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(),
                        R.id.fl_pager_holder);
            }
            final Fragment f = LiveMeetManager.getInst().getScreenShareProvider()
                    .createScreenShareFragment();
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), f,
                    R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    @Override
    public void onScreenShareEnded() {
        resetSharingPanel();
    }

    private void resetSharingPanel() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                R.id.fl_pager_holder) != null) {
            FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder);
        }
        setSharingButtonSelected(false);
    }

    @Override
    public void onCoBrowseStarted() {
        if (LiveMeetManager.getInst().getCoBrowseProvider() == null) {
            return;
        }
        FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        final Fragment f = new CoBrowseFragment();
        // Replace commits even after state is saved, and runs at once, so the toolbar refresh
        // below sees the new fragment.
        getRetainedChildFragmentManager().beginTransaction().replace(R.id.fl_pager_holder,
                f).commitAllowingStateLoss();
        getRetainedChildFragmentManager().executePendingTransactions();
        onSharingPageSwitched();
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        setControlsVisible(true);
    }

    @Override
    public void onCoBrowseStopped(SessionError err) {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                R.id.fl_pager_holder) != null) {
            FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder);
        }
        setSharingButtonSelected(false);
        // The error dialog shows only when co-browse stopped with an error.
        if (err != null) {
            showCoBrowseEndedError();
        }
    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);
        if (recordingIndicator == null) {
            return;
        }
        // recordingActive becomes true only on Started. Paused and None hide the indicators but
        // leave the flag set until the quit broadcast.
        if (status == MxSession.RecordingStatus.Started) {
            recordingIndicator.setVisibility(View.VISIBLE);
            recordingBanner.setVisibility(shouldShowRecordingMsg() ? View.VISIBLE : View.GONE);
            recordingActive = true;
            fetchRecordingUrl();
        } else if (status == MxSession.RecordingStatus.Paused
                || status == MxSession.RecordingStatus.None) {
            recordingIndicator.setVisibility(View.INVISIBLE);
            recordingBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the displayed panel and banner dismissal into the floating view, so returning
     * restores them.
     */
    private Bundle buildFloatingBundle() {
        final Bundle bundle = new Bundle();
        bundle.putInt(ARG_PANEL_ID, mainFlipper.getDisplayedChild());
        bundle.putBoolean(ARG_REC_MSG_DISMISS, recordingMsgDismissed);
        return bundle;
    }

    @Override
    public void switchToFloating() {
        if (mMeetController != null
                && mMeetController.getSwitchToFloatingViewActionListener() != null) {
            mMeetController.getSwitchToFloatingViewActionListener().onAction(null, null);
            MeetFloatingViewMgr.getInstance().switchToFloating(buildFloatingBundle(),
                    getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void toggleAutoScreenOff(boolean enable) {
        LiveMeetManager.getInst().toggleAutoScreenOff(enable);
    }

    @Override
    public void showUserUnavailable(String id, PresenceInteractor.PresenceData presenceData) {
        boolean presenceEnabled = MXUIFeatureConfig.isUserPresenceEnabled();
        boolean showOOOOnly = MXUIFeatureConfig.isShowOOOOnly();
        int status = presenceData.status;

        // With presence on, the notice is always shown. In "out of office only" mode it shows just
        // for status 400.
        if ((presenceEnabled && !showOOOOnly)
                || (presenceEnabled && showOOOOnly
                && status == 400
                && mTvPeerUnavailable != null)) {
            String text;
            if (status == 200
                    && "away".equals(presenceData.type)) {
                text = getResources()
                        .getString(R.string.X_is_away_right_now_and_may_not_be_able_to_respond, id);
            } else {
                text = ApplicationDelegate.getString(R.string.x_is_offline_right_now, id,
                        ApplicationDelegate.getString(PresenceUtil.status2Text(presenceData.status,
                                presenceData.type)).toLowerCase());
            }

            mTvPeerUnavailable.setText(text);
            mTvPeerUnavailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideUserUnavailable() {
        if (mTvPeerUnavailable != null) {
            mTvPeerUnavailable.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLockIndication(boolean locked) {
        if (locked) {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showToastMessage(int msgResId) {
        Toast.makeText(getContext(), msgResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAudioProgress() {
        if (audioProgressBar != null) {
            audioProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showVoiceOptionDialog(boolean isAutoShow) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }
        // An auto-shown chooser is skipped when returning from the floating view, where audio was
        // already chosen.
        if (isAutoShow && isBackFromFloating()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createVoiceOptions(mBtnAudio, builder);
        // No dialog when neither VoIP nor telephony is available for this meet.
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int actionId = (int) adapter.getItemId(i);
                    onVoiceMenuItemSelected(actionId);
                }
            });
            audioOptionDialog = builder.create();
            audioOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String message) {
        if (errorCode == 770 || errorCode == 773) {
            showFileShareDeniedDialog();
            return;
        }
        AndroidUtils.showUploadFileErrorDialog(getContext(), errorCode, message);
    }

    @Override
    public void showFileConvertFailed() {
        UIDevice.showShortToast(getContext(), R.string.Preview_not_available);
    }

    /**
     * Replays whichever denial alert was deferred. Each alert clears cacheErrorTip once it
     * actually shows, or re-caches itself if sharing is still not detected.
     */
    @Override
    public void showCacheErrorTips() {
        Log.d(TAG, "showCacheErrorTips mCacheErrorTip = {}", cacheErrorTip);
        if (TextUtils.equals(cacheErrorTip, tipScreenShare)) {
            showScreenShareDeniedAlert();
        } else if (TextUtils.equals(cacheErrorTip, tipFileUploading)) {
            showFileUploadingDeniedAlert();
        } else if (TextUtils.equals(cacheErrorTip, tipFileShare)) {
            showFileShareDeniedDialog();
        } else if (TextUtils.equals(cacheErrorTip, tipFileShare2)) {
            showFileSharingWarning();
        }
    }

    /**
     * Keys stored in cacheErrorTip when a denial alert is asked for but no sharing is detected
     * yet. showCacheErrorTips() replays the matching alert later.
     */
    private String tipFileShare = "error_tip_file_share";
    private String tipFileShare2 = "error_tip_file_share_2";
    private String tipScreenShare = "error_tip_screen_share";
    private String tipCoBrowse = "error_tip_co_browsing";
    private String tipFileUploading = "error_tip_file_uploading";
    // the denied-sharing tip to show again from showCacheErrorTips()
    private String cacheErrorTip = "";

    @Override
    public void showFileUploadingDeniedAlert() {
        String msg;
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        if (meetManager.isFileSharingStarted()) {
            msg = getString(R.string.You_cant_upload_files_while_another_participant_is_file_sharing);
        } else if (meetManager.isScreenSharingStarted()) {
            msg = getString(R.string.You_cant_upload_files_while_another_participant_is_screen_sharing);
        } else if (meetManager.isCoBrowseStarted()) {
            msg = getString(R.string.Unable_to_share_files_while_co_browsing);
        } else {
            // No one is sharing yet, so there is nothing to explain. Remember the tip for
            // showCacheErrorTips() instead of showing an empty alert.
            cacheErrorTip = tipFileUploading;
            return;
        }
        cacheErrorTip = "";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(R.string.OK, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_START_SHARING_WARNING_TAG);
    }

    @Override
    public void showScreenShareDeniedAlert() {
        Log.d(TAG, "showScreenShareDeniedAlert isServiceBind = {}", serviceBound);
        // On Android 10+ the projection lives in ScreenShareService. A denied share must release
        // the binding and stop the foreground service, or it keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(getContext(), ScreenShareService.class);
            if (serviceBound) {
                getContext().unbindService(screenShareConnection);
                getContext().stopService(intent);
                serviceBound = false;
            }

        }
        String msg;
        if (isFileShareActive()) {
            msg = getString(R.string.You_cant_share_your_screen_while_another_participant_is_file_sharing);
        } else if (isScreenSharing()) {
            msg = getString(R.string.You_cant_share_your_screen_while_another_participant_is_screen_sharing);
        } else if (isCoBrowsing()) {
            msg = getString(R.string.Unable_to_share_screen_while_co_browsing);
        } else {
            cacheErrorTip = tipScreenShare;
            return;
        }
        cacheErrorTip = "";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(R.string.OK, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_SHARE_SCREEN_WARNING_TAG);
    }

    /**
     * Whether another participant is currently sharing.
     */
    private boolean isOtherSharing(){
        // False whenever this user is the presenter, even with sharing active.
        return mPresenter != null && !mPresenter.isPresenter() && (mPresenter.isFileShareStarted() || mPresenter.isScreenShareStarted() || mPresenter.isCoBrowseStarted());
    }

    private boolean isFileShareActive() {
        return mPresenter != null && mPresenter.isFileShareStarted();
    }

    private boolean isScreenSharing() {
        return mPresenter != null && mPresenter.isScreenShareStarted();
    }

    private boolean isCoBrowsing() {
        return mPresenter != null && mPresenter.isCoBrowseStarted();
    }

    private void showScreenShareBlockedDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Screen_share_blocked)
                .setMessage(R.string.For_security_purposes_sharing_your_screen)
                .setPositiveButton(R.string.Dismiss, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_SCREEN_SHARING_BLOCKED_TAG);
    }

    private void showForceStopSharingDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing).setPositiveButton(R.string
                .Continue, this).setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_FORCE_STOP_SHARING_TAG);
    }

    protected void showFileSharingWarning() {
        String warning;
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        if (meetManager.isFileSharingStarted()) {
            warning = getString(R.string.You_cant_upload_files_while_another_participant_is_file_sharing);
        } else if (meetManager.isScreenSharingStarted()) {
            warning = getString(R.string.You_cant_upload_files_while_another_participant_is_screen_sharing);
        } else if (meetManager.isCoBrowseStarted()) {
            warning = getString(R.string.Unable_to_share_files_while_co_browsing);
        } else {
            cacheErrorTip = tipFileShare2;
            return;
        }
        cacheErrorTip = "";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(warning).setPositiveButton(R.string.OK, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_START_SHARING_WARNING_TAG);
    }

    /**
     * Two checks are logged, one now and one after 1000 ms. Only the delayed state decides the
     * message; if nothing is shared by then, the tip is cached instead. If the fragment has been
     * detached by then (the screen was left), nothing is shown.
     */
    private void showFileShareDeniedDialog() {
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        Log.d(TAG, "showFileShareDeniedDialog 1 {} {} {}", meetManager.isFileSharingStarted(),
                meetManager.isScreenSharingStarted(), meetManager.isCoBrowseStarted());
        // re-check the sharing state after a short delay before showing the warning
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                LiveMeetManager meetManager = LiveMeetManager.getInst();
                Log.d(TAG, "showFileShareDeniedDialog 2 {} {} {}",
                        meetManager.isFileSharingStarted(), meetManager.isScreenSharingStarted(),
                        meetManager.isCoBrowseStarted());
                String warning;
                if (meetManager.isFileSharingStarted()) {
                    warning = getString(R.string.You_cant_share_files_while_another_participant_is_file_sharing);
                } else if (meetManager.isScreenSharingStarted()) {
                    warning = getString(R.string.You_cant_share_files_while_another_participant_is_screen_sharing);
                } else if (meetManager.isCoBrowseStarted()) {
                    warning = getString(R.string.Unable_to_share_files_while_co_browsing);
                } else {
                    cacheErrorTip = tipFileShare;
                    return;
                }
                cacheErrorTip = "";
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setMessage(warning);
                builder.setPositiveButton(R.string.OK, AbsMeetFragment.this);
                AlertDialogFragment dialog = builder.create();
                showDialog(dialog, DLG_START_FILE_SHARING_WARNING_TAG);
            }
        }, 1000L);
    }

    private void showSharingWarningDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing).setPositiveButton(R
                .string.OK, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_START_SHARING_WARNING_TAG);
    }

    private void showCoBrowseWarning() {
        String warning;
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        if (meetManager.isFileSharingStarted()) {
            warning = getString(R.string.Unable_to_co_browse_while_sharing_files);
        } else if (meetManager.isScreenSharingStarted()) {
            warning = getString(R.string.Unable_to_co_browse_while_screen_sharing);
        } else if (meetManager.isCoBrowseStarted()) {
            warning = getString(R.string.There_is_already_co_browsing_in_progress);
        } else {
            cacheErrorTip = tipCoBrowse;
            return;
        }
        cacheErrorTip = "";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(warning).setPositiveButton(R.string.OK, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, DLG_START_CO_BROWSING_WARNING_TAG);
    }

    private void showCoBrowseEndedError() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AndroidUtils.showBrandingDialog(activity,
                R.string.Co_browsing_session_ended,
                R.string.We_encountered_an_error_during_co_browsing_Please_try_again,
                R.string.Dismiss,
                null,
                0,
                null,
                false);
    }

    @Override
    public void showPeerAvatar(String avatarUrl, String iv) {
        if (peerAvatarView != null) {
                peerAvatarView.setCircleAvatarPicture2x(avatarUrl, iv);
        }
    }

    @Override
    public void showPeerName(String displayName) {
        if (null != calleeNameView) {
            if (!TextUtils.isEmpty(displayName)) {
                calleeNameView.setText(displayName);
            } else {
                calleeNameView.setText(R.string.Unknown);
            }
        }
    }

    private final static String DLG_FORCE_STOP_SHARING_TAG = "force_stop_sharing_dlg";
    private final static String DLG_START_SHARING_WARNING_TAG = "start_sharing_warning_dlg";
    private final static String DLG_START_FILE_SHARING_WARNING_TAG =
            "start_file_sharing_warning_dlg";
    private final static String DLG_START_SHARE_SCREEN_TAG = "start_sharing_confirm_dlg";
    private final static String DLG_SHARE_SCREEN_WARNING_TAG =
            "start_screen_sharing_warning_dlg";
    private final static String DLG_START_CO_BROWSING_WARNING_TAG =
            "start_co_browsing_warning_dlg";
    private final static String DLG_SCREEN_SHARING_BLOCKED_TAG = "screen_sharing_blocked_dlg";

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        final String tag = dialog.getTag();

        // Clears both screen share and file presenting in turn, then opens the share menu. A
        // failed force-end leaves the menu closed.
        if (DLG_FORCE_STOP_SHARING_TAG.equals(tag)) {
            LiveMeetManager.postMeetLog(USER_ACTION, "ForceStopSharing button cliked");
            boolean isScreenShare = isScreenSharing();

            if (isScreenShare) {
                forceEndScreenSharing(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (isFileShareActive()) {
                            forceEndFilePresenting(new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    showShareMenu(mBtnSharing);
                                }

                                @Override
                                public void onFailed(SessionError error) {

                                }
                            });
                        } else {
                            showShareMenu(mBtnSharing);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            } else if (isFileShareActive()) {
                forceEndFilePresenting(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        showShareMenu(mBtnSharing);
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            } else {
                showShareMenu(mBtnSharing);
            }
        } else if (DLG_START_SHARE_SCREEN_TAG.equals(tag)) {
            LiveMeetManager.postMeetLog(USER_ACTION, "StartSharingConfirm button cliked");
            if (Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
                startScreenSharing();
            } else {
                showScreenShareBlockedDialog();
            }
        } else if (DLG_SCREEN_SHARING_BLOCKED_TAG.equals(tag)) {
            LiveMeetManager.postMeetLog(USER_ACTION, "ScreenSharingBlocked button cliked");
            if (Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
                startScreenSharing();
            }
        }
    }

    /**
     * From Lollipop, sharing waits for the system screen-capture consent; REQUEST_MEDIA_PROJECTION
     * continues it in onActivityResult. Older versions start with a null projection.
     */
    protected void startScreenSharing() {
        if (mPresenter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = getActivity();
            if (context == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager)
                            context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION);
        } else {
            mPresenter.startScreenSharing(null);
        }
    }

    /**
     * Bound only on Android 10+. Starts sharing with the service's projection once connected,
     * unless the fragment was detached meanwhile.
     */
    private ServiceConnection screenShareConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            serviceBound = true;
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            ScreenShareService.ScreenShareBinder binder = (ScreenShareService.ScreenShareBinder)
                    service;
            screenShareService = binder.getScreenShareService();
            if (mPresenter != null) {
                mPresenter.startScreenSharing(screenShareService.getMediaProjection());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            serviceBound = false;
            screenShareService = null;
        }
    };
    private boolean serviceBound = false;

    /**
     * Runs before super: presenter video check, UI-active flag, and removal of the floating window
     * now that the full meet UI is visible.
     */
    @Override
    public void onResume() {
        if (mPresenter != null) {
            mPresenter.checkVideoStatus();
        }
        LiveMeetManager.getInst().setMeetUIActive(true);
        MeetFloatingViewMgr.getInstance().destroyFloatView();
        // Screen stays on only while the meet UI is resumed; onPause clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.updateSpeakerListeners();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LiveMeetManager.getInst().setMeetUIActive(false);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        // The sharing fragment is retained with the child manager. Its callbacks are cleared so it
        // does not reach into destroyed views.
        if (sharingFragment != null) {
            sharingFragment.setActionPanelHelper(null);
            sharingFragment.setOnLiveSharingEventListener(null);
            sharingFragment.setMotionEventListener(null);
        }
        // Unbinds only if the service connected, and then drops the service. The connection is
        // kept: this fragment is retained, so after a configuration change it binds with it again
        // for the next screen share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (screenShareService != null) {
                Log.d(TAG, "unbindService() isServiceBind = {}", serviceBound);
                if (serviceBound) {
                    getContext().unbindService(screenShareConnection);
                    serviceBound = false;
                }
                screenShareService = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Teardown below runs only when the activity itself is finishing, not on a configuration
        // change.
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);
            Log.i(TAG, "onDestroy: mIsMeetEnded={}", meetEnded);
            // Leaving the screen without ending the meet falls back to the floating window, unless
            // the app is already in the background.
            if (!meetEnded) {
                boolean isBack = MxActivityMonitor.getInstance().isAppBackground();
                if (!isBack)
                {
                    Log.i(TAG, "onDestroy: switchToFloating -----");
                    MeetFloatingViewMgr.getInstance().switchToFloating(buildFloatingBundle(),
                            getActivity());
                } else {
                    Log.i(TAG, "onDestroy: MxActivityMonitor.getInstance().isAppBackground() ="
                            + isBack);
                }
            } else if (meetFilesSaveTask != null) {
                Log.i(TAG, "onDestroy: saving meet files...");
                meetFilesSaveTask.notifyFilesSaved();
                meetFilesSaveTask = null;
            }
        }
        stopRingbackTone();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        super.onDestroy();
    }

    private void showMoreOptions(View anchor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createMoreOptions(anchor, builder);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final int actionId = (int) adapter.getItemId(i);
                onMoreOptionSelected(actionId);
            }
        });
        moreOptionsDialog = builder.create();
        moreOptionsDialog.show();
    }

    /**
     * Options are keyed by their MORE_OPTION_* id, so each option can appear once. The adapter
     * item id is the key that onMoreOptionSelected() receives.
     */
    protected ArrayAdapter<String> createMoreOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();

        final boolean isHost = LiveMeetManager.getInst().isHost();
        boolean canInviteExternal = MXUIFeatureConfig.hasInviteParticipant() && isHost;
        boolean canInviteInternal = MXUIFeatureConfig.hasInviteForAttendee() && !isHost;

        String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider()
                .getUserAgent();
        final boolean isSdkAgent = "Belrazo SDK".equals(userAgent);

        // Invite appears only in a call and only for the matching role: hosts need the
        // invite-participant feature, attendees the invite-for-attendee feature.
        if (LiveMeetManager.getInst().isInCall()
                && (canInviteExternal || canInviteInternal)) {
            // Under the SDK user agent the item needs a registered invite listener to handle it.
            if (!isSdkAgent || LiveMeetManager.getInviteListener() != null) {
                options.put(MORE_OPTION_INVITE, R.string.Invite);
            }
        }
        if (MXUIFeatureConfig.hasParticipantsList()) {
            options.put(MORE_OPTION_PARTICIPANT, R.string.Participants);
        }

        SessionRoster myself = getMyself();

        if (myself != null) {
            if (myself.isInTelephonyChannel()) {
                // Disable mute all options if myself doesn't have the high-level permission to
                // mute/unmute others
                if (myself.isPresenter() || myself.isHost()) {
                    options.put(MORE_OPTION_MUTE_ALL, R.string.Mute_All);
                }
            } else if (myself.isInVoipChannel()) {
                // Disable mute/unmute all options if myself doesn't have the high-level permission
                // to mute/unmute others
                if (myself.isPresenter() || myself.isHost()) {
                    options.put(MORE_OPTION_MUTE_ALL, R.string.Mute_All);
                }
                options.put(MORE_OPTION_LEAVE_AUDIO_ITEM, R.string.Leave_Audio);
            }
        } else {
            Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }

        if (isHost()) {
            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (binderObject != null && binderObject.isPersonalRoom()) {
                if (!isMeetLocked()) {
                    options.put(MORE_OPTION_LOCK, R.string.Lock_meet_access);
                } else {
                    options.put(MORE_OPTION_UNLOCK, R.string.UnLock_meet_access);
                }
            }
        }
        BinderObject binder = LiveMeetManager.getInst().getBinderObject();
        MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
        // Recording control needs every condition: host or group-wide permission, all recording
        // flags and config on, no auto-record, recording control not disabled on the binder, and
        // either the "Belrazo Android" agent or auto-recording off.
        if ((isHost() || MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                .canAnyoneStartRecording())
                && Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording)
                && MXUIFeatureConfig.hasMeetRecording()
                && Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_control)
                && !MEPCoreManager.getInstance().getACLManager().isAutoRecordMeetEnable()
                && !binder.isMeetDisableRecordingCtrl()
                && ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory()
                .getProvider().getUserAgent())
                || !MXUIFeatureConfig.isAutoRecordingEnabled())) {
            final MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
            if (status == MxSessionProvider.MxRecordingStatus.RESUMED
                    || status == MxSessionProvider.MxRecordingStatus.STARTED) {
                options.put(MORE_OPTION_STOP_RECORD, R.string.stop_record);
            } else {
                options.put(MORE_OPTION_START_RECORD, R.string.Start_Record);
            }
        }
        // Link options default to allowed when there is no ACL manager.
        boolean canShowLink = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canShowLink = MEPCoreManager.getInstance().getACLManager().showMeetLink();
        }
        if (canShowLink && MXUIFeatureConfig.hasMeetLink()) {
            options.put(MORE_OPTION_COPY_MEET_LINK, R.string.Copy_Meet_Link);
        }
        if (canShowLink && MXUIFeatureConfig.hasInviteViaSMS()) {
            options.put(MORE_OPTION_SMS_MEET_LINK, R.string.SMS_Meet_Link);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), options, MORE_OPTION_LEAVE_AUDIO_ITEM);
    }

    private void hideKeypad() {
        setControlsVisible(true);
        if (keypadFlipper != null) {
            if (keypadFlipper.getDisplayedChild() != 0) {
                keypadFlipper.setDisplayedChild(0);
            }
        }
    }

    private void showKeypad() {
        setControlsVisible(false);
        if (keypadFlipper != null) {
            keypadFlipper.setDisplayedChild(1);
        }
    }

    private void showSimpleDetail(View v) {
        final UserBinder binder = mPresenter.getUserBinder();
        if (binder != null) {
            Bundle bundle = new Bundle();
            final UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
            UIDevice.showAdaptiveUI(
                    ApplicationDelegate.getContext(),
                    Navigator.getActivity(8),
                    MeetSimpleDetailFragment.class.getName(),
                    bundle,
                    MeetSimpleDetailFragment.TAG);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LiveMeetManager.getInst().initWakeLock();
        // The overlay permission request is delayed 500 ms after the activity is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.requestSystemAlertPermission(AbsMeetFragment.this);
            }
        }, 500);

        // Auto-share and auto-audio run only on first creation, never after state restore.
        if (savedInstanceState == null && mPresenter != null) {
            // The host's location is auto-shared only when nothing is being shared, the meet has
            // no pages, and the session config asks for it. Otherwise, auto screen share, file
            // share and whiteboard are considered.
            if (LiveMeetManager.getInst().isHost() &&
                    !LiveMeetManager.getInst().isSharingInProgress() &&
                    (LiveMeetManager.getInst().getAllPages() == null ||
                            LiveMeetManager.getInst().getAllPages().isEmpty()) &&
                    mMeetController != null && mMeetController.getMeetSessionConfig().isAutoShareHostLocation()) {
                mShareHelper.autoShareLoction();
            } else {
                if (LiveMeetManager.getInst().dsNeedAutoStart() &&
                        Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
                    Log.i(TAG, "auto start screen sharing.");
                    startScreenSharing();
                }
                if (MXUIFeatureConfig.hasAutoShareFile()) {
                    onShareOptionItemClick(SHARE_OPTION_FILES);
                }
                if (MXUIFeatureConfig.hasAutoShareWhiteboard()) {
                    onShareWhiteboard();
                }
            }

            // For this user agent, an existing MXAudio or PBX call counts as audio. The chooser is
            // shown only when audio is neither auto-joined nor already joined.
            if ("Belrazo Android".equals(ApplicationDelegate.getInstance()
                    .getBizServerFactory()
                    .getProvider()
                    .getUserAgent())) {
                CallSession callSession =
                        MXAudioCallManager.getInstance().getCallSession();
                if (callSession == null) {
                    callSession = PBXCallManager.getInstance().getCallSession();
                }
                Log.i(TAG, "onActivityCreated: callsession={}", callSession);
                if (!LiveMeetManager.getInst().audioNeedAutoJoin()
                        && !mPresenter.isInAudio()
                        && callSession == null) {
                    showVoiceOptionDialog(true);
                }
            } else {
                CallSession callSession =
                        MXAudioCallManager.getInstance().getCallSession();
                // Other agents check only the MXAudio call. Auto-join VoIP, when configured,
                // replaces the chooser.
                if (!mPresenter.isInAudio() && callSession == null) {
                    boolean autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
                    if (autoJoinVOIP) {
                        startVoIP();
                    } else if (!LiveMeetManager.getInst().audioNeedAutoJoin()) {
                        showVoiceOptionDialog(true);
                    }
                }
                if (!LiveMeetManager.getInst().isVideoSessionJoined() && MXUIFeatureConfig
                        .hasAutoStartVideo()) {  //if not joined video and enabled auto
                    int cameraFrontId = MXCamerasUtil.getFrontCameraId();
                    openCameraWithPermission(cameraFrontId);
                }
                if (LiveMeetManager.getInst().isHost()) {
                    LiveMeetManager.getInst().updateMeetTags();
                }
            }

        }
    }

    private void showCameraOptions(View anchor) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();

        if (LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().isMyVideoStarted()) {
            // Camera switching is offered only with more than one camera and a known capture
            // source, and it names the camera not in use.
            if (MXCamerasUtil.getCameraCount() > 1) {
                CameraCapture capture = LiveMeetManager.getInst().getVideoProvider()
                        .getCameraCapture();
                if (capture != null) {
                    if (capture.getCaptureSource() == CameraCapture.VideoCaptureSource.Front) {
                        actions.add(new ActionItem(MORE_OPTION_CAMERA_BACK, R.string.Back_Camera));
                    } else {
                        actions.add(new ActionItem(MORE_OPTION_CAMERA_FRONT, R.string.Front_Camera));
                    }
                }
            }
            actions.add(new ActionItem(MORE_OPTION_STOP, R.string.stop_my_video));

            if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool
                            .enable_action_sheet)) {
                final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
                builder.a(ApplicationDelegate.getString(R.string.Cancel));
                builder.a(true);
                builder.a(new ActionSheet.b() {
                    @Override
                    public void a(ActionSheet actionSheet, int index) {
                        onVideoOptionSelected(index);
                    }

                    @Override
                    public void a(ActionSheet actionSheet, boolean isCancel) {

                    }
                });
                builder.a(actions);
                builder.b("action_sheet");
                builder.b();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem action = actions.get(i);
                    popupMenu.getMenu().add(0, action.a(), 0, action.b());
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onVideoOptionSelected(item.getItemId());
                        return false;
                    }
                });

                popupMenu.show();
            }
        } else {//turn on Camera
            // With no video running, tapping opens the camera directly instead of showing a menu.
            onVideoOptionSelected(MORE_OPTION_CAMERA_FRONT);
        }
    }

    private void showAudioOptions(View anchor) {
        SessionRoster me = getMyself();
        if (null == me) {
            return;
        }
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        // In a channel, tapping toggles mute. With no audio, VoIP alone starts directly; with
        // telephony available the chooser is shown.
        if (me.isInTelephonyChannel()) {
            updateAudioMuteOption(me, me.isTelephonyMuted());
        } else if (me.isInVoipChannel()) {
            updateAudioMuteOption(me, me.isVoipMuted());
        } else {
            final boolean canUseVoIP = MXUIFeatureConfig.hasVOIP();
            final boolean canUseTelephony = MXUIFeatureConfig.hasTelephony()
                    && LiveMeetManager.getInst().hasTelephony();
            if (canUseVoIP && !canUseTelephony) {
                startVoIP();
            } else {
                showVoiceOptionDialog(false);
            }
        }
        if (actions.size() > 0) {
            if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool
                            .enable_action_sheet)) {
                final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
                builder.a(ApplicationDelegate.getString(R.string.Cancel));
                builder.a(true);
                builder.a(new ActionSheet.b() {
                    @Override
                    public void a(ActionSheet actionSheet, int index) {
                        onAudioOptionSelected(index);
                    }

                    @Override
                    public void a(ActionSheet actionSheet, boolean isCancel) {

                    }
                });
                builder.a(actions);
                builder.b("action_sheet");
                builder.b();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem action = actions.get(i);
                    popupMenu.getMenu().add(0, action.a(), 0, action.b());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionSelected(item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    private void updateAudioMuteOption(SessionRoster myself, boolean isMuted) {
        if (isMuted) {
            // Evaluates as host OR (attendee unmute allowed AND not host). A muted attendee
            // without that permission gets no action.
            if (myself.isHost() || MXUIFeatureConfig.hasUnmuteForAttendee()
                    && !myself.isHost()) {
                onAudioOptionSelected(MORE_OPTION_AUDIO_START_SELF);
            }
        } else {
            onAudioOptionSelected(MORE_OPTION_AUDIO_STOP_SELF);
        }
    }

    private void onAudioOptionSelected(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case MORE_OPTION_AUDIO_START_SELF:
                LiveMeetManager.postMeetLog(USER_ACTION, "onAudioOptionItemClick unmuteSelf");
                unmuteMyself();
                break;
            case MORE_OPTION_AUDIO_STOP_SELF:
                LiveMeetManager.postMeetLog(USER_ACTION, "onAudioOptionItemClick muteSelf");
                muteSelf();
                break;
            case MORE_OPTION_AUDIO_MUTE_ALL:
                LiveMeetManager.postMeetLog(USER_ACTION, "onAudioOptionItemClick muteAll");
                clickOnMuteAll();
                break;
            case MORE_OPTION_LEAVE_AUDIO:
                LiveMeetManager.postMeetLog(USER_ACTION, "onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
        }
    }

    protected SessionRoster getMyself() {
        return mPresenter != null ? mPresenter.getMyself() : null;
    }

    private ArrayAdapter<String> createVoiceOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        if (MXUIFeatureConfig.hasVOIP()) {
            options.put(MORE_OPTION_AUDIO_CALL_IN, R.string.Call_using_Internet_Audio);
        }
        final boolean hasTelephony = MXUIFeatureConfig.hasTelephony() && LiveMeetManager
                .getInst().hasTelephony();
        if (hasTelephony) {
            options.put(MORE_OPTION_TELEPHONY, R.string.Dial_in);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), options, 0);
    }

    private void bindHeaderViews(View mRootView) {
        headerBar = mRootView.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(OrgBranding.getInstance().getMeetNavBgColor());
        moreButton = (ImageButton) mRootView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreOptions(view);
            }
        });
        ImageButton floatingButton = (ImageButton) mRootView.findViewById(R.id
                .btn_switch_to_floating);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveMeetManager.postMeetLog(USER_ACTION, "Floating window button clicked");
                if (mMeetController != null
                        && mMeetController.getSwitchToFloatingViewActionListener() != null) {
                    mMeetController.getSwitchToFloatingViewActionListener().onAction(view, null);
                    MeetFloatingViewMgr.getInstance().switchToFloating(buildFloatingBundle(),
                            getActivity());
                } else {
                    getActivity().finish(); // simply close the current activity
                }
            }
        });
        // The floating button is hidden, but keeps its space, when the session config disables the
        // minimized view.
        if (mMeetController != null && !mMeetController.getMeetSessionConfig()
                .isMinimizeViewEnabled()) {
            floatingButton.setVisibility(View.INVISIBLE);
        }
        ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.vsTitle);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.layout_meet_title);
            // The title layout is optional; a failed inflate leaves meetTitleView null, and every
            // use checks it.
            try {
                meetTitleView = viewStub.inflate();
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.GONE);
        }
        callIdView = (TextView) mRootView.findViewById(R.id.tv_call_id);
        if (callIdView != null) {
            callIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSimpleDetail(v);
                }
            });
        }
        recordingIndicator = mRootView.findViewById(R.id.iv_rec_indication);
        if (recordingIndicator != null) {
            recordingIndicator.setVisibility(View.INVISIBLE);
        }
        lockIndicator = mRootView.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }
        chatBtnContainer = (ViewGroup) mRootView.findViewById(R.id.chat_btn_container);

        updateHeaderBar();

        recordingBanner = mRootView.findViewById(R.id.recording_banner);
        Context context = getContext();
        if (context != null && Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.Q) {
            if (AndroidUtils.isDarkMode(context)) {
                mRootView.findViewById(R.id.recording_msg_group).setBackgroundColor(Color
                        .parseColor("#232527"));
            }
        }
        // Dismissal lasts for this fragment and is carried into the floating view.
        mRootView.findViewById(R.id.recording_msg_dismiss).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                recordingMsgDismissed = true;
                recordingBanner.setVisibility(View.GONE);
            }
        });
    }

    private boolean recordingMsgDismissed = false;

    /**
     * The banner needs both: not dismissed here, and enabled by the group.
     */
    private boolean shouldShowRecordingMsg() {
        return !recordingMsgDismissed &&
                MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                        .showMeetingRecordingMsg();
    }

    private void bindControls(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);
        mBtnAudio = (ImageButton) view.findViewById(R.id.btn_voice);
        audioProgressBar = (ProgressBar) view.findViewById(R.id.progress_voice);
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioOptions(view);
            }
        });
        mBtnSpeaker = (ImageButton) view.findViewById(R.id.btn_speaker);
        if (LiveMeetManager.getInst().getMXAudioManager() != null) {
            LiveMeetManager.getInst().getMXAudioManager().updateSpeakerListeners();
        }
        setSpeakerIcon();

        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveMeetManager.postMeetLog(USER_ACTION, "SpeakerToggleBtn clicked");
                MXAudioManager mxAudioManager =
                        LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudioManager != null) {
                    boolean enable = !mxAudioManager.isSpeakerphoneOn();
                    Log.i(TAG, "onClick: changed to {}", enable);
                    mxAudioManager.forceSpeakerOn(enable);
                }
            }
        });
        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onEndMeetClicked(view);
            }
        });
        videoLayout = (ViewGroup) view.findViewById(R.id.layout_video);
        mBtnVideo = (ImageButton) view.findViewById(R.id.btn_video);
        mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        mBtnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraOptions(mBtnVideo);
            }
        });
        mBtnSharing = (ImageButton) view.findViewById(R.id.btn_sharing);
        mBtnSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LiveMeetManager.postMeetLog(USER_ACTION, "Share button clicked");
                final boolean active = isFileShareActive() || isScreenSharing() || isCoBrowsing();
                if (active) {
                    onShareButtonPressed(v);
                } else {
                    showShareMenu(mBtnSharing);
                }
            }
        });
        footChatLayout = (ViewGroup) view.findViewById(R.id.layout_foot_chat);
        sharingLayout = (ViewGroup) view.findViewById(R.id.layout_sharing);
        moreLayout = (ViewGroup) view.findViewById(R.id.layout_more);
        updateFooterBar();

        // Buttons go to the creation callbacks after setup. From then on, setAudioButtonStatus()
        // and setSpeakerIcon() leave them alone.
        if (mMeetController != null && mMeetController.getOnAudioButtonCreatedCallback() != null) {
            mMeetController.getOnAudioButtonCreatedCallback().onCompleted(mBtnAudio);
        }
        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback()
                != null) {
            mMeetController.getOnSpeakerButtonCreatedCallback().onCompleted(mBtnSpeaker);
        }
    }

    /**
     * Active sharing: the presenter manages it, the host may force-stop someone else's, and others
     * only get a warning.
     */
    private void onShareButtonPressed(View view) {
        if (LiveMeetManager.getInst().isPresenter()) {
            handleActiveSharing();
        } else {
            if (LiveMeetManager.getInst().isHost()) {
                showForceStopSharingDialog();
            } else {
                showSharingWarningDialog();
            }
        }
    }

    private void handleActiveSharing() {
        if (isFileShareActive()) {
            showShareOptionsMenu();
        } else if (isScreenSharing()) {
            showStopSharingMenu();
        } else if (isCoBrowsing()) {
            showStopCoBrowseMenu();
        }
    }

    private void showStopCoBrowseMenu() {
        final ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(MORE_OPTION_STOP_CO_BROWSING, R.string
                .Stop_Co_Browsing));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr
                .getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
            builder.a(ApplicationDelegate.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new ActionSheet.b() {
                @Override
                public void a(ActionSheet actionSheet, int index) {
                    if (mPresenter != null) {
                        mPresenter.stopCoBrowse();
                    }
                }

                @Override
                public void a(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            builder.a(actions);
            builder.b("action_sheet");
            builder.b();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem action = actions.get(i);
                popupMenu.getMenu().add(0, action.a(), 0, action.b());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mPresenter != null) {
                        mPresenter.stopCoBrowse();
                    }
                    return true;
                }
            });

            popupMenu.show();
        }
    }

    private void showStopSharingMenu() {
        final ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(MORE_OPTION_STOP_SCREEN_SHARING, R.string.Stop_Sharing));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr
                .getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
            builder.a(ApplicationDelegate.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new ActionSheet.b() {
                @Override
                public void a(ActionSheet actionSheet, int index) {
                    onScreenShareItemSelected(mBtnSharing, index);
                }

                @Override
                public void a(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            builder.a(actions);
            builder.b("action_sheet");
            builder.b();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem action = actions.get(i);
                popupMenu.getMenu().add(0, action.a(), 0, action.b());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onScreenShareItemSelected(mBtnSharing, item.getItemId());
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    protected void onShareOptionItemClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        switch (actionId) {
            case SHARE_OPTION_FILES:
                // Every share option is refused while another participant shares; each type shows
                // its own warning.
                if (isOtherSharing()) {
                    showFileSharingWarning();
                    break;
                }
                LiveMeetManager.postMeetLog(USER_ACTION, "onShareOptionItemClick shareDocument");
                if (mMeetController != null
                        && mMeetController.getAddSharingFilesActionListener() != null) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (mMeetController != null
                        && mMeetController.get2FAActionListener() != null) {
                    mMeetController.get2FAActionListener()
                            .onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                                @Override
                                public void onCompleted(Boolean aBoolean) {
                                    Log.i(TAG,
                                            "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}",
                                            aBoolean);
                                    showImportFileDialog();
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    Log.e(TAG,
                                            "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                            errCode, errMsg);
                                }
                            });

                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }
                break;
            case SHARE_OPTION_HISTORY_FILES:
                if (isOtherSharing()) {
                    showFileSharingWarning();
                    break;
                }
                //share history files in sharing panel
                if (LiveMeetManager.getInst().hasFiles()) {
                    shareExistingFiles();
                }
                break;
            case SHARE_OPTION_SCREEN:
                if (isOtherSharing()) {
                    showScreenShareDeniedAlert();
                    break;
                }
                LiveMeetManager.postMeetLog(USER_ACTION, "onShareOptionItemClick shareScreen");
                if (Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
                    startScreenSharing();
                } else {
                    showScreenShareBlockedDialog();
                }
                break;
            case SHARE_OPTION_CO_BROWSE:
                if (isOtherSharing()) {
                    showCoBrowseWarning();
                    break;
                }
                startCoBrowse();
                break;
        }
    }

    private static final int MORE_OPTION_INVITE = 0;
    private static final int MORE_OPTION_PARTICIPANT = 1;
    private static final int MORE_OPTION_CHOOSE_VIRTUAL_BG = 2;
    private static final int MORE_OPTION_MUTE_ALL = 3;
    private static final int MORE_OPTION_LOCK = 4;
    private static final int MORE_OPTION_UNLOCK = 5;
    private static final int MORE_OPTION_START_RECORD = 6;
    private static final int MORE_OPTION_STOP_RECORD = 7;
    private static final int MORE_OPTION_RESUME_RECORD = 8;
    private static final int MORE_OPTION_COPY_MEET_LINK = 9;
    private static final int MORE_OPTION_SMS_MEET_LINK = 10;
    private static final int MORE_OPTION_LEAVE_AUDIO_ITEM = 11;
    private static final int MORE_OPTION_CAMERA_FRONT = 101;
    private static final int MORE_OPTION_CAMERA_BACK = 102;
    private static final int MORE_OPTION_STOP = 103;
    private static final int MORE_OPTION_STOP_SHARING = 104;
    private static final int MORE_OPTION_ADD_FILE = 105;
    private static final int MORE_OPTION_STOP_SCREEN_SHARING = 106;
    private static final int MORE_OPTION_AUDIO_START_SELF = 107;
    private static final int MORE_OPTION_AUDIO_STOP_SELF = 108;
    private static final int MORE_OPTION_AUDIO_MUTE_ALL = 109;
    private static final int MORE_OPTION_LEAVE_AUDIO = 110;
    private static final int MORE_OPTION_STOP_CO_BROWSING = 114;
    /**
     * Shares 101 and 102 with the camera ids; these values are read only in
     * onVoiceMenuItemSelected(), so they never meet.
     */
    private static final int MORE_OPTION_AUDIO_CALL_IN = 101;
    private static final int MORE_OPTION_TELEPHONY = 102;

    private static final int SHARE_OPTION_FILES = 3;
    private static final int SHARE_OPTION_SCREEN = 4;
    private static final int SHARE_OPTION_CO_BROWSE = 5;
    /**
     * Ids from the share menus, passed to onShareOptionItemClick().
     */
    private static final int SHARE_OPTION_HISTORY_FILES = 2020;

    private void startRecordingClicked() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnStartRec");
        startRecording();
    }

    private void stopRecordingClicked() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnStopRec");
        pauseRecording();
    }

    /**
     * Fetches only while no URL is cached. A failed request leaves it null, so the next
     * recording-status refresh tries again.
     */
    private void fetchRecordingUrl() {
        if (recordingPublicUrl == null) {
            LiveMeetManager.getInst()
                    .fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(
                                String url,
                                String first,
                                String second) {
                            recordingPublicUrl = url;
                        }

                        @Override
                        public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                        }
                    });
        }
    }

    private void resumeRecordingClicked() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnResumeRec");
        startRecording();
    }

    private void showShareMenu(View anchor) {
        MEPCoreManager coreManager = MEPCoreManager.getInstance();
        final boolean canShareFile =
                coreManager.getACLManager().canShareFile()
                        && MXUIFeatureConfig.hasShareDocument();
        final boolean canShareScreen =
                coreManager.getACLManager().canShareScreen()
                        && MXUIFeatureConfig.hasShareScreen();
        final boolean enableCBProxy = coreManager.getGroupManager()
                .getGroupObject().enableCBProxy();
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr
                .getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ArrayList<ActionItem> actions = new ArrayList<>();
            if (canShareFile && LiveMeetManager.getInst().hasFiles()) {
                actions.add(new ActionItem(SHARE_OPTION_HISTORY_FILES, R
                        .string.Previously_Shared_Files));
            }
            if (enableCBProxy) {
                actions.add(new ActionItem(SHARE_OPTION_CO_BROWSE, R
                        .string.Co_Browse));
            }
            if (canShareFile) {
                actions.add(new ActionItem(SHARE_OPTION_FILES, R
                        .string.Share_Pages));
            }
            if (canShareScreen) {
                actions.add(new ActionItem(SHARE_OPTION_SCREEN, R
                        .string.Share_Screen));
            }
            final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
            builder.a(ApplicationDelegate.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new ActionSheet.b() {
                @Override
                public void a(ActionSheet actionSheet, int index) {
                    onShareOptionItemClick(index);
                }

                @Override
                public void a(ActionSheet actionSheet, boolean isCancel) {

                }
            });
            builder.a(actions);
            builder.b("action_sheet");
            builder.b();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
            Menu menu = popupMenu.getMenu();
            // The popup keeps "Previously shared files" but disables and greys it when there are
            // no files. The action sheet leaves it out entirely.
            if (canShareFile) {
                MenuItem item =
                        menu.add(0, SHARE_OPTION_HISTORY_FILES, 0, R
                                .string.Previously_Shared_Files);
                if (!LiveMeetManager.getInst().hasFiles()) {
                    item.setEnabled(false);
                    SpannableString string = new SpannableString(item.getTitle());
                    string.setSpan(new ForegroundColorSpan(
                                    getResources().getColor(R.color.mxCommon3_40)),
                            0,
                            string.length(),
                            0);
                    item.setTitle(string);
                }
            }
            if (enableCBProxy) {
                menu.add(0, SHARE_OPTION_CO_BROWSE, 0, R.string.Co_Browse);
            }
            if (canShareFile) {
                menu.add(0, SHARE_OPTION_FILES, 0, R.string.Share_Pages);
            }
            if (canShareScreen) {
                menu.add(0, SHARE_OPTION_SCREEN, 0, R.string.Share_Screen);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionItemClick(item.getItemId());
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    private void showShareOptionsMenu() {
        final ArrayList<ActionItem> actionList = new ArrayList<>();
        if (MXUIFeatureConfig.hasShareDocument()) {
            actionList.add(new ActionItem(MORE_OPTION_ADD_FILE, R.string.Add_File));
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            actionList.add(new ActionItem(MORE_OPTION_STOP_SHARING, R.string
                    .Stop_Sharing));
        }
        if (actionList.size() > 0) {
            if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr
                    .getInstance().isEnabled(R.bool.enable_action_sheet)) {
                final ActionSheet.d builder = ActionSheet.a(getContext(), getFragmentManager());
                builder.a(ApplicationDelegate.getString(R.string.Cancel));
                builder.a(true);
                builder.a(new ActionSheet.b() {
                    @Override
                    public void a(ActionSheet actionSheet, int index) {
                        onFileShareItemSelected(mBtnSharing, index);
                    }

                    @Override
                    public void a(ActionSheet actionSheet, boolean isCancel) {
                    }
                });
                builder.a(actionList);
                builder.b("action_sheet");
                builder.b();
            } else {
                PopupMenu actionsMenu = new PopupMenu(getContext(), mBtnSharing);
                for (int i = 0; i < actionList.size(); i++) {
                    ActionItem action = actionList.get(i);
                    actionsMenu.getMenu().add(0, action.a(), 0, action.b());
                }
                actionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onFileShareItemSelected(mBtnSharing, item.getItemId());
                        return false;
                    }
                });
                actionsMenu.show();
            }
        }
    }

    private void onFileShareItemSelected(View v, int itemId) {
        if (itemId == MORE_OPTION_ADD_FILE) {
            LiveMeetManager.postMeetLog(USER_ACTION, "onFileShareItemClick addFile");
            if (mMeetController != null
                    && mMeetController.getAddSharingFilesActionListener() != null) {
                mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
            } else if (mMeetController != null
                    && mMeetController.get2FAActionListener() != null) {
                mMeetController.get2FAActionListener()
                        .onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean aBoolean) {
                                Log.i(TAG,
                                        "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}",
                                        aBoolean);
                                showImportFileDialog();
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.e(TAG,
                                        "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                        errCode, errMsg);
                            }
                        });
            } else {
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                showImportFileDialog();
            }
        } else if (itemId == MORE_OPTION_STOP_SHARING) {
            LiveMeetManager.postMeetLog(USER_ACTION, "onFileShareItemClick stopFileSharing");
            stopSharing(false);
        }
    }

    protected void showImportFileDialog() {
        if (mShareHelper != null) {
            mShareHelper.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    private void shareExistingFiles() {
        if (mPresenter != null) {
            mPresenter.startShareExistFiles();
        }
    }

    private void startCoBrowse() {
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class,
                StartCoBrowseFragment.class.getName(), null);
    }

    private void forceEndFilePresenting(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndFilePresenting(callback);
        }
    }

    private void forceEndScreenSharing(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndScreenSharing(callback);
        }
    }

    private void stopSharing(boolean isScreen) {
        Log.d(TAG, "stopSharing()");
        if (mPresenter != null) {
            mPresenter.stopSharing(isScreen);
        }
        if (isScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent service = new Intent(getContext(), ScreenShareService.class);
            getContext().stopService(service);
        }
    }

    private void onScreenShareItemSelected(View v, int itemId) {
        if (itemId == MORE_OPTION_STOP_SCREEN_SHARING) {
            LiveMeetManager.postMeetLog(USER_ACTION, "onScreenShareItemClick stopScreenSharing");
            stopSharing(true);
        }
    }

    private void onVideoOptionSelected(int actionId) {
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            case MORE_OPTION_CAMERA_FRONT:
                LiveMeetManager.postMeetLog(USER_ACTION,
                        "onVideoOptionItemClick, frontCamera");
                int cameraFrontId = MXCamerasUtil.getFrontCameraId();
                // getFrontCameraId() returns -1 on devices without a front camera, so the back
                // camera is used.
                if (cameraFrontId == -1) {//if front has no camera
                    cameraFrontId = MXCamerasUtil.getBackCameraId();//else show back
                }
                openCameraWithPermission(cameraFrontId);
                break;
            case MORE_OPTION_CAMERA_BACK:
                LiveMeetManager.postMeetLog(USER_ACTION,
                        "onVideoOptionItemClick, backCamera");
                openCameraWithPermission(MXCamerasUtil.getBackCameraId());
                break;
            case MORE_OPTION_STOP:
                LiveMeetManager.postMeetLog(USER_ACTION,
                        "onVideoOptionItemClick, closeCamera");
                turnOffCamera();
                break;
        }
    }

    private void turnOffCamera() {
        if (mPresenter != null) {
            mPresenter.turnoffCamera();
        }
    }

    private void openCameraWithPermission(final int cameraId) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(
                activity,
                ID_REQUEST_PERMISSION_CAMERA,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        startCamera(cameraId);
                    }
                });

    }

    private void startCamera(int cameraId) {
        if (mPresenter != null) {
            mPresenter.turnOnCamera(cameraId);
        }
    }

    private void copyMeetLink() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Copied_Successfully);
        }
    }

    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }
        Bundle bundle = new Bundle();
        UIDevice.showAdaptiveUI(
                ApplicationDelegate.getContext(),
                Navigator.getActivity(8),
                DialInFragment.class.getName(),
                bundle);
    }

    protected void startVoIP() {
        LiveMeetManager.postMeetLog(USER_ACTION, "startVoIP()");
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(
                activity,
                RECORD_AUDIO_PERMISSION_REQUEST_CODE,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        // Joins muted or unmuted per config, only after audio permissions are
                        // granted.
                        joinAudio(MXUIFeatureConfig.joinMeetWithMuted());
                    }
                });
    }

    private void joinAudio(final boolean mutedMode) {
        if (mPresenter != null) {
            mPresenter.joinAudioConf(mutedMode);
        }
    }

    private void leaveAudio() {
        if (mPresenter != null) {
            mPresenter.leaveAudioConf();
        }
    }

    /**
     * actionId is the key chosen in createMoreOptions(); values outside that set are ignored.
     */
    private void onMoreOptionSelected(int actionId) {
        switch (actionId) {
            case MORE_OPTION_INVITE:
                // Invite stops here when the session owner limitation is already reached for the
                // member count minus one.
                if (UserCapUtil.checkSessionOwnerLimitationEqual(
                        true, LiveMeetManager.getInst().getBinderObject().getMembers(true)
                                .size() - 1)) {
                    return;
                }
                String meetId = LiveMeetManager.getInst().getMeetId();
                MeetSessionControllerImpl controller =
                        (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                                .getObject(meetId, "MeetSessionController");
                // Invite is handled by the first match: the controller's listener, then the static
                // invite listener, then the built-in invite broadcast.
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                } else if (LiveMeetManager.getInviteListener() != null) {
                    Log.i(TAG, "click invite: notify callback");
                    LiveMeetManager.getInst().getMeetObj(new Interactor.Callback<Meet>() {
                        @Override
                        public void onCompleted(Meet result) {
                            LiveMeetManager.getInviteListener().onAction(null, result);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // A failed meet lookup still notifies the listener, with a null meet.
                            LiveMeetManager.getInviteListener().onAction(null, null);
                        }
                    });
                } else {
                    final List<BinderMember> members = LiveMeetManager.getInst().getBinderObject()
                            .getMembers(true);
                    List<BinderMember> teams = new ArrayList<BinderMember>();
                    if (mPresenter != null) {
                        teams = mPresenter.getTeams();
                    }

                    final Bundle bundle = new Bundle();

                    boolean enablePrivateMeet = MEPCoreManager.getInstance()
                            .getGroupManager()
                            .getGroupObject()
                            .isPrivateMeetingEnabled();

                    List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
                    List<Parcelable> all = new ArrayList<>();
                    if (participants != null && !participants.isEmpty()) {
                        List<EntityVO> invitedList = new ArrayList<EntityVO>();
                        for (Participant participant : participants) {
                            if (participant instanceof SessionRoster) {
                                SessionRoster roster = (SessionRoster) participant;
                                // Pure call-in users are left out of the already-invited list.
                                if (!roster.isPureCallinUser()) {
                                    EntityVO userObjectVO = new UserObjectVO();
                                    userObjectVO.setItemId(roster.getId());
                                    userObjectVO.setObjectId(roster.getObjectId());
                                    invitedList.add(userObjectVO);
                                }
                            }
                        }
                        for (BinderMember teamMember : teams) {
                            EntityVO vo = new UserObjectVO();
                            vo.setItemId(teamMember.getId());
                            vo.setObjectId(teamMember.getObjectId());
                            invitedList.add(vo);
                        }
                        // The already-invited extra is added only when the meet reports
                        // participants; teams alone do not add it.
                        bundle.putParcelable("extra_invited_members", Parcels.wrap(
                                invitedList));
                    }

                    for (BinderMember member : members) {
                        all.add(Parcels.wrap(BinderMemberVO.from(member)));
                    }

                    for (BinderMember member : teams) {
                        all.add(Parcels.wrap(UserTeamVO.from(member.getTeam())));
                    }
                    bundle.putBoolean("invite_support_email", true);
                    bundle.putBoolean("invite_enable_private_meeting", enablePrivateMeet);
                    bundle.putParcelableArrayList("initial_members",
                            new ArrayList<>(all));
                    Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                    intent.putExtra("invite_type", 5);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            case MORE_OPTION_PARTICIPANT:
                showParticipantList();
                break;
            case MORE_OPTION_CHOOSE_VIRTUAL_BG:
                onChooseVirtualBackground();
                break;
            case MORE_OPTION_MUTE_ALL:
                clickOnMuteAll();
                break;
            case MORE_OPTION_LOCK:
                lockMeetAccess();
                break;
            case MORE_OPTION_UNLOCK:
                unlockMeet();
                break;
            case MORE_OPTION_START_RECORD:
                startRecordingClicked();
                break;
            case MORE_OPTION_STOP_RECORD:
                stopRecordingClicked();
                break;
            case MORE_OPTION_RESUME_RECORD:
                resumeRecordingClicked();
                break;
            case MORE_OPTION_COPY_MEET_LINK:
                copyMeetLink();
                break;
            case MORE_OPTION_SMS_MEET_LINK:
                sendMeetLinkBySms();
                break;
            case MORE_OPTION_LEAVE_AUDIO_ITEM:
                onAudioOptionSelected(MORE_OPTION_LEAVE_AUDIO);
                break;
        }
    }

    private void sendMeetLinkBySms() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnSMSLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            LocalSMSClient.send(getContext(), mMeetLink);
        }
    }

    private void showParticipantList() {
        LiveMeetManager.postMeetLog(USER_ACTION, "clickOnParticipants");
        UIDevice.showAdaptiveUI(
                getActivity(),
                Navigator.getActivity(8),
                ParticipantListFragment.class.getName(),
                null);
    }

    private void startRecording() {
        if (mPresenter != null) {
            mPresenter.startRecording();
        }
    }

    private void pauseRecording() {
        if (mPresenter != null) {
            mPresenter.pauseRecording();
        }
    }

    private void onChooseVirtualBackground() {
        Log.d(TAG, "clickOnChooseVirtualBg: ");
    }

    @Override
    public void showMeetFilesSaved(UserBinder target, BinderFolder parentFolder) {
        Log.i(TAG, "showMeetFilesSaved: ");
        SnackbarUtil.show(footerBar, getString(R.string.Files_saved), -1);
        meetFilesSaveTask = new MeetFilesSaveTask(target, parentFolder);
        // The meet is left 500 ms after "Files saved"; the folder is broadcast later, from
        // onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePostSaveFiles();
            }
        }, 500);
    }

    @Override
    public void showMeetFilesSaving() {
        SnackbarUtil.show(footerBar, R.string.Saving, 0);
    }

    @Override
    public void showMeetFilesSaveError() {
        Log.i(TAG, "showMeetFilesSaveError: ");
        handlePostSaveFiles();
    }

    /**
     * After a passive end, the save handler is notified instead of leaving the meet again.
     */
    private void handlePostSaveFiles() {
        Log.i(TAG, "onPostSaveFiles: ");
        if (LiveMeetManager.getInst().isMeetEndedPassively()) {
            Log.i(TAG, "onPostSaveFiles: ended passively");
            LiveMeetManager.getInst().notifySaveMeetFilesHandler(true);
        } else if (mPresenter != null) {
            Log.i(TAG, "onPostSaveFiles: end directly");
            mPresenter.leaveMeet();
        }
    }

    protected void endOrLeaveMeet() {
        if (mPresenter != null) {
            mPresenter.leaveMeet();
        }
    }

    private void endDirectly() {
        Log.i(TAG, "endDirectly: ");
        if (LiveMeetManager.getInst().isInCall()) {
            stopRingbackTone();
        }
        endOrLeaveMeet();
    }

    private boolean hasFileToSave() {
        return mPresenter != null && mPresenter.hasFileToSave();
    }

    private void onEndMeetClicked(View view) {
        LiveMeetManager.postMeetLog(USER_ACTION, "Exit button clicked");
        // A registered end/leave listener takes over the button completely.
        if (mMeetController != null
                && mMeetController.getEndOrLeaveMeetActionListener() != null) {
            mMeetController.getEndOrLeaveMeetActionListener().onAction(view, null);
            return;
        }
        // In a call, confirmation is asked only when there are files to save. Outside a call it is
        // always asked.
        if (LiveMeetManager.getInst().isInCall()) {
            if (hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile()) {
                showEndOptions(view);
            } else {
                stopRingbackTone();
                endOrLeaveMeet();
            }
        } else {
            showEndOptions(view);
        }
    }

    private void showEndOptions(View anchor) {
        if (getActivity() != null) {
            BrandingAlertDialog.Builder builder =
                    new BrandingAlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            if (isHost()) {
                buildEndOptions(builder);
            } else {
                buildLeaveOptions(builder);
            }
            AlertDialog dialog = builder.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ApplicationDelegate.getColor(R.color.mxRed));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(OrgBranding.getInstance().getBrandingColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        } else {
            Log.w(TAG, "showEndOptions: cannot get current activity!");
        }
    }

    private void buildEndOptions(AlertDialog.Builder builder) {
        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LiveMeetManager.postMeetLog(USER_ACTION, "EndOrLeave button clicked");
                    SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
                    // Anonymous users never get the save prompt.
                    boolean isAnonymous = myRoster != null && myRoster.isAnonymous();
                    boolean saveBinder = hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile();
                    Log.i(TAG, "buildEndOptions: saveBinder={}, isAnonymous={}", saveBinder,
                            isAnonymous);
                    if (saveBinder && !isAnonymous) {
                        Log.i(TAG, "buildEndOptions: prompt to save files");
                        SelectBinderPresenterImpl presenter = new SelectBinderPresenterImpl();
                        presenter.initialize(null);
                        presenter.retrieveBinders(new Interactor.Callback<List<UserBinder>>() {
                            @Override
                            public void onCompleted(List<UserBinder> binders) {
                                // Read-only binders are removed first. The prompt appears only if
                                // a writable binder is left, and also when the list fails to load.
                                SelectBinderPresenterImpl.removeReadOnlyBinders(binders, 0);
                                if (binders != null && !binders.isEmpty()) {
                                    Log.i(TAG, "buildEndOptions: save files");
                                    promptSavingFiles();
                                } else {
                                    endDirectly();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "retrieveBinders: errorCode={}, message={}",
                                        errorCode, message);
                                promptSavingFiles();
                            }
                        });
                    } else {
                        Log.i(TAG, "buildEndOptions: end directly");
                        endDirectly();
                    }
                }
                dialogInterface.dismiss();
            }
        };
        builder.setPositiveButton(R.string.End, clickListener);
        builder.setNegativeButton(R.string.Cancel, clickListener);
    }

    private void buildLeaveOptions(AlertDialog.Builder builder) {
        builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LiveMeetManager.postMeetLog(USER_ACTION, "EndOrLeave button clicked");
                    endOrLeaveMeet();
                }
                dialogInterface.dismiss();
            }
        };
        builder.setPositiveButton(R.string.Leave, clickListener);
        builder.setNegativeButton(R.string.Cancel, clickListener);
    }

    private void buildSaveFilesDialog(BrandingAlertDialog.Builder builder) {
        builder.setTitle(R.string.title_save_files);
        builder.setMessage(R.string.save_meeting_files);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LiveMeetManager.postMeetLog(USER_ACTION, "Save button clicked");
                    showSaveBinderPicker();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    LiveMeetManager.postMeetLog(USER_ACTION, "EndOrLeave button clicked");
                    endDirectly();
                }
                dialogInterface.dismiss();
            }
        };
        builder.setPositiveButton(R.string.Save, clickListener);
        builder.setNegativeButton(R.string.dont_save, clickListener);
    }

    private void lockMeetAccess() {
        if (mPresenter != null) {
            mPresenter.lockMeet();
        }
    }

    private void unlockMeet() {
        if (mPresenter != null) {
            mPresenter.unLockMeet();
        }
    }

    private void muteSelf() {
        if (mPresenter != null) {
            mPresenter.muteMyself();
        }
    }

    private void unmuteMyself() {
        if (mPresenter != null) {
            mPresenter.unmuteMyself();
        }
    }

    private static boolean isSharingEnabled() {
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        return groupObject.canShareFile()
                || groupObject.canShareScreen()
                || groupObject.enableCBProxy();
    }

    private void onVoiceMenuItemSelected(int actionId) {
        if (actionId == MORE_OPTION_AUDIO_CALL_IN) {
            LiveMeetManager.postMeetLog(USER_ACTION, "onVoiceMenuItemClick callUsingInternet");
            startVoIP();
        } else if (actionId == MORE_OPTION_TELEPHONY) {
            LiveMeetManager.postMeetLog(USER_ACTION, "onVoiceMenuItemClick callUsingTelephony");
            showDialInDialog();
        }
    }

    /**
     * Only the vertical position is shifted, by the sharing fragment's screen Y. For example, top
     * 50 and bottom 90 with the fragment at y=120 become 170 and 210. Without a sharing fragment
     * the rect is unchanged.
     */
    protected RectF adjustRectF(RectF rectF) {
        RectF result = new RectF(rectF);
        int[] location = new int[2];

        if (sharingFragment != null) {
            sharingFragment.getLocationOnScreen(location);
        }

        result.top += location[1];
        result.bottom += location[1];
        return result;
    }

    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG,
                "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" +
                        rectF + "]");
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        // The popup and image view are built once and reused for every show and hide.
        if (bubbleIndicatorPopup == null) {
            bubbleIndicatorView = new ImageView(getContext());

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(size, size);


            bubbleIndicatorView.setLayoutParams(params);
            bubbleIndicatorView.getLayoutParams().height = size;
            bubbleIndicatorView.getLayoutParams().width = size;
            bubbleIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            bubbleIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            bubbleIndicatorPopup =
                    new PopupWindow(bubbleIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        AnimationDrawable animationDrawable =
                (AnimationDrawable) bubbleIndicatorView.getDrawable();
        if (isShow) {
            // Centres the indicator on the rect. For example, size 40 gives offset 20, so a centre
            // of (300, 420) places the popup at (280, 400).
            int offset = size / 2;
            RectF rect = adjustRectF(rectF);

            bubbleIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.TOP | Gravity.LEFT,
                    (int) rect.centerX() - offset,
                    (int) rect.centerY() - offset);

            animationDrawable.start();
        } else {
            animationDrawable.stop();
            bubbleIndicatorPopup.dismiss();
        }
    }

    @Override
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(canUndo);
            sharingFragment.setRedoEnabled(canRedo);
        }
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if (tooltipWindow != null && tooltipWindow.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            tooltipWindow.dismiss();
            tooltipWindow = null;
        }
    }

    @Override
    public void onEditSignature() {
    }

    @Override
    public void onPickImage() {
        if (sharingFragment != null && sharingFragment.getActionPanel()
                .isLastActiveImage()) { //If is the same image, just return.
            return;
        }
        // Set only after permissions are granted and cleared when REQUEST_PICK_IMAGE returns. This
        // blocks a second picker while one is open.
        if (imagePickPending) { //Prevent click multiple times.
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(
                activity,
                ID_REQUEST_PERMISSION_PICK_IMAGE,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        imagePickPending = true;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                });
    }

    @Override
    public void onShowAnnotContextMenu(RectF rect, ShapeDrawStyle shapeDrawStyle,
            boolean isMultipleSelect) {
        if (annotationMenuView == null) {
            annotationMenuView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.popup_annotation_select_context_control, null);

            annotationMenuView.findViewById(R.id.btnDelete)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sharingFragment != null) {
                                sharingFragment.deleteSelectedElement();
                            }
                        }
                    });

            annotationMenuView.findViewById(R.id.btnDone)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sharingFragment != null) {
                                sharingFragment.doneSelectedElement();
                            }
                        }
                    });
            bringToFrontSplit = annotationMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = annotationMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) annotationMenuView
                    .findViewById(R.id.btnBringToFront);
            editButton = (Button) annotationMenuView
                    .findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectedElementToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelectedElement();
                    }
                }
            });
        }
        // A showing tooltip is left untouched, including its buttons and position.
        if (tooltipWindow != null && tooltipWindow.isShowing()) {
            return;
        }
        Log.d(TAG,
                "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                rect, shapeDrawStyle, isMultipleSelect);

        // Signature, text and audio bubbles can be edited and brought to front. Other shapes can't
        // be edited, and can be brought to front only when a single shape is selected.
        if (shapeDrawStyle == ShapeDrawStyle.Signature || shapeDrawStyle == ShapeDrawStyle.Text ||
                shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }

        // The rect is applied only when the tooltip is built. onHideAnnotSelectContextMenu() drops
        // it, so the next show rebuilds it at the new rect.
        if (tooltipWindow == null) {
            tooltipWindow = new TooltipPopupWindow(annotationMenuView, ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT).setWindowPosition(4)
                    .setRectF(adjustRectF(rect)).setBackgroundColor(Color.BLACK);
        }
        tooltipWindow.show(getActivity().getWindow().getDecorView());
    }

    private void notifyMeetFilesSaved(UserBinder target, BinderFolder parentFolder) {
        Log.i(TAG, "notifyMeetFilesSaved: target={}, parent={}", target, parentFolder);
        Intent intent = new Intent(SdkIntent.ACTION_OPEN_FOLDER);
        if (target != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(target);
            intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        }
        if (parentFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(parentFolder);
            intent.putExtra("BinderFolderVO", Parcels.wrap(vo));
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onInviteDone() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (id == R.id.dialpad_floating_action_button) {
            onEndMeetClicked(v);
        }
    }

    private MeetFilesSaveTask meetFilesSaveTask;

    /**
     * Holds the save target until onDestroy broadcasts it after the meet ends.
     */
    private class MeetFilesSaveTask {
        private final UserBinder binder;
        private final BinderFolder folder;

        MeetFilesSaveTask(UserBinder b, BinderFolder f) {
            binder = b;
            folder = f;
        }

        void notifyFilesSaved() {
            notifyMeetFilesSaved(binder, folder);
        }
    }

    @Override
    public void onClickUp() {
        if (null == mainFlipper) {
            return;
        }
        if (mainFlipper.getDisplayedChild() == 2) {
            onSharingTapped();
        }
    }

    /**
     * Taps on the sharing panel are ignored while annotating, so controls stay hidden.
     */
    private void onSharingTapped() {
        if (annotating) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setControlsVisible(!controlsVisible);
    }

    protected enum E_SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        E_SessionStateChange(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    private static final int ID_REQUEST_PERMISSION_PICK_IMAGE = 20151;
    private static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 20190;
    private static final int ID_REQUEST_PERMISSION_CAMERA = 20210;
    private static final int ID_REQUEST_PERMISSION_SAVE_IMAGE = 20220;

    private static final int REQUEST_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_PICK_IMAGE = 201;
    private static final int REQUEST_ADD_BUBBLE_AUDIO = 203;
    private static final int REQUEST_SELECT_FOLDER = 1000;
    private static final int REQUEST_MEDIA_PROJECTION = 8210;

    private static final int MSG_UPDATE_DURATION = 1004;
    private static final int MSG_UPDATE_STATE = 1002;
    private static final int MSG_FINISH = 2;

    private static final String ARG_PANEL_ID = "panel_id";
    private static final String ARG_REC_MSG_DISMISS = "rec_msg_dismiss";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (AndroidUtils.isAndroidM()) {
                if (Settings.canDrawOverlays(getContext())) {
                    Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                } else {
                    Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            imagePickPending = false;
            if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                String pickedFilePath = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                if (pickedFilePath != null) {
                    sharingFragment.addImageAnnotation(pickedFilePath);
                } else {
                    Log.e(TAG, "The image path is null when add image annotation.");
                }
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d(TAG, "Failed to start screen share, request denied by user.");
                return;
            }
            Context context = getActivity();
            if (context == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            // From Android 10 a MediaProjection must be held by a foreground service. The service
            // gets the consent result and code, and the projection reaches the presenter when the
            // binding connects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent service = new Intent(getContext(), ScreenShareService.class);
                service.putExtra("result_code", resultCode);
                service.putExtra("data", data);
                Log.d(TAG, "startForegroundService()");
                getContext().startForegroundService(service);
                getContext().bindService(service, screenShareConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Before Android 10 the projection is created here directly from the consent
                // result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager)
                                    context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection mp = mediaProjectionManager
                            .getMediaProjection(resultCode, data);
                    if (mPresenter != null) {
                        mPresenter.startScreenSharing(mp);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode != Activity.RESULT_OK) {
                String tag = TAG;
                Log.i(tag, "onActivityResult: REQUEST_CODE_SELECT_FOLDER, user canceled");
                if (LiveMeetManager.getInst().isMeetEndedPassively()) {
                    Log.i(tag, "onActivityResult: ended passively");
                    LiveMeetManager.getInst().notifySaveMeetFilesHandler(true);
                } else {
                    CallSession session =
                            MXAudioCallManager.getInstance().getCallSession();
                    if (session != null) {
                        // Cancelling the folder picker hangs up a 1:1 call only when it has no
                        // state, no answer or was declined.
                        if (session.getCallState() == null
                                || session.getCallState() == CallState.NO_ANSWER
                                || session.getCallState() == CallState.DECLINED) {
                            Log.i(tag, "onActivityResult: hangup call");
                            session.hangup(null);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_BUBBLE_AUDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (sharingFragment != null) {
                    BubbleTagData tagData = data.getParcelableExtra("BubbleTagData");
                    sharingFragment.saveAudioBubble(tagData);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The share helper sees every result, including codes already handled above.
        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A presenter sharing their own screen gets child 0 rather than the normal controls (1).
     */
    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        boolean shareScreen =
                LiveMeetManager.getInst().isScreenSharingStarted()
                        && LiveMeetManager.getInst().isPresenter();
        if (shareScreen) {
            if (mainFlipper != null) {
                if (mainFlipper.getDisplayedChild() != 0) {
                    mainFlipper.setDisplayedChild(0);
                }
            }
        } else {
            if (mainFlipper != null) {
                if (mainFlipper.getDisplayedChild() != 1) {
                    mainFlipper.setDisplayedChild(1);
                }
            }
        }
        setControlsVisible(true);
    }

    private void switchToSharingPanel() {
        if (LiveMeetManager.getInst().isPresenter()) {
            setSharingButtonSelected(true);
        }
        if (mainFlipper != null) {
            if (mainFlipper.getDisplayedChild() != 2) {
                mainFlipper.setDisplayedChild(2);
            }
        }
        sharingFragment.refreshAnnotationToolbar();
        sharingFragment.checkVideoPresentMode();
        setControlsVisible(true);
    }

    /**
     * Panel 2 falls back to the meet controls when no sharing is in progress. Toolbars are
     * refreshed after every switch.
     */
    @Override
    public void switchToPanel(int panel) {
        switch (panel) {
            case 1:
                switchToMeetControl();
                break;
            case 2:
                if (LiveMeetManager.getInst().isSharingInProgress()) {
                    switchToSharingPanel();
                } else {
                    switchToMeetControl();
                }
                break;
            case 3:
                switchToVideoPanel();
                break;
        }
        refreshToolbars();
    }

    private void switchToVideoPanel() {
        Log.d(TAG, "switchToVideoPanel()");
        if (!MXUIFeatureConfig.hasVideo()) {
            return;
        }
        if (mainFlipper != null) {
            if (mainFlipper.getDisplayedChild() != 3) {
                mainFlipper.setDisplayedChild(3);
            }
        }
        setControlsVisible(false);
        if (videoFragment != null) {
            videoFragment.attachVideoWindow();
        }
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView()
                    .setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    @Override
    public void onShareFile(String filePath) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(filePath);
        }
    }

    @Override
    public void onShareFileFromUri(Uri fileUri) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(fileUri);
        }
    }

    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> files) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareBinderFiles(binderId, files);
        }
    }

    @Override
    public void onShareRemoteDesktopFile(XeAgent agent, Entry entry) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareAgentFiles(agent, entry);
        }
    }

    @Override
    public void onShareWebUrl(String url, String title) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareUrlFile(url, title);
        }
    }

    @Override
    public void onShareWebNote(final String url, final String title) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareWebNote(url, title);
        }
    }

    @Override
    public void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String title) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareGeoLocation(bitmapInfo, title);
        }
    }

    @Override
    public void onShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareVideoFile(videoInfo);
        }
    }

    @Override
    public void onShareWhiteboard() {
        if (isOtherSharing()) {
            showFileSharingWarning();
            return;
        }
        if (mPresenter != null) {
            // For example, the title is "Whiteboard_" followed by the local date-time string.
            String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" +
                    DateFormatUtil.getLocalDateTimeString(getActivity());
            mPresenter.startWhiteBoard(title);
        }
    }

    @Override
    public void copyCurrentPageTo(EntityBase page) {
        if (page == null) {
            return;
        }
        if (page instanceof BinderFile) {
            snapBinderFile((BinderFile) page);
        } else if (page instanceof BinderPage) {
            // A page is copied by its whole file.
            snapBinderFile(((BinderPage) page).getFile());
        }
    }

    @Override
    public void copyCurrentScreenTo(String path, String thumbPath) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("only_show_folders",
                true); //if is true, will only show folders, not show binder in list
        mBundle.putBoolean("show_create_binder", true);
        mBundle.putBoolean("show_current_binder",
                false); //if is true, will not show the current binder in list
        mBundle.putString("action_type", "action_snap_screen");
        mBundle.putInt("action_id", 142);
        mBundle.putInt("action_module", 1);
        mBundle.putString("screen_bmp_path", path);
        mBundle.putString("screen_bmp_thumb_path", thumbPath);

        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                mBundle, "select_binder_fragment");
    }

    private void snapBinderFile(BinderFile file) {
        if (file == null) {
            return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("only_show_folders",
                true); //if is true, will only show folders, not show binder in list
        mBundle.putBoolean("show_create_binder", true);
        mBundle.putBoolean("show_current_binder",
                false); //if is true, will not show the current binder in list
        mBundle.putString("action_type",
                "action_snap_page");
        mBundle.putInt("action_id", 124);
        mBundle.putInt("action_module", 1);

        EntityVO fileVO = new BinderFileVO();
        fileVO.setItemId(file.getId());
        fileVO.setObjectId(file.getObjectId());

        mBundle.putParcelable("entity", Parcels.wrap(fileVO));

        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                mBundle, "select_binder_fragment");
    }

    private void saveCurrentPageToGallery() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(
                activity,
                ID_REQUEST_PERMISSION_SAVE_IMAGE,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        SharingPageFragment pageFragment = (SharingPageFragment) FragmentUtil
                                .findFragmentById(getRetainedChildFragmentManager(),
                                        R.id.fl_pager_holder);
                        EntityBase currentPage;
                        if (pageFragment != null) {
                            currentPage = pageFragment.getCurrentPage();
                        } else {
                            currentPage = null;
                        }
                        boolean isBinderPage = currentPage instanceof BinderPage;
                        // Pages of type 80 are saved from the meet manager's monitor bitmap, named
                        // "IMG_Screen_<updated time>".
                        if (isBinderPage && ((BinderPage) currentPage).getType() == 80) {
                            GalleryUtil.saveImageToGallery(getActivity(),
                                    LiveMeetManager.getInst().getMonitorBitmap(),
                                    String.format("IMG_Screen_%s",
                                            ((BinderPage) currentPage).getUpdatedTime()));
                            UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                        } else {
                            if (isBinderPage) {
                                BinderPage page = (BinderPage) currentPage;
                                if ((page.getType() == 20 || page.getType() == 90)
                                        && LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                                    Fragment fragment = FragmentUtil.findFragmentById(
                                            getRetainedChildFragmentManager(), R.id.fl_pager_holder);
                                    if (fragment instanceof SharingPageFragment) {
                                        SharingPageFragment sharingPage = (SharingPageFragment) fragment;
                                        // Types 20 and 90 are snapshotted from the live container:
                                        // a web page via WebPageContainer, anything else as a
                                        // location map.
                                        if (sharingPage.getPrimaryFragment().getPageContainer()
                                                instanceof WebPageContainer) {
                                            Bitmap bitmap = ((WebPageContainer) sharingPage
                                                    .getPrimaryFragment().getPageContainer())
                                                    .saveAsBitMap();
                                            GalleryUtil.saveImageToGallery(getActivity(), bitmap,
                                                    String.format("IMG_%s_%s",
                                                            BinderFileUtil.getFileBaseName(currentPage),
                                                            page.getUpdatedTime()));
                                        } else {
                                            Bitmap bitmap = ((AbsLocationPageContainer) sharingPage
                                                    .getPrimaryFragment().getPageContainer())
                                                    .saveMapAsBitmap();
                                            GalleryUtil.saveImageToGallery(getActivity(), bitmap,
                                                    String.format("IMG_%s_%s",
                                                            BinderFileUtil.getFileBaseName(currentPage),
                                                            page.getUpdatedTime()));
                                        }
                                        UIDevice.showLongToast(getActivity(),
                                                R.string.Saved_successfully);
                                        return;
                                    }
                                }
                            }
                            // Any other page, or no page, goes through the album helper.
                            saveToAlbum(currentPage);
                        }
                    }
                });
    }

    private void saveToAlbum(EntityBase source) {
        // The helper is a singleton; cleanup drops the previous source and provider. mPresenter
        // must also be a PageElementsDataProvider.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(source);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    @Override
    public void onSnapFailed(int errorCode, String message) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
    }

    @Override
    public void onSnapSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the application delegate is not initialized, setup stops here: mShareHelper and
        // mMeetController stay null, and later calls must tolerate that.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        Icepick.restoreInstanceState(this, savedInstanceState);
        mShareHelper = new ShareFileHelper(this, mPermissionHelper, this);
        mMeetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // The instance survives configuration changes, so fields and child fragments are reused.
        // This is why onViewCreated looks fragments up before adding them.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // Carries the dismissed recording banner over from the floating view, see
            // buildFloatingBundle().
            this.recordingMsgDismissed = args.getBoolean(ARG_REC_MSG_DISMISS, recordingMsgDismissed);
        }
        try {
            MxActivityMonitor.getInstance().initialize(ApplicationDelegate.getInstance().getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the displayed flipper child so Icepick can save it with the rest of the state.
        mPanelId = mainFlipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onChronometerTick(long numSecs, long firstSecs, long lastSecs) {

    }

    @Override
    public void showBinderDeletedAlert() {
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Conversation_Doesnt_Exist),
                getString(R.string.This_conversation_was_likely_deleted_by_the_owner),
                R.string.Dismiss, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {

                    }

                    @Override
                    public void onCancelled() {
                        LiveMeetManager.postMeetLog(USER_ACTION, "Save button clicked");
                        showSaveBinderPicker();
                    }
                });
    }

    private void showSaveBinderPicker() {
        if (getActivity().isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("action_id", 139);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_create_binder",
                Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                REQUEST_SELECT_FOLDER,
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                args,
                "select_binder_fragment");
    }
}
