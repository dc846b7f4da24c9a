/*
 * Keeps the one process-wide meet state: a single joined session core plus the chat, VoIP, video,
 * screen-share, file-presenting and co-browse providers taken from it, and turns session, roster,
 * sharing, audio and annotation callbacks into numbered events on the meet bus. Callers create the
 * instance once with createInst, then start, join or join anonymously; each success path stores
 * the session core, attaches the roster-role and session-event listeners and registers for
 * foreground changes. The leave and end paths run cleanup, which drops every provider and the
 * session core and posts event 257 with a meet id read before cleanup. Many public methods first
 * check getSession() and answer with error 274, an empty value or nothing when no session is held.
 * The file-sharing starters share one shape: join file presenting when no provider is held, then
 * call the matching private share helper, which posts event 517 on success.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.belrazo.util.MessageFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Foreground.Listener so moving to background or foreground can leave and rejoin video
 * and show the floating view, and SensorEventListener so the proximity sensor, attached through
 * MXAudioManager after audio is joined, can turn the screen off and on through the wake lock.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    /**
     * Volatile because createInst publishes it with double-checked locking. It stays null until
     * createInst runs, which is why the static helpers postMeetLog and isMeetInProgress test it
     * before use.
     */
    private volatile static LiveMeetManager instance;

    /**
     * Class names handed to the screen-share provider through setIgnoreViews when this side starts
     * sharing; the static block adds the one entry and nothing else changes the list.
     */
    private static final List<String> floatViewClassNames = new ArrayList<>();
    private static ActionListener<Meet> meetListener;
    /**
     * Per-meet overrides set through setMeetFlags. When null, audioNeedAutoJoin and
     * videoNeedAutoStart fall back to MXUIFeatureConfig; cleanupSession and resetVideoOnFlag clear
     * single fields, and cleanup drops the whole object.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    /**
     * The live session; null means no meet is joined. Join and start callbacks set it, cleanup
     * clears it, and getHostRoster and getMyRoster read it inside synchronized(lock).
     */
    MxSessionCoreImpl sessionCore;

    // Provider
    private ChatProvider chatProvider;

    /**
     * Each provider field is non-null only while that component is joined by this side; the join
     * methods treat a non-null value as already joined and report success without a new request.
     */
    private MxFilePresentingProvider filePresentingProvider;
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MXAudioManager mxAudioManager;
    private MxScreenShareProvider screenShareProvider;
    private CoBrowseProvider coBrowseProvider;
    /**
     * Camera source remembered by onBecameBackground when own video was on, so onBecameForeground
     * can switch the same camera back on; cleanup resets it to Front.
     */
    private CameraCapture.VideoCaptureSource videoCaptureSource;

    /**
     * Join lifecycle of the video component. Only Joining is queried, by isVideoSessionJoining;
     * whether video is joined is decided by videoProvider being non-null, not by this state.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    /**
     * Assigned from Foreground.init() in the constructor. The join and start callbacks add this
     * manager as a listener and cleanup removes it, so background and foreground callbacks only
     * arrive while a meet is held.
     */
    Foreground foreground;
    private volatile boolean isActive = true;
    /**
     * Created lazily by joinAudioCall and initAudioCallModel; cleanup drops it so the next call
     * builds a fresh AudioCallModel.
     */
    private CallModel callModel;
    /**
     * The toast last made by showToast; showToast checks whether its view is still shown, and
     * cleanup cancels it.
     */
    private Toast toast;
    /**
     * Holds an AudioAutoJoiner while a joined personal room waits for its host;
     * joinOthersAfterHostJoined runs it once and clears it, and cleanup drops it.
     */
    private AudioAutoJoiner hostJoinDelay;

    /**
     * Taken once at construction from the application context; restoreVoip sets it to MODE_NORMAL
     * before rejoining VoIP.
     */
    private AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Created by joinVideo when absent and passed to the session's joinVideo; leaveVideo and
     * cleanup detach its owner view and drop it.
     */
    private MXMainScreenView mainScreenView;
    /**
     * Cache for getTagValue, filled from the binder object on the first lookup and reset by
     * cleanup so the next meet reads its own tags.
     */
    private List<BinderTag> binderTags;
    private boolean isSavingMeetFiles;
    private LiveSessionInteractor.OnSaveMeetFilesListener saveMeetFilesListener;
    /**
     * Set to true as soon as turnOnMyVideo issues the camera request, and cleared when that
     * request fails, when the camera is turned off, when video is left or disconnected, and by
     * cleanup.
     */
    private boolean myVideoStarted;
    /**
     * Set by onBecameBackground when own video was running, so onBecameForeground knows to reopen
     * the camera; cleared after the reopen is issued and by cleanup.
     */
    private boolean cameraEnabled;
    private PowerManager powerManager;
    /**
     * Proximity screen-off wake lock created by initWakeLock; turnoffScreen acquires it and
     * turnonScreen releases it. cleanup releases and drops it, so initWakeLock is needed again for
     * the next meet.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean voiceFlagsSaved;
    private boolean savedVoiceIPEnabled;
    private boolean hideFloatingOnReturn;
    private boolean isSpeakerOn;
    private boolean isProximityNear;
    /**
     * True only after this side started co-browse through startCoBrowse; joinCoBrowse leaves it
     * false. onCoBrowseStopped reads and clears it.
     */
    private boolean coBrowseStarted = false;
    /**
     * Starts as Unspecified and returns there after a failed join and in cleanup.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Latest quality sample per participant id, filled by the VoIP quality callback; later samples
     * for the same id replace earlier ones, and cleanup clears the map.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityData = new HashMap<>();
    /**
     * Guards the sessionCore reads in getHostRoster and getMyRoster.
     */
    private Object lock = new Object();

    /**
     * Atomic because chat callbacks add to it while the UI reads and resets it.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);

    /**
     * Set once the host has been sent the will-expire notice in onSessionTimeElapsed, so the
     * notice fires at most once per meet; joinChat does not touch it, and cleanup clears it.
     */
    private boolean chatJoined = false;
    /**
     * Set once the expiry callbacks in onSessionExpired have fired, so they are sent at most once
     * per meet; cleanup clears it.
     */
    private boolean autoScreenOff = false;
    private boolean isReconnecting = false;
    /**
     * Set from outside through setMeetUIActive. It gates the join, leave and audio-state toasts
     * and the MessageEvent 5001 handling, and cleanup clears it.
     */
    private boolean meetUIActive = false;
    /**
     * The thumbnail layout saved by onBecameBackground and reapplied after video is rejoined in
     * onBecameForeground.
     */
    private MXVideoThumbsContainerView.E_ThumbsViewMode thumbsViewMode = MXVideoThumbsContainerView.E_ThumbsViewMode.COLLAPSED_MODE;

    /**
     * Maps an org id, or "key_no_org" for external emails, to the identify ids passed to invite.
     * When non-empty, onParticipantJoined sends the invited callback only for rosters whose
     * identify id is listed under their org; cleanup empties it.
     */
    private Map<String, List<String>> identifierFilter = new HashMap<>();

    /**
     * Attached to the session core in every join or start success callback, so its callbacks
     * arrive only for the meet held in sessionCore.
     */
    MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {

        @Override
        public void onSessionExpired(MxSession session) {
            // Only the host sends the expiry notices, and autoScreenOff keeps them to one round
            // per meet.
            if (isHost() && !autoScreenOff) {
                //check duration settings
                long screenOffDurationMs = UserCapUtil.getMeetDurationMax();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetExpiredEventListener() != null) {
                    // The cast applies to the long before the division, so the listener gets whole
                    // minutes: 5400000 ms becomes 90.
                    meetSession.getOnMeetExpiredEventListener().onEvent((int) screenOffDurationMs / 60000);
                }
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), screenOffDurationMs);
                }
                // Marks the notices as sent; the end request below still runs for the host each
                // time this callback fires.
                autoScreenOff = true;
            }
            if (isHost()) {
                // Read before endMeet, because the end path runs cleanup, after which getMeetId
                // returns an empty string.
                final String meetId = getMeetId();
                // endMeet passes this callback to forceEndMeet, whose completion also runs cleanup
                // and posts its own event 257 before this callback posts another with the same id.
                endMeet(new ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        Log.i("LiveMeetManager", "End meet because of expiration successfully!");
                        MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(257);
                        mainevent.param1 = meetId;
                        MxMeetBusProvider.post(mainevent);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e("LiveMeetManager",
                                "End meet because of expiration failed and error code is " + error.getErrorCode()
                                        + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }

        @Override
        public void onSessionTimeElapsed(MxSession session, long elapsedTime) {
            // The host compares against its own maximum duration and other users against the meet
            // owner's value; a maximum of 0 means no limit, so nothing further runs.
            final long maxDuration = isHost() ? UserCapUtil.getMeetDurationMax() :
                    UserCapUtil.getMeetOwnerDurationValue();
            if (maxDuration == 0)
                return;
            // Example: maxDuration 3600000 and elapsedTime 3420000 give left 180000, which falls
            // in the five-minute window, so the host gets MeetExpiredData(60, 3) after the long
            // division by 60000.
            long left = maxDuration - elapsedTime;

            if (isHost()) {
                // The window is strictly between 0 and 300000 ms; chatJoined stops repeat notices
                // on later ticks inside the same window. Only the host branch acts on the computed
                // time.
                if (!chatJoined && left > 0 && left < 300000L) {
                    MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                    if (meetSession != null && meetSession.getOnMeetWillExpiredEventListener() != null) {
                        MeetExpiredData data = new MeetExpiredData(maxDuration / 60000, left / 60000);
                        meetSession.getOnMeetWillExpiredEventListener().onEvent(data);
                    }
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), left, maxDuration);
                    }
                    chatJoined = true;
                }
            }
        }

        @Override
        public void onSessionUpToDate(MxSession session) {
            Log.d("LiveMeetManager", "onSessionUpToDate");
        }
    };

    MxSession.OnSessionEventListener sessionListener = new MxSession.OnSessionEventListener() {

        @Override
        public void onComponentStarted(MxSession session, MxSession.ComponentType component) {
            Log.d("LiveMeetManager", "onComponentStarted type = " + component);
            // Event 531 is posted for every component start before the type is looked at; the
            // joins below then depend on the component type.
            MxMeetBusProvider.MeetShareEvent mainevent = new MxMeetBusProvider.MeetShareEvent(531);
            MxMeetBusProvider.post(mainevent);
            if (component == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (component == MxSession.ComponentType.FilePresenting) {
                // Passing null means checkToJoinFileShare reports to nobody; it still posts event
                // 517 after a successful join.
                checkToJoinFileShare(null);
            } else if (component == MxSession.ComponentType.CoBrowse) {
                checkToJoinCoBrowse();
            }
        }

        @Override
        public void onComponentStopped(MxSession session, MxSession.ComponentType component) {
            Log.d("LiveMeetManager", "onComponentStopped type = " + component);
            if (component == MxSession.ComponentType.ScreenShare) {
                MxMeetBusProvider.MeetShareEvent mainevent = new MxMeetBusProvider.MeetShareEvent(520);
                MxMeetBusProvider.post(mainevent);
            } else if (component == MxSession.ComponentType.CoBrowse) {
                // A stopped file-presenting component is not handled here; its provider is cleared
                // by the onFilePresentingStopped listener set in joinFileShare.
                onCoBrowseStopped((SessionError) null);
            }
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant roster) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getParticipantId());
            // Roster events carry the roster itself; 1025, 1026 and 1027 are posted for joined,
            // updated and left rosters.
            MxMeetBusProvider.MeetRosterEvent event1 = new MxMeetBusProvider.MeetRosterEvent(1025);
            event1.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event1);
            // Any roster change can change who has video, so the video join or leave hint is
            // re-evaluated on each one.
            checkToJoinOrLeaveVideo();
            toastRosterJoined((SessionRoster) roster);
            if (getVideoScreenView() != null) {
                getVideoScreenView().addParticipant((SessionRoster) roster);
            }
            // Rosters without an identify id stop here, after the UI updates, so they never
            // produce the invited callback.
            if(TextUtils.isEmpty(((SessionRoster) roster).getIdentifyId()))
                return;

            // When invite recorded filters, the roster's org id, or "key_no_org" when it has none,
            // must list its identify id; for example an external email invited as "x" lets through
            // a roster with no org and identify id "x".
            if(identifierFilter !=null &&  !identifierFilter.isEmpty()) {
                String orgId =  TextUtils.isEmpty(((SessionRoster) roster).getOrgId()) ? "key_no_org" : ((SessionRoster) roster).getOrgId();
                ArrayList<String> identifyIds = (ArrayList<String>) identifierFilter.get(orgId);
                if(identifyIds == null || !identifyIds.contains(((SessionRoster) roster).getIdentifyId()))
                    return;
            }


            // Send invited callback
            MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
            if (meetSession != null) {
                MeetSessionImpl impl = (MeetSessionImpl) meetSession;
                if (impl.getOnUsersInvitedEventListener() != null) {
                    UserImpl user = new UserImpl((SessionRoster) roster);
                    // The single joined roster is wrapped in a one-element list for the invited
                    // listener.
                    impl.getOnUsersInvitedEventListener().onEvent(Arrays.asList((User)user));
                }
            }
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant roster) {
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1027);
            event.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event);
            // Re-evaluated on leave too, so a departure that ends all other video can post the
            // leave-video hint.
            checkToJoinOrLeaveVideo();
            toastRosterLeft((SessionRoster) roster);
            if (getVideoScreenView() != null) {
                getVideoScreenView().removeParticipant((SessionRoster) roster);
            }
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant roster) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + roster.getParticipantId()
                    + ", the audio status is " + roster.getVoipStatus());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1026);
            event.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event);
            checkToJoinOrLeaveVideo();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateParticipant((SessionRoster) roster);
                getVideoScreenView().updateRoleInfo((SessionRoster) roster);
            }
            // When my own roster shows both VoIP and a phone call-in, VoIP is left so only the
            // telephony channel stays active.
            if (roster.isMyself() && roster.getVoipStatus() != Participant.VoipStatus.None && roster.getCallInStatus() != Participant.CallInStatus.None) {
                LiveMeetManager.postMeetLog("Quit audio because of telephony joined");
                LiveMeetManager.getInst().leaveAudio(null);
            }
            // Returns at once unless the meet UI is active and another roster's audio state
            // changed.
            showAudioStateToast((SessionRoster) roster);
        }

        @Override
        public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status) {
            MxMeetBusProvider.MeetRecordEvent event = new MxMeetBusProvider.MeetRecordEvent(1281);
            // The new recording status travels as the event tag.
            event.setTag(status);
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onSessionEnded(MxSession session) {
            Log.d("LiveMeetManager", "onSessionEnded");
            // Clears the reconnecting state first because an ended session will not report
            // reconnection; the id is read before cleanup, which clears sessionCore.
            isReconnecting = false;
            MeetFloatingViewMgr.getInstance().hideReconnectingView();
            final String endedMeetId = getMeetId();
            cleanup();
            MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(257);
            mainevent.param1 = endedMeetId;
            MxMeetBusProvider.post(mainevent);
        }

        @Override
        public void onSessionLockStateChange(final boolean isLock) {
            // lock or unlock
            MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(267);
            // param1 carries the new lock state as a Boolean.
            mainevent.param1 = isLock;
            MxMeetBusProvider.post(mainevent);
        }

        @Override
        public void onSessionReconnectTimeout(MxSession sessionCore) {
            // After a reconnect timeout the meet is left; leaveMeet returns at once when the
            // session is already gone or ending.
            isReconnecting = false;
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(266);
            MxMeetBusProvider.post(event);

            // Force to leave
            leaveMeet((ApiCallback) null);
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            Log.i("LiveMeetManager", "onSessionReconnected");
            isReconnecting = false;
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(264);
            MxMeetBusProvider.post(event);

            MeetFloatingViewMgr.getInstance().hideReconnectingView();
            // Rejoin screen sharing
            if (isScreenSharingStarted() && getScreenShareProvider() == null) {
                checkToJoinScreenShare();
            }
            // Rejoin cobrowser
            if (isCoBrowseStarted() && coBrowseProvider == null) {
                checkToJoinCoBrowse();
            }
            // Reclaim host if no host is present and I own the meet
            SessionRoster myself = getMyRoster();
            // After reconnecting over telephony with no host present, the owner of the meet binder
            // reclaims the host role; other users leave the host role open.
            if (myself != null && myself.isInTelephonyChannel() && getHostRoster() == null) {
                BinderObject meet = getBinderObject();
                if (meet != null) {
                    BinderMember owner = meet.getOwner();
                    if (owner != null && owner.isMyself()) {
                        reclaimHost(null);
                    }
                }
            }
        }

        @Override
        public void onSessionStartReconnecting(MxSession session) {
            // Only the flag, event 265 and the reconnecting view are set here;
            // onSessionReconnected, onSessionReconnectTimeout and onSessionEnded undo the flag.
            isReconnecting = true;

            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(265);
            MxMeetBusProvider.post(event);

            Log.w("LiveMeetManager", "onSessionStartReconnecting");
            MeetFloatingViewMgr.getInstance().showReconnectingView();
        }
    };

    /**
     * Posts 1034 on host changes and 1028 on presenter changes, and forwards host changes to the
     * listener registered on the client delegate, if any.
     */
    MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {

        @Override
        public void onHostChanged() {
            Log.d("LiveMeetManager", "onHostChanged isHost=" + isHost());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1034));

            final MEPClientDelegate.OnHostChangedListener hostChangedListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getHostChangedListener();
            if (hostChangedListener != null) {
                Log.d("LiveMeetManager", "onHostChanged: callback to 3rd-party APP");
                // A meet reached through an invitation already has a user binder; otherwise the
                // binder is fetched by meet id with fetch_latest set.
                UserBinder userBinder = getSession().getUserBinder();
                // Built from the host roster at the time of the change, before the asynchronous
                // query, so the listener gets that participant even if the query is slow.
                final MEPParticipant participant = new MEPParticipant(getHostRoster());
                if (userBinder != null) {
                    Log.d("LiveMeetManager", "onHostChanged: I'm invited");
                    // If I'm invited
                    hostChangedListener.onHostChanged(new MeetImpl(userBinder), participant);
                } else {
                    Log.d("LiveMeetManager", "onHostChanged: I'm not invited");
                    // If I'm not invited by attending binder
                    retrieveMeetBinder(getMeetId(), true, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder getBinder) {
                            Log.i("LiveMeetManager", "queryMeet: onCompleted");
                            if (hostChangedListener != null) {
                                hostChangedListener.onHostChanged(getBinder == null ? null : new MeetImpl(getBinder), participant);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("LiveMeetManager", "queryMeet: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                            if (hostChangedListener != null) {
                                // On a query error the listener still hears about the change, with
                                // a null meet.
                                hostChangedListener.onHostChanged(null, participant);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onPresenterChanged() {
            Log.d("LiveMeetManager", "onPresenterChanged isPresenter=" + isPresenter());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1028));
        }
    };

    /**
     * Set on the session's screen-share provider right after join or start requests are issued; it
     * only shows toasts.
     */
    private final MxScreenShareProvider.MxOnScreenShareEventListener screenShareListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenShareConnecting(ScreenShareProvider screenShare) {
            // The connecting toast is skipped when the screen-share component is not running, as
            // isScreenSharingStarted reports it.
            if (isScreenSharingStarted()) {
                // only display the "connecting" message when screen sharing is started
                UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Connecting));
            }
        }

        @Override
        public void onScreenShareConnected(ScreenShareProvider screenShare) {

        }

        @Override
        public void onScreenSharePaused(ScreenShareProvider screenShare) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider screenShare) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    /**
     * A co-browse disconnect takes the same stop path as a stopped component, with the disconnect
     * error passed along in event 529.
     */
    private final CoBrowseProvider.OnConnectionListener coBrowseConnectionListener = new CoBrowseProvider.OnConnectionListener() {
        @Override
        public void onDisconnected(SessionError error) {
            onCoBrowseStopped(error);
        }
    };

    /**
     * With lastToastTime, keeps showToast from repeating the same text within MIN_TOAST_DELTA;
     * cleanup resets both.
     */
    private String lastToastMessage = null;
    private long lastToastTime = 0L;
    /**
     * Public flag read and written elsewhere; cleanup resets it to false.
     */
    public boolean mIsMuteAtFirstTime = false;
    Application application;

    /**
     * Zero until setMeetStartedTimestamp runs; cleanup sets it back to zero.
     */
    private long meetStartedTimestamp = 0;

    /**
     * True only while a screen share started by this side through startScreenShare is running;
     * onScreenShareStopped2 reads it to decide on switching to full screen and then clears it.
     */
    private boolean isScreenShareStarted;
    /**
     * Set through hideScreenSharing; while true checkToJoinScreenShare does not join, and joins
     * that finish while it is true quit again at once.
     */
    private boolean screenShareHidden = false;
    private boolean savedTelephonyEnabled;

    static {
        // The one class name the screen-share provider is told to ignore.
        floatViewClassNames.add("MeetFloatViewImpl");
    }

    /**
     * Double-checked locking: the outer test skips the monitor once the instance exists, the inner
     * one stops two racing threads from both constructing it. Later calls keep the first instance
     * and ignore their app argument; a null app throws.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(app);
                }
            }
        }
    }

    /**
     * Returns null until createInst has run.
     */
    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * Returns without calling joinCallback when preconditions fail; checkMeetPreconditions has
     * already shown an alert by then. A null userBinder also returns without any callback.
     */
    public static void acceptToJoinCall(Context context, UserBinder userBinder, Interactor.Callback<Void> joinCallback) {
        Log.i("LiveMeetManager", "acceptToJoinCall: ");
        SessionError error = getInst().checkMeetPreconditions(null);
        if (error != null) {
            return;
        }
        if (null != userBinder) {
            Meet meet = new MeetImpl(userBinder);
            getInst().joinAudioCall(meet, new com.belrazo.sdk.common.ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    Log.i("LiveMeetManager", "joinAudioCall: completed");
                    // The call session is stored before navigating; while it is held,
                    // audioNeedAutoJoin returns true and isInCall reports from it.
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    Bundle args = new Bundle();
                    // The peer shown on the audio call screen is the binder's owner.
                    args.putParcelable("call_peer_user", new UserImpl(userBinder.getOwner()));
                    Navigator.navigateToAudioCall(context, meet, args);
                    if (joinCallback != null) {
                        joinCallback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("LiveMeetManager", "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (joinCallback != null) {
                        joinCallback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Reached through createInst. Setup failures are printed and swallowed, so the instance is
     * still created.
     */
    protected LiveMeetManager(Application app) {
        application = app;
        try {
            MxActivityMonitor.getInstance().initialize(application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity currentActivity) {
                    Log.d("LiveMeetManager", "onActivityChanged isBackground=" + isBackground);
                    // Only a move to the foreground with a current activity during a meet changes
                    // the float view.
                    if (!isBackground && currentActivity != null && isMeetInProgress()) {
                        // A personal room still waiting for its host leaves the float view
                        // untouched.
                        if (LiveMeetManager.this.isPersonalRoomWithoutHost()) {
                            return;
                        }
                        // Activities annotated with PreventFloatWindowShown hide the float view;
                        // other activities show it only when the float mode is already on.
                        if (isWhiteListActivityToHideFloatView(currentActivity)) {
                            Log.d("LiveMeetManager", "onActivityChanged hideFloatView=");
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                            Log.d("LiveMeetManager", "onActivityChanged showFloatView=");
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity currentActivity) {
                }
            });
            foreground = Foreground.init();
            MxSession.initialize(app);

            // Registers this instance for both onSubscribeEvent handlers.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * if current activity requires hide the float view
     * return true , no float view
     * @param activity
     * @return
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        // Returns true only for a non-null activity whose class carries the
        // PreventFloatWindowShown annotation.
        return activity != null && activity.getClass().isAnnotationPresent(PreventFloatWindowShown.class);
    }

    /**
     * Sends the message to the server log under the fixed tag "LiveMeetManager"; before createInst
     * or without a session it is dropped.
     */
    public static void postMeetLog(String message) {
        if (instance == null) {
            return;
        }
        MxSessionCoreImpl session = instance.getSession();
        if (session != null) {
            session.postServerLog("LiveMeetManager", message);
        }
    }

    public static void setOnInviteListener(ActionListener<Meet> listener) {
        meetListener = listener;
    }

    public static ActionListener<Meet> getInviteListener() {
        return meetListener;
    }

    /**
     * A session that is ending counts as not in progress, so end and leave paths that check this
     * stop early once ending starts.
     */
    public static boolean isMeetInProgress() {
        if (instance == null) {
            return false;
        }
        Log.v("LiveMeetManager", "isMeetInProgress: {}", instance.getSession());
        return instance.getSession() != null && !instance.getSession().isEnding();
    }

    /**
     * Check if mid meet running.
     *
     * @param meetId The identifier of meet.
     * @return True if meet running.
     */
    public static boolean isMeetRunning(String meetId){
        // getMeetId returns an empty string without a session, so a non-empty id never matches
        // then.
        if (TextUtils.isEmpty(meetId)) {
            return false;
        }
        return instance != null && instance.getMeetId() != null ? TextUtils.equals(instance.getMeetId(), meetId) : false;
    }

    /**
     * The PBX ring is checked before the meet ring; either one makes this true.
     */
    public static boolean isAlreadyRinging() {
        if (PBXCallManager.getInstance().getLastRingCall() != null) {
            Log.w("LiveMeetManager", "isAlreadyRinging: uc ringing");
            return true;
        }

        if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w("LiveMeetManager", "isAlreadyRinging: meet ringing");
            return true;
        }
        return false;
    }

    /**
     * Event 263 is posted before leaving; leaveMeet does nothing when the meet is already gone.
     */
    public void cancelReconnect() {
        Log.i("LiveMeetManager", "cancelReconnect: user click Cancel button");
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(263));
        leaveMeet(null);
    }

    /**
     * Checks run in order: a meet in progress gives error 258 and an offline user gives error 4,
     * each after showing an alert with the given listener. Null means the meet may start or be
     * joined.
     */
    public SessionError checkMeetPreconditions(MXAlertDialog.OnAlertDialogListener listener) {
        if (isMeetInProgress()) {
            Log.w("LiveMeetManager", "checkMeetPreconditions: in-progress meet id: {}", getInst().getMeetId());
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), listener);
            return SessionErrorImp.getError(258);
        }

        if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.w("LiveMeetManager", "checkMeetPreconditions: offline");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Err_User_Not_Online), listener);
            return SessionErrorImp.getError(4);
        }

        return null;
    }

    /**
     * Relies on joinCoBrowse returning early when no session is held or co-browse is already
     * joined.
     */
    public void checkToJoinCoBrowse() {
        Log.d("LiveMeetManager", "checkToJoinCoBrowse");
        joinCoBrowse(null);
    }

    /**
     * A presenter is refused with a null error, so callbacks here must accept a null SessionError.
     * Screen share is quit first, so this method and checkToJoinScreenShare do not leave both
     * viewer providers joined.
     */
    public void checkToJoinFileShare(ApiCallback<Void> callback) {
        Log.d("LiveMeetManager", "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w("LiveMeetManager", "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.d("LiveMeetManager", "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }
        joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d("LiveMeetManager", "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                // Event 517 is posted after the caller's callback.
                LiveMeetManager.this.postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetManager", "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * The presenter and a hidden screen share both return without joining; file presenting is quit
     * first when held.
     */
    public void checkToJoinScreenShare() {
        Log.d("LiveMeetManager", "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w("LiveMeetManager", "checkToJoinFileShare presenter can't join screenshare");
            return;
        }
        if (screenShareHidden) {
            Log.w("LiveMeetManager", "checkToJoinFileShare screenshare is currently being hidden");
            return;
        }
        if (getFilePresentingProvider() != null) {
            Log.d("LiveMeetManager", "checkToJoinFileShare need quit filepresenting firstly");
            quitFileShare(null);
        }
        joinScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i("LiveMeetManager", "joinScreenShare completed");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetManager", "joinScreenShare Failed error=" + error.toString());
            }
        });
    }

    /**
     * An active audio call session forces true; otherwise meetFlags decides when set, and
     * MXUIFeatureConfig when not.
     */
    public boolean audioNeedAutoJoin() {
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        if (session != null) {
            return true;
        }
        if (null != meetFlags) {
            return meetFlags.autoJoinVOIP;
        } else {
            return MXUIFeatureConfig.hasAutoJoinVOIP();
        }
    }

    // The public view url of the meet's recording
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        // Without a session the request is dropped and callback is never called.
        MxSessionCoreImpl sessionProvider = getSession();
        if (sessionProvider == null) {
            Log.w("LiveMeetManager", "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }

        sessionProvider.fetchMeetRecordingPublicViewUrl(callback);
    }

    /**
     * A null id or the id of the meet already held returns at once. Otherwise the binder is
     * fetched without fetch_latest, and an alert naming the owner is shown when the returned
     * binder has one; errors are only logged.
     */
    public static void checkReceivedCall(String curBinderId) {
        if (null == curBinderId || Objects.equals(getInst().getMeetId(), curBinderId)) {
            return;
        }

        getInst().retrieveMeetBinder(curBinderId, false, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder != null) {
                    BinderMember owner = binder.getOwner();
                    if (null != owner) {
                        Log.i("LiveMeetManager", "checkReceivedCall: received normal call");
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Concurrent_Meet_Tip, owner.getName()), null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("LiveMeetManager", "retrieveMeetBinder: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Builds the listener once; it is attached only when a session and its live-session interactor
     * exist at the time of this call.
     */
    public void createSaveMeetFilesListener() {
        if (saveMeetFilesListener == null) {
            saveMeetFilesListener = new LiveSessionInteractor.OnSaveMeetFilesListener() {
                @Override
                public void onSaveMeetFiles(String binderId, LiveSessionInteractor.SaveMeetFilesHandler handler) {
                    // For a host with files to save and the feature on, MessageEvent 5001 is
                    // posted and the handler is left pending; notifySaveMeetFilesHandler answers
                    // it later. Every other case answers true at once.
                    if (hasFilesToSave() && MXUIFeatureConfig.hasSaveMeetFile() && isHost()) {
                        MessageEvent messageEvent = MessageEvent.obtain(5001);
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        if (handler != null) {
                            handler.handle(true);
                        }
                    }
                }
            };

            MxSessionCoreImpl sessionProvider = getSession();
            if (sessionProvider != null && sessionProvider.getLiveSessionInteractor() != null) {
                sessionProvider.getLiveSessionInteractor().setSaveMeetFilesListener(saveMeetFilesListener);
            }
        }
    }

    /**
     * Without a session callback is never called; errors are wrapped into a SessionError with the
     * given code and message.
     */
    public void IsSameUser(SessionRoster roster0, SessionRoster roster1,ApiCallback<Void> callback){
        if (null == getSession()) {
            Log.w("LiveMeetManager", "isSameUser call failed for session provider is null!");
            return;
        }

        getSession().IsSameUser(roster0, roster1, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if(callback != null){
                    callback.onCompleted(null);
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                if(callback != null){
                    callback.onFailed(SessionErrorImp.getError(errorCode,message));
                }
            }

        });
    }

    /**
     * Without a session callback is never called.
     */
    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (null == getSession()) {
            return;
        }

        getSession().expelUser(roster, callback);
    }

    /**
     * Writes to the "last_user" preferences file in private mode; an empty location or number
     * keeps the value stored before. commit writes synchronously.
     */
    public static void writeLastCallInData(Context ctxt, String loc, String number) {
        SharedPreferences data = ctxt.getSharedPreferences(
                "last_user", 0);

        SharedPreferences.Editor editor = data.edit();
        if (!TextUtils.isEmpty(loc)) {
            editor.putString("last_call_in_location", loc);
        }

        if (!TextUtils.isEmpty(number)) {
            editor.putString("last_call_in_num", number);
        }
        editor.commit();
    }

    /**
     * Both keys must be present; otherwise an empty array is returned, so callers check the length
     * before reading index 0 and 1.
     */
    public static String[] readLastCallInData(Context ctxt) {

        SharedPreferences data = ctxt.getSharedPreferences(
                "last_user", 0);
        if (data != null) {
            if (data.contains("last_call_in_location")
                    && data.contains("last_call_in_num")) {
                String loc = data.getString("last_call_in_location", null);
                String num = data.getString("last_call_in_num", null);
                return new String[]{loc, num};
            }
        }
        return new String[0];
    }

    /**
     * Saves voiceIPEnabled into savedVoiceIPEnabled and telephonyEnabled into savedTelephonyEnabled,
     * then clears both flags. Calling this twice without an enable in between saves the already
     * cleared values, so the next enable restores false.
     */
    public void disableVoiceInMeeting() {
        // The flag is set before the values are read, so a later enableVoiceInMeeting restores
        // these saved values.
        voiceFlagsSaved = true;
        savedVoiceIPEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        // Event 1799 follows the change to the meet flags; enableVoiceInMeeting posts 1798.
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1799));
    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Restores the two meet flags saved by disableVoiceInMeeting only if that method ran since the
     * last enable (voiceFlagsSaved is true). Otherwise both flags are forced to true, whatever the
     * configuration was. The flag is then cleared, so a second enable in a row also forces both to
     * true.
     */
    public void enableVoiceInMeeting() {
        if (voiceFlagsSaved) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoiceIPEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceFlagsSaved = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1798));
    }

    /**
     * Without a session the callback fails with 274; with no provider there is nothing to end and
     * it succeeds at once.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "endFilePresenting()");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().endShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                LiveMeetManager.postMeetLog("LiveMeetManager", "endFilePresenting() onCompleted");
                // The provider is dropped only on success or on error 260, which is handled the
                // same way; other errors keep it so the end can be retried.
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                LiveMeetManager.postMeetLog("LiveMeetManager", "endFilePresenting() onFailed, error={}", error);
                if (error.getErrorCode() == 260) {
                    filePresentingProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Turns the provider's UI requests into share events, putting the provider in param1 and any
     * extra values in the following params.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingEventListener = new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
        @Override
        public void onEditSignature(FilePresentingProvider filePresentingProvider) {
            MxMeetBusProvider.MeetShareEvent meetEvent = new MxMeetBusProvider.MeetShareEvent(522);
            meetEvent.param1 = filePresentingProvider;
            MxMeetBusProvider.post(meetEvent);
        }

        @Override
        public void onHideSelectContextMenu(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent meetEvent = new MxMeetBusProvider.MeetShareEvent(524);
            meetEvent.param1 = provider;
            MxMeetBusProvider.post(meetEvent);
        }

        @Override
        public void onShowSelectContextMenu(FilePresentingProvider provider, RectF rectF, ShapeDrawStyle annotationStyle, boolean isCanEdit) {
            MxMeetBusProvider.MeetShareEvent meetEvent = new MxMeetBusProvider.MeetShareEvent(523);
            meetEvent.param1 = provider;
            meetEvent.param2 = rectF;
            meetEvent.param3 = annotationStyle;
            // param2 holds the selection rectangle, param3 the current shape style and param4
            // whether the selection may be edited.
            meetEvent.param4 = isCanEdit;
            MxMeetBusProvider.post(meetEvent);
        }

        @Override
        public void onHideTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onShowTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onPickImage(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent meetEvent = new MxMeetBusProvider.MeetShareEvent(521);
            meetEvent.param1 = provider;
            MxMeetBusProvider.post(meetEvent);
        }

        @Override
        public void onCreateAudioBubble(FilePresentingProvider atyProvider, Object recordInfo) {
            //do nothing
        }

        @Override
        public void onEditAudioBubble(FilePresentingProvider atyProvider, Object audioInfo) {
            //do nothing
        }

        @Override
        public void onShowBubbleText(FilePresentingProvider atyProvider, String editText, float x, float y, Integer alignment, float degree, Integer color, float width, Typeface typeface) {
            //do nothing
        }

        @Override
        public void onShowBubblePlayIndicator(FilePresentingProvider atyProvider, boolean needAudio, RectF rectMark) {
            MxMeetBusProvider.MeetShareEvent meetEvent = new MxMeetBusProvider.MeetShareEvent(527);
            meetEvent.param1 = atyProvider;
            meetEvent.param2 = needAudio;
            meetEvent.param3 = rectMark;
            MxMeetBusProvider.post(meetEvent);
        }

        @Override
        public void onSharingPageSwitched() {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(514));
        }
    };

    /***************************************注释工具的监听****************************************/

    private AnnotationToolProvider.OnToolsEventListener annotationToolsEventListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider toolProvider, AnnotationToolProvider.AnnotationToolType toolType) {
            // Tool changes post 2305 with the tool type in param2.
            MxMeetBusProvider.MeetAnnotationEvent meetAnnotationEvent = new MxMeetBusProvider.MeetAnnotationEvent(2305);
            meetAnnotationEvent.param1 = toolProvider;
            meetAnnotationEvent.param2 = toolType;
            MxMeetBusProvider.post(meetAnnotationEvent);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider toolProvider, boolean isUndo) {
            MxMeetBusProvider.MeetAnnotationEvent meetAnnotationEvent = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            meetAnnotationEvent.param1 = toolProvider;
            MxMeetBusProvider.post(meetAnnotationEvent);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider toolProvider, boolean isRedo) {
            // Redo posts the same event 2306 as undo, carrying only the provider, so subscribers
            // reread both states from it.
            MxMeetBusProvider.MeetAnnotationEvent meetAnnotationEvent = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            meetAnnotationEvent.param1 = toolProvider;
            MxMeetBusProvider.post(meetAnnotationEvent);
        }
    };

    /**
     * Log and server-log tag used by the methods below.
     */
    private static final String TAG = "LiveMeetManager";

    /**
     * Without a session fails with 274; no provider means the share has already stopped and counts
     * as success.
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
                onScreenShareStopped2((SessionError) null);
                Log.i(TAG, "Force end screen share successfully!");
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Force end screen share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                postMeetLog(TAG, "forceEndShareByHost() onFailed, error={}", error);
                // Error 260 is treated like success, so the local stop handling still runs and the
                // caller gets onCompleted.
                if (error.getErrorCode() == 260) {
                    onScreenShareStopped2((SessionError) null);
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    /**
     * Reads getSession() without a null check, so a session must be held. Joins the meet topic and
     * the localized start date and time, with the hour format taken from the system setting,
     * separated by one space.
     */
    public String genFolderNameForMeetFiles() {
        UserBinder userBinder = getSession().getUserBinder();
        if (userBinder == null) {
            Log.w(TAG, "genFolderNameForMeetFiles: invalid meet object!");
            return null;
        }

        Context context = ApplicationDelegate.getContext();
        CharSequence meetTime = DateUtils.formatDateTime(context, userBinder.getMeetStartTime(),
                AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE);

        String folderName = String.format("%s %s", userBinder.getMeetTopic(), meetTime);
        return folderName;
    }

    /**
     * Returns null rather than an empty list without a session.
     */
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

    /**
     * Returns a new empty list without a session, so callers can iterate without a null check.
     */
    public List<Participant> getAllParticipants() {
        if (getSession() == null) {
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

    /**
     * Null when video is not joined or the provider has no camera capture.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        MxVideoProvider videoProvider = getVideoProvider();
        if (videoProvider == null) {
            return null;
        }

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

    /**
     * Read under lock; null when no session is held.
     */
    public SessionRoster getHostRoster() {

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
        return mxAudioManager;
    }

    /**
     * Returns an empty string without a session or interactor, never null.
     */
    public String getMeetBinderId() {
        if (getSession() == null) {
            return "";
        }
        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null) {
            return interactor.getBinderId();
        }
        return "";
    }

    /**
     * Returns an empty string without a session; isMeetRunning, joinMeetWithAccount and the event
     * paths compare against it.
     */
    public String getMeetId() {
        if (getSession() == null) {
            return "";
        }
        return getSession().getSessionId();
    }

    /**
     * Answers null without a session. A linked chat client builds the meet from the session's user
     * binder; otherwise the anonymous user id is fetched and the meet queried with it. Errors also
     * arrive as onCompleted(null), never onError.
     */
    public void getMeetObj(final Interactor.Callback<Meet> meetCallback) {
        if (getSession() == null) {
            if (meetCallback != null) {
                meetCallback.onCompleted(null);
            }
            return;
        }
        // Read before the asynchronous calls so the anonymous query uses the meet held at call
        // time.
        final String sessionId = getSession().getSessionId();
        Log.i(TAG, "getMeetObj: meetId={}", sessionId);
        if (ChatClientInternal.isLinked()) {
            if (meetCallback != null) {
                meetCallback.onCompleted(new MeetImpl(getSession().getUserBinder()));
            }
        } else {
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

    /**
     * An empty key returns without calling the callback. The request sent carries only a random
     * request id.
     */
    public void getMeetTelConf(String sessionKey, final Interactor.Callback<List<PhoneNumberInfo>> phoneNumbersCallback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "getMeetTelConf(), <sessionKey> cannot be empty!");
            return;
        }

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
            String reqId = UUID.randomUUID().toString();
            req.setRequestId(reqId);
            Log.i(TAG, "getMeetTelConf(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String s) {
                    Log.i(TAG, "getMeetTelConf(), response={}", resp);
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            // telephone_conf holds a JSON text such as {"numbers":[{"number":...,
                            // "location":..., "is_default":true}]}; an empty value answers null.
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
                                // A missing "numbers" array or a missing "number" field raises
                                // JSONException, which is caught below and answers null; missing
                                // location and is_default fall back to the opt defaults.
                                JSONArray jsonArray = jObj.getJSONArray("numbers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PhoneNumberInfo numberInfo = new PhoneNumberInfo();

                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    numberInfo.setIs_default(jsonObj.optBoolean("is_default"));
                                    numberInfo.setLocation(jsonObj.optString("location"));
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

                        // A successful response without data also answers null.
                        if (phoneNumbersCallback != null) {
                            phoneNumbersCallback.onCompleted(null);
                        }
                    } else {
                        if (phoneNumbersCallback != null) {
                            // Only a non-success response reaches onError.
                            phoneNumbersCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            // Without a binder SDK nothing is sent and the callback is not called.
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    public String getMeetTopic() {
        if (getSession() == null) {
            return "";
        }
        return getSession().getSessionTopic();
    }

    /**
     * Domain URL and session id joined with a slash; null without a session.
     */
    public String getMeetUrl() {
        if (getSession() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }
        return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), getSession().getSessionId());
    }

    public Bitmap getMonitorBitmap() {
        if (getSession() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }
        return getSession().getMonitorBitmap();
    }

    /**
     * Reports STOPPED without a session.
     */
    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        if (getSession() == null) {
            return MxSessionProvider.MxRecordingStatus.STOPPED;
        }
        return getSession().getMxRecordingStatus();
    }

    public SessionRoster getMyRoster() {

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

    /**
     * A participant with no quality sample counts as Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String pid) {
        if (this.voipQualityData.get(pid) != null) {
            return this.voipQualityData.get(pid).quality;
        } else {
            return VoipProvider.VoipQuality.Good;
        }
    }

    public MxSession.RecordingStatus getRecordingStatus() {
        if (getSession() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MxSession.RecordingStatus.None;
        }
        return getSession().getRecordingStatus();
    }

    /**
     * Counts only participants in the JOINED invite state; for example three participants of which
     * one is still invited give 2. Without a session the list is empty and the count 0.
     */
    public int getRosterCount() {
        int count = 0;
        List<Participant> participants = getAllParticipants();
        for (Participant participant : participants) {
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

    /**
     * Tags are read from the binder once and cached until cleanup, so tags written later through
     * setTag or updateMeetTags are not seen here; the first name match wins and an unknown name
     * returns defaultValue.
     */
    public String getTagValue(String name, String defaultValue) {
        if (getSession() == null || getBinderObject() == null) {
            return defaultValue;
        }

        if (binderTags == null) {
            binderTags = getBinderObject().getTags();
        }

        if (binderTags != null) {
            for (BinderTag binderTag : binderTags) {
                if (binderTag.getName().equals(name)) {
                    return binderTag.getValue();
                }
            }
        }

        return defaultValue;
    }

    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (getSession() == null) {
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

    /**
     * Checks only the session; hasFilesToSave also requires the org to allow saving meeting files
     * and internal sharing.
     */
    public boolean hasFiles() {
        return sessionCore != null && sessionCore.hasFilesToSave();
    }

    public boolean hasFilesToSave() {
        if (getSession() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        boolean isInternalBoard = MEPCoreManager.getInstance().getGroupManager().getGroupObject().canSaveMeetingFiles() && MEPCoreManager.getInstance().getACLManager().canShareInternally();
        return isInternalBoard && getSession().hasFilesToSave();
    }

    /**
     * False without a session, when branding turns meet telephony off, or when there are no
     * call-in numbers; otherwise true only while my roster has not called in.
     */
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

        if (getSession().getTelephonyCallinNumbers().size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }

        Log.i(TAG, "telephony status:" + getSession().getMyself().getCallInStatus());
        return getSession().getMyself().getCallInStatus() == Participant.CallInStatus.None;
    }

    /**
     * The flag is stored before the presenter check, so it holds for later joins even for a
     * presenter. Other users quit or rejoin only while the screen-share component is running.
     */
    public void hideScreenSharing(boolean hidden) {
        this.screenShareHidden = hidden;
        if (isPresenter()) {
            return;
        }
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

    /**
     * Both objects are created only when absent; since cleanup drops them, this must run again
     * before turnoffScreen can act in the next meet.
     */
    public void initWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MeetApp:MXMeet");
        }
    }

    /**
     * Forwards the lists from inviteList, in this order, together with the welcome message and
     * listener.
     */
    public void invite(InviteesVO inviteList, String welcomeMsg, final ApiCallback<Void> listener) {
        invite(inviteList.getPhoneNumbers(), inviteList.getEmails(), inviteList.getUserIds(),inviteList.getUniqueIds(),inviteList.getTeamIds(), inviteList.getOrgIds(),welcomeMsg, listener);
    }

    public boolean isAttendee() {
        if (getSession() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        }
        return getSession().isAttendee();
    }

    /**
     * False without a session.
     */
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

    /**
     * Reads the field directly rather than through getSession.
     */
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

    /**
     * The audio-call session is asked first; when it exists its answer decides even if a PBX
     * session also exists.
     */
    public boolean isInCall() {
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
        return meetUIActive;
    }

    public boolean isMyVideoStarted() {
        return myVideoStarted;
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

    /**
     * A presenter counts as sharing only while holding its own provider; other users get the
     * component state even when they have not joined it.
     */
    public boolean isScreenSharingStarted() {
        MxSessionCoreImpl sessionCore = getSession();
        if (sessionCore == null) {
            return false;
        }
        if (this.isPresenter() && this.getScreenShareProvider() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        }
        return sessionCore.isComponentStarted(MxSession.ComponentType.ScreenShare);
    }

    public boolean isSharingInProgress() {
        return isFileSharingStarted() || isScreenSharingStarted() || isCoBrowseStarted();
    }

    /**
     * Joined means a video provider is held, whatever videoStatus says.
     */
    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }

    /**
     * Results of the join methods; onPersonalRoomJoined is called instead of onMeetJoined's
     * follow-up steps when a personal room is waiting for its host.
     */
    public interface OnMeetJoinCallback {
        // Called if join meet success.
        void onMeetJoined(final String sessionId);
        // Called if join meet failed.
        void onMeetJoinFailed(final int errorCode, final String errorMsg);
        // Called when a personal room is joined.
        void onPersonalRoomJoined(final RoomStatus roomStatus);
    }

    public enum RoomStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED,
    }

    /**
     * Reports whether audio was joined for a joined meet.
     */
    public interface OnAudioAutoJoinCallback {
        // Called when the audio is automatically joined
        void onAudioAutoJoined();

        // Called when the audio automatically join fails
        void onAudioAutoJoinFailed(SessionError error);
    }

    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    /**
     * autoJoin is passed straight to joinAudioWithVoip; restoreVoip puts the saved mute state in
     * this slot. Without a session the callback fails with error 1.
     */
    public void joinAudio(boolean autoJoin, boolean speakerOn, final OnAudioAutoJoinCallback callback) {
        postMeetLog(TAG, "joinAudioWithVoip(), isMuted={}, speakOn={}", autoJoin, speakerOn);
        if (getSession() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");

            if (callback != null) {
                callback.onAudioAutoJoinFailed(SessionErrorImp.getError(1));
            }
            return;
        }

        // Already holding VoIP counts as a successful auto-join.
        if (getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");

            if (callback != null) {
                callback.onAudioAutoJoined();
            }
            return;
        }

        Log.i(TAG, "joinAudio");
        try {
            getSession().joinAudioWithVoip(autoJoin, new VoipProvider.OnVoipEventListener() {
                @Override
                public void onVoipConnecting(VoipProvider voipProvider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1800));
                }

                @Override
                public void onVoipConnected(VoipProvider voipProvider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));
                }

                @Override
                public void onVoipDisconnected(VoipProvider voipProvider, SessionError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    // Dropping the provider lets a later joinAudio start a new VoIP connection.
                    LiveMeetManager.this.voipProvider = null;
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
                    event.param1 = error;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onActiveSpeakers(VoipProvider voipProvider, List<Participant> activeSpeakers) {
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1802);
                    event.setTag(activeSpeakers);
                    MxMeetBusProvider.post(event);
                    // The bus event is posted first; the speaking toast is skipped during an audio
                    // or PBX call.
                    if (isInCall()) {
                        return;
                    }
                    showSpeakingToast(activeSpeakers);
                }

                @Override
                public void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipProvider.VoipQualityData> voipQualityData) {
                    if (voipQualityData == null) {
                        return;
                    }

                    for (VoipProvider.VoipQualityData data : voipQualityData) {
                        LiveMeetManager.this.voipQualityData.put(data.participant.getParticipantId(), data);
                    }
                    // The event is posted only when the update had at least one sample.
                    if (!voipQualityData.isEmpty()) {
                        MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1797);
                        event.setTag(voipQualityData);
                        MxMeetBusProvider.post(event);
                    }
                }
            }, new ApiCallback<VoipProvider>() {
                @Override
                public void onCompleted(VoipProvider voipProvider) {
                    postMeetLog(TAG, "joinAudioWithVoip() onCompleted");
                    // The permission check only logs; the join has already succeeded either way.
                    int checkSelfPermission = ContextCompat.checkSelfPermission(ApplicationDelegate.getContext(),
                            Manifest.permission.RECORD_AUDIO);
                    if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "joinAudio: RECORD_AUDIO granted");
                    } else {
                        Log.w(TAG, "joinAudio: RECORD_AUDIO denied!");
                    }
                    // Clears autoJoinVOIP on success and on failure, so the flag triggers one join
                    // attempt per meet.
                    cleanupSession();

                    LiveMeetManager.this.voipProvider = (MxVoipProvider) voipProvider;

                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));

                    final MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.this.getMeetId(), "MeetSessionController");
                    if (mxAudioManager != null) {
                        // Any previous audio manager is stopped before the new one is built, so
                        // only one is ever active.
                        mxAudioManager.stop();
                    }
                    mxAudioManager = new MXAudioManager(ApplicationDelegate.getContext(), true, AndroidUtils.hasTelephony(ApplicationDelegate.getContext()));
                    // Proximity handling is attached when there is no meet session controller or
                    // its config enables proximity monitoring.
                    if (null == meetSessionController || meetSessionController.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        mxAudioManager.setSensorEventListener(LiveMeetManager.this);
                    }
                    mxAudioManager.setOnMXAudioStateListener(new MXAudioManager.OnMXAudioStateListener() {
                        @Override
                        public void onScoAudioStateUpdated(int state) {
                            postMeetLog("SCO Audio state updated: " + state);
                        }
                    });

                    mxAudioManager.start(speakerOn);
                    // start receives speakerOn; when it is false, the speaker is also forced off
                    // explicitly after starting.
                    if (!speakerOn) {
                        mxAudioManager.forceSpeakerOn(false);
                    }
                    if (callback != null) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                    postMeetLog(TAG, "joinAudioWithVoip() onFailed, error={}", error);

                    cleanupSession();

                    if (callback != null) {
                        callback.onAudioAutoJoinFailed(error);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinAudioCall(Meet meet, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinAudioCall");
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        // The model is created once and reused until cleanup drops it.
        callModel.joinCall(meet, callback);
    }

    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        postMeetLog(TAG, "joinFileShare()");
        if (getSession() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");

            if (callback != null) {
                final SessionError error = SessionErrorImp.getError(274);
                callback.onFailed(error);
            }
            return;
        }

        // An existing provider counts as success, with a server log entry.
        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSession().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            getSession().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                @Override
                public void onFilePresentingStopped(FilePresentingProvider filePresentingProvider) {
                    // The provider is dropped and event 518 posted when presenting stops.
                    LiveMeetManager.this.filePresentingProvider = null;
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(518));
                }

                @Override
                public void showFileUploadingDeniedAlert() {
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(530));
                }
            }, new ApiCallback<FilePresentingProvider>() {
                @Override
                public void onCompleted(FilePresentingProvider filePresentingProvider) {
                    Log.i(TAG, "Join file presenting successfully!");
                    LiveMeetManager.this.filePresentingProvider = (MxFilePresentingProvider) filePresentingProvider;
                    // Connects the internal UI events, the annotation tool events and the chat
                    // content filter before the caller hears of success.
                    LiveMeetManager.this.filePresentingProvider.setOnIFilePresentingEventListener(filePresentingEventListener);
                    filePresentingProvider.getToolProvider().setOnToolsEventListener(annotationToolsEventListener);
                    LiveMeetManager.this.filePresentingProvider.setChatContentFilteredListener(new OnChatContentFilteredListener() {
                        @Override
                        public void onChatContentFiltered(ChatContent chatContent, ChatContentFilter chatContentFilter) {
                            // Rejected content answers the filter with false and shows an alert;
                            // accepted content answers true.
                            if (!AndroidUtils.isContentTypeAccepted(chatContent)) {
                                if (null != chatContentFilter) {
                                    chatContentFilter.handle(false);
                                }
                                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.file_type_not_allowed), new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                            } else if (null != chatContentFilter) {
                                chatContentFilter.handle(true);
                            }
                        }
                    });

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());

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
     * Without a session or with chat already joined it returns silently; no caller callback
     * exists, and a failed join is only logged.
     */
    public void joinChat() {
        postMeetLog(TAG, "joinChat()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSession().joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> chatMessages) {
                    if (chatMessages != null) {
                        for (ChatMessage msg : chatMessages) {
                            msg.getSender();
                            // Each received message adds one to the unread count; a batch of three
                            // adds three.
                            unreadMessageCount.incrementAndGet();
                        }
                    }
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2058);
                    event.param1 = chatMessages;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onDeleteMessages(ChatProvider chatProvider, List<ChatMessage> chatMessages) {
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2060);
                    event.param1 = chatMessages;
                    MxMeetBusProvider.post(event);
                }

            }, new ApiCallback<ChatProvider>() {
                @Override
                public void onCompleted(ChatProvider chatProvider) {
                    Log.i(TAG, "Join chat successfully!");
                    postMeetLog(TAG, "joinChat() onCompleted");
                    LiveMeetManager.this.chatProvider = chatProvider;
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    postMeetLog(TAG, "joinChat() onFailed, error={}", error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinCoBrowse(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "joinCoBrowse");
        MxSessionCoreImpl sessionCore = getSession();
        if (sessionCore == null) {
            Log.i(TAG, "join co-browse failed, not in session!");

            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (coBrowseProvider != null) {
            Log.i(TAG, "join co-browse failed, already in co-browse!");

            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join co-browse...");
            // Joins under my full name with the org branding color.
            CoBrowseProvider.Config config = CoBrowseProvider.Config.forJoin(UserNameUtil.getActorFullName(LiveMeetManager.getInst().getMyRoster()),
                    OrgBranding.getInstance().getBrandingColor());

            sessionCore.joinCoBrowse(config, coBrowseConnectionListener, new ApiCallback<CoBrowseProvider>() {
                @Override
                public void onCompleted(CoBrowseProvider coBrowseProvider) {
                    Log.d(TAG, "join co-browse successfully!");
                    postMeetLog(TAG, "joinCoBrowse() onCompleted");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The caller's callback runs before onCoBrowseStarted stores the provider, so
                    // getCoBrowseProvider still returns null inside it.
                    onCoBrowseStarted(coBrowseProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.i(TAG, "join co-browse failed, error=" + error);
                    postMeetLog(TAG, "joinCoBrowse() onFailed, error={}", error);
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
     * Joins with no password and autoConnect true.
     */
    public void joinMeet(String sessionId, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        joinMeet(sessionId, null, true, callback, audioAutoJoinCallback);
    }

    /**
     * speakerOn is stored in the AudioAutoJoiner's autoJoinAudio slot; joinMeet passes its
     * autoConnect value here.
     */
    public void joinMeetWithAccount(String sessionId, String password, boolean speakerOn, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        postMeetLog(TAG, "joinMeetWithAccount(), meetId={}, speakOn={}", sessionId, speakerOn);

        // Asking for the meet already held switches to full screen and skips the precondition
        // check; the join below still runs.
        if (LiveMeetManager.instance.getMeetId().equals(sessionId)) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        } else {
            SessionError result = checkMeetPreconditions(null);
            if (result != null) {
                if (null != callback) {
                    callback.onMeetJoinFailed(result.getErrorCode(), result.getErrorMessage());
                }
                return;
            }
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionId;
        config.password = password;

        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(this.application, null, SdkFactory.getBinderSdk(), config, sessionListener, new ApiCallback<MxSessionCoreImpl>() {
                @Override
                public void onCompleted(MxSessionCoreImpl mxSessionCore) {
                    Log.i(TAG, "joinMeetWithAccount successfully!");
                    postMeetLog(TAG, "joinMeetWithAccount() onCompleted");
                    foreground.addListener(LiveMeetManager.this);
                    LiveMeetManager.this.sessionCore = mxSessionCore;
                    mxSessionCore.setOnRosterRoleChangedListener(rosterRoleListener);
                    mxSessionCore.setMxSessionEventListener(sessionEventListener);
                    // Turns proximity handling on for the new meet.
                    LiveMeetManager.this.setProximityEnabled(true);
                    OnMeetJoinCallback onMeetActionCallback = callback;
                    if (null != onMeetActionCallback) {
                        onMeetActionCallback.onMeetJoined(mxSessionCore.getSessionId());
                    }

                    // Created before the personal-room check so it can be kept pending while the
                    // host is absent.
                    hostJoinDelay = new AudioAutoJoiner(mxSessionCore, callback, speakerOn, audioAutoJoinCallback);

                    MEPNotificationHelper.getInstance().cancelMeet(sessionId);
                    boolean isHostOnline = false;

                    // Reads the field just set above, so the list comes from this new session.
                    List<Participant> participants = sessionCore.getParticipants();
                    if (participants != null) {
                        for (Participant participant : participants) {
                            if (participant != null && ((SessionRoster) participant).isHost()) {
                                isHostOnline = true;
                                break;
                            }
                        }
                    }

                    // A personal room without its host waits for the host to join
                    BinderObject binderObject = mxSessionCore.getBinderObject();
                    // A personal room without a host returns WAITING and keeps the joiner pending;
                    // chat and event 259 wait for joinOthersAfterHostJoined.
                    if (binderObject != null && binderObject.isPersonalRoom() && !isHostOnline) {
                        Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                        if (null != callback) {
                            callback.onPersonalRoomJoined(RoomStatus.WAITING);
                        }
                        return;
                    }

                    // Joins chat and reports audio at once, then posts event 259 with the
                    // requested id.
                    hostJoinDelay.invoke();
                    hostJoinDelay = null;

                    MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
                    event.param1 = sessionId;
                    MxMeetBusProvider.post(event);


                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    postMeetLog(TAG, "joinMeetWithAccount() onFailed, error={}", error);
                    // Flags are reset so the next meet does not inherit them. Join-limit errors
                    // dismiss the progress HUD instead of calling the callback.
                    cleanupSession();
                    resetVideoOnFlag();
                    if (UserCapUtil.checkJoinMeetLimitationErrorCode(sessionId, error.getErrorCode())) {
                        MXProgressHUD.dismiss();
                    } else if (null != callback) {
                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as joinScreenShare without the server log entries.
     */
    public void joinOrRefreshScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) callback.onCompleted(null);
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSession().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + sessionError);
                    onScreenShareStopped2(sessionError);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) callback.onCompleted(null);
                    onScreenshareStarted(screenShareProvider);
                    // hideScreenSharing may have run while the join was pending; quitting right
                    // after keeps the hidden state.
                    if (screenShareHidden) {
                        Log.i(TAG, "Screen share was blocked while joining; exiting to avoid race condition.");
                        quitScreenShare(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join screen failed and error code is " + sessionError.getErrorCode() +", error message is " + sessionError.getErrorMessage());
                    if (callback != null) callback.onFailed(sessionError);
                }
            });
            // The session may expose the provider before the join completes; the toast listener is
            // attached to it when it does.
            if (getSession().getScreenShareProvider() != null) {
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the pending joiner at most once; without one it does nothing.
     */
    public void joinOthersAfterHostJoined() {
        if (hostJoinDelay != null) {
            hostJoinDelay.invoke();
            hostJoinDelay = null;
        }
    }

    /**
     * A null call returns without calling the callback.
     */
    public void joinPBXCall(Call call, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);
        if (call != null) {
            ChatClientImpl.getInstance().joinCall(call, callback);
        }
    }

    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (meet != null) {
            // Check if already joined the meet
            if (meet.isMeetStarted() && Objects.equals(meet.getSessionKey(), getMeetId())) {
                Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                return;
            }

            String sessionKey = meet.getSessionKey();
            joinMeet(sessionKey, callback, null);
        } else {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
        }
    }

    /**
     * Without a session fails with 274; a held provider counts as success.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "joinScreenShare()");
        if (getSession() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) callback.onCompleted(null);
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");

            getSession().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + sessionError);
                    onScreenShareStopped2(sessionError);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    postMeetLog(TAG, "joinScreenShare() onCompleted");
                    if (callback != null) callback.onCompleted(null);
                    onScreenshareStarted(screenShareProvider);
                    // Quits again when the screen share was hidden while the join was pending.
                    if (screenShareHidden) {
                        Log.i(TAG, "Screen share was blocked while joining; exiting to avoid race condition.");
                        quitScreenShare(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join screen failed and error code is " + sessionError.getErrorCode() +", error message is " + sessionError.getErrorMessage());
                    postMeetLog(TAG, "joinScreenShare() onFailed, error={}", sessionError);
                    if (callback != null) callback.onFailed(sessionError);
                }
            });
            if (getSession().getScreenShareProvider() != null) {
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public void joinSessionAsAnonymousForApp(final String sessionKey, final String anonymousName, final OnMeetJoinCallback callback) {
        // Joins with no email and no password.
        joinSessionAsAnonymousForApp(sessionKey, anonymousName, null, null, callback);
    }

    public void joinVideo(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "joinVideo()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        // A joined video answers success at once; otherwise status is Joining until the request
        // completes or fails.
        if (isVideoSessionJoined() == false) {
            try {
                Log.d(TAG, "joinVideo...");
                videoStatus = VideoStatus.VideoStatusJoining;

                if (mainScreenView == null) {
                    mainScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
                }
                getSession().joinVideo(mainScreenView, new ApiCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        Log.d(TAG, "joinVideo successfully!");
                        postMeetLog(TAG, "joinVideo() onCompleted");
                        videoStatus = VideoStatus.VideoStatusJoined;

                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        videoProvider = (MxVideoProvider) provider;

                        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
                        event.param1 = true;
                        MxMeetBusProvider.post(event);
                        if (callback != null)
                            callback.onCompleted(null);

                        // Re-evaluated after joining, which posts 1031 when no one has video and
                        // my camera is off.
                        checkToJoinOrLeaveVideo();
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        Log.i(TAG, "joinVideo failed!");
                        postMeetLog(TAG, "joinVideo() onFailed, error={}", sessionError);
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null)
                            callback.onFailed(sessionError);
                    }
                });
            } catch (Exception e) {
                // A thrown exception resets the status so isVideoSessionJoining does not stay
                // true; the callback is not called.
                videoStatus = VideoStatus.VideoStatusUnspecified;

                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * The audio manager is stopped first. The provider is dropped and event 1795 posted without
     * waiting for quitVoip, so callback reports the real quit result while the local state is
     * already cleared.
     */
    public void leaveAudio(final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        postMeetLog("leaveAudio callback="+callback);
        if (mxAudioManager != null) {
            mxAudioManager.stop();
            mxAudioManager = null;
        }
        VoipProvider voipProvider = getVoipProvider();
        if (voipProvider != null) {
            voipProvider.quitVoip(callback);
            this.voipProvider = null;
            MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
            MxMeetBusProvider.post(event);
        } else {
            if (callback != null) callback.onCompleted(null);
        }
    }

    public void leaveOrEndMeet(final ApiCallback<Void> callback) {
        // Plain leave for non-hosts; hosts still end the meet.
        leaveOrEndMeet(false, callback);
    }

    /**
     * The view is dropped before the session checks, so it is released even without a session. The
     * quit is not awaited: the status goes from Leaving to Left in the same call.
     */
    public void leaveVideo() {
        postMeetLog(TAG, "quitVideo()");
        if (mainScreenView != null) {
            mainScreenView.setOwnerView(null);
            mainScreenView = null;
        }
        if (getSession() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }
        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }
        videoStatus = VideoStatus.VideoStatusLeaving;
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.quitVideo(null);
        }
        this.videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);
    }

    /**
     * Without a session callback is never called.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (getSession() != null)
            getSession().lockMeet(callback);
    }

    /**
     * A null page only logs and the callback is not called.
     */
    public void lockWebEditor(BinderPage page, boolean lock,
                              Interactor.Callback<Void> callback) {
        if (page != null) {
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(page, null);
            if (lock) {
                interactor.requestPageEditor(callback);
            } else {
                interactor.removePageEditor(callback);
            }
        } else {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
        }
    }

    /**
     * Fails with 259 without a session, unlike the 274 used by the sharing methods.
     */
    public void muteAll(final ApiCallback<Void> callback) {

        postMeetLog(TAG, "muteAll()");
        if (getSession() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (callback != null) callback.onFailed(SessionErrorImp.getError(259));
            return;
        }
        getSession().muteAllPeers(callback);

    }

    public void mutePeers(List<Participant> meetAttendees, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "mutePeers()");
        if (getSession() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (callback != null) callback.onFailed(SessionErrorImp.getError(259));
            return;
        }
        getSession().mutePeers(meetAttendees, callback);
    }

    /**
     * Answers the handler left pending by the save-files listener; without a session or interactor
     * the answer is dropped.
     */
    public void notifySaveMeetFilesHandler(boolean result) {
        Log.i(TAG, "notifySaveMeetFilesHandler: result={}", result);
        if (getSession() != null) {
            LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
            if (interactor != null) {
                interactor.notifySaveMeetFilesHandler(result);
            }
        }
    }

    public void notifyVideoConnecting() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Connecting));
    }

    /**
     * Clears the same video state as leaveVideo without a quit request; error 1286 also shows the
     * network toast.
     */
    public void notifyVideoDisconnected(SessionError sessionError) {
        Log.e(TAG, "VideoDisconnected and error is " + sessionError);
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);
        if (sessionError != null && sessionError.getErrorCode() == 1286) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    /**
     * Video cannot continue in the background: the camera state is saved when my video is on,
     * video is left, and the float view shown unless a personal room is waiting for its host.
     */
    @Override
    public void onBecameBackground() {
        Log.d(TAG, "onBecameBackground: ");
        postMeetLog(TAG, "onBecameBackground()");
        if (mainScreenView != null) {
            thumbsViewMode = mainScreenView.getViewMode();
        }
        if (isVideoSessionJoined()) {
            if (isMyVideoStarted()) {
                setVideoCaptureSource(getCaptureSource());
                setCameraEnabled(true);
            }
            leaveVideo();
        }
        if (isMeetInProgress() && !isPersonalRoomWithoutHost()) {
            Log.d(TAG, "onBecameBackground showFloatView=");
            MeetFloatingViewMgr.getInstance().showFloatView();
        }
    }

    /**
     * Video is rejoined when others have video or my camera was on before; the saved source is
     * reopened and the flag cleared right after the request is issued.
     */
    @Override
    public void onBecameForeground() {
        Log.d(TAG, "onBecameForeground: ");
        postMeetLog(TAG, "onBecameForeground()");
        if (isOtherVideoStarted() || canResumeVideo()) {
            if (!isVideoSessionJoined()) {
                joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (canResumeVideo() && getVideoCaptureSource() != null) {
                            turnOnMyVideo(getVideoCaptureSource(), new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {

                                }

                                @Override
                                public void onFailed(SessionError sessionError) {
                                    Log.e(TAG, "Reopen camera failed after switching from background");
                                }
                            });
                            setCameraEnabled(false);
                        }
                        if (mainScreenView != null) {
                            mainScreenView.setViewMode(thumbsViewMode);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        }
        // The floating view is destroyed only when hideFloatingOnReturn is set.
        if (isMeetInProgress() && hideFloatingOnReturn) {
            MeetFloatingViewMgr.getInstance().destroyFloatView();
        }
    }

    /**
     * A proximity value of 0 means near and takes the wake lock to turn the screen off; any other
     * value releases it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        Sensor sensor = sensorEvent.sensor;
        if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (values[0] == 0.0) {
                turnoffScreen();
            } else {
                turnonScreen();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // ActionEvent 167 rebuilds screen share and video on the current session.
            case 167:
                resetSessionWithNewProxy();
                break;
        }
    }

    /**
     * Acts only while screen share runs and this side holds the provider; the result is not
     * reported.
     */
    public void pauseScreenShare(boolean notifyDSServer) {
        postMeetLog(TAG, "pauseScreenShare(), notifyDSServer={}", notifyDSServer);
        if (getSession() == null)
            return;

        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().pauseShare(notifyDSServer, null);
        }
    }

    /**
     * An empty key only logs. A success with data answers meet_status as an int; a success without
     * data calls nothing.
     */
    public void queryMeetStatus(String sessionKey, final Interactor.Callback<Integer> callback) {
        if (!TextUtils.isEmpty(sessionKey)) {
            MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
            if (binderSdk != null) {
                JsonRequest req = new JsonRequest("READ_MEET_INFO");
                    req.setRequestId(UUID.randomUUID().toString());
                    req.addDataItem("session_key", sessionKey);
                    Log.i(TAG, "getMeetInfo(), req={}", req);
                    binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String s) {
                            Log.i(TAG, "getMeetInfo, response={}", jsonResponse);
                            if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                                JsonResponseData datas = jsonResponse.getDatas();
                                if (datas != null) {
                                    int meetStatus = datas.intValueWithKey("meet_status");
                                    if (callback != null) {
                                        callback.onCompleted(meetStatus);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                                }
                            }
                        }
                    });
            } else {
                Log.e(TAG, "Binder SDK is not ");
            }
        } else {
            Log.w(TAG, "getMeetInfo(), <sessionKey> cannot be empty!");
        }
    }

    private volatile boolean proximityEnabled = true;

    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);
        void onMeetStartFailed(int error, String errorMsg);
    }

    /**
     * Does not drop coBrowseProvider itself; onCoBrowseStopped drops it when the component stops
     * or disconnects.
     */
    public void quitCoBrowse(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitCoBrowse()");
        if (sessionCore == null) {
            Log.i("LiveMeetManager", "quit co-browse failed: not in session!");
            if (callback != null) {
                // 274: not in session
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (coBrowseProvider == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        Log.d("LiveMeetManager", "quit co-browse...");
        coBrowseProvider.quitCoBrowse(new ApiCallback<Void>() {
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

    /**
     * The provider is dropped right after the quit is issued, whatever the result; error 260 is
     * reported as success.
     */
    public void quitFileShare(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitFileShare()");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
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
        filePresentingProvider = null;
    }

    /**
     * Local stop handling runs right after the quit is issued, without waiting for the result;
     * error 260 is reported as success.
     */
    public void quitScreenShare(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "quitScreenShare()");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e("LiveMeetManager", "Not in session, stop screen share failed!");
            return;
        }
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
        onScreenShareStopped2((SessionError) null);
    }

    /**
     * Without a session fails with 274.
     */
    public void reclaimHost(ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "reclaimHost()");
        if (getSession() == null) {
            Log.e("LiveMeetManager", "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        getSession().reclaimHost(callback);
    }

    /**
     * Audio and phone-state permissions are listed only when audio joins automatically and has not
     * been joined in this session; camera likewise for video. Without a session the list is empty.
     */
    public List<String> requestPermissions() {
        Log.d("LiveMeetManager", "requestPermissions: ");
        List<String> list = new ArrayList<>(2);
        MxSessionCoreImpl impl = getSession();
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
        unreadMessageCount.set(0);
    }

    /**
     * Only clears autoStartVideo in the current flags; no-op when none are set.
     */
    public void resetVideoOnFlag() {
        if (meetFlags != null) {
            Log.i("LiveMeetManager", "reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    /**
     * The saved keys are read and deleted first, so the state is restored at most once. VoIP is
     * rejoined only for the same session while my roster is out of VoIP, with the speaker on and
     * the saved mute state in the autoJoin slot.
     */
    public void restoreVoip() {
        boolean savedMuted = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String savedSessionId = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (getSession() != null) {
            Log.i("LiveMeetManager", "restoreVoip: sessionId={}", savedSessionId);
            if (savedSessionId != null && !TextUtils.isEmpty(savedSessionId) && savedSessionId.equals(getSession().getSessionId())) {
                Participant myself = getSession().getMyself();
                if (myself != null) {
                    Log.i("LiveMeetManager", "restoreVoip: myself={}", myself);
                    if (myself.getVoipStatus() == Participant.VoipStatus.None) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        joinAudio(savedMuted, true, null);
                    }
                }
            }
        }
    }

    /**
     * Acts only while screen share runs and this side holds the provider.
     */
    public void resumeScreenShare(boolean resume) {
        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(resume, null);
        }
    }

    /**
     * Finds the stored account whose user id equals userId; none gives error 404. A success with
     * data builds a MeetBinderObject from board_id, marks it ended for "MEET_ENDED" and copies the
     * RSVP and AOSM statuses; success without data answers null.
     */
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
        request.setRequestId(UUID.randomUUID().toString());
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
                    if (datas != null) {
                        object = new MeetBinderObject(datas.stringValueWithKey("board_id"));
                        String meetStatus = datas.stringValueWithKey("meet_status");
                        int rsvpStatus = datas.intValueWithKey("rsvp_status");
                        int aosmStatus = datas.intValueWithKey("aosm_status");
                        Log.d("LiveMeetManager", "retrieveMeetBinder: status={}", meetStatus);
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
     * Saves the mute state and session id only while my roster is in VoIP, then leaves audio;
     * restoreVoip reads them back.
     */
    public void saveAndLeaveVoip() {
        if (getSession() != null && getSession().getSessionId() != null) {
            Participant myself = getSession().getMyself();
            if (myself != null) {
                Log.i("LiveMeetManager", "saveAndLeaveVoip: myself={}", myself);
                if (myself.getVoipStatus() != Participant.VoipStatus.None) {
                    GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS",
                            myself.getVoipStatus() == Participant.VoipStatus.Mute);
                    GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", getSession().getSessionId());
                    leaveAudio(null);
                }
            }
        }
    }

    public boolean screenShareIsHidden() {
        return screenShareHidden;
    }

    public void sendDtmfCode(char code) {
        if (getSession() != null) {
            getSession().sendDtmfCode(code);
        } else {
            Log.w("LiveMeetManager", "sendDtmfCode: session provider is invalid");
        }
    }

    public void setHideFloatingOnReturn(boolean hideFloatingOnReturn) {
        this.hideFloatingOnReturn = hideFloatingOnReturn;
    }

    public void setHostTo(Participant participant) {
        postMeetLog("LiveMeetManager", "setHostTo(), participant={}", participant);
        if (getSession() == null) {
            Log.e("LiveMeetManager", "setHostTo failed for session provider is null!");
            return;
        }
        Log.i("LiveMeetManager", "set host to " + participant);
        getSession().setHostTo(participant);
    }

    /**
     * An attendee without video privilege never gets autoStartVideo; the flags replace any set
     * before.
     */
    public void setMeetFlags(boolean autoJoinVOIP, boolean autoStartVideo) {
        MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flags.autoJoinVOIP = autoJoinVOIP;
        if (getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = autoStartVideo;
        }
        applyMeetFlags(flags);
    }

    public void setMeetStartedTimestamp(long timestamp) {
        meetStartedTimestamp = timestamp;
    }

    public void setMeetUIActive(boolean active) {
        meetUIActive = active;
    }

    public void setOnceJoinedAudio(boolean joined) {
        if (getSession() != null) {
            getSession().setOnceJoinedAudio(joined);
        }
    }

    public void setOnceJoinedVideo(boolean joined) {
        if (getSession() != null) {
            getSession().setOnceJoinedVideo(joined);
        }
    }

    public void setPresenterTo(SessionRoster roster) {
        postMeetLog("LiveMeetManager", "setPresenterTo(), roster={}", roster);
        if (getSession() == null) {
            Log.w("LiveMeetManager", "setPresenterTo failed for session provider is null!");
            return;
        }
        Log.i("LiveMeetManager", "set presenter to " + roster);
        getSession().setPresenterTo(roster);
    }

    /**
     * Stores the flag only.
     */
    public void setProximityEnabled(boolean enabled) {
        Log.i("LiveMeetManager", "setProximityEnabled: enabled={}", Boolean.valueOf(enabled));
        proximityEnabled = enabled;
    }

    /**
     * Maps the status to one session call whose result is not reported; without a session it only
     * logs.
     */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus status) {
        Log.i("LiveMeetManager", "setRecordingStatus(), newStatus=" + status);
        if (getSession() == null) {
            Log.w("LiveMeetManager", "setRecordingStatus(), session provider cannot be null!");
            return;
        }
        if (status == MxSessionProvider.MxRecordingStatus.STARTED) {
            getSession().startRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.RESUMED) {
            getSession().resumeRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
            getSession().pauseRecording(null);
        } else if (status == MxSessionProvider.MxRecordingStatus.STOPPED) {
            getSession().stopRecording(null);
        }
    }

    /**
     * The value is stored as the text "true" or "false"; failures are only logged.
     */
    public void setTag(String key, boolean value) {
        if (getSession() == null) {
            Log.w("LiveMeetManager", "setTag: no session provider!!");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            Log.w("LiveMeetManager", "setTag: key must not be empty!");
            return;
        }
        BinderObject binderObject = getSession().getBinderObject();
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
     * initCallModel runs first, with the same callback, and the call is then placed on callModel.
     */
    public void startAudioCall(UserBinder binder, User user, String topic, CallModel.CallConfig config,
            com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        initAudioCallModel(callback);
        callModel.startCall(binder, user, topic, config, callback);
    }

    /**
     * Error 2050 when co-browse is already held. Success marks coBrowseStarted, reports to the
     * caller, stores the provider, and starts co-browse recording when the meet is recording.
     */
    public void startCoBrowse(CoBrowseProvider.Config config, ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "startCoBrowse(" + config.url + ")");
        MxSessionCoreImpl impl = getSession();
        if (impl == null) {
            Log.i("LiveMeetManager", "start co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (coBrowseProvider != null) {
            Log.i("LiveMeetManager", "start co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2050));
            }
            return;
        }
        try {
            Log.i("LiveMeetManager", "start co-browse...");
            impl.startCoBrowse(config, coBrowseConnectionListener, new ApiCallback<CoBrowseProvider>() {
                @Override
                public void onCompleted(CoBrowseProvider provider) {
                    Log.d("LiveMeetManager", "start co-browse successfully!");
                    LiveMeetManager.postMeetLog("LiveMeetManager", "startCoBrowse() onCompleted");
                    LiveMeetManager.this.coBrowseStarted = true;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    LiveMeetManager.this.onCoBrowseStarted(provider);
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
     * Starts with only the topic set in the config.
     */
    public void startMeet(String topic, List<String> list, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeet(config, list, callback);
    }

    /**
     * Asks MeetService to start with the start-meet action; stopMeetService sends the end action.
     */
    public void startMeetService(Context context) {
        Log.i("LiveMeetManager", "startMeetService()");
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);
    }

    /**
     * Calling yourself fails with 500; the callback's hash is stored with the PBX manager before
     * the call starts.
     */
    public void startPBXCall(User user, String phoneNumber, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "startPBXCall");
        if (user != null && user.isMyself()) {
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }
        if (callback != null) {
            PBXCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i("LiveMeetManager", "startCall: callback hash={}", Integer.valueOf(callback.hashCode()));
        }
        ChatClientImpl.getInstance().startPBXCall(user, phoneNumber, callback);
    }

    public void startScheduledMeet(UserBinder binder, MxSessionProvider.MxSessionConfig config,
            OnMeetStartCallback callback) {
        startScheduledMeet(binder, config, false, callback);
    }

    /**
     * Error 514 when a screen-share provider is already held. On failure while a share keeps
     * running, this side rejoins as a viewer unless it is the presenter or sharing is hidden.
     */
    public void startScreenShare(final Object shareTarget, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "startScreenShare()");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(514));
            }
            return;
        }
        try {
            Log.i(TAG, "start screen share begin.");
            getSession().startScreenShare(shareTarget,
                    new ScreenShareProvider.OnScreenShareEventListener() {
                        @Override
                        public void onScreenShareDisconnected(
                                ScreenShareProvider screenShareProvider, SessionError ex) {
                            Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + ex);
                            onScreenShareStopped2(ex);
                        }

                        @Override
                        public void onScreenShareStopped(
                                ScreenShareProvider screenShareProvider) {
                            Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                            onScreenShareStopped2(null);
                        }
                    }, new ApiCallback<ScreenShareProvider>() {
                        @Override
                        public void onCompleted(final ScreenShareProvider screenShareProvider) {
                            Log.i(TAG, "startScreenShare successfully!");
                            postMeetLog(TAG, "startScreenShare() onCompleted");
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                            // Marks the share as started by this side, so onScreenShareStopped2
                            // may switch to full screen later.
                            isScreenShareStarted = true;
                            onScreenshareStarted(screenShareProvider);
                        }

                        @Override
                        public void onFailed(final SessionError ex) {
                            Log.i(TAG, "startScreenShare failed error=" + ex);
                            postMeetLog(TAG, "startScreenShare() onFailed, error={}", ex);
                            if (callback != null) {
                                callback.onFailed(ex);
                            }
                            if (isScreenSharingStarted() && !isPresenter() && !screenShareHidden) {
                                joinScreenShare(null);
                            }
                        }
                    });
            if (getSession().getScreenShareProvider() != null) {
                // The ignored class names and toast listener are applied to the provider as soon
                // as the session exposes it.
                getSession().getScreenShareProvider().setIgnoreViews(floatViewClassNames);
                getSession().getScreenShareProvider()
                        .setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a session fails with 274; file presenting is joined first when needed, and a join
     * failure is passed to the caller.
     */
    public void startShareAgentFiles(final XeAgent agent, final Entry entry, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(agent, entry, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareAgentFiles(agent, entry, callback);
        }
    }

    /**
     * Same shape as startShareAgentFiles, ending in shareBinderFiles.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> files, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSession() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFiles(binderId, files, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareBinderFiles(binderId, files, callback);
        }
    }

    /**
     * Same join-then-share shape, ending in shareExistedFiles.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }

    public void startShareGeoLocation(final String name, final String uuid,
                                      final long latitude, final long longitude, final String location,
                                      final Map<String, String> thumbnails, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");

                    // Values are passed by position, so name, uuid, latitude, longitude, location
                    // and thumbnails land in the helper's first six parameters in that order.
                    shareGeoLocation(name, uuid, latitude, longitude, location, thumbnails, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareGeoLocation(name, uuid, latitude, longitude, location, thumbnails, callback);
        }
    }

    public void startShareUrlFile(final String url, final String name, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void mResider) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFile(url, name, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareUrlFile(url, name, callback);
        }
    }

    public void startShareVideoFile(final ImageProcessor.VideoInfo video, final ApiCallback<Void> callback) {
        // The size check comes before the session check, so an oversized video fails with 772 even
        // without a session.
        if(UserCapUtil.checkFileSize(video.getSize())) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");

                    shareVideoInfo(video, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoInfo(video, callback);
        }
    }

    public void startShareWebNote(final String url, final String name, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        // The size of the web note at url is checked first and fails with 772.
        if (UserCapUtil.checkFileSize(url)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share web note, join file share successfully!");

                    shareWebNote(url, name, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareWebNote(url, name, callback);
        }
    }

    public void startShareWhiteBoard(final String whiteBoardId, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // The whiteboard is sized from the application's width and height at the time
                    // of sharing.
                    int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoard(widthAndHeight[0], widthAndHeight[1], whiteBoardId, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoard(widthAndHeight[0], widthAndHeight[1], whiteBoardId, callback);
        }
    }

    public void startShareWithBinderFile(final BinderFile binderFile, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithBinderFile");
        // A null file returns without calling the callback.
        if (binderFile == null) {
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    // Shares the file's first page.
                    startShareWithPage(binderFile.getFirstPage(), callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            startShareWithPage(binderFile.getFirstPage(), callback);
        }
    }

    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        // Oversized files fail with 772 before anything is joined.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFile(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareFile(filePath, callback);
        }
    }

    /**
     * Uses the provider without a null check, so file presenting must already be joined; the start
     * methods above ensure that.
     */
    public void startShareWithPage(final BinderPage page, final ApiCallback<Void> callback) {
        getFilePresentingProvider().startShareWithPage(page, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void mResider) {
                postMeetLog(TAG, "startShareWithPage() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError er) {
                postMeetLog(TAG, "startShareWithPage() onFailed, error={}", er);
                if (callback != null) {
                    callback.onFailed(er);
                }
            }
        });
    }

    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        // -1 fails with code 2; any other id indexes VideoCaptureSource.values(), so it must be a
        // valid index.
        if (cameraId == -1) {
            postMeetLog("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new SessionError() {
                    @Override
                    public int getErrorCode() {
                        return 2;
                    }

                    @Override
                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }
            return;
        }

        if (isVideoSessionJoined()) {
            // A null callback is replaced by one that only logs.
            turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], (callback == null) ?
                    new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void resider) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                    error.getErrorMessage());
                        }
                    } : callback);
        } else {
            final ApiCallback<Void> pending = callback;
            // Video is joined first; a join failure goes to the caller and the camera is not
            // touched.
            joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void resider) {
                    turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId],
                            (pending == null) ? new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void resider) {
                                    Log.i(TAG, "turnOnMyVideo(), success");
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                            error.getErrorMessage());
                                }
                            } : pending);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}",
                            error.getErrorCode(), error.getErrorMessage());
                    if (pending != null) {
                        pending.onFailed(error);
                    }
                }
            });
        }
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent service = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        service.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(service);
    }

    public void stopScreenShareService() {
        Log.d(TAG, "stopScreenShareService()");
        // The screen-share service is stopped only on Android Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Intent intent = new Intent(ApplicationDelegate.getContext(), ScreenShareService.class);
            ApplicationDelegate.getContext().stopService(intent);
        }
    }

    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        // Reads getSession() without a null check, so a session must be held; without an
        // interactor callback is never called.
        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null) {
            interactor.switchToMeet(callback);
        }
    }

    /**
     * myVideoStarted is cleared on every path, including both failure returns. Fails with 274
     * without a session and with 1296 when video was never joined.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");
        postMeetLog(TAG, "turnOffMyVideo()");

        if (getSession() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        // The flag is cleared and event 1032 posted without waiting for switchOffCamera.
        getVideoProvider().getCameraCapture().switchOffCamera(callback);
        myVideoStarted = false;
        MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1032);
        evt.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(evt);
        Log.i(TAG, "turnOffMyVideo successfully!");
    }

    /**
     * Fails with 274 without a session and 1296 without joined video.
     */
    public void turnOnMyVideo(CameraCapture.VideoCaptureSource videoCaptureSource, final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");
        postMeetLog(TAG, "turnOnMyVideo(), videoCaptureSource={}", videoCaptureSource);
        if (getSession() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.getCameraCapture().switchOnCamera(videoCaptureSource, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    postMeetLog(TAG, "turnOnMyVideo() onCompleted");
                    MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1032);
                    event.param1 = true;
                    MxMeetBusProvider.post(event);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "turnOnMyVideo failed" + " and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    postMeetLog(TAG, "turnOnMyVideo() onFailed, error={}", sessionError);
                    myVideoStarted = false;
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
            // Set right after issuing the request so isMyVideoStarted is true while the camera
            // starts; the failure callback clears it.
            myVideoStarted = true;
        }
    }

    /**
     * Acquires only when not held, so repeated near readings do not stack acquisitions.
     */
    public void turnoffScreen() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void turnonScreen() {
        if (wakeLock != null) {
            // Turning reference counting off before release means one release frees the lock
            // however often it was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Without a session callback is never called.
     */
    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().unlockMeet(callback);
        }
    }

    /**
     * Fails with 259 without a session.
     */
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "unmutePeers()");
        if (getSession() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }
        getSession().unmutePeers(participants, callback);
    }

    /**
     * A flag value of 2 leaves its tag unset. Most tags are "1" when the flag is 1;
     * participantPanelDisabled, hasAutoJoinMeet, attendeeJoinMeetMuted and the two unmute-all
     * flags give "1" when the flag is 0. For example hasVideo 1 sets MEET_WITHOUT_VIDEO to "1",
     * and hasAutoJoinMeet 0 sets MEET_AUTO_JOIN_AUDIO to "1".
     */
    public void updateMeetTags() {
        if (getSession() == null) {
            return;
        }
        BinderObject binderObject = getSession().getBinderObject();
        BinderInteractor interactor = new BinderInteractorImpl(binderObject);
        MXUIMeetTagConfig.MeetTagsFlags flags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();
        HashMap<String, String> meetTags = new HashMap<>();
        if (flags.hasSharingFiles != 2) {
            meetTags.put("MEET_WITHOUT_SHARE_FILE", flags.hasSharingFiles == 1 ? "1" : "0");
        }
        if (flags.hasSharing != 2) {
            meetTags.put("MEET_WITHOUT_SHARING", flags.hasSharing == 1 ? "1" : "0");
        }
        if (flags.enableAttendeeAnnotate != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", flags.enableAttendeeAnnotate == 1 ? "1" : "0");
        }
        if (flags.hasInviteParticipants != 2) {
            meetTags.put("MEET_WITHOUT_INVITE", flags.hasInviteParticipants == 1 ? "1" : "0");
        }
        if (flags.hasVideo != 2) {
            meetTags.put("MEET_WITHOUT_VIDEO", flags.hasVideo == 1 ? "1" : "0");
        }
        if (flags.hasAudio != 2) {
            meetTags.put("MEET_WITHOUT_AUDIO", flags.hasAudio == 1 ? "1" : "0");
        }
        if (flags.hasInviteForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_INVITE", flags.hasInviteForAttendee == 1 ? "1" : "0");
        }
        if (flags.participantPanelDisabled != 2) {
            meetTags.put("MEET_WITHOUT_PARTICIPANT", flags.participantPanelDisabled == 0 ? "1" : "0");
        }
        if (flags.hasAutoJoinMeet != 2) {
            meetTags.put("MEET_AUTO_JOIN_AUDIO", flags.hasAutoJoinMeet == 0 ? "1" : "0");
        }
        if (flags.hasUnmuteForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", flags.hasUnmuteForAttendee == 1 ? "1" : "0");
        }
        if (flags.attendeeJoinMeetMuted != 2) {
            meetTags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", flags.attendeeJoinMeetMuted == 0 ? "1" : "0");
        }
        if (flags.hasVideoForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_VIDEO", flags.hasVideoForAttendee == 1 ? "1" : "0");
        }
        if (flags.unMuteAttendeeForHost != 2) {
            meetTags.put("MEET_HOST_ENABLE_UNMUTE_ALL", flags.unMuteAttendeeForHost == 0 ? "1" : "0");
        }
        if (flags.unMuteAttendeeForPresenter != 2) {
            meetTags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", flags.unMuteAttendeeForPresenter == 0 ? "1" : "0");
        }
        // Tags are written only when at least one flag was set; the result is ignored.
        if (meetTags.size() > 0) {
            interactor.createTags(meetTags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * A null page or empty vector only logs; the update result is only logged.
     */
    public void updateWebNote(BinderPage page, String vector) {
        if (page == null || TextUtils.isEmpty(vector)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(vector, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * meetFlags wins when set; otherwise the global feature setting decides.
     */
    public boolean videoNeedAutoStart() {
        return meetFlags != null ? meetFlags.autoStartVideo : MXUIFeatureConfig.hasAutoStartVideo();
    }

    /**
     * True only for a personal room with a participant list and no host among the participants;
     * false without a session or binder object.
     */
    private boolean isPersonalRoomWithoutHost() {
        MxSessionCoreImpl MxSessionCore = sessionCore;
        if (MxSessionCore != null) {
            BinderObject binderObject = MxSessionCore.getBinderObject();
            List<Participant> participants = sessionCore.getParticipants();
            if (binderObject != null && participants != null && binderObject.isPersonalRoom()) {
                for (Participant participant : participants) {
                    if (((SessionRoster) participant).isHost()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void postMeetShareEvent() {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
    }

    /**
     * Only clears autoJoinVOIP; the session itself is left alone.
     */
    private void cleanupSession() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * Quits and rejoins screen share, then leaves video and re-evaluates, which posts 1030 when
     * others still have video.
     */
    private void resetSessionWithNewProxy() {
        Log.i(TAG, "resetSessionWithNewProxy");
        if (sessionCore == null) {
            return;
        }
        quitScreenShare(null);
        checkToJoinScreenShare();
        leaveVideo();
        checkToJoinOrLeaveVideo();
    }

    public void joinMeet(String sessionKey, String password, OnMeetJoinCallback joinCallback, OnAudioAutoJoinCallback audioCallback) {
        joinMeet(sessionKey, password, true, joinCallback, audioCallback);
    }

    /**
     * Refuses with 258 while a meet is in progress; the owner's caps are fetched without refresh
     * before joining.
     */
    public void joinSessionAsAnonymousForApp(final String sessionKey, final String nickname, final String email, final String password, final OnMeetJoinCallback callback) {
        postMeetLog(TAG, "joinSessionAsAnonymousForApp(), meetId={}, userName={}, email={}", sessionKey, nickname, email);
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
            return;
        }
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(sessionKey, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                joinAnonymousSession(sessionKey, nickname, email, password, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Joins the meet as an anonymous user under the given name and email; the owner's caps are
     * fetched first by joinSessionAsAnonymousForApp.
     */
    private void joinAnonymousSession(final String sessionKey, final String nickname, final String email, final String password, final OnMeetJoinCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionKey;
        config.username = nickname;
        config.email = email;
        config.password = password;
        try {
            Log.i(TAG, "joinAnonymousSession begin!");
            // Success stores the session and listeners like the account join, but does not turn
            // proximity on, join chat or create an AudioAutoJoiner.
            MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application, null, SdkFactory.getBinderSdk(), config, sessionListener, new ApiCallback<MxSession>() {
                @Override
                public void onCompleted(MxSession session) {
                    Log.i(TAG, "joinAnonymousSession successfully!");
                    postMeetLog(TAG, "joinSessionAsAnonymousForApp() onCompleted");
                    foreground.addListener(LiveMeetManager.this);
                    MxSessionCoreImpl mxSessionCore = (MxSessionCoreImpl) session;
                    sessionCore = mxSessionCore;
                    mxSessionCore.setOnRosterRoleChangedListener(rosterRoleListener);
                    mxSessionCore.setMxSessionEventListener(sessionEventListener);
                    if (callback != null) {
                        callback.onMeetJoined(mxSessionCore.getSessionId());
                    }
                    MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
                    event.param1 = sessionKey;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinAnonymousSession failed, error={}", error);
                    postMeetLog(TAG, "joinSessionAsAnonymousForApp() onFailed, error={}", error);
                    // Clears the auto-join flag so the failed attempt does not leave it set.
                    cleanupSession();
                    if (callback != null) {
                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void leaveOrEndMeet(boolean forceEnd, final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEnd);
        // Without a meet in progress the callback still completes, as if already left.
        if (isMeetInProgress()) {
            // A host ends the meet for everyone. Otherwise forceEnd selects a forced end over a
            // plain leave.
            if (instance.isHost()) {
                endMeet(callback);
            } else if (forceEnd) {
                forceEndMeet(callback);
            } else {
                leaveMeet(callback);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    public void startScheduledMeet(UserBinder binder, final MxSessionProvider.MxSessionConfig meetConfig, final boolean autoReconnect, final OnMeetStartCallback callback) {
        // A null or non-meet binder fails with code 0.
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
            return;
        }

        final BinderInteractor interactor = new BinderInteractorImpl();
        // Starts the meet once the meet binder has been loaded.
        interactor.init(new ScheduledMeetBinderCallback(this, interactor, meetConfig, binder, autoReconnect, callback));
        // init registers the loaded callback before load starts, so startMeetSession cannot be missed.
        interactor.load(binder, null);
    }

    private CameraCapture.VideoCaptureSource getVideoCaptureSource() {
        return videoCaptureSource;
    }

    /**
     * True only between a background move with my video on and the camera reopen in
     * onBecameForeground.
     */
    private boolean canResumeVideo() {
        // Video may resume only while the camera flag is set.
        return cameraEnabled;
    }

    /**
     * Every session check in this class goes through this accessor or the field itself.
     */
    private MxSessionCoreImpl getSession() {
        return sessionCore;
    }

    /**
     * The inSameOrganization flag lands in the autoConnect slot.
     */
    public void joinMeet(String digits, boolean inSameOrganization, OnMeetJoinCallback joinCallback, OnAudioAutoJoinCallback audioCallback) {
        joinMeet(digits, null, inSameOrganization, joinCallback, audioCallback);
    }

    public void startAudioCall(UserBinder binder, User user, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        initAudioCallModel(callback);
        callModel.startCall(binder, user, null, null, callback);
    }

    /**
     * Uses the provider without a null check; startShareExistedFiles joins file presenting first.
     */
    private void shareExistedFiles(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "shareExistedFile()");
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareExistedFile() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareExistedFile() onFailed, error={}", sessionError);
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Without a session nothing is sent and callback is never called. Filters are recorded before
     * sending: external emails under "key_no_org", identifiers merged by org key, replacing an
     * existing list for the same key.
     */
    public void invite(List<String> userIds, List<String> orgEmails, List<String> orgTeamIds, List<String> externalEmails, List<String> orgRoleIds, Map<String, List<String>> identifiers, String description, ApiCallback<Void> callback) {

        postMeetLog(TAG, "inviteToMeet()");
        if (getSession() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }

        if (externalEmails != null && !externalEmails.isEmpty()) {
            identifierFilter.put("key_no_org", externalEmails);
        }

        if (identifiers != null && !identifiers.isEmpty()) {
            identifierFilter.putAll(identifiers);
        }

        getSession().inviteToMeet(userIds, orgEmails, orgTeamIds, externalEmails, orgRoleIds, identifiers, description, callback);

    }

    /**
     * Join a meet
     */
    public void joinMeet(String sessionKey, String password, boolean autoConnect, final OnMeetJoinCallback joinCallback, final OnAudioAutoJoinCallback audioCallback) {
        // The binder is queried locally first; same-org status compares my group id with the
        // binder owner's org and becomes the refresh flag for the owner-cap fetch. A failed query
        // joins with refresh false.
        final String meetId = sessionKey;
        Interactor.Callback<UserBinder> callback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                boolean isInSameOrg = false;
                if (binder != null && binder.getOwner() != null) {
                    isInSameOrg = TextUtils.equals(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getGroupId(), binder.getOwner().getOrgId());
                }
                Log.i(TAG, "retrieveMeetBinder: inSameOrg={}", isInSameOrg);
                fetchOwnerCapAndJoin(meetId, password, autoConnect, joinCallback, isInSameOrg, audioCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMessage);
                fetchOwnerCapAndJoin(meetId, password, autoConnect, joinCallback, false, audioCallback);
            }
        };
        retrieveMeetBinder2(sessionKey, false, true, callback);
    }

    /**
     * Start a new meet
     *
     * @param topic             the meet topic
     * @param autoRecordEnabled whether the meet is recorded automatically
     * @param callback          the start meet callback
     */
    public void startMeet(String topic, List<String> list, boolean autoRecordEnabled, final OnMeetStartCallback callback) {
        // Starts with the topic and auto-record flag.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecordEnabled;
        startMeet(config, list, callback);
    }

    /**
     * Runs on the main thread. When the meet UI is not active, 5001 switches to full screen and is
     * re-posted as a sticky copy, so a subscriber registering later still gets it; sticky copies
     * are skipped here, which stops the loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MessageEvent event) {
        if (event.what == 5001) {
            if (!meetUIActive && LiveMeetManager.isMeetInProgress() && !event.sticky) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                MessageEvent stickyEvent = MessageEvent.obtain(5001);
                stickyEvent.sticky = true;
                EventBus.getDefault().postSticky(stickyEvent);
            }
        }
    }

    /**
     * Without a meet in progress the callback is not called. A failed quit still runs cleanup and
     * reports success, so the caller always ends up out of the meet.
     */
    private void leaveMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }
        Log.i(TAG, "Leave meet begin");
        postMeetLog(TAG, "leaveMeet()");
        MxSessionCoreImpl session = getSession();
        // The id is captured before quitting, so the leave event carries the id of the meet being
        // left whatever cleanup resets.
        final String sessionId = getMeetId();
        session.quitSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                cleanup();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                Log.i(TAG, "Leave meet successfully!");
                postMeetLog(TAG, "leaveMeet() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "leaveMeet() onFailed, error={}", sessionError);
                cleanup();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                Log.i(TAG, "Leave meet failed and error is " + sessionError);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Calls by meet id with no binder.
     */
    public void startAudioCall(String meetId, User user, CallModel.CallConfig config, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        initAudioCallModel(callback);
        callModel.startCall(null, user, meetId, config, callback);
    }

    public void startMeet(String topic, String originalBinderId, boolean isAutoRecordEnabled, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.autoRecordEnabled = isAutoRecordEnabled;
        sessionConfig.originalBinderId = originalBinderId;
        // Starts with no invitees and the default speaker-on path.
        startMeet(sessionConfig, null, callback);
    }

    public void startAudioCall(MEPStartMeetOptions options, User user, com.belrazo.sdk.common.ApiCallback<CallSession> callback)
    {
        Log.i(TAG, "startAudioCall");
        initAudioCallModel(callback);
        // Uses the options overload of startCall after recording the callback hash.
        callModel.startCall(options, user, callback);
    }

    public void lockWebEditor(BinderPage page, boolean lock)
    {
        // Passes a logging callback chosen by the lock direction.
        lockWebEditor(page, lock, lock ? new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "requestPageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
            }
        } : new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "removePageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Deprecated
    public void startMeet(String topic, List<String> invitees, String originalBinderId, final OnMeetStartCallback callback)
    {
        // Starts without a personal room.
        startMeet(topic, invitees, originalBinderId, false/*personalRoomEnabled*/, callback);
    }

    public void startMeet(String topic, List<String> invitees, String originalBinderId, boolean personalRoomEnabled, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBinderId;
        // With personalRoomEnabled the profile's personal room is used for the meet.
        if(personalRoomEnabled)
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        startMeet(sessionConfig, invitees, callback);
    }

    public void startMeet(String topic, List<String> invitees, String originalBinderId, boolean personalRoomEnabled, boolean isAutoRecordingEnabled, boolean isAllVideoOn, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBinderId;
        sessionConfig.autoRecordEnabled = isAutoRecordingEnabled;
            if(personalRoomEnabled)
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        sessionConfig.allVideoOn = isAllVideoOn;
        startMeet(sessionConfig, invitees, callback);
    }

    public void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, List<String> invitees, final OnMeetStartCallback callback)
    {
        // speakerOn defaults to true.
        startMeet(sessionConfig, invitees, true, callback);
    }

    /**
     * Maps topic, chat id, auto recording and hidden recording controls from the options; invitees
     * are not passed.
     */
    public void startMeet(MEPStartMeetOptions options, OnMeetStartCallback callback)
    {
        Log.d(TAG, "startMeet: options={}", options);
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = options.getTopic();
        sessionConfig.originalBinderId = options.getChatID();
        sessionConfig.autoRecordEnabled = options.isAutoRecordingEnabled();
        sessionConfig.hideRecordingCtrl = options.hideRecordingCtrl();
        startMeet(sessionConfig, null, callback);
    }

    public void startMeet(final MxSessionProvider.MxSessionConfig sessionConfig, List<String> invitees, final boolean speakerOn, final OnMeetStartCallback callback)
    {
        // Video is disabled when the ACL hides meet video.
        sessionConfig.isVideoDisabled = !MEPCoreManager.getInstance().getACLManager().showMeetVideo();

        Log.d(TAG, "startMeet: config={}", sessionConfig);

        // The meet starts whether or not the user caps fetch succeeds.
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                startMeetSession(sessionConfig, speakerOn, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                startMeetSession(sessionConfig, speakerOn, callback);
            }
        });
    }

    /**
     * Creates the call model if needed and stores the callback's hash with the audio call manager
     * so later events can be matched to it.
     */
    private void initAudioCallModel(com.belrazo.sdk.common.ApiCallback<CallSession> callback)
    {
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        if (callback != null) {
            MXAudioCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    /**
     * Runs the preconditions again, because startMeet may reach this after the async caps fetch.
     */
    private void startMeetSession(MxSessionProvider.MxSessionConfig sessionConfig, final boolean speakerOn, final OnMeetStartCallback callback) {
        postMeetLog(TAG, "startSession(), mxSessionConfig={}, speakerOn={}", sessionConfig, speakerOn);

        SessionError error = checkMeetPreconditions(null);
        if (error != null)
        {
            if (callback != null)
                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());

            return;
        }
        // Auto recording is on when the config or the global setting asks for it.
        boolean autoRecording = sessionConfig.autoRecordEnabled || MXUIFeatureConfig.isAutoRecordingEnabled();

        sessionConfig.autoRecordEnabled = autoRecording;

        Log.i(TAG, "startSession begin");
        try
        {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application,
                    null/*sessionUUID*/,
                    SdkFactory.getBinderSdk(),
                    sessionConfig,
                    sessionListener,
                    new ApiCallback<MxSessionCoreImpl>()
                    {

                        @Override
                        public void onCompleted(MxSessionCoreImpl session)
                        {
                            Log.i(TAG, "startSession successfully!");
                            postMeetLog(TAG, "startSession(), onCompleted");

                            // The foreground listener is registered only after a successful join.
                            // cleanup removes it again.
                            foreground.addListener(LiveMeetManager.this);

                            sessionCore = session;
                            session.setMxSessionEventListener(sessionEventListener);
                            session.setOnRosterRoleChangedListener(rosterRoleListener);

                            setProximityEnabled(true);
                            // update the meet tags when hosting
                            if (isHost()) {
                                // Meet tags are written only when this side is host.
                                updateMeetTags();
                            }

                            joinChat();

                            String currentMeetId = session.getSessionId();

                            // The caller hears of success before the owner caps fetch, whose
                            // result is ignored.
                            if (callback != null)
                                callback.onMeetStarted(currentMeetId);

                            UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(currentMeetId, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void data) { }

                                @Override
                                public void onError(int errorCode, String error) { }
                            });
                            MEPNotificationHelper.getInstance().cancelMeet(currentMeetId);
                            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
                            event.param1 = currentMeetId;
                            MxMeetBusProvider.post(event);

                        }

                        @Override
                        public void onFailed(SessionError error)
                        {
                            postMeetLog(TAG, "startSession(), onFailed, error={}", error);

                            // The limitation check runs before the caller is told of the failure.
                            UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());

                            Log.e(TAG, "Start session failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());

                            if (callback != null)
                                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());

                            cleanupSession();
                            resetVideoOnFlag();
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void forceEndMeet(final ApiCallback<Void> callback)
    {
        // Without a meet in progress the callback is not called.
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }
        Log.i(TAG, "forceEndMeet");
        postMeetLog(TAG, "forceEndMeet()");
        MxSessionCoreImpl session = getInst().getSession();
        // The id is captured before the async call because cleanup clears sessionCore. This keeps
        // the id valid for the end event that cleanup is followed by.
        final String sessionId = session.getSessionId();
        session.forceEndSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "End meet successfully!");
                postMeetLog(TAG, "forceEndMeet() onCompleted");
                // An active PBX call session is marked ENDED before cleanup.
                CallSession callSession = PBXCallManager.getInstance().getCallSession();
                if (callSession instanceof CallSessionImpl) {
                    CallSessionImpl.updateCallStatus(((CallSessionImpl) callSession).getCall(), CallState.ENDED, null);
                }
                cleanup();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "End meet failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                postMeetLog(TAG, "forceEndMeet() onFailed, error={}", error);
                // A 403 result still cleans up and posts the end event; other errors keep the
                // state. The caller gets onFailed in both cases.
                if (error.getErrorCode() == 403) {
                    cleanup();
                    MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                    event.param1 = sessionId;
                    MxMeetBusProvider.post(event);
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private void endMeet(final ApiCallback<Void> callback)
    {
        // A non-host returns without calling callback.
        if (!isHost())
        {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }


        Log.i(TAG, "End meet begin");
        forceEndMeet(callback);

    }

    private void onScreenShareStopped2(SessionError error) {
        // Returns when no provider is held, so duplicate stop callbacks post 520 at most once per
        // share.
        if (screenShareProvider == null)
            return;
        screenShareProvider = null;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(520));

        Log.i(TAG, "screenshareStopped: mIsPresenter={}", isScreenShareStarted);
        // Only a share started by this side may switch to full screen.
        if (isScreenShareStarted) {
            Log.i(TAG, "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            switchToFullScreenIfNeeded();
        }
        if (error != null) {
            // Error 522 adds the network toast.
            if (522 == error.getErrorCode()) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
            }
        }
        isScreenShareStarted = false;
    }

    /**
     * Like the one-argument form but with a caller-chosen tag.
     */
    public static void postMeetLog(String tag, String message) {
        if (instance == null) {
            return;
        }

        MxSessionCoreImpl core = instance.getSession();
        if (core != null) {
            core.postServerLog(tag, message);
        }
    }

    /**
     * The message uses {} placeholders filled in order from args, for example "x={}" with 5 gives
     * "x=5".
     */
    public static void postMeetLog(String tag, String message, Object... args) {
        if (instance == null) {
            return;
        }

        MxSessionCoreImpl core = instance.getSession();
        if (core != null) {
            core.postServerLog(tag, MessageFormatter.arrayFormat(message, args).getMessage());
        }
    }

    /**
     * Oversized files fail with 772 before the session check.
     */
    public void startShareVideoFile(final String filePath, final String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFile(filePath, fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFile(filePath, fileName, callback);
        }
    }

    public void startShareWithFile(final Uri uri, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile() uri=" + uri);
        // The file size is read through FileInfo.fromUri before anything else.
        if (UserCapUtil.checkFileSize(FileInfo.fromUri(ApplicationDelegate.getContext(), uri))) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFileUri(uri, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareFileUri(uri, callback);
        }
    }

    /**
     * Queries the server without the local-query flag.
     */
    public void retrieveMeetBinder(String binderId, boolean force, Interactor.Callback<UserBinder> callback) {
        retrieveMeetBinder2(binderId, force, false, callback);
    }

    /**
     * Only posts hints: 1030 when others have video and video is neither joined nor joining, 1031
     * when no one has video and video is joined; subscribers do the joining and leaving.
     */
    private void checkToJoinOrLeaveVideo()
    {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) /* video exist */ {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1030);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else if (!isMyVideoStarted()) {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
            if (isVideoSessionJoined()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1031);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
        }
    }

     /**
      * Resets all per-meet state without quitting the providers; the services are stopped and the
      * session core, foreground listener, wake lock and filters dropped. resetVideoOnFlag and
      * cleanupSession run before meetFlags is set to null.
      */
     private void cleanup() {
        Log.i(TAG, "cleanup");
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

         meetStartedTimestamp = 0;
         lastToastTime = 0;


        lastToastMessage = null;

        if (mainScreenView != null) {
            mainScreenView.setOwnerView(null);
            mainScreenView = null;
        }
        if (callModel != null) {
            callModel = null;
        }

        resetVideoOnFlag();

        cleanupSession();
        stopScreenShareService();
        boolean enableMeetService = Flaggr.getInstance().isEnabled(R.bool.enable_meet_service);
        if (enableMeetService) {
            stopMeetService();
        }

        myVideoStarted = false;
        meetUIActive = false;

        hideFloatingOnReturn = false;

        meetFlags = null;
        binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        voipQualityData.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;
        autoScreenOff = false;
        chatJoined = false;
        chatProvider = null;
        voipProvider = null;
        if (mxAudioManager != null) {
            mxAudioManager.stop();
            mxAudioManager = null;
        }
        // Releases the screen-off lock before the wake lock is released again and dropped further
        // down.
        turnonScreen();
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        coBrowseProvider = null;
        cameraEnabled = false;
        videoCaptureSource = CameraCapture.VideoCaptureSource.Front;
        sessionCore = null;
        // Stops background and foreground callbacks until the next join registers again.
        foreground.removeListener(this);
        hostJoinDelay = null;
        this.toggleAutoScreenOff(false);
        resetUnreadMessageCount();

        identifierFilter.clear();

        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable e) {
                Log.e(TAG, "failed to release wake lock: e={}", e);
            }finally {
                wakeLock = null;
            }
        }

        powerManager = null;

        isActive = true;
        savedTelephonyEnabled = false;

        isActive = false;
        isReconnecting = false;

        saveMeetFilesListener = null;

        getInst().mIsMuteAtFirstTime = false;
    }

    /**
     * Ten seconds between identical toasts.
     */
    private static final long MIN_TOAST_DELTA = 10000L;

    /**
     * Holds the join arguments until the meet may go ahead; invoke joins chat and reports audio
     * based only on the VoIP privilege, failing with 1025 when VoIP is off.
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

        public void invoke() {
            joinChat();
            LiveSessionInteractor liveSessionInteractor = meetSession != null ? meetSession.getLiveSessionInteractor() : null;
            boolean hasCallFlag = liveSessionInteractor != null && liveSessionInteractor.isUCMeet();
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            if (!MXUIFeatureConfig.hasVOIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioJoinCallback != null) {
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
     * Joins only after the owner caps are fetched; a fetch error goes to joinCallback and the join
     * is not tried.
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
     * Stores the flag in cameraEnabled; nothing else is changed.
     */
    private void setCameraEnabled(boolean enabled) {
        // Read back through canResumeVideo.
        cameraEnabled = enabled;
    }

    private void setVideoCaptureSource(CameraCapture.VideoCaptureSource source) {
        videoCaptureSource = source;
    }

    @Deprecated
    public void toggleAutoScreenOff(boolean enable) {
    }

    /**
     * Only stores the flags; they take effect wherever meetFlags is later read.
     */
    private void applyMeetFlags(final MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        // Replaces any earlier flags.
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

    /**
     * 根据本地路径分享视频
     *
     * @param videoPath      本地视频的路径
     * @param videoName      视频的名字
     * @param finishCallback 分享的结果回调
     */
    private void shareVideoFile(final String videoPath, final String videoName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareVideoFile(), filePath={}, fileName={}", videoPath, videoName);
        // Uses the provider without a null check; the start methods join file presenting first.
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
     * Toasts only while the meet UI is active, for another joined roster that is online and not a
     * team roster.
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
    private void shareWebNote(final String filePath, final String fileName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWebNote(), filePath={}, fileName={}", filePath, fileName);
        // Uses the provider without a null check; startShareWebNote joins file presenting first.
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
     * Same rules as the join toast, except the roster need not be online.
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

    private void retrieveMeetBinder2(final String meetId, final boolean acceptInvitation, final boolean queryLocal,
                                     final Interactor.Callback<UserBinder> callback) {
        // An empty id returns without calling the callback.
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
            // acceptInvitation goes out as fetch_latest; query_local is added only when asked.
            request.addDataItem("fetch_latest", acceptInvitation);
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
                            // The binder gets only its id from the response and my user id as
                            // object id.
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

    private void onScreenshareStarted(final ScreenShareProvider provider) {
        // A second start while a provider is held is ignored, so the first provider stays.
        if (screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but screenShareProvider is not null!");
            return;
        }
        screenShareProvider = (MxScreenShareProvider) provider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(519));
    }

    private void onCoBrowseStarted(CoBrowseProvider coBrowseProvider) {
        // Stores the provider and posts event 528.
        this.coBrowseProvider = coBrowseProvider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(528));
    }

    /**
     * Does nothing when no co-browse provider is held, so the stop event 529 is posted at most
     * once per start. The full-screen switch runs only when coBrowseStarted is set, and that flag
     * is cleared afterwards.
     */
    private void onCoBrowseStopped(SessionError error) {
        if (coBrowseProvider == null) return;
        coBrowseProvider = null;
        MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(529);
        event.param1 = error;
        MxMeetBusProvider.post(event);
        if (coBrowseStarted) {
            Log.i(TAG, "cobrowseStopped: meet ended? " + !isMeetInProgress());
            switchToFullScreenIfNeeded();
            coBrowseStarted = false;
        }
    }

    private void switchToFullScreenIfNeeded() {
        boolean floatMode = MeetFloatingViewMgr.getInstance().isFloatMode();
        // Switches when the float view is active or overlay permission is missing, and only while
        // the meet is still in progress.
        if ((floatMode || !AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext()))
                && isMeetInProgress()) {
            getSession().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    private void showToast(String msg) {
        // A toast still on screen blocks the new one; when getView() returns null this check does
        // not block.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }
        // 短时间内不能重复显示
        if (msg != null && Objects.equals(msg, lastToastMessage)
                && System.currentTimeMillis() - lastToastTime < MIN_TOAST_DELTA) {
            Log.w(TAG, "showToast: too short!");
            return;
        }
        lastToastTime = System.currentTimeMillis();
        lastToastMessage = msg;
        toast = Toast.makeText(ApplicationDelegate.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void shareWhiteBoard(final long width, final long height, final String whiteName, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareWhiteBoard(), width={}, height={}, fileName={}", width, height, whiteName);
        // Uses the provider without a null check; startShareWhiteBoard joins file presenting
        // first.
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
        // Adds the file by path; shareFileUri uses the Uri form of addFile.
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
        // Uses the provider without a null check; startShareWithFile(Uri) joins file presenting
        // first.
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
        postMeetLog(TAG, "shareVideoFile() " + srcVideoInfo);
        // Shares the video by its Uri and name from the VideoInfo.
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
    private void shareBinderFiles(final String binderId, final List<BinderFile> bindFileList, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareBinderFiles(), binderId={}", binderId);
        // Uses the provider without a null check; startShareBinderFiles joins file presenting
        // first.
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
    private void shareUrlFile(final String urlStr, final String title, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareUrlFile(), url={}, fileName={}", urlStr, title);
        // Uses the provider without a null check; startShareUrlFile joins file presenting first.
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

    private void shareGeoLocation(final String latlon, final String thumbnailUri, final long width, final long height,
                                   final String address, final Map<String, String> users, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareGeoLocation(), path={}, fileName={}, width={}, height={}, thumbnailPath={}",
                latlon, thumbnailUri, width, height, address);
        // Values are forwarded in the same order they arrived.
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

    private void shareAgentFiles(final XeAgent agent, final Entry agentFile, final ApiCallback<Void> finishCallback) {
        postMeetLog(TAG, "shareAgentFiles()");
        // Uses the provider without a null check; startShareAgentFiles joins file presenting
        // first.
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Collects at most two names of other speakers, and a third one sets hasMore; my own roster
     * and nulls are skipped. For example speakers me, A, B and C give "A, B..." with the plural
     * string, and only me gives no toast.
     */
    private void showSpeakingToast(List<Participant> participants) {
        if (participants == null || participants.size() == 0) return;
        StringBuffer participantsName = new StringBuffer();
        List<String> names = new ArrayList<>(2);
        boolean hasMore = false;
        for (Participant roster : participants) {
            if (roster != null && !roster.isMyself()) {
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
     * Toasts only while the meet UI is active, for another roster whose audio state changed: muted
     * or unmuted while in VoIP or telephony, otherwise left audio.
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
