/*
 * Robolectric tests of the meetings calendar and the meet details opened from it, with the edit,
 * reminder and share paths. setUp signs in and schedules the meet "Planning" a day ahead with a
 * 15-minute reminder, so each test starts with one meet. openCalendar hosts CalendarFragment in
 * MXStackActivity, and details taps a calendar item and takes the screen it starts. Activity
 * results are handed back to the calling activity by hand through shadows. meets() reads the store
 * through UserMeetsInteractorImpl to confirm changes that are not visible on screen.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPScheduleMeetOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The calendar of meetings (CalendarFragment, CalendarPresenterImpl, UserMeetsInteractorImpl) and a meet's details
 * (MeetFlowDetailsFragment, MeetFlowDetailsPresenterImpl) opened from it, with its edit screen (MeetFlowEditFragment).
 * The calendar is a tab of the main window; here it is shown in the SDK's stack screen (MXStackActivity), as
 * UIDevice.showAdaptiveUI hosts the SDK's fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
        MEPScheduleMeetOptions options = new MEPScheduleMeetOptions();
        options.setTopic("Planning");
        // Starting a day ahead keeps the meet upcoming and inside the two-day window of meets();
        // it ends one hour later.
        long start = System.currentTimeMillis() + DAY;
        options.setStartTime(start);
        options.setEndTime(start + 3600_000L);
        // editMeet expects this to come back as 15 × 60,000 = 900,000 ms, and the details show it
        // as "Remind me 15 minutes before".
        options.setRemindMeBeforeMinutes(15);
        ApiOutcome<String> scheduled = new ApiOutcome<>();
        MEPClient.scheduleMeet(options, scheduled);
        SignedInSdk.idle(1000);
        // The result is checked after idling, so every test starts with the meet already stored.
        assertEquals("done", scheduled.result);
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void calendarLists() throws Exception {
        Activity calendar = openCalendar();
        List<String> texts = ScreenViews.texts(calendar);
        assertTrue(texts.toString(), texts.contains("Planning"));
        assertTrue(texts.contains("Hosted by ada"));
    }

    @Test
    public void meetDetails() throws Exception {
        Activity details = openDetails();
        List<String> texts = ScreenViews.texts(details);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Meeting details", "Planning", "by ada",
                "1 participant", "Remind me 15 minutes before")));
        // The header's block, inflated with no parent, spans the list.
        assertEquals(details.findViewById(R.id.recyclerView).getWidth(),
                details.findViewById(R.id.tv_meet_title).getWidth());

        // Exactly one meet, the one from setUp, is in the window before the delete. After Delete
        // is confirmed in the dialog, the window is empty.
        assertEquals(1, meets().size());
        details.findViewById(R.id.btn_delete_meet).performClick();
        SignedInSdk.idle(300);
        click(ShadowDialog.getLatestDialog(), "Delete");
        SignedInSdk.idle(1000);
        assertTrue(meets().isEmpty());
    }

    /** The meet's link shared from its details carries the org's default dial-in number. */
    @Test
    public void shareLinkWithDialIn() throws Exception {
        // One number is marked default; the shared text is expected to join its number and
        // location with a space.
        CoreStandIn.setOrgValue("telephone_conf",
                "{\"numbers\":[{\"number\":\"+1 555 0100\",\"location\":\"Boston\",\"is_default\":true}]}");
        Activity details = openDetails();
        details.findViewById(R.id.iv_share_link).performClick();
        SignedInSdk.idle(1000);
        // The share goes through a chooser intent that wraps the actual text intent in
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("+1 555 0100 Boston"));
    }

    /** The host edits the meet from its details: the edit screen saves the new title and agenda and closes. */
    @Test
    public void editMeet() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.btn_action_1).performClick();   // Edit
        SignedInSdk.idle(500);
        Activity edit = SignedInSdk.startNext(details);
        // The edit screen starts with the reminder from setUp.
        assertTrue(ScreenViews.texts(edit).contains("15 minutes before"));
        ((EditText) edit.findViewById(R.id.et_meet_title)).setText("Review");
        ((EditText) edit.findViewById(R.id.et_meet_agenda)).setText("Q3 numbers");
        ScreenViews.click(edit, "Save");
        SignedInSdk.idle(1500);
        assertTrue(edit.isFinishing());

        UserBinder meet = meets().get(0);
        assertEquals("Review", meet.getMeetTopic());
        assertEquals("Q3 numbers", meet.getAgenda());
        // The reminder is not touched on the edit screen and keeps setUp's 15 minutes, 900,000 ms.
        assertEquals(15 * 60_000L, meet.getReminderInterval());
    }

    /** Start on the meet's details (confirmed, as it is early) hands the meet to the calendar, which starts it. */
    @Test
    public void startFromDetails() throws Exception {
        // The audio permission is granted before the meet is started, so it is already held when
        // the start runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity calendar = openCalendar();
        Activity details = details(calendar, "Planning");
        ScreenViews.click(details, "Start");
        SignedInSdk.idle(500);
        click(ShadowDialog.getLatestDialog(), "Start");
        SignedInSdk.idle(500);
        // Robolectric does not return results by itself. This takes the intent the calendar
        // started for result and hands it back with the details screen's result code and data, and
        // the calendar then starts the meet.
        Shadows.shadowOf(calendar).receiveResult(Shadows.shadowOf(calendar).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(details).getResultCode(), Shadows.shadowOf(details).getResultIntent());
        SignedInSdk.idle(2500);
        assertTrue(LiveMeetManager.isMeetInProgress());
        // The next activity the calendar starts is the live meet screen.
        assertEquals(LiveMeetActivity.class.getName(),
                Shadows.shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    /** The details of the meet, opened from its calendar item. */
    private static Activity openDetails() throws Exception {
        return details(openCalendar(), "Planning");
    }

    /** The details of the meet of this topic, opened from its item on the calendar. */
    private static Activity details(Activity calendar, String topic) throws Exception {
        ScreenViews.click(calendar, topic);
        SignedInSdk.idle(1000);
        Activity details = SignedInSdk.startNext(calendar);
        SignedInSdk.idle(1000);
        return details;
    }

    /** Invited by another user to two meets, the user declines one and accepts the other from their details. */
    @Test
    public void answerInvitations() throws Exception {
        long start = System.currentTimeMillis() + DAY;
        // Retro runs from two hours to ninety minutes before Planning's start, and Review from two
        // to three hours after it. That orders the list Retro, Planning, Review, with Review last.
        CoreStandIn.scheduleMeetOf("bob@example.com", "Retro", start - 7200_000L, start - 5400_000L);
        CoreStandIn.scheduleMeetOf("bob@example.com", "Review", start + 7200_000L, start + 10800_000L);
        Activity calendar = openCalendar();
        Activity retro = answer(calendar, "Retro", "Decline");
        assertTrue(ScreenViews.texts(retro).contains("Invitation Declined"));

        RecyclerView meets = calendar.findViewById(R.id.meet_list);
        // Scrolling to the last item makes sure Review's row is laid out before it is looked up by
        // text.
        meets.scrollToPosition(meets.getAdapter().getItemCount() - 1);
        SignedInSdk.idle(500);
        Activity review = answer(calendar, "Review", "Accept");
        List<String> texts = ScreenViews.texts(review);
        // Once accepted, the Accept button is no longer among the texts.
        assertTrue(texts.toString(), texts.contains("Invitation Accepted") && !texts.contains("Accept"));
    }

    /** Invited to another's meet, the user sets their own reminder on its details: the details show it. */
    @Test
    public void remindMe() throws Exception {
        long start = System.currentTimeMillis() + DAY;
        CoreStandIn.scheduleMeetOf("bob@example.com", "Retro", start - 7200_000L, start - 5400_000L);
        Activity calendar = openCalendar();
        Activity details = details(calendar, "Retro");
        ScreenViews.click(details, "No reminder");
        SignedInSdk.idle(500);
        Activity picker = SignedInSdk.startNext(details);
        ScreenViews.click(picker, "30 minutes before");
        Shadows.shadowOf(picker).clickMenuItem(android.R.id.home);   // back, with the reminder picked
        // As in startFromDetails, the picker's result is handed back by hand to the details screen
        // that started it, which then shows the chosen reminder.
        Shadows.shadowOf(details).receiveResult(Shadows.shadowOf(details).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        SignedInSdk.idle(1000);
        assertTrue(ScreenViews.texts(details).contains("Remind me 30 minutes before"));
    }

    /** Opens the meet's details from the calendar and taps the answer. */
    private static Activity answer(Activity calendar, String topic, String button) throws Exception {
        Activity details = details(calendar, topic);
        assertTrue(ScreenViews.texts(details).containsAll(java.util.Arrays.asList("Decline", "Accept")));
        ScreenViews.click(details, button);
        SignedInSdk.idle(1000);
        return details;
    }

    private static Activity openCalendar() throws Exception {
        // showAdaptiveUI starts MXStackActivity hosting CalendarFragment with no arguments. The
        // activity is started from the application, so startNextFromApp picks it up.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, CalendarFragment.class, null);
        Activity calendar = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        return calendar;
    }

    /** The user's meets from now on for two days, as the calendar's interactor reads them. */
    private static List<UserBinder> meets() {
        JobFixture.Result<Collection<UserBinder>> listed = new JobFixture.Result<>();
        long now = System.currentTimeMillis();
        // The window from now to now plus two days holds setUp's meet, which runs from now + DAY
        // to one hour later.
        new UserMeetsInteractorImpl().retrieveMeetList(now, now + 2 * DAY, listed);
        SignedInSdk.idle(500);
        // The results are copied into a list for index access. If the callback has not set a value
        // within the idle, this line throws.
        return new ArrayList<>(listed.value);
    }

    private static void click(Dialog dialog, String text) {
        View found = ScreenViews.find(dialog.getWindow().getDecorView(), text);
        // Fails with the missing text named, instead of a null pointer on performClick.
        assertTrue("no " + text + " in the dialog", found != null);
        found.performClick();
    }
}
