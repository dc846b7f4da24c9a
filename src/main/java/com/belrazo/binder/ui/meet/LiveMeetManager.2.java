package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;
    /**
     * Holds one class name, added in the static block.
     */
    private static final List<String> floatViewClassNames = new ArrayList<>();

    Application application;
    Foreground foreground;
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    private MxFilePresentingProvider filePresentingProvider;
    private LiveSessionInteractor.OnSaveMeetFilesListener saveFilesListener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private long meetStartedTimestamp = 0L;
    private boolean isFileShareStarted;
    private boolean isScreenShareStarted;
    private boolean isScreenShareHidden = false;

    private boolean autoStartRequested;
    private boolean audioJoinPending2;
    private boolean wakeLockHeld;

    static {
        floatViewClassNames.add("MeetFloatViewImpl");
    }

    /**
     * Double-checked locking on the volatile instance. Only the first Application is kept; later
     * calls return without effect, even with a different app. A null app always throws.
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
     * Returns null until createInst has run. acceptToJoinCall and checkReceivedCall use the result
     * without a null check.
     */
    public static LiveMeetManager getInst() {
        return instance;
    }

    public static void acceptToJoinCall(Context context, UserBinder userBinder, Interactor.Callback<Void> joinCallback) {
        Log.i("LiveMeetManager", "acceptToJoinCall: ");
        // If a meet is already running or the user is offline, an alert is shown and the method
        // returns. joinCallback is not invoked then, nor when userBinder is null.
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
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    Bundle args = new Bundle();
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
     * Every exception is caught and only printed, so an instance can exist with foreground unset
     * or without an EventBus registration. EventBus registration comes last, so any earlier
     * failure skips it.
     */
    protected LiveMeetManager(Application app) {
        application = app;
        try {
            MxActivityMonitor.getInstance().initialize(application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity currentActivity) {
                    Log.d("LiveMeetManager", "onActivityChanged isBackground=" + isBackground);
                    // Acts only on a switch to a foreground activity while a meet is in progress.
                    // A personal room without host leaves the float view as it is.
                    if (!isBackground && currentActivity != null && isMeetInProgress()) {
                        if (LiveMeetManager.this.isPersonalRoomWithoutHost()) {
                            return;
                        }
                        // Activities marked with PreventFloatWindowShown hide the float view. Any
                        // other activity shows it only when float mode is on.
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
        // isAnnotationPresent checks only the runtime class of the activity. A subclass does not
        // pick up the annotation from its parent unless the annotation is @Inherited, and it must
        // have runtime retention.
        return activity != null && activity.getClass().isAnnotationPresent(PreventFloatWindowShown.class);
    }

    /**
     * The message is dropped when there is no instance or no session.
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

    public static boolean isMeetInProgress() {
        if (instance == null) {
            return false;
        }
        Log.v("LiveMeetManager", "isMeetInProgress: {}", instance.getSession());
        // A session that is ending counts as no meet in progress.
        return instance.getSession() != null && !instance.getSession().isEnding();
    }

    /**
     * Check if mid meet running.
     *
     * @param meetId The identifier of meet.
     * @return True if meet running.
     */
    public static boolean isMeetRunning(String meetId){
        if (TextUtils.isEmpty(meetId)) {
            return false;
        }
        // An empty id is never running. Otherwise the id must equal the current meet id.
        return instance != null && instance.getMeetId() != null ? TextUtils.equals(instance.getMeetId(), meetId) : false;
    }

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
     * The event is posted before leaving, so listeners see it while the session still exists.
     */
    public void cancelReconnect() {
        Log.i("LiveMeetManager", "cancelReconnect: user click Cancel button");
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(263));
        leaveMeet2(null);
    }

    /**
     * The in-progress check runs before the online check, so only one alert is shown. Returns null
     * when both pass.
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

    public void checkToJoinCoBrowse() {
        Log.d("LiveMeetManager", "checkToJoinCoBrowse");
        joinCoBrowse(null);
    }

    /**
     * A presenter cannot join. The callback then gets onFailed with a null error.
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
            // The quit is not awaited; joinFileShare starts right after it.
            quitScreenShare(null);
        }
        joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d("LiveMeetManager", "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                // Runs after the caller's callback, and only on success.
                LiveMeetManager.this.onFileShareJoined();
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
     * Does nothing for a presenter or while screen share is hidden. Any running file share is quit
     * first, without waiting for it.
     */
    public void checkToJoinScreenShare() {
        Log.d("LiveMeetManager", "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w("LiveMeetManager", "checkToJoinFileShare presenter can't join screenshare");
            return;
        }
        if (isScreenShareHidden) {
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
     * An existing audio call session always means auto join. Meet flags, when set, take priority
     * over the global feature config.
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
        MxSessionCoreImpl sessionProvider = getSession();
        if (sessionProvider == null) {
            Log.w("LiveMeetManager", "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }

        sessionProvider.fetchMeetRecordingPublicViewUrl(callback);
    }


    public static void checkReceivedCall(String curBinderId) {
        // Ignores a null id and the id of the current meet. The alert appears only when the binder
        // has an owner.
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
     * The listener is created once. It is attached only if a session and its interactor exist at
     * that moment. If they do not, later calls skip attaching, because the field is no longer
     * null.
     */
    public void createSaveMeetFilesListener() {
        if (saveFilesListener == null) {
            saveFilesListener = new LiveSessionInteractor.OnSaveMeetFilesListener() {
                @Override
                public void onSaveMeetFiles(String binderId, LiveSessionInteractor.SaveMeetFilesHandler handler) {
                    // When the event is posted, the handler is not called here. It is called with
                    // true only when there is nothing to save, the feature is off, or the user is
                    // not host.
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
                sessionProvider.getLiveSessionInteractor().setSaveMeetFilesListener(saveFilesListener);
            }
        }
    }

    /**
     * With no session the method returns and the callback is never called.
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
     * With no session the method returns and the callback is never called.
     */
    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (null == getSession()) {
            return;
        }

        getSession().expelUser(roster, callback);
    }

    /**
     * Mode 0 is private mode. An empty location or number leaves the value stored earlier in
     * place. commit writes synchronously.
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
     * Returns {location, number} only when both keys exist. Otherwise it returns an empty array,
     * never null.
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
     * Saves voiceIPEnabled into autoStartRequested and telephonyEnabled into audioJoinPending2,
     * then clears both flags. Calling this twice without an enable in between saves the already
     * cleared values, so the next enable restores false.
     */
    public void disableVoiceInMeeting() {
        wakeLockHeld = true;
        autoStartRequested = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        audioJoinPending2 = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1799));
    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Restores the two meet flags saved by disableVoiceInMeeting only if that method ran since the
     * last enable (wakeLockHeld is true). Otherwise both flags are forced to true, whatever the
     * configuration was. The flag is then cleared, so a second enable in a row also forces both to
     * true.
     */
    public void enableVoiceInMeeting() {
        if (wakeLockHeld) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = autoStartRequested;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = audioJoinPending2;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        wakeLockHeld = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1798));
    }

    public void endFilePresenting(final ApiCallback<Void> callback) {
        postMeetLog("LiveMeetManager", "endFilePresenting()");
        // With no session the caller gets error 274. With a session but no file presenting
        // provider there is nothing to end, so the call completes at once.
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
                // The provider is cleared only after endShare reports back, never before.
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                LiveMeetManager.postMeetLog("LiveMeetManager", "endFilePresenting() onFailed, error={}", error);
                // Error code 260 is handled like success: the provider is dropped and the caller
                // gets onCompleted. Any other error keeps the provider and is passed on.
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
     * Forwards file presenting callbacks to the meet bus, with the provider in param1 and any
     * other values in param2 to param4. Text style and audio bubble callbacks are ignored.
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

        // Posts the same event code as undo. The isUndo and isRedo values are not forwarded.
        @Override
        public void onToolRedoChanged(AnnotationToolProvider toolProvider, boolean isRedo) {
            MxMeetBusProvider.MeetAnnotationEvent meetAnnotationEvent = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            meetAnnotationEvent.param1 = toolProvider;
            MxMeetBusProvider.post(meetAnnotationEvent);
        }
    };
}
