/*
 * Joins meets as a guest with no signed-in user. setUp grants the microphone and prepares the SDK
 * without linking a user. joinAsGuest then calls MEPClient.joinMeetAnonymously with a fixed name
 * and e-mail and returns the outcome string once the idle has passed. Meets are started for
 * another user through CoreStandIn, and LiveMeetManager's singleton is read to check the guest's
 * roster and the meet state.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.meet.model.Meet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A guest joins another user's meet with no user linked: MEPClient.joinMeetAnonymously (JoinMeetWithAnonymousUser,
 * LiveMeetManager) under the name and e-mail given, to the meet screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestMeetJobTest {

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setUp rather than signIn: no user is linked, which is what makes the joins below
        // anonymous.
        SignedInSdk.setUp();
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void joinAsGuest() throws Exception {
        String meetId = CoreStandIn.startMeetOf("bob@example.com", "Review");
        assertEquals("done", joinAsGuest(meetId, null));
        Activity meet = SignedInSdk.startNextFromApp();
        assertTrue(meet instanceof LiveMeetActivity);
        // The guest is listed under the given name with "(Me)", beside the host.
        assertTrue(ScreenViews.texts(meet).containsAll(Arrays.asList("Grace (Me)", "bob")));
        SessionRoster me = (SessionRoster) LiveMeetManager.getInst().getMyRoster();
        // The guest's roster is anonymous, not the host, and carries the e-mail given to the join.
        assertTrue(me.isAnonymous() && !me.isHost());
        assertEquals("grace@example.org", me.getEmail());
        JobFixture.Result<Meet> asGuest = new JobFixture.Result<>();
        // getMeetObj reports through the Result callback, so its value is read only after the
        // idle.
        LiveMeetManager.getInst().getMeetObj(asGuest);   // the meet, as the guest's anonymous user reads it
        SignedInSdk.idle(500);
        assertEquals("Review", asGuest.value.getTopic());

        meet.findViewById(R.id.btn_end_meet).performClick();   // leaves: bob hosts it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(2000);
        // Once the guest has left, no meet is in progress on this device.
        assertFalse(LiveMeetManager.isMeetInProgress());

        // the next guest on the device joins another meet under their own name
        ApiOutcome<Void> next = new ApiOutcome<>();
        // This join gives a name only, with no e-mail or password, and the roster must take the
        // new name rather than the earlier guest's.
        MEPClient.joinMeetAnonymously(CoreStandIn.startMeetOf("dan@example.com", "Demo"), "Hugo", null, null, next);
        SignedInSdk.idle(3000);
        assertEquals("Hugo", LiveMeetManager.getInst().getMyRoster().getName());
    }

    /** A meet with a password takes a guest with that password only. */
    @Test
    public void guestPassword() {
        String meetId = CoreStandIn.startMeetOf("bob@example.com", "Review");
        CoreStandIn.setMeetPassword(meetId, "4711");
        // A wrong password fails with code 112 and leaves no meet in progress; the right one then
        // joins.
        assertEquals("error 112 incorrect meet password", joinAsGuest(meetId, "1234"));
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertEquals("done", joinAsGuest(meetId, "4711"));
        assertEquals("Grace", LiveMeetManager.getInst().getMyRoster().getName());
    }

    private static String joinAsGuest(String meetId, String password) {
        ApiOutcome<Void> joined = new ApiOutcome<>();
        MEPClient.joinMeetAnonymously(meetId, "Grace", "grace@example.org", password, joined);
        // The idle lets the join's outcome arrive before result is read; the caller gets "done" or
        // the error string.
        SignedInSdk.idle(3000);
        return joined.result;
    }
}
