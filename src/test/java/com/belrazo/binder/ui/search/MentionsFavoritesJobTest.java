/*
 * Two Robolectric tests sign in, seed a conversation with comments through CoreStandIn, then host
 * the fragment that the SDK's mentions or favorites controller creates and act on its rows. show()
 * hands the fragment over through the static HostActivity.screen field before building the
 * activity, so that field must be set before every build. feed() turns a chat id and a comment id
 * into the BinderFeed used both for expected feed ids and for favoriting. Each test waits with
 * SignedInSdk.idle after any step whose result arrives asynchronously, before it reads the screen
 * or the started intents.
 */
package com.belrazo.binder.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.model.FeedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat SDK's mentions and favorites lists, as a host app shows the fragments their controllers create: the
 * messages that mention the user (not a plain one), a tap opening the conversation at the feed or, once the host set
 * one, handed to its open-feed listener; the user's favorites, a tap handed to the listener, one unfavorited from its
 * row.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsFavoritesJobTest {

    /** A host app's activity that shows the fragment a controller created. */
    public static class HostActivity extends AppCompatActivity {
        /**
         * Static because Robolectric constructs HostActivity itself, so the fragment cannot be
         * passed in; show() sets it right before the build, and it keeps its last value after a
         * test.
         */
        static Fragment screen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, because a theme must be in place before any view is
            // inflated.
            setTheme(R.style.MXAppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // A fragment transaction needs a container with an id; android.R.id.custom serves as
            // that id.
            content.setId(android.R.id.custom);
            setContentView(content);
            // commitNow adds the fragment synchronously, so its views exist once setup() returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, screen).commitNow();
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed.
        CoreStandIn.reset();
    }

    @Test
    public void mentionsListedAndOpenedAtTheFeed() {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = JobFixture.startConversation("bob@example.com").getBinderId();
        String me = SdkFactory.getBinderSdk().getUserId();
        // The trailing user id marks a comment as mentioning the signed-in user; "thanks" has
        // none, so it must not appear in the mentions list.
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada can you check the slides?", me);
        CoreStandIn.commentOf("bob@example.com", chatId, "thanks");
        String notes = CoreStandIn.commentOf("bob@example.com", chatId, "@ada the notes too", me);

        MentionsController controller = ChatClient.getClientDelegate().getMentionsController();
        AppCompatActivity host = show(controller.createMentionsFragment());
        List<String> shown = ScreenViews.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("@ada can you check the slides?", "@ada the notes too")));
        assertFalse(shown.toString(), shown.contains("thanks"));

        ScreenViews.choose(host.getWindow().getDecorView(), "@ada the notes too");   // no listener set: the SDK opens it
        // Lets the SDK finish opening the chat before the started intent is read.
        SignedInSdk.idle(500);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The intent's "feed_id" extra must equal the sequence of the tapped comment's feed, as a
        // string.
        assertEquals(String.valueOf(feed(chatId, notes).getSequence()), opened.getStringExtra("feed_id"));

        final List<FeedData> handed = new ArrayList<>();
        // With a listener set, the same tap is expected to reach it instead of starting
        // ChatActivity.
        controller.setOpenFeedActionListener((view, data) -> handed.add(data));   // the host's own listener now
        ScreenViews.choose(host.getWindow().getDecorView(), "@ada the notes too");
        assertEquals(String.valueOf(feed(chatId, notes).getSequence()), handed.get(0).getFeedID());
    }

    @Test
    public void favoritesListedOpenedAndUnfavorited() {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = JobFixture.startConversation("bob@example.com").getBinderId();
        BinderFeed address = feed(chatId, CoreStandIn.commentOf("bob@example.com", chatId, "Keep this address"));
        // The callback is null, so the test learns nothing from the call itself and relies on the
        // idle below.
        new BinderFeedsInteractorImpl().setFavorite(address, true, null);
        new BinderFeedsInteractorImpl().setFavorite(feed(chatId, CoreStandIn.commentOf(SignedInSdk.EMAIL, chatId, "Gate code 4711")), true, null);
        // Waits for both favorites to settle before the fragment loads its list.
        SignedInSdk.idle(500);

        MyFavoritesController controller = ChatClient.getClientDelegate().getMyFavoritesController();
        final List<FeedData> opened = new ArrayList<>();
        // Set before the fragment is created, so the very first tap goes to this listener.
        controller.setOpenFeedActionListener((view, data) -> opened.add(data));
        AppCompatActivity host = show(controller.createMyFavoritesFragment());
        assertTrue(ScreenViews.texts(host).toString(), ScreenViews.texts(host).containsAll(List.of("Keep this address", "Gate code 4711")));

        ScreenViews.click(host, "Keep this address");
        assertEquals(chatId, opened.get(0).getChat().getId());
        assertEquals(String.valueOf(address.getSequence()), opened.get(0).getFeedID());

        ScreenViews.click(host, "Remove bookmark");   // the first row's
        SignedInSdk.idle(500);
        List<String> shown = ScreenViews.texts(host);
        // Of the two favorites, exactly one text remains on screen after the removal.
        assertEquals(shown.toString(), 1, shown.stream().filter(t -> t.equals("Keep this address") || t.equals("Gate code 4711")).count());
        // The removal must also show in the fixture's favorites, not only in the view.
        assertEquals(1, JobFixture.favorites().size());
    }

    /**
     * Builds the feed locally: the chat id as object id and the comment id as id.
     */
    private static BinderFeed feed(String chatId, String feedId) {
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(chatId);
        feed.setId(feedId);
        return feed;
    }

    private static AppCompatActivity show(Fragment screen) {
        HostActivity.screen = screen;
        AppCompatActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Gives the fragment time to load its list before the caller reads the screen.
        SignedInSdk.idle(1000);
        return host;
    }
}
