package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ring of a meet another user started and invited the user to: MEPClient.showMeetRinger, RingManager,
 * MeetRingActivity with MeetRingPresenterImpl; accepting joins the meet, declining dismisses the ring.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetRingJobTest {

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
    public void ringAndAccept() throws Exception {
        String meetId = CoreStandIn.startMeetOf("bob@example.com", "Review");
        ApiOutcome<Void> rung = new ApiOutcome<>();
        MEPClient.showMeetRinger(meetId, rung);
        SignedInSdk.idle(1000);
        assertEquals("done", rung.result);
        Activity ring = SignedInSdk.startNextFromApp();
        assertTrue(ring instanceof MeetRingActivity);
        assertTrue(ScreenViews.texts(ring).contains("Review"));

        ring.findViewById(R.id.btn_accept).performClick();
        SignedInSdk.idle(2000);
        Activity meet = SignedInSdk.startNext(ring);
        assertTrue(meet instanceof LiveMeetActivity);
        assertTrue(ScreenViews.texts(meet).containsAll(java.util.Arrays.asList("ada (Me)", "bob")));
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());

        meet.findViewById(R.id.btn_end_meet).performClick();   // leaves: bob hosts it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(2000);
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** Only a meet in progress rings, and not for its host; a declined ring closes and joins nothing. */
    @Test
    public void ringRules() throws Exception {
        ApiOutcome<Void> noId = new ApiOutcome<>();
        MEPClient.showMeetRinger("", noId);
        assertEquals("error 105 object not found", noId.result);

        String meetId = CoreStandIn.startMeetOf("bob@example.com", "Review");
        ApiOutcome<Void> rung = new ApiOutcome<>();
        MEPClient.showMeetRinger(meetId, rung);
        SignedInSdk.idle(1000);
        Activity ring = SignedInSdk.startNextFromApp();
        ring.findViewById(R.id.btn_decline).performClick();
        SignedInSdk.idle(1000);
        assertTrue(ring.isFinishing());
        assertNull(Shadows.shadowOf(ring).getNextStartedActivity());
        assertFalse(LiveMeetManager.isMeetInProgress());

        CoreStandIn.endMeetOf("bob@example.com", meetId);
        ApiOutcome<Void> ended = new ApiOutcome<>();
        MEPClient.showMeetRinger(meetId, ended);
        SignedInSdk.idle(1000);
        assertEquals("error 106 meet already ended", ended.result);
    }
}
