package com.belrazo.sdk2.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHandler;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/**
 * Phone and UC calls of sdk2's ChatClientImpl: a call to a user (startCall) or a number (startPBXCall) starts a call
 * meet, logs the outgoing call and hands on its call session; an incoming call rings on IncomingCallActivity, which
 * joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void callAUser() throws Exception {
        UserBinder chat = JobFixture.startConversation("bob@example.com");
        UserImpl bob = new UserImpl(JobFixture.member(chat, "bob"));
        ApiOutcome<CallSession> started = new ApiOutcome<>();
        ChatClientImpl.getInstance().startCall(bob, started);
        SignedInSdk.idle(3000);
        assertEquals("done", started.result);
        assertEquals(CallState.INITIALIZED, started.value.getCallState());

        Call logged = onlyCall();
        assertTrue(logged.isOutgoing());
        assertEquals(bob.getUserObject().getUserId(), logged.getPeerUserId());
        assertEquals(LiveMeetManager.getInst().getMeetId(), logged.getMeetId());
        ApiOutcome<UserBinder> meet = new ApiOutcome<>();
        UserBinderUtils.queryMeetByMeetId(logged.getMeetId(), meet);
        SignedInSdk.idle(300);
        assertTrue(meet.value.isUCMeet());   // its meet is tagged a call, as the callee's ring reads it
    }

    /** A number is dialled without its formatting; a second call waits until the first one is over. */
    @Test
    public void callANumber() throws Exception {
        ApiOutcome<CallSession> started = new ApiOutcome<>();
        ChatClientImpl.getInstance().startPBXCall("+1 (555) 0100", started);
        SignedInSdk.idle(3000);
        assertEquals("done", started.result);
        assertEquals("+15550100", onlyCall().getPeerSipAddress());

        ApiOutcome<CallSession> second = new ApiOutcome<>();
        ChatClientImpl.getInstance().startPBXCall("+1 555 0199", second);
        assertEquals("error -3000 Existing call session", second.result);
    }

    /** Hung up by its caller before it is answered, the call is cancelled and its meet is left. */
    @Test
    public void hangUpACallToANumber() throws Exception {
        ApiOutcome<CallSession> started = new ApiOutcome<>();
        ChatClientImpl.getInstance().startPBXCall("+1 555 0100", started);
        SignedInSdk.idle(3000);
        ApiOutcome<String> hungUp = new ApiOutcome<>();
        started.value.hangup(hungUp);
        SignedInSdk.idle(1000);
        assertEquals("done", hungUp.result);
        assertEquals(CallState.CANCELED, onlyCall().getState());
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** A call placed with no callback is still logged and held as the call session. */
    @Test
    public void callANumberWithoutCallback() throws Exception {
        ChatClientImpl.getInstance().startPBXCall("+1 555 0100", null);
        SignedInSdk.idle(3000);
        assertTrue(onlyCall().isOutgoing());

        ApiOutcome<CallSession> second = new ApiOutcome<>();
        ChatClientImpl.getInstance().startPBXCall("+1 555 0199", second);
        assertEquals("error -3000 Existing call session", second.result);
    }

    @Test
    public void incomingCall() throws Exception {
        ActivityController<IncomingCallActivity> ring = ringFromBob();
        assertTrue(ScreenViews.texts(ring.get()).containsAll(List.of("bob", "Decline", "Accept")));

        ring.get().findViewById(R.id.dialpad_floating_action_button2).performClick();   // accept
        SignedInSdk.idle(3000);
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(onlyCall().getMeetId(), LiveMeetManager.getInst().getMeetId());
        assertTrue(onlyCall().getState() == CallState.CONNECTING || onlyCall().getState() == CallState.CONNECTED);
        ring.destroy();   // finished, as Android ends it
    }

    /** Declined, the call is over and its ringing screen closes. */
    @Test
    public void declineIncomingCall() throws Exception {
        ActivityController<IncomingCallActivity> ring = ringFromBob();
        ring.get().findViewById(R.id.dialpad_floating_action_button).performClick();   // decline
        SignedInSdk.idle(1000);
        assertEquals(CallState.DECLINED, onlyCall().getState());
        assertTrue(ring.get().isFinishing());
        ring.destroy();
    }

    /** Bob's call, ringing on IncomingCallActivity. */
    private static ActivityController<IncomingCallActivity> ringFromBob() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the device's ringtone
        ChatClientImpl.getInstance().setCallEventListener(PBXCallManager.getInstance());   // the host app's part
        String callId = CoreStandIn.callFrom("bob@example.com");
        SignedInSdk.idle(1000);

        Intent notification = new Intent();   // the call's push notification, tapped
        notification.putExtra(MXNotificationHandler.ACTION_LOC, "ACA");
        notification.putExtra("request", "{\"object\":{\"user\":{\"call_logs\":[{\"call_id\":\"" + callId + "\"}]}}}");
        MXNotificationHandler.process(RuntimeEnvironment.getApplication(), notification);
        SignedInSdk.idle(1000);
        Intent ring = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingCallActivity.class, ring).setup();
    }

    /** The user's one call log, as the call-log interactor reads it. */
    private static Call onlyCall() {
        JobFixture.Result<List<UserCallLog>> listed = new JobFixture.Result<>();
        InteractorFactory.getInstance().makeUserCallLogsInteractor().retrieveCallLogs(listed);
        SignedInSdk.idle(300);
        assertEquals(1, listed.value.size());
        return new Call(listed.value.get(0));
    }
}
