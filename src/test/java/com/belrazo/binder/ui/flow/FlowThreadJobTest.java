package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.calendar.ScheduleMeetJobTest;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPScheduleMeetOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;

/**
 * Flow threads: a message's thread opens with a tap on it in the chat (TextMessageFlowDetailsFragment), a picture's
 * with its Reply (the pager, then PageFlowDetailsFragment), a meet's posted in the conversation with a tap on it
 * (MeetFlowDetailsFragment); replies sent there are stored in the thread and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowThreadJobTest {
    private UserBinder withBob;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        withBob = FilesFixture.conversationWithBob();
    }

    @After
    public void tearDown() {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        JobFixture.signOut();
    }

    @Test
    public void replyTwiceInAMessagesThread() throws Exception {
        Activity thread = openThread("Hi Ada");
        ScreenViews.send(thread, "Thanks Bob");
        ScreenViews.send(thread, "   ");   // blank: not sent
        ScreenViews.send(thread, "See you");

        assertTrue(ScreenViews.texts(thread).containsAll(Arrays.asList("Hi Ada", "Thanks Bob", "See you")));
        BinderFlow flow = lastReply().getFlow();
        assertEquals("Hi Ada", ((BinderComment) flow.getBaseObject()).getText());
        assertEquals(2, flow.getTotalCommentCount());

        // the thread follows its message: pinned from the thread's menu, the menu offers Unpin
        thread.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(thread).getOptionsMenu().findItem(1026));
        SignedInSdk.idle(500);
        assertEquals("Unpin", shadowOf(thread).getOptionsMenu().findItem(1026).getTitle().toString());
    }

    @Test
    public void replyOnAPicturesPage() throws Exception {
        // a picture sent to the open chat; its Reply opens it in the pager, which opens its page's thread
        openChat();
        FilesFixture.upload(withBob, "photo.png", null);
        ScreenViews.menu(chat, "photo.png", "Reply");
        Activity pager = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        Activity thread = SignedInSdk.startNext(pager);
        ScreenViews.send(thread, "Nice picture");

        assertTrue(ScreenViews.texts(thread).contains("Nice picture"));
        BinderPage page = (BinderPage) lastReply().getFlow().getBaseObject();
        assertEquals("photo.png", page.getFile().getName());
        assertEquals(1, page.getCommentCount());
    }

    /**
     * The thread's Add a To-Do makes its message a to-do under the name typed (a blank one is refused with an alert and
     * nothing is sent); it is renamed, flagged, given a due date, a reminder and bob as its assignee, then completed:
     * each is read back from the conversation's to-dos and shown in the thread.
     */
    @Test
    public void makeAMessagesThreadATodoAndWorkOnIt() throws Exception {
        Activity thread = openThread("Book the venue");
        thread.findViewById(R.id.btn_todo_switch).performClick();
        name(thread, "  ");
        SignedInSdk.startNext(thread);   // the alert
        assertTrue(ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("To-Do title is required"));
        assertTrue(JobFixture.todos(withBob).isEmpty());
        name(thread, "Venue for May");
        name(thread, "Venue for June");
        thread.findViewById(R.id.layout_priority).performClick();
        thread.findViewById(R.id.layout_due_date).performClick();
        Calendar due = JobFixture.pickDay(thread, AbsFlowDetailsFragment.FLOW_DUE_DATE_DLG, 3);
        thread.findViewById(R.id.layout_remind_me).performClick();
        Calendar remind = JobFixture.pickDay(thread, "REMIND_DATE_PICKER", 2);
        JobFixture.pickDay(thread, "REMIND_TIME_PICKER_DLG", 0);
        thread.findViewById(R.id.layout_assign).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(thread).getNextStartedActivityForResult();
        Activity people = SignedInSdk.startNext(thread);
        ListView list = people.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserObject && "bob".equals(((UserObject) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(thread).receiveResult(asked.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(thread).containsAll(Arrays.asList("Venue for June", "Important", "Assigned to bob")));
        thread.findViewById(R.id.chk_task_completed).performClick();
        SignedInSdk.idle(500);

        BinderFlow todo = (BinderFlow) JobFixture.todos(withBob).get(0);
        assertEquals("Book the venue", ((BinderComment) todo.getBaseObject()).getText());
        assertEquals("Venue for June", todo.getName());
        assertTrue(todo.isMarked() && todo.isCompleted());
        assertEquals("bob", todo.getAssignee().getName());
        Calendar read = Calendar.getInstance();
        read.setTimeInMillis(todo.getDueDate());
        assertEquals(due.get(Calendar.DAY_OF_YEAR), read.get(Calendar.DAY_OF_YEAR));
        read.setTimeInMillis(todo.getReminderTime());
        assertEquals(remind.get(Calendar.DAY_OF_YEAR), read.get(Calendar.DAY_OF_YEAR));
    }

    /** "@b" typed in a message's thread lists bob among the people to mention. */
    @Test
    public void mentionSuggestionsListBobInAThread() throws Exception {
        assertTrue(ScreenViews.texts(firstMentionSuggestion("@b")).contains("bob"));
    }

    /** "@bi" typed in a message's thread lists the conversation's Billing bot with its picture. */
    @Test
    public void mentionSuggestionsShowABotsPicture() throws Exception {
        String picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "billing.png").getPath();
        CoreStandIn.addBot(withBob.getBinderId(), "Billing", picture);
        View row = firstMentionSuggestion("@bi");
        assertEquals(Collections.singletonList("Billing"), ScreenViews.texts(row));
        // what the row's avatar loads: the bot's picture, not the default avatar
        assertTrue(new DrawableImageViewTarget(row.findViewById(R.id.imageview_avatar)).getRequest().toString()
                .contains("[model=" + picture + ","));
    }

    /** A reply edited in its thread shows its new text, marked edited (a blank edit is not saved); another deleted there leaves it. */
    @Test
    public void editOneReplyAndDeleteAnother() throws Exception {
        Activity thread = openThread("Hi Ada");
        ScreenViews.send(thread, "See you at 5");
        ScreenViews.send(thread, "See you at 6");
        TextView editor = thread.findViewById(R.id.et_msg_input);
        for (String text : new String[]{"  ", "See you at 7"}) {
            ScreenViews.menu(thread, "See you at 5", "Edit");
            editor.setText(text);
            thread.findViewById(R.id.tv_save).performClick();
            SignedInSdk.idle(500);
        }
        ScreenViews.menu(thread, "See you at 6", "Delete");
        ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        SignedInSdk.idle(500);

        List<String> shown = ScreenViews.rows(thread.findViewById(R.id.recyclerView));
        assertTrue(shown.toString(), shown.contains("See you at 7 (Edited)") && !shown.contains("See you at 6"));
        BinderComment edited = lastReply().getBinderComment();
        assertEquals("See you at 7", edited.getText());
        assertEquals(1, lastReply().getFlow().getTotalCommentCount());
    }

    /**
     * A file picked for a message thread's to-do is listed by its name among its attachments and removed there; the
     * thread is bookmarked from its message's menu in the chat.
     */
    @Test
    public void attachAFileToAThreadsTodoThenRemoveItAndBookmarkTheThread() throws Exception {
        Activity thread = openThread("Book the venue");
        thread.findViewById(R.id.btn_todo_switch).performClick();
        name(thread, "Venue for May");
        File file = new File(thread.getCacheDir(), "floor-plan.txt");
        Files.write(file.toPath(), "plan".getBytes());
        ((AbsFlowDetailsFragment) ((FragmentActivity) thread).getSupportFragmentManager().getFragments().get(0))
                .uploadFile(null, Collections.singletonList(file.getPath()));
        SignedInSdk.idle(1000);
        JobFixture.removeAttachment(thread, "floor-plan.txt");
        assertEquals(0, ((BinderFlow) JobFixture.todos(withBob).get(0)).getReferences().size());

        ScreenViews.find(chat.getWindow().getDecorView(), "Book the venue").performLongClick();
        SignedInSdk.idle(200);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bookmark");   // the thread's, first
        SignedInSdk.idle(500);
        assertTrue(((BinderFlow) JobFixture.todos(withBob).get(0)).isBookmarked());
    }

    /**
     * A meet scheduled from the conversation (MEPClient.scheduleMeet with its chat) shows in the chat; its details,
     * opened with a tap on it there, reply twice into its thread (a blank reply is not sent).
     */
    @Test
    public void replyTwiceInAMeetsThread() throws Exception {
        MEPScheduleMeetOptions options = ScheduleMeetJobTest.options("Venue walk", System.currentTimeMillis() + 3600_000L,
                System.currentTimeMillis() + 7200_000L);
        options.setChatID(withBob.getBinderId());
        ScheduleMeetJobTest.schedule(options);
        openChat();
        ScreenViews.click(chat, "Venue walk");
        Activity details = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        ScreenViews.send(details, "I'll bring the plan");
        ScreenViews.send(details, "   ");   // blank: not sent
        ScreenViews.send(details, "See you there");

        List<String> shown = ScreenViews.rows(details.findViewById(R.id.recyclerView));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("I'll bring the plan", "See you there")));
        BinderFlow flow = lastReply().getFlow();
        assertEquals("Venue walk", ((UserBinder) flow.getBaseObject()).getMeetTopic());
        assertEquals(2, flow.getTotalCommentCount());
    }

    private void openChat() throws Exception {
        MEPClient.openChat(withBob.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
    }

    /** The first person or bot the thread of "Hi Ada" suggests for this text typed in its input. */
    private View firstMentionSuggestion(String typed) throws Exception {
        Activity thread = openThread("Hi Ada");
        AutoCompleteTextView input = thread.findViewById(R.id.et_input);
        input.requestFocus();
        input.setText(typed);
        input.setSelection(typed.length());
        SignedInSdk.idle(500);
        return input.getAdapter().getView(0, null, (ViewGroup) input.getParent());
    }

    /** Bob's message posted to the chat, opened, and its thread opened with a tap on it. */
    private Activity openThread(String message) throws Exception {
        CoreStandIn.postAs("bob@example.com", withBob.getBinderId(), message);
        openChat();
        ScreenViews.click(chat, message);
        return SignedInSdk.startNext(chat);
    }

    /** Types the to-do's name into the thread's title field and leaves it, as a user does. */
    private static void name(Activity thread, String name) {
        TextView title = thread.findViewById(R.id.tv_todo_title);
        title.requestFocus();
        title.setText(name);
        title.clearFocus();
        SignedInSdk.idle(500);
    }

    /** The conversation's last feed, a reply in a thread. */
    private BinderFeed lastReply() {
        BinderFeed reply = new BinderObject(withBob.getBinderId()).getLastFeed();
        assertTrue(reply.isFlowReply());
        return reply;
    }
}
