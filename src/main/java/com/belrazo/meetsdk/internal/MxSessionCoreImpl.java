/*
 * Drives one live meeting session on Android by wrapping a LiveSessionInteractorImpl, created in
 * the constructor, that reports session, roster and component-status events back to this object,
 * which forwards them to listeners set by the app. Each media or sharing feature (VoIP audio,
 * video, chat, screen share, file presenting, co-browse) is held in one provider field, created by
 * the matching join or start call and also kept in a shared components list so reconnect events
 * reach every active feature. Most operations depend on the sessionValid flag, which other code
 * sets through setSessionValid. Commands such as mute, recording and quit must run on the main
 * thread, while the join calls assert they are off it. Mute commands go through the audio provider
 * when VoIP is joined and otherwise as JSON requests sent through MxBinderSdk, while quitSession
 * or forceEndSession leave or end the meeting and cleanup tears down the providers and the
 * interactor.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.cobrowse.CoBrowseProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is handed to the interactor as its live-session and roster listener and set as
 * its component-status listener in initWithSdk, so the on* methods below run in response to
 * interactor callbacks, not app calls.
 */
public class MxSessionCoreImpl extends MxSession implements MxSessionProvider, LiveSessionInteractor.OnLiveSessionEventListener,
        LiveSessionInteractor.OnSessionRosterEventsListener, LiveSessionInteractor.ComponentStatusListener {
    private static final String TAG = "MxSessionProvider";

    private Context context;
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Checked by almost every public operation; false until setSessionValid(true) is called from
     * outside this class, and reset to false by cleanup. While false, commands fail their callback
     * with error 259, and getters fall back to null, an empty list, an empty string, false,
     * STOPPED or None depending on the method.
     */
    private boolean sessionValid = false;
    /**
     * Every provider created by a join or start method is appended here and removed again by its
     * reset method, so the reconnect callbacks can fan out to whichever features are currently
     * active. Keep this list and the typed provider fields in step: add on create, remove on
     * reset.
     */
    private ArrayList<MxComponent> components = new ArrayList<MxComponent>();
    /**
     * Set when this side begins leaving or ending the meeting; while true, onSessionEnded stays
     * silent, because quitSession and endSession report the end themselves through
     * notifySessionEnded.
     */
    private boolean quitting = false;
    /**
     * Records that VoIP audio was joined at least once; joinAudioWithVoip sets it before the join
     * outcome is known and only cleanup clears it, so resetting the audio provider leaves it true.
     */
    private boolean onceJoinedAudio = false;
    /**
     * Same rule as onceJoinedAudio, for video: set by joinVideo, cleared only by cleanup.
     */
    private boolean onceJoinedVideo = false;
    /**
     * True while a leave or end request is in flight; set before leaveMeet or endMeet is sent,
     * cleared in both their success and error callbacks and by cleanup, and read through isEnding.
     */
    private boolean ending;

    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleChangedListener;
    private OnSessionEventListener sessionEventListener;
    private MxSessionProvider.MxSessionEventListener mxSessionEventListener;
    private MxSessionProvider.OnLifeCycleEventListener lifeCycleEventListener;
    private ChatProviderImpl chatProvider;
    private AudioProviderImpl audioProvider;
    private MxVideoProviderImp videoProvider;
    private FilePresentingProviderImpl filePresentingProvider;
    private MxScreenShareProviderImpl screenShareProvider;
    private CoBrowseProviderImpl coBrowseProvider;
    /**
     * Makes onSessionUpdated deliver onSessionUpToDate only once after initWithSdk resets it to
     * false.
     */
    private boolean meetInfoUpdated;
    /**
     * Holds the joinSession callback between the interactor confirming start or join and
     * onSessionReady, so the caller's callback completes with the session id only once the session
     * is ready; onSessionReady clears it so it fires at most once.
     */
    private ApiCallback<String> sessionStartCallback;

    /**
     * Builds the interactor immediately through initWithSdk, so joinSession can be called right
     * after construction.
     */
    public MxSessionCoreImpl(Context context, MxBinderSdk sdk, String version) {
        Log.i(TAG, "MxSessionCoreImpl context=" + context);
        this.context = context;
        initWithSdk(sdk);
    }

    /**
     * Thin forwarder: with no interactor (for example after cleanup) nothing is sent and the
     * callback is not invoked.
     */
    @Override
    public void IsSameUser(SessionRoster leftRoster, SessionRoster rightRoster, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(leftRoster, rightRoster, callback);
        }
    }

    /**
     * Teardown order matters: the tracer listener is detached before the interactor is nulled
     * because that listener writes through the interactor field; providers are reset after that,
     * and the listeners and SDK reference are dropped last.
     */
    @Override
    public void cleanup() {
        logByLevel(500, "cleanup");
        ending = false;
        sessionValid = false;
        setOnceJoinedAudio(false);
        setOnceJoinedVideo(false);
        MXTracer.setServerLogListener(null);
        if (liveSessionInteractor != null) {
            this.liveSessionInteractor.cleanup();
            this.liveSessionInteractor = null;
        }
        // Runs after the interactor is gone, so the server-log posts inside each reset fall back
        // to local error logging; each reset removes its provider from components and calls its
        // cleanup.
        clearComponentsBeforeFinish();
        // Empties the list of anything a reset did not remove.
        components.clear();
        sessionEventListener = null;
        lifeCycleEventListener = null;
        binderSdk = null;
    }

    /**
     * Like the other forwarders here, does nothing and never calls back once the interactor has
     * been released.
     */
    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.expelUser(roster, callback);
        }
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * Ends the meeting through endSession instead of leaving it. Must run on the main thread,
     * where checkMainThread otherwise fails the callback with error 5, and needs a valid session,
     * otherwise error 259.
     */
    @Override
    public void forceEndSession(ApiCallback<Void> callback) {
        if (checkMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog("MxSessionCoreImpl", "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Force end session failed because of invalid session");
            return;
        }
        Log.i("MxSessionProvider", "forceEndSession start");
        endSession(callback);
    }

    /**
     * These binder accessors return null rather than an empty list or object when no interactor
     * exists, so callers must null-check after cleanup.
     */
    @Override
    public List<BinderFile> getAllFiles() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getAllFiles();
        }
        return null;
    }

    @Override
    public List<EntityBase> getAllPages() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getAllPages();
        }
        return null;
    }

    @Override
    public BinderObject getBinderObject() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getBinderObject();
        }
        return null;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Null both when the session is invalid and when no interactor exists; only the first case is
     * logged.
     */
    public Participant getHostRoster() {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get host roster failed because of invalid session");
            return null;
        }
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getHostRoster();
        }
        return null;
    }

    public List<SessionRoster> getLeftRosters() {
        if (this.liveSessionInteractor != null) {
            return this.liveSessionInteractor.getLeftRosters();
        }
        return null;
    }

    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return this.liveSessionInteractor;
    }

    @Override
    public Bitmap getMonitorBitmap() {
        Bitmap bitmap = null;
        if (this.screenShareProvider != null) {
            bitmap = this.screenShareProvider.getMonitorBitmap();
        }
        return bitmap;
    }

    /**
     * Maps the interactor's integer state with MxRecordingStatus.valueOf; an invalid session and a
     * missing interactor both read as STOPPED, the same as an idle recorder.
     */
    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get recording status failed because of invalid session");
            return MxRecordingStatus.STOPPED;
        }
        if (liveSessionInteractor == null)
            return MxRecordingStatus.STOPPED;
        return MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState());
    }

    @Override
    public Participant getMyself() {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get myself failed because of invalid session");
            return null;
        }
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getMyRoster();
        }
        return null;
    }

    /**
     * Off the main thread this returns null without any callback, while an invalid session returns
     * an empty list, so callers must handle both null and empty.
     */
    @Override
    public List<Participant> getParticipants() {
        if (checkMainThread("forceEndSession failed because of not in main thread", null)) {
            return null;
        }
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get participants failed because of invalid session");
            return new ArrayList<>();
        }
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getParticipants();
        }
        return null;
    }

    /**
     * The interactor's presenter is cast to SessionRoster, so the interactor is expected to return
     * that type or null.
     */
    @Override
    public SessionRoster getPresenter() {
        if (liveSessionInteractor == null) {
            return null;
        }
        return (SessionRoster) liveSessionInteractor.getPresenter();
    }

    /**
     * Public view of the recording state: the raw value goes through toRecordingStatus, so RESUMED
     * and STARTED both read as Started, and an invalid session reads as None.
     */
    @Override
    public RecordingStatus getRecordingStatus() {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }
        if (liveSessionInteractor == null)
            return RecordingStatus.None;
        return toRecordingStatus(liveSessionInteractor.getRecordingState());
    }

    public MxScreenShareProviderImpl getScreenShareProvider() {
        Log.i("MxSessionProvider", "getScreenShareProvider mSShareProvider=" + this.screenShareProvider);
        return this.screenShareProvider;
    }

    /**
     * Returns an empty string when the session is invalid but null when the session is valid and
     * the interactor is missing.
     */
    @Override
    public String getSessionId() {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get Session Id failed because of invalid session");
            return "";
        }
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionKey() : null;
    }

    @Override
    public String getSessionTopic() {
        return (liveSessionInteractor != null) ? liveSessionInteractor.getSessionTopic() : "";
    }

    @Override
    public BinderPage getSharingPage() {
        if (liveSessionInteractor == null) {
            return null;
        }
        return liveSessionInteractor.getSharingPage();
    }

    /**
     * Builds the dial-in list from the binder property telephone_conf, which this code reads as a
     * JSON object whose numbers array holds objects with number, location and is_default. An
     * invalid session or missing interactor yields an empty list.
     */
    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }
        ArrayList<PhoneNumberInfo> numbers = new ArrayList<>();
        if (liveSessionInteractor == null) {
            Log.e("MxSessionProvider", "getNumbersInfo: the mLiveSession is invalid!");
            return numbers;
        }
        String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), null, "telephone_conf");
        Log.i("MxSessionProvider", "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        // An empty property skips parsing and returns the empty list.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                // Parsing fails softly: a JSONException from bad JSON, a missing numbers array or
                // an entry without number is logged, and entries already added are still returned.
                // For example, if the second of three entries lacks number, the result holds only
                // the first.
                JSONObject numberObject = new JSONObject(jsonStringPhoneNumbers);
                JSONArray numberArray = numberObject.getJSONArray("numbers");
                for (int i = 0; i < numberArray.length(); i++) {
                    PhoneNumberInfo info = new PhoneNumberInfo();
                    JSONObject child = numberArray.optJSONObject(i);
                    // optBoolean and optString fall back to false and an empty string when a key
                    // is absent, while getString throws, so number is the only required field per
                    // entry.
                    info.setIs_default(child.optBoolean("is_default"));
                    info.setLocation(child.optString("location"));
                    info.setNumber(child.getString(("number")));
                    numbers.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("MxSessionProvider", "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return numbers;
    }

    @Override
    public UserBinder getUserBinder() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getUserBinder();
        }
        return null;
    }

    /**
     * Formats three fixed integers as a dotted string; it does not read the version passed to the
     * constructor.
     */
    @Override
    public String getVersion() {
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * Counts pages that are worth saving: a lone screen-share page does not count, anything else
     * does. Examples: no pages gives false, one screen-share page gives false, one document page
     * gives true, and a screen-share page plus a document page gives true because only the
     * single-page case looks at the page type.
     */
    @Override
    public boolean hasFilesToSave() {
        if (liveSessionInteractor == null) {
            return false;
        }
        if (liveSessionInteractor.getAllPages().size() == 1) {
            return !((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare();
        }
        return liveSessionInteractor.getAllPages().size() > 0;
    }

    /**
     * Adapts the interactor callback to ApiCallback, wrapping the interactor's error code and
     * message with SessionErrorImp; with no interactor nothing is sent and the callback is not
     * invoked.
     */
    @Override
    public void inviteToMeet(List<String> emails, List<String> phones, List<String> participants, List<String> rosterId, List<String> integratedIds, Map<String, List<String>> participantsWithKeys,
                             String personalMessage, final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.inviteToMeet(emails, phones, participants, rosterId, integratedIds, participantsWithKeys, personalMessage, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                    }
                }
            });
        }
    }

    /**
     * Pure negation of isHost, so with no interactor isHost is false and this returns true.
     */
    @Override
    public boolean isAttendee() {
        return !isHost();
    }

    @Override
    public boolean isAudioConfReady() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isAudioConfReady();
        }
        return false;
    }

    /**
     * Goes through isComponentStarted, so it also requires a valid session.
     */
    public boolean isCoBrowseStarted() {
        return isComponentStarted(ComponentType.CoBrowse);
    }

    /**
     * Reads the binder boolean property directly and ignores sessionValid, unlike
     * isCoBrowseStarted, which asks the interactor.
     */
    public boolean isCoBrowsingInProgress() {
        if (binderSdk != null && liveSessionInteractor != null) {
            return binderSdk.getPropertyBoolValue(liveSessionInteractor.getBinderId(), "", "desktop_share__is_cobrowsing");
        }
        return false;
    }

    /**
     * Dispatches each component type to the matching interactor query; an invalid session or
     * missing interactor returns false before any query.
     */
    @Override
    public boolean isComponentStarted(ComponentType componentType) {
        if (!sessionValid) {
            Log.e("MxSessionProvider", "Get component status because of invalid session");
            return false;
        }
        boolean isStarted = false;
        if (liveSessionInteractor == null)
            return false;
        switch (componentType) {
            case Audio:
                isStarted = liveSessionInteractor.isAudioStarted();
                break;
            case Video:
                isStarted = liveSessionInteractor.isVideoStarted();
                break;
            case ScreenShare:
                isStarted = liveSessionInteractor.isScreenShareStarted();
                break;
            case FilePresenting:
                isStarted = liveSessionInteractor.isFileShareStarted();
                break;
            case Chat:
                isStarted = liveSessionInteractor.isChatStarted();
                break;
            case CoBrowse:
                isStarted = liveSessionInteractor.isCoBrowseStarted();
                break;
        }
        Log.d(TAG, "isComponentStarted type = {} isStarted = {}", componentType, isStarted);
        // Every call posts a server log line, so polling this method adds to the server log on
        // each query.
        postServerLog("MxSessionCoreImpl", "isComponentStarted type=" + componentType + "\uff0c isStarted=" + isStarted);
        return isStarted;
    }

    public boolean isEnding() {
        Log.i(TAG, "isEnding: {}", ending);
        return ending;
    }

    /**
     * return true, if presenter is sharing File
     */
    @Override
    public boolean isFilePresenting() {
        // Unlike isFileSharingStarted, this ignores sessionValid and asks the interactor directly.
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isFileShareStarted();
        }
        return false;
    }

    /**
     * Gated on sessionValid through isComponentStarted, so it can be false while isFilePresenting
     * is true.
     */
    public boolean isFileSharingStarted() {
        return isComponentStarted(ComponentType.FilePresenting);
    }

    @Override
    public boolean isFlexible() {
        if (liveSessionInteractor == null) return false;
        return liveSessionInteractor.isFlexible();
    }

    @Override
    public boolean isHost() {
        if (liveSessionInteractor == null)
            return false;
        return liveSessionInteractor.isHost();
    }

    public boolean isMeetLocked() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isMeetLocked();
        }
        return false;
    }

    public boolean isOnceJoinedAudio() {
        return onceJoinedAudio;
    }

    public boolean isOnceJoinedVideo() {
        return onceJoinedVideo;
    }

    @Override
    public boolean isOtherVideoStarted() {
        if (liveSessionInteractor == null)
            return false;
        return liveSessionInteractor.isOtherVideoStarted();
    }

    @Override
    public boolean isPresenter() {
        if (liveSessionInteractor == null)
            return false;
        return liveSessionInteractor.isPresenter();
    }

    @Override
    public boolean isScreenShareConfReady() {
        if (liveSessionInteractor == null)
            return false;
        return liveSessionInteractor.isScreenShareConfReady();
    }

    /**
     * Ungated counterpart of isScreenSharingStarted, which additionally requires a valid session.
     */
    @Override
    public boolean isScreenSharing() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isScreenShareStarted();
        }
        return false;
    }

    public boolean isScreenSharingStarted() {
        return isComponentStarted(ComponentType.ScreenShare);
    }

    /**
     * True when any of the three sharing kinds is started; with an invalid session each check
     * fails and logs, so all three run and three error lines are written.
     */
    public boolean isSharingInProgress() {
        return isFileSharingStarted() || isScreenSharingStarted() || isCoBrowseStarted();
    }

    @Override
    public boolean isVideoConfReady() {
        if (liveSessionInteractor == null)
            return false;
        return liveSessionInteractor.isVideoConfReady();
    }

    /**
     * Must run off the main thread and throws when the callback or listener is null, before any
     * state changes. An invalid session fails with 259 and an already present audio provider with
     * 1026; otherwise a provider is created, listed in components, given the SDK and interactor,
     * wired to the listeners below, and joined.
     */
    @Override
    public void joinAudioWithVoip(boolean isMute, VoipProvider.OnVoipEventListener listener, final ApiCallback<VoipProvider> apiCallback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip isMuted=" + isMute);
        MxSessionManager.assertNonMainThread();
        if (apiCallback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            apiCallback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Join audio with voip failed because of invalid session");
            return;
        }
        if (this.audioProvider != null) {
            apiCallback.onFailed(SessionErrorImp.getError(1026));
            return;
        }
        // Set before the join outcome is known, so the flag stays true even if the join fails.
        setOnceJoinedAudio(true);
        logByLevel(500, "joinAudioWithVoip start");
        audioProvider = new AudioProviderImpl(this.context);
        components.add(audioProvider);
        audioProvider.initWith(binderSdk, liveSessionInteractor);
        // On leaving, the provider is reset first so that the following onRosterUpdate finds no
        // provider and updateVoipStatus clears the local user's audio status; reversing the two
        // calls would leave a stale status.
        audioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider audioProvider) {
                postServerLog("MxSessionProvider", "onVoipLeft");
                resetVoipProvider();
                onRosterUpdate(getMyself());
            }
        });
        // Turns audio-server roster changes into onRosterUpdate calls, where updateVoipStatus
        // reads each user's current status from the provider.
        audioProvider.setOnRosterEventListener(new MxVoipProvider.OnVoipRosterEventListener() {
            @Override
            public void onVoipRostersLeft(List<AudioRoster> rosters) {
                postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=");
                if (liveSessionInteractor == null)
                    return;
                SessionRoster user = null;
                for (AudioRoster roster : rosters) {
                    Log.d("MxSessionProvider", "mAudioProvider==" + audioProvider);
                    // Stops early if the provider was reset while this list was being processed,
                    // because the SSRC comparison below needs it.
                    if (audioProvider == null) {
                        break;
                    }
                    // The local user's own audio is recognised by its SSRC and its audio status is
                    // cleared first; other users are found by SSRC, and any not found are skipped.
                    if (audioProvider.getSelfSSRC().longValue() == roster.ssrc) {
                        user = (SessionRoster) liveSessionInteractor.getMyRoster();
                        user.updateAudioComponentStatus(null);
                    } else {
                        user = (SessionRoster) liveSessionInteractor.getParticipantBySSRC(roster.ssrc);
                    }
                    if (user != null) {
                        onRosterUpdate(user);
                        postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=" + user);
                    }
                }
            }

            @Override
            public void onVoipRostersUpdated(List<AudioRoster> audioRosters) {
                Participant.VoipStatus status = null;
                if (liveSessionInteractor == null) {
                    return;
                }
                SessionRoster user = null;
                for (AudioRoster audioRoster : audioRosters) {
                    if (audioRoster.isMuted) {
                        status = Participant.VoipStatus.Mute;
                    } else {
                        status = Participant.VoipStatus.Unmute;
                    }
                    if (audioProvider == null) {
                        break;
                    }
                    // Other users are looked up by roster id; one that cannot be found is only
                    // logged.
                    user = (SessionRoster) liveSessionInteractor.getParticipantByRosterId(audioRoster.rosterId);
                    if (user != null) {
                        onRosterUpdate(user);
                        postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated roster=" + user);
                    } else {
                        postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated: cannot find the user by " + audioRoster.ssrc);
                    }
                }
            }
        });

        // Carries the caller's initial mute choice into the join.
        MxVoipProvider.VoipConfig voipConfig = new MxVoipProvider.VoipConfig();
        voipConfig.isMuted = isMute;

        // On success, the local roster is pushed through onRosterUpdate so its audio status is
        // refreshed before the caller receives the provider; on failure the provider is reset so a
        // retry is not rejected with 1026.
        audioProvider.joinVoip(voipConfig, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (liveSessionInteractor != null) {
                    SessionRoster roster = (SessionRoster) liveSessionInteractor.getMyRoster();
                    onRosterUpdate(roster);
                }
                apiCallback.onCompleted(audioProvider);
                logByLevel(500, "Join audio with voip successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetVoipProvider();
                apiCallback.onFailed(sessionError);
                logByLevel(200, "Join audio failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Same guards as the other joins: off the main thread, non-null callback and listener, valid
     * session; an existing chat provider fails with 1537.
     */
    @Override
    public void joinChat(ChatProvider.OnChatEventListener listener, final ApiCallback<ChatProvider> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinChat mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            postServerLog("MxSessionCoreImpl", "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Join chat failed because of invalid session");
            return;
        }
        if (this.chatProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logByLevel(200, "joinChat chat_already_in_progress");
            return;
        }
        logByLevel(500, "joinChat start");
        chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);
        components.add(chatProvider);
        // When chat is left, the provider is reset so a later joinChat can create a new one.
        chatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });
        chatProvider.joinChat(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(chatProvider);
                logByLevel(500, "joinChat completed");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                logByLevel(200, "joinChat failed");
            }
        });
    }

    /**
     * Fails with 259 on an invalid session and 2050 when a co-browse provider already exists;
     * otherwise the provider is created and listed in components before joining.
     */
    @Override
    public void joinCoBrowse(final CoBrowseProvider.Config config, final CoBrowseProvider.OnConnectionListener connectionListener,
                             final ApiCallback<CoBrowseProvider> callback) throws Exception {
        postServerLog(TAG, "joinCoBrowse mSessionValid=" + sessionValid);
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.w(TAG, "Join co-browse failed because of invalid session");
            return;
        }
        if (this.coBrowseProvider != null) {
            callback.onFailed(SessionErrorImp.getError(2050));
            return;
        }
        postServerLog(TAG, "joinCoBrowse create Provider");
        this.coBrowseProvider = new CoBrowseProviderImpl(this.context, binderSdk, liveSessionInteractor);
        this.components.add(this.coBrowseProvider);
        // Wraps the caller's listener so a disconnect first resets the provider, letting a later
        // join or start succeed instead of failing with 2050, and then forwards the error.
        CoBrowseProvider.OnConnectionListener realListener = new CoBrowseProvider.OnConnectionListener() {
            @Override
            public void onDisconnected(SessionError error) {
                resetCoBrowseProvider();
                connectionListener.onDisconnected(error);
            }
        };
        this.coBrowseProvider.joinCoBrowse(config, realListener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                callback.onCompleted(coBrowseProvider);
                postServerLog(TAG, "Join co-browse successfully");
                Log.d(TAG, "joinCoBrowse successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                // Reset on failure for the same reason: the slot must be free for a retry.
                resetCoBrowseProvider();
                callback.onFailed(sessionError);
                String message = "Failed to join co-browse and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage();
                postServerLog(TAG, message);
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Off the main thread, non-null arguments and a valid session are required; an existing file
     * presenting provider fails with 769.
     */
    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, final ApiCallback<FilePresentingProvider> apiCallback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinFilePresenting mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        Log.i("MxSessionProvider", "joinFilePresenting listener=" + listener);
        if (apiCallback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            apiCallback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Join file presenting failed because of invalid session");
            return;
        }
        if (this.filePresentingProvider != null) {
            apiCallback.onFailed(SessionErrorImp.getError(769));
            return;
        }
        this.filePresentingProvider = new FilePresentingProviderImpl(this.context, this.binderSdk, this.liveSessionInteractor);
        components.add(this.filePresentingProvider);
        // A stop reported by the provider resets it, freeing the slot for the next join.
        this.filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                Log.w(TAG, "onFilePresentingStopped");
                resetFileShareProvider();
            }
        });
        // init runs after the lifecycle listener is set and before joinShare.
        this.filePresentingProvider.init();
        this.filePresentingProvider.joinShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                apiCallback.onCompleted(filePresentingProvider);
                Log.i(TAG, "JoinFilePresenting successfully");
                postServerLog(TAG, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                // Reset before the caller is told, so a retry from within onFailed is not rejected
                // with 769.
                resetFileShareProvider();
                apiCallback.onFailed(sessionError);
                postServerLog(TAG, "Failed to join File presenting and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(TAG, "Failed to join File presenting and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Same guards as joinFilePresenting, with 514 when a screen-share provider already exists.
     */
    @Override
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> apiCallback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (apiCallback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            apiCallback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Join screen share failed because of invalid session");
            return;
        }
        if (this.screenShareProvider != null) {
            apiCallback.onFailed(SessionErrorImp.getError(514));
            return;
        }
        postServerLog(TAG, "joinScreenShare create Provider");
        this.screenShareProvider = new MxScreenShareProviderImpl(this.context, this.binderSdk, this.liveSessionInteractor);
        components.add(this.screenShareProvider);
        // A stop reported by the provider resets it, which also makes getMonitorBitmap return null
        // afterwards.
        this.screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        this.screenShareProvider.init();
        this.screenShareProvider.joinScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                apiCallback.onCompleted(screenShareProvider);
                postServerLog(TAG, "Join screen share successfully");
                Log.i(TAG, "JoinScreenShare successfully");

            }

            @Override
            public void onFailed(SessionError sessionError) {
                // Reset before notifying the caller, so a retry from the callback is not rejected
                // with 514.
                resetScreenShareProvider();
                apiCallback.onFailed(sessionError);
                postServerLog(TAG, "Failed to join screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(TAG, "Failed to join screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Wraps the plain config in MxSessionConfig and delegates to the overload that does the work.
     */
    @Override
    public void joinSession(SessionConfig sessionConfig, ApiCallback<String> callback, OnSessionEventListener sessionEventListener) {
        Log.w(TAG, "joinSession with SessionConfig");
        joinSession(new MxSessionConfig(sessionConfig), callback, sessionEventListener);
    }

    /**
     * Off the main thread, non-null arguments and a valid session are required; an existing video
     * provider fails with 1282.
     */
    @Override
    public void joinVideo(com.belrazo.meetsdk.VideoProvider.OnVideoEventListener listener, final ApiCallback<VideoProvider> apiCallback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinVideo mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (apiCallback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            apiCallback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Join video failed because of invalid session");
            return;
        }
        if (this.videoProvider != null) {
            apiCallback.onFailed(SessionErrorImp.getError(1282));
            return;
        }
        setOnceJoinedVideo(true);
        logByLevel(500, "joinVideo start");
        videoProvider = new MxVideoProviderImp(context);
        components.add(videoProvider);

        videoProvider.initWith(binderSdk, liveSessionInteractor);
        // When the provider reports that video was left, it is removed so a later joinVideo can
        // succeed.
        videoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(VideoProvider videoProvider) {
                postServerLog("MxSessionProvider", "onVideoLeft");
                resetVideoProvider();
            }
        });
        videoProvider.joinVideo(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                apiCallback.onCompleted(videoProvider);
                logByLevel(500, "joinVideo successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                // Reset before the caller is told, so the next joinVideo is not rejected with
                // 1282.
                resetVideoProvider();
                apiCallback.onFailed(sessionError);
                logByLevel(200, "Failed to joinVideo and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    public void lockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.lockMeet(callback);
        }
    }

    /**
     * Main thread and a valid session are required. When VoIP is joined, the mute-all goes through
     * the audio provider; otherwise a MUTE_ALL_V2 request is sent through the SDK.
     */
    @Override
    public void muteAllPeers(final ApiCallback<Void> apiCallback) {
        if (checkMainThread("mute all peers failed because of not in main thread", apiCallback)) {
            return;
        }
        Log.i(TAG, "muteOthers()");
        if (!sessionValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Mute all failed because of invalid session");
            return;
        }
        if (audioProvider != null) { // if we connect to the audio server
            postServerLog("MxSessionProvider", "muteAllPeers going through Audio Server ");
            audioProvider.muteAll(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "muteAllPeers successfully!");
                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "muteAllPeers, fail to muteAllPeers...");
                    postServerLog("MxSessionProvider", "muteAllPeers going through Audio Server error=" + sessionError);
                    if (apiCallback != null) {
                        apiCallback.onFailed(sessionError);
                    }
                }
            });
        } else {
            postServerLog("MxSessionProvider", "muteAllPeers going through BIZ Server ");
            // The request targets the session's binder and gets a random request id to tell its
            // responses apart.
            JsonRequest request = new JsonRequest("MUTE_ALL_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Only a successful response completes the callback, and only a finished
                    // unsuccessful one fails it; responses that are neither are ignored.
                    if (response.isRequestSuccess()) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        } else {
                            Log.i(TAG, "muteAllPeers successfully");
                        }
                        postServerLog("MxSessionProvider", "muteAllPeers successfully going through BIZ Server ");
                    } else if (response.isRequestDone()) {
                        Log.e(TAG, "onResponse, fail to muteAllPeers...");
                        postServerLog("MxSessionProvider", "muteAllPeers going through BIZ Server error=" + response.getErrorCode());
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(TAG, "Failed to mute all peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Main thread, a valid session and a non-empty participant list are required; an empty or null
     * list fails with error 2.
     */
    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> apiCallback) {
        if (checkMainThread("Mute peers failed because of not in main thread", apiCallback)) {
            return;
        }
        if (!sessionValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Mute peers failed because of invalid session");
            return;
        }
        if (participants == null || participants.size() == 0) {
            Log.e("MxSessionProvider", "Mute peers failed because of participant list is empty");
            if (apiCallback != null)
                apiCallback.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (audioProvider != null) {
            Log.d("MxSessionProvider", "mutePeers going through Audio Server");
            // One-element arrays let the anonymous callbacks share a countdown and a failure flag.
            // Success fires only when every mute has completed and none failed, and only the first
            // failure is reported. Example: with three participants, two completions bring pending
            // to 1 and the third to 0, which completes the callback; if the second one fails
            // instead, onFailed fires once and the later completions stay silent.
            final int[] pending = {participants.size()};
            final boolean[] failed = {false};
            for (Participant p : participants) {
                postServerLog("MxSessionProvider", "mutePeers going through Audio Server p=" + p);
                audioProvider.mutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean aBoolean) {
                        if (--pending[0] == 0 && !failed[0] && apiCallback != null)
                            apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (!failed[0] && apiCallback != null)
                            apiCallback.onFailed(sessionError);
                        failed[0] = true;
                    }
                });
            }

        } else {
            Log.i(TAG, "mutePeers: send mute request to biz.");
            // The server path sends one MUTE_V2 request carrying all roster ids; each participant
            // is cast to SessionRoster, so the list must hold SessionRoster instances.
            JsonRequest request = new JsonRequest("MUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> rosters = new ArrayList<>();
            for (Participant roster : participants) {
                rosters.add(((SessionRoster) roster).getId());
            }
            request.addDataItem("roster_ids", rosters);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        } else {
                            Log.i(TAG, "Mute peers successfully");
                        }
                    } else if (response.isRequestDone()) {
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(TAG, "Failed to mute peers and error code is" + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * A start event is passed to the app only when no local provider of that type exists, since a
     * locally held provider means this side already knows. Requires a live interactor and a local
     * roster, both read without null checks.
     */
    @Override
    public void onComponentStarted(ComponentType type) {
        Participant myself = liveSessionInteractor.getMyRoster();
        String actionRosterId = liveSessionInteractor.getMeetShareActionRosterId();
        Boolean shareByMyself = TextUtils.equals(myself.getParticipantId(), actionRosterId);
        Log.d(TAG, "onComponentStarted actionRosterId = {} isMyself = {}", actionRosterId, shareByMyself);
        boolean notify = false;
        switch (type) {
            case Audio:
                notify = audioProvider == null;
                break;
            case Video:
                notify = videoProvider == null;
                break;
            case ScreenShare:
                notify = screenShareProvider == null;
                break;
            case FilePresenting:
                notify = filePresentingProvider == null;
                break;
            case Chat:
                notify = chatProvider == null;
                break;
            case CoBrowse:
                notify = coBrowseProvider == null;
                break;
        }
        // When another user starts a component while this side is presenting a file, local
        // presenting is stopped and reset, and the event is passed on even if the first rule
        // suppressed it.
        if (filePresentingProvider != null && !shareByMyself) {
            Log.d(TAG, "onComponentStarted: not start by me, stop it.");
            filePresentingProvider.onFilePresentingStopped();
            resetFileShareProvider();
            notify = true;
        }
        if (sessionEventListener != null && notify) {
            sessionEventListener.onComponentStarted(this, type);
        }
    }

    @Override
    public void onComponentStopped(ComponentType type) {
        // A co-browse stop frees the local slot so co-browse can be joined or started again; other
        // providers stay until their own stop callbacks.
        if (type == ComponentType.CoBrowse) {
            resetCoBrowseProvider();
        }

        if (sessionEventListener != null) {
            sessionEventListener.onComponentStopped(this, type);
        }
    }

    @Override
    public void onHostChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }

    /**
     * Besides the app listener, an active file presenting provider is told, since presenting
     * rights follow the presenter.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }
        if (filePresentingProvider != null) {
            filePresentingProvider.onPresenterChanged();
        }
    }

    /**
     * The entering user's VoIP status is filled in from the audio provider before the app sees the
     * participant.
     */
    @Override
    public void onRosterEnter(Participant participant) {
        logByLevel(500, "onRosterEnter participant=" + participant);
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (this.sessionEventListener != null)
            this.sessionEventListener.onParticipantJoined(this, participant);
    }

    @Override
    public void onRosterLeft(Participant participant) {
        postServerLog(TAG, "onRosterLeft participant=" + participant);
        if (this.sessionEventListener != null)
            this.sessionEventListener.onParticipantLeft(this, participant);
    }

    /**
     * Also called by the VoIP listeners in this class, so audio changes reach the app through the
     * same onParticipantUpdated path as server roster changes.
     */
    @Override
    public void onRosterUpdate(Participant participant) {
        logByLevel(500, "onRosterUpdate participant=" + participant);
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (this.sessionEventListener != null)
            this.sessionEventListener.onParticipantUpdated(this, participant);
    }

    /**
     * A disconnect is reported to the app as the start of reconnecting, and each active component
     * is told as well.
     */
    @Override
    public void onSessionDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (this.sessionEventListener != null) {
            this.sessionEventListener.onSessionStartReconnecting(this);
        }
        for (MxComponent component : components) {
            component.onSessionReconnecting();
        }
    }

    @Override
    public void onSessionEnded() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        // Skipped once this side has begun quitting or ending, because those paths report the end
        // themselves.
        if (!quitting) {
            if (this.sessionEventListener != null) {
                this.sessionEventListener.onSessionEnded(this);
            }
            if (lifeCycleEventListener != null) {
                lifeCycleEventListener.onSessionEnded();
            }
        }
    }

    @Override
    public void onSessionExpired() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionExpired(this);
        }
    }

    /**
     * The new lock state is read from the interactor when the event arrives, not passed in.
     */
    @Override
    public void onSessionLockStateChange() {
        if (sessionEventListener != null) {
            sessionEventListener.onSessionLockStateChange(this.liveSessionInteractor.isMeetLocked());
        }
    }

    /**
     * Completes the deferred joinSession callback with the session id, then logs the local user's
     * details to the server.
     */
    @Override
    public void onSessionReady(String sessionId) {
        if (sessionStartCallback != null) {
            sessionStartCallback.onCompleted(sessionId);
            sessionStartCallback = null;
        }
        logUserInfo();
    }

    @Override
    public void onSessionReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (this.sessionEventListener != null) {
            this.sessionEventListener.onSessionReconnected(this);
        }
        for (MxComponent component : components) {
            component.onSessionReconnected();
        }
    }

    /**
     * After the app and each component hear of the timeout, the lifecycle listener is told the
     * session ended; the app's onSessionEnded is not called on this path.
     */
    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnectTimeout(this);
        }
        for (MxComponent component : components) {
            component.onSessionReconnectingTimeout();
        }
        if (lifeCycleEventListener != null) {
            lifeCycleEventListener.onSessionEnded();
        }
    }

    /**
     * The raw state is mapped through toRecordingStatus, so RESUMED arrives as Started.
     */
    @Override
    public void onSessionRecordStateChanged(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (sessionEventListener != null) {
            sessionEventListener.onRecordingStatusChanged(this, toRecordingStatus(state));
        }
    }

    @Override
    public void onSessionTimeElapsed(long timeInSconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSconds);
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionTimeElapsed(this, timeInSconds);
        }
    }

    @Override
    public void onSessionUpdated() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        // The flag is set only when the listener exists, so if no listener is registered the first
        // update after one is set is still delivered.
        if (mxSessionEventListener != null && !meetInfoUpdated) {
            mxSessionEventListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    /**
     * Logs to the server before the thread check, so even rejected calls leave a trace; the actual
     * change is a PAUSED request through setRecordingState.
     */
    @Override
    public void pauseRecording(ApiCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "pauseRecording mSessionValid=" + sessionValid);
        if (checkMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Pause recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "pauseRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.PAUSED, callback);
    }

    /**
     * With no interactor, the message is dropped and only a local error line is written.
     */
    @Override
    public void postServerLog(String tag, String message) {
        if (this.liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(tag, message);
        } else {
            Log.e("MxSessionProvider", "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * Main thread and a valid session are required. Components are quit first, then the meeting is
     * left; without an interactor the end is reported right away.
     */
    @Override
    public void quitSession(final ApiCallback<Void> apiCallback) {
        if (checkMainThread("quitSession failed because of not in main thread", apiCallback)) {
            return;
        }
        postServerLog("MxSessionCoreImpl", "quitSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Quit session failed because of invalid session");
            return;
        }
        Log.w(TAG, "quitSession callback=" + apiCallback);
        if (liveSessionInteractor != null) {
            ending = true;
        }
        // Components are quit before leaveMeet so no provider keeps media running once the meeting
        // is left.
        quitComponents();
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "quitSession callback=" + apiCallback);
            // Suppresses the interactor's onSessionEnded while the leave completes, so the end is
            // reported once, through notifySessionEnded.
            this.quitting = true;
            Log.i(TAG, "quitSession: remove OnSaveMeetFilesListener");
            this.liveSessionInteractor.setSaveMeetFilesListener(null);
            Log.i(TAG, "quitSession: mIsEnding={}", ending);
            liveSessionInteractor.leaveMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "leaveMeet: completed");
                    ending = false;
                    notifySessionEnded(apiCallback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    ending = false;
                    if (lifeCycleEventListener != null) {
                        if (liveSessionInteractor != null && errorCode == 3000) {
                            GhostSession ghostSession = new GhostSession(false, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                            lifeCycleEventListener.onSessionEndFailed(ghostSession, errorCode, message);
                        } else {
                            lifeCycleEventListener.onSessionEnded();
                        }
                    }
                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    }
                }
            });
        } else {
            notifySessionEnded(apiCallback);
            Log.w(TAG, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    /**
     * Adapts the interactor callback to ApiCallback; with no callback, an error is only logged.
     */
    @Override
    public void reclaimHost(final ApiCallback<Void> apiCallback) {
        postServerLog(TAG, "reclaimHost ");
        liveSessionInteractor.reclaimHost(new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                } else {
                    Log.e(TAG, "reclaimHost onError code=" + errorCode + " message=" + errorMsg);
                }
            }
        });
    }

    /**
     * Mirrors pauseRecording, sending RESUMED through setRecordingState.
     */
    @Override
    public void resumeRecording(ApiCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "resumeRecording mSessionValid=" + sessionValid);
        if (checkMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Resume recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.RESUMED, callback);
    }

    /**
     * Works only with VoIP joined; the outcome is only logged, and without an audio provider
     * nothing is sent.
     */
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        if (audioProvider != null)
            audioProvider.sendDTMF(code, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "sendDTMF: completed");
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "sendDTMF: error={}", error);
                }
            });
        else {
            Log.w(TAG, "sendDtmfCode: audio provider is invalid");
        }
    }

    /**
     * Neither outcome is reported by this method, so callers see the result only through later
     * events such as the role-change callbacks.
     */
    @Override
    public void setHostTo(Participant participant) {
        postServerLog(TAG, "setHostTo participant=" + participant);
        liveSessionInteractor.setHostTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void setMxSessionEventListener(MxSessionProvider.MxSessionEventListener listener) {
        mxSessionEventListener = listener;
    }

    @Override
    public void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener) {
        lifeCycleEventListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener) {
        rosterRoleChangedListener = listener;
    }

    /**
     * Set by joinAudioWithVoip and cleared by cleanup.
     */
    public void setOnceJoinedAudio(boolean onceJoined) {
        Log.d(TAG, "setOnceJoinedAudio: onceJoined={}", onceJoined);
        if (this.onceJoinedAudio != onceJoined)
            this.onceJoinedAudio = onceJoined;
    }

    public void setOnceJoinedVideo(boolean onceJoined) {
        Log.d(TAG, "setOnceJoinedVideo: onceJoined={}", onceJoined);
        if (this.onceJoinedVideo != onceJoined)
            this.onceJoinedVideo = onceJoined;
    }

    /**
     * Main thread, a valid session and a non-null participant are required, with errors 5, 259 and
     * 2 respectively.
     */
    @Override
    public void setParticipantTag(Participant participant, int tag, final ApiCallback<Void> callback) {
        if (checkMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "set participant tag failed because of invalid session");
            return;
        }
        if (participant == null) {
            Log.e("MxSessionProvider", "set participant tag failed because of null participant");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        // ROSTER_SET_TAG targets the roster's own object and item ids rather than the session
        // binder, and sends the tag as a decimal string.
        JsonRequest request = new JsonRequest("ROSTER_SET_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        SessionRoster roster = (SessionRoster) participant;
        request.setObjectId(roster.getObjectId());
        request.setItemId(roster.getId());
        request.addDataItem("tag", String.valueOf(tag));
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    }
                }
            }
        });
    }

    /**
     * Like setHostTo, neither outcome reaches the caller.
     */
    @Override
    public void setPresenterTo(Participant participant) {
        postServerLog(TAG, "setPresenterTo participant=" + participant);
        liveSessionInteractor.setPresenterTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * The only way sessionValid becomes true; cleanup sets it back to false.
     */
    @Override
    public void setSessionValid(boolean isValid) {
        this.sessionValid = isValid;
    }

    /**
     * Same flow as joinCoBrowse, calling startCoBrowse on the new provider; errors 259 and 2050
     * apply the same way.
     */
    @Override
    public void startCoBrowse(final CoBrowseProvider.Config config, final CoBrowseProvider.OnConnectionListener connectionListener,
                              final ApiCallback<CoBrowseProvider> callback) throws Exception {
        postServerLog(TAG, "startCoBrowse mSessionValid=" + sessionValid);
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.w(TAG, "Start co-browse failed because of invalid session");
            return;
        }
        if (this.coBrowseProvider != null) {
            callback.onFailed(SessionErrorImp.getError(2050));
            return;
        }
        postServerLog(TAG, "startCoBrowse create Provider");
        this.coBrowseProvider = new CoBrowseProviderImpl(this.context, this.binderSdk, this.liveSessionInteractor);
        this.components.add(this.coBrowseProvider);
        // Disconnect resets the provider before forwarding, so co-browse can be joined or started
        // again later.
        CoBrowseProvider.OnConnectionListener realListener = new CoBrowseProvider.OnConnectionListener() {
            @Override
            public void onDisconnected(SessionError error) {
                resetCoBrowseProvider();
                connectionListener.onDisconnected(error);
            }
        };
        this.coBrowseProvider.startCoBrowse(config, realListener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                callback.onCompleted(coBrowseProvider);
                postServerLog(TAG, "Start co-browse successfully");
                Log.d(TAG, "startCoBrowse successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetCoBrowseProvider();
                callback.onFailed(sessionError);
                String message = "Failed to start co-browse and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage();
                postServerLog(TAG, message);
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Main thread and a valid session are required, and recording can start only from STOPPED; any
     * other state fails with 1793. On success the recording URL is fetched and becomes the
     * callback result.
     */
    @Override
    public void startRecording(final ApiCallback<String> apiCallback) {
        postServerLog("MxSessionCoreImpl", "startRecording mSessionValid=" + sessionValid);
        if (!MxSessionManager.isInMainThread()) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(TAG, "startRecording failed not in main thread");
            return;
        }
        if (!this.sessionValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Start recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "startRecording callback=" + apiCallback);
        if (MxRecordingStatus.valueOf(this.liveSessionInteractor.getRecordingState()) != MxRecordingStatus.STOPPED) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(1793));
            }
            return;
        }
        setRecordingState(MxRecordingStatus.STARTED, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                Log.i(TAG, "Start recording successfully!");
                // The URL is fetched only after the start request succeeds; if the fetch fails,
                // the caller gets 1794 with the fetch message even though the recording state was
                // already set.
                liveSessionInteractor.fetchRecordingUrl(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        Log.i(TAG, "Get recording url successfully and url is " + url);
                        if (apiCallback != null) {
                            apiCallback.onCompleted(url);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "Fail to get the recording url and error code is " + errorCode + ", error message is " + errorMsg);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.getError(1794, errorMsg));
                        }
                    }
                });
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "Fail to start recording and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (apiCallback != null) {
                    apiCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Same guards and error 514 as joinScreenShare; screenShareData is passed to the provider as
     * is.
     */
    @Override
    public void startScreenShare(Object screenShareData, ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> apiCallback) throws Exception {
        postServerLog("MxSessionCoreImpl", "startScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (apiCallback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }
        if (!sessionValid) {
            apiCallback.onFailed(SessionErrorImp.getError(259));
            Log.e("MxSessionProvider", "Start screen share failed because of invalid session");
            return;
        }
        if (this.screenShareProvider != null) {
            apiCallback.onFailed(SessionErrorImp.getError(514));
            return;
        }
        postServerLog(TAG, "startScreenShare create Provider");
        this.screenShareProvider = new MxScreenShareProviderImpl(this.context, this.binderSdk, this.liveSessionInteractor);
        components.add(this.screenShareProvider);
        this.screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();
        this.screenShareProvider.startScreenShare(screenShareData, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                apiCallback.onCompleted(screenShareProvider);
                postServerLog(TAG, "Start screen share successfully");
                Log.i(TAG, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetScreenShareProvider();
                apiCallback.onFailed(sessionError);
                postServerLog(TAG, "Failed to start screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(TAG, "Failed to start screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Sends STOPPED without checking the current state.
     */
    public void stopRecording(ApiCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "stopRecording mSessionValid=" + sessionValid);
        if (checkMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "Stop recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.STOPPED, callback);
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.unlockMeet(callback);
        }
    }

    /**
     * Mirrors mutePeers: the same countdown over the audio provider when VoIP is joined, otherwise
     * one UNMUTE_V2 request with all roster ids.
     */
    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> apiCallback) {
        if (checkMainThread("unmute peers failed because of not in main thread", apiCallback)) {
            return;
        }
        if (!sessionValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e("MxSessionProvider", "unmute peers failed because of invalid session");
            return;
        }
        if (participants == null || participants.size() == 0) {
            Log.e("MxSessionProvider", "Unmute peers failed because of invalid participant list");
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        if (audioProvider != null) {  // if we connect to the audio server
            Log.i(TAG, "unmutePeers: send unmute request to mms.");
            // Shared countdown and failure flag: success only after every unmute completes without
            // failure, and only the first failure is reported.
            final int[] pending = {participants.size()};
            final boolean[] failed = {false};
            for (Participant p : participants) {
                postServerLog("MxSessionProvider", "unmutePeer going through Audio Server p=" + p);
                audioProvider.unmutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean aBoolean) {
                        Log.i(TAG, "unmutePeers onCompleted");
                        if (--pending[0] == 0 && !failed[0] && apiCallback != null)
                            apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (!failed[0] && apiCallback != null)
                            apiCallback.onFailed(sessionError);
                        failed[0] = true;
                    }
                });
            }
        } else {
            Log.i(TAG, "unmutePeers: send unmute request to biz.");
            JsonRequest request = new JsonRequest("UNMUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> rosters = new ArrayList<>();
            for (Participant roster : participants) {
                rosters.add(((SessionRoster) roster).getId());
            }
            request.addDataItem("roster_ids", rosters);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        } else {
                            Log.i(TAG, "unmutePeers successfully");
                        }
                    } else if (response.isRequestDone()) {
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(TAG, "Failed to unmute peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Quits each active provider with no callback and drops the fields; components is cleared once
     * at the end rather than per provider.
     */
    private void quitComponents() {
        postServerLog(TAG, "quitComponents");
        if (chatProvider != null) {
            chatProvider.quitChat(null);
            chatProvider = null;
        }
        if (audioProvider != null) {
            audioProvider.quitVoip(null);
            audioProvider = null;
        }
        if (videoProvider != null) {
            videoProvider.quitVideo(null);
            videoProvider = null;
        }
        if (screenShareProvider != null) {
            screenShareProvider.quitShare(null);
        }
        if (filePresentingProvider != null) {
            filePresentingProvider.quitShare(null);
            filePresentingProvider = null;
        }
        if (coBrowseProvider != null) {
            coBrowseProvider.quitCoBrowse(null);
            coBrowseProvider.cleanup();
            coBrowseProvider = null;
        }
        components.clear();
        chatProvider = null;
        audioProvider = null;
        videoProvider = null;
        filePresentingProvider = null;
    }

    /**
     * Each reset method follows one pattern, null-safe so it can be called for an absent provider:
     * remove from components, call the provider's cleanup, and null the field so the next join or
     * start can create a new one.
     */
    private void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    private void resetCoBrowseProvider() {
        Log.d(TAG, "resetCoBrowseProvider mCoBrowseProvider=" + coBrowseProvider);
        if (coBrowseProvider != null) {
            components.remove(coBrowseProvider);
            coBrowseProvider.cleanup();
            coBrowseProvider = null;
        }
    }

    private void resetFileShareProvider() {
        Log.i(TAG, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    private void resetScreenShareProvider() {
        Log.i(TAG, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    private void resetVideoProvider() {
        Log.i(TAG, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    private void resetVoipProvider() {
        Log.w(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        postServerLog(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }


    /**
     * The lifecycle listener hears of the end before the caller's callback completes.
     */
    private void notifySessionEnded(ApiCallback<Void> apiCallback) {
        if (lifeCycleEventListener != null) {
            lifeCycleEventListener.onSessionEnded();
        }
        if (apiCallback != null) {
            apiCallback.onCompleted(null);
        }
    }

    /**
     * Creates the interactor, registers this object for all three event kinds, and resets
     * meetInfoUpdated so the next up-to-date event is delivered.
     */
    private void initWithSdk(MxBinderSdk sdk) {
        Log.w(TAG, "init sdk=" + sdk);
        binderSdk = sdk;
        liveSessionInteractor = new LiveSessionInteractorImpl();
        liveSessionInteractor.init(sdk, this, this);
        liveSessionInteractor.setOnComponentStatusListener(this);
        meetInfoUpdated = false;
        // Routes tracer output into the session's server log through the interactor; cleanup
        // detaches it before releasing the interactor.
        MXTracer.setServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(String event, int level, String message) {
                liveSessionInteractor.postServerLog(event, message);
            }
        });
    }


    /**
     * Stores the event listener before sending anything, so events during start or join reach it.
     * An empty sessionId starts a new meeting from the config; any other id joins that meeting
     * with the configured name, email and password.
     */
    @Override
    public void joinSession(final MxSessionConfig sessionConfig, final ApiCallback<String> apiCallback, OnSessionEventListener sessionEventListener) {
        logByLevel(500, "joinSession config=" + sessionConfig + " callback=" + apiCallback);
        this.sessionEventListener = sessionEventListener;
        if (com.belrazo.isdk.util.TextUtils.isEmpty(sessionConfig.sessionId)) {
            Log.i(TAG, "joinSession(), start Meet");
            postServerLog("MxSessionCoreImpl", "Try to Start Meet");
            liveSessionInteractor.startMeet(sessionConfig, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionId) {
                    postServerLog("MxSessionCoreImpl", "Meet is started.");
                    // The caller is not completed here; the callback is parked until
                    // onSessionReady reports the session is usable.
                    sessionStartCallback = apiCallback;
                    logByLevel(500, "Session is started sessionKey=" + sessionId);
                }

                @Override
                public void onError(int result, String errorMessage) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(result, errorMessage));
                    } else {
                        Log.e(TAG, "Session failed to start code" + result + " message=" + errorMessage);
                    }
                }
            });
        } else {
            Log.i(TAG, "joinSession(), an existed session, sessionId=" + sessionConfig.sessionId);
            postServerLog("MxSessionCoreImpl", "Try to Join Meet");
            liveSessionInteractor.joinMeet(sessionConfig.sessionId, sessionConfig.username, sessionConfig.email, sessionConfig.password, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionId) {
                    postServerLog("MxSessionCoreImpl", "Meet is joined.");
                    sessionStartCallback = apiCallback;
                    logByLevel(500, "Session is joined sessionKey=" + sessionId);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    } else {
                        Log.w(TAG, "joinMeet failed code=" + errorCode + " message=" + errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Posts the local user's name, email, host, presenter and guest flags to the server log; does
     * nothing without an interactor or local roster.
     */
    private void logUserInfo() {
        if (liveSessionInteractor == null) {
            return;
        }
        SessionRoster self = (SessionRoster) this.liveSessionInteractor.getMyRoster();
        if (self == null) {
            return;
        }
        String userInfo = "name:" + self.getName() + " email:"
                + self.getEmail() + " isHost:" + self.isHost() + " isPresenter:"
                + self.isPresenter() + " isGuest:" + self.isAnonymous();
        postServerLog("User Info", userInfo);
    }

    /**
     * Sends SET_RECORDING_STATE for the session's binder with the status's numeric value.
     */
    private void setRecordingState(final MxRecordingStatus status, final ApiCallback<Void> apiCallback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", status.value());
        this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    }
                    // After success, if this side presents with co-browse active, co-browse
                    // recording follows: STARTED and RESUMED start it, PAUSED and STOPPED stop it.
                    if (coBrowseProvider != null && isPresenter()) {
                        switch (status) {
                            case STARTED:
                            case RESUMED:
                                coBrowseProvider.startRecording(null);
                                break;

                            case PAUSED:
                            case STOPPED:
                                coBrowseProvider.stopRecording(null);
                                break;
                        }
                    }
                } else if (response.isRequestDone()) {
                    postServerLog("MxSessionCoreImpl", "setRecordingState failed with response=" + response);
                    Log.e(TAG, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    if (apiCallback != null) {
                        // Failures reach the caller as 1795 with the server's description; the
                        // server's own error code is only logged.
                        apiCallback.onFailed(SessionErrorImp.getError(1795, response.getErrorDescription()));
                    } else {
                        Log.e(TAG, "setRecordingState failed. response=" + response);
                    }
                }
            }
        });
    }

    /**
     * Resets co-browse first in every case, then ends the meeting when an interactor exists, with
     * the same quitting and ending handling as quitSession.
     */
    private void endSession(final ApiCallback<Void> apiCallback) {
        resetCoBrowseProvider();
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "endSession callback=" + apiCallback);
            quitting = true;
            ending = true;
            Log.i(TAG, "endSession: remove OnSaveMeetFilesListener");
            this.liveSessionInteractor.setSaveMeetFilesListener(null);
            Log.i(TAG, "endSession: mIsEnding={}", ending);
            this.liveSessionInteractor.endMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "endMeet: completed");
                    ending = false;
                    notifySessionEnded(apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Any end failure goes to the lifecycle listener as a GhostSession built with
                    // true, and the caller's callback fails with the interactor's code and
                    // message.
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + errorMsg);
                    ending = false;
                    if (lifeCycleEventListener != null) {
                        GhostSession ghostSession = new GhostSession(true, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                        lifeCycleEventListener.onSessionEndFailed(ghostSession, errorCode, errorMsg);
                    }
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                    }
                }
            });
        } else {
            notifySessionEnded(apiCallback);
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    /**
     * Maps the interactor's integer state to the public enum: STOPPED gives None, STARTED and
     * RESUMED give Started, PAUSED gives Paused, and any other value gives None.
     */
    private RecordingStatus toRecordingStatus(int status) {
        if (MxRecordingStatus.valueOf(status) == MxRecordingStatus.STOPPED) {
            return RecordingStatus.None;
        } else if (MxRecordingStatus.valueOf(status) == MxRecordingStatus.RESUMED
                || MxRecordingStatus.valueOf(status) == MxRecordingStatus.STARTED) {
            return RecordingStatus.Started;
        } else if (MxRecordingStatus.valueOf(status) == MxRecordingStatus.PAUSED) {
            return RecordingStatus.Paused;
        }
        return RecordingStatus.None;
    }

    /**
     * Resets every provider kind in turn; each reset skips absent providers, so this is valid
     * whatever was joined.
     */
    private void clearComponentsBeforeFinish() {
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFileShareProvider();
        resetCoBrowseProvider();
    }

    /**
     * With VoIP joined, the roster's audio status comes from the provider by participant id;
     * without it, the status is cleared to null so no stale mute state is shown.
     */
    private void updateVoipStatus(SessionRoster roster) {
        Log.d("MxSessionProvider", "updateVoipStatusFromComponent according to mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            Participant.VoipStatus status = audioProvider.getAudioStatus(roster.getParticipantId());
            postServerLog("MxSessionProvider", "updateVoipStatusFromComponent newStatus=" + status);
            roster.updateAudioComponentStatus(status);
        } else {
            roster.updateAudioComponentStatus(null);
        }
    }

    /**
     * Returns true on failure so callers can simply return. Off the main thread it fails the
     * callback with error 5 and logs the given message.
     */
    private boolean checkMainThread(String log, ApiCallback<Void> apiCallback) {
        if (!MxSessionManager.isInMainThread()) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e("MxSessionProvider", log);
            return true;
        }
        return false;
    }

    // Levels: 200 error, 300 warn, 400 info, 500 debug
    private void logByLevel(int level, String message) {
        // Every message is posted to the server log first, whatever the level; a level other than
        // the four listed is posted but not logged locally.
        postServerLog("MxSessionProvider", message);
        switch (level) {
            case 500:
                Log.d("MxSessionProvider", message);
                break;
            case 400:
                Log.i("MxSessionProvider", message);
                break;
            case 300:
                Log.w("MxSessionProvider", message);
                break;
            case 200:
                Log.e("MxSessionProvider", message);
                break;
        }
    }

}
