/*
 * Checks the SDK's handling of remote pushes against a signed-in session. Each test builds a push
 * as an Intent with string extras and passes it through MEPClient: recognition, message text,
 * parsing into a target map, and registration of a device token. The first test then relaunches
 * the same intent as MXRemoteNotificationActivity. It waits for the chat to be handed on through a
 * local broadcast. Results of asynchronous calls land in ApiOutcome holders, so the SDK is idled
 * before they are read.
 */
package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notifications: a push for a conversation is recognised, its text made, its target parsed, and a tap on it
 * (MXRemoteNotificationActivity, the notification's click target) loads the conversation from the core and
 * hands it to the app to open.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    @After
    public void tearDown() {
        // Most tests open with signIn and expect "linked", so the session is ended after every
        // test to keep one test's sign-in from carrying into the next.
        JobFixture.signOut();
    }

    @Test
    public void pushOpensItsConversation() throws Exception {
        // signIn reports its state as a string; anything but "linked" stops the test here, before
        // a push is tied to a user id that does not exist.
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> registered = new ApiOutcome<>();
        MEPClient.registerNotification("device-token-1", registered);
        // Registration answers through the outcome later, so the SDK is idled before result is
        // read; without the idle, result would still be unset.
        SignedInSdk.idle(100);
        assertEquals("done", registered.result);
        ApiOutcome<MEPChat> chat = new ApiOutcome<>();
        MEPClient.createChatRepo().createGroupChat("Plans", chat);
        SignedInSdk.idle(500);
        // The id of the newly created chat is used both as board_id and inside the request JSON,
        // so the push points at a conversation that really exists.
        String binderId = chat.value.getId();

        // the push as the app's messaging service gets it
        Intent push = new Intent();
        push.putExtra("belrazo", "1");
        push.putExtra("action_loc_key", "BCA");
        push.putExtra("arg1", "Bob");
        push.putExtra("arg2", "Plans");
        push.putExtra("board_id", binderId);
        push.putExtra("user_id", SdkFactory.getBinderSdk().getUserId());
        // The request JSON carries the same board id plus one feed with sequence 3; parsing below
        // must read "3" from it as the feed sequence.
        push.putExtra("request", "{\"object\":{\"board\":{\"id\":\"" + binderId + "\",\"feeds\":[{\"sequence\":3}]}}}");

        assertTrue(MEPClient.isMEPNotification(push));
        // The expected text puts arg1 and arg2 into the message for this action_loc_key, which
        // shows the text is built from the push's own extras.
        assertEquals("Bob changed the conversation name to Plans",
                MEPClient.getNotificationMessageText(RuntimeEnvironment.getApplication(), push));
        Map<String, String> target = parse(push);
        assertEquals(binderId, target.get(MEPClient.MEP_NOTIFICATION_CHAT_ID_KEY));
        assertEquals("3", target.get(MEPClient.MEP_NOTIFICATION_FEED_SEQUENCE_KEY));

        // the user taps it: the conversation is loaded and handed on to be opened
        final List<Intent> opened = new ArrayList<>();
        // The receiver is registered before the activity is built, so the ACTION_OPEN_CHAT
        // broadcast sent while the tap is handled is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter(SdkIntent.ACTION_OPEN_CHAT));
        // The push intent itself becomes the launch intent, so the activity sees exactly the
        // extras a notification tap would carry.
        push.setClass(RuntimeEnvironment.getApplication(), MXRemoteNotificationActivity.class);
        MXRemoteNotificationActivity tap = Robolectric.buildActivity(MXRemoteNotificationActivity.class, push).setup().get();
        SignedInSdk.idle(1000);
        // The tap activity finishes itself once it has handed the chat on, and exactly one open
        // request is broadcast.
        assertTrue(tap.isFinishing());
        assertEquals(1, opened.size());
        // The chat travels as a Parceler-wrapped UserBinderVO under UserBinderVO.NAME; unwrapping
        // it checks both its id and its name.
        UserBinderVO vo = Parcels.unwrap(opened.get(0).getParcelableExtra(UserBinderVO.NAME));
        assertEquals(binderId, vo.toUserBinder().getBinderId());
        assertEquals("Plans", vo.toUserBinder().getName());
    }

    /** A tap on a push whose conversation is gone: the spinner shown while it loads goes away. */
    @Test
    public void pushForAGoneConversationLeavesNoSpinner() {
        assertEquals("linked", SignedInSdk.signIn());
        // B999 names no conversation the signed-in user has, so loading it fails while the spinner
        // is up.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MXRemoteNotificationActivity.class)
                .putExtra("belrazo", "1").putExtra("action_loc_key", "BCA").putExtra("board_id", "B999")
                .putExtra("user_id", SdkFactory.getBinderSdk().getUserId());
        Robolectric.buildActivity(MXRemoteNotificationActivity.class, push).setup();
        SignedInSdk.idle(1000);
        assertFalse(MXProgressHUD.isShowing());
    }

    /** A privacy push that lacks the original key gets the generic text instead of crashing. */
    @Test
    public void privacyPushWithoutOriginalKeyGetsTheGenericText() {
        // The push has neither a board nor a user id, only the SDK marker and the privacy flag.
        Intent push = new Intent().putExtra("belrazo", "1").putExtra("is_privacy", "true");
        assertEquals("You've got a new message",
                MEPClient.getNotificationMessageText(RuntimeEnvironment.getApplication(), push));
    }

    /**
     * Fails the calling test unless parsing succeeds, and returns the parsed target map. The
     * result is read with no idle, so parseRemoteNotification must answer before it returns.
     */
    private static Map<String, String> parse(Intent push) {
        ApiOutcome<Map<String, String>> parsed = new ApiOutcome<>();
        MEPClient.parseRemoteNotification(push, parsed);
        assertEquals("done", parsed.result);
        return parsed.value;
    }

    @Test
    public void onlyTheUsersOwnPushesAreTakenAndAMeetPushNamesTheMeet() {
        assertEquals("linked", SignedInSdk.signIn());
        // A meet push whose request names a session key as well as the board.
        Intent push = new Intent().putExtra("action_loc_key", "MIA").putExtra("board_id", "B1")
                .putExtra("request", "{\"object\":{\"session\":{\"session_key\":\"123456789\",\"original_board_id\":\"B1\"}}}");
        assertFalse(MEPClient.isMEPNotification(push));   // not marked as the SDK's
        // The SDK marker alone is not enough: user_id U999 is not the signed-in user, so the push
        // is still refused.
        push.putExtra("belrazo", "1").putExtra("user_id", "U999");
        assertFalse(MEPClient.isMEPNotification(push));   // another user's
        push.putExtra("user_id", SdkFactory.getBinderSdk().getUserId());
        assertTrue(MEPClient.isMEPNotification(push));

        // a meet invitation names the meet (the session key wins over the board), never a chat
        Map<String, String> meet = parse(push);
        // The session key from the request becomes the meet id, and the push is reported as a
        // started meet.
        assertEquals("123456789", meet.get(MEPClient.MEP_NOTIFICATION_MEET_ID_KEY));
        assertEquals("true", meet.get(MEPClient.MEP_NOTIFICATION_MEET_STARTED_KEY));
        assertFalse(meet.containsKey(MEPClient.MEP_NOTIFICATION_CHAT_ID_KEY));
        // a malformed request field falls back to the push's own board_id
        assertEquals("B1", parse(new Intent().putExtra("board_id", "B1").putExtra("request", "{not json"))
                .get(MEPClient.MEP_NOTIFICATION_CHAT_ID_KEY));
    }

    @Test
    public void registeringNeedsATokenAndALinkedUserAndParsingAPush() {
        // Each failure here is reported through the outcome right away, since result is read
        // without idling.
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> registered = new ApiOutcome<>();
        MEPClient.registerNotification("", registered);
        // An empty token is refused with the object-not-found code and its own message, not the
        // error's stock message.
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " invalid device token", registered.result);
        ApiOutcome<Map<String, String>> parsed = new ApiOutcome<>();
        MEPClient.parseRemoteNotification(null, parsed);
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " " + MEPSDKError.MEPObjectNotFoundError.getMessage(),
                parsed.result);

        // Unlinks locally with no callback, then idles so the unlink has taken effect before
        // registering again.
        MEPClient.localUnlink(null);
        SignedInSdk.idle(300);
        MEPClient.registerNotification("device-token-1", registered);
        assertEquals("error " + MEPSDKError.MEPNotLinkedError.getCode() + " " + MEPSDKError.MEPNotLinkedError.getMessage(), registered.result);
    }
}
