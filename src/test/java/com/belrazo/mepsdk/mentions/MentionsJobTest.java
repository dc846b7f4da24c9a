package com.belrazo.mepsdk.mentions;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mentions list: Bob's message that mentions the user is listed, his other one not. Nothing in the code opens
 * MentionsListFragment, so the test hosts it as the SDK hosts its other screens (UIDevice.showAdaptiveUI in the stack
 * activity).
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void mentionsList() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = chatWith("bob@example.com");
        // The trailing user id marks this comment as mentioning the signed-in user; the next
        // comment leaves it out and is the control.
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada can you check the slides?",
                SdkFactory.getBinderSdk().getUserId());
        CoreStandIn.commentOf("bob@example.com", chatId, "thanks");

        // The host activity class comes from Navigator; showAdaptiveUI queues its start with the
        // fragment's name, and startNextFromApp builds it.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                MentionsListFragment.class.getName(), null);
        Activity mentions = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(mentions);
        // The row shows the sender's name beside the mentioning text.
        assertTrue(shown.toString(), shown.containsAll(List.of("bob", "@ada can you check the slides?")));
        assertFalse(shown.contains("thanks"));
    }

    /** A mention dismissed from its row's menu leaves the list, and stays out of it when the list opens again. */
    @Test
    public void dismissAMention() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = chatWith("bob@example.com");
        String me = SdkFactory.getBinderSdk().getUserId();
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada lunch?", me);
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada the report is due", me);
        Activity mentions = openMentions();
        View row = ScreenViews.find(mentions.getWindow().getDecorView(), "@ada lunch?");
        // Climbs to the RecyclerView's direct child, the item view that takes the long press.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        SignedInSdk.idle(200);
        // The long press shows a dialog whose ListView holds the row's menu items, with Dismiss
        // first.
        ListView menu = ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("Dismiss", String.valueOf(((MenuItem) menu.getAdapter().getItem(0)).getTitle()));
        // Clicking position 0 with its adapter id selects Dismiss as a tap would.
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        SignedInSdk.idle(500);
        assertFalse(ScreenViews.texts(mentions).contains("@ada lunch?"));
        // A fresh list is opened, so the dismissal is checked against the stored mentions and not
        // only the row removed from the open list.
        List<String> again = ScreenViews.texts(openMentions());
        assertFalse(again.contains("@ada lunch?"));
        assertTrue(again.contains("@ada the report is due"));
    }

    /** A mention made while the list is away (stopped) is listed, with the earlier one, when the list is back. */
    @Test
    public void aMentionMadeWhileAwayIsListedWhenTheListIsBack() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = chatWith("bob@example.com");
        String me = SdkFactory.getBinderSdk().getUserId();
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada lunch?", me);
        Activity mentions = openMentions();
        // Stopping and restarting the activity mimics leaving the list and coming back. The second
        // comment is posted while it is stopped, so it can only appear if the list reloads when it
        // starts again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(mentions);
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada the report is due", me);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(mentions);
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(mentions);
        assertTrue(shown.toString(), shown.containsAll(List.of("@ada lunch?", "@ada the report is due")));
    }

    private static Activity openMentions() throws Exception {
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                MentionsListFragment.class.getName(), null);
        Activity mentions = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        return mentions;
    }

    /** A conversation of the user with the person with this email, as the new-conversation screen starts one. */
    static String chatWith(String email) {
        // The new conversation's binder id, which commentOf needs to post into it.
        return JobFixture.startConversation(email).getBinderId();
    }
}
