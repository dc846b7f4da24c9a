package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** A todo's details screen, opened as the conversation opens a todo (BinderFragment.onTaskClick): seeing, completing, assigning it. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailsJobTest {
    private UserBinder conversation;
    private BinderTodo todo;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
        conversation = JobFixture.startConversation("bob@example.com");
        todo = JobFixture.createTodo(conversation, "Book the room");
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void detailsShowTheTodo() throws Exception {
        Activity details = openDetails();
        List<String> shown = ScreenViews.texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("Book the room"));
        assertTrue(shown.contains("ada"));   // its creator
    }

    @Test
    public void completeTodo() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.chk_task_completed).performClick();
        SignedInSdk.idle(500);
        AbsTodo stored = JobFixture.todos(conversation).get(0);
        assertTrue(stored.isCompleted());
    }

    /**
     * An unassigned todo's details, opened with a tap on it in the chat, ask for an assignee and a description
     * (Select assignee, Description); two todos assigned to two colleagues read back; a client picked for a todo
     * only internal users complete is refused.
     */
    @Test
    public void assignTodo() throws Exception {
        CoreStandIn.addRelation("rita@example.com", "RM-1");   // a client of mine
        conversation = JobFixture.startConversation("bob@example.com", "cy@example.com", "rita@example.com");
        JobFixture.createTodo(conversation, "Book the room", 10);
        JobFixture.createTodo(conversation, "Order lunch");
        MEPClient.openChat(conversation.getBinderId(), 0, null);
        SignedInSdk.idle(500);
        Activity chat = SignedInSdk.startNextFromApp();
        Activity details = openFromChat(chat, "Book the room");
        TextView assignee = details.findViewById(R.id.tv_assign_name);
        assertEquals("", assignee.getText().toString());
        assertEquals("Select assignee", assignee.getHint().toString());
        assertEquals("Description", ((TextView) details.findViewById(R.id.tv_todo_des)).getHint().toString());
        JobFixture.pickAssignee(details, "rita");
        assertTrue(ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Unable to assign"));
        JobFixture.pickAssignee(details, "bob");
        assertEquals("Assigned to bob", assignee.getText().toString());
        JobFixture.pickAssignee(openFromChat(chat, "Order lunch"), "cy");

        List<AbsTodo> stored = JobFixture.todos(conversation);
        assertEquals(2, stored.size());
        for (AbsTodo each : stored) {
            assertEquals(each.getName(), each.getName().equals("Book the room") ? "bob" : "cy", each.getAssignee().getName());
        }
    }

    /** A todo only its assignee may complete: someone else's tick is refused with a dialog and nothing is sent. */
    @Test
    public void onlyTheAssigneeCompletes() throws Exception {
        todo = JobFixture.createTodo(conversation, "Sign the lease", 20);
        JobFixture.assign(todo, JobFixture.member(conversation, "bob"));

        Activity details = openDetails();
        CheckBox done = details.findViewById(R.id.chk_task_completed);
        done.performClick();
        SignedInSdk.idle(500);

        assertFalse(done.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (AbsTodo stored : JobFixture.todos(conversation)) {
            assertFalse(stored.isCompleted());
        }
    }

    /**
     * The due-date row, labelled while no date is set, opens the date picker, which refuses a past day; its OK sets
     * the picked day as the due date, which the row then shows.
     */
    @Test
    public void setDueDate() throws Exception {
        Activity details = openDetails();
        TextView dueRow = details.findViewById(R.id.tv_due_date);
        assertEquals("Due Date", dueRow.getHint().toString());
        details.findViewById(R.id.layout_due_date).performClick();
        SignedInSdk.idle(500);
        TodoDatePickerDialog picker = (TodoDatePickerDialog) details.getFragmentManager()
                .findFragmentByTag(AbsFlowDetailsFragment.FLOW_DUE_DATE_DLG);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        day.add(Calendar.DAY_OF_MONTH, 4);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);

        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(JobFixture.todos(conversation).get(0).getDueDate());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertTrue(dueRow.getText().toString().startsWith("Due "));
    }

    /** The reminder row opens the date, then the time picker; the reminder set is kept, read back and shown. */
    @Test
    public void setAReminder() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.layout_remind_me).performClick();
        SignedInSdk.idle(500);
        TodoDatePickerDialog dayPicker = (TodoDatePickerDialog) details.getFragmentManager().findFragmentByTag("REMIND_DATE_PICKER");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        dayPicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dayPicker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);
        ((android.app.DialogFragment) details.getFragmentManager().findFragmentByTag("REMIND_TIME_PICKER_DLG")).getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);

        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(JobFixture.todos(conversation).get(0).getReminderTime());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), reminder.get(Calendar.DAY_OF_YEAR));
        String shown = ((TextView) details.findViewById(R.id.tv_remind)).getText().toString();
        assertTrue(shown, shown.startsWith("Remind me on "));
    }

    /** Two comments sent and listed (a blank one is not sent); one edited from its menu, the other deleted. */
    @Test
    public void commentEditAndDelete() throws Exception {
        Activity details = openDetails();
        for (String text : new String[]{"Room 4 is free", " \n ", "Or room 7"}) {
            ScreenViews.send(details, text);
        }
        assertEquals(2, todo.getCommentCount());
        commentMenu(details, "Room 4 is free", "Edit");
        ((TextView) details.findViewById(R.id.et_msg_input)).setText("Room 4 is booked");
        details.findViewById(R.id.tv_save).performClick();
        SignedInSdk.idle(500);
        commentMenu(details, "Or room 7", "Delete");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);

        List<BinderComment> left = todo.getComments();
        assertEquals(1, left.size());
        assertEquals("Room 4 is booked", left.get(0).getText());
        RecyclerView list = details.findViewById(R.id.recyclerView);   // the todo, then its one comment
        assertEquals(2, list.getAdapter().getItemCount());
        list.scrollBy(0, 1000);
        SignedInSdk.idle(200);
        assertTrue(ScreenViews.texts(list).contains("Room 4 is booked (Edited)"));
    }

    /** Of two todos, the one deleted from its menu (confirmed) closes its details and leaves the list; the other stays. */
    @Test
    public void deleteOneOfTwo() throws Exception {
        JobFixture.createTodo(conversation, "Order lunch");
        Activity details = openDetails();
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(details).getOptionsMenu().findItem(1002));
        SignedInSdk.idle(300);
        SignedInSdk.startNextFromApp();   // the confirmation
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);

        assertTrue(details.isFinishing());
        List<AbsTodo> left = JobFixture.todos(conversation);
        assertEquals(1, left.size());
        assertEquals("Order lunch", left.get(0).getName());
    }

    /** The delete confirmation turned with the device: its Delete still deletes the todo. */
    @Test
    public void deleteConfirmedAfterARotation() throws Exception {
        Activity details = openDetails();
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(details).getOptionsMenu().findItem(1002));
        SignedInSdk.idle(300);
        Intent confirmation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MXAlertDialog.class, confirmation).setup().recreate();
        SignedInSdk.idle(300);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);

        assertTrue(details.isFinishing());
        assertTrue(JobFixture.todos(conversation).isEmpty());
    }

    /** Copy to: the conversation picked (and confirmed) gets a copy of the todo with its attachment; the original stays. */
    @Test
    public void copyToAnotherConversation() throws Exception {
        UserBinder other = JobFixture.startConversation("cy@example.com");
        Activity details = openDetails();
        attach(details, "agenda.txt");
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(details).getOptionsMenu().findItem(1004));
        SignedInSdk.idle(300);
        Activity chooser = SignedInSdk.startNext(details);
        ScreenViews.choose(chooser.getWindow().getDecorView(), "cy");
        SignedInSdk.idle(300);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);

        assertEquals("Forwarded successfully", ShadowToast.getTextOfLatestToast());
        BinderTodo copy = (BinderTodo) JobFixture.todos(other).get(0);
        assertEquals("Book the room", copy.getName());
        assertEquals("agenda.txt", ((BinderFile) copy.getReferences().get(0).getFiles().get(0)).getName());
        assertEquals(1, JobFixture.todos(conversation).size());
    }

    /**
     * The attach button shows its word (file, cut out of its tinted icon); a file picked for the todo becomes its
     * attachment; removed from its attachments' list, the todo has none.
     */
    @Test
    public void attachThenRemove() throws Exception {
        Activity details = openDetails();
        String row = ScreenViews.acrossIcon(((ImageView) details.findViewById(R.id.iv_addbutton)).getDrawable());
        assertTrue("the attach button's word under its tint: " + row, row.matches("\\.*#+\\.+#.*"));
        attach(details, "floor-plan.txt");
        assertEquals(1, todo.getReferences().size());
        assertEquals("1", ((TextView) details.findViewById(R.id.tv_attachment_count)).getText().toString());

        JobFixture.removeAttachment(details, "floor-plan.txt");

        assertEquals(0, todo.getReferences().size());
        assertFalse(ScreenViews.texts(details).contains("floor-plan.txt"));
    }

    /** A team invited to the conversation and its users are offered as assignees: the team, then one of its users, read back. */
    @Test
    public void assignToATeam() throws Exception {
        InviteesVO team = new InviteesVO();
        team.setTeamIds(Collections.singletonList(CoreStandIn.addTeam("Facilities", "dan@example.com")));
        InteractorFactory.getInstance().makeUserBindersInteractor().inviteMembers(conversation, team, 200, null, false, false, null);
        Activity details = openDetails();
        JobFixture.pickAssignee(details, "Facilities");
        assertTrue(todo.getAssignee().isTeam());
        assertEquals("Facilities", ((TextView) details.findViewById(R.id.tv_assign_name)).getText().toString());

        JobFixture.pickAssignee(details, "dan");   // a user of the team, listed under it
        assertEquals("dan", todo.getAssignee().getName());
        assertTrue(todo.getAssignee().isFromTeam());
    }

    private void commentMenu(Activity details, String comment, String item) {
        RecyclerView list = details.findViewById(R.id.recyclerView);
        list.scrollBy(0, 1000);   // to its last comments
        SignedInSdk.idle(200);
        ScreenViews.find(list, comment).performLongClick();
        SignedInSdk.idle(200);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        SignedInSdk.idle(300);
    }

    /** The file picker's pick for the todo (a text file of this name). */
    private static void attach(Activity details, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), "minutes".getBytes());
        for (Fragment f : ((FragmentActivity) details).getSupportFragmentManager().getFragments()) {
            if (f instanceof TodoDetailsFragment) {
                ((TodoDetailsFragment) f).uploadFile(null, Collections.singletonList(file.getPath()));
            }
        }
        SignedInSdk.idle(800);
    }

    /** The todo's details, opened with a tap on its row in the chat. */
    private static Activity openFromChat(Activity chat, String name) throws ClassNotFoundException {
        ScreenViews.click(chat, name);
        SignedInSdk.idle(500);
        return SignedInSdk.startNext(chat);
    }

    private Activity openDetails() throws ClassNotFoundException {
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
        return SignedInSdk.startNextFromApp();
    }
}
