package com.belrazo.binder.ui.meet;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class LiveMeetManager implements Foreground.Listener, SensorEventListener {

    private static final String TAG = "LiveMeetManager";
    /**
     * Window in milliseconds inside which an identical toast text is not shown again (10000 ms =
     * 10 s).
     */
    private static final long MIN_TOAST_DELTA = 10000L;


    private MxScreenShareProvider mScreenShareProvider;
    private CoBrowseProvider mCoBrowseProvider;

    private boolean mCoBrowseStarted = false;
    private boolean mAudioRouted;
    private boolean mAudioCallActive;

    private CameraCapture.VideoCaptureSource mVideoCaptureSource;

    private Toast mToast;

    private PowerManager.WakeLock mWakeLock;

    private static final List<String> floatViewClassNames = new ArrayList<>();

    private boolean mWakeLockHeld;

    private String mCachedId = null;
    private long mElapsedTime = 0;

    private boolean mAudioJoinPending2;

    // MEET FLAGS CONTROL
    private MXUIFeatureCustomizeConfigure.MeetFlags mMeetFlags;

    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft,
    }

    public enum RoomStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }


    /**
     * Join outcome callbacks: onMeetJoined for a normal meet, onPersonalRoomJoined with the room
     * state for a personal room, onMeetJoinFailed with the error code and message.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String chatId);

        void onPersonalRoomJoined(RoomStatus roomStatus);

        void onMeetJoinFailed(int errCode, String errMsg);
    }

    public interface OnMeetStartCallback {
        void onMeetStarted(String chatId);

        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError error);
    }

    private static ActionListener<Meet> meetListener;

    /**
     * Holds one join's session and callbacks. Either callback may be null and is checked before
     * use.
     */
    private class AudioAutoJoiner {
        private MxSessionCoreImpl meetSession;
        private OnMeetJoinCallback joinCallback;
        private boolean autoJoinAudio;
        private OnAudioAutoJoinCallback audioJoinCallback;

        public AudioAutoJoiner(MxSessionCoreImpl meetSession, OnMeetJoinCallback callback, boolean autoJoinAudio, OnAudioAutoJoinCallback audioJoinCallback) {
            this.meetSession = meetSession;
            this.joinCallback = callback;
            this.autoJoinAudio = autoJoinAudio;
            this.audioJoinCallback = audioJoinCallback;
        }

        /**
         * joinChat always runs first. The audio outcome then depends only on whether VoIP is
         * available. hasCallFlag is only logged.
         */
        public void invoke() {
            joinChat();
            LiveSessionInteractor liveSessionInteractor = meetSession != null ? meetSession.getLiveSessionInteractor() : null;
            boolean hasCallFlag = liveSessionInteractor != null && liveSessionInteractor.isUCMeet();
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            if (!MXUIFeatureConfig.hasVOIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioJoinCallback != null) {
                    // Error code 1025 reports that VoIP is disabled.
                    audioJoinCallback.onAudioAutoJoinFailed(SessionErrorImp.getError(1025, "no VoIP privilege."));
                }
            } else {
                if (audioJoinCallback != null) {
                    audioJoinCallback.onAudioAutoJoined();
                }
            }

        }
    }


    /**
     * volatile makes a write of the shared instance on one thread visible to other threads.
     */
    private static volatile LiveMeetManager instance;

    /**
     * The join is attempted only after the session owner's capabilities are fetched. If that fetch
     * fails, the join callback receives the fetch's error code and message, no join is made, and
     * the audio callback is never called.
     */
    private void fetchOwnerCapAndJoin(final String meetKey, final String password, final boolean withAudio,
                                      final OnMeetJoinCallback joinCallback, final boolean refresh,
                                      final OnAudioAutoJoinCallback audioJoinCallback) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetKey, refresh, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                joinMeetWithAccount(meetKey, password, withAudio, joinCallback, audioJoinCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (joinCallback != null) {
                    joinCallback.onMeetJoinFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Stores the flag in mAudioCallActive; nothing else is changed.
     */
    private void setCameraEnabled(boolean enabled) {
        mAudioCallActive = enabled;
    }

    private void setVideoCaptureSource(CameraCapture.VideoCaptureSource source) {
        mVideoCaptureSource = source;
    }

    /**
     * Has no effect; calling it changes nothing.
     */
    @Deprecated
    public void toggleAutoScreenOff(boolean enable) {
    }

    /**
     * Only stores the flags; they take effect wherever mMeetFlags is later read.
     */
    private void applyMeetFlags(final MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        mMeetFlags = flags;
    }

    /**
     * 根据本地路径分享视频
     *
     * @param videoPath      本地视频的路径
     * @param videoName      视频的名字
     * @param finishCallback 分享的结果回调
     */
    private void shareVideoFile2(final String videoPath, final String videoName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareVideoFile(), filePath={}, fileName={}", videoPath, videoName);
        getFilePresentingProvider().shareVideoFile(videoPath, videoName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareVideoFile() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareVideoFile() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Toasts only for others who reached the JOINED invite state, are online and are not team
     * rosters, and only while the meet UI is active.
     */
    private void toastRosterJoined(final SessionRoster roster) {
        if (roster == null) return;
        if (!isMeetUIActive()) return;
        if (roster.getInvitedState() != SessionRoster.InviteState.JOINED) return;
        String name = UserNameUtil.getFirstName(roster);
        if (!roster.isMyself() && roster.isRosterOnline() && !roster.isTeamRoster()) {
            UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._joined_Meet, name), false);
        }
    }

    /**
     * 根据文件的本地路径分享文件
     *
     * @param filePath       文件的本地路径
     * @param fileName       文件的名字
     * @param finishCallback 分享的结果回调
     */
    private void shareWebNote2(final String filePath, final String fileName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWebNote(), filePath={}, fileName={}", filePath, fileName);
        getFilePresentingProvider().shareWebNote(filePath, fileName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareWebNote() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareWebNote() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Unlike the join toast, this does not require the roster to be online, since a roster that
     * has left may already report offline.
     */
    private void toastRosterLeft(final SessionRoster roster) {
        if (roster == null) return;
        if (!isMeetUIActive()) return;
        if (roster.getInvitedState() != SessionRoster.InviteState.JOINED) return;
        String name = UserNameUtil.getFirstName(roster);
        if (!roster.isMyself() && !roster.isTeamRoster()) {
            UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_Meet, name), false);
        }
    }

    /**
     * When meetId is empty or the binder SDK is unavailable, this returns without calling the
     * callback, so the caller gets no completion or error. A success response with no data
     * completes with a null binder.
     */
    private void retrieveMeetBinder2(final String meetId, final boolean acceptInvitation, final boolean queryLocal,
                                     final Interactor.Callback<UserBinder> callback) {
        if (TextUtils.isEmpty(meetId)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }
        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.addDataItem("meet_key", meetId);
            // The server flag fetch_latest carries acceptInvitation.
            request.addDataItem("fetch_latest", acceptInvitation);
            // query_local is sent only when true; otherwise the key is left out of the request.
            if (queryLocal) {
                request.addDataItem("query_local", Boolean.TRUE);
            }
            Log.i(TAG, "retrieveMeetBinder(), req={}", request);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String errString) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData responseData = response.getDatas();
                        if (responseData != null) {
                            // Only the id and the owning user id are filled in. Other UserBinder
                            // fields stay at their defaults.
                            binder = new UserBinder();
                            // Here we only need to get binderId, so we directly get the binder id
                            binder.setId(responseData.stringValueWithKey("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        if (callback != null)
                            callback.onCompleted(binder);
                    } else {
                        if (callback != null)
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        } else {
            Log.e(TAG, "retrieveMeetBinder: invalid sdk");
        }
    }

    /**
     * The first started provider wins. A second start while one is held is ignored and posts no
     * event. The provider must be an MxScreenShareProvider because of the cast below.
     */
    private void onScreenshareStarted(final ScreenShareProvider provider) {
        if (mScreenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }
        mScreenShareProvider = (MxScreenShareProvider) provider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(519));
    }

    private void onCoBrowseStarted(CoBrowseProvider coBrowseProvider) {
        this.mCoBrowseProvider = coBrowseProvider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(528));
    }

    /**
     * Does nothing when no co-browse provider is held, so the stop event 529 is posted at most
     * once per start. The full-screen switch runs only when mCoBrowseStarted is set, and that flag
     * is cleared afterwards.
     */
    private void onCoBrowseStopped(SessionError error) {
        if (mCoBrowseProvider == null) return;
        mCoBrowseProvider = null;
        MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(529);
        event.param1 = error;
        MxMeetBusProvider.post(event);
        if (mCoBrowseStarted) {
            Log.i(TAG, "cobrowseStopped: meet ended? " + !isMeetInProgress());
            switchToFullScreenIfNeeded();
            mCoBrowseStarted = false;
        }
    }

    /**
     * Returns to full screen when the meet is still running and either the floating view is active
     * or the overlay permission is missing. Either way a floating window cannot stay in use.
     */
    private void switchToFullScreenIfNeeded() {
        boolean floatMode = MeetFloatingViewMgr.getInstance().isFloatMode();
        if ((floatMode || !AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext()))
                && isMeetInProgress()) {
            getSession().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    /**
     * Drops the toast when the previous one is still on screen. It also drops it when the text
     * equals the last shown text and less than MIN_TOAST_DELTA has passed. The time and text are
     * recorded only when a toast is actually shown, so suppressed calls do not extend the window.
     * For example, the same text at 0 s and 9 s shows once, and again at 12 s. A null message is
     * never held back by the repeat check.
     */
    private void showToast(String msg) {
        if (mToast != null && mToast.getView() != null && mToast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }
        // 短时间内不能重复显示
        if (msg != null && Objects.equals(msg, mCachedId)
                && System.currentTimeMillis() - mElapsedTime < MIN_TOAST_DELTA) {
            Log.w(TAG, "showToast: too short!");
            return;
        }
        mElapsedTime = System.currentTimeMillis();
        mCachedId = msg;
        mToast = Toast.makeText(ApplicationDelegate.getContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void shareWhiteBoard2(final long width, final long height, final String whiteName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWhiteBoard(), width={}, height={}, fileName={}", width, height, whiteName);
        getFilePresentingProvider().shareWhiteBoard(width, height, whiteName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareWhiteBoard() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareWhiteBoard() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * 根据文件的本地路径分享文件
     *
     * @param filePath       文件的本地路径
     * @param finishCallback 分享的结果回调
     */
    private void shareFile(final String filePath, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWithFile(), filePath={}", filePath);
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareWithFile() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareWithFile() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });

    }

    /**
     * 根据文件的Uri分享文件
     *
     * @param fileUri        文件的Uri
     * @param finishCallback 分享的结果回调
     */
    private void shareFileUri(final Uri fileUri, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWithFile(), fileUri={}", fileUri);
        getFilePresentingProvider().addFile(fileUri, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareWithFile() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareWithFile() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * 根据视频的信息分享视频
     *
     * @param srcVideoInfo   本地视频的信息
     * @param finishCallback 分享的结果回调
     */
    private void shareVideoInfo(final ImageProcessor.VideoInfo srcVideoInfo, final ApiCallback<Void> finishCallback) {
        // srcVideoInfo is dereferenced here, so it must not be null.
        postMeetLog(TAG, "shareVideoFile() " + srcVideoInfo);
        getFilePresentingProvider().shareVideoFile(srcVideoInfo.uri, srcVideoInfo.name, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareVideoFile() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareVideoFile() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }


    /**
     * 根据Binder文件列表分享文件
     *
     * @param binderId       Binder的id
     * @param bindFileList   Binder文件的文件列表
     * @param finishCallback 分享的结果回调
     */
    private void shareBinderFiles2(final String binderId, final List<BinderFile> bindFileList, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareBinderFiles(), binderId={}", binderId);
        getFilePresentingProvider().shareBinderFiles(binderId, bindFileList, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareBinderFiles() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareBinderFiles() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }


    /**
     * 根据URL和分享的参数分享Url文件
     *
     * @param urlStr         Url链接
     * @param title          分享的标题
     * @param finishCallback 分享的结果回调
     */
    private void shareUrlFile2(final String urlStr, final String title, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareUrlFile(), url={}, fileName={}", urlStr, title);
        getFilePresentingProvider().shareUrlFile(urlStr, title, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareUrlFile() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareUrlFile() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareGeoLocation2(final String latlon, final String thumbnailUri, final long width, final long height,
                                   final String address, final Map<String, String> users, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareGeoLocation(), path={}, fileName={}, width={}, height={}, thumbnailPath={}",
                latlon, thumbnailUri, width, height, address);
        getFilePresentingProvider().shareGeoLocation(latlon, thumbnailUri, width, height, address, users, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareGeoLocation() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareGeoLocation() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareAgentFiles2(final XeAgent agent, final Entry agentFile, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareAgentFiles()");
        getFilePresentingProvider().shareAgentFiles(agent, agentFile, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareAgentFiles() onCompleted");
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareAgentFiles() onFailed, error={}", sessionError);
                if (finishCallback != null) {
                    finishCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Accuracy changes are ignored; the method exists because SensorEventListener requires it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Names at most two participants other than the local user. Every non-self entry is cast to
     * SessionRoster, so the list must hold SessionRoster instances. [me, A, B, C] gives "A, B..."
     * with the plural string. [me, A] gives "A" with the singular string. An empty list, or one
     * holding only the local user, shows nothing.
     */
    private void showSpeakingToast(List<Participant> participants) {
        if (participants == null || participants.size() == 0) return;
        StringBuffer participantsName = new StringBuffer();
        List<String> names = new ArrayList<>(2);
        boolean hasMore = false;
        for (Participant roster : participants) {
            if (roster != null && !roster.isMyself()) {
                // hasMore is set only when a third non-self entry turns up, so exactly two others
                // get no ellipsis.
                if (names.size() == 2) {
                    hasMore = true;
                    break;
                }
                names.add(((SessionRoster) roster).getName());
            }
        }

        if (names.size() == 0) {
            return;
        }
        participantsName.append(String.join(", ", names));
        if (hasMore) {
            participantsName.append("...");
        }
        String showToastText;
        // The singular string is chosen by name count, not list size, because the local user and
        // nulls are skipped.
        if (names.size() == 1) {
            showToastText = ApplicationDelegate.getString(R.string._is_speaking, participantsName.toString());
        } else {
            showToastText = ApplicationDelegate.getString(R.string._are_speaking, participantsName.toString());
        }

        if (!TextUtils.isEmpty(showToastText)) {
            showToast(showToastText);
        }
    }

    /**
     * Acts only on other participants whose audio state changed. Being muted on either VoIP or
     * telephony counts as muted. Being in neither channel is reported as leaving audio.
     */
    private void showAudioStateToast(SessionRoster changedRoster) {
        if (!isMeetUIActive()) {
            return;
        }
        if (changedRoster != null && !changedRoster.isMyself() && changedRoster.isAudioStateChanged()) {
            if (changedRoster.isInVoipChannel() || changedRoster.isInTelephonyChannel()) {
                if (changedRoster.isVoipMuted() || changedRoster.isTelephonyMuted()) {
                    showToast(ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(changedRoster)));
                } else {
                    showToast(ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(changedRoster)));
                }
            } else {
                showToast(ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(changedRoster)));
            }
        }
    }
}
