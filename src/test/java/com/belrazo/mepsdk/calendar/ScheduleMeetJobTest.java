/*
 * Robolectric tests that schedule meets on the schedule screen and through MEPClient.scheduleMeet,
 * then read back what was stored. Each test signs in first and out afterwards. The schedule screen
 * is opened through UIDevice.showAdaptiveUI with a "schedule_time" argument, and its views are
 * driven by id or by shown text. Outcomes are checked through UserMeetsInteractorImpl rather than
 * the screen. SignedInSdk.idle is called after every action that triggers background work, so the
 * next check sees its result. Screens started for a result (time zone, repeat, details, edit) are
 * created with opened and hand their result back with answer; series edits go from calendar to
 * details to edit, then through the scope dialog.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.MxSession;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Scheduling a meet on the schedule screen (ScheduleMeetFragment, ScheduleMeetPresenterImpl, UserMeetsInteractorImpl),
 * opened as the main window's "schedule" button opens it (HomeFabHelper.clickSchedule), and MEPClient.scheduleMeet's
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetJobTest {
    /**
     * 86,400,000 ms. The 3600_000L literal is long, so the product is computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600_000L;

    @Before
    public void setUp() {
        // signIn reports "linked" when the SDK is signed in; every test depends on this, so a
        // failure stops the test before any screen opens.
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        // Pairs with the sign-in in setUp, so each test starts from a fresh sign-in.
        JobFixture.signOut();
    }

    @Test
    public void scheduleMeet() throws Exception {
        // A day ahead keeps the start in the future by the time the request is sent.
        long start = System.currentTimeMillis() + DAY;
        Activity screen = openScheduleScreen(start);
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("Planning");
        ScreenViews.click(screen, "Schedule");
        // The wait lets the schedule request complete; the screen finishing only after that is the
        // sign of success checked next.
        SignedInSdk.idle(1000);
        assertTrue(screen.isFinishing());

        // The window starts a minute before the chosen start, so a meet stored at exactly that
        // start falls inside it.
        List<UserBinder> meets = meets(start - 60_000L, start + DAY);
        assertEquals(1, meets.size());
        UserBinder meet = meets.get(0);
        assertEquals("Planning", meet.getMeetTopic());
        assertTrue(meet.isOwner() && !meet.isMeetStarted());
    }

    /**
     * MEPClient.scheduleMeet wants a topic and a start before the end; the screen gives an untitled meet the user's
     * default topic.
     */
    @Test
    public void scheduleRules() throws Exception {
        long start = System.currentTimeMillis() + DAY;
        // These calls go straight to MEPClient, bypassing the screen. An empty topic is refused
        // with error 105.
        assertEquals("error 105 object not found", schedule("", start, start + 3600_000L));
        // An end one millisecond before the start is refused with error 114.
        assertEquals("error 114 end time earlier than the start time", schedule("Planning", start, start - 1));
        // The (0, 0) window lists every meet, so an empty list shows neither refused call stored
        // anything.
        assertTrue(meets(0, 0).isEmpty());

        Activity screen = openScheduleScreen(start);
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("");
        ScreenViews.click(screen, "Schedule");
        SignedInSdk.idle(1000);
        List<UserBinder> meets = meets(0, 0);
        assertEquals(1, meets.size());
        // The default topic is the user's first name followed by "'s Meet".
        assertEquals("ada's Meet", meets.get(0).getMeetTopic());
    }

    /** The meet's time zone and repeat, each picked on its own screen, are the scheduled meet's. */
    @Test
    public void timeZoneAndRepeat() throws Exception {
        Activity screen = openScheduleScreen(System.currentTimeMillis() + DAY);
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("Planning");
        // The row starts the zone picker for a result; opened creates that picker so it can be
        // tapped.
        screen.findViewById(R.id.layout_time_zone).performClick();
        Activity zones = opened(screen);
        ScreenViews.click(zones, "America - Chicago");
        // The picker's chosen zone only reaches the schedule screen once its result is handed
        // back.
        answer(screen, zones);

        screen.findViewById(R.id.layout_repeat).performClick();
        Activity repeat = opened(screen);
        ScreenViews.click(repeat, "Frequency");
        SignedInSdk.idle(300);
        // The frequency list appears in a dialog, so it is searched in the latest dialog's decor
        // view, not in the repeat screen.
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Daily");
        SignedInSdk.idle(300);
        ScreenViews.click(repeat, "Confirm");
        answer(screen, repeat);
        List<String> texts = ScreenViews.texts(screen);
        // The shown texts serve as the failure message, so a missing label can be seen among them.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("America - Chicago", "Repeats daily")));

        ScreenViews.click(screen, "Schedule");
        SignedInSdk.idle(1000);
        UserBinder meet = meets(0, 0).get(0);
        // The label "America - Chicago" is stored as the zone id America/Chicago.
        assertEquals("America/Chicago", meet.getTimezone());
        assertTrue(meet.isRecurringMeet() && meet.getRRule().startsWith("FREQ=DAILY;"));
    }

    /**
     * Record and mute-on-entry, switched on when scheduling, read back on the meet's edit screen; started from the
     * calendar, the meet is recorded from its start.
     */
    @Test
    public void optionsReadBackAndRecordedStart() throws Exception {
        // The permission is granted before the meet is started from the calendar later in this
        // test.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Ten minutes ahead, the nearest start used in these tests.
        Activity screen = openScheduleScreen(System.currentTimeMillis() + 600_000L);
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("Planning");
        screen.findViewById(R.id.switch_auto_record).performClick();
        screen.findViewById(R.id.switch_host_mute_participant_on).performClick();
        ScreenViews.click(screen, "Schedule");
        SignedInSdk.idle(1000);
        Activity calendar = calendar();
        // Index 0 is the first row in the calendar list that shows "Planning".
        Activity edit = edit(calendar, 0);
        assertTrue(((CompoundButton) edit.findViewById(R.id.switch_auto_record)).isChecked());
        assertTrue(((CompoundButton) edit.findViewById(R.id.switch_host_mute_participant_on)).isChecked());

        ScreenViews.click(calendar, "Start");
        // After Start is tapped, the wait lets the meet begin; startNext then creates the screen
        // it launched, before the recording status is read.
        SignedInSdk.idle(2500);
        SignedInSdk.startNext(calendar);
        assertEquals(MxSession.RecordingStatus.Started, LiveMeetManager.getInst().getRecordingStatus());
    }

    /**
     * A weekly meet changed to daily from its second occurrence on (This and following): the weekly repeat ends
     * before it and a daily one starts there; an occurrence of it deleted (This meeting) is left out.
     */
    @Test
    public void repeatChangedAndOccurrenceRemoved() throws Exception {
        scheduleWeekly();

        // Index 1 is the second "Planning" row: the series' second occurrence.
        Activity edit = edit(calendar(), 1);
        repeat(edit, "Daily");
        ScreenViews.click(edit, "Save");
        scope("This and following meetings");
        // The loop stops once the first listed series' rule carries UNTIL=, which shows the old
        // series has been ended. Each pass also idles inside meets, and the loop relies on the
        // weekly series being listed first.
        for (int i = 0; i < 1000 && !meets(0, 0).get(0).getRRule().contains("UNTIL="); i++) {
            SignedInSdk.idle(100);   // the edit goes on in the background (a new series, then the old one ended), up to 10 s
        }
        SignedInSdk.idle(1000);
        List<UserBinder> series = meets(0, 0);
        // The weekly rule must end with an UNTIL clause rather than being removed.
        assertTrue(series.get(0).getRRule().matches("FREQ=WEEKLY;.*UNTIL=.*"));
        UserBinder daily = series.get(1);
        assertTrue(daily.getRRule().startsWith("FREQ=DAILY;"));
        // The daily series starts at the second weekly occurrence: for a weekly start T, the daily
        // start is T + 604,800,000 ms.
        assertEquals(series.get(0).getScheduledStartTime() + 7 * DAY, daily.getScheduledStartTime());

        long from = daily.getScheduledStartTime();
        // The window from T to the daily start minus 1 ms excludes the daily start, so the single
        // meet found is the weekly first occurrence.
        assertEquals(1, meets(series.get(0).getScheduledStartTime(), from - 1).size());   // the weekly one keeps its first
        // The window is inclusive, so from, from + DAY and from + 2 DAY give three daily
        // occurrences.
        assertEquals(3, meets(from, from + 2 * DAY).size());
        // The third "Planning" row is an occurrence inside the window just counted; deleting it
        // for "This meeting" should drop the count by one.
        ScreenViews.click(edit(calendar(), 2), "Delete");
        scope("This meeting");
        assertEquals(2, meets(from, from + 2 * DAY).size());
    }

    /** A weekly meet changed to daily from its first occurrence for All meetings: the series itself repeats daily. */
    @Test
    public void repeatChangedForAll() throws Exception {
        scheduleWeekly();
        // Kept so the edited series can be shown to keep its original start.
        long start = meets(0, 0).get(0).getScheduledStartTime();

        Activity edit = edit(calendar(), 0);
        repeat(edit, "Daily");
        ScreenViews.click(edit, "Save");
        // Here scope's own wait is relied on, with no polling loop: for All meetings the series is
        // changed in place rather than split.
        scope("All meetings");
        List<UserBinder> series = meets(0, 0);
        // A single series shows no new series was created.
        assertEquals(1, series.size());
        assertTrue(series.get(0).getRRule().startsWith("FREQ=DAILY;"));
        assertEquals(start, series.get(0).getScheduledStartTime());
        // Three occurrences within two days of the start confirm the daily repeat.
        assertEquals(3, meets(start, start + 2 * DAY).size());
    }

    /** The meet's repeat picked on its repeat screen. */
    private static void repeat(Activity screen, String frequency) throws Exception {
        screen.findViewById(R.id.layout_repeat).performClick();
        Activity repeat = opened(screen);
        ScreenViews.click(repeat, "Frequency");
        SignedInSdk.idle(300);
        // The frequency is matched by its shown text, for example "Weekly" or "Daily".
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), frequency);
        SignedInSdk.idle(300);
        ScreenViews.click(repeat, "Confirm");
        answer(screen, repeat);
    }

    /** Which meets of the series the change is for, picked in its dialog and confirmed. */
    private static void scope(String which) {
        // The wait lets the scope dialog appear before it is searched.
        SignedInSdk.idle(500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The label found by text may not take clicks itself, so the walk climbs to its nearest
        // clickable ancestor, the row.
        View row = ScreenViews.find(dialog, which);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ScreenViews.find(dialog, "Confirm").performClick();
        // The long wait covers the series edit that Confirm starts.
        SignedInSdk.idle(2500);
    }

    /** The screen that the tap on this screen started for a result, created. */
    private static Activity opened(Activity screen) throws Exception {
        // The wait lets the tap start the activity; startNext then creates whatever activity the
        // screen started.
        SignedInSdk.idle(300);
        return SignedInSdk.startNext(screen);
    }

    /** The screen's result, handed back to the screen that started it. */
    private static void answer(Activity screen, Activity opened) {
        SignedInSdk.idle(300);
        // The intent the screen started for a result is replayed with the opened screen's result
        // code and intent, so the starting screen runs its result handling. Call this only after
        // the opened screen has set its result.
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(opened).getResultCode(), Shadows.shadowOf(opened).getResultIntent());
        SignedInSdk.idle(300);
    }

    private static Activity calendar() throws Exception {
        // No arguments are passed, so the calendar opens with its default view; the wait
        // afterwards lets its meet list load.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, CalendarFragment.class, null);
        Activity calendar = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        return calendar;
    }

    /** A weekly meet, Planning, scheduled an hour from now on the schedule screen. */
    private static void scheduleWeekly() throws Exception {
        // An hour ahead keeps the first occurrence in the future while the second is seven days
        // later.
        Activity screen = openScheduleScreen(System.currentTimeMillis() + 3600_000L);
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("Planning");
        repeat(screen, "Weekly");
        ScreenViews.click(screen, "Schedule");
        SignedInSdk.idle(1000);
    }

    /** The edit screen of the calendar's n-th meet (or occurrence), opened from its details. */
    private static Activity edit(Activity calendar, int n) throws Exception {
        RecyclerView list = calendar.findViewById(R.id.meet_list);
        // seen counts only rows showing "Planning". With n = 1, the first match compares 0 == 1
        // and fails, and the second compares 1 == 1 and is tapped. If fewer rows match, nothing is
        // tapped.
        for (int i = 0, seen = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the row's view holder exist; an unbound position would give no
            // holder to search.
            list.scrollToPosition(i);
            SignedInSdk.idle(100);
            View title = ScreenViews.find(list.findViewHolderForAdapterPosition(i).itemView, "Planning");
            if (title != null && seen++ == n) {
                while (!title.isClickable()) {
                    title = (View) title.getParent();
                }
                title.performClick();
                break;
            }
        }
        // The row opens the meet's details screen, whose action button then opens the edit screen.
        Activity details = opened(calendar);
        SignedInSdk.idle(700);
        details.findViewById(R.id.btn_action_1).performClick();   // Edit
        Activity edit = opened(details);
        SignedInSdk.idle(700);
        return edit;
    }

    private static Activity openScheduleScreen(long scheduleTime) throws Exception {
        Bundle args = new Bundle();
        // The start time is passed in milliseconds under "schedule_time"; this argument is how the
        // screen receives the time.
        args.putLong("schedule_time", scheduleTime);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, ScheduleMeetFragment.class,
                args);
        return SignedInSdk.startNextFromApp();
    }

    private static String schedule(String topic, long start, long end) {
        return schedule(options(topic, start, end));
    }

    /** The host app's meet options of this topic for [start, end]. */
    public static MEPScheduleMeetOptions options(String topic, long start, long end) {
        // Only the topic and the two times are set; every other option keeps its default.
        MEPScheduleMeetOptions options = new MEPScheduleMeetOptions();
        options.setTopic(topic);
        options.setStartTime(start);
        options.setEndTime(end);
        return options;
    }

    /** The host app's meet scheduled (MEPClient.scheduleMeet): its outcome, "done" or the error. */
    public static String schedule(MEPScheduleMeetOptions options) {
        ApiOutcome<String> scheduled = new ApiOutcome<>();
        MEPClient.scheduleMeet(options, scheduled);
        // The wait gives the callback time to fill in the result before it is read.
        SignedInSdk.idle(500);
        return scheduled.result;
    }

    /** The user's meets starting in [from, to] (all of them for 0, 0), as the calendar's interactor reads them. */
    private static List<UserBinder> meets(long from, long to) {
        JobFixture.Result<Collection<UserBinder>> listed = new JobFixture.Result<>();
        new UserMeetsInteractorImpl().retrieveMeetList(from, to, listed);
        SignedInSdk.idle(500);
        // The collection is copied into a list so callers can index it with get.
        return new ArrayList<>(listed.value);
    }
}
