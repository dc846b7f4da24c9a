/*
 * Robolectric tests of MEPClient's chat calls: openChat, openRelationChat and
 * openRelationChatWithEmail, the unread count, and a chat's ChatDetail description. Each test
 * signs in through SignedInSdk and seeds conversations with JobFixture and CoreStandIn. Every call
 * reports through an ApiOutcome whose result is "done" or an error text, and on success the chat
 * window is recorded as started on the application. chatOpened waits, checks the outcome and
 * starts that window, which is kept in chat so tearDown can destroy it before JobFixture.signOut.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.model.ChatDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Opening a conversation (MEPClient.openChat: the chat window OpenChat.ChatActivity with its BinderFragment and
 * ChatFragment) and the unread counts it clears (MEPClient.getUnreadMessageCount).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChatJobTest {
    /**
     * Holds the last window opened. A test that opens a second window destroys the first one
     * itself.
     */
    private Activity chat;

    @After
    public void tearDown() {
        if (chat != null) {
            // the window closes: the SDK's top activity is no longer this test's
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        }
        JobFixture.signOut();
    }

    @Test
    public void openChatShowsTheConversationAndReadsIt() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        // postAs posts as the other member, so the message counts as unread for the signed-in
        // user.
        CoreStandIn.postAs("bob@example.com", withBob.getBinderId(), "Hi Ada");
        SignedInSdk.idle(300);
        // idle lets the post arrive before the count is read.
        assertEquals(1, MEPClient.getUnreadMessageCount());

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openChat(withBob.getBinderId(), 0, opened);
        chat = chatOpened(opened);
        SignedInSdk.idle(500);

        assertTrue(chat instanceof OpenChat.ChatActivity);
        assertTrue(ScreenViews.texts(chat).contains("Hi Ada"));
        // the chat window marked the conversation read
        assertEquals(0, MEPClient.getUnreadMessageCount());
    }

    @Test
    public void unreadCountSumsTheConversations() {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        UserBinder group = JobFixture.startConversation("bob@example.com", "cy@example.com");
        CoreStandIn.postAs("bob@example.com", withBob.getBinderId(), "one");
        CoreStandIn.postAs("cy@example.com", group.getBinderId(), "two");
        CoreStandIn.postAs("bob@example.com", group.getBinderId(), "three");
        SignedInSdk.idle(300);
        // The unread count sums all conversations: one message in the individual chat plus two in
        // the group gives 3.
        assertEquals(3, MEPClient.getUnreadMessageCount());
    }

    @Test
    public void anUnknownChatIsNotFoundAndNothingOpens() {
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> opened = new ApiOutcome<>();
        // No conversation has this id, so the outcome carries error 105 and no activity is
        // started.
        MEPClient.openChat("B-none", 0, opened);
        SignedInSdk.idle(300);
        assertEquals("error 105 object not found", opened.result);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeletedChatNoLongerOpens() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        UserBinder withCy = JobFixture.startConversation("cy@example.com");
        // Deleting one conversation leaves the other intact; it still opens below.
        JobFixture.deleteConversation(withBob);

        ApiOutcome<Void> deleted = new ApiOutcome<>();
        MEPClient.openChat(withBob.getBinderId(), 0, deleted);
        SignedInSdk.idle(300);
        assertEquals("error 105 object not found", deleted.result);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ApiOutcome<Void> kept = new ApiOutcome<>();
        MEPClient.openChat(withCy.getBinderId(), 0, kept);
        chat = chatOpened(kept);
        assertTrue(chat instanceof OpenChat.ChatActivity);
    }

    @Test
    public void aClientOpensTheChatWithARelationByUniqueIdOrEmail() throws Exception {
        // Relation chats belong to a client, so user type 120 is set before signIn.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        CoreStandIn.addRelation("sam@example.com", "RM-2");

        ApiOutcome<Void> byId = new ApiOutcome<>();
        // The relation is selected by the unique id given to addRelation.
        MEPClient.openRelationChat("RM-2", byId);
        chat = chatOpened(byId);
        assertTrue(ScreenViews.texts(chat).toString(), ScreenViews.texts(chat).contains("sam"));
        // The first window is destroyed here because chat is about to be reassigned and tearDown
        // only destroys the last one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);

        ApiOutcome<Void> byEmail = new ApiOutcome<>();
        MEPClient.openRelationChatWithEmail("rita@example.com", byEmail);
        chat = chatOpened(byEmail);
        assertTrue(ScreenViews.texts(chat).toString(), ScreenViews.texts(chat).contains("rita"));

        ApiOutcome<Void> unknown = new ApiOutcome<>();
        // No relation carries this id, so the outcome carries error 105.
        MEPClient.openRelationChat("RM-9", unknown);
        SignedInSdk.idle(300);
        assertEquals("error 105 object not found", unknown.result);
    }

    /** The host app sets a chat's description (its ChatDetail): it reads back and shows on the chat's beginning row. */
    @Test
    public void aDescriptionSetByTheHostAppShowsAtTheChatsBeginning() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // Gives the member a unique id so that startIndividualChat can find them by it.
        CoreStandIn.setUniqueId("bob@example.com", "EMP-1");
        ApiOutcome<MEPChat> started = new ApiOutcome<>();
        MEPClient.createChatRepo().startIndividualChat("EMP-1", null, started);
        SignedInSdk.idle(500);
        // The description is reached through the MEPChatImpl behind the returned MEPChat.
        ChatDetail detail = ((MEPChatImpl) started.value).getInnerChat().getChatDetail();
        ApiOutcome<Void> updated = new ApiOutcome<>();
        detail.updateChatDescription("Plans for May", updated);
        SignedInSdk.idle(500);
        ApiOutcome<String> read = new ApiOutcome<>();
        detail.getChatDescription(read);
        SignedInSdk.idle(300);
        // cleanup runs once both calls have finished; the asserts below only read outcomes that
        // are already filled.
        detail.cleanup();
        assertEquals("done", updated.result);
        assertEquals("Plans for May", read.value);

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openChat(started.value.getId(), 0, opened);
        chat = chatOpened(opened);
        assertEquals("Plans for May", ((TextView) chat.findViewById(R.id.tv_description)).getText().toString());   // the beginning row
    }

    @Test
    public void beforeSignInTheChatCallsReportNotLinked() {
        // Initialized but never signed in, so the account is not linked. Both calls fail with
        // error 103, and the count is 0 rather than an error.
        MEPClient.initialize(RuntimeEnvironment.getApplication());
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openChat("B1", 0, opened);
        ApiOutcome<Void> created = new ApiOutcome<>();
        MEPClient.createNewConversation(created);
        assertEquals("error 103 account not linked", opened.result);
        assertEquals("error 103 account not linked", created.result);
        assertEquals(0, MEPClient.getUnreadMessageCount());
    }

    /** The chat the call asked for, once its outcome came back done. */
    private static Activity chatOpened(ApiOutcome<Void> outcome) throws Exception {
        // The outcome is filled only after idle, and only then is the recorded chat window
        // started.
        SignedInSdk.idle(300);
        assertEquals("done", outcome.result);
        return SignedInSdk.startNextFromApp();
    }
}
