/*
 * Robolectric test of the Actions tab in a conversation's chat window. Fixtures create a
 * conversation with open and completed actions, MEPClient.openChat shows the chat, and the test
 * reads the tab's list rows. It then walks the add panel's approval flow, which goes from details
 * to assignees to send, and checks that the new approval appears in the same list. Finally it
 * opens the completed actions from the list's last row. The chat is kept in a field so teardown
 * can destroy it before signing out.
 */
package com.belrazo.mepsdk.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A conversation's Actions tab (BinderFragment's ActionsFragment in the chat window): its open actions, a new one
 * from the tab's add button, and its completed list.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTabJobTest {
    /**
     * The chat activity is held across the test so tearDown can destroy it.
     */
    private Activity chat;

    @After
    public void tearDown() {
        // The chat is destroyed before signOut, so it is torn down while the session it was opened
        // in still exists.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        JobFixture.signOut();
    }

    @Test
    public void theActionsTabListsAddsAndShowsTheCompletedActions() throws Exception {
        UserBinder withBob = FilesFixture.conversationWithBob();
        JobFixture.createTodo(withBob, "Book the room");
        JobFixture.createApproval(withBob, "Approve the plan", JobFixture.member(withBob, "ada"));
        TodoProfileInteractorImpl done = new TodoProfileInteractorImpl();
        done.init(JobFixture.createTodo(withBob, "Send the minutes"), null);
        done.markCompleted(true, null);
        MEPClient.openChat(withBob.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
        ScreenViews.click(chat, "Actions");
        SignedInSdk.idle(1000);
        // The lookup is scoped to the parent of the add-action layout, which is the Actions tab,
        // so the list found is that tab's recycler view rather than another view with the same ID.
        View tab = (View) chat.findViewById(R.id.new_action_layout).getParent();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        List<String> open = ScreenViews.rows(list);
        assertTrue(open.toString(), open.containsAll(Arrays.asList("Approve the plan", "Book the room")));
        assertFalse(open.toString(), open.contains("Send the minutes"));

        // + Add, the panel's Approval: a new approval for bob, sent, is listed
        ScreenViews.click(chat, "+ Add");
        SignedInSdk.idle(300);
        tap(tab.findViewById(R.id.add_file_recyclerView), "Approval");
        Activity approval = SignedInSdk.startNext(chat);
        ((EditText) approval.findViewById(R.id.et_action_name)).setText("Budget 2025");
        ((EditText) approval.findViewById(R.id.et_action_description)).setText("Please approve the budget");
        shadowOf(approval).clickMenuItem(R.id.menu_item_next);
        SignedInSdk.idle(500);
        tap(approval.findViewById(R.id.recyclerView), "bob");
        shadowOf(approval).clickMenuItem(100);   // the assignees' Next
        SignedInSdk.idle(500);
        shadowOf(approval).clickMenuItem(R.id.menu_item_send);
        SignedInSdk.idle(1000);
        // The same RecyclerView is read again after the send, so the new row has to appear in the
        // tab that was already shown.
        open = ScreenViews.rows(list);
        assertTrue(open.toString(), open.contains("Budget 2025"));

        // the list's last row opens the completed actions
        ScreenViews.click(chat, "Completed");
        // Completed opens as its own activity, started from the chat.
        Activity completed = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        List<String> closed = ScreenViews.texts(completed);
        assertTrue(closed.toString(), closed.contains("Send the minutes"));
        assertFalse(closed.toString(), closed.contains("Book the room"));
    }

    /** Taps the row or entry under the view that shows this text. */
    private static void tap(View under, String text) {
        // find is expected to return a view; a null result fails at the loop below.
        View view = ScreenViews.find(under, text);
        // Climbs from the matching text to its nearest clickable ancestor, because the text view
        // of a row or panel entry usually does not take the click itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
