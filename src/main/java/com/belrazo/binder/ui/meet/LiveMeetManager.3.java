package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the operations of current Live Meet.
 */
public class LiveMeetManager implements Foreground.Listener,
SensorEventListener
{
    private static final String TAG = "LiveMeetManager";

    /**
     * volatile so that every thread reading instance sees a fully constructed object.
     */
    private static volatile LiveMeetManager instance;

    private static final List<String> floatViewClassNames = new ArrayList<>();

    private MxFilePresentingProvider filePresentingProvider;

    private MxScreenShareProvider screenShareProvider;

    private PowerManager powerManager;

    private boolean wakeLockHeld;

    private MXAudioManager audioManager;

    private boolean isTelephonyJoined;

    private boolean isFileShareStarted;

    /**
     * Reads 0 until a start time is recorded.
     */
    private long meetStartedTimestamp = 0;

    private MxSessionCoreImpl sessionCore;

    private MxVoipProvider voipProvider;

    private MxVideoProvider videoProvider;

    private ChatProvider chatProvider;

    private CoBrowseProvider coBrowseProvider;

    private List<BinderTag> binderTags;

    /**
     * Keyed by participant ID. A missing entry means quality Good.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityData = new HashMap<>();

    /**
     * Guards the sessionCore reads in getHostRoster and getMyRoster.
     */
    private Object lock = new Object();

    /**
     * Atomic so the count can be read from any thread without holding lock.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    private PowerManager.WakeLock wakeLock;

    private boolean isReconnecting = false;

    private boolean screenShareHidden = false;
    private MXMainScreenView mainScreenView;

    /**
     * Without a session the listener fails with error 274. Without a provider it completes as
     * already stopped.
     */
    public void forceendScreenShare(final ApiCallback<Void> listener) {
        postMeetLog(TAG, "forceEndShareByHost()");
        if (getSession() == null) {
            if (listener != null) {
                listener.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }
        // With no provider there is nothing to end, so this counts as success rather than failure.
        if (getScreenShareProvider() == null) {
            //already stopped
            if (listener != null) {
                listener.onCompleted(null);
            }
            return;
        }
        getScreenShareProvider().forceEndShareByHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                postMeetLog(TAG, "forceEndShareByHost() onCompleted");
                // Local share state is cleared before the listener runs, so the caller sees screen
                // sharing as stopped when its callback fires.
                onScreenShareStopped((SessionError) null);
                Log.i(TAG, "Force end screen share successfully!");
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Force end screen share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                postMeetLog(TAG, "forceEndShareByHost() onFailed, error={}", error);
                // A failure with code 260 is handled like success: local share state is cleared
                // and the caller gets onCompleted, not onFailed.
                if (error.getErrorCode() == 260) {
                    onScreenShareStopped((SessionError) null);
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    public String genFolderNameForMeetFiles() {
        UserBinder userBinder = getSession().getUserBinder();
        if (userBinder == null) {
            Log.w(TAG, "genFolderNameForMeetFiles: invalid meet object!");
            return null;
        }

        Context context = ApplicationDelegate.getContext();
        // Start time uses the device's 12/24-hour setting plus date, year and time.
        CharSequence meetTime = DateUtils.formatDateTime(context, userBinder.getMeetStartTime(),
                AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE);

        // For topic "Design" the name is "Design", a space, then the formatted start time.
        String folderName = String.format("%s %s", userBinder.getMeetTopic(), meetTime);
        return folderName;
    }

    public List<BinderFile> getAllFiles() {
        if (getSession() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }
        return getSession().getAllFiles();
    }


    public List<EntityBase> getAllPages() {
        if (getSession() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }
        return getSession().getAllPages();
    }

    public List<Participant> getAllParticipants() {
        if (getSession() == null) {
            // Returns a new empty list rather than null, so callers such as getRosterCount can
            // iterate without a check.
            return new ArrayList<>();
        }
        return getSession().getParticipants();
    }

    public BinderObject getBinderObject() {
        if (getSession() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        }
        return getSession().getBinderObject();
    }


    public CameraCapture.VideoCaptureSource getCaptureSource() {
        MxVideoProvider videoProvider = getVideoProvider();
        if (videoProvider == null) {
            return null;
        }

        // Null when there is no video provider or it has no camera capture.
        if (videoProvider.getCameraCapture() == null) {
            return null;
        }
        return videoProvider.getCameraCapture().getCaptureSource();
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public CoBrowseProvider getCoBrowseProvider() {
        return coBrowseProvider;
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    public SessionRoster getHostRoster() {

        // The null check and the read both happen while holding lock. They stay consistent with
        // any writer that also holds it.
        synchronized (lock) {

            if (sessionCore == null) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            }
            return (SessionRoster) sessionCore.getHostRoster();
        }
    }

    public List<SessionRoster> getLeftRoster() {
        if (getSession() != null) {
            return getSession().getLeftRosters();
        }

        return null;
    }

    public MXAudioManager getMXAudioManager() {
        return audioManager;
    }

    public String getMeetBinderId() {
        if (getSession() == null) {
            // With no session, or no interactor, the ID is "" rather than null.
            return "";
        }
        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null) {
            return interactor.getBinderId();
        }
        return "";
    }



    public String getMeetId() {
        if (getSession() == null) {
            // Returns "" rather than null when no session exists.
            return "";
        }
        return getSession().getSessionId();
    }

    public void getMeetObj(final Interactor.Callback<Meet> meetCallback) {
        if (getSession() == null) {
            if (meetCallback != null) {
                // Every failure here completes with null instead of calling onError, so callers
                // must treat a null Meet as "unavailable".
                meetCallback.onCompleted(null);
            }
            return;
        }
        final String sessionId = getSession().getSessionId();
        Log.i(TAG, "getMeetObj: meetId={}", sessionId);
        // A linked client builds the Meet from the local UserBinder. Otherwise the meet is queried
        // anonymously under the anonymous user ID.
        if (ChatClientInternal.isLinked()) {
            if (meetCallback != null) {
                meetCallback.onCompleted(new MeetImpl(getSession().getUserBinder()));
            }
        } else {
            // With a null callback the anonymous lookup is skipped entirely, since nobody would
            // receive its result.
            if (meetCallback != null) {
                MyProfileInteractorImpl.getInstance().getAnonymousUser(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeetAnonymous(sessionId, s, new Interactor.Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder userBinder) {
                                Log.i(TAG, "queryMeetAnonymous: userBinder = {}", userBinder);
                                if (meetCallback != null) {
                                    meetCallback.onCompleted(new MeetImpl(userBinder));
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "queryMeetAnonymous: errCode {} errMsg {} ",i,s);
                                if (meetCallback != null) {
                                    meetCallback.onCompleted(null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "getAnonymousUser: errCode {} errMsg {} ",i,s);
                        if (meetCallback != null) {
                            meetCallback.onCompleted(null);
                        }
                    }
                });
            }
        }
    }

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    public void getMeetTelConf(String sessionKey, final Interactor.Callback<List<PhoneNumberInfo>> phoneNumbersCallback) {
        // An empty key returns at once and the callback is never invoked.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "getMeetTelConf(), <sessionKey> cannot be empty!");
            return;
        }

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        // Without a binder SDK only an error is logged and the callback is never invoked.
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
            // Each request gets a fresh random ID, so responses to overlapping calls carry
            // different IDs.
            String reqId = UUID.randomUUID().toString();
            req.setRequestId(reqId);
            Log.i(TAG, "getMeetTelConf(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String s) {
                    Log.i(TAG, "getMeetTelConf(), response={}", resp);
                    // A successful response with no data, or with an empty "telephone_conf",
                    // completes with null. Only a non-success response reaches onError.
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            String tcStr = data.stringValueWithKey("telephone_conf");
                            if (TextUtils.isEmpty(tcStr)) {
                                if (phoneNumbersCallback != null) {
                                    phoneNumbersCallback.onCompleted(null);
                                }
                                return;
                            }
                            JSONObject jObj;
                            try {
                                jObj = new JSONObject(tcStr);

                                List<PhoneNumberInfo> numberInfoList = new ArrayList<>();
                                JSONArray jsonArray = (JSONArray)jObj.opt("numbers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PhoneNumberInfo numberInfo = new PhoneNumberInfo();

                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    numberInfo.setIs_default(jsonObj.optBoolean("is_default"));
                                    numberInfo.setLocation(jsonObj.optString("location"));
                                    // getString throws when an entry has no "number", so one bad
                                    // entry sends the whole result to the catch, and the callback
                                    // gets null instead of a partial list.
                                    numberInfo.setNumber(jsonObj.getString("number"));

                                    numberInfoList.add(numberInfo);
                                }

                                if (phoneNumbersCallback != null) {
                                    phoneNumbersCallback.onCompleted(numberInfoList);
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (phoneNumbersCallback != null) {
                                    phoneNumbersCallback.onCompleted(null);
                                }
                                return;
                            }
                        }

                        if (phoneNumbersCallback != null) {
                            phoneNumbersCallback.onCompleted(null);
                        }
                    } else {
                        if (phoneNumbersCallback != null) {
                            phoneNumbersCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    public String getMeetTopic() {
        // Returns "" rather than null when no session exists.
        if (getSession() == null) {
            return "";
        }
        return getSession().getSessionTopic();
    }

    public String getMeetUrl() {
        if (getSession() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }
        // Gives the domain URL, a "/", then the session ID. With no session the result is null,
        // not an empty string.
        return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), getSession().getSessionId());
    }

    public Bitmap getMonitorBitmap() {
        if (getSession() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }
        return getSession().getMonitorBitmap();
    }

    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        if (getSession() == null) {
            // With no session, recording reads as STOPPED.
            return MxSessionProvider.MxRecordingStatus.STOPPED;
        }
        return getSession().getMxRecordingStatus();
    }

    public SessionRoster getMyRoster() {

        // The null check and the read both happen while holding lock, as in getHostRoster.
        synchronized (lock) {
            if (sessionCore == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            }
            return (SessionRoster) sessionCore.getMyself();
        }
    }

    public SessionRoster getPresenter() {
        if (getSession() == null) {
            return null;
        }
        return getSession().getPresenter();
    }

    public VoipProvider.VoipQuality getQualityByParticipantId(String pid) {
        // A participant with no quality data yet reads as Good.
        if (this.voipQualityData.get(pid) != null) {
            return this.voipQualityData.get(pid).quality;
        } else {
            return VoipProvider.VoipQuality.Good;
        }
    }

    public MxSession.RecordingStatus getRecordingStatus() {
        if (getSession() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            // With no session, recording reads as None.
            return MxSession.RecordingStatus.None;
        }
        return getSession().getRecordingStatus();
    }

    public int getRosterCount() {
        int count = 0;
        List<Participant> participants = getAllParticipants();
        for (Participant participant : participants) {
            // Only participants in JOINED state count, so invited or left rosters are excluded.
            // Every participant is assumed to be a SessionRoster.
            if (((SessionRoster)participant).getInvitedState() ==
                    SessionRoster.InviteState.JOINED) {
                count++;
            }
        }
        return count;
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    public BinderPage getSharingPage() {
        if (getSession() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }
        return getSession().getSharingPage();
    }

    public String getTagValue(String name, String defaultValue) {
        if (getSession() == null || getBinderObject() == null) {
            return defaultValue;
        }

        // Tags are read once and cached. Later changes to the binder's tags are not seen here. A
        // null result is not cached, so the next call reads again.
        if (binderTags == null) {
            binderTags = getBinderObject().getTags();
        }

        if (binderTags != null) {
            for (BinderTag binderTag : binderTags) {
                // Names must match exactly, and the first matching tag wins.
                if (binderTag.getName().equals(name)) {
                    return binderTag.getValue();
                }
            }
        }

        return defaultValue;
    }

    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (getSession() == null) {
            // Returns a new empty list rather than null when no session exists.
            return new ArrayList<>();
        }
        return getSession().getTelephonyCallinNumbers();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    public MXMainScreenView getVideoScreenView() {
        return mainScreenView;
    }

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public boolean hasFiles() {
        // Unlike hasFilesToSave, this ignores group and permission settings.
        return sessionCore != null && sessionCore.hasFilesToSave();
    }

    public boolean hasFilesToSave() {
        if (getSession() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        // Both the group's save-meeting-files setting and the internal-share permission are
        // required, on top of the session having files.
        boolean isInternalBoard = MEPCoreManager.getInstance().getGroupManager().getGroupObject().canSaveMeetingFiles() && MEPCoreManager.getInstance().getACLManager().canShareInternally();
        return isInternalBoard && getSession().hasFilesToSave();
    }

    public boolean hasTelephony() {
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

        boolean supportTelephony = Branding.getInstance().hasMeetTelephony();
        Log.i(TAG, "telephony feature is enabled? " + supportTelephony);

        if (!supportTelephony) {
            return false;
        }

        // An empty call-in number list disables telephony even when the feature is enabled.
        if (getSession().getTelephonyCallinNumbers().size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }

        Log.i(TAG, "telephony status:" + getSession().getMyself().getCallInStatus());
        return getSession().getMyself().getCallInStatus() == Participant.CallInStatus.None;
    }

    public void hideScreenSharing(boolean hidden) {
        // The flag is stored even for a presenter, but a presenter never quits or rejoins their
        // own share here.
        this.screenShareHidden = hidden;
        if (isPresenter()) {
            return;
        }
        // Only a share that is already running is left or rejoined, so toggling with no active
        // share just records the flag.
        if (hidden) {
            if (isScreenSharingStarted()) {
                quitScreenShare(null);
            }
        } else {
            if (isScreenSharingStarted()) {
                joinScreenShare(null);
            }
        }
    }

    public void initWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            // Creating the lock does not acquire it. A proximity lock turns the screen off while
            // the sensor is covered. Repeated calls reuse the existing PowerManager and lock.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MeetApp:MXMeet");
        }
    }

    public void invite(InviteesVO inviteList, String welcomeMsg, final ApiCallback<Void> listener) {
        // inviteList must not be null. Its phone numbers, emails, user, unique, team and org IDs
        // are forwarded unchanged.
        invite(inviteList.getPhoneNumbers(), inviteList.getEmails(), inviteList.getUserIds(),inviteList.getUniqueIds(),inviteList.getTeamIds(), inviteList.getOrgIds(),welcomeMsg, listener);
    }

    public boolean isAttendee() {
        if (getSession() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        }
        return getSession().isAttendee();
    }

    public boolean isAudioConfReady() {
        if (getSession() == null) {
            Log.w(TAG, "isAudioConfReady return false for session provider is null!");
            return false;
        } else {
            return getSession().isAudioConfReady();
        }
    }

    public boolean isAudioStarted() {
        if (getSession() == null) {
            return false;
        }
        return (getSession().isComponentStarted(MxSession.ComponentType.Audio));
    }

    public boolean isCoBrowseStarted() {
        if (sessionCore == null) {
            return false;
        }
        return sessionCore.isComponentStarted(MxSession.ComponentType.CoBrowse);
    }

    public boolean isCoBrowsingInProgress() {
        if (getSession() != null) {
            return getSession().isCoBrowsingInProgress();
        }
        return false;
    }

    public boolean isFileSharingStarted() {
        if (getSession() == null) {
            return false;
        }
        return (getSession().isComponentStarted(MxSession.ComponentType.FilePresenting));
    }

    public boolean isFlexible() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isFlexible();
    }


    public boolean isHost() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isHost();
    }

    public boolean isInCall() {
        // The audio-call session takes precedence: if it exists, its answer is returned even when
        // false, and PBX is not consulted.
        CallSession callSesion = MXAudioCallManager.getInstance().getCallSession();
        if (callSesion != null) {
            return callSesion.isInCall();
        }

        callSesion = PBXCallManager.getInstance().getCallSession();
        if (callSesion != null) {
            return callSesion.isInCall();
        }
        return false;
    }

    public boolean isMeetEndedPassively() {
        if (getSession() != null) {
            LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
            if (interactor != null) {
                return interactor.isMeetEndPassively();
            }
        }

        return false;
    }

    public boolean isMeetLocked() {
        if (getSession() != null) {
            return getSession().isMeetLocked();
        }
        return false;
    }

    public boolean isMeetUIActive() {
        return isFileShareStarted;
    }


    public boolean isMyVideoStarted() {
        return isTelephonyJoined;
    }


    public boolean isOtherVideoStarted() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isOtherVideoStarted();
    }

    public boolean isPresenter() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isPresenter();
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    public boolean isScreenSharingStarted() {
        MxSessionCoreImpl sessionCore = getSession();
        if (sessionCore == null) {
            return false;
        }
        // A presenter without a screen-share provider reports false even if the session component
        // is still marked started.
        if (this.isPresenter() && this.getScreenShareProvider() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        }
        return sessionCore.isComponentStarted(MxSession.ComponentType.ScreenShare);
    }



    public boolean isSharingInProgress() {
        // True if any of file sharing, screen sharing or co-browse is active.
        return isFileSharingStarted() || isScreenSharingStarted() || isCoBrowseStarted();
    }

    public boolean isVideoSessionJoined() {
        // Video counts as joined exactly while a video provider is held.
        return videoProvider != null;
    }

}
