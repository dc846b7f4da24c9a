package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The main window's Overview tab (OverviewFragment, OverViewHomeAdapter): its sections of the user's files and actions,
 * each section's View All (OverviewActivity) and the actions' filter (ActionsFilterFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewJobTest {
    private Activity main;

    @After
    public void tearDown() {
        if (main != null) {   // the window closes: the SDK's top activity is no longer this test's
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        JobFixture.signOut();
    }

    @Test
    public void theOverviewTabShowsItsFilesSectionEvenWithNoFiles() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);

        List<String> texts = ScreenViews.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Files",
                "Get a full listing of all files shared across your channels here.")));
    }

    @Test
    public void theOverviewTabListsMyFilesAndTheActionsMineToDo() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        FilesFixture.upload(withBob, "notes.txt", null);
        FilesFixture.upload(withBob, "plan.png", null);
        JobFixture.createApproval(withBob, "Approve the plan", JobFixture.member(withBob, "ada"));
        JobFixture.createApproval(withBob, "Bob approves", JobFixture.member(withBob, "bob"));
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);

        List<String> texts = ScreenViews.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("plan.png", "notes.txt", "Approve the plan")));
        assertFalse(texts.toString(), texts.contains("Bob approves"));

        // the files' View All lists them all
        ScreenViews.click(main, "View All");
        texts = ScreenViews.texts(SignedInSdk.startNext(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("plan.png", "notes.txt")));
    }

    /** An org that hides action entries: a file shared while the user is on another tab is listed when the Overview tab is back. */
    @Test
    public void withActionEntriesHiddenTheOverviewTabListsANewFileWhenBack() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        FilesFixture.upload(withBob, "notes.txt", null);
        CoreStandIn.setOrgValue("group_tags", "{\"Hide_Action_Entries\":\"1\"}");   // set on the server by the org
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);
        FilesFixture.upload(withBob, "plan.png", null);
        ScreenViews.click(main, "Home");   // and back: the tab refreshes
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);

        List<String> texts = ScreenViews.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("plan.png", "notes.txt")));
    }

    /** A conversation deleted while the user is on another tab takes its files off the Overview tab when it is back. */
    @Test
    public void aDeletedConversationsFilesLeaveTheOverviewTab() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        FilesFixture.upload(withBob, "notes.txt", null);
        FilesFixture.upload(withBob, "plan.png", null);
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);
        JobFixture.deleteConversation(withBob);
        ScreenViews.click(main, "Home");   // and back: the tab refreshes
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);

        List<String> texts = ScreenViews.texts(main);
        assertTrue(texts.toString(), texts.contains("Get a full listing of all files shared across your channels here."));
        assertFalse(texts.toString(), texts.contains("notes.txt"));
    }

    @Test
    public void theActionsFilterNarrowsMyActionsToItsKind() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        JobFixture.createApproval(withBob, "Approve the plan", JobFixture.member(withBob, "ada"));
        JobFixture.assign(JobFixture.createTodo(withBob, "Book the room"), JobFixture.member(withBob, "ada"));
        Activity actions = openMyActions();
        RecyclerView list = actions.findViewById(R.id.recyclerView);
        List<String> texts = ScreenViews.rows(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Approve the plan", "Book the room")));

        applyFilter(actions, "Approval");

        texts = ScreenViews.rows(list);
        assertTrue(texts.toString(), texts.contains("Approve the plan"));
        assertFalse(texts.toString(), texts.contains("Book the room"));
    }

    /** A filter applied while the server's search fails takes its progress away again. */
    @Test
    public void aFilterWhoseSearchFailsStopsItsProgress() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        JobFixture.createApproval(withBob, "Approve the plan", JobFixture.member(withBob, "ada"));
        Activity actions = openMyActions();

        // the server's search is down when the filter (Approval) is applied
        CoreStandIn.setSearchDown(true);
        applyFilter(actions, "Approval");

        assertEquals(View.GONE, actions.findViewById(R.id.loading_progressbar).getVisibility());
    }

    /** Opens the Overview tab's "View All" of my actions. */
    private Activity openMyActions() throws Exception {
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        main = SignedInSdk.startNextFromApp();
        ScreenViews.click(main, "Overview");
        SignedInSdk.idle(1000);
        ScreenViews.find(main.findViewById(R.id.overview_actions_recyclerview), "View All").performClick();
        Activity actions = SignedInSdk.startNext(main);
        SignedInSdk.idle(1000);
        return actions;
    }

    /** Opens the actions' filter screen, picks the kind and applies it. */
    private static void applyFilter(Activity actions, String kind) {
        shadowOf(actions).clickMenuItem(R.id.menu_filter);
        ShadowActivity.IntentForResult asked = shadowOf(actions).getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup().get();
        assertTrue(ScreenViews.texts(filter).contains("Filter by"));   // the kinds' heading
        ScreenViews.click(filter, kind);
        ScreenViews.click(filter, "Apply");
        shadowOf(actions).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        SignedInSdk.idle(1000);
    }
}
