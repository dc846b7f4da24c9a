/*
 * Shows the SDK's timeline fragment inside HostActivity and checks the conversation list: newest
 * first, filtered by title, invitations accepted or declined, and meet rows. Events from
 * CoreStandIn, JobFixture and ChatRepo are applied while the list shows, so each check follows an
 * idle that lets the list update. controller and main hold the screens each test opens, so
 * tearDown can destroy them before CoreStandIn.reset.
 */
package com.belrazo.mepsdk.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.calendar.ScheduleMeetJobTest;
import com.belrazo.mepsdk.data.MEPScheduleMeetOptions;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.repo.ChatRepo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collection;
import java.util.List;

/**
 * The conversation list: MEPClient.createTimelineFragment shown in a host app's own activity lists
 * the user's conversations from the core stand-in, newest first, and filters them by title; of the invitations it lists,
 * one accepted stays (ChatRepo.acceptChat) and one declined leaves (declineChat); the user's meets due now show above
 * the conversations of the main window (MEPClient.showMEPWindow), and one dismissed there leaves; colleagues' meets in
 * progress show as ongoing until dismissed or ended.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobTest {

    /** A host app's activity that shows the SDK's timeline fragment. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat activity and the fragment's
            // views inflate with the SDK's theme attributes.
            setTheme(R.style.MXAppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // A fragment transaction needs a container id; android.R.id.custom is a framework id
            // used for this container.
            content.setId(android.R.id.custom);
            setContentView(content);
            // commitNow adds the fragment synchronously, so its views exist as soon as setup
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, MEPClient.createTimelineFragment()).commitNow();
        }
    }

    /**
     * Set by show() so tearDown can take the host through pause, stop and destroy.
     */
    private ActivityController<HostActivity> controller;
    /**
     * Set only by the scheduled-meets test, which opens the main window through the app and not
     * through a controller.
     */
    private Activity main;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (main != null) {   // the main window closes
            // The main window was started by the app, so it is destroyed through the
            // instrumentation, as no controller owns it.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        // Runs after both screens are destroyed.
        CoreStandIn.reset();
    }

    @Test
    public void conversationsAppearNewestFirst() {
        JobFixture.startConversation("bob@example.com");
        HostActivity host = show();
        // The title shown is the part of the address before the @.
        assertTrue(ScreenViews.texts(host).contains("bob"));

        JobFixture.startConversation("carol@example.com");   // while the timeline shows
        SignedInSdk.idle(500);
        List<String> texts = ScreenViews.texts(host);
        // The indexOf >= 0 guard matters: a missing title gives -1, which would otherwise pass the
        // < check.
        assertTrue(texts.toString(), texts.indexOf("carol") >= 0 && texts.indexOf("carol") < texts.indexOf("bob"));
    }

    @Test
    public void searchFiltersConversationsByTitle() {
        JobFixture.startConversation("bob@example.com");
        JobFixture.startConversation("carol@example.com");
        HostActivity host = show();

        ((SearchView) host.findViewById(R.id.timeline_search_view)).setQuery("car", true);
        SignedInSdk.idle(500);
        List<String> texts = ScreenViews.texts(host);
        assertTrue(texts.toString(), texts.contains("carol"));
        assertFalse(texts.toString(), texts.contains("bob"));
    }

    @Test
    public void acceptOneInvitationAndDeclineAnother() {
        String offsite = CoreStandIn.inviteMeAs("bob@example.com", "Offsite");
        String party = CoreStandIn.inviteMeAs("carol@example.com", "Party");
        HostActivity host = show();
        assertTrue(ScreenViews.texts(host).containsAll(List.of("Offsite", "Party")));

        ChatRepo chats = MEPClient.createChatRepo();
        ApiOutcome<Void> accepted = new ApiOutcome<>();
        // Each chat is looked up by the id inviteMeAs returned.
        chats.acceptChat(chats.getChatById(offsite), accepted);
        ApiOutcome<Void> declined = new ApiOutcome<>();
        chats.declineChat(chats.getChatById(party), declined);
        SignedInSdk.idle(500);
        assertEquals("done", accepted.result);
        assertEquals("done", declined.result);
        List<String> texts = ScreenViews.texts(host);
        assertTrue(texts.toString(), texts.contains("Offsite") && !texts.contains("Party"));
        assertTrue(((MEPChatImpl) chats.getChatById(offsite)).getInnerChat().isAccepted());

        // accepted already: no invitation left to answer
        ApiOutcome<Void> again = new ApiOutcome<>();
        chats.acceptChat(chats.getChatById(offsite), again);
        SignedInSdk.idle(300);
        // Once the invitation is accepted, a second accept fails with error 9, the parameter-error
        // outcome.
        assertEquals("error 9 The request is not valid which typically means parameter error", again.result);
    }

    /**
     * Two meets the host app schedules (MEPClient.scheduleMeet), due now with a reminder, show above the conversations
     * of the main window opened after them (one ending before its start is refused and shows nowhere); one dismissed
     * there leaves, the other stays. One starting in two minutes offers its reminder and no dismissal, which covers only
     * a meet due.
     */
    @Test
    public void scheduledMeetsShowAndOneIsDismissed() throws Exception {
        // One clock reading anchors every meet. Standup and Review start now; Demo starts 120000
        // ms (two minutes) later, inside its 5-minute reminder; Retro ends 1 ms before it starts
        // and is refused with error 114.
        long now = System.currentTimeMillis();
        assertEquals("done", schedule("Standup", now, now + 3600_000L));
        assertEquals("done", schedule("Review", now, now + 3600_000L));
        assertEquals("done", schedule("Demo", now + 120_000L, now + 3600_000L));
        assertEquals("error 114 end time earlier than the start time", schedule("Retro", now, now - 1));
        // The main window opens after the meets are scheduled, so they are present when it loads.
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();   // the main window, on its timeline
        View timeline = main.findViewById(R.id.timeline_binder_list);
        List<String> texts = ScreenViews.texts(timeline);
        assertTrue(texts.toString(), texts.containsAll(List.of("Standup", "Review", "Demo")) && !texts.contains("Retro"));
        // Demo's row has a dismiss control, but it is not shown because the meet is not yet due.
        assertFalse(dismiss(timeline, "Demo").isShown());

        dismiss(timeline, "Standup").performClick();
        SignedInSdk.idle(500);
        texts = ScreenViews.texts(timeline);
        assertTrue(texts.toString(), !texts.contains("Standup") && texts.containsAll(List.of("Review", "Demo")));
    }

    /**
     * Colleagues' meets in progress (CoreStandIn.startMeetOf), one started before the timeline opens and one while it
     * shows, are listed as ongoing with their Join and dismiss; one joined there reads Rejoin; each dismissed leaves
     * and is stored dismissed. One whose host ends it while it shows leaves.
     */
    @Test
    public void colleaguesMeetsInProgressShowAndAreDismissed() {
        CoreStandIn.startMeetOf("dave@example.com", "Kickoff");
        String wrapup = CoreStandIn.startMeetOf("erin@example.com", "Wrapup");
        // Kickoff and Wrapup start before show(), so they must appear on the first load.
        View timeline = show().findViewById(R.id.timeline_binder_list);
        List<String> texts = ScreenViews.texts(timeline);
        assertTrue(texts.toString(), texts.containsAll(List.of("Kickoff", "Wrapup")));

        CoreStandIn.startMeetOf("frank@example.com", "Huddle");   // while the timeline shows
        // Huddle starting and Wrapup ending while the list shows check live updates in both
        // directions.
        CoreStandIn.endMeetOf("erin@example.com", wrapup);
        SignedInSdk.idle(500);
        texts = ScreenViews.texts(timeline);
        List<String> ongoing = List.of("Kickoff", "Huddle");
        assertTrue(texts.toString(), texts.containsAll(ongoing) && !texts.contains("Wrapup"));
        assertEquals(List.of("Join", "Join"), List.of(primary(timeline, "Kickoff"), primary(timeline, "Huddle")));
        ScreenViews.inRow(timeline, "Huddle", R.id.btn_meet_primary).performClick();   // joined here, it reads Rejoin
        SignedInSdk.idle(1000);
        assertEquals("Rejoin", primary(timeline, "Huddle"));
        // Kickoff was never joined and Huddle was, so dismissal is checked in both states.
        for (String topic : ongoing) {
            assertTrue(topic, dismiss(timeline, topic).isShown());
            dismiss(timeline, topic).performClick();
            SignedInSdk.idle(500);
            assertFalse(topic, ScreenViews.texts(timeline).contains(topic));
        }
        JobFixture.Result<Collection<UserBinder>> meets = new JobFixture.Result<>();   // read back as the timeline reads them
        // The result arrives through a callback, so the idle below must run before meets.value is
        // read.
        new UserMeetsInteractorImpl().retrieveMeetList(0, 0, meets);
        SignedInSdk.idle(300);
        int dismissed = 0;
        for (UserBinder meet : meets.value) {
            MeetWrapper stored = MeetWrapper.from(meet);
            // Only the two ongoing topics are counted, and only when stored dismissed, so 2 means
            // both dismissals were saved.
            dismissed += ongoing.contains(stored.getTitle()) && stored.isDismissed() ? 1 : 0;
        }
        assertEquals(2, dismissed);
    }

    /** The word on the primary button (Join, Rejoin) of the timeline's meet row showing this topic. */
    private static String primary(View timeline, String topic) {
        // The cast requires btn_meet_primary to be a Button.
        return ((Button) ScreenViews.inRow(timeline, topic, R.id.btn_meet_primary)).getText().toString();
    }

    /** The dismiss control of the timeline's meet row showing this topic. */
    private static View dismiss(View timeline, String topic) {
        return ScreenViews.inRow(timeline, topic, R.id.iv_meet_dismiss);
    }

    /** The host app's meet for [start, end], reminded 5 minutes before: its outcome. */
    private static String schedule(String topic, long start, long end) {
        // Reuses ScheduleMeetJobTest's option builder and scheduler, adding a 5-minute reminder.
        MEPScheduleMeetOptions options = ScheduleMeetJobTest.options(topic, start, end);
        options.setRemindMeBeforeMinutes(5);
        return ScheduleMeetJobTest.schedule(options);
    }

    private HostActivity show() {
        // setup runs create, start and resume, which commits the fragment; the idle lets the list
        // load.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        SignedInSdk.idle(500);
        return controller.get();
    }
}
