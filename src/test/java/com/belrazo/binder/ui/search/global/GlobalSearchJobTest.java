package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Global search (OpenGlobalSearch's screen): a word typed and submitted finds the message that has it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobTest {

    @After
    public void tearDown() {
        // Clears CoreStandIn after every test, so comments and meets seeded by one test cannot
        // turn up in a later test's results.
        CoreStandIn.reset();
    }

    @Test
    public void findAMessage() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = createChat("Plans");
        CoreStandIn.commentOf(SignedInSdk.EMAIL, chatId, "Lunch at noon?");
        CoreStandIn.commentOf(SignedInSdk.EMAIL, chatId, "Slides are ready");

        Activity search = openSearch();
        // Passing true submits the query as well as setting it; the lower-case "lunch" still
        // matches "Lunch at noon?".
        searchView(search.getWindow().getDecorView()).setQuery("lunch", true);
        // Results are only read after this wait, which gives the submitted search time to finish.
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(search);
        // Of the two comments only the first holds "lunch", so the Messages count is 1. The
        // failure message prints the whole list of shown texts.
        assertTrue(shown.toString(), shown.containsAll(List.of("Messages(1)", "1 Result", "Plans", "Lunch at noon?")));
        assertFalse(shown.contains("Slides are ready"));
    }

    @Test
    public void findMeetsAndActions() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        JobFixture.createTodo(withBob, "Book the lunch venue");
        JobFixture.createTodo(withBob, "Send the slides");
        JobFixture.createApproval(withBob, "Lunch budget", JobFixture.member(withBob, "bob"));
        CoreStandIn.startMeetOf("bob@example.com", "Lunch and learn");
        CoreStandIn.startMeetOf("bob@example.com", "Standup");

        Activity search = openSearch();
        searchView(search.getWindow().getDecorView()).setQuery("lunch", true);
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(search);
        assertTrue(shown.toString(), shown.containsAll(List.of("Messages(0)", "Actions(2)", "Meetings(1)")));
        assertTrue(shown.toString(), shown.containsAll(List.of("Book the lunch venue", "Lunch budget", "Lunch and learn")));
        assertFalse(shown.contains("Send the slides"));
        assertFalse(shown.contains("Standup"));
    }

    /** On the Files tab a folder found after a file shows its own name, not the file's left in its row. */
    @Test
    public void findAFolderAfterAFile() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        FilesFixture.upload(withBob, "report.txt", null);
        BinderFileFolderInteractorImpl folders = new BinderFileFolderInteractorImpl();
        folders.init(new BinderObject(withBob.getBinderId()), null, null);
        folders.createFolder("Drafts", null, new JobFixture.Result<BinderFolder>());
        // Idling lets the upload and the folder creation land before the search runs.
        SignedInSdk.idle(300);

        Activity search = openSearch();
        searchView(search.getWindow().getDecorView()).setQuery("report", true);
        SignedInSdk.idle(1000);
        // Switches to the Files tab, whose count is 1 because only report.txt matches "report".
        ScreenViews.click(search, "Files(1)");
        SignedInSdk.idle(300);
        assertTrue(ScreenViews.texts(search).contains("report.txt"));
        // Searches again on the same screen while the Files tab is still open, so the folder's row
        // follows the file's.
        searchView(search.getWindow().getDecorView()).setQuery("drafts", true);
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(search);
        assertTrue(shown.toString(), shown.contains("Drafts"));
        assertFalse(shown.toString(), shown.contains("report.txt"));
    }

    /** A blank query is not searched: no results appear, only the query typed. */
    @Test
    public void blankQueryIsNotSearched() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        Activity search = openSearch();
        searchView(search.getWindow().getDecorView()).setQuery("   ", true);
        SignedInSdk.idle(1000);
        // The only text left on screen is the query inside the SearchView itself, which shows that
        // no tabs, counts or rows were drawn.
        assertEquals(List.of("   "), ScreenViews.texts(search));
    }

    static Activity openSearch() throws ClassNotFoundException {
        // Runs OpenGlobalSearch against the application, then takes the activity started from the
        // app as the search screen.
        new OpenGlobalSearch(RuntimeEnvironment.getApplication(), null).execute(null);
        return SignedInSdk.startNextFromApp();
    }

    private static String createChat(String topic) {
        ApiOutcome<MEPChat> chat = new ApiOutcome<>();
        MEPClient.createChatRepo().createGroupChat(topic, chat);
        // The group chat is created asynchronously into the outcome. If it is not done within this
        // wait, chat.value is still null and getId throws.
        SignedInSdk.idle(500);
        return chat.value.getId();
    }

    /**
     * Depth-first search that returns the first SearchView in child order. The loop condition
     * stops at views that are not a ViewGroup, and null comes back when the tree holds no
     * SearchView.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
