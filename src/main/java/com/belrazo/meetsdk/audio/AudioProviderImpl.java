/*
 * Connects the session layer to the shared audio controller: initWith subscribes to live-session
 * voice events, joinVoip reads conference parameters from binder properties and joins through the
 * controller, and controller callbacks are turned into VoipProvider listener calls. If those
 * parameters are missing, joinVoip parks itself in serverInfoCallback until the conference-started
 * event or a 15 second timeout. componentValid turns true on a Joined notification and gates the
 * mute, peer and DTMF calls. myAudioStatus follows the user's own mute state so
 * onSessionReconnected can rejoin the same way after onSessionReconnecting released the
 * controller. The expected order is the constructor, then initWith, then joinVoip; cleanup tears
 * everything down and clears the session references.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.audio.AudioRoster;
import com.belrazo.audio.AudioRosterNetwork;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.EdgeServerInfo;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All controller and listener callbacks write the same fields (componentValid, myAudioStatus,
 * serverInfoCallback, leftListener) with no locking, so they rely on being delivered on one
 * thread.
 */
public class AudioProviderImpl implements MxVoipProvider, MxComponent {
    private Context context;
    private AudioController audioController;
    private AudioController.OnACEventListener acEventListener;
    private MxBinderSdk binderSdk;
    /**
     * Set by initWith and cleared by cleanup; serverInfoNotReady, buildAudioConfig and
     * cleanupAudio dereference it, so initWith must run before joinVoip.
     */
    private LiveSessionInteractor sessionInteractor;
    private VoipProvider.OnVoipEventListener voipListener;
    private OnVoipRosterEventListener rosterListener;
    /**
     * One-shot listener: notifyVoipLeft clears it after the first call, so a caller must register
     * again to hear a later leave.
     */
    private OnVoipLeftListener leftListener;
    private LiveSessionEvents liveSessionEvents;
    /**
     * Holds at most one deferred join; it is set only while it is null, consumed by
     * onAudioConfStarted, and cleared by the join timeout.
     */
    private ServerInfoCallback serverInfoCallback;
    private boolean componentValid = false; //state flag to make sure component is joined and valid
    private Participant.VoipStatus myAudioStatus = Participant.VoipStatus.None; //record audio status to rejoin on reconnected

    private interface ServerInfoCallback {
        void onServerInfoReady();
    }

    /**
     * Only stores the context; the binder and session references arrive later through initWith.
     */
    public AudioProviderImpl(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns true only when both audio_conf_address and audio_conf_server_url are empty, so
     * either property alone lets the join go ahead. For example, an empty address with a non-empty
     * URL returns false.
     */
    private boolean serverInfoNotReady(){
        final String  serverAddress = binderSdk.getPropertyStringValue(
                sessionInteractor.getBinderId(), "", "audio_conf_address");
        final String  serverUrl = binderSdk.getPropertyStringValue(
                sessionInteractor.getBinderId(), "", "audio_conf_server_url");
        postLogToServer("serverInfoNotReady(): serverAddress is "+serverAddress
        +", serverUrl="+serverUrl);
        Log.d("AudioProvider", "serverInfoNotReady(): serverAddress={}, serverUrl={}", serverAddress, serverUrl);
        return TextUtils.isEmpty(serverAddress) && TextUtils.isEmpty(serverUrl);
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Sets componentValid to false first and runs cleanupAudio while sessionInteractor is still
     * set, because cleanupAudio uses it to reset the roster's audio status. Only after that are
     * the event subscription and the session references dropped.
     */
    @Override
    public void cleanup() {
        Log.i("AudioProvider", "cleanup");
        postLogToServer("cleanup Audio Controller");
        componentValid = false;
        cleanupAudio();
        if (null != liveSessionEvents) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        // Resetting to None stops a later onSessionReconnected from rejoining audio.
        myAudioStatus = Participant.VoipStatus.None;
        sessionInteractor = null; //clear the reference to sessionInteractor
        binderSdk = null;
    }

    /**
     * Falls back to a local warning when no interactor is set, which is the case before initWith
     * and after cleanup.
     */
    @Override
    public void postLogToServer(String info) {
        if (sessionInteractor != null)
            sessionInteractor.postServerLog("AudioProviderImpl", info);
        else
            Log.w("AudioProviderImpl", info);
    }

    @Override
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor sessionInteractor) {
        Log.d("AudioProvider", "initWith sessionInteractor=" + sessionInteractor);
        this.binderSdk = binderSdk;
        this.sessionInteractor = sessionInteractor;

        // Subscribes to voice events for this binder. The handlers below drive deferred joins,
        // host mute changes and forced leaves.
        this.liveSessionEvents = new LiveSessionEvents(binderSdk, sessionInteractor.getBinderId());
        liveSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
            @Override
            public void onAudioConfStarted() {
                postLogToServer("onAudioConfStarted" );
                // Server Information is ready now, so start audio conference.
                if (null != serverInfoCallback) {
                    serverInfoCallback.onServerInfoReady();
                    serverInfoCallback = null;
                }
            }

            @Override
            public void onAudioConfEnded() {
                Log.w("AudioProvider", "onAudioConfEnded");
                postLogToServer("onAudioConfEnded");
                notifyVoipLeft(); //make sure notify left when audio conference ends.
            }

            @Override
            public void onAudioUnmutedByHost() {
                //unmute audio
                Log.i("AudioProvider","onAudioMutedByHost audio unmuted by host!");
                // Host mute changes pass a null callback, so the result shows up only in the logs
                // and the roster update. If the component is not yet valid, the call just logs and
                // returns.
                unmuteSelf(null);
            }

            @Override
            public void onAudioMutedByHost() {
                //mute audio
                Log.i("AudioProvider","onAudioMutedByHost audio muted by host!");
                postLogToServer("onAudioMutedByHost");
                muteSelf(null);
            }

            @Override
            public void onAudioConfUpdated() {
                // Leaving with a null callback makes quitVoip's completion call cleanup after
                // notifying the left listener.
                postLogToServer("onAudioConfUpdated: audio server failed-over");
                //quit audio after the audio server failed over
                quitVoip(null);
            }

        });
        // Subscribes only after the voice callback is set, so no event arrives before a handler
        // exists.
        liveSessionEvents.subscribeEvents();
    }

    @Override
    public void setOnLeftListener(OnVoipLeftListener listener) {
        this.leftListener = listener;
    }

    @Override
    public void setOnRosterEventListener(OnVoipRosterEventListener listener) {
        this.rosterListener = listener;
    }

    /**
     * Returns 0 rather than null when no controller exists yet.
     */
    @Override
    public Long getSelfSSRC() {
        return null != audioController ? audioController.getSSRC() : 0L;
    }

    /**
     * The voipListener parameter is stored only on the ready path, just before the controller is
     * used. The deferred path captures it in serverInfoCallback, and the retry stores it then. The
     * retried call may wait again if the properties are still empty.
     */
    @Override
    public void joinVoip(final VoipConfig config, VoipProvider.OnVoipEventListener voipListener, final ApiCallback<Void> apiCallback) {
        Log.i("AudioProvider", "joinVoip cfg=" + config + " callback=" + apiCallback);
        postLogToServer("joinVoip cfg=" + config.toString());
        // Trace with empty properties: a callback is stored and a 15 s timer is posted. If
        // onAudioConfStarted fires at 5 s, the callback retries the join and is cleared, and the
        // timer finds it null at 15 s. If no event comes, the timer fails apiCallback with
        // SessionErrorImp error 1025 and clears the callback.
        if (serverInfoNotReady()) {
            // If the Server information isn't ready, just wait for the Audio conf started event then to join.
            postLogToServer("joinVoip Server Information isn't ready, set a timer!");
            //set a timer 15 seconds, if still cannot get audio server information, then notify error
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    postLogToServer("joinVoip timeout to get Server information");
                    if (null != serverInfoCallback) {
                        if (null != apiCallback) {
                            apiCallback.onFailed(SessionErrorImp.getError(1025));
                        }
                        serverInfoCallback = null;
                    }
                }
            }, 15 * 1000);
            // A second call while waiting keeps the first stored join but still posts its own
            // timer.
            if (null == serverInfoCallback) {
                serverInfoCallback = new ServerInfoCallback() {
                    @Override
                    public void onServerInfoReady() {
                        joinVoip(config, voipListener, apiCallback);
                    }
                };
            }
            return;
        }
        // Configuration is read from the binder properties on each attempt, so values published
        // after an earlier call are picked up.
        AudioConfig audioConfig = buildAudioConfig();
        this.voipListener = voipListener;
        //set the mute state
        audioConfig.bJoinMuted = config.isMuted;

        // The controller is created lazily and kept across joins until cleanupAudio releases it.
        if (null == audioController) {
            postLogToServer("joinVoip initialize AudioController");
            initAudioController();
        }

        // A null proxy from buildNetworkProxy means a direct connection. Success here only
        // completes the request; componentValid turns true later, on the Joined status
        // notification.
        audioController.joinAudio(audioConfig, buildNetworkProxy(), new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                if (null != apiCallback) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                postLogToServer("joinVoip failed with errorCode=" + audioErrorCode);
                if (null != apiCallback) {
                    // Controller error codes go through ErrorConverter for the Audio component
                    // before the caller sees them.
                    SessionError sessionError = ErrorConverter.convert(
                            MxSession.ComponentType.Audio, 0,
                            audioErrorCode.getValue());//transform audioErrorCode to sessionErrorCode
                    apiCallback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Without a controller nothing runs and apiCallback is not called. The invalid-component check
     * only logs and does not stop the leave.
     */
    @Override
    public void quitVoip(final ApiCallback<Void> apiCallback) {
        Log.i("AudioProvider", "quitVoip mAudioController=" + audioController);
        postLogToServer("quitVoip mAudioController=" + audioController);
        if (!componentValid) {
            Log.w("AudioProvider", "quitVoip failed because of invalid component");
        }
        // Success and failure are handled the same way. The left listener is notified and the
        // caller is completed without an error. A call with no callback, as from
        // onAudioConfUpdated, instead tears the component down through cleanup.
        if (audioController != null) {
            audioController.leaveAudio(new AudioController.ApiCallback() {
                @Override
                public void onSuccess() {
                    postLogToServer("quitVoip successfully");
                    notifyVoipLeft();
                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }

                @Override
                public void onFailed(AudioErrorCode audioErrorCode) {
                    postLogToServer("quitVoip failed with errorCode=" + audioErrorCode);
                    notifyVoipLeft();
                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }
            });
        }
    }

    /**
     * An invalid component reports muted (true), while a valid component without a controller
     * reports not muted (false).
     */
    @Override
    public boolean isMuted() {
        if (!componentValid) {
            Log.e("AudioProvider", "isMuted failed because of invalid component");
            return true;
        }
        if (audioController == null) {
            return false;
        }
        boolean isMuted = audioController.isMuted();
        return isMuted;
    }

    /**
     * componentValid is set only by the controller's Joined notification and cleared whenever the
     * controller is released, so after the check this method calls audioController directly.
     */
    @Override
    public void muteSelf(final ApiCallback<Void> apiCallback) {
        Log.w("AudioProvider", "muteSelf callback=" + apiCallback);
        postLogToServer("muteSelf()");
        if (!componentValid) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e("AudioProvider", "muteSelf failed because of invalid component");
            postLogToServer("muteSelf failed because of invalid component");
            return;
        }
        audioController.muteSelf(new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                postLogToServer("MuteSelf successfully!");
                // Recording Mute here makes a reconnect rejoin muted. The roster update publishes
                // the new state to the session.
                myAudioStatus = Participant.VoipStatus.Mute;
                if (sessionInteractor != null && sessionInteractor.getMyRoster() != null) {
                    Log.d("AudioProvider", "muteSelf updateAudioComponentStatus to Mute");
                    ((SessionRoster)sessionInteractor.getMyRoster()).updateAudioComponentStatus(Participant.VoipStatus.Mute);
                }
                if (null != apiCallback) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                postLogToServer("MuteSelf Failed with error code=" + audioErrorCode);
                if (null != apiCallback) {
                    // The failure reaches the caller with a null error, unlike unmuteSelf, which
                    // converts the controller code.
                    apiCallback.onFailed(null);
                }
            }
        });
    }

    /**
     * Mirrors muteSelf. On success it records Unmute for the reconnect rejoin and updates the
     * roster; on failure it converts the controller code.
     */
    @Override
    public void unmuteSelf(final ApiCallback<Void> apiCallback) {
        Log.w("AudioProvider", "unmuteSelf mComponentValid=" + componentValid);
        postLogToServer("unmuteSelf mComponentValid=" + componentValid);
        if (!componentValid) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e("AudioProvider", "unmuteSelf failed because of invalid component");
            postLogToServer("unmuteSelf failed because of invalid component");
            return;
        }
        audioController.unmuteSelf(new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                postLogToServer("unmuteSelf onSuccess");
                myAudioStatus = Participant.VoipStatus.Unmute;
                if (sessionInteractor != null && sessionInteractor.getMyRoster() != null) {
                    Log.d("AudioProvider", "unmuteSelf updateAudioComponentStatus to Unmute");
                    ((SessionRoster)sessionInteractor.getMyRoster()).updateAudioComponentStatus(Participant.VoipStatus.Unmute);
                }
                if (null != apiCallback) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                postLogToServer("unmuteSelf failed with errorCode=" + audioErrorCode);
                // A failed unmute fails the caller's callback.
                if (null != apiCallback) {
                    apiCallback.onFailed(ErrorConverter.convert(
                            MxSession.ComponentType.Audio, 0, audioErrorCode.getValue()));
                }
            }
        });
    }

    /**
     * Maps the controller's per-roster state to VoipStatus. NotJoin, any unmapped state, a missing
     * controller and an invalid component all give None.
     */
    @Override
    public Participant.VoipStatus getAudioStatus(final String rosterId) {
        postLogToServer("getAudioStatus roster=" + rosterId + " mAudioController=" + audioController);
        if (audioController != null && isComponentValid()) {
            AudioController.AudioStatus audioStatus = audioController.getAudioStatusById(rosterId);
            switch (audioStatus) {
                case NotJoin:
                    return Participant.VoipStatus.None;
                case Muted:
                    return Participant.VoipStatus.Mute;
                case Unmuted:
                    return Participant.VoipStatus.Unmute;
                default:
                    return Participant.VoipStatus.None;
            }
        }
        return Participant.VoipStatus.None;
    }

    /**
     * Completes with true on success. A failure passes a null error, and an invalid component
     * fails with SessionErrorImp error 260, like the other gated calls.
     */
    @Override
    public void muteAll(final ApiCallback<Boolean> apiCallback) {
        postLogToServer("muteAll()");
        if (!isComponentValid()) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("muteAll component is invalid");
            return;
        }
        audioController.muteAll(new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                postLogToServer("muteAll onSuccess");
                if (null != apiCallback) {
                    apiCallback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                postLogToServer("muteAll failed with errorCode=" + audioErrorCode);
                if (null != apiCallback) {
                    apiCallback.onFailed(null);
                }
            }
        });
    }

    /**
     * Acts on one roster id. Controller failures are converted to a SessionError before the result
     * is logged.
     */
    @Override
    public void unmutePeer(String rosterId, final ApiCallback<Boolean> apiCallback) {
        postLogToServer("unmutePeer() rosterIds=" + rosterId);
        if (!isComponentValid()) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("unmutePeer component is invalid");
            return;
        }
        audioController.unmutePeer(rosterId, new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                if (null != apiCallback) {
                    apiCallback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                if (null != apiCallback) {
                    apiCallback.onFailed(ErrorConverter.convert(
                            MxSession.ComponentType.Audio, 0, audioErrorCode.getValue()));
                }
                postLogToServer("unmutePeer failed code=" + audioErrorCode);
            }
        });
    }

    /**
     * Same flow as unmutePeer, but asks the controller to mute the roster id.
     */
    @Override
    public void mutePeer(String rosterId, final ApiCallback<Boolean> apiCallback) {
        postLogToServer("mutePeer() rosterIds=" + rosterId);
        if (!isComponentValid()) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("mutePeer component is invalid");
            return;
        }
        audioController.mutePeer(rosterId, new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                if (null != apiCallback) {
                    apiCallback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                if (null != apiCallback) {
                    apiCallback.onFailed(ErrorConverter.convert(
                            MxSession.ComponentType.Audio, 0, audioErrorCode.getValue()));
                }
                postLogToServer("mutePeer failed code=" + audioErrorCode);
            }
        });
    }

    /**
     * An invalid component fails with error 260. A missing controller or a controller failure
     * completes with false rather than failing, so callers must check the Boolean.
     */
    @Override
    public void sendDTMF(char digit, final ApiCallback<Boolean> apiCallback) {
        Log.w("AudioProvider", "sendDTMF " + digit);
        postLogToServer("sendDTMF " + digit);
        if (!componentValid) {
            if (null != apiCallback) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e("AudioProvider", "sendDTMF failed because of invalid component");
            return;
        }
        if (audioController == null) {
            if (null != apiCallback) {
                Log.w("AudioProvider", "sendDTMF but mAudioController == null");
                apiCallback.onCompleted(false);
            }
            return;
        }
        audioController.sendDTMF(digit, new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                if (null != apiCallback) {
                    apiCallback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode audioErrorCode) {
                if (null != apiCallback) {
                    apiCallback.onCompleted(false);
                }
            }
        });
    }

    /**
     * Any exception from creating the controller is only printed, which leaves audioController
     * null.
     */
    private void initAudioController() {
        try {
            initAcEventListener();
            audioController = AudioController.getInstance(context, acEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The leave signal can come from onAudioConfEnded, onACError, a Left status and quitVoip.
     * Clearing the listener makes only the first of these reach the caller.
     */
    private void notifyVoipLeft() {
        if (null != leftListener) {
            leftListener.onVoipLeft(this);
            leftListener = null;
        }
    }

    /**
     * The listener is built once and reused when the controller is created again after
     * cleanupAudio.
     */
    private void initAcEventListener() {
        if (acEventListener != null) {
            return;
        }
        acEventListener = new AudioController.OnACEventListener() {
            @Override
            public void onACActiveSpeakers(AudioController audioController, long[] rosterSSRC, String[] rosterIds) {
                Log.i("AudioProvider","");
                postLogToServer("onACStreamActivedSpeakers speakers="+ Arrays.toString(rosterIds));
                // Empty speaker lists and a missing listener end the call before any participant
                // lookups are made.
                if (null == rosterIds || rosterIds.length == 0 || null == voipListener) {
                    return;
                }
                // Roster ids are resolved through the session in the controller's order, so the
                // list keeps the speakers' order.
                List<Participant> roster = new ArrayList<>();
                for (int i = 0; i < rosterIds.length; i++) {
                    roster.add(sessionInteractor.getParticipantByRosterId(rosterIds[i]));
                }
                if (null != voipListener)
                    voipListener.onActiveSpeakers(AudioProviderImpl.this, roster);
            }

            @Override
            public void onACDeviceVolumeLevel(AudioController audioController, long speakerVolume, long micVolume) {
                Log.i("AudioProvider","onACDeviceVolumeLevel speaker= "+ speakerVolume +" micphone="+micVolume);

            }

            @Override
            public void onACError(AudioController audioController, AudioErrorCode audioErrorCode) {
                Log.e("AudioProvider","onACError code=" + audioErrorCode);
                postLogToServer("onACError code=" + audioErrorCode);
                final SessionError sessionError = ErrorConverter.convert(MxSession.ComponentType.Audio,
                        0, audioErrorCode.getValue());
                notifyVoipLeft();
                if (null!= voipListener)
                    voipListener.onVoipDisconnected(AudioProviderImpl.this,sessionError);
            }

            @Override
            public void onACRosterNetworkInfo(AudioController audioController, AudioRosterNetwork[] audioRosterNetworks) {
                // An empty array sends no update. A non-empty array can still produce an empty
                // list if no SSRC matches a participant.
                Log.d("AudioProvider", "onACNetworkIndication mxRosterNetworks size= " + audioRosterNetworks.length);
                if (audioRosterNetworks.length > 0) {
                    ArrayList<VoipProvider.VoipQualityData> qualityDataList = new ArrayList<>();
                    for (int i = 0; i < audioRosterNetworks.length; i++) {
                        VoipProvider.VoipQualityData data = new VoipProvider.VoipQualityData();
                        Participant participant = sessionInteractor.getParticipantBySSRC(audioRosterNetworks[i].ssrc);
                        if (null != participant) {
                            data.participant = participant;
                            // The quality is mapped through its numeric value, so both enums must
                            // share the same values.
                            data.quality = VoipProvider.VoipQuality.valueOf(audioRosterNetworks[i].quality.getValue());
                            qualityDataList.add(data);
                        } else {
                            Log.e("AudioProvider", "onACRostersNetwork can't find the participant! ssrc="+audioRosterNetworks[i].ssrc);
                        }
                    }
                    if (null != voipListener) {
                        voipListener.onVoipQualityUpdated(AudioProviderImpl.this, qualityDataList);
                    }
                }
            }

            // Listeners are told first. Then, if one of the departed rosters has this client's
            // SSRC, myAudioStatus becomes None, so a reconnect will not rejoin.
            @Override
            public void onACRostersLeft(AudioController audioController, List<AudioRoster> participantsLeft) {
                Log.d("AudioProvider", "onACRosterLeft roster" + participantsLeft + " mLiveSessionInteractor=" + sessionInteractor);
                postLogToServer("onACRosterLeft roster" + participantsLeft + " mLiveSessionInteractor=" + sessionInteractor);
                if (null != rosterListener) {
                    rosterListener.onVoipRostersLeft(participantsLeft);
                }
                for (AudioRoster r : participantsLeft) {
                    // Self is found by comparing the controller's current SSRC with each roster's
                    // ssrc. The loop stops at the first match.
                    if (AudioProviderImpl.this.audioController.getSSRC() == r.ssrc) {
                        postLogToServer("onACRosterLeft selfAudio status changed to left ");
                        myAudioStatus = Participant.VoipStatus.None;
                        break;
                    }
                }
            }

            // When this client's own roster appears in the update, its isMuted flag sets
            // myAudioStatus. For example, isMuted true gives Mute, so a reconnect rejoins muted
            // even when the mute came from elsewhere.
            @Override
            public void onACRostersUpdated(AudioController audioController, List<AudioRoster> participantsUpdated, long micVolume) {
                Log.d("AudioProvider", "onACRosterUpdated roster count:" + participantsUpdated.size() + " mLiveSessionInteractor=" + sessionInteractor);
                postLogToServer("onACRosterUpdated roster count:" + participantsUpdated.size() + " mLiveSessionInteractor=" + sessionInteractor);
                if (null != rosterListener) {
                    rosterListener.onVoipRostersUpdated(participantsUpdated);
                }
                for (AudioRoster r : participantsUpdated) {
                    if (AudioProviderImpl.this.audioController.getSSRC() == r.ssrc) {
                        postLogToServer("onACRosterUpdated selfAudio status changed r.isMuted="+r.isMuted);
                        myAudioStatus = r.isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
                        break;
                    }
                }
            }

            // Joining and Joined map to connecting and connected events, and Left to the left
            // notification. Leaving and any other state are only logged.
            @Override
            public void onACStatusNotification(AudioController audioController, AudioController.AudioSessionState audioSessionState) {
                switch (audioSessionState) {
                    // Joined is the only place componentValid turns true, and that opens the gated
                    // mute, peer and DTMF calls.
                    case Joined:
                        Log.i("AudioProvider","onACStatusNotification Joined ");
                        postLogToServer("onACStatusNotification joined");
                        //set flag after joined success
                        componentValid = true;
                        if (null!= voipListener)
                            voipListener.onVoipConnected(AudioProviderImpl.this);
                        break;
                    // Left clears myAudioStatus so no rejoin happens on reconnect. It then fires
                    // the one-shot left listener.
                    case Left:
                        Log.i("AudioProvider","onACStatusNotification Left");
                        postLogToServer("onACStatusNotification Left");
                        myAudioStatus = Participant.VoipStatus.None;
                        notifyVoipLeft();
                        break;
                    case Leaving:
                        Log.i("AudioProvider","onACStatusNotification leaving");
                        break;
                    case Joining:
                        Log.i("AudioProvider","onACStatusNotification Joining");
                        if (null!= voipListener)
                            voipListener.onVoipConnecting(AudioProviderImpl.this);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns null unless the shared proxy info exists and has a non-empty proxy host. Otherwise
     * every proxy field is copied into a new NetworkProxy.
     */
    private NetworkProxy buildNetworkProxy() {
        NetworkProxy networkProxy = null;
        if (null != MXProxyInfoUtil.getInstance().getProxy()) {
            if (!TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                networkProxy = new NetworkProxy();
                networkProxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
                networkProxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
                networkProxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
                networkProxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
                networkProxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
                networkProxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
                networkProxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
                networkProxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
            }
        }
        return networkProxy;
    }

    /**
     * Fills the transport config from binder properties keyed by this binder id. It relies on
     * sessionInteractor having a non-null own roster for the roster id.
     */
    private AudioConfig buildAudioConfig() {
        AudioConfig audioConfig = new AudioConfig();
        String binderId = sessionInteractor.getBinderId();
        audioConfig.tpConfig.meetId = binderSdk.getPropertyStringValue(binderId, "", "audio_conf_id");
        audioConfig.tpConfig.token = binderSdk.getPropertyStringValue(binderId, "", "audio_conf_token");
        audioConfig.tpConfig.serverAddr = binderSdk.getPropertyStringValue(binderId, "", "audio_conf_server_name");
        String serverUrl = binderSdk.getPropertyStringValue(binderId, "", "audio_conf_server_url");
        postLogToServer("Audio server url: " + serverUrl);
        audioConfig.tpConfig.serverUrl = serverUrl;
        audioConfig.tpConfig.rosterId = sessionInteractor.getMyRoster().getParticipantId();
        // The port properties are read as longs and narrowed to int.
        audioConfig.tpConfig.udpPort = (int) binderSdk.getPropertyLongValue(binderId, "", "audio_udp_port");
        audioConfig.tpConfig.tcpPort = (int) binderSdk.getPropertyLongValue(binderId, "", "audio_tcp_port");
        String edgeServersStr = binderSdk.getPropertyStringValue(binderId, "", "audio_edge_servers");
        audioConfig.tpConfig.zone = binderSdk.getPropertyStringValue(binderId, "", "user_zone");
        audioConfig.tpConfig.fingerprint = binderSdk.getPropertyStringValue(binderId, "", "fingerprint");
        Log.i("AudioProvider","QueryAudioConfInfo and zone is "+audioConfig.tpConfig.zone);
        // One EdgeServerInfo instance is filled for each array element and passed to
        // addEdgeServer. The log below prints this same instance.
        EdgeServerInfo info = new EdgeServerInfo();
        if(!TextUtils.isEmpty(edgeServersStr))
        {
            try {
                    // Example: with two entries where the second lacks tcp_port, the first is
                    // added. The second throws after its zone, address and UDP port are set, is
                    // not added, and parsing stops.
                    JSONArray serverArray=new JSONArray(edgeServersStr);
                    for (int i =0; i<serverArray.length();i++)
                    {
                        JSONObject json=serverArray.getJSONObject(i);
                        info.avaiabilityZone=json.getString("availability_Zone");
                        info.serverAddr=json.getString("server_addr");
                        info.udpPort=json.getInt("port");
                        info.tcpPort=json.getInt("tcp_port");
                        audioConfig.tpConfig.addEdgeServer(info);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The edgeServer value printed is the single info object, holding the last entry parsed.
        String messageStr = String.format("queryAudioConfInfo meetId=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s",
                audioConfig.tpConfig.meetId,audioConfig.tpConfig.serverAddr,
                audioConfig.tpConfig.zone,audioConfig.tpConfig.rosterId,info);
        Log.d("AudioProvider", messageStr);
        postLogToServer(messageStr);
        return audioConfig;
    }

    /**
     * The controller is a shared instance that is released rather than just dropped, and
     * componentValid is reset with it. The roster's audio status is cleared while the session is
     * still set.
     */
    private void cleanupAudio(){
        postLogToServer("cleanupAudio mAudioController="+ audioController);
        if (audioController != null) {
            Log.w("AudioProvider","cleanupAudio");
            AudioController.releaseInstance();
            audioController = null;
            componentValid = false;
        }
        if (sessionInteractor != null) {
            Log.d("AudioProvider","cleanupAudio updateAudioComponentStatus to null");
            ((SessionRoster)sessionInteractor.getMyRoster()).updateAudioComponentStatus(null);
        }
    }

    /**
     * Only the audio side is released. myAudioStatus, the listeners and the event subscription are
     * kept, so onSessionReconnected can rejoin.
     */
    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting ");
        cleanupAudio();
    }

    /**
     * Rejoins only when audio was joined before the drop, using the last recorded mute state and
     * no callback. For example, Mute gives isMuted true, which becomes bJoinMuted in joinVoip.
     */
    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected mMyAudioStatus="+ myAudioStatus);
        if (myAudioStatus != Participant.VoipStatus.None) {
            VoipConfig config = new VoipConfig();
            config.isMuted = (myAudioStatus == Participant.VoipStatus.Mute);
            joinVoip(config, voipListener, null);
        }
    }

    /**
     * Only logs; the state kept since onSessionReconnecting is left as it is.
     */
    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout ");
    }
}
