package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChatSetting;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending, editing and deleting messages on the chat screen (ChatFragment, ChatPresenterImpl, BinderFeedsInteractor)
 * of a conversation opened with MEPClient.openChat; the message's long-press menu offers Edit and Delete, its read mark
 * opens the read receipts (ReadReceiptsDetailFragment, ReadReceiptsPresenterImpl); the beginning row's "+ INVITE" invites
 * the people or the team picked on the SDK's member picker (InviteActivity) into the conversation (BinderFragment,
 * BinderPresenterImpl); another's message is marked unread; the held voice button sends a voice message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesJobTest {
    private UserBinder withBob;
    private Activity chat;
    private Activity receipts;
    private Activity settings;
    private Activity next;

    @Before
    public void setUp() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        withBob = JobFixture.startConversation("bob@example.com");
        CoreStandIn.postAs("bob@example.com", withBob.getBinderId(), "Hi Ada");
        MEPClient.openChat(withBob.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
    }

    @After
    public void tearDown() {
        // the windows close: the SDK's top activity is no longer this test's
        for (Activity other : new Activity[]{receipts, next, settings}) {
            if (other != null) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(other);
            }
        }
        if (!chat.isDestroyed()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        }
        JobFixture.signOut();
    }

    @Test
    public void sendEditAndDeleteAMessage() {
        ScreenViews.send(chat, "Hello Bob");
        assertTrue(ScreenViews.texts(chat).contains("Hello Bob"));
        assertEquals("Hello Bob", lastComment().getText());

        ScreenViews.menu(chat, "Hello Bob", "Edit");
        TextView input = chat.findViewById(R.id.et_input);
        assertEquals("Hello Bob", input.getText().toString());
        input.setText("Hello Bob!");
        chat.findViewById(R.id.tv_save).performClick();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(chat).contains("Hello Bob! (Edited)"));
        assertEquals("Hello Bob!", lastComment().getText());
        assertTrue(lastComment().isModified());

        ScreenViews.menu(chat, "Hello Bob! (Edited)", "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ScreenViews.find(confirm.getWindow().getDecorView(), "Delete").performClick();
        SignedInSdk.idle(500);
        assertFalse(ScreenViews.texts(chat).contains("Hello Bob! (Edited)"));
        assertEquals("Hi Ada", lastComment().getText());
    }

    @Test
    public void aBlankMessageIsNotSent() {
        ScreenViews.send(chat, "   ");
        assertEquals("Hi Ada", lastComment().getText());
    }

    @Test
    public void anotherMembersMessageCannotBeEditedOrDeleted() {
        List<String> menu = ScreenViews.menu(chat, "Hi Ada", null);
        assertTrue(menu.contains("Copy"));
        assertFalse(menu.contains("Edit"));
        assertFalse(menu.contains("Delete"));
    }

    @Test
    public void readReceiptsShowWhoHasReadAMessage() throws Exception {
        // an action of Ada's: its banner shows above the messages and leaves them their room
        JobFixture.createApproval(withBob, "Approve the plan", JobFixture.member(withBob, "ada"));
        ScreenViews.send(chat, "Hello Bob");
        assertTrue(ScreenViews.texts(chat).contains("1 Action") && chat.findViewById(R.id.lv_chat_content_list).getHeight() > 0);
        ScreenViews.inRow(chat.getWindow().getDecorView(), "Hello Bob", R.id.iv_read_status).performClick();
        receipts = SignedInSdk.startNext(chat);

        // ada sent it and has read it; bob has not
        List<String> shown = ScreenViews.texts(receipts);
        assertTrue(shown.indexOf("Read by") < shown.indexOf("ada"));
        assertTrue(shown.indexOf("ada") < shown.indexOf("Unread"));
        assertTrue(shown.indexOf("Unread") < shown.indexOf("bob"));
    }

    @Test
    public void bookmarkAMessageThenRemoveTheBookmark() {
        ScreenViews.menu(chat, "Hi Ada", "Bookmark");
        List<BinderFeed> favorites = JobFixture.favorites();
        assertEquals(1, favorites.size());
        assertEquals("Hi Ada", BinderCommentUtil.getComment(BinderFeedUtil.getComment(favorites.get(0))));

        ScreenViews.menu(chat, "Hi Ada", "Remove bookmark");
        assertTrue(JobFixture.favorites().isEmpty());
    }

    @Test
    public void pinTwoMessagesUnpinOneAndListThePins() throws Exception {
        ScreenViews.send(chat, "Hello Bob");
        ScreenViews.menu(chat, "Hi Ada", "Pin");
        ScreenViews.menu(chat, "Hello Bob", "Pin");
        // a pinned message offers Unpin, not Pin again; unpinned, Pin again
        List<String> menu = ScreenViews.menu(chat, "Hi Ada", "Unpin");
        assertFalse(menu.contains("Pin"));
        assertTrue(ScreenViews.menu(chat, "Hi Ada", null).contains("Pin"));

        new OpenChatSetting(chat, null, false).execute(withBob);
        settings = SignedInSdk.startNextFromApp();
        assertEquals("1", ((TextView) settings.findViewById(R.id.conversation_settings_pin_text)).getText().toString());
        settings.findViewById(R.id.conversation_settings_pin_group).performClick();
        next = SignedInSdk.startNext(settings);
        List<String> shown = ScreenViews.texts(next);
        assertFalse(shown.toString(), shown.contains("Hi Ada"));
        assertTrue(shown.toString(), shown.contains("Hello Bob"));
    }

    @Test
    public void copyAMessageToAnotherConversation() throws Exception {
        UserBinder withCy = JobFixture.startConversation("cy@example.com");
        ScreenViews.menu(chat, "Hi Ada", "Copy to");
        next = SignedInSdk.startNext(chat);
        ListView binders = ScreenViews.find(next.getWindow().getDecorView(), ListView.class);
        int row = binders.getPositionForView(ScreenViews.find(binders, "cy"));
        binders.performItemClick(binders.getChildAt(row), row, binders.getItemIdAtPosition(row));
        SignedInSdk.idle(300);
        ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        SignedInSdk.idle(500);
        assertEquals("Hi Ada", new BinderObject(withCy.getBinderId()).getLastFeed().getBinderComment().getText());
        assertEquals("Hi Ada", lastComment().getText());
    }

    /** A file's Add a To-Do makes a to-do of the name typed. */
    @Test
    public void aFilesAddAToDoMakesATodo() throws Exception {
        CoreStandIn.setOrgValue("group_tags", "{\"Show_Todo\":\"1\"}");   // the org offers to-dos
        FilesFixture.upload(withBob, "photo.png", null);
        ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        rows.setSelection(rows.getCount() - 1);   // scrolled down to it
        SignedInSdk.idle(100);
        ScreenViews.menu(chat, "photo.png", "Add a To-Do");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText)).setText("Print it");
        ScreenViews.find(add.getWindow().getDecorView(), "Done").performClick();
        SignedInSdk.idle(500);
        assertEquals("Print it", JobFixture.todos(withBob).get(0).getName());
    }

    @Test
    public void inviteTwoPeopleFromTheBeginningOfTheChat() throws Exception {
        CoreStandIn.addTeam("Sales", "bob@example.com", "cy@example.com", "dan@example.com");
        assertEquals(List.of("ada", "bob", "cy", "dan"), invite("cy", "dan"));
    }

    @Test
    public void inviteATeamFromTheBeginningOfTheChat() throws Exception {
        CoreStandIn.addTeam("Support", "cy@example.com", "dan@example.com");
        assertEquals(List.of("ada", "bob", "cy", "dan"), invite("Support"));
    }

    /**
     * Another's message marked unread from its menu: back in the main window's timeline, its conversation and a second
     * one marked so keep their unread counts; one opened again from the timeline is read.
     */
    @Test
    public void markAnotherMembersMessageUnread() throws Exception {
        UserBinder withCy = JobFixture.startConversation("cy@example.com");
        CoreStandIn.postAs("cy@example.com", withCy.getBinderId(), "Hi from Cy");
        CoreStandIn.postAs("cy@example.com", withCy.getBinderId(), "Lunch at noon?");
        ScreenViews.send(chat, "Hello Bob");
        assertFalse(ScreenViews.menu(chat, "Hello Bob", null).contains("Mark as Unread"));   // one's own: not offered
        ScreenViews.menu(chat, "Hi Ada", "Mark as Unread");
        back();
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        next = SignedInSdk.startNextFromApp();   // the main window, on its timeline
        openFromTimeline("cy");
        ScreenViews.menu(chat, "Hi from Cy", "Mark as Unread");
        back();
        assertEquals(List.of("1", "2"), List.of(badge("bob"), badge("cy")));

        openFromTimeline("bob");   // read again
        back();
        assertEquals(List.of("0", "2"), List.of(badge("bob"), badge("cy")));
    }

    /** The device's media reader gives the recording's length: held under 0.8 s it is dropped, else sent. */
    @Test
    public void holdTheVoiceButtonToSendAVoiceMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "recording");
        holdVoiceButton("500");
        assertFalse(lastComment().hasMedia());
        holdVoiceButton("2600");
        assertTrue(lastComment().hasMedia());
        assertEquals(3000, lastComment().getMediaDuration());
        assertTrue(ScreenViews.texts(chat).contains("0:03"));
    }

    /** Two transactions in the chat, done with different states: each state's badge keeps its own colour. */
    @Test
    public void transactionBadgesKeepTheirOwnColours() {
        CoreStandIn.postDoneTransactionAs("bob@example.com", withBob.getBinderId(), "Invoice 42", "Paid", "success");
        CoreStandIn.postDoneTransactionAs("bob@example.com", withBob.getBinderId(), "Invoice 43", "Refused", "danger");
        SignedInSdk.idle(500);
        ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        rows.setSelection(rows.getCount() - 1);   // scrolled down to them
        SignedInSdk.idle(100);
        View root = chat.getWindow().getDecorView();
        assertEquals(chat.getColor(R.color.transaction_approved_border), badgeColour(ScreenViews.inRow(root, "Invoice 42", R.id.tran_status)));
        assertEquals(chat.getColor(R.color.transaction_rejected_border), badgeColour(ScreenViews.inRow(root, "Invoice 43", R.id.tran_status)));
    }

    /** Picks these names on the picker "+ INVITE" opens and adds them; returns the members then. */
    private List<String> invite(String... names) throws Exception {
        ScreenViews.click(chat, "+ INVITE");
        next = SignedInSdk.startNext(chat);
        assertFalse(ScreenViews.texts(next).contains("bob"));   // a member already: not offered
        for (String name : names) {
            ScreenViews.click(next, name);
        }
        ScreenViews.click(next, "Add");   // the picker's add bar, by its word
        shadowOf(chat).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        SignedInSdk.idle(500);
        List<String> members = new ArrayList<>();
        for (BinderMember member : new BinderObject(withBob.getBinderId()).getMembers()) {
            members.add(member.getFirstName());
        }
        return members;
    }

    private void holdVoiceButton(String recordedMs) {
        ShadowMediaMetadataRetriever.addMetadata("recording", MediaMetadataRetriever.METADATA_KEY_DURATION, recordedMs);
        ScreenViews.hold(chat.findViewById(R.id.iv_voice));
    }

    /** The chat closes by its back, as the user goes back to the screen below. */
    private void back() {
        chat.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        SignedInSdk.idle(500);
    }

    /** The conversation tapped in the main window's timeline opens its chat. */
    private void openFromTimeline(String title) throws Exception {
        ScreenViews.click(next, title);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
    }

    /** The unread count the timeline's row of the conversation shows. */
    private String badge(String title) {
        return ((TextView) ScreenViews.inRow(next.getWindow().getDecorView(), title, R.id.tv_unread_count)).getText().toString();
    }

    /** The colour a transaction's status badge is drawn in. */
    private static int badgeColour(View badge) {
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    /** The conversation's last message as the SDK reads it back. */
    private BinderComment lastComment() {
        return new BinderObject(withBob.getBinderId()).getLastFeed().getBinderComment();
    }
}
