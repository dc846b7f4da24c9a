package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class MXNotificationHandler {

    public static final String USER_ID = "user_id";
    public static final String BOARD_ID = "board_id";
    public static final String BOARD_NAME = "board_name";
    /**
     * Holds the meet session key in a meet invitation; postActionEvent also uses it as the
     * ActionEvent tag.
     */
    public static final String SESSION_ID = "session_key";
    public static final String BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";

    /**
     * Extra holding the notification type code (for example "MIA", "BJA" or "TRMA") that process()
     * switches on.
     */
    public static final String ACTION_LOC = "action_loc_key";
    private final static String TAG = MXNotificationHandler.class.getSimpleName();

    /**
     * Carries what joinMeet needs across the offline retry delay. It travels as Message.obj, so
     * the same instance reaches joinMeet once the SDK is online.
     */
    private static class MeetNotificationData {
        public String sessionKey;
        public String userId;
        public boolean fromNormalMIA;

        @Override
        public String toString() {
            return "MeetNotificationData{" +
                    "sessionKey='" + sessionKey + '\'' +
                    ", userId='" + userId + '\'' +
                    ", isFromNormalMIA='" + fromNormalMIA + '\'' +
                    '}';
        }
    }

    /**
     * Retries joining the meet every 3 seconds (up to 10 times) until the SDK is online.
     */
    private static class MeetRetryHandler extends Handler {
        MeetRetryHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled. handleMeetInvitation posts it with a MeetNotificationData as
            // obj.
            if (msg.what == 1) {
                if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.ONLINE) {
                    // Clears the counter and any queued duplicate so a later invitation starts
                    // fresh.
                    retryCount = 0;
                    retryHandler.removeMessages(1);
                    // Called without an intent, so if the session-timeout branch in joinMeet is
                    // reached, it receives null.
                    MXNotificationHandler.joinMeet(null, (MeetNotificationData) msg.obj);
                } else {
                    retryCount++;
                    // Message.obtain(msg) makes a copy because the looper recycles msg after
                    // dispatch. The first poll comes from handleMeetInvitation at 3 s, and
                    // retryCount reaches 11 on the eleventh poll, so the failure toast appears
                    // about 33 s after the invitation.
                    if (retryCount <= 10) {
                        retryHandler.sendMessageDelayed(Message.obtain(msg), 3000);
                    } else {
                        // The counter is left at 11 here; the next invitation resets it to 0.
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private MXNotificationHandler() {
    }

    private static void handleCia(Context context, Bundle extras) {
    }

    private static void handleTia(Context context, Bundle extras) {
        Log.d(TAG, "onTIA(), " + extras);
    }

    /**
     * Opens the binder named by the board_id extra. If the host app has registered an open-chat
     * listener, the listener gets the id with target view 0 and nothing else happens. Otherwise
     * the binder is loaded and broadcast internally with no extra params. An empty id only logs.
     */
    private static void openChat(Context context, Bundle extras) {
        Log.d(TAG, "openChat(), " + extras);
        String binderIdToOpen = extras.getString("board_id");
        if (TextUtils.isEmpty(binderIdToOpen)) {
            Log.e(TAG, "openChat(), binder id is empty");
            return;
        }
        if(MXUICustomizer.getOpenChatEventListener() != null) {
            Bundle result = new Bundle();
            result.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binderIdToOpen, result);
            return;
        }
        Log.w(TAG, "openChat(), callback listener is null!");
        openBinder(context, binderIdToOpen, null);
    }

    /**
     * Same as openChat, but the listener is asked for target view 2. An empty board_id only logs.
     */
    private static void openTodo(Context context, Bundle extras) {
        Log.d(TAG, "openTodo(), extras = " + extras);
        String binderIdToOpen = extras.getString("board_id");
        if (TextUtils.isEmpty(binderIdToOpen)) {
            Log.e(TAG, "openTodo, boardId = " + binderIdToOpen);
        } else {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle result = new Bundle();
                result.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binderIdToOpen, result);
            } else {
                openBinder(context, binderIdToOpen, null);
            }
        }
    }

    private static void openTodoOrFlow(Context context, Bundle extras) {
        Log.d(TAG, "openTodo(), extras = " + extras);
        String binderIdToOpen = extras.getString("board_id");
        String request = extras.getString("request");

        String action_loc_key = extras.getString(ACTION_LOC);

        boolean isTodo = TextUtils.equals(action_loc_key, "TRMA");

        Bundle params = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(request);
            JSONObject jsonObjInner = jsonObject.getJSONObject("object");
            JSONObject jsonBoard = jsonObjInner.optJSONObject("board");
            JSONArray jsonArray;
            long todoSequence;
            if (isTodo) {
                jsonArray = jsonBoard.optJSONArray("todos");
                // Only the first entry counts, and optLong yields 0 when it has no sequence.
                todoSequence = jsonArray.getJSONObject(0).optLong("sequence");
                params.putString("type", "todo");
            } else {
                jsonArray = jsonBoard.optJSONArray("flows");
                todoSequence = jsonArray.getJSONObject(0).optLong("sequence");
                params.putString("type", "flow");
            }
            // The board id comes from the extras, not the JSON, and it is checked only after
            // parsing succeeds.
            if (TextUtils.isEmpty(binderIdToOpen)) {
                Log.e(TAG, "openTodo, boardId = " + binderIdToOpen);
            } else {
                params.putLong("feed_sequence", todoSequence);
                openBinder(context, binderIdToOpen, params);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles TRAA, TRSA and TRUA. Unlike the other openers, it takes the board id from
     * object.board.id in the request JSON rather than from the board_id extra. For example,
     * {"object":{"board":{"id":"B1"}}} opens B1 with type "feed" and feed_sequence -1, because
     * there is no feeds array. An empty feeds array throws in getJSONObject(0) and nothing opens.
     */
    private static void openTransactionDetails(Context context, Bundle extras) {
        if (extras == null) {
            Log.w(TAG, "openTransactionDetails: no extras");
            return;
        }
        String request = extras.getString("request");
        Log.i(TAG, "openTransactionDetails: request={}", request);
        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject jsonObject = new JSONObject(request);
                JSONObject jsonObjInner = jsonObject.getJSONObject("object");
                if (jsonObjInner != null) {
                    JSONObject jsonBoard = jsonObjInner.getJSONObject("board");
                    if (jsonBoard != null) {
                        JSONArray jsonArray;
                        long transactionSequence = -1;
                        jsonArray = jsonBoard.optJSONArray("feeds");
                        if (jsonArray != null) {
                            transactionSequence = jsonArray.getJSONObject(0).optLong("sequence");
                        }
                        String boardId = jsonBoard.optString("id");
                        if (!TextUtils.isEmpty(boardId)) {
                            Bundle params = new Bundle();
                            params.putString("type", "feed");
                            params.putLong("feed_sequence", transactionSequence);
                            openBinder(context, boardId, params);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the key is PMA; a null intent or missing extras give false.
     */
    public static boolean isMeetRoomNotification(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "isMeetRoomNotification() invalid intent!");
            return false;
        }
        Bundle extras = intent.getExtras();
        Log.d(TAG, "isMeetRoomNotification(), extras = " + extras);
        if (extras == null) {
            Log.e(TAG, "isMeetRoomNotification(), extras = null");
            return false;
        }
        String action_loc_key = extras.getString(ACTION_LOC);
        boolean isMeetRoomMsg = TextUtils.equals(action_loc_key, "PMA");
        if (isMeetRoomMsg) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any intent that has an is_notification extra counts, whatever its value.
     */
    public static boolean isPushNotification(Intent intent) {
        if (intent == null || !intent.hasExtra("is_notification")) {
            return false;
        }
        return true;
    }

    /**
     * PMA notifications are not opened here. The whole extras bundle is posted on the default
     * EventBus as ActionEvent code 199, for subscribers of that event.
     */
    private static void postActionEvent(Context context, Bundle extras) {
        ActionEvent actionEvent = new ActionEvent(199);
        actionEvent.setArguments(extras);
        actionEvent.setTag(extras.getString(SESSION_ID));
        EventBus.getDefault().post(actionEvent);
    }

    /**
     * Returns whether a handler here claimed the key. The key checks are separate if/else chains
     * rather than one switch, but no key matches more than one branch. If the Flaggr discard flag
     * is enabled for MVA/MHA, BIA, CIA or TIA, it returns false at once and skips the fallback
     * broadcast. BDA, CLA and GIA leave handled false, so they fall through to that broadcast.
     */
    public static boolean process(Context context, Intent intent) {
        Log.d(TAG, "process(), intent: " + intent);
        boolean handled = false;
        if (intent == null) {
            Log.e(TAG, "process() invalid intent!");
            return false;
        }

        Bundle extras = intent.getExtras();
        Log.d(TAG, "process(), extras = " + extras);
        if (extras == null) {
            Log.e(TAG, "process(), extras = null");
            return false;
        }

        String action_loc_key = extras.getString(ACTION_LOC);
        if ("MIA".equals(action_loc_key)) {//For Meet invitation
            // Passes no intent; processCallingUI is the path that hands the real intent to the
            // meet join.
            handleMeetInvitation((Intent) null, extras);
            handled = true;
        } else if ("MVA".equals(action_loc_key) || "MHA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                Log.d(TAG, "process(), should not have MVA");
                return false;
            }
            handleMva(context, extras);
            handled = true;
        }

        if ("ACA".equals(action_loc_key)) {//Audio call invitation
            // The call is shown only if the server's call log still reports it as ringing; see
            // openIncomingCall.
            openIncomingCall(context, extras);
            handled = true;
        }

        if ("BIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                Log.d(TAG, "process(), should not have BIA");
                return false;
            }
            showInvitationExpired(context, extras);
            handled = true;

        } else if ("CIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                Log.d(TAG, "process(), should not have CIA");
                return false;
            }
            handleCia(context, extras);
            handled = true;
        }

        if ("TIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                Log.d(TAG, "process(), should not have TIA");
                return false;
            }
            handleTia(context, extras);
            handled = true;
        }

        if ("BDA".equals(action_loc_key)) {

        } else if ("CDA".equals(action_loc_key)) {
            showInvitationExpired(context, extras);
            handled = true;
        } else if ("BJA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BLA".equals(action_loc_key)) {
            openChat(context, extras);
            // Returns directly; no later branch matches BLA, so the result is the same as setting
            // handled.
            return true;
        } else if ("CLA".equals(action_loc_key)) {

        }

        if ("BCA".equals(action_loc_key) ||
                "BAA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BFA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BFDA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BPA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BVA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BMA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BNA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("BEA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        }

        if ("PA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("PDA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("PCA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        } else if ("PAA".equals(action_loc_key)) {
            openChat(context, extras);
            handled = true;
        }

        if ("TCRA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("FRMA".equals(action_loc_key)) {
            openTodoOrFlow(context, extras);
            handled = true;
        } else if ("TUPA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TDLA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TASA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TDDA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TCPA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TCMA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TATA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TRMA".equals(action_loc_key)) {
            openTodoOrFlow(context, extras);
            handled = true;
        } else if ("TRPA".equals(action_loc_key)) {
            openTodo(context, extras);
            handled = true;
        }

        //no need handle at the moment
        if ("GIA".equals(action_loc_key)) {
            handled = false;
        }

        if ("PMA".equals(action_loc_key)) {
            postActionEvent(context, extras);
            handled = true;
        }

        if ("TRAA".equals(action_loc_key)) {
            openTransactionDetails(context, extras);
            handled = true;
        }

        if ("TRSA".equals(action_loc_key)) {
            openTransactionDetails(context, extras);
            handled = true;
        }

        if ("TRUA".equals(action_loc_key)) {
            openTransactionDetails(context, extras);
            handled = true;
        }


        // Unclaimed keys are rebroadcast through the app-local LocalBroadcastManager with all
        // original extras, so a receiver in the host app can handle them.
        if (!handled) {
            Log.i(TAG, "process: action_loc_key={} not handled", action_loc_key);
            Intent launch = new Intent(SdkIntent.ACTION_OPEN_NOTIFICATION);
            launch.putExtras(extras);
            LocalBroadcastManager.getInstance(context).sendBroadcast(launch);
        }

        return handled;
    }

    /**
     * Reacts only to MIA and forwards the intent itself to the meet join. The intent must be
     * non-null, because only its extras are checked.
     */
    public static void processCallingUI(Intent intent) {
        Log.d(TAG, "processCallingUI");
        //check intent
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String action_loc_key = extras.getString(ACTION_LOC);
        //For Meet invitation
        if ("MIA".equals(action_loc_key)) {
            handleMeetInvitation(intent, extras);
        }
    }

    /**
     * Used for BIA and CDA. Looks up the local UserBinder for board_id. The expired alert shows
     * when the lookup returns null or fails; nothing happens when the binder exists. The alert
     * uses the captured context, so that context must still be usable when the callback runs.
     */
    private static void showInvitationExpired(Context context, Bundle extras) {
        Log.d(TAG, "onBIA(), " + extras);
        String binderIdToInvite = extras.getString("board_id");
        BinderUtil.getUserBinderFromBinderId(binderIdToInvite, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder == null) {
                    MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
            }
        });
    }

    private static void handleMva(Context context, Bundle extras) {
        Log.d(TAG, "onMVA(), " + extras);
        String boardID = extras.getString("board_id");
        if (TextUtils.isEmpty(boardID)) {

        }
    }

    /**
     * Reads object.user.call_logs[0].call_id from the request JSON, then fetches the full call-log
     * list and looks for that id. The incoming-call screen opens only if the matching entry's Call
     * state is RINGING. The loop stops at the first match, so an answered or ended call shows
     * nothing. A missing key makes getJSON* throw JSONException, which is printed and swallowed.
     */
    private static void openIncomingCall(Context context, Bundle extras) {
        if (extras == null) {
            Log.w(TAG, "onACA: no extras");
            return;
        }
        String request = extras.getString("request");
        Log.i(TAG, "onACA: request={}", request);
        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject jsonObject = new JSONObject(request);
                JSONObject jsonObjInner = jsonObject.getJSONObject("object");
                if (jsonObjInner != null) {
                    JSONObject jsonUser = jsonObjInner.getJSONObject("user");
                    if (jsonUser != null) {
                        JSONArray jsonArray;
                        jsonArray = jsonUser.getJSONArray("call_logs");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonCall = jsonArray.getJSONObject(0);
                            if (jsonCall != null) {
                                String callId = jsonCall.getString("call_id");
                                // If the factory yields no interactor, the notification is dropped
                                // without any message.
                                UserCallLogsInteractor interactor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                                if (interactor != null) {
                                    interactor.retrieveCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                                        @Override
                                        public void onCompleted(List<UserCallLog> list) {
                                            if (list != null) {
                                                for (UserCallLog log : list) {
                                                    if (StringUtils.equals(callId, log.getCallId())) {
                                                        Call call = new Call(log);
                                                        if (call.getState() == CallState.RINGING) {
                                                            Navigator.navigateToIncomingCall(context, call, null);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            Log.e(TAG, "onACA: errorCode={}, message={}", errorCode, message);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes one of two paths depending on AndroidUtils.isSiteNameEnabled. In site-name mode, any
     * non-empty userId triggers a lookup of that account's meet, and ringing starts unless the
     * meet is missing or ended. Otherwise the invitation must be for the last signed-in user. A
     * linked client looks the meet up directly, while an unlinked client first gets an anonymous
     * user and then queries the meet anonymously. An empty userId, or a mismatched one outside
     * site-name mode, does nothing. data must be non-null.
     */
    private static void joinMeet(Intent intent, MeetNotificationData data) {
        Log.d(TAG, "joinMeet data={}", data);
        if (AndroidUtils.isSiteNameEnabled(ApplicationDelegate.getContext())) {
            if (!TextUtils.isEmpty(data.userId)) {
                Log.d(TAG, "joinMeet: meet from another account");
                LiveMeetManager.getInst().retrieveMeetBinder(data.userId, data.sessionKey, new Interactor.Callback<MeetBinderObject>() {
                    @Override
                    public void onCompleted(MeetBinderObject meetBinderObject) {
                        if (meetBinderObject == null || meetBinderObject.isMeetEnded()) {
                            Log.w(TAG, "joinMeet: meet is ended!");
                            return;
                        }
                        // fromNormalMIA is forwarded only on this path.
                        RingManager.getInstance().startRing(meetBinderObject, data.userId, false, data.fromNormalMIA);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "retrieveMeetBinder(), errorCode={}, message={}", errorCode, message);
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(data.userId) && TextUtils.equals(data.userId, ApplicationDelegate.getLastUserId())) {
                Log.d(TAG, "joinMeet: meet from current account");
                //current account
                if (MEPClient.isLinked()) {
                    LiveMeetManager.getInst().retrieveMeetBinder(data.sessionKey, true, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(TAG, "retrieveMeetBinder(), meet={}", userBinder);
                            if (userBinder != null && !userBinder.isMeetEnded()) {
                                RingManager.getInstance().startRing(userBinder, data.userId, false);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "retrieveMeetBinder(), errorCode={}, message={}", errorCode, message);
                            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                        }
                    });
                } else {
                    //get anonymous user
                    MyProfileInteractorImpl.getInstance().getAnonymousUser(new Interactor.Callback<String>() {
                        @Override
                        public void onCompleted(String s) {
                            // The anonymous user string from the first call is the second argument
                            // here, so the two lookups must run in this order.
                            InteractorFactory.getInstance().makeUserBindersInteractor().queryMeetAnonymous(data.sessionKey, s, new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder userBinder) {
                                    Log.d(TAG, "queryMeetAnonymous(), meet={}", userBinder);
                                    if (userBinder != null && !userBinder.isMeetEnded()) {
                                        RingManager.getInstance().startRing(userBinder, data.userId, false);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "queryMeetAnonymous(), errorCode={}, message={}", errorCode, message);
                                    // When the session for the base domain has timed out, the
                                    // timeout check runs with joinMeet's intent instead of showing
                                    // the toast. That intent is null on the process() and retry
                                    // paths.
                                    if (AccountManager.isSessionTimedOut(ChatClientDelegateImpl.getInstance().getBaseDomain())) {
                                        MEPUIUtil.forceCheckingSessionTimeout(intent);
                                    } else {
                                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String s) {
                            Log.e(TAG, "getAnonymousUser(), errorCode={}, message={}", errorCode, s);
                            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                        }
                    });
                }
            }
        }
    }

    /**
     * Counts offline polls for the pending meet join. It is reset by each new invitation and on a
     * successful poll.
     */
    private static int retryCount;
    /**
     * Bound to the main looper, so polls and the joinMeet they trigger run on the UI thread. At
     * most one join is pending, because each invitation removes queued code-1 messages first.
     */
    private static Handler retryHandler = new MeetRetryHandler(Looper.getMainLooper());

    /**
     * Returns silently for a null context. Each call builds its own BinderInteractorImpl, shows
     * the progress HUD and loads the board. Every callback outcome dismisses the HUD and cleans up
     * the interactor. On success, the loaded binder is copied into a UserBinderVO, wrapped with
     * Parceler and broadcast locally as ACTION_OPEN_CHAT. On failure or error, nothing opens and
     * no message is shown.
     */
    private static void openBinder(Context context, String boardId, Bundle extras) {
        if (context == null) {
            return;
        }
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        BinderInteractor.EmptyOnBinderCallback callback = new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean quit) {
                MXProgressHUD.dismiss();
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(binderInteractor.getUserBinder());

                Intent launch = new Intent(SdkIntent.ACTION_OPEN_CHAT);
                launch.putExtra("UserBinderVO", Parcels.wrap(binderVO));
                if (extras != null) {
                    // Caller params such as type and feed_sequence are merged into the same
                    // intent, next to the UserBinderVO extra.
                    launch.putExtras(extras);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(launch);
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
                MXProgressHUD.dismiss();
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {
                MXProgressHUD.dismiss();
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }
        };
        // init registers the callback before load starts; whichever callback runs dismisses the
        // HUD shown next.
        binderInteractor.init(callback);
        MXProgressHUD.show(context);

        binderInteractor.load(boardId, null);
    }

    /**
     * Cancels any earlier pending retry first, so only the newest invitation is retried. If the
     * session key equals the meet already in progress, the floating meet view is exited and
     * nothing is joined. This also happens when both values are null, since Objects.equals(null,
     * null) is true. When the SDK reports OFFLINE, it signals a foreground entry and schedules the
     * first poll in 3 s. Any other state joins at once.
     */
    private static void handleMeetInvitation(Intent i, Bundle extras) {
        Log.d(TAG, "onMIA(), " + extras);
        retryCount = 0;
        retryHandler.removeMessages(1);
        String sessionKey = extras.getString(SESSION_ID);
        String userId = extras.getString(USER_ID);

        if (Objects.equals(sessionKey, LiveMeetManager.getInst().getMeetId())) {
            UIDevice.exitFloating();
            return;
        }

        final MeetNotificationData data = new MeetNotificationData();
        data.sessionKey = sessionKey;
        data.userId = userId;
        data.fromNormalMIA = extras.getBoolean("fromNormalMIA", false);

        if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE) {
            SdkFactory.getBinderSdk().statisticUserEnterForground();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = data;
            retryHandler.sendMessageDelayed(msg, 3000);
            return;
        }

        joinMeet(i, data);
    }
}
