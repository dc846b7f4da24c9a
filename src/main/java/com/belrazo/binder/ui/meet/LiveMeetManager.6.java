package com.belrazo.binder.ui.meet;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state of the current live meet: session core, sharing providers, meet flags and wake
 * lock. It is reached as a single instance held in a volatile static. It also listens for app
 * foreground changes and sensor events.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    private static volatile LiveMeetManager sInstance;
    private static final List<String> sPendingItems = new ArrayList<>();
    private MXUIFeatureCustomizeConfigure.MeetFlags mMeetFlags;
    private CallModel mCallModel;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private boolean mStarted;
    MxSessionCoreImpl mSessionCore;
    private MxFilePresentingProvider mFilePresentingProvider;
    private CoBrowseProvider mCoBrowseProvider;
    private boolean mMeetUIActive;
    private boolean mHideFloatingOnReturn;
    /**
     * Volatile so that a change made on one thread is seen by the thread reading it. Proximity
     * handling is on by default.
     */
    private volatile boolean mProximityEnabled = true;
    private boolean mCoBrowseStarted = false;
    private AudioManager mAudioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Atomic so increments and resets from different threads are not lost.
     */
    private AtomicInteger mUnreadMessageCount = new AtomicInteger(0);
    private boolean mScreenShareHidden = false;
    private final CoBrowseProvider.OnConnectionListener mCoBrowseConnectionListener = new CoBrowseProvider.OnConnectionListener() {
        @Override
        public void onDisconnected(SessionError error) {
            LiveMeetManager.this.onCoBrowseDisconnected(error);
        }
    };
    private long mMeetStartedTimestamp = 0L;
    Foreground mForeground;

    public interface OnMeetStartCallback {
        void onMeetStartFailed(int errorCode, String message);

        void onMeetStarted(String meetId);
    }

    /**
     * Fails with 274 when no session exists. Otherwise it asks the provider to quit and maps the
     * result onto the caller's callback, which may be null.
     */
    public void quitCoBrowse(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitCoBrowse()");
        if (mSessionCore == null) {
            Log.i("LiveMeetManager", "quit co-browse failed: not in session!");
            if (callback != null) {
                // 274: not in session
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        // With no co-browse provider there is nothing to quit, so this is reported as success.
        if (mCoBrowseProvider == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        Log.d("LiveMeetManager", "quit co-browse...");
        mCoBrowseProvider.quitCoBrowse(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i("LiveMeetManager", "quit co-browse successfully!");
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitCoBrowse() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetManager", "quit co-browse failed, error=" + error);
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitCoBrowse() onFailed, error={}", error);
                // error code 260 is treated as a successful quit
                if (error.getErrorCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }
        });
    }

    public void quitFileShare(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitFileShare()");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        // No file being presented counts as already quit and completes successfully.
        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitFileShare() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitFileShare() onFailed, error={}", error);
                // As with the co-browse quit, error 260 is reported to the caller as a completed
                // quit.
                if (error.getErrorCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }
        });
        // The field is cleared as soon as the quit request is sent, not when it completes. A
        // second quitFileShare made while the first is still pending therefore finds no provider
        // and reports success at once.
        mFilePresentingProvider = null;
    }

    public void quitScreenShare(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitScreenShare()");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e("LiveMeetManager", "Not in session, stop screen share failed!");
            return;
        }
        // No screen-share provider counts as already stopped and completes successfully.
        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getScreenShareProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i("LiveMeetManager", "Stop screen share successfully!");
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitScreenShare() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetManager",
                        "Stop screen share failed and error code is " + error.getErrorCode() + ", error message is "
                        + error.getErrorMessage());
                LiveMeetManager.postMeetLog("LiveMeetManager", "quitScreenShare() onFailed, error={}", error);
                // Error 260 counts as a completed quit here too; any other code goes to the caller
                // as a failure.
                if (error.getErrorCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }
        });
        // Local screen-share state is torn down right after the quit request is sent, whatever its
        // outcome. The callback may still report a failure after this has run.
        onScreenShareStopped((SessionError) null);
    }

    /**
     * Fails with 274 when there is no session. Otherwise the callback goes straight to the session
     * core.
     */
    public void reclaimHost(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "reclaimHost()");
        if (getSessionCore() == null) {
            Log.e("LiveMeetManager", "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        getSessionCore().reclaimHost(callback);
    }

    public List<String> requestPermissions() {
        Log.d("LiveMeetManager", "requestPermissions: ");
        List<String> list = new ArrayList<>(2);
        MxSessionCoreImpl impl = getSessionCore();
        // Permissions are listed only for media that will auto-start and has not been joined in
        // this session. With no session the list is empty. READ_PHONE_STATE always travels with
        // RECORD_AUDIO.
        if (audioNeedAutoJoin() && impl != null && !impl.isOnceJoinedAudio()) {
            Log.d("LiveMeetManager", "requestPermissions: require RECORD_AUDIO permission");
            list.add("android.permission.RECORD_AUDIO");
            list.add("android.permission.READ_PHONE_STATE");
        }
        if (videoNeedAutoStart() && impl != null && !impl.isOnceJoinedVideo()) {
            Log.d("LiveMeetManager", "requestPermissions: require CAMERA permission");
            list.add("android.permission.CAMERA");
        }
        return list;
    }

    public void resetUnreadMessageCount() {
        mUnreadMessageCount.set(0);
    }

    /**
     * A no-op until meet flags have been applied. It clears only the video auto-start flag.
     */
    public void resetVideoOnFlag() {
        if (mMeetFlags != null) {
            Log.i("LiveMeetManager", "reset 'video on' flag.");
            mMeetFlags.autoStartVideo = false;
        }
    }

    public void restoreVoip() {
        // Both saved values are read and then deleted before any check. The saved state is
        // consumed once, even when no session exists or the ids differ, so a later restoreVoip
        // cannot rejoin on stale data.
        boolean savedMuted = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String savedSessionId = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (getSessionCore() != null) {
            Log.i("LiveMeetManager", "restoreVoip: sessionId={}", savedSessionId);
            // Audio is restored only into the same session that saved it. A missing saved id reads
            // back as empty and is skipped.
            if (savedSessionId != null && !TextUtils.isEmpty(savedSessionId) && savedSessionId.equals(getSessionCore().getSessionId())) {
                Participant myself = getSessionCore().getMyself();
                if (myself != null) {
                    Log.i("LiveMeetManager", "restoreVoip: myself={}", myself);
                    // Rejoin only if not already connected to VoIP. The audio mode goes back to
                    // MODE_NORMAL before joining, with the saved mute state.
                    if (myself.getVoipStatus() == Participant.VoipStatus.None) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        joinAudio(savedMuted, true, null);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless sharing has started and a provider exists; no result is reported.
     */
    public void resumeScreenShare(boolean resume) {
        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(resume, null);
        }
    }

    public void retrieveMeetBinder(String userId, String meetKey, Interactor.Callback<MeetBinderObject> callback) {
        Iterator<Account> iterator = new AccountListInteractorImpl().retrieve().iterator();
        Account account;
        // find the account that belongs to the given user
        do {
            if (!iterator.hasNext()) {
                account = null;
                break;
            }
            account = iterator.next();
        } while (!TextUtils.equals(userId, account.getUserId()));
        if (account == null) {
            Log.w("LiveMeetManager", "retrieveMeetBinder: invalid account!");
            if (callback != null) {
                callback.onError(404, "account not found");
            }
            return;
        }
        JsonRequest request = new JsonRequest("QUERY_MEET_STATUS_BY_ACCOUNT");
        // Every query gets a fresh random request id.
        request.setRequestId(UUID.randomUUID().toString());
        // Empty account id or meet key is left out of the request rather than sent as an empty
        // value.
        if (!TextUtils.isEmpty(account.getObjectId())) {
            request.addDataItem("account_id", account.getObjectId());
        }
        if (!TextUtils.isEmpty(meetKey)) {
            request.addDataItem("meet_key", meetKey);
        }
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            binderSdk.sendRequest(request, (response, requestId) -> {
                if (response.isRequestSuccess()) {
                    MeetBinderObject object = null;
                    JsonResponseData datas = response.getDatas();
                    Log.d("LiveMeetManager", "retrieveMeetBinder(), data={}", datas);
                    // When the response carries no data, the callback still completes, with a null
                    // object.
                    if (datas != null) {
                        object = new MeetBinderObject(datas.stringValueWithKey("board_id"));
                        String meetStatus = datas.stringValueWithKey("meet_status");
                        int rsvpStatus = datas.intValueWithKey("rsvp_status");
                        int aosmStatus = datas.intValueWithKey("aosm_status");
                        Log.d("LiveMeetManager", "retrieveMeetBinder: status={}", meetStatus);
                        // Only "MEET_ENDED" sets the ended flag; any other status leaves the
                        // object's default.
                        if ("MEET_ENDED".equals(meetStatus)) {
                            object.setMeetEnded(true);
                        }
                        object.setRSVPStatus(rsvpStatus);
                        object.setAOSMStatus(aosmStatus);
                    }
                    if (callback != null) {
                        callback.onCompleted(object);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            });
        } else {
            Log.e("LiveMeetManager", "retrieveMeetBinder: invalid sdk");
        }
    }

    /**
     * Pairs with restoreVoip. State is saved only while this user is on VoIP. The mute flag is
     * true only for VoipStatus.Mute, and the session id is stored so the restore can match it.
     */
    public void saveAndLeaveVoip() {
        if (getSessionCore() != null && getSessionCore().getSessionId() != null) {
            Participant myself = getSessionCore().getMyself();
            if (myself != null) {
                Log.i("LiveMeetManager", "saveAndLeaveVoip: myself={}", myself);
                if (myself.getVoipStatus() != Participant.VoipStatus.None) {
                    GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS",
                            myself.getVoipStatus() == Participant.VoipStatus.Mute);
                    GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", getSessionCore().getSessionId());
                    leaveAudio(null);
                }
            }
        }
    }

    public boolean screenShareIsHidden() {
        return mScreenShareHidden;
    }

    public void sendDtmfCode(char code) {
        if (getSessionCore() != null) {
            getSessionCore().sendDtmfCode(code);
        } else {
            Log.w("LiveMeetManager", "sendDtmfCode: session provider is invalid");
        }
    }

    public void setHideFloatingOnReturn(boolean hideFloatingOnReturn) {
        mHideFloatingOnReturn = hideFloatingOnReturn;
    }

    /**
     * Without a session this only logs; no error reaches the caller.
     */
    public void setHostTo(Participant participant) {
        postMeetLog("LiveMeetManager", "setHostTo(), participant={}", participant);
        if (getSessionCore() == null) {
            Log.e("LiveMeetManager", "setHostTo failed for session provider is null!");
            return;
        }
        Log.i("LiveMeetManager", "set host to " + participant);
        getSessionCore().setHostTo(participant);
    }

    public void setMeetFlags(boolean autoJoinVOIP, boolean autoStartVideo) {
        MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flags.autoJoinVOIP = autoJoinVOIP;
        // An attendee never auto-starts video when video is not allowed for attendees, whatever
        // the caller passes.
        if (getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = autoStartVideo;
        }
        applyMeetFlags(flags);
    }

    public void setMeetStartedTimestamp(long timestamp) {
        mMeetStartedTimestamp = timestamp;
    }

    public void setMeetUIActive(boolean active) {
        mMeetUIActive = active;
    }

    public void setOnceJoinedAudio(boolean joined) {
        if (getSessionCore() != null) {
            getSessionCore().setOnceJoinedAudio(joined);
        }
    }

    public void setOnceJoinedVideo(boolean joined) {
        if (getSessionCore() != null) {
            getSessionCore().setOnceJoinedVideo(joined);
        }
    }

    public void setPresenterTo(SessionRoster roster) {
        postMeetLog("LiveMeetManager", "setPresenterTo(), roster={}", roster);
        if (getSessionCore() == null) {
            Log.w("LiveMeetManager", "setPresenterTo failed for session provider is null!");
            return;
        }
        Log.i("LiveMeetManager", "set presenter to " + roster);
        getSessionCore().setPresenterTo(roster);
    }

    public void setProximityEnabled(boolean enabled) {
        Log.i("LiveMeetManager", "setProximityEnabled: enabled={}", Boolean.valueOf(enabled));
        mProximityEnabled = enabled;
    }

    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus status) {
        Log.i("LiveMeetManager", "setRecordingStatus(), newStatus=" + status);
        if (getSessionCore() == null) {
            Log.w("LiveMeetManager", "setRecordingStatus(), session provider cannot be null!");
            return;
        }
        // Any status other than these four is ignored. Recording calls are made without a
        // callback.
        if (status == MxSessionProvider.MxRecordingStatus.STARTED) {
            getSessionCore().startRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.RESUMED) {
            getSessionCore().resumeRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
            getSessionCore().pauseRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.STOPPED) {
            getSessionCore().stopRecording(null);
        }
    }

    public void setTag(String key, boolean value) {
        if (getSessionCore() == null) {
            Log.w("LiveMeetManager", "setTag: no session provider!!");
            return;
        }
        // An empty or null key is rejected. The value is stored as the string "true" or "false".
        if (TextUtils.isEmpty(key)) {
            Log.w("LiveMeetManager", "setTag: key must not be empty!");
            return;
        }
        BinderObject binderObject = getSessionCore().getBinderObject();
        BinderInteractor interactor = new BinderInteractorImpl(binderObject);
        HashMap<String, String> map = new HashMap<>();
        map.put(key, Boolean.toString(value));
        interactor.createTags(map, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i("LiveMeetManager", "onCompleted: set tag successfully.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("LiveMeetManager", "set tag failed. errorCode={}, message={}", Integer.valueOf(errorCode), message);
            }
        });
    }

    /**
     * initCallModel runs first, with the same callback, and the call is then placed on mCallModel.
     */
    public void startAudioCall(UserBinder binder, User user, String topic, CallModel.CallConfig config,
            com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        initCallModel(callback);
        mCallModel.startCall(binder, user, topic, config, callback);
    }

    public void startCoBrowse(CoBrowseProvider.Config config, ApiCallback<Void> callback) {
        // config is dereferenced for logging before any check, so it must not be null.
        postMeetLog("LiveMeetManager", "startCoBrowse(" + config.url + ")");
        MxSessionCoreImpl impl = getSessionCore();
        if (impl == null) {
            Log.i("LiveMeetManager", "start co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        // Only one co-browse may run at a time. A second start fails with 2050 and leaves the
        // existing provider alone.
        if (mCoBrowseProvider != null) {
            Log.i("LiveMeetManager", "start co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2050));
            }
            return;
        }
        try {
            Log.i("LiveMeetManager", "start co-browse...");
            impl.startCoBrowse(config, mCoBrowseConnectionListener, new ApiCallback<CoBrowseProvider>() {
                @Override
                public void onCompleted(CoBrowseProvider provider) {
                    Log.d("LiveMeetManager", "start co-browse successfully!");
                    LiveMeetManager.postMeetLog("LiveMeetManager", "startCoBrowse() onCompleted");
                    // The started flag is set and the caller's callback runs before
                    // onCoBrowseProviderReady, so the caller is notified first.
                    LiveMeetManager.this.mCoBrowseStarted = true;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    LiveMeetManager.this.onCoBrowseProviderReady(provider);
                    // keep the co-browse recording in line with the meet recording
                    if (LiveMeetManager.this.getRecordingStatus() == MxSession.RecordingStatus.Started) {
                        provider.startRecording(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.i("LiveMeetManager", "start co-browse failed, error=" + error);
                    LiveMeetManager.postMeetLog("LiveMeetManager", "startCoBrowse() onFailed, error={}", error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload: builds a config carrying only the topic.
     */
    public void startMeet(String topic, List<String> list, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeet(config, list, callback);
    }

    public void startMeetService(Context context) {
        Log.i("LiveMeetManager", "startMeetService()");
        // The service is started with the START_MEET action, so the service can tell this request
        // apart by its action.
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);
    }

    public void startPBXCall(User user, String phoneNumber, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "startPBXCall");
        // Calling one's own user is refused with error 500 before any call is placed.
        if (user != null && user.isMyself()) {
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }
        if (callback != null) {
            // The callback's hash is handed to PBXCallManager before the call starts, so it is
            // recorded before any result can arrive.
            PBXCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i("LiveMeetManager", "startCall: callback hash={}", Integer.valueOf(callback.hashCode()));
        }
        ChatClientImpl.getInstance().startPBXCall(user, phoneNumber, callback);
    }

    /**
     * Delegates with the boolean argument set to false.
     */
    public void startScheduledMeet(UserBinder binder, MxSessionProvider.MxSessionConfig config,
            OnMeetStartCallback callback) {
        startScheduledMeet(binder, config, false, callback);
    }
}
