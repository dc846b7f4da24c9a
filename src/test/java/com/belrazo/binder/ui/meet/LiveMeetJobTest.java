package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsListView;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.screenshare.MxScreenShareProviderImpl;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Meetings: MEPClient.startMeet and joinMeet through LiveMeetManager to the meet screen (LiveMeetActivity), and the
 * in-meeting controls of its footer on the media stand-ins: audio join/mute/unmute, video on, end or leave.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetJobTest {

    @Before
    public void setUp() {
        // The device's part: the user granted microphone and camera, and there is a front camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void startMeet() throws Exception {
        ApiOutcome<String> started = startMeet("Standup");
        assertEquals("done", started.result);
        Activity meet = SignedInSdk.startNextFromApp();
        assertTrue(meet instanceof LiveMeetActivity);
        assertTrue(ScreenViews.texts(meet).contains("ada (Me)"));

        UserBinder stored = meet(started.value);
        assertTrue(stored.isMeet() && stored.isMeetStarted() && !stored.isMeetEnded());
        assertEquals("Standup", stored.getMeetTopic());
        assertTrue(LiveMeetManager.getInst().isHost());
        endMeet(meet);
    }

    @Test
    public void inMeetingControls() throws Exception {
        ApiOutcome<String> started = startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        View audio = meet.findViewById(R.id.btn_voice);
        View video = meet.findViewById(R.id.btn_video);

        audio.performClick();   // joins the audio (VoIP), unmuted
        SignedInSdk.idle(1000);
        assertEquals("unmuted", audio.getContentDescription());
        audio.performClick();
        SignedInSdk.idle(1000);
        assertEquals("muted", audio.getContentDescription());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
        audio.performClick();
        SignedInSdk.idle(1000);
        assertEquals("unmuted", audio.getContentDescription());

        assertEquals("muted", video.getContentDescription());
        video.performClick();   // joins the video and opens the front camera
        SignedInSdk.idle(1000);
        assertEquals("unmuted", video.getContentDescription());
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());

        endMeet(meet);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertTrue(meet(started.value).isMeetEnded());
    }

    /** The host records from the footer's more menu: started, the indicator shows; stopped, it pauses. */
    @Test
    public void recording() throws Exception {
        startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        assertEquals(MxSession.RecordingStatus.None, LiveMeetManager.getInst().getRecordingStatus());
        chooseMore(meet, "Start Record");
        assertEquals(MxSession.RecordingStatus.Started, LiveMeetManager.getInst().getRecordingStatus());
        assertEquals(View.VISIBLE, meet.findViewById(R.id.iv_rec_indication).getVisibility());

        chooseMore(meet, "Stop Recording");
        assertEquals(MxSession.RecordingStatus.Paused, LiveMeetManager.getInst().getRecordingStatus());
        assertEquals(View.INVISIBLE, meet.findViewById(R.id.iv_rec_indication).getVisibility());
        endMeet(meet);
    }

    /** The meet's chat draws the user's own message as theirs and the host's as another's, with the host's name. */
    @Test
    public void chatInMeet() throws Exception {
        Activity meet = join(CoreStandIn.startMeetOf("bob@example.com", "Review"));
        View chatButton = meet.findViewById(R.id.btn_livechat);
        (chatButton.isShown() ? chatButton : meet.findViewById(R.id.btn_foot_chat)).performClick();
        SignedInSdk.idle(500);
        ((EditText) meet.findViewById(R.id.et_comments)).setText("Hello all");
        meet.findViewById(R.id.btn_send).performClick();
        SignedInSdk.idle(1000);
        CoreStandIn.postAs("bob@example.com", LiveMeetManager.getInst().getMeetBinderId(), "Hi ada");
        SignedInSdk.idle(1000);

        ListView messages = ScreenViews.find(meet.findViewById(R.id.livechat_holder), ListView.class);
        assertEquals(2, messages.getCount());
        assertEquals(0, messages.getAdapter().getItemViewType(0));   // own text
        assertEquals(1, messages.getAdapter().getItemViewType(1));   // another's text
        assertTrue(ScreenViews.texts(messages).toString().contains("bob - "));
    }

    @Test
    public void joinMeet() throws Exception {
        String meetId = CoreStandIn.startMeetOf("bob@example.com", "Review");
        Activity meet = join(meetId);
        assertTrue(ScreenViews.texts(meet).contains("ada (Me)"));
        assertTrue(ScreenViews.texts(meet).contains("bob"));
        assertFalse(LiveMeetManager.getInst().isHost());

        // Not the host: the footer's end button leaves the meet, which goes on.
        meet.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(2000);
        assertFalse(LiveMeetManager.isMeetInProgress());
        UserBinder stored = meet(meetId);
        assertTrue(stored.isMeetStarted() && !stored.isMeetEnded());
    }

    /** One meet at a time; a meet that is not there or has ended cannot be joined. */
    @Test
    public void meetRules() throws Exception {
        ApiOutcome<Void> unknown = new ApiOutcome<>();
        MEPClient.joinMeet("999999999", unknown);
        SignedInSdk.idle(1500);
        assertEquals("error 105 object not found", unknown.result);

        String bobsMeet = CoreStandIn.startMeetOf("bob@example.com", "Review");
        startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        ApiOutcome<String> second = startMeet("Another");
        assertEquals("error 113 Unable to join the meeting. Another meeting is in progress.", second.result);
        ApiOutcome<Void> other = new ApiOutcome<>();
        MEPClient.joinMeet(bobsMeet, other);
        assertEquals("error 113 Unable to join the meeting. Another meeting is in progress.", other.result);
        String mine = LiveMeetManager.getInst().getMeetId();
        endMeet(meet);

        ApiOutcome<Void> ended = new ApiOutcome<>();
        MEPClient.joinMeet(mine, ended);
        SignedInSdk.idle(1500);
        assertEquals("error 106 meet already ended", ended.result);
    }

    /** A call started in a scheduled meet that the server will not tag as a call (the user is its viewer) fails. */
    @Test
    public void callInMeetRefused() throws Exception {
        long start = System.currentTimeMillis() + 3600_000L;
        String binderId = CoreStandIn.scheduleMeetOf("bob@example.com", "Review", start, start + 3600_000L);
        CoreStandIn.changeMyRoleAs("bob@example.com", binderId, 100);
        UserBinder meet = UserBinderUtils.getUserBinder(binderId);
        ApiOutcome<CallSession> call = new ApiOutcome<>();
        LiveMeetManager.getInst().startAudioCall(meet, new UserImpl(JobFixture.member(meet, "bob")), "Review",
                new CallModel.CallConfig(), call);
        SignedInSdk.idle(2000);
        assertEquals("error 403 a viewer cannot tag the binder", call.result);
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /**
     * Guests knock at the host's meet: the notice names one guest with deny and approve, and the host lets them in;
     * two at once are named together, and let in from the participants.
     */
    @Test
    public void knock() throws Exception {
        ApiOutcome<String> started = startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        String gina = CoreStandIn.knock(started.value, "Gina");
        SignedInSdk.idle(1000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Gina is waiting to join your meeting", "Deny", "Approve"),
                ScreenViews.texts(notice.getWindow().getDecorView()));
        ScreenViews.find(notice.getWindow().getDecorView(), "Approve").performClick();
        SignedInSdk.idle(1000);
        assertFalse(notice.isShowing());
        String meetBinder = LiveMeetManager.getInst().getMeetBinderId();
        assertEquals(Constants.WaitingStatus.approved,
                new SessionRoster(SdkFactory.getBinderSdk(), meetBinder, gina).getWaitingStatus());

        String hal = CoreStandIn.knock(started.value, "Hal");
        CoreStandIn.knock(started.value, "Ivy");
        SignedInSdk.idle(1000);
        View both = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Hal and Ivy want to join your meeting", ScreenViews.texts(both).get(0));
        View view = ScreenViews.find(both, "View");   // the participants, where they wait to be let in
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        SignedInSdk.idle(500);
        Activity participants = SignedInSdk.startNext(meet);
        assertTrue(ScreenViews.texts(participants).containsAll(Arrays.asList("Hal", "Ivy", "Waiting to join")));
        participants.findViewById(R.id.iv_participant_participant_approve).performClick();
        SignedInSdk.idle(1000);
        assertEquals(Constants.WaitingStatus.approved,
                new SessionRoster(SdkFactory.getBinderSdk(), meetBinder, hal).getWaitingStatus());
        endMeet(meet);
    }

    /** Two guests wait; the host denies the first from the participants: only that one is denied. */
    @Test
    public void denyOneOfTwoGuests() throws Exception {
        ApiOutcome<String> started = startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        String hal = CoreStandIn.knock(started.value, "Hal");
        String ivy = CoreStandIn.knock(started.value, "Ivy");
        SignedInSdk.idle(1000);
        chooseMore(meet, "Participants");
        SignedInSdk.startNext(meet).findViewById(R.id.iv_participant_deny).performClick();
        SignedInSdk.idle(1000);
        String meetBinder = LiveMeetManager.getInst().getMeetBinderId();
        List<Constants.WaitingStatus> statuses = Arrays.asList(
                new SessionRoster(SdkFactory.getBinderSdk(), meetBinder, hal).getWaitingStatus(),
                new SessionRoster(SdkFactory.getBinderSdk(), meetBinder, ivy).getWaitingStatus());
        assertTrue(statuses.toString(), statuses.contains(Constants.WaitingStatus.denied)
                && statuses.contains(Constants.WaitingStatus.pending));
        endMeet(meet);
    }

    /**
     * The host shares the screen from the footer's share menu: nothing starts while the system's capture consent is
     * refused; once given, the capture service holds it, the screen share starts and the meet screen makes way.
     */
    @Test
    public void shareScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);   // the device lets the meet float over the shared screen
        startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        ScreenShareService service = Robolectric.buildService(ScreenShareService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(meet, ScreenShareService.class), service.onBind(null));

        Intent consent = askToShareScreen(meet);
        Shadows.shadowOf(meet).receiveResult(consent, Activity.RESULT_CANCELED, null);
        SignedInSdk.idle(500);
        assertNull(LiveMeetManager.getInst().getScreenShareProvider());

        consent = askToShareScreen(meet);
        Shadows.shadowOf(meet).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ScreenShareService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        service.onStartCommand(started, 0, 1);   // the system starts the capture service the meet asked for
        SignedInSdk.idle(2000);
        assertTrue(((MxScreenShareProviderImpl) LiveMeetManager.getInst().getScreenShareProvider()).isComponentValid());
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter());
        assertTrue(meet.isFinishing());
    }

    /**
     * The host app shows the meet itself and keeps it on screen when sharing starts (its switch-to-floating
     * listener); the screen is turned while the host shares, and after she stops, sharing again binds the capture
     * service again and starts.
     */
    @Test
    public void shareScreenAgainAfterTurning() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ApiOutcome<MeetSession> started = new ApiOutcome<>();
        new MeetRepoImpl().startMeetWithTopic("Sync", started);
        SignedInSdk.idle(2000);
        MeetSessionController controller = ChatClientDelegateImpl.getInstance().createMeetSessionController(started.value);
        controller.setSwitchToFloatingViewActionListener((view, none) -> { });
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                controller.createMeetFragment()).commitNow();
        SignedInSdk.idle(1000);
        ScreenShareService service = Robolectric.buildService(ScreenShareService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(screen.get(), ScreenShareService.class), service.onBind(null));
        shareScreen(screen.get(), service);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());

        Activity meet = screen.recreate().get();   // turned
        SignedInSdk.idle(1000);
        meet.findViewById(R.id.btn_sharing).performClick();
        SignedInSdk.idle(500);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop Sharing");
        SignedInSdk.idle(1000);
        assertFalse(LiveMeetManager.getInst().isScreenSharingStarted());
        shareScreen(meet, service);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter());
    }

    /**
     * The host's file share is denied while a participant shares the screen, and she leaves the meet screen before
     * the warning's one-second wait is over: the warning is dropped with the screen.
     */
    @Test
    public void fileShareDeniedAndScreenLeft() throws Exception {
        String key = startMeet("Standup").value;
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LiveMeetActivity> screen = Robolectric.buildActivity(LiveMeetActivity.class, next).setup();
        SignedInSdk.idle(500);
        CoreStandIn.desktopSharing(key, CoreStandIn.joinMeetAs("bob@example.com", key, ""), false);
        SignedInSdk.idle(1000);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        LiveMeetView view = null;
        for (androidx.fragment.app.Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            view = f instanceof LiveMeetView ? (LiveMeetView) f : view;
        }
        view.showUploadFileErrorDialog(770, null);   // as the meet's presenter reports the denied file share
        screen.get().finish();
        screen.pause().stop().destroy();
        SignedInSdk.idle(1500);
        assertTrue(LiveMeetManager.isMeetInProgress());
    }

    /** With the app's screen share flag off, "Share Screen" shows that sharing is blocked, and Dismiss only closes it. */
    @Test
    public void blockedScreenShareIsDismissed() throws Exception {
        Flaggr.getInstance().disable(R.bool.enable_screenshot);
        try {
            ShadowSettings.setCanDrawOverlays(true);
            startMeet("Standup");
            Activity meet = SignedInSdk.startNextFromApp();
            chooseToShare(meet, "Share Screen");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SignedInSdk.idle(500);
            Intent consent = meet.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
            for (ShadowActivity.IntentForResult started; (started = Shadows.shadowOf(meet).getNextStartedActivityForResult()) != null; ) {
                assertFalse(consent.filterEquals(started.intent));   // no capture consent is asked for
            }
            endMeet(meet);
        } finally {
            Flaggr.getInstance().enable(R.bool.enable_screenshot);
        }
    }

    /**
     * The host presents a picture picked from the device's files (the share menu's "Share Pages"): it becomes the
     * meet's shared page, and a rectangle drawn on it with the annotation tools is saved to that page.
     */
    @Test
    public void presentFileWithAnnotation() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        chooseToShare(meet, "Share Pages");
        View files = ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Files");
        while (!files.isClickable()) {
            files = (View) files.getParent();
        }
        files.performClick();
        SignedInSdk.idle(500);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = Shadows.shadowOf(meet).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(meet).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SignedInSdk.idle(3000);
        BinderPage shared = LiveMeetManager.getInst().getSharingPage();
        assertTrue(LiveMeetManager.getInst().isPresenter() && shared != null);
        assertTrue(ScreenViews.texts(meet).contains("Laser Pointer"));   // the sharing panel's laser checkbox

        meet.findViewById(R.id.page_annotation).performClick();
        meet.findViewById(R.id.annotation_rectangle).performClick();
        SignedInSdk.idle(300);
        View page = ScreenViews.find(meet.getWindow().getDecorView(), ImagePageContainer.class);
        long t = SystemClock.uptimeMillis();   // a drag across the page, shown 3.2 times bigger from y 75
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 220, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 300, 0));
        SignedInSdk.idle(500);
        meet.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(500);

        JobFixture.Result<List<BinderPageElement>> elements = new JobFixture.Result<>();
        PageProfileInteractorImpl profile = new PageProfileInteractorImpl();
        profile.init(shared, null);
        profile.subscribeElements(elements);
        SignedInSdk.idle(300);
        profile.cleanup();
        assertEquals(1, elements.value.size());
        assertTrue(elements.value.get(0).getSvgTag().startsWith("<rect "));
        endMeet(meet);
    }

    /**
     * The host co-browses a web page with the meet (the share menu's "Co-Browse", which the org offers): the start
     * screen wants an address, then the meet shows the co-browsed page with its tools.
     */
    @Test
    public void coBrowse() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        CoreStandIn.setOrgValue("group_tags", "{\"enable_cb_proxy\":\"1\"}");   // the org offers co-browsing
        startMeet("Standup");
        Activity meet = SignedInSdk.startNextFromApp();
        meet.findViewById(R.id.btn_sharing).performClick();
        SignedInSdk.idle(500);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Co-Browse");
        SignedInSdk.idle(500);
        Activity start = SignedInSdk.startNext(meet);
        EditText address = start.findViewById(R.id.start_cobrowse_url);
        address.setText("  ");
        assertFalse(start.findViewById(R.id.start_cobrowse_start).isEnabled());
        address.setText("https://example.com/");
        start.findViewById(R.id.start_cobrowse_start).performClick();
        SignedInSdk.idle(2000);
        assertTrue(start.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(start).getResultCode());
        assertTrue(LiveMeetManager.getInst().isCoBrowseStarted());
        assertEquals(View.VISIBLE, meet.findViewById(R.id.cobrowse_ctrl_pen).getVisibility());
        endMeet(meet);
    }

    /**
     * In her personal room, dialed in by phone, the host mutes two participants from the participants list and one is
     * unmuted (MxSession's call); she removes a third and makes the second host, after which she mutes no one until she
     * reclaims the host.
     */
    @Test
    public void hostControls() throws Exception {
        String key = CoreStandIn.personalRoom(SignedInSdk.EMAIL);
        Activity meet = join(key);
        for (String who : new String[]{"bob", "cy", "dan"}) {
            CoreStandIn.joinMeetAs(who + "@example.com", key, "voip");
        }
        CoreStandIn.joinMeetAs(SignedInSdk.EMAIL, key, "telephony");
        SignedInSdk.idle(1000);
        chooseMore(meet, "Participants");
        Activity list = SignedInSdk.startNext(meet);
        rowMenu(list, "bob", "Mute");
        rowMenu(list, "cy", "Mute");
        assertEquals("done", mute(false, "cy"));
        assertEquals(R.drawable.mic_mute, audioIcon(list, "bob"));
        assertEquals(R.drawable.mic_unmute, audioIcon(list, "cy"));

        rowMenu(list, "dan", "Remove");
        rowMenu(list, "cy", "Make Host");
        assertFalse(ScreenViews.texts(list).contains("dan"));
        assertEquals("Host", ((TextView) row(list, "cy").findViewById(R.id.tv_subtitle)).getText().toString());
        assertFalse(LiveMeetManager.getInst().isHost());
        assertEquals("error 403", mute(true, "bob"));
        LiveMeetManager.getInst().reclaimHost(null);   // the room's owner takes the host back
        SignedInSdk.idle(1000);
        assertTrue(LiveMeetManager.getInst().isHost());
    }

    /** Only the meet's owner reclaims the host: anyone else is told the reclaim was refused. */
    @Test
    public void reclaimingTheHostOfAnotherOnesMeetIsRefused() throws Exception {
        join(CoreStandIn.startMeetOf("bob@example.com", "Review"));
        String[] result = {null};
        LiveMeetManager.getInst().reclaimHost(outcome(result));
        SignedInSdk.idle(1000);
        assertEquals("error 403", result[0]);
        assertFalse(LiveMeetManager.getInst().isHost());
    }

    /** The host in the VoIP audio (its audio server) mutes one participant from the list, then all: the list shows it. */
    @Test
    public void hostInVoipMutes() throws Exception {
        String key = CoreStandIn.personalRoom(SignedInSdk.EMAIL);
        Activity meet = join(key);
        meet.findViewById(R.id.btn_voice).performClick();
        CoreStandIn.joinMeetAs("bob@example.com", key, "voip");
        CoreStandIn.joinMeetAs("cy@example.com", key, "telephony");
        SignedInSdk.idle(1000);
        chooseMore(meet, "Participants");
        Activity list = SignedInSdk.startNext(meet);
        rowMenu(list, "bob", "Mute");
        assertEquals(R.drawable.mic_mute, audioIcon(list, "bob"));
        assertEquals(R.drawable.call_telephony_unmute, audioIcon(list, "cy"));
        rowMenu(list, "cy", "Mute All");
        assertEquals(R.drawable.call_telephony_mute, audioIcon(list, "cy"));
    }

    /** The host locks her personal room from the more menu: a new joiner is refused until she unlocks it. */
    @Test
    public void lockMeet() throws Exception {
        String key = CoreStandIn.personalRoom(SignedInSdk.EMAIL);
        Activity meet = join(key);
        chooseMore(meet, "Lock meet access");
        assertEquals(View.VISIBLE, meet.findViewById(R.id.iv_lock_indication).getVisibility());
        assertThrows(IllegalStateException.class, () -> CoreStandIn.joinMeetAs("eve@example.com", key, ""));
        chooseMore(meet, "Unlock meet access");
        CoreStandIn.joinMeetAs("eve@example.com", key, "");
        SignedInSdk.idle(1000);
        assertEquals(View.INVISIBLE, meet.findViewById(R.id.iv_lock_indication).getVisibility());
        assertTrue(ScreenViews.texts(meet).contains("eve"));
    }

    /**
     * The video thumbnails are switched to the expanded strip and filled with the meet's participants while hidden,
     * before they have a size; shown and laid out, each thumbnail gets its size.
     */
    @Test
    public void expandedVideoThumbsFilledBeforeLayout() throws Exception {
        String key = startMeet("Standup").value;
        Activity meet = SignedInSdk.startNextFromApp();
        CoreStandIn.joinMeetAs("bob@example.com", key, "voip");
        SignedInSdk.idle(1000);
        MXVideoThumbsContainerView thumbs = new MXVideoThumbsContainerView(meet);
        thumbs.setVisibility(View.GONE);
        ((ViewGroup) meet.findViewById(android.R.id.content)).addView(thumbs,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        thumbs.setViewMode(MXVideoThumbsContainerView.E_ThumbsViewMode.EXPAND_MODE);
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            thumbs.addVideoRoster(new MXVideoRoster((SessionRoster) p));
        }
        thumbs.setVisibility(View.VISIBLE);
        SignedInSdk.idle(500);

        MXVideoThumbsListView strip = ScreenViews.find(thumbs, MXVideoThumbsListView.class);
        assertEquals(2, strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++) {
            View thumb = strip.getChildAt(i);
            assertTrue(thumb.getWidth() + "x" + thumb.getHeight(), thumb.getWidth() > 0 && thumb.getHeight() > 0);
        }
    }

    /** MeetSession.inviteParticipants: unique ids with an unknown one invite no one; two known become the meet's members. */
    @Test
    public void inviteByUniqueId() throws Exception {
        String orgId = CoreStandIn.setUniqueId("bob@example.com", "emp-1");
        CoreStandIn.setUniqueId("cy@example.com", "emp-2");
        ApiOutcome<MeetSession> started = new ApiOutcome<>();
        new MeetRepoImpl().startMeetWithTopic("Sync", started);
        SignedInSdk.idle(2000);
        ApiOutcome<Void> unknown = new ApiOutcome<>();
        started.value.inviteParticipants(orgId, Arrays.asList("emp-1", "emp-9"), unknown);
        SignedInSdk.idle(1000);
        assertTrue(unknown.result, unknown.result.startsWith("error"));
        ApiOutcome<Void> invited = new ApiOutcome<>();
        started.value.inviteParticipants(orgId, Arrays.asList("emp-1", "emp-2"), invited);
        SignedInSdk.idle(1000);
        assertEquals("done", invited.result);
        List<String> members = new ArrayList<>();
        for (BinderMember m : LiveMeetManager.getInst().getBinderObject().getMembers()) {
            members.add(m.getFirstName());
        }
        assertEquals(Arrays.asList("ada", "bob", "cy"), members);
    }

    /** Joins the meet with MEPClient.joinMeet; its screen. */
    private static Activity join(String meetId) throws Exception {
        ApiOutcome<Void> joined = new ApiOutcome<>();
        MEPClient.joinMeet(meetId, joined);
        SignedInSdk.idle(2000);
        assertEquals("done", joined.result);
        return SignedInSdk.startNextFromApp();
    }

    private static ApiOutcome<String> startMeet(String topic) {
        MEPStartMeetOptions options = new MEPStartMeetOptions();
        options.setTopic(topic);
        ApiOutcome<String> started = new ApiOutcome<>();
        MEPClient.startMeet(options, started);
        SignedInSdk.idle(2000);
        return started;
    }

    /** A meet-session callback that writes "done" or "error <code>" into result[0]. */
    private static com.belrazo.meetsdk.ApiCallback<Void> outcome(String[] result) {
        return new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                result[0] = "done";
            }

            @Override
            public void onFailed(SessionError error) {
                result[0] = "error " + error.getErrorCode();
            }
        };
    }

    /** The host's (un)mute of a participant by name through the meet session; "done" or "error <code>". */
    private static String mute(boolean mute, String name) {
        String[] result = {null};
        com.belrazo.meetsdk.ApiCallback<Void> callback = outcome(result);
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            if (name.equals(((SessionRoster) p).getName())) {
                if (mute) {
                    LiveMeetManager.getInst().mutePeers(Arrays.asList(p), callback);
                } else {
                    LiveMeetManager.getInst().unmutePeers(Arrays.asList(p), callback);
                }
            }
        }
        SignedInSdk.idle(1000);
        return result[0];
    }

    /** The participants list's row of this name. */
    private static View row(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.participant_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name + " in " + ScreenViews.texts(list));
    }

    /** The audio icon the participants list shows on a row. */
    private static int audioIcon(Activity list, String name) {
        ImageView icon = row(list, name).findViewById(R.id.iv_indicator);
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** A tap on the row opens its menu; the item is chosen. */
    private static void rowMenu(Activity list, String name, String item) {
        row(list, name).performClick();
        SignedInSdk.idle(300);
        ListView items = ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                SignedInSdk.idle(1000);
                return;
            }
        }
        throw new AssertionError("no " + item + " for " + name);
    }

    /** Chooses an item of the footer's more menu. */
    private static void chooseMore(Activity meet, String item) {
        meet.findViewById(R.id.btn_more).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                SignedInSdk.idle(1000);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the more menu");
    }

    /** "Share Screen" with the system's capture consent given; the system starts the capture service. */
    private static void shareScreen(Activity meet, ScreenShareService service) {
        Shadows.shadowOf(meet).receiveResult(askToShareScreen(meet), Activity.RESULT_OK, new Intent());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ScreenShareService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        service.onStartCommand(started, 0, 1);
        SignedInSdk.idle(2000);
    }

    /** The share menu's "Share Screen": the system's capture consent is asked for. */
    private static Intent askToShareScreen(Activity meet) {
        chooseToShare(meet, "Share Screen");
        return Shadows.shadowOf(meet).getNextStartedActivityForResult().intent;
    }

    /** The host picks the item from the footer's share menu. */
    private static void chooseToShare(Activity meet, String item) {
        meet.findViewById(R.id.btn_sharing).performClick();
        SignedInSdk.idle(500);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        SignedInSdk.idle(500);
    }

    /** The host ends the meet from the footer's end button and confirms. */
    private static void endMeet(Activity meet) {
        meet.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(2000);
    }

    /** The meet as the SDK reads it back from the core. */
    private static UserBinder meet(String meetId) {
        ApiOutcome<UserBinder> found = new ApiOutcome<>();
        UserBinderUtils.queryMeetByMeetId(meetId, found);
        SignedInSdk.idle(300);
        assertNotNull(found.result, found.value);
        return found.value;
    }
}
