/*
 * Robolectric tests of the dashboard a client user sees in the SDK window. Each test signs in as a
 * client through SignedInSdk and seeds CoreStandIn with workspaces, workflow transactions,
 * relations, meets, inboxes or a QR tag. It then calls MEPClient.showMEPWindow, starts the
 * activity that call queued on the application, and runs SignedInSdk.idle so background loads
 * finish before the views are read. The opened activity is kept in dashboard so tearDown can
 * destroy it before CoreStandIn.reset clears the seeded state. Most tests seed before opening the
 * window; the QR test adds its tag afterwards and relies on the idle that follows.
 */
package com.belrazo.mepsdk.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.qrscanner.QRCaptureActivity;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The main window of a client user (user_type 120) is the dashboard: showMEPWindow opens
 * DashboardActivity, whose DashboardFragment lists the user's workspaces from the core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {
    /**
     * Set only when a test starts the queued window. It stays null in
     * onlyAClientUserGetsTheDashboard, which never starts the window, so tearDown skips the
     * destroy.
     */
    private Activity dashboard;

    @After
    public void tearDown() {
        // Cleared so that a listener installed by qrCardAndScan collects nothing in later tests.
        MEPClientInternal.setAppLinkListener(null);
        if (dashboard != null) {   // the window closes: the SDK's top activity is no longer this test's
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(dashboard);
        }
        // Returns CoreStandIn to its default internal user with an empty store, which
        // onlyAClientUserGetsTheDashboard also relies on partway through.
        CoreStandIn.reset();
    }

    @Test
    public void clientUserSeesTheirWorkspacesOnTheDashboard() throws Exception {
        signInAsClient();
        createWorkspace("Onboarding");

        // showMEPWindow records a start on the application. startNextFromApp builds that recorded
        // activity, and idle(1000) lets the workspace list load before the texts are read.
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);

        assertTrue(dashboard instanceof DashboardActivity);
        List<String> texts = ScreenViews.texts(dashboard);
        // Passing texts as the message makes a failure print everything on screen.
        assertTrue(texts.toString(), texts.contains(dashboard.getString(R.string.Conversations)));
        assertTrue(texts.toString(), texts.contains("Onboarding"));
        // the user's name, in the branding's foreground colour, sits on the header's branding colour
        assertTrue(dashboard.findViewById(R.id.v_dashboard_head2).getBottom() >= dashboard.findViewById(R.id.tv_user_name).getBottom());
    }

    @Test
    public void actionItemsCountMyTransactionsAndTheOthers() throws Exception {
        signInAsClient();
        // The second argument is the assignee. Only the third transaction names someone else; the
        // two with null stay with the signed-in user, as the counts below show.
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"}]");
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 43\"}]");
        CoreStandIn.addWorkflowTransaction("billing@example.com", "bob@example.com", "[{\"id\":\"BA1\",\"text\":\"Invoice 44\"}]");

        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);

        // The section holds a count and a label per group, so its first four texts are the counts
        // 2 and 1 followed by their labels. The plural label goes with two and the singular with
        // one, so both the order and the wording are checked.
        View items = dashboard.findViewById(R.id.layout_action_items);
        assertEquals(View.VISIBLE, items.getVisibility());
        // two waiting for me, one for another assignee
        assertEquals(List.of("2", "1", dashboard.getString(R.string.Transactions), dashboard.getString(R.string.Transaction)),
                ScreenViews.texts(items).subList(0, 4));
    }

    @Test
    public void myTeamListsMyRelationsAndOpensTheirCard() throws Exception {
        signInAsClient();
        // Each relation is given by email and a unique id; the team list shows the part of the
        // email before the @ as the name.
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        CoreStandIn.addRelation("sam@example.com", "RM-2");

        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);

        List<String> team = ScreenViews.texts(dashboard.findViewById(R.id.recyclerView_team_members));
        assertTrue(team.toString(), team.contains("rita") && team.contains("sam"));
        // Clicking a member starts the card from the dashboard itself, so startNext reads it from
        // the dashboard rather than from the application.
        ScreenViews.click(dashboard, "sam");
        Activity card = SignedInSdk.startNext(dashboard);
        assertTrue(ScreenViews.texts(card).contains("sam"));
        // The card is destroyed here because tearDown only destroys the dashboard.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(card);
    }

    @Test
    public void twoStartedMeetsShowTheBannerAndAnEndedOneIsNotCounted() throws Exception {
        signInAsClient();
        CoreStandIn.startMeetOf("rita@example.com", "Standup");
        // startMeetOf returns the meet's id, which is kept so endMeetOf can end this one.
        String review = CoreStandIn.startMeetOf("sam@example.com", "Review");
        CoreStandIn.startMeetOf("sam@example.com", "Retro");
        // Three meets are started and one of them is ended, which leaves two running.
        CoreStandIn.endMeetOf("sam@example.com", review);
        // the banner's call icon pulses for as long as it shows: frames run as the clock moves, not all at once
        ShadowChoreographer.setPaused(true);

        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);

        List<String> texts = ScreenViews.texts(dashboard);
        // The banner counts only the two meets still running, not all three that were started.
        assertTrue(texts.toString(), texts.contains("2 meetings started"));
        assertTrue(texts.toString(), texts.contains(dashboard.getString(R.string.Tap_To_View)));
    }

    /** The started meets' banner dismissed (its dismiss, confirmed) goes, its meets dismissed for the user. */
    @Test
    public void dismissedStartedMeetsLeaveTheBanner() throws Exception {
        signInAsClient();
        CoreStandIn.startMeetOf("rita@example.com", "Standup");
        // Paused as in the banner test, because the banner's call icon pulses while it shows.
        ShadowChoreographer.setPaused(true);
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        assertTrue(ScreenViews.texts(dashboard).contains("Standup"));

        // The dismiss asks for confirmation, and the meets go only after the dialog's positive
        // button is clicked.
        dashboard.findViewById(R.id.iv_meet_dismiss).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(1000);
        assertFalse(ScreenViews.texts(dashboard).contains("Standup"));
        // The meets are read back through UserMeetsInteractorImpl, which checks that the dismiss
        // was stored and not only hidden on screen.
        JobFixture.Result<Collection<UserBinder>> meets = new JobFixture.Result<>();
        new UserMeetsInteractorImpl().retrieveMeetList(0, 0, meets);
        // The list arrives through the callback, so idle must run before meets.value is read.
        SignedInSdk.idle(500);
        assertTrue(meets.value.iterator().next().hasDismissTime());
    }

    @Test
    public void myInboxShowsInItsSectionAndOpens() throws Exception {
        signInAsClient();
        // addInbox returns the inbox's binder id, which is compared at the end with the binder the
        // chat window was opened for.
        String inbox = CoreStandIn.addInbox("Documents");
        createWorkspace("Onboarding");

        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);

        // a client's inbox is named after the org; the workspace is not an inbox
        View section = dashboard.findViewById(R.id.inbox_layout);
        assertEquals(View.VISIBLE, section.getVisibility());
        // Exactly one row: the workspace created alongside it does not appear in the inbox list.
        assertEquals(1, ((RecyclerView) section.findViewById(R.id.recyclerview_inbox)).getAdapter().getItemCount());
        View row = ScreenViews.find(section, "Org");
        // The matching view is the row's text, not its click target, so the loop climbs to the
        // first clickable ancestor.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        SignedInSdk.idle(300);
        // The chat is started from the application, not from the dashboard.
        Activity chat = SignedInSdk.startNextFromApp();
        // The chat window receives its binder as a Parceler-wrapped UserBinderVO under the
        // "UserBinderVO" extra.
        assertEquals(inbox, ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra("UserBinderVO"))).toUserBinder().getBinderId());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
    }

    @Test
    public void onlyAClientUserGetsTheDashboard() {
        // Without setUserType, signIn signs in CoreStandIn's default internal user.
        assertEquals("linked", SignedInSdk.signIn());

        // For that user no dashboard fragment is made, and the window starts MainActivity instead.
        assertNull(MEPClient.createDashboardFragment());
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        CoreStandIn.reset();   // a client user of a new store
        signInAsClient();
        // After the reset and a client sign-in, the same call now returns the dashboard fragment.
        assertTrue(MEPClient.createDashboardFragment() instanceof DashboardFragment);
    }

    /**
     * The QR card shows the user's published QR code (the "qrcode_url" tag), drawn by the QR module; the profile's
     * scan reads a code on the capture screen, from the camera's preview, and hands its link on to the host.
     */
    @Test
    public void qrCardAndScan() throws Exception {
        signInAsClient();
        // The camera permission is granted up front, so the capture screen can open its camera
        // without asking.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Uri> handed = new ArrayList<>();
        // Collects every link the SDK hands to the host; the test expects exactly the scanned one.
        MEPClientInternal.setAppLinkListener(handed::add);
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        dashboard = SignedInSdk.startNextFromApp();
        String link = "https://acme.example.com/groupjoin?action=qr_invite&token=T7";
        // The tag is added after the window has opened, and the idle that follows lets the
        // dashboard show the QR card for it.
        MyProfileInteractorImpl.getInstance().createUserTag("qrcode_url", link, new JobFixture.Result<>());
        SignedInSdk.idle(1000);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_qr_code).getVisibility());
        ImageView cardImage = dashboard.findViewById(R.id.iv_qr_code);
        // The card's bitmap is reused below as the picture the camera sees, so the scan decodes
        // the same link the tag holds.
        Bitmap card = ((BitmapDrawable) cardImage.getDrawable()).getBitmap();

        // the client's own profile, as the dashboard's profile button (hidden in the SDK's window) opens it
        dashboard.startActivity(ProfileDetailsActivity.getStartIntentForExternal(dashboard,
                MyProfileInteractorImpl.getInstance().getCurrentUser()));
        Activity profile = SignedInSdk.startNext(dashboard);
        profile.findViewById(R.id.ext_profile_scan).performClick();
        SignedInSdk.idle(300);
        // The scan starts the capture screen for a result. Its intent is taken from the profile,
        // used to build the capture screen, and later matched when the result is returned.
        Intent scan = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        // Robolectric only records an activity started for a result, so the capture screen is
        // built and set up directly.
        Activity capture = Robolectric.buildActivity(QRCaptureActivity.class, scan).setup().get();
        SurfaceView preview = ScreenViews.find(capture.getWindow().getDecorView(), SurfaceView.class);
        // The test calls surfaceCreated on each callback registered on the preview's holder
        // itself.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());   // the device shows the preview: the camera opens
        }
        Camera.PreviewCallback camera = (Camera.PreviewCallback) capture;   // the camera delivers its frames
        camera.onPreviewFrame(frameOf(null), null);   // no code in sight: the screen stays
        assertFalse(capture.isFinishing());
        // With the card's code in the frame, the scan decodes it and the capture screen finishes
        // with the link as its result.
        camera.onPreviewFrame(frameOf(card), null);
        assertTrue(capture.isFinishing());
        // The capture's result code and intent are delivered back to the profile, which passes the
        // decoded link on to the app link listener.
        Shadows.shadowOf(profile).receiveResult(scan, Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());
        // Exactly one link is handed on, and it equals the tag's value.
        assertEquals(Collections.singletonList(Uri.parse(link)), handed);
    }

    /** The camera's preview frame (640x480 NV21) of the picture on a white field. */
    private static byte[] frameOf(Bitmap picture) {
        // NV21 holds a full 640x480 luma plane followed by half as many interleaved chroma bytes:
        // 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 255, so the luma plane is white; with a null picture the whole
        // frame stays that way.
        Arrays.fill(frame, (byte) 255);
        // The picture is drawn as a 480x480 square in the luma plane at columns 80 to 559, centred
        // because (640 - 480) / 2 = 80. A null picture skips the loop.
        for (int y = 0; picture != null && y < 480; y++) {
            for (int x = 0; x < 480; x++) {
                // Nearest-neighbour scaling: for a picture 240 pixels wide, x = 479 reads column
                // 479 * 240 / 480 = 239.
                int pixel = picture.getPixel(x * picture.getWidth() / 480, y * picture.getHeight() / 480);
                // The red channel is written as the brightness; for a black-and-white code it
                // equals the grey level.
                frame[y * 640 + 80 + x] = (byte) Color.red(pixel);
            }
        }
        return frame;
    }

    /** The stand-in's user is internal by default; a client is user_type 120. */
    private static void signInAsClient() {
        // The type is set before signIn, so the user who signs in is already a client.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
    }

    private static void createWorkspace(String name) {
        JobFixture.Result<UserBinder> created = new JobFixture.Result<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(name, false, false,
                created);
        // The create call completes through its callback, so idle must run before created.value is
        // checked.
        SignedInSdk.idle(500);
        assertNotNull(created.value);
    }
}
